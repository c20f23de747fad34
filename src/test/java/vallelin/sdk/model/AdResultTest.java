/*
 * Builds an AdResult through AdTracker for an interactive ad with one customised CALL action. The
 * test writes the result to a Parcel, reads it back through CREATOR and checks that the action,
 * phrase, custom data, trailing audio URL, utterances and background flag all come through.
 */
package vallelin.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.TestAds;
import vallelin.sdk.vr.SpeechResult;

@RunWith(RobolectricTestRunner.class)
public class AdResultTest {

    @Test
    public void resultCarriesTheActionAndUtterancesThroughAParcel() {
        // An anonymous subclass with an initializer block sets the custom data and trailing audio
        // URL as the action is built.
        AdAction call = new AdAction(ActionType.CALL) {
            {
                setCustomData("promo=7");
                setTrailingAudioUrl("http://cues.example/thanks.mp3");
            }
        };
        // The phrase is set on this action's own type and read back later as the result's action
        // phrase.
        call.getActionType().setPhrase("order now");
        AdvertisementImpl ad = TestAds.ad("http://cues.example/", null, AdType.INTERACTIVE,
                Collections.<String>emptyList(), call);
        AdTracker tracker = AdTracker.forAdvertisement(ad);
        tracker.utterances = new SpeechResult[] {new SpeechResult("order now", 0.9f)};
        // The action is taken from the ad, so the tracker holds the ad's own instance. The true
        // argument comes back as wasActionInBackground.
        tracker.setAction(ad.getActions().iterator().next(), true);

        Parcel parcel = Parcel.obtain();
        tracker.build().writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or reading starts after the
        // written data.
        parcel.setDataPosition(0);
        AdResult result = AdResult.CREATOR.createFromParcel(parcel);

        assertEquals(call, result.getAction());
        assertEquals("order now", result.getActionPhrase());
        assertEquals("promo=7", result.getCustomActionMetadata());
        assertEquals("http://cues.example/thanks.mp3", result.getAction().getTrailingAudioUrl());
        assertEquals("order now", result.getActionUtterances()[0].getText());
        assertTrue(result.wasActionInBackground());
    }
}
