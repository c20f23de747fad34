package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (see AdView): a width and a height in dp.
 */
public class AdSize {

    public static final int FULL_WIDTH = -1;

    private final int _height;

    /**
     * The width is the screen's here (FULL_WIDTH); only the height is kept.
     */
    public AdSize(int width, int height) {
        _height = height;
    }

    public int getHeight() {
        return _height;
    }
}
