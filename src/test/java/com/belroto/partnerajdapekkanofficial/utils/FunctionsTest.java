/*
 * Robolectric tests that pin down what Functions produces: player-event URLs assembled from a
 * PlayerEvents's field lists and a Video's params, an event request giving its connection back to
 * the OkHttp pool, a locale-independent slug, hundred-wide timing buckets, contrasting text
 * colours, and tab fragments built from channel menu data. Each test sets its inputs on the shared
 * functions and events fields, which JUnit 4 creates anew for every test method. Process-wide
 * state such as the default Locale is restored in finally.
 */
package com.belroto.partnerajdapekkanofficial.utils;

import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.belroto.partnerajdapekkanofficial.fragments.LeaderboardFragment;
import com.belroto.partnerajdapekkanofficial.fragments.SocialFeedFragment;
import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Functions' event URLs, buckets, text colours and tab fragments. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    /**
     * The expected URLs start with this prefix. It ends in the same 5001 the tests pass as
     * getPlayerEventURL's first argument.
     */
    static final String TAG = "examplevideo_partnerapp_android_5001";
    final Functions functions = new Functions(RuntimeEnvironment.getApplication());
    final PlayerEvents events = new PlayerEvents();

    /**
     * Arrays.asList returns a fixed-size list of another class, so its items are copied into a
     * java.util.ArrayList.
     */
    static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Params come in key/value pairs: video("a", "1", "b", "2") puts a→1 and b→2. An odd count
     * throws ArrayIndexOutOfBoundsException at params[i + 1].
     */
    static Video video(String... params) {
        Video v = new Video();
        for (int i = 0; i < params.length; i += 2)
            v.paramsObject.put(params[i], params[i + 1]);
        return v;
    }

    @Test
    public void makeURLSkipsMissingValuesKeepsTheVirgulidGapAndMarksNullUndefined() {
        events.baseUrl = "http://h/event";
        events.infoLoadReq = list("videoid", "loadtime");
        events.infoLoadOpt = list("catid", "listid", "virgulid", "userid");
        // Trace of the expected URL: the empty loadtime is skipped, so r is TAG:1001. In o, the
        // missing listid is skipped, but the empty virgulid keeps its gap, giving 3::88. The
        // literal "null" values become undefined. The test expects g=d with no infoLoad
        // granularity set.
        Video v = video("videoid", "1001", "loadtime", "", "catid", "3", "virgulid", "", "userid", "88", "wVID", "null", "info", "null");
        assertEquals("http://h/event?m=infoLoad&g=d&r=" + TAG + ":1001&o=3::88&wVID=undefined&info=undefined",
                functions.getPlayerEventURL("5001", "infoLoad", v, events));

        // With no required list, the prefix moves into o, and no r parameter appears. A
        // granularity of "null" is expected to give an empty g.
        events.startOpt = list("catid", "virgulid", "userid");
        events.startGran = "null";
        v = video("catid", "3", "virgulid", "", "userid", "88", "wVID", "77", "info", "live");
        assertEquals("http://h/event?m=start&g=&o=" + TAG + ":3::88&wVID=77&info=live",
                functions.getPlayerEventURL("5001", "start", v, events));
    }

    @Test
    public void launchSendsTheDeviceAndLeaderboardEventsTheStoredUser() {
        // Robolectric lets the test write ANDROID_ID, which the launch URL is expected to carry as
        // u for its "device" user entry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev01");
        // The "userid" entry of lbWatch is expected to read this stored value, giving u=u3. With
        // an empty Video, the "channel" entry adds nothing after TAG.
        new PrefsManager(RuntimeEnvironment.getApplication()).save("leaderboard_userid", "u3");
        events.baseUrl = "http://h/event";
        events.launchReq = list("channel");
        events.launchUser = list("device");
        events.launchGran = "w";
        assertEquals("http://h/event?m=launch&g=w&r=" + TAG + "&u=dev01", functions.getPlayerEventURL("5001", "launch", new Video(), events));
        events.lbWatchReq = list("channel");
        events.lbWatchUsr = list("userid");
        assertEquals("http://h/event?m=lbWatch&g=d&r=" + TAG + "&u=u3", functions.getPlayerEventURL("5001", "lbWatch", new Video(), events));
    }

    @Test
    public void sentEventHandsItsConnectionBackForTheNextRequest() throws Exception {
        // Port 0 lets the OS pick a free port.
        BackendServer server = BackendServer.start(0);
        // A fresh pool starts with zero idle connections and keeps one for 60 s, longer than the
        // polling below.
        functions.client.setConnectionPool(new ConnectionPool(5, 60000));
        try {
            functions.sendRequest(server.getBaseUrl() + "event?m=start");
            // Polls at most 100 times at 50 ms, about 5 s, and stops as soon as a connection shows
            // up idle.
            for (int i = 0; i < 100 && functions.client.getConnectionPool().getIdleConnectionCount() == 0; i++)
                Thread.sleep(50);
            // Exactly one idle connection means the request's connection was released to the pool.
            assertEquals(1, functions.client.getConnectionPool().getIdleConnectionCount());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void urlMakerGivesTheAsciiSlugOnATurkishDevice() {
        Locale locale = Locale.getDefault();
        // Under Turkish rules, "I" lowercases to a dotless ı, so the expected "isikirmak" requires
        // the slug not to depend on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("isikirmak", functions.urlMaker("Işık Irmak"));
        } finally {
            // The default Locale is JVM-wide, so it is restored for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void timesGoIntoHundredBucketsByTypeAndTextContrastsTheBackground() {
        Video v = new Video();
        // Worked buckets: 1234 falls in 1200-1300 and 99 in 0-100. The infoLoad time of 250 is
        // expected under the key loadtime as 200-300.
        functions.playerEventsSet("starttime", v, 1234);
        functions.playerEventsSet("initbuffertime", v, 99);
        functions.playerEventsSet("infoLoad", v, 250);
        assertEquals("1200-1300", v.paramsObject.get("starttime"));
        assertEquals("0-100", v.paramsObject.get("initbuffertime"));
        assertEquals("200-300", v.paramsObject.get("loadtime"));
        // A light background is expected to get dark grey text, and a saturated red background
        // light grey text.
        assertEquals(Color.parseColor("#424242"), functions.determineTextColor(Color.WHITE));
        assertEquals(Color.parseColor("#EEEEEE"), functions.determineTextColor(Color.RED));
    }

    @Test
    public void fragmentsFollowMenuTypesAndOnlyHomeKeepsAHomeBanner() {
        ChannelDetails cd = new ChannelDetails();
        // There are five menu types, but "unknown" is expected to make no tab, leaving 4. The
        // socialFeed setting is on, so the social tab sits at index 2.
        cd.menuDetailsObject.put("menuTypes", list("anasayfa", "videosWidget", "socialFeed", "leaderboard", "unknown"));
        cd.menuDetailsObject.put("menuIDs", list("-1", "301", "feed", "board", "x"));
        cd.menuDetailsObject.put("menuTitles", list("Home", "Clips", "Social", "Board", "X"));
        cd.channelDetailsObject.put("settings.socialFeed", "true");
        List<Fragment> tabs = functions.getFragments("avatar", null, cd);
        assertEquals(4, tabs.size());
        assertTrue(tabs.get(2) instanceof SocialFeedFragment);
        assertTrue(tabs.get(3) instanceof LeaderboardFragment);
        // With null live details, every tab is expected to get bannerArea "none".
        assertEquals("none", tabs.get(0).getArguments().getString("bannerArea"));
        assertEquals("none", tabs.get(1).getArguments().getString("bannerArea"));

        HashMap<String, String> banner = new HashMap<>();
        banner.put("area", "home");
        LiveDetails live = new LiveDetails(new HashMap<String, String>(), "false", new HashMap<String, String>(), "active",
                new HashMap<String, String>(), "1", "30", banner);
        // A banner whose area is "home" is expected to reach only the first tab.
        tabs = functions.getFragments("avatar", live, cd);
        assertEquals("home", tabs.get(0).getArguments().getString("bannerArea"));
        assertEquals("none", tabs.get(1).getArguments().getString("bannerArea"));

        banner.clear();
        cd.channelDetailsObject.put("settings.socialFeed", "false");
        // After the banner map is emptied and socialFeed is set to false, the test expects the
        // social tab to be dropped, leaving 3 tabs, and no bannerArea key on the tabs at all.
        tabs = functions.getFragments("avatar", live, cd);
        assertEquals(3, tabs.size());
        assertFalse(tabs.get(0).getArguments().containsKey("bannerArea"));
        assertFalse(tabs.get(1).getArguments().containsKey("bannerArea"));
    }
}
