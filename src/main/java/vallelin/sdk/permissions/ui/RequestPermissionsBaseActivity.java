/*
 * Hosts the permission-request flow by handing all logic to a RequestPermissionsActivityHook built
 * in onCreate. Permission results and saved state are forwarded to the hook, and the hook's
 * rationale callback comes back through an inner class to the overridable onShowRationale.
 * Subclasses drive the flow with requestPermissions, declineRequestPermissions or
 * deferRequestPermissions, which use the hook and so work only after onCreate.
 */
package vallelin.sdk.permissions.ui;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import java.util.Collection;

import vallelin.sdk.rest.models.Creative;
import vallelin.sdk.rest.models.Strategy;

public class RequestPermissionsBaseActivity extends AppCompatActivity {
    public static final String PARAM_PERMISSION_ARR_LIST = RequestPermissionsActivityHook.PARAM_PERMISSION_ARR_LIST;
    public static final String RESULT_PERMISSION_DENIED_LIST = RequestPermissionsActivityHook.RESULT_DECLINED_PERM_LIST;
    public static final String RESULT_PERMISSION_GRANTED_LIST = RequestPermissionsActivityHook.RESULT_GRANTED_PERM_LIST;
    private RequestPermissionsActivityHook mHook;

    protected void declineRequestPermissions() {
        mHook.declineAndFinishPermissions();
    }

    void deferRequestPermissions() {
        mHook.deferPermissionRequest();
    }

    /**
     * @return a collection of permissions denied.
     */
    protected Collection<Permission> getDeniedPermissions() {
        return mHook.getDeniedPermissions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHook = new RequestPermissionsActivityHook(this);
        mHook.setHookCallback(new HiddenHookCallback());
        // The hook reads the intent's permission list and may finish the activity here: when the
        // list is empty, when everything is already granted, or below Marshmallow.
        mHook.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantedResults) {
        // The hook returns false for request codes other than its own; that value is dropped here.
        mHook.onRequestPermissionsResult(requestCode, permissions, grantedResults);
    }

    /**
     * Saves the hook's state along with the activity's instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the ask count across recreation so the rationale is still offered only once.
        mHook.onSaveInstanceState(outState);
    }

    /**
     * Method called when this activity should "show why the permissions are needed".
     *
     * @param declinedPermissions A collection of {@link Permission} objects that are currently
     *                            considered "declined".
     */
    protected void onShowRationale(Collection<Permission> declinedPermissions) {
        // Do nothing.
    }

    void presentingStrategy(String baseUri, Strategy strategy, Creative creative) {
        // Enables the deferred, accept and decline reports sent by the hook.
        mHook.presentingStrategy(baseUri, strategy, creative);
    }

    /**
     * Requests the permissions that are currently denied.
     */
    protected void requestPermissions() {
        // Asks only for the permissions currently recorded as denied.
        mHook.requestPermission();
    }

    class HiddenHookCallback implements RequestPermissionsActivityHook.HookCallback {
        @Override
        public void onShowRationale(Collection<Permission> declinedPermissions) {
            // Reached on the first denied result only; a second denial finishes the activity
            // instead.
            RequestPermissionsBaseActivity.this.onShowRationale(declinedPermissions);
        }
    }
}
