/*
 * Drives the loyalty sign-in screen of MainActivity under Robolectric against a server started
 * before each test and closed after it. Tests reach the screen either by tapping through the menu
 * or by building a client from Auth0, Gigya or TritonLoyalty settings parsed from JSON and showing
 * its loyalty fragment under the activity's registration feature. signIn fills both fields, clicks
 * the button and pumps the main looper until an outcome is visible. The assertions then read
 * screen texts, field errors and the server's request count.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.wallaby.api.Auth0;
import com.quavaren.wallaby.api.Gigya;
import com.quavaren.wallaby.api.TritonLoyalty;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.Registration;
import com.quavaren.wallaby.util.TextInputLayoutHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyFragmentTest {

    /**
     * Created in setUp and closed in tearDown, so each test starts its own server and counts
     * requests from its own start.
     */
    private StandInServer _server;
    private MainActivity _activity;

    @Before
    public void setUp() throws Exception {
        _server = new StandInServer().start();
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up at once.
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
    }

    private Registration registration() {
        // Uses the first feature of type REGISTRATION; both client construction and
        // showLoyaltyScreen hang their screen on it.
        return (Registration) _activity.getFeaturesOfType(Feature.FeatureType.REGISTRATION).get(0);
    }

    private JsonObject settings(String json) {
        // Throws if the text is not a JSON object, so each settings literal below must parse as
        // one.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private EditText field(int id) {
        return _activity.findViewById(id);
    }

    /**
     * Fills the form, taps its button and waits for the answer or 10 s.
     */
    private void signIn(String email, String password) throws InterruptedException {
        field(R.id.settings_loyalty_email).setText(email);
        field(R.id.settings_loyalty_password).setText(password);
        _activity.findViewById(R.id.settings_loyalty_sign_in).performClick();
        // The loop ends at the first of: 100 rounds of about 100 ms each (about 10 s), the form no
        // longer shown (signed in), or an error on either field. The check runs before the first
        // idle, so an error set during the click itself ends the wait without any sleep. Each
        // round idles the main looper so posted callbacks run, then sleeps so background work can
        // progress.
        for (int i = 0; i < 100 && _activity.findViewById(R.id.settings_loyalty_form).isShown()
                && error(R.id.settings_loyalty_email) == null && error(R.id.settings_loyalty_password) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private CharSequence error(int id) {
        TextInputLayout layout = TextInputLayoutHelper.getTextInputLayout(field(id));
        // Returns null while error display is off, so the wait loop and assertNull treat a
        // disabled error as no error at all.
        return layout.isErrorEnabled() ? layout.getError() : null;
    }

    private void showLoyaltyScreen(RegistrationClient client) {
        _activity.showFeatureFragment(registration(), client.getLoyaltyFragment());
        // Runs the work posted to the main looper so the fragment's form views exist before signIn
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSignedInAsJoey() {
        assertTrue(Launch.screenTexts(_activity)
                .contains("Signed in as Joey Hopper (joey@wallaby.example)"));
    }

    @Test
    public void theConfiguredTritonClientSignsInFromTheMenuAndSignsOut() throws Exception {
        // The sign-in item sits under "More", so it takes two taps from the home screen.
        Launch.tap(_activity, "More");
        Launch.tap(_activity, "Sign in");
        assertTrue(Launch.screenTexts(_activity).contains("Sign in to earn rewards"));

        signIn("joey@wallaby.example", "pouch-123");
        assertSignedInAsJoey();

        // Signing out must bring the sign-in form back.
        Launch.tap(_activity, "Sign out");
        assertTrue(_activity.findViewById(R.id.settings_loyalty_form).isShown());
    }

    @Test
    public void anAuth0ClientSignsIn() throws Exception {
        // show_on_launch is set to false here, whereas the last test leaves it out and expects the
        // screen to open by itself.
        showLoyaltyScreen(new Auth0(settings("{\"client_id\":\"wallaby-client\",\"domain\":\"wallaby.auth0.com\",\"show_on_launch\":false}"))
                .getClient(_activity, _activity, registration()));
        signIn("joey@wallaby.example", "pouch-123");
        assertSignedInAsJoey();
    }

    @Test
    public void aGigyaClientSignsInInItsDefaultDataCenter() throws Exception {
        showLoyaltyScreen(new Gigya(settings("{\"api_key\":\"wallaby-key\",\"api_secret\":\"wallaby-secret\",\"show_on_launch\":false}"))
                .getClient(_activity, _activity, registration()));
        signIn("joey@wallaby.example", "pouch-123");
        assertSignedInAsJoey();
    }

    @Test
    public void theFormRefusesAWrongEmailUntilItIsMendedAndTheServiceAWrongPassword() throws Exception {
        Launch.tap(_activity, "More");
        Launch.tap(_activity, "Sign in");
        // Baseline count: a malformed email must be refused on the form itself, without any
        // request reaching the server.
        int requests = _server.getRequestCount();
        signIn("joey.wallaby.example", "pouch-123");
        assertEquals(_activity.getString(R.string.settings_loyalty_bad_email), error(R.id.settings_loyalty_email));
        assertEquals(requests, _server.getRequestCount());

        // Editing the email alone clears its error, before any new sign-in attempt.
        field(R.id.settings_loyalty_email).setText("joey@wallaby.example");
        assertNull(error(R.id.settings_loyalty_email));

        // With a valid email the request does reach the service; its refusal appears on the
        // password field and the form stays on screen.
        signIn("joey@wallaby.example", "wrong");
        assertEquals(_activity.getString(R.string.settings_loyalty_refused), error(R.id.settings_loyalty_password));
        assertTrue(_activity.findViewById(R.id.settings_loyalty_form).isShown());
    }

    @Test
    public void showOnLaunchOpensTheLoyaltyScreenOverTheHomeScreen() {
        new TritonLoyalty(settings("{\"partner_name\":\"wallaby\",\"secret\":\"wallaby-secret\",\"site_id\":\"wallaby-fm\"}"))
                .getClient(_activity, _activity, registration());
        // Only building the client, then idling, must be enough to put a LoyaltyFragment into
        // core_content.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(_activity.getSupportFragmentManager().findFragmentById(R.id.core_content) instanceof LoyaltyFragment);

        // Back removes the loyalty screen and shows the home screen again, recognised by its "Call
        // us" item.
        _activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.screenTexts(_activity).contains("Call us"));
    }
}
