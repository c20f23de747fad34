package vallelin.sdk.permissions.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vallelin.sdk.AndroidDeviceInfo;
import vallelin.sdk.debug.DebugLog;
import vallelin.sdk.logging.Logger;
import vallelin.sdk.model.DeviceInfo;
import vallelin.sdk.permissions.PermissionsManager;
import vallelin.sdk.rest.HttpClient;
import vallelin.sdk.rest.XappRestApi;
import vallelin.sdk.rest.models.Creative;
import vallelin.sdk.rest.models.ReportResponse;
import vallelin.sdk.rest.models.Strategy;
import vallelin.sdk.rest.models.StrategyDevice;
import vallelin.sdk.rest.models.StrategyReport;

/**
 * Drives the request flow for an Activity. It reads the Permissions from the launching Intent and
 * works out which are denied. It shows the rationale after the first denial and finishes after the
 * second. The result Intent carries granted and declined lists.
 */
class RequestPermissionsActivityHook {
    public static final String PARAM_CREATIVE_SERVER = "XAPP_SERVER_ALT";
    public static final String PARAM_PERMISSION_ARR_LIST = "permission";
    public static final String RESULT_DECLINED_PERM_LIST = "declinedPermissions";
    public static final String RESULT_GRANTED_PERM_LIST = "permissionsGranted";
    /**
     * Results carrying any other request code are ignored and reported back as not handled.
     */
    private static final int REQUEST_CODE_PERMISSION = 214;
    private static final String STATE_ASK_COUNT = "askCount";
    private final Activity mActivity;
    private int mAskCount;
    private CreativeReporter mCreativeReporter;
    private PermissionWrapper mDeniedPermissions;
    private HookCallback mHookCallback;
    private PermissionsManager mPermissionsManager;
    private PermissionWrapper mPermissionsToCheck;

    public RequestPermissionsActivityHook(Activity activity) {
        mActivity = activity;
    }

    private void finishResult(int code) {
        // Granted means requested minus denied. On the blank-request path mDeniedPermissions is
        // still null at this point, so the declined extra becomes an empty list.
        PermissionWrapper granted = mPermissionsToCheck.difference(mDeniedPermissions);
        // Set the result that we're used and finish
        Intent intent = new Intent();

        intent.putExtra(RESULT_GRANTED_PERM_LIST, granted.copyCollection());
        intent.putExtra(RESULT_DECLINED_PERM_LIST, (mDeniedPermissions == null ? new ArrayList<Permission>(0) : mDeniedPermissions.copyCollection()));

        mActivity.setResult(code, intent);
        mActivity.finish();
    }

    private void permissionDenied(PermissionWrapper declinedPermissions) {
        // If this is the first pass through, show the rationale
        ++mAskCount;
        // The count survives recreation through onSaveInstanceState. A configuration change
        // between the first and second denial does not show the rationale again.
        if (mAskCount == 1) {
            showRationale(declinedPermissions.copyCollection());
        } else {
            // Second and later denials also finish with RESULT_OK; callers tell the outcome apart
            // by the declined list, not the result code.
            finishResult(Activity.RESULT_OK);
        }
    }

    private void permissionGranted() {
        // The user has granted us permission - we can now proceed
        // with the action the screen was started for
        finishResult(Activity.RESULT_OK);
    }

    private void showRationale(Collection<Permission> perms) {
        mHookCallback.onShowRationale(perms);
    }

    /**
     * Finishes the activity with the denied permission set as the result.
     */
    void declineAndFinishPermissions() {
        finishResult(Activity.RESULT_OK);
    }

    /**
     * Sends the defer creative report and finishes the current activity.
     */
    void deferPermissionRequest() {
        // The report goes out before finishing. Without presentingStrategy there is no reporter,
        // and this only finishes.
        if (mCreativeReporter != null)
            mCreativeReporter.sendReport(StrategyReport.STATUS_DEFERRED);

        declineAndFinishPermissions();
    }

