/*
 * Opens the live screen the way a user does: wait for the live menu item, click it, build
 * LiveActivity from the resulting intent, and run until the player reports a state. One test
 * checks the viewer count, the controls and the disabled-chat notice. It then makes the next poll
 * report the stream completed, after which the screen shows the end notice, hides the player and
 * the live menu item, and can be closed. The other test checks that a second buffering, five
 * seconds in, still leaves the player playing after the first buffering's 20-second mark has
 * passed.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.LiveActivity;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.videoplayerforandroid.BelrotoVideoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.google.android.exoplayer.ExoPlayer.STATE_BUFFERING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching live, from the live menu item. */
public class LiveTest extends AppTestCase {

    /**
     * Held so that cleanUp can stop the screen whatever a test did.
     */
    ActivityController<LiveActivity> live;

    @After
    public void cleanUp() {
        if (live != null) live.pause().stop().destroy();
    }

    static String text(LiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens LiveActivity from the live menu item and runs until its stream plays. */
    LiveActivity openLive(JSONObject data) throws Exception {
        serve(data);
        MainActivity main = startApp();
        // The live item appears only some time after start, so it is polled for before clicking.
        waitFor(() -> MainActivity.liveItem.isVisible());
        shadowOf(main).clickMenuItem(R.id.itemLive);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());

        live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        BelrotoVideoPlayer player = (BelrotoVideoPlayer) live.get().findViewById(R.id.videoPlayer);
        waitFor(() -> player.getPlayerState());
        return live.get();
    }

    @Test
    public void menuItemOpensStreamThatPollsUntilTheConcertEnds() throws Exception {
        JSONObject data = data();
        // A ttl of "1" keeps the wait for the next poll short. Disabling the chat brings up the
        // notice checked below and keeps XMPP out of this test.
        data.getJSONObject("live").put("ttl", "1").getJSONObject("chat").put("status", "disabled");
        LiveActivity activity = openLive(data);
        BelrotoVideoPlayer player = (BelrotoVideoPlayer) activity.findViewById(R.id.videoPlayer);
        // The served 1250 viewers are shown with a dot as the thousands separator.
        assertEquals("1.250", text(activity, R.id.txtLandscapeViewUserCount));
        activity.findViewById(R.id.smartPLayout).performClick(); // a tap shows the controls, no HD
        assertTrue(player.areContolsVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.imgPlayerHD).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPortraitChatDisabled).getVisibility());
        assertEquals("The chat is closed for now.", text(activity, R.id.txtPortraitChatDisabled));

        // The next poll (ttl 1 s) finds the stream completed.
        data.getJSONObject("live").put("status", "completed");
        // The next poll reads the re-served data with the status now completed.
        serve(data);
        waitFor(() -> activity.findViewById(R.id.layoutFeedDisabled).getVisibility() == View.VISIBLE);
        assertEquals("The concert is over. Thank you for watching!", text(activity, R.id.txtFeedDisabled));
        assertEquals(View.GONE, player.getVisibility());
        // The completed stream also hides the live item on the main screen's menu.
        assertFalse(MainActivity.liveItem.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgCloseLive).getVisibility());
        activity.findViewById(R.id.imgCloseLive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStallSoonAfterTheStartIsNotReportedAsAFailureBeforeItsOwnTwentySeconds() throws Exception {
        JSONObject data = data();
        data.getJSONObject("live").getJSONObject("chat").put("status", "disabled");
        BelrotoVideoPlayer player = (BelrotoVideoPlayer) openLive(data).findViewById(R.id.videoPlayer);
        Looper main = Looper.getMainLooper();
        // idleFor advances the main looper's clock and runs delayed tasks that fall due within
        // that span.
        shadowOf(main).idleFor(Duration.ofSeconds(5));
        player.onStateChanged(true, STATE_BUFFERING); // the engine buffers again, 5 s after the first buffering
        // The first buffering is at 0 s and the second at 5 s; the clock is now at 21 s, so the
        // first check, due at 20 s, has run, while the second's, due at 25 s, has not.
        shadowOf(main).idleFor(Duration.ofSeconds(16)); // past the first buffering's check only
        // Still playing shows the first check did not treat the newer stall as a failure.
        assertTrue(player.isPlaying());
    }
}
