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
import com.belroto.videoplayerforandroid.Video;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** J2: browse a video tab. */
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
        final ViewGroup pull = (ViewGroup) list.getParent();
        final ListAdapter before = list.getAdapter();
        float x = list.getWidth() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) { // a drag of 400 px down from the list's top
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x, i == 0 ? 20 : i == 1 ? 200 : 420, 0));
        }
        assertEquals(View.VISIBLE, pull.getChildAt(1).getVisibility()); // the refresh spinner
        waitFor(() -> list.getAdapter() != before && pull.getChildAt(1).getVisibility() == View.GONE);
        assertEquals(asList("1002", "1003", "1001", "1008", "1005"), ids(list)); // page 1 again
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
        ListView list = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListViewFragment && id.equals(f.getArguments().getString("id"))) {
                list = (ListView) f.getView().findViewById(R.id.list_view);
            }
        }
        final ListView shown = list;
        waitFor(() -> shown.getAdapter() != null && !ids(shown).isEmpty());
        return list;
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
