package vallelin.sdk.service;

import android.app.ActivityManager;

/**
 * Tells whether the app is in the background.
 */
public class StateManager {
    /**
     * @return true when no activity of the app is in the foreground now
     */
    public boolean isInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
