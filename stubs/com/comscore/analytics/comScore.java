package com.comscore.analytics;

import android.util.Log;

/**
 * Stand-in for the comScore analytics SDK's comScore class (not served by any registry). It
 * counts the app's foreground entries and exits and logs each one, instead of reporting them.
 */
public class comScore {
    private static int foregroundCount = 0;
    private static int enterCount = 0;

    public static synchronized void onEnterForeground() {
        foregroundCount++;
        enterCount++;
        Log.i("comScore", "Enter foreground #" + enterCount + ", active: " + foregroundCount);
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
        Log.i("comScore", "Exit foreground, active: " + foregroundCount);
    }
}
