/*
 * Drives playback in the draggable player panel. It covers starting from a tapped row, HD
 * switching, pause and play, seeking to the end and auto-advance, next, fullscreen with the
 * orientation sensor, minimizing and swiping away, stream failure reports, and back-button
 * history. start keeps the activity, player and panel in fields for the running test. tap clicks
 * the row of a given video id, and waitStart blocks until that video plays and the backend has
 * counted a given number of start events for it. hits counts recorded event hits by type and video
 * id, and it is static so other tests can use it.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.videoplayerforandroid.BelrotoVideoPlayer;
import com.belroto.videoplayerforandroid.Video;
import com.github.pedrovgs.DraggableView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;


import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a video. */
public class WatchTest extends AppTestCase {

    /**
     * Set by start; each test calls start before it uses any of these three fields.
     */
    MainActivity activity;
    BelrotoVideoPlayer player;
    DraggableView panel;

    @Test
    public void tappedRowPlaysInThePanelWithWorkingControls() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A fake accelerometer is added before start, so the fullscreen code finds a sensor to
        // listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        tap(BrowseTest.openTab(start(), 2, "301"), "1003");
        // A count of 1 means this is the first start event for 1003.
        waitStart("1003", 1);
        // The player follows its surface (destroyed and made again when the app leaves and returns).
        assertTrue(shadowOf((SurfaceView) player.findViewById(R.id.videoView)).getFakeSurfaceHolder().getCallbacks().contains(player));
        // The big title shows the tapped video's title.
        assertEquals("Eline Gözüne Dizine Dursun", ((TextView) activity.findViewById(R.id.txtVideoTitleBig)).getText().toString());
        assertTrue(panel.getVisibility() == View.VISIBLE && panel.isMaximized());
        ListView under = (ListView) activity.findViewById(R.id.listSimilarVideos);
        // The similar list keeps its own order, with the playing video 1003 second here rather
        // than first.
        assertEquals(asList("1002", "1003", "1001", "1008", "1005"), BrowseTest.ids(under));
        // Exactly one info load has been sent for 1003 so far.
        assertEquals(1, hits("infoLoad", "1003"));
        ImageView hd = (ImageView) activity.findViewById(R.id.imgPlayerHD);
        hd.performClick(); // the HD url plays on from the same place, with the active icon
        assertTrue(player.getContentUri().toString().endsWith("1003-hd.mp4"));
        assertEquals(R.drawable.ic_hd_active, shadowOf(hd.getDrawable()).getCreatedFromResId());
        // The switch reloads the stream, so playback is awaited before the next toggle.
        waitFor(() -> player.isPlaying());
        // A second click goes back to the plain url and the passive icon.
        hd.performClick();
        assertTrue(player.getContentUri().toString().endsWith("1003.mp4"));
        assertEquals(R.drawable.ic_hd_passive, shadowOf(hd.getDrawable()).getCreatedFromResId());
        waitFor(() -> player.isPlaying());

