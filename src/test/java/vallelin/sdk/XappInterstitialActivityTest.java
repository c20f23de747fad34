/*
 * Robolectric tests that launch XappInterstitialActivity with a branding ad and check how the skip
 * button and back presses end it. The show helper builds the ad with a given start and end offset,
 * starts the activity with it as an extra and drains the main looper. The skipButton helper digs
 * the button out of the interstitial fragment's view. Each test then reads the finishing state,
 * the result code and the AdResult parcelled into the result intent.
 */
package vallelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.AdType;

@RunWith(RobolectricTestRunner.class)
public class XappInterstitialActivityTest {

    private static XappInterstitialActivity show(long startOffset, long endOffset) {
        // The intro cue is registered with a throwaway played list, so it can play without
        // anything recording it.
        TestAds.audio("http://cues.example/intro.mp3", "intro", new ArrayList<String>());
        AdvertisementImpl ad = TestAds.ad("http://cues.example/", null, AdType.BRANDING,
                Collections.<String>emptyList(), startOffset, endOffset);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XappInterstitialActivity.class)
                .putExtra(XappInterstitialActivity.PARAM_CURRENT_AD, ad);
        XappInterstitialActivity activity = Robolectric.buildActivity(XappInterstitialActivity.class, intent).setup().get();
        // Draining the main looper runs any work the activity posted during setup before the test
        // clicks or presses back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * This relies on the fragment being added under its class's canonical name and on its view
     * being an InterstitialPlayer whose child at index 1 is the skip button, so a change to that
     * layout breaks every test here.
     */
    private static View skipButton(XappInterstitialActivity activity) {
        return ((InterstitialPlayer) activity.getSupportFragmentManager()
                .findFragmentByTag(InterstitialFragment.class.getCanonicalName()).getView()).getChildAt(1);
    }

    @Test
    public void skipAfterTheStartOffsetEndsTheAdWithItsResult() {
        // A start offset of 0 lets the skip button work at once.
        XappInterstitialActivity activity = show(0, -1);

        skipButton(activity).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // A skip finishes with RESULT_OK and marks the result "Image Canceled", unlike a back
        // dismissal, which gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AdResult result = shadow.getResultIntent().getParcelableExtra(XappInterstitialActivity.RESULT_ADRESULT);
        assertEquals("Image Canceled", result.getCancellationMethod());
    }

    @Test
    public void backIsHeldUntilAnOffsetAndThenDismissesTheImage() {
        // With both offsets at -1, back is ignored and the skip button stays GONE.
        XappInterstitialActivity held = show(-1, -1);
        held.onBackPressed();
        assertFalse(held.isFinishing());
        assertEquals(View.GONE, skipButton(held).getVisibility());

        // An end offset of 0 is enough for back to dismiss the image at once.
        XappInterstitialActivity activity = show(-1, 0);
        activity.onBackPressed();
        assertDismissed(activity);

        // The same back, as the ad's view hands it on.
        XappInterstitialActivity viewBack = show(-1, 0);
        ((InterstitialFragment) viewBack.getSupportFragmentManager()
                .findFragmentByTag(InterstitialFragment.class.getCanonicalName())).touchListener.onBackPressed();
        assertDismissed(viewBack);
    }

    /**
     * This is shared by both back paths so that the activity and the fragment's listener are held
     * to the same outcome: finishing, RESULT_CANCELED and an image flagged as dismissed.
     */
    private static void assertDismissed(XappInterstitialActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        AdResult result = shadowOf(activity).getResultIntent().getParcelableExtra(XappInterstitialActivity.RESULT_ADRESULT);
        assertTrue(result.wasImageDismissed());
    }
}
