/*
 * Wraps a list of Permission objects and offers set-like operations keyed on each permission's
 * name. intersect and difference build fresh lists for their results, so the wrapped list itself
 * is not changed by them.
 */
package vallelin.sdk.permissions.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A list of Permissions, worked on by their permission names.
 */
class PermissionWrapper {
    private final ArrayList<Permission> permissions;

    PermissionWrapper(ArrayList<Permission> permissions) {
        // A null list becomes an empty one, so every other method can iterate without a null
        // check.
        this.permissions = permissions == null ? new ArrayList<Permission>(0) : permissions;
    }

    boolean isEmpty() {
        return permissions.isEmpty();
    }

    Collection<String> names() {
        final List<String> names = new ArrayList<>(permissions.size());
        for (Permission permission : permissions) {
            names.add(permission.permission());
        }
        return names;
    }

    /**
     * The permissions named in names.
     */
    PermissionWrapper intersect(Set<String> names) {
        final ArrayList<Permission> kept = new ArrayList<>();
        for (Permission permission : permissions) {
            // This list's order and any duplicates are kept; names only decides which entries
            // stay.
            if (names.contains(permission.permission())) kept.add(permission);
        }
        return new PermissionWrapper(kept);
    }

    /**
     * The permissions not in other (all of them for null).
     */
    PermissionWrapper difference(PermissionWrapper other) {
        final ArrayList<Permission> kept = copyCollection();
        // removeAll compares with Permission.equals rather than by name, unlike intersect.
        if (other != null) kept.removeAll(other.permissions);
        return new PermissionWrapper(kept);
    }

    /**
     * This is a shallow copy: the Permission objects are shared with this wrapper.
     */
    ArrayList<Permission> copyCollection() {
        return new ArrayList<>(permissions);
    }
}
