/*
 * Drives an EventSeries under one lock and records a numeric state through setState, which
 * subclasses override to react to changes. When no link is current, advance restarts the series
 * from its first step. When the current node is cancelled, advance calls finish on it instead. In
 * both cases it then marks the state running. pause and stop call the series' cancel, interrupt
 * cancels a current node that reports done, and isRunning reports whether the current node is
 * done.
 */
package vallelin.sdk.flow;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

public abstract class Playback {

    private final Object lock = new Object();

    // State codes handed to setState: 1 running, 2 paused, 3 interrupted, 4 stopped.
    private int state = 4;

    private EventSeries series;

    @CallSuper
    public void advance() {
        synchronized(lock) {
            if(series != null) {
                final EventSeries.Link current = series.current;

                if(current == null) {
                    // A fresh iterator makes the series start again at the first queued step, so a
                    // series that ran to its end can be replayed.
                    series.iterator = series.steps.iterator();
                    series.advance();
                } else {
                    if(current.node.isCancelled() && current.node.isCancelled()) {
                        current.node.finish();
                    }
                }

                setState(1);
            }
        }
    }

    @CallSuper
    protected void setState(int state) {
        this.state = state;
    }

    public final void setSeries(@Nullable EventSeries series) {
        synchronized(lock) {
            this.series = series;
        }
    }

    @CallSuper
    public void pause() {
        synchronized(lock) {
            if(series != null) {
                series.cancel();

                // When coming from running or interrupted, the state passes through stopped before
                // ending at paused, so a subclass sees setState(4) and then setState(2).
                if(state != 4 && state != 2) {
                    state = 4;
                    setState(4);
                }
            }

            setState(2);
        }
    }

    @CallSuper
    public void stop() {
        synchronized(lock) {
            if(series != null) {
                series.cancel();
                setState(4);
            }
        }
    }

    @CallSuper
    public void interrupt() {
        synchronized(lock) {
            if(series != null) {
                EventSeries.Link current = series.current;

                if(current != null) {
                    FlowEvent event = current.node;

                    if(event.isDone()) {
                        event.cancel();
                    }
                }

                setState(3);
            }
        }
    }

    public final boolean isRunning() {
        synchronized(lock) {
            return series != null &&
                    series.current != null && series.current.node.isDone();
        }
    }
}
