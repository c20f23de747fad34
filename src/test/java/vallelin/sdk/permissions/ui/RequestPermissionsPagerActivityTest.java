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
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import vallelin.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsPagerActivityTest {
    private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    private static RequestPermissionsPagerActivity ask() {
        ArrayList<Permission> permissions = new ArrayList<>(Collections.singletonList(
                Permission.newPermission(Manifest.permission.RECORD_AUDIO).title("Microphone").rationale("To hear you").build()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionsPagerActivity.class)
                .putParcelableArrayListExtra(RequestPermissionsBaseActivity.PARAM_PERMISSION_ARR_LIST, permissions);
        RequestPermissionsPagerActivity activity = Robolectric.buildActivity(RequestPermissionsPagerActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void answer(RequestPermissionsPagerActivity activity, int grant) {
        activity.findViewById(R.id.sdk2_permission_allow).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, MICROPHONE, new int[] {grant});
    }

    @Test
    public void grantedMicrophoneEndsWithItInTheGrantedList() {
        RequestPermissionsPagerActivity activity = ask();
        assertEquals("Microphone", ((TextView) activity.findViewById(R.id.sdk2_permission_title)).getText().toString());

        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Permission> granted = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(RequestPermissionsBaseActivity.RESULT_PERMISSION_GRANTED_LIST);
        assertEquals(Manifest.permission.RECORD_AUDIO, granted.get(0).permission());
    }

    @Test
    public void refusedMicrophoneShowsTheRationaleThenEndsDeclined() {
        RequestPermissionsPagerActivity activity = ask();

        answer(activity, PackageManager.PERMISSION_DENIED);
        TextView rationale = activity.findViewById(R.id.sdk2_permission_rationale);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, rationale.getVisibility());
        assertEquals("To hear you", rationale.getText().toString());
        answer(activity, PackageManager.PERMISSION_DENIED);

        assertTrue(activity.isFinishing());
        ArrayList<Permission> declined = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(RequestPermissionsBaseActivity.RESULT_PERMISSION_DENIED_LIST);
        assertEquals(Manifest.permission.RECORD_AUDIO, declined.get(0).permission());
        assertTrue(shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(RequestPermissionsBaseActivity.RESULT_PERMISSION_GRANTED_LIST).isEmpty());
    }
}
