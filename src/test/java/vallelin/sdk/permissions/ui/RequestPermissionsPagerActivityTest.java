/*
 * Robolectric tests of RequestPermissionsPagerActivity asking for the microphone through a
 * one-page pager. TestAds.adServer supplies the server that receives the activity's strategy
 * request and, after a grant, a report. The ask helper launches the activity with a single
 * Permission and waits for the pager to fill, and the answer helper taps allow and feeds back a
 * grant or denial. Tests check the page text, the requests sent, the granted and declined lists in
 * the result, and that a first refusal shows the rationale while a second ends the request.
 */
package vallelin.sdk.permissions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import vallelin.sdk.TestAds;

import vallelin.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsPagerActivityTest {
    /**
     * This array is paired index by index with the single result value passed to
     * onRequestPermissionsResult.
     */
    private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, which tearDown shuts down.
        server = TestAds.adServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static RequestPermissionsPagerActivity ask() throws InterruptedException {
        ArrayList<Permission> permissions = new ArrayList<>(Collections.singletonList(
                Permission.newPermission(Manifest.permission.RECORD_AUDIO).title("Microphone").rationale("To hear you").build()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionsPagerActivity.class)
                .putParcelableArrayListExtra(RequestPermissionsBaseActivity.PARAM_PERMISSION_ARR_LIST, permissions);
        RequestPermissionsPagerActivity activity = Robolectric.buildActivity(RequestPermissionsPagerActivity.class, intent)
                .setup().get();
        ViewGroup pager = activity.findViewById(R.id.sdk2_permission_pager);
        // The loop allows up to 100 rounds of a 50 ms real sleep plus a looper drain, about five
        // seconds, for the pager to gain its first page.
        for (int i = 0; i < 100 && pager.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * The request code recorded by the shadow is passed back, because under Robolectric no system
     * dialog answers the request.
     */
    private static void answer(RequestPermissionsPagerActivity activity, int grant) {
        activity.findViewById(R.id.sdk2_permission_allow).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, MICROPHONE, new int[] {grant});
    }

    @Test
    public void grantedMicrophoneEndsWithItInTheGrantedListAndIsReported() throws Exception {
        RequestPermissionsPagerActivity activity = ask();
        // The title comes from the page's own text, not from the "Microphone" title given to the
        // Permission.
        assertEquals("Talk back to ads", ((TextView) activity.findViewById(R.id.sdk2_permission_title)).getText().toString());
        // The first request the server sees is the strategy request, which lists the microphone as
        // a permission type.
        String strategy = server.takeRequest().getBody().readUtf8();
        assertTrue(strategy, strategy.contains("\"permissionTypes\":[\"microphone\"]"));
        // The pager's state, restored into the same adapter, keeps its pages.
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.sdk2_permission_pager)).getAdapter();
        // Restoring the pager's saved state into the same adapter must not drop its single page.
        pages.restoreState(pages.saveState(), null);
        assertEquals(1, pages.getCount());

        answer(activity, PackageManager.PERMISSION_GRANTED);
        // A grant makes the activity send a report to /strategy/report.
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/strategy/report", report.getPath());
        String body = report.getBody().readUtf8();
        assertTrue(body, body.contains("\"strategyId\":10,\"creativeId\":100,\"status\":\"accepted\""));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Permission> granted = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(RequestPermissionsBaseActivity.RESULT_PERMISSION_GRANTED_LIST);
        assertEquals(Manifest.permission.RECORD_AUDIO, granted.get(0).permission());
    }

    @Test
    public void refusedMicrophoneShowsTheRationaleThenEndsDeclined() throws Exception {
        RequestPermissionsPagerActivity activity = ask();

        // A first refusal keeps the activity open and shows the Permission's own rationale text.
        answer(activity, PackageManager.PERMISSION_DENIED);
        TextView rationale = activity.findViewById(R.id.sdk2_permission_rationale);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, rationale.getVisibility());
        assertEquals("To hear you", rationale.getText().toString());
        // A second refusal ends the request. The microphone goes into the declined list and the
        // granted list stays empty.
        answer(activity, PackageManager.PERMISSION_DENIED);

        assertTrue(activity.isFinishing());
        ArrayList<Permission> declined = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(RequestPermissionsBaseActivity.RESULT_PERMISSION_DENIED_LIST);
        assertEquals(Manifest.permission.RECORD_AUDIO, declined.get(0).permission());
        assertTrue(shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(RequestPermissionsBaseActivity.RESULT_PERMISSION_GRANTED_LIST).isEmpty());
    }
}
