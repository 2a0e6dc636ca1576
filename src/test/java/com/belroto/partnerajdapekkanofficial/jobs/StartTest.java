/*
 * Checks app start. The splash shows first, the start requests run as a chain, and the channel
 * screen appears with its theme and one tab per menu entry. The second test checks that a launch
 * after back, in the same process, builds the channel screen again. The first test builds the
 * activity itself rather than through startApp, so the splash can be seen before the chain lands.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start and splash. */
public class StartTest extends AppTestCase {

    @Test
    public void splashThenStartChainThenChannelWithItsThemeAndOneTabPerMenuEntry() throws Exception {
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSplash).getVisibility());

        final ImageView avatar = (ImageView) activity.findViewById(R.id.imgAvatar);
        final ImageView cover = (ImageView) activity.findViewById(R.id.imgCover);
        // Waits for the splash to go and for both channel images to load, so the later checks read
        // the finished screen.
        waitFor(() -> activity.findViewById(R.id.layoutSplash).getVisibility() == View.GONE
                && avatar.getDrawable() != null && cover.getDrawable() != null);
        // Each link of the chain has landed: event settings (the launch hit), weekly list, live status.
        assertTrue(server.eventHits.get(0).startsWith("m=launch&"));
        assertEquals(5, ((ListView) activity.findViewById(R.id.listSearchResults)).getAdapter().getCount());
        assertEquals("active", MainActivity.liveDetails.getStatus());

        assertEquals("Ajda Pekkan", ((TextView) activity.findViewById(R.id.txtChannelName)).getText().toString());
        assertEquals(0xFFB71C1C, ((ColorDrawable) activity.findViewById(R.id.toolbar_main).getBackground()).getColor());
        // Reads the cover's top-left pixel, so the check needs the bitmap decoded and not just
        // set.
        assertEquals(0xFF3E2723, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
        // The strip's first child holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(asList("Home", "Most Watched", "Video Clips", "On Stage", "Social", "Leaderboard"), shown);
        // The pager must hold exactly as many pages as there are tabs.
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void launchedAgainAfterBackWhileTheProcessLivesTheChainRunsAgain() throws Exception {
        MainActivity first = startApp();
        // Back on the channel screen finishes the activity; the controller then destroys it before
        // the second launch.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        controller.pause().stop().destroy();

        MainActivity again = startApp(); // statics kept: the same process
        // The channel name shows on the new activity only if the chain ran again for it.
        assertEquals("Ajda Pekkan", ((TextView) again.findViewById(R.id.txtChannelName)).getText().toString());
    }
}
