package com.belroto.partnerajdapekkanofficial.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rating prompt. */
public class RatingTest extends AppTestCase {

    static final String STORE = "details?id=com.belroto.partnerajdapekkanofficial";

    @Test
    public void promptShowsAtSessionAndVideoCountAndLeadsToStore() throws Exception {
        // The channel asks in the 3rd session after 5 videos; this is the 3rd, 3 videos seen.
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        prefs.save("settings.rating.session", "3");
        prefs.save("settings.rating.session.tmp", "2");
        prefs.save("settings.rating.video", "3");
        MainActivity activity = startApp();
        SearchTest.play(activity, SearchTest.openSearch(activity), 0, "Yakar Geçerim");
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        SearchTest.play(activity, (ListView) activity.findViewById(R.id.listSimilarVideos), 1, "Bambaşka Biri");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying the Ajda Pekkan app? Please rate it!", ((TextView) dialog.findViewById(R.id.txtHelpUs)).getText().toString());
        dialog.findViewById(R.id.txtRemindLater).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Rate and stars open the store app's page, or with no store app its web page. The
        // prompt shows once a launch, so it is opened again here as the app opens it.
        activity.showRatingDialogBox();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRate).performClick();
        assertEquals("market://" + STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        ShareTest.install("com.android.browser", web);
        activity.showRatingDialogBox();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgStarThree).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("http://play.google.com/store/apps/" + STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sessionCountersArmThePromptOncePerTarget() throws Exception {
        // One-session mode asks at the first launch's first video, then marks itself done.
        rating("1");
        assertEquals(1, launchAndPlay());
        assertEquals("-1", new PrefsManager(RuntimeEnvironment.getApplication()).getString("settings.rating.session.tmp", ""));
        assertEquals(1, launchAndPlay());
        assertEquals(1, launchAndPlay());
        // A changed target restarts the count with this session.
        rating("2");
        assertEquals(1, launchAndPlay());
        assertEquals("1", new PrefsManager(RuntimeEnvironment.getApplication()).getString("settings.rating.session.tmp", ""));
    }

    /** Starts the app (again, as a new process) and plays a video; returns the prompts shown so far. */
    int launchAndPlay() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            freshProcess();
        }
        MainActivity activity = startApp();
        SearchTest.play(activity, SearchTest.openSearch(activity), 0, "Yakar Geçerim");
        return ShadowDialog.getShownDialogs().size();
    }

    /** Serves the channel with this rating session target and a one-video target. */
    static void rating(String session) throws Exception {
        JSONObject data = data();
        data.getJSONObject("channel").getJSONObject("settings").getJSONObject("rating").put("session", session).put("video", "1");
        serve(data);
    }
}
