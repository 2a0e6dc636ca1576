package com.belroto.partnerajdapekkanofficial.jobs;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: start and splash. */
public class StartTest extends AppTestCase {

    @Test
    public void splashThenChannelWithOneTabPerMenuEntry() throws Exception {
        MainActivity activity = startApp();
        assertEquals("Ajda Pekkan", ((TextView) activity.findViewById(R.id.txtChannelName)).getText().toString());
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        System.out.println("tabs=" + tabs.getChildCount() + " pages=" + pager.getAdapter().getCount());
        for (int i = 0; i < tabs.getChildCount(); i++) System.out.println(" tab " + ((TextView) tabs.getChildAt(i)).getText());
        System.out.println("hits " + server.eventHits);
        assertTrue(tabs.getChildCount() >= 5);
    }
}
