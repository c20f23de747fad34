/*
 * Serialises the ad request that RestModelFactory builds from an AdConfig.ModelBuilder into a Gson
 * tree. It checks that the builder's DFP unit, latest-ad flag and user appear in that tree, and
 * that clearing the unit removes the DFP part.
 */
package vallelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vallelin.sdk.model.UserData;
import vallelin.sdk.rest.RestModelFactory;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private static JsonObject request(AdConfig.ModelBuilder builder) {
        Gson gson = new Gson();
        return gson.toJsonTree(RestModelFactory.adRequestCall(new AndroidDeviceInfo(RuntimeEnvironment.getApplication()),
                builder.build())).getAsJsonObject();
    }

    @Test
    public void requestIsBuiltFromTheRequestersSettings() {
        AdConfig.ModelBuilder builder = new AdConfig.ModelBuilder();
        builder.dfpAdUnit = "pre-roll";
        builder.dfpNetworkId = "net-9";
        builder.showLatest = true;
        builder.user = new UserData.Builder().build();

        JsonObject dfp = request(builder);

        assertEquals(20, dfp.get("duration").getAsInt());
        assertTrue(dfp.get("latestAd").getAsBoolean());
        JsonObject unit = dfp.getAsJsonObject("dfpRequest");
        assertEquals("pre-roll", unit.get("adUnit").getAsString());
        // The user was built with no email, so the email flag is false.
        assertFalse(unit.getAsJsonObject("config").get("email").getAsBoolean());
        assertEquals("4.0.0", unit.getAsJsonObject("config").get("version").getAsString());

        builder.clearDfpUnit();
        assertFalse(builder.build().isDfpRequest());
        // Gson leaves null fields out by default, so the key is absent rather than null.
        assertFalse(request(builder).has("dfpRequest"));
    }
}
