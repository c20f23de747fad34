/*
 * Finds the stream whose id matches the feature's stream id among every audio player feature's
 * streams, asks that stream's song history link for its songs, and builds one inflated row per
 * song up to the feature's limit. Each row can load album art through a second request, using the
 * stream's image when the art link comes back empty, and has share, favorite and info buttons,
 * each shown only when the feature turns it on. Favorites are read and toggled in the default
 * shared preferences through AudioPlayerFragment. Without a matching stream or a song history link
 * nothing is requested and the list stays empty.
 */
package com.quavaren.wallaby;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.jacobsmedia.view.AlertDialogFragment;
import com.quavaren.media.Song;
import com.quavaren.volley.QuavaRenImageLoader;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.SimpleShareable;
import com.quavaren.wallaby.data.Stream;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.feature.RecentlyPlayed;
import com.quavaren.wallaby.volley.AlbumArtLinkRequest;
import com.quavaren.wallaby.volley.SongHistoryRequest;

import java.util.List;

/**
 * The songs recently played on the feature's stream, newest first, as its song history service
 * tells them, each with its album art and the share, favorite and info buttons the feature sets.
 */
public class RecentlyPlayedFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    private static final String ARG_IS_SCROLLING = "is_scrolling";

    private RecentlyPlayed _feature;
    /**
     * Set in onCreateView; each row reads its name, delimiter, share link and image, and rows are
     * built only after a request that needed it.
     */
    private Stream _stream;
    private LinearLayout _rows;

    public static RecentlyPlayedFragment newInstance(RecentlyPlayed feature, boolean inScroller) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        args.putBoolean(ARG_IS_SCROLLING, inScroller);
        RecentlyPlayedFragment fragment = new RecentlyPlayedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _feature = getArguments().getParcelable(ARG_FEATURE);
        _rows = new LinearLayout(getActivity());
        _rows.setOrientation(LinearLayout.VERTICAL);
        _rows.setBackgroundColor(_feature.getColors().getBackground());
        // Every player and stream is scanned without a break, so if two streams share the id the
        // last one found is used.
        for (Feature player : ((FeatureSupportInterface) getActivity()).getFeaturesOfType(Feature.FeatureType.AUDIO_PLAYER)) {
            for (Stream stream : ((AudioPlayer) player).getStreams()) {
                if (stream.getId() == _feature.getStreamId()) {
                    _stream = stream;
                }
            }
        }
        if (_stream != null && !TextUtils.isEmpty(_stream.getTuneGenieLink())) {
            QuavaRenRequestQueue.getInstance(getActivity()).add(new SongHistoryRequest(_stream.getTuneGenieLink(),
                    _stream.getId(), _stream.getName(), new Response.Listener<List<Song>>() {
                @Override
                public void onResponse(List<Song> songs) {
                    // The answer can come after the fragment has left its activity, and building
                    // rows then would have no activity to use.
                    if (isAdded()) {
                        showSongs(songs);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed history request is only logged; the list stays empty.
                    Log.e(RecentlyPlayedFragment.class.getSimpleName(), "Song history failed", error);
                }
            }));
        }
        // Inside a scroller the rows scroll with it; on their own they scroll themselves.
        if (getArguments().getBoolean(ARG_IS_SCROLLING)) {
            return _rows;
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(_rows);
        return scrollView;
    }

    private void showSongs(List<Song> songs) {
        // A limit of 0 or less shows every song; a limit of 5 shows 5 of 12 songs, or all 3 of 3.
        int count = _feature.getLimit() > 0 ? Math.min(_feature.getLimit(), songs.size()) : songs.size();
        for (int i = 0; i < count; i++) {
            _rows.addView(createRow(songs.get(i)));
        }
    }

    private View createRow(final Song song) {
        // Final so the favorite listener can read and write it.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Inflated against _rows for its layout params but not attached; showSongs adds it.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.recently_played_row, _rows, false);
        final NetworkImageView art = row.findViewById(R.id.recently_played_art);
        art.setVisibility(_feature.hasImage() ? View.VISIBLE : View.GONE);
        if (_feature.hasImage()) {
            // No error listener is given, so a failed art lookup leaves the image unset.
            QuavaRenRequestQueue.getInstance(getActivity()).add(new AlbumArtLinkRequest(song, new Response.Listener<String>() {
                @Override
                public void onResponse(String artUrl) {
                    if (isAdded()) {
                        // An empty art link falls back to the stream's own image.
                        art.setImageUrl(TextUtils.isEmpty(artUrl) ? _stream.getImageLink() : artUrl,
                                QuavaRenImageLoader.getInstance(getActivity()));
                    }
                }
            }, null));
        }
        TextView title = row.findViewById(R.id.recently_played_title);
        // Artist, then the stream's metadata delimiter, then the title.
        title.setText(song.getArtistName() + _stream.getMetadataDelimiter() + song.getTitle());
        title.setTextColor(_feature.getColors().getForeground());
        TextView name = row.findViewById(R.id.recently_played_stream);
        name.setText(_stream.getName());
        name.setVisibility(_feature.hasName() ? View.VISIBLE : View.GONE);

        Button share = row.findViewById(R.id.recently_played_share);
        share.setVisibility(_feature.hasShare() ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feature's own share link takes precedence over the stream's.
                String link = _feature.getAlternateShareLink() != null ? _feature.getAlternateShareLink() : _stream.getAlternateShareLink();
                // The share message joins artist and title with a fixed " - ", not the stream's
                // delimiter.
                ShareChooser.share(getActivity(), new SimpleShareable(_stream.getName(),
                        getString(R.string.audio_share_message, song.getArtistName() + " - " + song.getTitle()), link));
            }
        });
        final Button favorite = row.findViewById(R.id.recently_played_favorite);
        favorite.setVisibility(_feature.hasFavorite() ? View.VISIBLE : View.GONE);
        // The label names what a tap will do: unfavorite when the song is already a favorite.
        favorite.setText(AudioPlayerFragment.isFavorite(preferences, song) ? R.string.audio_unfavorite : R.string.audio_favorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state, then reads it back so the label matches what was saved.
                AudioPlayerFragment.setFavorite(preferences, song, !AudioPlayerFragment.isFavorite(preferences, song));
                favorite.setText(AudioPlayerFragment.isFavorite(preferences, song) ? R.string.audio_unfavorite : R.string.audio_favorite);
            }
        });
        Button info = row.findViewById(R.id.recently_played_info);
        info.setVisibility(_feature.hasInfo() ? View.VISIBLE : View.GONE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's title is the song title, and its body is the artist above a line
                // naming the stream it played on.
                AlertDialogFragment.newInstance(song.getTitle(), song.getArtistName() + "\n"
                        + getString(R.string.audio_played_on, _stream.getName()), true)
                        .show(getFragmentManager(), "recently_played_info");
            }
        });
        return row;
    }
}
