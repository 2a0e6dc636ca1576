/*
 * Starts MainActivity as a notification would: with a date extra and one key saying what to open.
 * A video or a playlist must play, with the similar-videos list below and exactly one start hit on
 * the backend. Live must start LiveActivity with the stream url. Social feed and leaderboard must
 * select their pager pages.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.LiveActivity;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.videoplayerforandroid.BelrotoVideoPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opening from a notification. */
public class NotificationTest extends AppTestCase {

    @Test
    public void videoNotificationPlaysThatVideoWithItsSimilarsUnder() throws Exception {
        MainActivity activity = open("videoID", "1002");
        playing(activity, "1002", "Yakar Geçerim");
        // The opened video heads the list, followed by its similars in the served order.
        assertEquals(asList("1002", "1001", "1003"), BrowseTest.ids((ListView) activity.findViewById(R.id.listSimilarVideos)));
    }

    @Test
    public void playlistNotificationPlaysTheFirstVideoOfThePlaylist() throws Exception {
        MainActivity activity = open("playlistID", "701");
        playing(activity, "1004", "Vitamin (Live at Harbiye)");
        // For a playlist, its first video plays and the list holds the playlist's videos in order.
        assertEquals(asList("1004", "1005", "1006", "1007", "1009"), BrowseTest.ids((ListView) activity.findViewById(R.id.listSimilarVideos)));
    }

    @Test
    public void liveOpensTheLiveScreenAndSocialFeedAndLeaderboardShowTheirTabs() throws Exception {
        Intent live = shadowOf(open("live", "1")).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The stream url in the started intent comes from the served live data.
        assertEquals(server.getBaseUrl() + "live/5001.m3u8", live.getStringExtra("liveUrl"));
        // Page 4 is opened by socialFeed and page 5 by leaderboard. Each round closes the previous
        // screen and resets the process, so the new intent is read by a fresh start.
        for (int page : new int[]{4, 5}) {
            closeActivity();
            freshProcess();
            MainActivity activity = open(page == 4 ? "socialFeed" : "leaderboard", "week");
            assertEquals(page, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem()); // "Social", "Leaderboard"
        }
    }

    private MainActivity open(String key, String value) throws Exception {
        return startApp(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("date", "20160314").putExtra(key, value));
    }

    /** Waits until the video plays and its start event has reached the backend. */
    private static void playing(final MainActivity activity, final String id, String title) throws Exception {
        final BelrotoVideoPlayer player = (BelrotoVideoPlayer) activity.findViewById(R.id.videoPlayer);
        // Requiring exactly one start hit also fails the test if the start event was sent twice.
        waitFor(() -> player.isPlaying() && WatchTest.hits("start", id) == 1);
        assertEquals(title, ((TextView) activity.findViewById(R.id.txtVideoTitleBig)).getText().toString());
    }
}