        activity.findViewById(R.id.imgPause).performClick();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.imgPlay).performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = (SeekBar) activity.findViewById(R.id.seekBar);
        player.onStartTrackingTouch(seek);
        // Progress 99 is applied when tracking stops. With a 245 s video, 99 % is 242.55 s, which
        // explains the 242000 ms floor below.
        seek.setProgress(99);
        player.onStopTrackingTouch(seek);
        assertTrue(player.getCurrentPosition() >= 242000); // 99 % of 245 s
        waitStart("1001", 1); // at the end the next row follows
        // Sent once, as the next one loads; MainActivity builds it from currentVideo, which the
        // next video's details may already have replaced, so either id can stand in it.
        waitFor(() -> hits("complete", "1003") + hits("complete", "1001") == 1);
        // Next after 1001 moves to the row that follows it, 1008.
        activity.findViewById(R.id.imgNext).performClick();
        waitStart("1008", 1);
        // Tapping a similar row jumps straight to 1005, the last row, so the next click below
        // wraps around.
        tap(under, "1005");
        waitStart("1005", 1);
        activity.findViewById(R.id.imgNext).performClick(); // from the last row back to the first
        waitStart("1002", 1);

        activity.findViewById(R.id.imgbtnExitFullscreen).performClick();
        // The first click asks for landscape. The qualifier change and configurationChange then
        // stand for the device turning.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land"); // the device turns as asked
        controller.configurationChange();
        assertEquals(View.GONE, activity.findViewById(R.id.backgroundLayout).getVisibility());
        // In landscape exactly one sensor listener is registered, and leaving fullscreen removes
        // it.
        assertEquals(1, shadowOf(sensors).getListeners().size()); // watching for the turn back
        activity.findViewById(R.id.imgbtnExitFullscreen).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundLayout).getVisibility());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        activity.findViewById(R.id.imgbtnMinimize).performClick();
        assertTrue(panel.isMinimized());
        View top = panel.getChildAt(0);
        // The touch starts three quarters of the way into the small player's bounds, inside the
        // view.
        float x = top.getX() + top.getWidth() * 0.75f, y = top.getY() + top.getHeight() * 0.75f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) { // swipe the small player away to the left
            // Each event is 50 ms later and 150 px further left, for 300 px of travel in 100 ms.
            panel.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x - i * 150, y, 0));
        }
        // Once swiped off, the panel is hidden and playback has stopped.
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(player.isPlaying());
    }

    @Test
    public void failingStreamSendsV102OnceAndV110WhenItIsDash() throws Exception {
        // Tab 0 is the home list.
        ListView home = BrowseTest.openTab(start(), 0, "-id");
        tap(home, "1009"); // its media file is gone (404)
        // A V_102 hit is the report for the first failed load of 1009.
        waitFor(() -> hits("V_102", "1009") == 1);
        activity.findViewById(R.id.imgPlayerHD).performClick(); // the retry fails too, unreported
        // Waits long enough for a second report to arrive if one were sent, then checks that there
        // is still only one.
        BrowseTest.settle(1500);
        assertEquals(1, hits("V_102", "1009"));

        // Marks 1009 as dash in a copy of the served data and hands it to serve, so the next tap
        // loads it that way.
        JSONObject data = data();
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals("1009")) {
                videos.getJSONObject(i).put("method", "dash");
            }
        }
        serve(data);
        tap(home, "1009"); // now served as DASH
        // The dash failure reports V_110, while the V_102 count stays at one.
        waitFor(() -> hits("V_110", "1009") == 1);
        assertEquals(1, hits("V_102", "1009"));
    }

    @Test
    public void backReplaysThePreviousVideoThenMinimizes() throws Exception {
        tap(BrowseTest.openTab(start(), 2, "301"), "1003");
        waitStart("1003", 1);
        tap((ListView) activity.findViewById(R.id.listSimilarVideos), "1008");
        waitStart("1008", 1);
        // Back from 1008 replays 1003, its second start. A further back, with no earlier video,
        // minimizes the panel instead of finishing.
        activity.onBackPressed();
        waitStart("1003", 2);
        activity.onBackPressed();
        assertTrue(panel.isMinimized());
        assertFalse(activity.isFinishing());

        // After that back, the next videos enter the history again.
        panel.maximize();
        // With the panel reopened, 1008 starts for the second time.
        tap((ListView) activity.findViewById(R.id.listSimilarVideos), "1008");
        waitStart("1008", 2);
        tap((ListView) activity.findViewById(R.id.listSimilarVideos), "1005");
        waitStart("1005", 1);
        // Back now returns to 1008 and not to 1003, which shows the history started again after
        // the minimize; this is its third start.
        activity.onBackPressed();
        waitStart("1008", 3);
    }

    private MainActivity start() throws Exception {
        activity = startApp();
        player = (BelrotoVideoPlayer) activity.findViewById(R.id.videoPlayer);
        panel = (DraggableView) activity.findViewById(R.id.draggable_view);
        return activity;
    }

    /**
     * Clicks every row whose video id matches. The view passed is the on-screen child at that
     * position, or null when the row is off screen, because getChildAt gives null out of range.
     */
    private static void tap(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((Video) list.getAdapter().getItem(i)).videoObjectsString.get("id"))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
    }

    /** Waits until the video plays for the given time and the backend has its start event. */
    private void waitStart(final String id, final int times) throws Exception {
        // All three must hold at once: exactly `times` start hits, the player playing, and
        // MainActivity's static currentVideo on this id. Because the count is exact, an extra
        // start hit keeps the wait from ever ending.
        waitFor(() -> hits("start", id) == times && player.isPlaying()
                && id.equals(MainActivity.currentVideo.videoObjectsString.get("id")));
    }

    /** The player-event hits of that type for that video. */
    static int hits(String type, String id) {
        int n = 0;
        // Holds the list's monitor while iterating, as hits may be added while the test reads.
        synchronized (server.eventHits) {
            for (String hit : server.eventHits) {
                // A hit counts when it starts with m=<type>& and the id sits right after a colon
                // and before a colon or &. For example, id 100 does not match a hit for 1003,
                // because a 3 follows it.
                if (hit.startsWith("m=" + type + "&") && hit.matches(".*:" + id + "[:&].*")) {
                    n++;
                }
            }
        }
        return n;
    }
}
