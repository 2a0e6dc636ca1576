package com.belroto.partnerajdapekkanofficial.jobs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.fragments.ListViewFragment;
import com.belroto.partnerajdapekkanofficial.models.Playlist;
import com.belroto.videoplayerforandroid.Video;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** Browsing a video tab. */
public class BrowseTest extends AppTestCase {

    @Test
    public void widgetTabLoadsNextPageAtTheEndAndPullRefreshReloads() throws Exception {
        final ListView list = openTab(startApp(), 2, "301"); // "Video Clips", a widget paged by number
        assertEquals(asList("1002", "1003", "1001", "1008", "1005"), ids(list));
        scrollToEnd(list, 6);
        assertEquals("1004", ids(list).get(5));
        scrollToEnd(list, 6); // page 3 is empty

        list.setSelection(0);
        settle(300);
        pull(list);
        assertEquals(asList("1002", "1003", "1001", "1008", "1005"), ids(list)); // page 1 again
    }

    @Test
    public void emptyTabsShowNoRows() throws Exception {
        JSONObject data = data();
        data.getJSONObject("live").getJSONObject("banner").put("area", "none"); // a live on, its banner nowhere
        data.getJSONObject("widgets").put("301", new JSONArray());
        data.getJSONObject("playlists").getJSONObject("701").put("videos", new JSONArray());
        serve(data);
        MainActivity main = startApp();
        for (String id : asList("301", "701")) {
            ListView list = list(main, id);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        }
    }

    @Test
    public void theLiveBannerFollowsItsAreaAndTheStreamsEnd() throws Exception {
        JSONObject data = data();
        data.getJSONObject("channel").getJSONObject("settings").put("liveInterval", "600"); // the lists' pulls bring the news
        serve(data);
        MainActivity main = startApp();
        ListView clips = openTab(main, 2, "301"), stage = openTab(main, 3, "701"), home = list(main, "-id");
        assertEquals(1, banners(clips));
        assertEquals(1, banners(stage));
        // The banner moves to another area: each other list still has one banner row.
        ListAdapter before = clips.getAdapter(), before2 = stage.getAdapter();
        JSONObject live = data.getJSONObject("live");
        live.getJSONObject("banner").put("area", "playlists");
        serve(data);
        pull(home);
        waitFor(() -> clips.getAdapter() != before && stage.getAdapter() != before2);
        assertEquals(1, banners(clips));
        assertEquals(1, banners(stage));
        // Back to "all"; then the stream ends, which the home list's pull tells the others along
        // with the banner values of its earlier answer.
        live.getJSONObject("banner").put("area", "all");
        serve(data);
        pull(stage);
        settle(2500);
        ListAdapter before3 = clips.getAdapter();
        live.put("status", "completed");
        serve(data);
        pull(home);
        waitFor(() -> clips.getAdapter() != before3);
        assertEquals(0, banners(clips));
    }

    /** Rows of the live banner in a list. */
    static int banners(ListView list) {
        return list.getAdapter().getCount() - ids(list).size();
    }

    @Test
    public void leavingTheAppStopsTheListsPollingAndDropsLateResults() throws Exception {
        Set<Thread> before = timers();
        ListViewFragment clips = fragment(startApp(), "301");
        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> before.containsAll(timers()));
        clips.onWidgetPlaylistFetched(new Playlist(), new Playlist()); // answers that come after
        clips.onLiveEventsFetched(null);
    }

    static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive()) timers.add(t);
        return timers;
    }

    @Test
    public void aRecreatedScreenLoadsItsListsAgain() throws Exception {
        startApp();
        controller.recreate();
        MainActivity recreated = controller.get();
        ListView list = list(recreated, "301");
        waitFor(() -> list.getAdapter() != null && !ids(list).isEmpty());
        // Its start chain runs again; its end is awaited so that no late answer reaches the next test.
        waitFor(() -> recreated.findViewById(R.id.layoutSplash).getVisibility() == View.GONE);
    }

    @Test
    public void playlistTabFollowsNextUntilNull() throws Exception {
        ListView list = openTab(startApp(), 3, "701"); // "On Stage", a playlist paged by its "next" value
        assertEquals(asList("1004", "1005", "1006", "1007", "1009"), ids(list));
        scrollToEnd(list, 7);
        scrollToEnd(list, 7); // "next" is now "null": no more pages, and no page twice
        assertEquals(asList("1004", "1005", "1006", "1007", "1009", "1001", "1002"), ids(list));
    }

    /** Taps the tab and returns the list on its page once that shows its first page. */
    static ListView openTab(MainActivity activity, int tab, String id) throws Exception {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        assertEquals(tab, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        final ListView shown = list(activity, id);
        waitFor(() -> shown.getAdapter() != null && !ids(shown).isEmpty());
        return shown;
    }

    /** The list page whose list has the given id, and its list. */
    static ListViewFragment fragment(MainActivity activity, String id) {
        ListViewFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListViewFragment && id.equals(f.getArguments().getString("id"))) {
                page = (ListViewFragment) f;
            }
        }
        return page;
    }

    static ListView list(MainActivity activity, String id) {
        return (ListView) fragment(activity, id).getView().findViewById(R.id.list_view);
    }

    /** Pulls the list down from its top and waits until the refresh has replaced its rows. */
    static void pull(ListView list) throws Exception {
        final ViewGroup pull = (ViewGroup) list.getParent();
        final ListAdapter before = list.getAdapter();
        float x = list.getWidth() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) { // a drag of 400 px down from the list's top
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x, i == 0 ? 20 : i == 1 ? 200 : 420, 0));
        }
        assertEquals(View.VISIBLE, pull.getChildAt(1).getVisibility()); // the refresh spinner
        waitFor(() -> list.getAdapter() != before && pull.getChildAt(1).getVisibility() == View.GONE);
    }

    /** The ids of the videos a list shows, without the live banner row. */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Video v = (Video) list.getAdapter().getItem(i);
            if (!v.bannerStatus) {
                ids.add(v.videoObjectsString.get("id"));
            }
        }
        return ids;
    }

    /** Shows the last row, then lets any page it asks for arrive. */
    private static void scrollToEnd(final ListView list, final int videos) throws Exception {
        list.setSelection(list.getAdapter().getCount() - 1);
        final long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until && ids(list).size() >= videos);
        assertEquals(videos, ids(list).size());
    }

    /** Runs the app for at least the given real time. */
    static void settle(long ms) throws Exception {
        final long until = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > until);
    }
}