    /**
     * @return a collection of permissions denied.
     */
    Collection<Permission> getDeniedPermissions() {
        // Only valid after onCreate has found a non-empty request; before that mDeniedPermissions
        // is null.
        return mDeniedPermissions.copyCollection();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Check if we're properly launched
        ArrayList<Permission> perms = mActivity.getIntent().getParcelableArrayListExtra(PARAM_PERMISSION_ARR_LIST);
        mPermissionsToCheck = new PermissionWrapper(perms);
        if (mPermissionsToCheck.isEmpty()) {
            Logger.getInstance().log("Permissions", Logger.LogCategory.GENERAL, "Call to permissions activity with a blank permission request.", null);
            // RESULT_CANCELED is used only for an empty request; every other outcome finishes with
            // RESULT_OK.
            finishResult(Activity.RESULT_CANCELED);
        } else {
            // Make sure we can be checking permissions
            mPermissionsManager = PermissionsManager.instance(mActivity);

            // Get the ask count we had before
            mAskCount = (savedInstanceState != null ? savedInstanceState.getInt(STATE_ASK_COUNT, 0) : 0);

            // What permissions do we not have that we need?
            Set<String> deniedPermissions = mPermissionsManager.getDeniedPermissions(mPermissionsToCheck.names());
            // Maps the denied names back to the original Permission objects, so the result extras
            // keep titles and rationales.
            mDeniedPermissions = mPermissionsToCheck.intersect(deniedPermissions);
            // On Marshmallow and later, with permissions denied, nothing is requested here. The
            // Activity must call requestPermission() itself, typically after showing its own UI.
            if (deniedPermissions.isEmpty()) {
                // We have permission to do what we need to do, so complete
                permissionGranted();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Pre-Marshmallow there is no runtime request, so finish right away.
                finishResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Callback for the result from requesting permissions.
     * This method is invoked for every call on {@link #requestPermission()}.
     *
     * @param requestCode  The request code passed with the permission request.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     *
     * @return True if the request code belongs to this hook's request.
     */
    @SuppressWarnings("Convert2Diamond")
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean result = (requestCode == REQUEST_CODE_PERMISSION);

        if (result) {
            // See what was denied
            HashSet<String> denied = new HashSet<>(permissions.length);
            // grantResults[i] belongs to permissions[i]; both arrays are walked in step.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied.add(permissions[i]);
                }
            }

            // Anything denied? If so, check if we have to take further action
            mDeniedPermissions = mPermissionsToCheck.intersect(denied);
            boolean grantedAllPermissions = mDeniedPermissions.isEmpty();
            if (grantedAllPermissions) {
                // User has granted all of the permissions to us, so we can proceed
                permissionGranted();
            } else {
                // There is at least one permission that is denied
                // see if we have absolutely given up or if we should take further action
                permissionDenied(mDeniedPermissions);
            }

            // Sent after the result is set; finish() does not stop this method, so the report
            // still goes out. Status 2 when everything was granted, 3 otherwise.
            if (mCreativeReporter != null)
                mCreativeReporter.sendReport(grantedAllPermissions ? StrategyReport.STATUS_ACCEPT : StrategyReport.STATUS_DECLINE);
        }

        return result;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_ASK_COUNT, mAskCount);
    }

    void presentingStrategy(String baseUri, Strategy strategy, Creative creative) {
        mCreativeReporter = new CreativeReporter(mActivity, baseUri, strategy, creative);
    }

    void requestPermission() {
        // Only the currently denied permissions are asked for again, not the whole original list.
        mPermissionsManager.requestPermissions(mDeniedPermissions.names(), REQUEST_CODE_PERMISSION);
    }

    void setHookCallback(HookCallback callback) {
        mHookCallback = callback;
    }

    private static class CreativeReporter {
        private final String mServer;
        private final int mCreativeId;
        private final int mStrategyId;
        private DeviceInfo mDevice;

        public CreativeReporter(Activity activity, String baseUri, Strategy strategy, Creative creative) {
            mServer = baseUri;
            mCreativeId = creative.id();
            mStrategyId = strategy.id();
            mDevice = new AndroidDeviceInfo(activity);
        }

        private void sendReport(int status) {
            // Only report when the server and both ids are known
            if (mServer != null && mCreativeId != -1 && mStrategyId != -1) {
                // Create the API
                XappRestApi api = HttpClient.devRetrofit(mServer).create(XappRestApi.class);
                StrategyDevice device = new StrategyDevice.Builder(mDevice).build();

                StrategyReport report = new StrategyReport.Builder(mStrategyId, mCreativeId).status(status).device(device).build();
                Call<ReportResponse> callResult = api.reportStrategy(report);
                // Asynchronous, so the Activity may already be finishing. Failures are only logged
                // and never retried.
                callResult.enqueue(new Callback<ReportResponse>() {
                    @Override
                    public void onFailure(Call<ReportResponse> call, Throwable t) {
                        DebugLog.log("Permission", "Report not sent. ", t);
                    }

                    @Override
                    public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
                        DebugLog.log("Permission", "Report sent.\n" + String.valueOf(response.body()));
                    }
                });
            }
        }
    }

    interface HookCallback {
        /**
         * Called when the rationale for the declined permissions should be shown.
         * @param declinedPermissions The permissions that were declined.
         */
        void onShowRationale(Collection<Permission> declinedPermissions);
    }
}
