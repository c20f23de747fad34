/*
 * Checks when a SoundCloudToken is valid and when it expires, using expires_in, expires_at and a
 * non-expiring scope. Also checks that its JSON form keeps the expiry through a reload.
 */
package com.quavaren.wallaby.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudTokenTest {

    @Test
    public void aTokenExpiresAfterItsLifetimeUnlessItIsNonExpiring() throws Exception {
        // expires_in of 3600 places the expiry one hour after construction.
        SoundCloudToken fresh = new SoundCloudToken(new JSONObject("{\"access_token\":\"a\",\"refresh_token\":\"r\",\"expires_in\":3600}"));
        assertTrue(fresh.isValid());
        assertFalse(fresh.isExpired());
        // Kept and read back later, the token keeps the absolute expiry it was given.
        assertFalse(new SoundCloudToken(new JSONObject(fresh.getJsonObject().toString())).isExpired());

        // One second in the past, in milliseconds, given directly as expires_at.
        long past = System.currentTimeMillis() - 1000;
        assertTrue(new SoundCloudToken(new JSONObject("{\"access_token\":\"a\",\"refresh_token\":\"r\",\"expires_at\":" + past + "}")).isExpired());
        // The "non-expiring" scope makes a token valid with no refresh token and no expiry, and it
        // never expires.
        SoundCloudToken nonExpiring = new SoundCloudToken(new JSONObject("{\"access_token\":\"a\",\"scope\":\"* non-expiring\"}"));
        assertTrue(nonExpiring.isValid());
        assertFalse(nonExpiring.isExpired());
        // Without a refresh token or the non-expiring scope, a token is not valid even with a
        // lifetime.
        assertFalse(new SoundCloudToken(new JSONObject("{\"access_token\":\"a\",\"expires_in\":3600}")).isValid());
    }
}
