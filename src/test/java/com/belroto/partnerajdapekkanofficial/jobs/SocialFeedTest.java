/*
 * Tests the social feed tab: paged loading as the list scrolls, pull-to-refresh, opening a post's
 * photo in a dialog, and a feed answer that arrives after the activity is gone. describe turns
 * each row into a short string by walking its view tree for the title, the platform icon and
 * whether it has a photo, so the expected POSTS list reads like what the user sees. rows renders
 * every adapter position fresh. fragment finds the feed fragment among the activity's fragments.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.fragments.SocialFeedFragment;
import com.belroto.partnerajdapekkanofficial.models.SocialFeedItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The social feed tab. */
public class SocialFeedTest extends AppTestCase {

    /** The posts of data.json, the one without content left out, as rows: title, icon, photo. */
    static final List<String> POSTS = Arrays.asList(
            "Ajda Pekkan ", "@ajdapekkan ic_feed_twitter", "ajdapekkan ic_feed_instagram photo",
            "Ajda Pekkan ic_feed_facebook photo", "Ajda Pekkan ic_feed_facebook", "@ajdapekkan ic_feed_twitter");

    /** A row as the user tells its layout apart: title, platform icon, and whether it has a photo. */
    static String describe(View row) {
        // Stays empty when the row has no id-less ImageView. The result is then the title plus a
        // trailing space, as in the first POSTS entry.
        String icon = "";
        // A breadth-first walk: children are appended to the list being iterated, so the loop runs
        // until every descendant has been visited.
        List<View> views = new ArrayList<>(Arrays.asList(row));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++)
                views.add(((ViewGroup) v).getChildAt(k));
            // Only ImageViews without an id are taken as the platform icon, and the last one found
            // in walk order wins. The text is the entry name of the resource the drawable was made
            // from, such as ic_feed_twitter.
            if (v instanceof ImageView && v.getId() == View.NO_ID)
                icon = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
        }
        // The photo part depends only on an imgPicture view being in the row, not on whether it
        // holds an image.
        return ((TextView) row.findViewById(R.id.txtViewTitle)).getText() + " " + icon
                + (row.findViewById(R.id.imgPicture) != null ? " photo" : "");
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // A null convertView builds a fresh row for every position, including positions that are
        // off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(describe(list.getAdapter().getView(i, null, list)));
        return out;
    }

    static SocialFeedFragment fragment(MainActivity main) {
        // Gives the last SocialFeedFragment in the list, or null when none is attached.
        SocialFeedFragment feed = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SocialFeedFragment) feed = (SocialFeedFragment) f;
        return feed;
    }

    @Test
    public void postsListByPlatformPageByPageRefreshAndInstagramPhotoOpensBig() throws Exception {
        MainActivity main = startApp();
        ((LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(4).performClick();
        // The fragment has a view only after the fifth child of the strip's first child, the feed
        // tab, was clicked above.
        View feed = fragment(main).getView();
        ListView list = (ListView) feed.findViewById(R.id.listViewSocialFeed);
        // Page 1 has five posts, one without content; scrolling to its end loads page 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Page 1 shows four rows because the post without content is dropped; the adapter may
        // still be null until that page lands. Selecting the last row reaches the end of page 1,
        // which triggers page 2.
        list.setSelection(3);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(POSTS, rows(list));
        // Lets the empty page-3 request finish so it cannot change the list during the refresh
        // below.
        BrowseTest.settle(500); // drawing the last row asked for page 3, which is empty

        list.setSelection(0);
        // Idling the main looper applies the scroll to the top before the swipe, because a pull
        // only refreshes when the list cannot scroll further up.
        shadowOf(Looper.getMainLooper()).idle();
        View pull = feed.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A down, a 490 px drag and an up, all at one timestamp, make a pull long enough to start
        // the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        // The refresh clears the adapter at once. It comes back holding page 1 only, so the rows
        // equal the first four POSTS entries.
        assertNull(list.getAdapter());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(POSTS.subList(0, 4), rows(list));

        // Row 2 is the photo post. Clicking its picture opens a dialog whose large image loads
        // asynchronously, so its drawable is polled.
        list.getAdapter().getView(2, null, list).findViewById(R.id.imgPicture).performClick();
        ImageView big = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgPictureInstagramBig);
        waitFor(() -> big.getDrawable() != null);
    }

    @Test
    public void aPageArrivingAfterLeavingIsDropped() throws Exception {
        SocialFeedFragment feed = fragment(startApp());
        // Takes the activity all the way through pause, stop and destroy; controller is then
        // cleared because its activity is already destroyed.
        controller.pause().stop().destroy();
        controller = null;
        // The test has no assertion: it passes only if handing a page to the fragment of a
        // destroyed activity throws nothing.
        feed.onSocialFeedFetched(new ArrayList<SocialFeedItem>()); // as a late answer comes
    }
}
