/*
 * Shows a full-screen interstitial ad and returns an AdResult to the caller as the activity
 * result. The ad is read from the launch intent and placed into a fragment container through the
 * SDK controller. onCreate records the start time and two skip offsets. onStart applies the
 * smaller usable offset to the fragment's player, installs a back and touch handler, and then
 * starts the controller. A back press takes effect only after one of the offsets has elapsed since
 * onCreate; before that it is swallowed.
 */
package vallelin.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.AdTracker;
import vallelin.sdk.model.Advertisement;
import vallelin.sdk.util.Logger;
import vallelin.sdk.view.ViewTouchListener;

public class XappInterstitialActivity extends AppCompatActivity {
    /**
     * Advertisement object.
     */
    public static final String PARAM_CURRENT_AD = "currentAd";

    /**
     * Parcelable result: see {@link AdResult}.
     */
    public static final String RESULT_ADRESULT = "adResult";

    /**
     * Wall-clock time taken in onCreate. Elapsed time for back handling is measured from here, not
     * from onStart.
     */
    private long mStartTime;
    /**
     * Both offsets are compared with elapsed milliseconds, and a negative value disables the path
     * that uses it.
     */
    private long mSkipOffset;
    private long mInterstitialSkipOffset;
    /**
     * Set only when the intent carries an ad.
     */
    private XappAdController mController;

    @Override
    public void onBackPressed() {
        final long elapsedTimeMillis = System.currentTimeMillis() - mStartTime;
        final AdTracker adTracker = AdTracker.forAdvertisement(mController.currentAd());

        // The first offset is checked first, so when both have passed the controller is released
        // rather than the image being dismissed. For example, with offsets 5000 and 3000 at 4000
        // ms elapsed, the first branch is skipped and the dismissal branch runs. If neither offset
        // has passed, the press is ignored.
        if (mSkipOffset >= 0 && mSkipOffset <= elapsedTimeMillis) {
            adTracker.setCancellation("Image Canceled", "The user has canceled interstitial by the image.");
            // The cancellation is recorded on the tracker, but this branch does not finish the
            // activity itself.
            mController.release();
        } else if (mInterstitialSkipOffset >= 0 && mInterstitialSkipOffset <= elapsedTimeMillis) {
            adTracker.imageDismissed = true;
            setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_ADRESULT, adTracker.build()));
            // The result has to be set before super, which finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frame gets the id imgPermPic, the same id that is passed to loadAd below as the
        // container for the ad fragment.
        final FrameLayout view = new FrameLayout(XappInterstitialActivity.this);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setId(R.id.imgPermPic);
        setContentView(view);

        final AdvertisementImpl ad =
                getIntent().getParcelableExtra(PARAM_CURRENT_AD);
        // A missing ad returns a canceled result carrying error code 3017 and the cancellation
        // details, and the activity finishes.
        if (null == ad) {
            Logger.error("Xapp", "Can not play a null ad.");

            final AdTracker adTracker = AdTracker.forAdvertisement(null);
            adTracker.setError("Advertisement was null", 3017);
            adTracker.setCancellation("Interstitial canceled.",
                    "The Interstitial activity was canceled because of an invalid parameter.");

            final Intent result = new Intent();
            result.putExtra(RESULT_ADRESULT, adTracker.build());
            setResult(RESULT_CANCELED, result);
            finish();
        } else {
            // used for skip offset of interstitial image
            mStartTime = System.currentTimeMillis();
            mSkipOffset = ad.getStartOffset();
            mInterstitialSkipOffset = ad.getEndOffset();

            final FragmentManager fm = getSupportFragmentManager();
            mController = Xapp
                    .from(XappInterstitialActivity.this)
                    .xappAds()
                    .loadAd(ad, fm, R.id.imgPermPic);
            // Only onFinish acts: it returns the ad's result with RESULT_OK and closes the
            // activity. The other events are ignored.
            mController.setPlayListener(new PlayListener() {
                @Override
                public final void onStart(final Advertisement advertisement) {
                }

                @Override
                public final void onStop(final Advertisement advertisement) {
                }

                @Override
                public final void onPause(final Advertisement advertisement) {
                }

                @Override
                public final void onFinish(final Advertisement advertisement,
                                           @NonNull final AdResult adResult) {
                    final Intent result = new Intent();
                    result.putExtra(RESULT_ADRESULT, adResult);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Find the fragment.
        final FragmentManager fm = getSupportFragmentManager();
        // The cast and the field accesses that follow require a fragment to be registered under
        // its canonical class name as the tag.
        final InterstitialFragment fragment = (InterstitialFragment) fm
                .findFragmentByTag(InterstitialFragment.class.getCanonicalName());

        // sets the correct skip offset on the player.
        long skipOffset = -1;

        // This picks the smaller of the two offsets when both are non-negative, otherwise
        // whichever one is non-negative. For example, 5000 and 3000 give 3000, and -1 and 3000
        // give 3000. Two negative values leave a negative result, so nothing is applied.
        if (mInterstitialSkipOffset >= 0) {
            if (mSkipOffset >= 0) {
                skipOffset = Math.min(mInterstitialSkipOffset, mSkipOffset);
            } else {
                skipOffset = mInterstitialSkipOffset;
            }
        } else {
            skipOffset = mSkipOffset;
        }

        if (skipOffset >= 0) {
            fragment.skipOffset = skipOffset;

            // The offset is stored on the fragment as well, because the player may not exist yet.
            final InterstitialPlayer player = fragment.playerRef.player;
            if (player != null) {
                player.setSkipOffset(fragment.skipOffset);
            }
        }

        // Allow for touches and backs to be intercepted by the view
        fragment.touchListener = new ViewTouchListener() {
            @Override
            public boolean onTouch(final float x, final float y) {
                // Touches are never consumed, so they pass on to the view.
                return false;
            }

            @Override
            public boolean onBackPressed() {
                final long elapsedTimeMillis = System.currentTimeMillis() - mStartTime;
                final AdTracker adTracker = AdTracker.forAdvertisement(mController.currentAd());

                // This follows the same rules as the activity's onBackPressed. The difference is
                // that it calls finish directly instead of super, and it returns true only when
                // the press was handled, which tells the view whether to consume it.
                if (mSkipOffset >= 0 && mSkipOffset <= elapsedTimeMillis) {
                    adTracker.setCancellation("Image Canceled",
                            "The user has canceled interstitial by the image.");
                    mController.release();
                    return true;
                } else if (mInterstitialSkipOffset >= 0
                        && mInterstitialSkipOffset <= elapsedTimeMillis) {
                    adTracker.imageDismissed = true;
                    setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_ADRESULT, adTracker.build()));
                    finish();
                    return true;
                }

                return false;
            }
        };

        final InterstitialPlayer player = fragment.playerRef.player;
        if (player != null)
            player.setTouchListener(fragment.touchListener);

        // The controller is started last, so the skip offset and touch listener are already in
        // place.
        mController.start();
    }
}
