package com.vallelin.xappanimationscommon;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base mic view that can be used to display information about an audio action (typically
 * from a microphone).
 */
public abstract class MicView extends ThreadedView {

    /**
     * Constructors only pass through. Transparency, the surface callback and the two threads are
     * set up by ThreadedView, so subclasses draw the volume from drawOnThread.
     */
    public MicView(Context context) {
        super(context);
    }

    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the current speaking volume for the audio.
     *
     * How the volume is interpreted is up to the actual view.
     *
     * @param speakingVolume The current volume from the Mic.
     */
    public abstract void setVolume(int speakingVolume);

}
