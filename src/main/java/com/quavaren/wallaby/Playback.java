package com.quavaren.wallaby;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.quavaren.media.queue.PlayQueue;
import com.quavaren.media.queue.QueueItem;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.util.NowPlayingBroadcast;

import java.io.IOException;
import java.util.Collections;

/**
 * The app's one owner of playback: a single MediaPlayer shared by the player screen, the audio
 * lists, the sleep timer and the alarm. It plays the PlayQueue's current item and goes on to the
 * next one when an item ends, and sends a NowPlayingBroadcast when each item starts and when
 * playback stops; the broadcast names the screen to reopen.
 */
public class Playback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static Playback __instance;

    public static synchronized Playback getInstance(Context context) {
        if (__instance == null) {
            __instance = new Playback(context.getApplicationContext());
        }
        return __instance;
    }

    private final Context _context;
    private MediaPlayer _mediaPlayer;
    private QueueItem _item;
    private boolean _isMuted;
    private Feature _feature;
    private String _fragmentClass;
    private Bundle _fragmentArguments;
    private String _stoppedText;

    private Playback(Context context) {
        _context = context;
    }

    /**
     * Plays one item, as a queue of one.
     */
    public void play(QueueItem item, Feature feature, Fragment screen, String stoppedText) {
        PlayQueue.getInstance().setItems(Collections.singletonList(item));
        play(PlayQueue.getInstance(), feature, screen, stoppedText);
    }

    /**
     * Plays the queue from its current item on. The now-playing bar shows each item's title while
     * it plays and the stopped text afterwards, and reopens the screen's class with its arguments.
     */
    public void play(PlayQueue queue, Feature feature, Fragment screen, String stoppedText) {
        _feature = feature;
        _fragmentClass = screen != null ? screen.getClass().getName() : null;
        _fragmentArguments = screen != null ? screen.getArguments() : null;
        _stoppedText = stoppedText;
        start(queue.current());
    }

    public void stop() {
        boolean wasPlaying = isPlaying();
        release();
        _item = null;
        if (wasPlaying) {
            broadcast(null);
        }
    }

    /**
     * True from play until the last item ends or stop, while the item is still being prepared too.
     */
    public boolean isPlaying() {
        return _mediaPlayer != null;
    }

    /**
     * The item playing now, or null.
     */
    public QueueItem getItem() {
        return _item;
    }

    public void setMuted(boolean muted) {
        _isMuted = muted;
        if (_mediaPlayer != null) {
            _mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        }
    }

    public boolean isMuted() {
        return _isMuted;
    }

    private void start(QueueItem item) {
        release();
        _item = item;
        if (item == null) {
            broadcast(null);
            return;
        }
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        _mediaPlayer.setOnPreparedListener(this);
        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnErrorListener(this);
        try {
            _mediaPlayer.setDataSource(item.getUrl());
            _mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(Playback.class.getSimpleName(), "Cannot play " + item.getUrl(), e);
            stop();
        }
    }

    private void release() {
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }

    private void broadcast(String playingText) {
        broadcast(playingText, null);
    }

    /**
     * Tells the now-playing bar what plays now, such as the song the player has found, and its art.
     */
    public void broadcast(String playingText, String imageUrl) {
        NowPlayingBroadcast.sendNowPlayingBroadcast(_context, _feature, _fragmentClass,
                _fragmentArguments, playingText, _stoppedText, imageUrl);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setMuted(_isMuted);
        mediaPlayer.start();
        broadcast(_item.getTitle());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        QueueItem next = PlayQueue.getInstance().next();
        if (next != null) {
            start(next);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(Playback.class.getSimpleName(), "Playback error " + what + "/" + extra + " on " + _item.getUrl());
        stop();
        return true;
    }
}
