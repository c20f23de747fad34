package com.quavaren.wallaby;

import android.preference.PreferenceManager;

import com.quavaren.media.queue.PlayQueue;
import com.quavaren.media.queue.QueueItem;
import com.quavaren.wallaby.data.FeedItem;
import com.quavaren.wallaby.feature.AudioRssFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of an audio RSS feed; a tap plays the item's media through the app's playback. With
 * audio auto play on, the list from the tapped item on is the PlayQueue and each next item plays
 * on its own; with it off, the tapped item plays alone.
 */
public class AudioRssFeedFragment extends RssFeedFragment {

    public static AudioRssFeedFragment newInstance(AudioRssFeed feature, boolean inScroller) {
        return withArguments(new AudioRssFeedFragment(), feature, inScroller);
    }

    @Override
    protected void onItemSelected(int position) {
        Playback playback = Playback.getInstance(getActivity());
        if (AudioRssFeed.isAudioAutoPlayEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()))) {
            List<QueueItem> queue = new ArrayList<>(_items.size());
            for (FeedItem item : _items) {
                queue.add(new QueueItem(item.getMediaLink(), item.getTitle()));
            }
            PlayQueue.getInstance().setItems(position, queue);
            playback.play(PlayQueue.getInstance(), _feature, this, _feature.getName());
        } else {
            FeedItem item = _items.get(position);
            playback.play(new QueueItem(item.getMediaLink(), item.getTitle()), _feature, this, _feature.getName());
        }
    }
}
