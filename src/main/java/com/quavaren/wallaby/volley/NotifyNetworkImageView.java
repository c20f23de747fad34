/*
 * Extends NetworkImageView so a registered listener is told each time a bitmap is placed in the
 * view. It receives both the view and the bitmap, which lets one listener serve several views.
 */
package com.quavaren.wallaby.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class NotifyNetworkImageView extends NetworkImageView {
    public interface NotifyNetworkImageViewListener {
        public void onBitmapLoaded(NotifyNetworkImageView view, Bitmap bitmap);
    }

    private NotifyNetworkImageViewListener _listener;

    public NotifyNetworkImageView(Context context) {
        super(context);
    }

    public NotifyNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNotifyNetworkImageViewListener(NotifyNetworkImageViewListener listener) {
        _listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The superclass call comes first, so the listener runs with the view already showing the
        // new bitmap; bm is passed through as given.
        super.setImageBitmap(bm);
        if (_listener != null) {
            _listener.onBitmapLoaded(this, bm);
        }
    }
}
