package com.belroto.partnerajdapekkanofficial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The leaderboard tab (in this package to see when the fragment's chained load is over). */
public class LeaderboardTest extends AppTestCase {

    LeaderboardFragment fragment;
    View board;

    String text(int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    /** Ranking row i as "position name points", from the adapter (drawing the last row pages). */
    static String rank(ListView list, int i) {
        LeaderboardUser u = (LeaderboardUser) list.getAdapter().getItem(i);
        return u.getPosition() + " " + u.getName() + " " + u.getPoint();
    }

    /**
     * Runs until the chained load (week, month, all) is over: a page arriving during it is taken
     * for the chain's next period, so scrolling to a list's end before then misfiles pages.
     */
    void chainDone() throws Exception {
        waitFor(() -> fragment.timeline > 3);
    }

    static LeaderboardFragment leaderboard(MainActivity main) {
        LeaderboardFragment board = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof LeaderboardFragment) board = (LeaderboardFragment) f;
        return board;
    }

    /** Shows a period's ranking and scrolls to its end, which loads its page 2. */
    void period(int tab, int rows) throws Exception {
        board.findViewById(tab).performClick();
        ListView list = (ListView) board.findViewById(R.id.listViewUserRankings);
        assertEquals(5, list.getAdapter().getCount());
        list.setSelection(4);
        waitFor(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void pointTableRankingsPagedAndAfterSignInMyPositionIsShownAndShared() throws Exception {
        JSONObject data = data();
        data.getJSONObject("channel").getJSONObject("settings").getJSONObject("leaderboard").put("shareText", "My weekly rank: #<position> Beat me!");
        serve(data);
        MainActivity main = startApp();
        fragment = leaderboard(main);
        board = fragment.getView();
        chainDone();
        // Selecting the tab loads the leaderboard again.
        ((LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(5).performClick();
        chainDone();

        ListView rankings = (ListView) board.findViewById(R.id.listViewUserRankings);
        period(R.id.txtThisWeek, 6);
        assertEquals("1 Zeynep K. 120", rank(rankings, 0));
        assertEquals("6 Deniz O. 10", rank(rankings, 5));
        period(R.id.txtThisMonth, 7);
        assertEquals("7 Deniz O. 60", rank(rankings, 6));
        period(R.id.txtAllTime, 7);
        assertEquals("1 Mert A. 2300", rank(rankings, 0));
        assertEquals(View.VISIBLE, board.findViewById(R.id.layoutBottomUserRankingsLogin).getVisibility());

        // Facebook sign-in: the tap starts the SDK's login screen; the test plays its return after
        // a successful login, storing the token as the login callback does.
        board.findViewById(R.id.imgUserRankingsLogin).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        new PrefsManager(main).save("facebook_token", "fb-token-elif");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitFor(() -> board.findViewById(R.id.layoutBottomUserRankingsUserDetails).getVisibility() == View.VISIBLE);
        assertEquals("u3", new PrefsManager(main).getString("leaderboard_userid", ""));
        assertEquals("Elif S.", text(R.id.txtUserRankingsMyName));
        assertEquals("#3", text(R.id.txtUserRankingsMyPosition));
        assertEquals("80 points", text(R.id.txtUserRankingsMyPoints));

        board.findViewById(R.id.txtViewButton).performClick();
        assertEquals(View.VISIBLE, board.findViewById(R.id.layoutPointTable).getVisibility());
        assertEquals(4, ((ListView) board.findViewById(R.id.listViewPointTable)).getAdapter().getCount());
        assertEquals("Share", text(R.id.txtViewButton));
        board.findViewById(R.id.txtViewButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("My weekly rank: #3. Beat me!", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPeriodTappedBeforeItsFirstPageCameShowsItThen() throws Exception {
        JSONObject data = data();
        JSONObject month = (JSONObject) data.getJSONObject("leaderboard").getJSONObject("rankings").remove("month");
        serve(data); // no month ranking yet: the chained load stops before the month's first page
        MainActivity main = startApp();
        fragment = leaderboard(main);
        board = fragment.getView();
        waitFor(() -> fragment.timeline == 2);
        board.findViewById(R.id.txtThisMonth).performClick();
        data.getJSONObject("leaderboard").getJSONObject("rankings").put("month", month);
        serve(data);
        ((LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(5).performClick();
        chainDone();
        assertEquals("1 Zeynep K. 410", rank((ListView) board.findViewById(R.id.listViewUserRankings), 0));
    }
}
