package com.vallelin.xappanimationscommon;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A {@link android.view.SurfaceView} that draws on its own thread.
 *
 * Subclasses are free to override {@link #drawOnThread(android.graphics.Canvas)}, it will be called on a separate
 * thread from the UI thread.
 */
public abstract class ThreadedView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Whether or not the view should be transparent
     */
    private boolean mIsTransparent;

    /**
     * Whether or not the view should be sorted on top
     */
    private boolean mIsZOrderOnTop;

    /**
     * Thread pool for our threads we want to execute
     */
    private ExecutorService mThread;

    /**
     * The drawing thread that is executing
     */
    private Drawer mDrawer;

    /**
     * The work thread that is executing
     */
    private Worker mWorker;

    /**
     * Background draw
     */
    private Drawable mBackground;

    public ThreadedView(Context context) {
        super(context);
        setup(context, null);
    }

    public ThreadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public ThreadedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThreadedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context, attrs);
    }

    /**
     * Returns a color from the color resource there. This method will
     * conditionally call the correct method to avoid deprecation in devices running
     * Marshmallow+ and deprecation.
     *
     * @param colorResource The resource to get the color from.
     * @return The actual color value.
     */
    @SuppressWarnings ("deprecation")
    protected final int getColorFromResource(int colorResource) {
        // Chooses the API by platform version to avoid the deprecated call on newer devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // M and later resolve the color through the context, including its theme. Older
            // versions fall back to the deprecated Resources call.
            return getContext ().getColor (colorResource);
        } else {
            return getResources().getColor (colorResource);
        }
    }


    /**
     * Turns on transparency for the view.
     *
     * If the view is transparent at any time, the surface (what is actually drawing things)
     * is transparent allowing the things below this view to be shown as well.
     *
     * Set the transparency of the view.
     *
     * @param isTransparent true to make the view transparent, false to make it solid.
     */
    public void setTransparent(boolean isTransparent) {
        setTransparent(isTransparent, getHolder());
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Not passed to View. The drawable is painted by the Drawer at the start of every frame,
        // and its bounds are set in onLayout.
        mBackground = background;
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        super.setZOrderOnTop (onTop);

        mIsZOrderOnTop = onTop;
    }

    /**
     * Called when the surface has been created.
     */
    protected void surfaceCreated() { }

    protected void surfaceChanged(int width, int height) { }

    /**
     * Called when the surface is being destroyed
     */
    protected void onSurfaceDestroyed() { }

    /**
     * Called from our own thread - will draw the mic on the {@link Canvas} provided.
     *
     * @param canvas The {@link Canvas} provided to do what ever needs to be drawn.
     * @throws Exception If anything goes wrong drawing the canvas the exception will be ignored and the system will
     *         attempt to do everything possible to keep drawing.
     */
    protected void drawOnThread(Canvas canvas) throws Exception {
    }

    /**
     * Called from our own thread - use to do background work that should
     * not be done on the UI thread
     *
     * @throws Exception If anything goes wrong here the exception will be ignored and the system will
     *         attempt to use the same thread to continue to do this work.
     */
    protected void workOnThread() throws Exception {
    }

    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mBackground != null) {
            // The surface's canvas starts at the view's own top left corner.
            mBackground.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surface) {
        // Two fixed threads, because the Drawer and the Worker each loop until stopped. With one
        // thread, the Worker would never start. A new pool is built on each creation because
        // surfaceDestroyed shuts the old one down.
        mThread = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        mThread.submit(mDrawer = new Drawer(surface));
        mThread.submit(mWorker = new Worker());
        // Reapplies the stored transparency with the new holder, so the pixel format matches the
        // current setting.
        setTransparent(mIsTransparent, surface);

        surfaceCreated();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surface, int format, int width, int height) {
        surfaceChanged(width, height);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surface) {
        onSurfaceDestroyed();

        // Stopping only clears the flags and shutdown() does not interrupt, so each loop ends
        // after finishing its current pass.
        mDrawer.setRunning(false);
        mWorker.setRunning(false);
        mThread.shutdown();
    }

    /**
     * Runs the {@link Runnable} provided on the UI thread if and only if the view is currently running a drawing
     * thread.
     *
     * Will only run the {@link Runnable} if the drawing thread is running, otherwise the {@link Runnable} will not be run and this will return false.
     *
     * @see #post(Runnable)
     *
     * @param runnable The {@link Runnable} to run on the UI thread if the view is in the middle of drawing.
     * @return Returns true if the {@link Runnable} was successfully placed in the message queue.  Returns false on failure.
     */
    public boolean postOnlyIfDrawing(Runnable runnable) {
        // False before the first surface exists (mDrawer is null) and after destruction (the flag
        // is cleared).
        if (mDrawer != null && mDrawer.isRunning ()) {
            return post (runnable);
        }

        return false;
    }

    /**
     * Runs the {@link Runnable} provided on the UI thread on a delay, if and only if the View is drawing.
     *
     * @see #postOnlyIfDrawing(Runnable)
     *
     * This guarantees that the runnable will not be posted if the view is not currently drawing.
     *
     * @see #postDelayed(Runnable, long)
     *
     * @param runnable The {@link Runnable} to run on the UI thread provided the view does not go out of scope.
     * @param delayMs  The delay to run {@code runnable} on the UI thread in milliseconds
     * @return true if the {@link Runnable} is posted, false otherwise.
     */
    public boolean postDelayedOnlyIfDrawing(Runnable runnable, long delayMs) {
        if (mDrawer != null && mDrawer.isRunning ()) {
            return postDelayed (runnable, delayMs);
        }

        return false;
    }

    @Override
    public boolean post (Runnable runnable) {
        // In the layout editor nothing is posted and false is returned.
        return !isInEditMode () && super.post (runnable);
    }

    @Override
    public boolean postDelayed (Runnable runnable, long delay) {
        return !isInEditMode () && super.postDelayed (runnable, delay);
    }

    private void setTransparent(boolean isTransparent, SurfaceHolder holder) {
        mIsTransparent = isTransparent;

        if (mIsTransparent) {
            // A transparent surface is always forced on top. Turning transparency off restores the
            // last value given to setZOrderOnTop. Calling setZOrderOnTop while transparent
            // replaces the forced value until this runs again.
            super.setZOrderOnTop (true);
        } else {
            super.setZOrderOnTop (mIsZOrderOnTop);
        }

        // Null-checked because construction in edit mode can call this without a live surface.
        if (holder != null) {
            if (mIsTransparent) {
                holder.setFormat(PixelFormat.TRANSPARENT);
            } else {
                holder.setFormat(PixelFormat.OPAQUE);
            }
        }
    }

    private void setup(Context context, AttributeSet attrs) {
        boolean isTransparent;
        TypedArray a = context.getTheme ().obtainStyledAttributes (
            attrs,
            R.styleable.ThreadedView,
            0, 0);

        try {
            // Views are transparent unless the attribute is set to false.
            isTransparent = a.getBoolean(R.styleable.ThreadedView_transparent, true);
        } finally {
            a.recycle ();
        }

        getHolder().addCallback (this);
        // Skipped in the layout editor, so previews keep the default z-order and format.
        if (!isInEditMode ()) {
            setTransparent(isTransparent);
        }
    }

    private abstract class RunningThread implements Runnable {
        // Cleared on the UI thread and read by the pool's threads.
        private volatile boolean mRunning = true;

        public void setRunning(boolean running) {
            mRunning = running;
        }

        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public final void run() {
            // No delay between passes, so doWork sets the pace. Only Exception is swallowed. An
            // Error ends the loop, and submit() keeps it in the discarded Future.
            while (mRunning) {
                try {
                    doWork();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Performs the operation once for this RunningThread.
         *
         * Exceptions will be caught and ignored.
         *
         * @throws Exception Any exception that was thrown during the execution of this.
         */
        protected abstract void doWork() throws Exception;
    }

    private class Drawer extends RunningThread {
        private final SurfaceHolder mHolder;

        public Drawer(SurfaceHolder holder) {
            mHolder = holder;

        }

        @Override
        protected void doWork() throws Exception {
            Canvas canvas = mHolder.lockCanvas();
            if (canvas != null) {
                try {
                    // Clears the previous frame so old content never shows through and transparent
                    // regions reveal what is behind the view.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    if (mBackground != null) {
                        mBackground.draw(canvas);
                    }

                    ThreadedView.this.drawOnThread(canvas);
                } catch (Throwable throwable) {
                    // Posts the locked canvas before rethrowing so the surface is not left locked
                    // when drawing fails.
                    mHolder.unlockCanvasAndPost(canvas);

                    throw throwable;
                }
            }

            if (canvas != null) mHolder.unlockCanvasAndPost(canvas);
        }
    }

    private class Worker extends RunningThread {

        @Override
        protected void doWork() throws Exception {
            // Called again as soon as it returns. Implementations should block or sleep, or this
            // thread spins.
            ThreadedView.this.workOnThread();
        }
    }
}
