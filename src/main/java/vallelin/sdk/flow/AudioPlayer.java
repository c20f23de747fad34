package vallelin.sdk.flow;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one audio url at a time through a MediaPlayer and tells its listeners. Create and use it
 * on the main thread.
 */
public final class AudioPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Playback events of the loaded url. A node that follows one file hears start, complete,
     * error and stop; one that follows an ad's trailing audio hears the trailing forms, and
     * progress every threshold milliseconds. An error is followed by onComplete, as MediaPlayer
     * does for an error it is not told is handled.
     */
    public interface Listener {
        default void onStart(String location) { }

        default void onComplete(String location) { }

        default void onError(String location, int what) { }

        default void onStop(String location) { }

        default void onTrailingStart(String location) { }

        default void onTrailingProgress(String location, int position) { }

        default void onTrailingEnd(String location) { }

        default void onTrailingError(String location) { }
    }

    private static final int START = 0, COMPLETE = 1, STOP = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer player;
    private String location;
    private boolean prepared;
    private boolean playing;
    private int threshold = 100;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (playing && prepared) {
                for (Listener listener : listeners) {
                    listener.onTrailingProgress(location, player.getCurrentPosition());
                }
                handler.postDelayed(this, threshold);
            }
        }
    };

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setListener(Listener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the url or file path; start() plays it once it is prepared.
     */
    public void load(String url) {
        reset();
        location = url;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            final MediaPlayer failed = player;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (failed == player && url.equals(location)) onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void start() {
        if (location == null) return;
        playing = true;
        if (prepared) {
            player.start();
            tell(START, location);
            handler.removeCallbacks(progress);
            handler.postDelayed(progress, threshold);
        }
    }

    public void pause() {
        playing = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    public void stop() {
        String stopped = location;
        reset();
        if (stopped != null) tell(STOP, stopped);
    }

    /**
     * True from start() until the audio is paused, stopped, ends or fails, also while it is still
     * being prepared.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * The loaded audio's length in milliseconds, 0 before it is prepared.
     */
    public float duration() {
        return prepared ? player.getDuration() : 0;
    }

    public void reset() {
        handler.removeCallbacks(progress);
        playing = false;
        prepared = false;
        location = null;
        if (player != null) player.reset();
    }

    public void release() {
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playing) {
            playing = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        handler.removeCallbacks(progress);
        tell(COMPLETE, location);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playing = false;
        handler.removeCallbacks(progress);
        String failed = location;
        for (Listener listener : listeners) {
            if (!listeners.contains(listener)) continue;
            listener.onError(failed, what);
            listener.onTrailingError(failed);
            listener.onComplete(failed);
        }
        return true;
    }

    /**
     * Tells each listener both forms of the event, skipping any that an earlier one removed.
     */
    private void tell(int event, String url) {
        for (Listener listener : listeners) {
            if (!listeners.contains(listener)) continue;
            switch (event) {
                case START: listener.onStart(url); listener.onTrailingStart(url); break;
                case COMPLETE: listener.onComplete(url); listener.onTrailingEnd(url); break;
                default: listener.onStop(url);
            }
        }
    }
}
