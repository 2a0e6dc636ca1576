/*
 * Builds the screen in onCreate: it inflates the layout, creates the shared Functions, finds the
 * toolbar, tab strip and pager, fills the pager from Functions' fragment and title lists, links
 * the strip to it, then colours them from Theme. The order matters: functions must exist before
 * the pager is filled, and setViewPager needs a pager that already has its adapter.
 */
package com.belroto.partnerajdapekkanofficial.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.utils.Functions;
import com.belroto.partnerajdapekkanofficial.utils.Theme;

import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter;
import github.chenupt.multiplemodel.viewpager.PagerModelManager;

/**
 * The about and contact screen, opened from the main menu. It shows AboutFragment and
 * ContactFragment as two tabs in the channel's colours.
 */
public class ContactAboutActivity extends AppCompatActivity {

    /**
     * Set in onCreate. AboutFragment and ContactFragment send their analytics events through it.
     */
    public static Functions functions;

    Toolbar toolbar;
    PagerSlidingTabStrip pagerSlidingTabStrip;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_about);

        // The static field is replaced on every onCreate, so the fragments always reach the
        // Functions of the newest instance.
        functions = new Functions(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar_contact_about);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_contact_about);
        viewPager = (ViewPager) findViewById(R.id.view_pager_contact_about);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran just before; the up
        // arrow it enables arrives as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Titles and fragments come in the same order: About first, then Contact.
        PagerModelManager modelManager = new PagerModelManager();
        modelManager.addCommonFragment(functions.getFragmentsCA(), functions.getTitlesCA());
        viewPager.setAdapter(new ModelPagerAdapter(getSupportFragmentManager(), modelManager));
        pagerSlidingTabStrip.setViewPager(viewPager);

        applyTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns, so functions is always set
        // here.
        functions.colorComponentsNormal(this);
    }

    private void applyTheme() {
        // Theme is read only here, so a later change to its colours shows on the next onCreate.
        toolbar.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
        toolbar.setTitleTextColor(Theme.DARK_VIBRANT_TEXT);
        pagerSlidingTabStrip.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
        pagerSlidingTabStrip.setTextColor(Theme.DARK_VIBRANT_TEXT);
        pagerSlidingTabStrip.setIndicatorColor(Theme.VIBRANT_BACKGROUND);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
