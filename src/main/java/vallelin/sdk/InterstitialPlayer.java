/*
 * Lays the ad's image over the whole view and puts a hidden skip button at the bottom end, then
 * reveals the button after a delay. The skip button and released touches both go to a single
 * ViewTouchListener. Each reads the listener field when it fires, so the listener can be set or
 * replaced later.
 */
package vallelin.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vallelin.sdk.model.SpotImage;
import vallelin.sdk.view.ViewTouchListener;

/**
 * Shows an ad's image full size, and a skip button from the skip offset on. Touches and the skip
 * button go to the touch listener (skip as a back press).
 */
@SuppressLint("ViewConstructor")
public class InterstitialPlayer extends FrameLayout {
    private final Button skip;
    private final Runnable showSkip = new Runnable() {
        @Override
        public void run() {
            skip.setVisibility(VISIBLE);
        }
    };
    private ViewTouchListener touchListener;

    InterstitialPlayer(Context context, AdvertisementImpl ad) {
        super(context);
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With no ad or no image, the view stays empty but still carries the skip button.
        final SpotImage spotImage = ad == null ? null : ad.getImage();
        if (spotImage != null) {
            image.setImageURI(spotImage.location());
        }
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skip = new Button(context);
        skip.setText(R.string.sdk2_skip);
        // Hidden until showSkip runs, so it takes no space.
        skip.setVisibility(GONE);
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (touchListener != null) touchListener.onBackPressed();
            }
        });
        addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Negative: no skip button.
     */
    public void setSkipOffset(long skipOffset) {
        // Cancels any pending reveal, so each call restarts the delay. The offset is in
        // milliseconds, so 5000 shows the button five seconds after the call.
        removeCallbacks(showSkip);
        if (skipOffset >= 0) postDelayed(showSkip, skipOffset);
    }

    public void setTouchListener(ViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch is passed on, at its coordinates within this view.
        return event.getAction() == MotionEvent.ACTION_UP && touchListener != null
                && touchListener.onTouch(event.getX(), event.getY());
    }
}
