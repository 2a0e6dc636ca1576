package com.gemius.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the Gemius audience measurement SDK's MobilePlugin service (not served by any
 * registry). Started with the "GemiusIdentifier" extra, it reads that and the server prefix from
 * the "GemiusSharedPrefs" preferences and logs the hit it would send.
 */
public class MobilePlugin extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String identifier = intent != null ? intent.getStringExtra("GemiusIdentifier") : null;
        String prefix = getSharedPreferences("GemiusSharedPrefs", MODE_PRIVATE).getString("GemiusServerPrefix", "");
        Log.i("Gemius", "Hit for identifier " + identifier + " on server prefix " + prefix);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
