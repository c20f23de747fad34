/*
 * Shows banner ad features in MainActivity under Robolectric and checks what each provider's
 * banner shows or loads. The Google banner comes from the shipped config's "Sponsor" item.
 * showBanner instead builds a type 15 feature from a provider id and its settings, with a 20 s
 * refresh rate and a 50 dp height. It selects that feature and returns the last url its WebView
 * loaded.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonParser;
import com.quavaren.wallaby.feature.Feature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BannerAdFragmentTest {

    private MainActivity _activity;

    @Before
    public void setUp() {
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View shownBanner() {
        // Drains the main looper first, so the banner fragment the selection posted is in place
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return _activity.getSupportFragmentManager().findFragmentById(R.id.core_content).getView();
    }

    private String showBanner(String provider, String providerSettings) {
        Feature.newFeature(JsonParser.parseString("{\"id\": 41, \"name\": \"Banner\", \"type\": 15, \"settings\": "
                + "{\"provider\": " + provider + ", \"provider_settings\": " + providerSettings
                + ", \"refresh_rate\": 20, \"height\": 50}}").getAsJsonObject()).onSelected(_activity, _activity);
        return shadowOf((WebView) shownBanner()).getLastLoadedUrl();
    }

    @Test
    public void googleBannerShowsItsAdUnitAtTheFeatureHeight() {
        Launch.findView(_activity.getWindow().getDecorView(), "Sponsor").performClick();
        View banner = shownBanner();
        assertTrue(banner instanceof AdView);
        assertEquals("Ad /1234/wallaby/banner", ((AdView) banner).getText().toString());
        // The height of 50 is in dp, so at a density of 2.0 the banner must be 100 px tall.
        assertEquals((int) (50 * _activity.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);
    }

    @Test
    public void openXBannerLoadsTheAdFrameOfItsUnitAndAnotherEveryRefresh() {
        // Provider 2 with an ad unit and a domain: the url must carry the unit as auid and a
        // numeric cb.
        String first = showBanner("2", "{\"ad_unit\": \"537\", \"domain\": \"ads.openx.example\"}");
        assertTrue(first, first.matches("http://ads\\.openx\\.example/w/1\\.0/afr\\?auid=537&cb=\\d+"));

        // 19 s is under the 20 s refresh rate, so the url must not change yet; one more second
        // reaches the rate, and a new url with another cb must load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(first, shadowOf((WebView) shownBanner()).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String second = shadowOf((WebView) shownBanner()).getLastLoadedUrl();
        assertTrue(second, second.startsWith("http://ads.openx.example/w/1.0/afr?auid=537&cb="));
        assertNotEquals(first, second);
    }

    @Test
    public void live247LinkGetsEveryPlaceholderFilledIn() {
        // Provider 3 with a full link: each bracketed placeholder must be replaced, and the
        // platform must become "Android".
        String link = showBanner("3", "{\"full_link\": "
                + "\"http://ads.live247.example/ad?r=[randomNo]&ip=[ipaddress]&p=[simpleplatform]&again=[randomNo]\"}");
        Matcher matcher = Pattern.compile("http://ads\\.live247\\.example/ad\\?r=(\\d+)&ip=([0-9.]*)&p=Android&again=(\\d+)")
                .matcher(link);
        assertTrue(link, matcher.matches());
        // Both places of [randomNo] must get the same number.
        assertEquals(matcher.group(1), matcher.group(3));
    }
}
