package vallelin.sdk.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the Activity weakly so that a long-lived manager does not keep a finished Activity in
 * memory. Once the Activity has been collected, every check answers false. Every permission is
 * then reported as denied, and no request is launched.
 */
final class ActivityPermissionsManager extends PermissionsManager {
    private final WeakReference<Activity> activityRef;
    /**
     * @param activity   Activity instance to initialize the PermissionsManager with.
     */
    ActivityPermissionsManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final boolean checkPermission(@Nullable String forPermission) {
        final Activity act = activityRef.get();
        // A null permission or a collected Activity counts as not granted rather than raising.
        return forPermission != null && act != null &&
                ContextCompat.checkSelfPermission(act, forPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param permissions Permissions to check.
     * @return  Set of permissions that have not been allowed. If the set is empty, all of the
     * permissions were granted.
     */
    @SuppressWarnings("Convert2Diamond")
    @NonNull
    @Override
    public final Set<String> getDeniedPermissions(@Nullable Collection<String> permissions) {
        HashSet<String> denied;
        if (permissions == null || permissions.isEmpty()) {
            denied = new HashSet<>(0);
        } else {
            denied = new HashSet<>(permissions.size());
            // Each entry is checked on its own. A null entry fails checkPermission, so it ends up
            // in the result as a null element. Duplicate names collapse into one.
            for (String perm : permissions) {
                if (!checkPermission(perm)) {
                    denied.add(perm);
                }
            }
        }
        return denied;
    }

    /**
     * @param permissions Permissions to check.
     * @return  Set of permissions that have not been allowed.
     */
    @SuppressWarnings("Convert2Diamond")
    @NonNull
    @Override
    public final Set<String> getDeniedPermissions(@Nullable String[] permissions) {
        HashSet<String> denied;
        if (permissions == null || permissions.length == 0) {
            denied = new HashSet<>(0);
        } else {
            denied = new HashSet<>(permissions.length);
            // Same rules as the Collection overload: a null element is reported as denied, and
            // duplicates collapse.
            for (int i = 0; i < permissions.length; ++i) {
                if (!checkPermission(permissions[i])) {
                    denied.add(permissions[i]);
                }
            }
        }
        return denied;
    }

    /**
     * Requests the permission with the supplied request code.
     *
     * @param permission The permission to request.
     * @param requestCode   Request code to supply back as part of the result.
     *
     * @return True if the permission request was submitted.
     */
    @Override
    public final boolean requestPermission(@Nullable String permission, int requestCode) {
        // The single permission is wrapped in a one-element array so that every request path
        // shares the launch checks in the array overload.
        return permission != null && requestPermissions(new String[] {permission}, requestCode);
    }

    /**
     * Requests the permissions with the supplied request code.
     *
     * @param permissions The permissions to request.
     * @param requestCode   Request code to supply back as part of the result.
     *
     * @return True if the permission request was submitted.
     */
    @Override
    public final boolean requestPermissions(@Nullable Collection<String> permissions, int requestCode) {
        // The array is sized to the collection, so toArray fills it in place rather than
        // allocating a second one.
        return permissions != null && requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * Requests the permissions with the supplied request code. Below Marshmallow the Activity
     * must implement {@link ActivityCompat.OnRequestPermissionsResultCallback}.
     *
     * @param permissions The permissions to request.
     * @param requestCode   Request code to supply back as part of the result.
     *
     * @return True if the permission request was submitted.
     */
    @Override
    public final boolean requestPermissions(@Nullable String[] permissions, int requestCode) {
        final Activity activity = activityRef.get();
        // Below Marshmallow the compat call hands its answer to the Activity's
        // OnRequestPermissionsResultCallback. Without that interface nothing would receive it, so
        // false is returned and nothing is requested. An empty, non-null array still counts as
        // launched.
        boolean launched = (permissions != null && activity != null &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ||
                        activity instanceof ActivityCompat.OnRequestPermissionsResultCallback));

        if (launched) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return launched;
    }

    /**
     * Gets whether you should show UI with rationale for requesting a permission.
     *
     * @param permission A permission your app wants to request.
     * @return True, if you have to show permission-rationale for the given permission.
     */
    @Override
    public final boolean shouldShowRequestPermissionRationale(@Nullable String permission) {
        final Activity act = activityRef.get();
        return permission != null && act != null &&
                ActivityCompat.shouldShowRequestPermissionRationale(act, permission);
    }
}
