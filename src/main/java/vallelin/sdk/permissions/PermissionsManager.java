package vallelin.sdk.permissions;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Set;

/**
 * Entry point for checking and requesting runtime permissions. Callers get an implementation only
 * through instance(Activity). The shown implementation treats null arguments as "not granted" or
 * "not requested" instead of throwing.
 */
public abstract class PermissionsManager {
    /**
     * Creates a manager that can be used to ascertain the status of, and request, permissions.
     * @param act   Activity instance to initialize the PermissionsManager with.
     * @return  The new PermissionsManager.
     * @throws IllegalArgumentException If act is null.
     */
    @NonNull
    public static PermissionsManager instance(@Nullable Activity act) {
        // A null Activity fails here, at creation, instead of producing a manager whose every
        // check would quietly answer false.
        if (act != null)
            return new ActivityPermissionsManager(act);
        // Any non-null Activity always yields an ActivityPermissionsManager; no other subclass is
        // created here.
        throw new IllegalArgumentException("Activity can not be null in PermissionsManager.");
    }

    /**
     * @param forPermission   The permission to be checked.
     * @return  True if the permission is currently granted. False otherwise.
     */
    public abstract boolean checkPermission(@Nullable String forPermission);

    /**
     * @param permission Permissions to check.
     * @return  Set of permissions that have not been allowed. If the set is empty, all of the
     * permissions were granted.
     */
    @NonNull
    public abstract Set<String> getDeniedPermissions(@Nullable Collection<String> permission);

    /**
     * @param permission Permissions to check.
     * @return  Set of permissions that have not been allowed.
     */
    @NonNull
    public abstract Set<String> getDeniedPermissions(@Nullable String[] permission);

    /**
     * Requests the permission with the supplied request code.
     *
     * @param permission The permission to request. The result is delivered to the Activity
     *                   supplied to the {@link #instance(Activity)} method.
     * @param requestCode   Request code to supply back as part of the result.
     *
     * @return True if the permission request was submitted.
     */
    public abstract boolean requestPermission(@Nullable String permission, int requestCode);

    /**
     * Requests the permissions with the supplied request code.
     *
     * @param permissions The permissions to request. The result is delivered to the Activity
     *                   supplied to the {@link #instance(Activity)} method.
     * @param requestCode   Request code to supply back as part of the result.
     *
     * @return True if the permission request was submitted.
     */
    public abstract boolean requestPermissions(@Nullable Collection<String> permissions, int requestCode);

    /**
     * Requests the permissions with the supplied request code.
     *
     * @param permissions The permissions to request. The result is delivered to the Activity
     *                   supplied to the {@link #instance(Activity)} method.
     * @param requestCode   Request code to supply back as part of the result.
     *
     * @return True if the permission request was submitted.
     */
    public abstract boolean requestPermissions(@Nullable String[] permissions, int requestCode);

    /**
     * Gets whether you should show UI with rationale for requesting a permission.
     *
     * @param permission A permission your app wants to request.
     * @return True, if you have to show permission-rationale for the given permission.
     */
    public abstract boolean shouldShowRequestPermissionRationale(@Nullable String permission);
}
