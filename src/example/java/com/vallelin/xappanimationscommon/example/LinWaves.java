/*
 * Draws a stroked sine wave across the view whose height follows the last volume passed to
 * setVolume. The worker loop moves mLevel a quarter of the way toward mVolume and advances mPhase
 * about every 16 ms, and the drawer rebuilds mPath from those two fields on each pass.
 */
package com.vallelin.xappanimationscommon.example;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.vallelin.xappanimationscommon.MicView;
import com.vallelin.xappanimationscommon.R;

/**
 * Example of MicView: a sine wave whose height follows the volume (0 to 100), drawn in the
 * primarySolidColor attribute. The worker thread eases the drawn level toward the volume and
 * moves the wave; the drawer thread draws it.
 */
public class LinWaves extends MicView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Volatile because the fields cross threads: setVolume writes mVolume for the worker, and the
     * worker writes mLevel and mPhase for the drawer.
     */
    private volatile int mVolume;
    private volatile float mLevel;
    private volatile float mPhase;

    public LinWaves(Context context) {
        this(context, null);
    }

    public LinWaves(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinWaves);
        mPaint.setColor(a.getColor(R.styleable.LinWaves_primarySolidColor, Color.WHITE));
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    @Override
    public void setVolume(int speakingVolume) {
        // Clamped to 0..100 so the wave never exceeds the half height, e.g. 150 becomes 100 and -5
        // becomes 0.
        mVolume = Math.max(0, Math.min(100, speakingVolume));
    }

    @Override
    protected void workOnThread() throws Exception {
        // From level 0 with volume 100 this gives 25, 43.75, 57.8 and so on, easing rather than
        // jumping.
        mLevel += (mVolume - mLevel) / 4;
        mPhase = (mPhase + 0.3f) % (float) (2 * Math.PI);
        Thread.sleep(16);
    }

    @Override
    protected void drawOnThread(Canvas canvas) {
        float middle = getHeight() / 2f;
        // A level of 100 makes the amplitude equal to middle, so the wave touches the top and
        // bottom edges.
        float height = middle * mLevel / 100;
        int width = getWidth();
        mPath.rewind();
        for (int x = 0; x <= width; x += 4) {
            // 4π·x/width puts two full periods across the width.
            float y = middle + height * (float) Math.sin(mPhase + 4 * Math.PI * x / width);
            if (x == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}
