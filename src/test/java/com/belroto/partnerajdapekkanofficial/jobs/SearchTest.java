/*
 * Drives the search screen of a started MainActivity through its toolbar menu. It checks the
 * weekly list, a query with no hits, a matching query, playback of a hit, and the reuse of adapter
 * rows. The static helpers are package-visible so other job tests can open search and start a
 * video. openSearch and play block through waitFor until the screen reaches the wanted state, so
 * callers get a shown list or a ready player. shown wraps a view's visibility in a Callable that
 * waitFor polls.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.videoplayerforandroid.BelrotoVideoPlayer;
import com.belroto.videoplayerforandroid.Video;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search. Its helpers also serve the other job tests that need a video playing. */
public class SearchTest extends AppTestCase {

    @Test
    public void weeklyListThenNoResultsThenAHitPlaysWithItsSimilars() throws Exception {
        MainActivity activity = startApp();
        ListView list = openSearch(activity);
        // Before a query the list holds last week's most watched videos, best first.
        assertTrue(activity.findViewById(R.id.txtSearchTitle).isShown());
        // Checking the top row's id as well as the count tests the order, not just the size.
        assertEquals(5, list.getCount());
        assertEquals("1002", id(list.getItemAtPosition(0)));

        SearchView search = (SearchView) menuItem(activity, R.id.action_search).getActionView();
        // Passing true submits the query. A phrase with no hits swaps the list for the error text,
        // so waiting for the error and then asserting the list hidden checks both halves of that
        // swap.
        search.setQuery("nothing like this", true);
        waitFor(shown(activity.findViewById(R.id.txtsearchError)));
        assertFalse(list.isShown());
        search.setQuery("live", true);
        // The list is shown again only after the new results land, so waiting on it avoids racing
        // the request.
        waitFor(shown(list));
        assertEquals(5, list.getCount());
        assertEquals("1004", id(list.getItemAtPosition(0)));

        // A hit plays, heading the other videos of its category under the player.
        play(activity, list, 0, "Vitamin (Live at Harbiye)");
        assertTrue(((BelrotoVideoPlayer) activity.findViewById(R.id.videoPlayer)).isPlaying());
        ListView similars = (ListView) activity.findViewById(R.id.listSimilarVideos);
        // The similar list starts with the playing video itself, 1004, followed by the rest of its
        // category.
        assertEquals(5, similars.getCount());
        assertEquals("1004", id(similars.getItemAtPosition(0)));
    }

    @Test
    public void aRowScrolledOffAndReusedShowsItsNewVideo() throws Exception {
        ListView list = openSearch(startApp());
        // Building row 0 with no convertView and then passing that row back for position 1 mimics
        // ListView recycling. The title must be rebound and not left over from row 0.
        View row = list.getAdapter().getView(0, null, list);
        row = list.getAdapter().getView(1, row, list); // the list hands the row back for another video
        assertEquals(((Video) list.getItemAtPosition(1)).videoObjectsString.get("title"),
                ((TextView) row.findViewById(R.id.txtVideoTitle)).getText().toString());
    }

    /**
     * Looks the item up in the inflated toolbar menu; findItem gives null for an id that is not in
     * it.
     */
    static MenuItem menuItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(id);
    }

    static ListView openSearch(MainActivity activity) throws Exception {
        // Selecting the search item is what shows the results list, and the helper then blocks
        // until it is shown.
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_search));
        ListView list = (ListView) activity.findViewById(R.id.listSearchResults);
        waitFor(shown(list));
        return list;
    }

    /** Taps a row and waits until its video is loaded and the player ready. */
    static void play(final MainActivity activity, ListView list, int row, final String title) throws Exception {
        // A null view, with the row number as both position and id.
        list.performItemClick(null, row, row);
        final BelrotoVideoPlayer player = (BelrotoVideoPlayer) activity.findViewById(R.id.videoPlayer);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold: the title can change before the video is prepared,
                // and the ready state alone would not tell which video is ready.
                return ((TextView) activity.findViewById(R.id.txtVideoTitleBig)).getText().toString().equals(title)
                        && player.getPlayerState();
            }
        });
    }

    /**
     * The view is read on each call, so waitFor sees visibility changes made after shown returns.
     */
    static Callable<Boolean> shown(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.isShown();
            }
        };
    }

    /**
     * Casts to Video, so any other kind of item throws ClassCastException.
     */
    static String id(Object video) {
        return ((Video) video).videoObjectsString.get("id");
    }
}
