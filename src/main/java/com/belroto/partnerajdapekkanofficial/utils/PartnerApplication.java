package com.belroto.partnerajdapekkanofficial.utils;

import android.app.Application;

import com.belroto.partnerajdapekkanofficial.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application object. It hands out one Google Analytics tracker per TrackerName, built on
 * first use from the property ids in res/values/config.xml.
 */
public class PartnerApplication extends Application {

    /**
     * GLOBAL_TRACKER reports to the shared property, APP_TRACKER to this app's own property.
     */
    public enum TrackerName {
        GLOBAL_TRACKER,
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            String propertyId;
            if (trackerName == TrackerName.GLOBAL_TRACKER) {
                propertyId = getString(R.string.ga_global_tracker_id);
            } else {
                propertyId = getString(R.string.ga_app_tracker_id);
            }
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(propertyId));
        }
        return trackers.get(trackerName);
    }
}
