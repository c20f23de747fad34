package com.localytics.android;

/**
 * Stand-in for the Localytics analytics SDK (not served by a registry): keeps whether its push
 * notifications are disabled.
 */
public class Localytics {

    private static boolean _notificationsDisabled;

    public static void setNotificationsDisabled(boolean disabled) {
        _notificationsDisabled = disabled;
    }
}
