package vallelin.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Patterns;

/**
 * Reads values the host app declares about itself: manifest meta-data and the device account.
 */
public final class AppInfoHelper {
    private AppInfoHelper() { }

    /**
     * The first account whose name is an e-mail address, or null (also without GET_ACCOUNTS).
     */
    public static String accountEmail(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            Logger.logException("AppInfo", "No access to the device accounts.", e);
        }
        return null;
    }

    /**
     * The manifest meta-data value under key, or null.
     */
    public static String lookupValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
