/*
 * Checks push registration and the analytics trackers. On the first start, the form sent to the
 * local server carries channel, device, platform and the registration id the app stored. A
 * relaunch with the same version code sends nothing, while raising the version code to 2 sends a
 * new form with the same id. The tab test taps the third tab and expects both trackers to hold
 * their own tracking ids and the same screen name.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.view.ViewGroup;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.utils.Functions;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and analytics. */
public class PushAndAnalyticsTest extends AppTestCase {

    @Test
    public void registersOncePerAppVersion() throws Exception {
        startApp();
        waitForRegistration();
        Map<String, String> form = server.registrations.get(0);
        assertEquals("5001", form.get("channel"));
        assertEquals("test0device0id01", form.get("device"));
        assertEquals("android", form.get("platform"));
        // The sent regId must equal the one the app stored in prefs.
        assertEquals(new PrefsManager(RuntimeEnvironment.getApplication()).getString("registration_id", ""), form.get("regId"));

        // The same version starts without registering; an update registers again.
        relaunch();
        // Zero means the relaunch with an unchanged version code sent no new form.
        assertEquals(0, server.registrations.size());
        // Raising versionCode in Robolectric's package info makes the next start look like an
        // updated install.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        relaunch();
        waitForRegistration();
        assertEquals(form.get("regId"), server.registrations.get(0).get("regId"));
    }

    @Test
    public void startAndTabChangeSendHitsThroughBothTrackers() throws Exception {
        MainActivity activity = startApp();
        // Tap the third tab.
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.pagePosition == 2;
            }
        });
        assertEquals("UA-00000000-1", Functions.globalTracker.get("&tid"));
        assertEquals("UA-00000000-2", Functions.appTracker.get("&tid"));
        // The screen name is the app name and version followed by playlist_2, the tab at position
        // 2.
        assertEquals("ajdapekkanofficial_1.0/playlist_2", Functions.globalTracker.get("&cd"));
        assertEquals("ajdapekkanofficial_1.0/playlist_2", Functions.appTracker.get("&cd"));
    }

    void relaunch() throws Exception {
        // The current activity is torn down before the process reset, so the next start begins
        // like a new launch.
        controller.pause().stop().destroy();
        freshProcess();
        startApp();
    }

    static void waitForRegistration() throws Exception {
        // Registration completes asynchronously, so this waits until at least one form has
        // arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.registrations.size() > 0;
            }
        });
    }
}
