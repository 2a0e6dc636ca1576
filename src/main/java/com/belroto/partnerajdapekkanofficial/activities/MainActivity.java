/*
 * Runs the app's main screen, which holds a splash overlay, a tab pager of channel fragments, a
 * search list and a draggable panel with a video player. Startup is a chain of fetcher callbacks:
 * onPlayerEventsFetched requests the weekly most-watched list, that callback requests live
 * details, and that callback requests channel details. onChannelDetailsParsed then builds the
 * tabs, starts live polling, hides the splash and handles notification extras. Every way of
 * picking a video ends in fetchVideoDetails, and its callback, onVideoDataFetched, loads the
 * player and records back-navigation history. Much of the state sits in static fields shared
 * across instances, such as the current video, playlist, channel details and live status, and the
 * UI work of each callback is wrapped in runOnUiThread.
 */
package com.belroto.partnerajdapekkanofficial.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.astuetz.PagerSlidingTabStrip;
import com.comscore.analytics.comScore;
import com.facebook.FacebookSdk;
import com.gemius.sdk.MobilePlugin;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggableView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.adapters.PlaylistModeAdapter;
import com.belroto.partnerajdapekkanofficial.adapters.VideoListAdapter;
import com.belroto.partnerajdapekkanofficial.fragments.LeaderboardFragment;
import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardPointTableItem;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.partnerajdapekkanofficial.models.Playlist;
import com.belroto.partnerajdapekkanofficial.models.SocialFeedItem;
import com.belroto.partnerajdapekkanofficial.utils.DataFetcher;
import com.belroto.partnerajdapekkanofficial.utils.FastBlur;
import com.belroto.partnerajdapekkanofficial.utils.Functions;
import com.belroto.partnerajdapekkanofficial.utils.ImageHelper;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.belroto.partnerajdapekkanofficial.utils.RegisterApp;
import com.belroto.partnerajdapekkanofficial.utils.Theme;
import com.belroto.videoplayerforandroid.BelrotoVideoPlayer;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import github.chenupt.dragtoplayout.DragTopLayout;
import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter;
import github.chenupt.multiplemodel.viewpager.PagerModelManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class MainActivity extends AppCompatActivity implements DataFetcher.Listener, SearchView.OnQueryTextListener, android.view.View.OnClickListener, BelrotoVideoPlayer.Listener {

    private Toolbar toolbar_main;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    /**
     * Shared helper for analytics, event URLs, network checks and component colouring. onCreate
     * replaces it, and both onResume and the splash-hiding step create it again if it is null.
     */
    public static Functions functions;

    /**
     * Channel settings received in onChannelDetailsParsed. Its channelDetailsObject map is read by
     * key throughout (settings.search, color, avatar, shareButton, rating keys), so the share and
     * rating code needs it to be set before it runs.
     */
    public static ChannelDetails CD;

    /**
     * Fetcher whose listener is this activity. Every content request goes through it: video
     * details, similars, search, user lists and the startup chain. Its callbacks drive what the
     * screen shows.
     */
    public static DataFetcher dataFetcher;
    /**
     * Second fetcher used by the live polling timers. It has its own listener that reacts only to
     * live results, so periodic polls never re-enter the startup chain of this activity.
     */
    DataFetcher liveDataFetcher;
    Timer liveTimer;
    /**
     * Set to true by the polling task created in onChannelDetailsParsed and back to false in
     * onPause. onResume starts a new polling timer only while it is false.
     */
    boolean timerWorks = false;

    /**
     * Index of the selected tab, updated by the page-change listener and read by the delayed
     * tab-touch analytics.
     */
    public static int pagePosition = 0;
    /**
     * Last tab index for which a tab-click event was sent. One second after a tab touch it is
     * compared with pagePosition, so a touch that does not change the page sends no event.
     */
    public static int touchedPagePosition = 0;
    /**
     * Tab index of the social feed. It is one more than the fetcher's position because tab 0 is
     * the homepage, and it stays 0 until channel details arrive.
     */
    public static int socialFeedPosition = 0;
    public static int leaderboardPositionMain = 0;
    /**
     * Video currently loaded or being requested. It is passed to every player-event URL, so on a
     * first launch the launch event is built while it may still be null.
     */
    public static Video currentVideo;
    public static Playlist currentPlaylist;
    public static Playlist searchedVideosPL;
    public static Playlist weeklyMostWatchedPL;
    public static Playlist similarVideosPL;
    /**
     * Position of currentVideo within currentPlaylist. The bottom list adapter is built with it so
     * that row is marked, and the list scrolls to it.
     */
    public static int currentIndex = 0;
    /**
     * Download-link suffixes appended to share texts, one per target app. They are loaded from
     * local storage in onChannelDetailsParsed and stay empty before then.
     */
    public static String app_share_email = "";
    public static String app_share_facebook = "";
    public static String app_share_facebook_messenger = "";
    public static String app_share_gmail = "";
    public static String app_share_sms = "";
    public static String app_share_twitter = "";
    public static String app_share_whatsapp = "";
    /**
     * Player event configuration. It is replaced in onPlayerEventsFetched and passed to every
     * getPlayerEventURL call when an event URL is built.
     */
    public static PlayerEvents events = new PlayerEvents();

    PrefsManager localStorage;
    /**
     * Overlay shown while the live screen is opening. It is static so other code can reach it, and
     * onResume hides it again when the user comes back.
     */
    public static RelativeLayout layoutLiveLoading;
    RelativeLayout backgroundLayout, draggable_top_view, draggable_bottom_view;
    LeaderboardFragment leaderboardFragment;
    private ModelPagerAdapter fragment_adapter;
    ImageSwitcher imgBackgroundView;
    Dialog dialog;
    Target target;
    GoogleCloudMessaging GCM;
    RelativeLayout layoutVideoInfoBig;
    ProgressBar progressBar3;
    ImageView splashIcon, splashImage, imgCover, imgAvatar;
    TextView loadingText, splashText, txtChannelName, txtVideoTitleBig, txtsearchError, txtSearchTitle;
    Animation myBlinkAnimation, myFadeInAnimation, myFadeOutAnimation, in, out;
    Typeface tfMedium, tfRegular;
    RelativeLayout layoutSplash;
    /**
     * Ticks every 500 ms while the splash is visible and adds to startTime. It is cancelled when
     * the splash hides, or in onDestroy if that never happens.
     */
    Timer splashCountdownTimer;
    /**
     * Live polling period. It is read in seconds from settings.liveInterval and multiplied by
     * 1000, so it is in milliseconds when used as a timer period. A value of 0 means no polling.
     */
    int ttlLive = 0;

    ListView listSearchResults;
    public static DraggableView draggable_view;
    public static DragTopLayout drag_layout;
    /**
     * US number format with '.' as the grouping separator, so 1234567 formats as 1.234.567.
     */
    DecimalFormatSymbols symbols;
    DecimalFormat format;
    ImageView imgbtnShare, imgbtnShareFeatured;
    BelrotoVideoPlayer videoPlayer;
    VideoListAdapter searchedPlaylistAdapter, weeklyMostWatchedAdapter;
    PlaylistModeAdapter playlistModeAdapter, similarVideosAdapter;
    ListView listBottomPlayer;
    private OrientationEventListener orientationListener;
    TwitterAuthConfig twitterAuthConfig;
    TwitterCore twitterCore;
    TwitterAuthClient twitterAuthClient;
    /**
     * Latest details of an active live stream, or null when no stream is active. goToLive does
     * nothing while it is null, and the fragment builder receives it.
     */
    public static LiveDetails liveDetails;
    /**
     * Set on every activity result and cleared whenever new video details load.
     */
    public static boolean seeAllActivity = false;
    public static MenuItem liveItem;
    /**
     * True after a share app has been launched. onPause sends a leaderboard share event while it
     * is true, and onResume clears it, so each launched share is reported once.
     */
    boolean shareClicked = false;
    SearchView searchView;
    MenuItem searchItem;
    int textColor, textColorSecondary;
    /**
     * Splash duration in ms, counted in 500 ms steps by splashCountdownTimer. It is bucketed for
     * analytics and reset to 0 when the splash hides.
     */
    long startTime = 0;

    /**
     * True when this launch may show the rating dialog once enough videos have loaded. The session
     * logic in onChannelDetailsParsed sets it, and onVideoDataFetched clears it after the dialog
     * shows.
     */
    boolean ratingShow = false;
    /**
     * Number of videos loaded so far toward the rating prompt, saved as settings.rating.video so
     * the count carries across launches within one session.
     */
    int ratingPopupVideo = 0;
    /**
     * Video count from the channel settings at which the rating dialog appears.
     */
    int CDratingPopupVideo;

    /**
     * Request state for Twitter login. onActivityResult forwards a result to the auth client only
     * while this holds 11, then sets it back to 10.
     */
    int REQUEST_TWITTER = 10;
    String currentSocial = "";

    /**
     * Back-navigation history. The video, id, playlist and index lists are appended together in
     * onVideoDataFetched for a new video that is not already recorded, and onBackPressed trims
     * them from the end. Both panel-close callbacks empty all of them.
     */
    ArrayList<Video> backPressedVideoAL = new ArrayList<>();
    ArrayList<String> backIds = new ArrayList<>();
    ArrayList<Playlist> backPressedPlaylistAL = new ArrayList<>();
    ArrayList<Integer> backPressedPositionAL = new ArrayList<>();
    /**
     * A status entry is appended for each load that was not a back replay, and onBackPressed
     * removes entries from it together with the other history lists.
     */
    ArrayList<Integer> backPressedStatusAL = new ArrayList<>();

    /**
     * Set when a notification asks for a video. onVideoDataFetched then fetches the video's
     * similars first instead of playing it, and clears the flag.
     */
    boolean cameFromNotification = false;

    /**
     * True between enableFullscreen and disableFullscreen. Back handling and the player analytics
     * branch on it.
     */
    boolean isFullScreen = false;
    boolean isUserList = false;
    /**
     * Set when new video details load and cleared in onVideoStarted, so the start events are sent
     * once per loaded video.
     */
    boolean videoStarted = false;
    /**
     * True from the first start of a loaded video until onVideoCompleted handles its end. This
     * makes completion reporting and advancing happen at most once per start.
     */
    boolean videoPlaying = false;
    /**
     * True while the panel is closed. The next loaded video maximizes the panel and clears this
     * flag.
     */
    boolean draggableViewGone = true;
    /**
     * HD toggle state. It is reset to off each time a new video is set on the player.
     */
    boolean statusHighDefinition = false;
    /**
     * Becomes true in full screen once the device reports an angle between 200 and 300 degrees.
     * The next reading near upright then leaves full screen.
     */
    boolean secondOrientation = false;

    /**
     * Count of normally loaded videos in this activity. The first and the second video each send
     * their own analytics event.
     */
    int videoWatchedCount = 0;

    /**
     * Restores state on each resume. It creates missing helpers and reloads the theme colours from
     * local storage, using the current values as defaults, so an unsaved key keeps its colour. It
     * then recolours components and reloads the current video at the saved position. Finally it
     * starts the analytics service, hides the live-loading overlay and restarts live polling.
     * Normal colouring is applied before the panel check, so a maximized panel ends up dark.
     */
    @Override
    protected void onResume() {
        super.onResume();

        comScore.onEnterForeground();

        PrefsManager localStorage = new PrefsManager(this);
        shareClicked = false;

        // onCreate clears the static fetcher, so each new activity starts the event-details
        // request once with itself as listener, and a later resume does not run the chain twice.
        if (dataFetcher == null) {
            dataFetcher = new DataFetcher(getApplicationContext());
            dataFetcher.setListener(this);
            dataFetcher.fetchEventDetails();
        }

        if (functions == null) {
            functions = new Functions(getApplicationContext());
        }

        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        Theme.VIBRANT_BACKGROUND = localStorage.getInt("Theme.VIBRANT_BACKGROUND", Theme.VIBRANT_BACKGROUND);
        Theme.DARK_VIBRANT_TEXT = localStorage.getInt("Theme.DARK_VIBRANT_TEXT", Theme.DARK_VIBRANT_TEXT);
        Theme.VIBRANT_TEXT = localStorage.getInt("Theme.VIBRANT_TEXT", Theme.VIBRANT_TEXT);
        applyTheme();

        // A gone splash means startup has finished, so normal colours apply. While the splash
        // shows, the dark colours set in onCreate stay in place.
        if (layoutSplash.getVisibility() == View.GONE) {
            functions.colorComponentsNormal(this);
        }

        if (draggable_view.getVisibility() == View.VISIBLE && draggable_view.isMaximized())
            functions.colorComponentsDark(this);

        // Both branches reload currentVideo and seek to the position saved in onPause. A video
        // that was not playing at pause time is also paused again, while one that was playing is
        // not.
        if (wasPlayingOnPause && videoPlayer != null) {

            if (currentVideo != null) {
                videoPlayer.setVideo(currentVideo, false);
                videoPlayer.seekTo(currentPlayingTime);
            }

            wasPlayingOnPause = false;
        } else if (!wasPlayingOnPause && videoPlayer != null && currentVideo != null) {

            videoPlayer.setVideo(currentVideo, false);
            videoPlayer.seekTo(currentPlayingTime);
            videoPlayer.pause();
        }

        // A fixed server prefix is written to the GemiusSharedPrefs file before the MobilePlugin
        // service is started below.
        SharedPreferences prefs = getSharedPreferences("GemiusSharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("GemiusServerPrefix", "pro");
        edit.apply();

        // The Twitter config is built only when no TwitterCore exists yet, or when there is no
        // config and no stored twitter_token.
        if (twitterCore == null || ((twitterAuthConfig == null) && localStorage.getString("twitter_token", "").equals(""))) {
            twitterAuthConfig = new TwitterAuthConfig(
                    getResources().getString(R.string.twitter_key),
                    getResources().getString(R.string.twitter_secret));

            twitterCore = new TwitterCore(twitterAuthConfig);
        }

        Intent intentGemius = new Intent(this, MobilePlugin.class);

        intentGemius.putExtra("GemiusIdentifier", "GEMIUS_IDENTIFIER_PLACEHOLDER");

        startService(intentGemius);

        layoutLiveLoading.setVisibility(View.GONE);

        // Polling restarts here after onPause cancelled it. The first fetch runs at once (delay 0)
        // and then repeats every ttlLive ms, for example every 30000 ms for a liveInterval of 30.
        // The task runs on the Timer's own thread.
        if (!timerWorks && ttlLive != 0) {
            liveTimer = new Timer();
            Log.i("Live", "Main timer restarted.");
            liveTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    Log.i("Live", "Main timer works every " + ttlLive + " seconds.");
                    liveDataFetcher.fetchLiveDetails(false);
                }
            }, 0, ttlLive);
        }

    }

    /**
     * Any returned activity result marks seeAllActivity. A Twitter login result is forwarded only
     * while REQUEST_TWITTER holds 11, and resetting it to 10 keeps later, unrelated results away
     * from the auth client.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        seeAllActivity = true;
        if (REQUEST_TWITTER == 11) {
            REQUEST_TWITTER = 10;
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * A launched share app taking the screen pauses this activity, so the leaderboard share event
     * goes out here, and only when a leaderboard user id is stored. Live polling stops and the
     * playback position is saved for onResume. A playing video also ends its logger session and is
     * paused, and wasPlayingOnPause records that.
     */
    @Override
    protected void onPause() {
        super.onPause();

        comScore.onExitForeground();

        if (shareClicked && !localStorage.getString("leaderboard_userid", "").equals("")) {
            functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbShare", currentVideo, events));
            Log.i("VRequest", "lbShare Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbShare", currentVideo, events));
        }

        if (liveTimer != null) {
            liveTimer.cancel();
            timerWorks = false;
        }

        if (videoPlayer != null && currentVideo != null) {
            currentPlayingTime = videoPlayer.getCurrentPosition();

            if (videoPlayer.isPlaying()) {
                videoPlayer.endEventLoggerSession();
                videoPlayer.removeLoggerListener();
                videoPlayer.pause();
                wasPlayingOnPause = true;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash ticks stop here too when channel details never arrived, as with no network.
        splashCountdownTimer.cancel();
        // Disabling the orientation listener stops it from receiving sensor readings after the
        // activity is gone.
        orientationListener.disable();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets up the splash screen and starts startup. The Facebook SDK is initialised before the
     * layout is set, and portrait is locked until the video panel is maximized. The static fetcher
     * is cleared so onResume starts a fresh startup chain with this instance as listener.
     * prepareActivity must finish here, because onResume reads layoutSplash, draggable_view and
     * the toolbar views as soon as it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        functions = new Functions(getApplicationContext());
        dataFetcher = null;

        // All StrictMode thread checks are switched off, so disk or network access on the main
        // thread raises no violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);

        myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        myBlinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_splash);
        myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        tfMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        splashImage = (ImageView) findViewById(R.id.splashImage);
        layoutSplash = (RelativeLayout) findViewById(R.id.layoutSplash);
        loadingText = (TextView) findViewById(R.id.loadingText);
        splashIcon = (ImageView) findViewById(R.id.splashIcon);

        functions.colorComponentsDark(MainActivity.this);

        // twitterCore is null on a fresh instance, so this condition short-circuits before it
        // reads localStorage, which prepareActivity has not yet created.
        if (twitterCore == null || ((twitterAuthConfig == null) && localStorage.getString("twitter_token", "").equals(""))) {
            twitterAuthConfig = new TwitterAuthConfig(
                    getResources().getString(R.string.twitter_key),
                    getResources().getString(R.string.twitter_secret));

            twitterCore = new TwitterCore(twitterAuthConfig);
        }

        // On tablets the progress bar is moved up by a 600 px bottom margin.
        if (Functions.isTablet(MainActivity.this)) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar3.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 600);
            progressBar3.setLayoutParams(layoutParams);
        }

        // Without a network, a toast is shown and the activity finishes 4 s later. The rest of
        // onCreate still runs in the meantime.
        if (!functions.isNetworkAvailable()) {
            functions.showConnectionErrorToast(MainActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 4000);
        }

        // The same splash bitmap serves twice: as the icon with rounded corners (25 passed to the
        // helper) and as the blurred full-screen background (100 passed to the blur).
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
        splashIcon.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bm, 25));
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        splashImage.setImageBitmap(FastBlur.blurImage(bm, 100));
        splashText = (TextView) findViewById(R.id.splashText);
        splashText.setText(getResources().getString(R.string.app_name));
        splashText.setTypeface(tfMedium);
        loadingText.setTypeface(tfMedium);

        functions.resizeFontSizes(splashText, loadingText);

        loadingText.startAnimation(myBlinkAnimation);
        // The first tick fires at once, so after t ms startTime is 500 × (t/500 rounded down + 1).
        // For example, 6200 ms gives 13 ticks, or 6500. The splash-hiding step reads this value
        // and resets it.
        splashCountdownTimer = new Timer();

        splashCountdownTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                startTime += 500;
            }
        }, 0, 500);

        prepareActivity();

    }

    /**
     * Configures the search action view and what happens when it collapses. It is called from
     * onCreateOptionsMenu and again each time the search item is selected. Collapsing clears
     * searchActive and hides the keyboard. After 300 ms it brings back the tab pager and puts the
     * weekly most-watched list back into the results list, so the next time search opens it shows
     * that list.
     */
    private void setupSearchView(MenuItem searchItem) {

        searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listSearchResults.setVisibility(View.GONE);
                        txtSearchTitle.setVisibility(View.GONE);
                        pagerSlidingTabStrip.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        listSearchResults.clearChoices();
                        txtsearchError.setVisibility(View.GONE);
                        if (weeklyMostWatchedAdapter != null) {
                            listSearchResults.setAdapter(weeklyMostWatchedAdapter);
                            weeklyMostWatchedAdapter.notifyDataSetChanged();
                        }
                    }
                }, 300);
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view

            }

        });
    }

    /**
     * Handles the search, live and about menu actions, then defers to the superclass. Search hides
     * the tabs at once and shows the list and its title 200 ms later. A visible title marks that
     * the list holds the weekly most-watched videos, and the results click handler relies on that.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                searchActive = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtSearchTitle.setVisibility(View.VISIBLE);
                        listSearchResults.setVisibility(View.VISIBLE);
                    }
                }, 200);

                pagerSlidingTabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                functions.sendScreenAnalyticsPage("search");
                functions.sendEventAnalytics("options", "click_search_button");
                setupSearchView(item);

                break;

            case R.id.itemLive:
                functions.sendEventAnalytics("options", "click_live_button");
                // The overlay gets an empty click listener so it takes taps while the live screen
                // opens. If goToLive starts nothing, the overlay stays until onResume hides it.
                layoutLiveLoading.setVisibility(View.VISIBLE);
                layoutLiveLoading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                goToLive();
                break;
            case R.id.itemAbout:
                functions.sendEventAnalytics("options", "click_contactandabout_button");
                startActivity(new Intent(MainActivity.this, ContactAboutActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the search and live menu items. liveItem is static so the live callbacks can toggle
     * it. Both items must exist before onChannelDetailsParsed and the live callbacks run, because
     * those call setVisible on them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);

        searchItem = menu.findItem(R.id.action_search);
        liveItem = menu.findItem(R.id.itemLive);

        searchView = (SearchView) searchItem.getActionView();

        setupSearchView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        return true;
    }

    /**
     * Entry point for a video chosen from a playlist list. It stores the playlist, index and
     * video, rebuilds the bottom list adapter with that index marked, and scrolls to it. It then
     * requests the video's details, and the callback for those details starts playback.
     */
    public void showListFromListView(Playlist P, Video V, int ind) {
        currentPlaylist = P;
        currentIndex = ind;
        currentVideo = V;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex);
                playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex);
                playlistModeAdapter.notifyDataSetChanged();
                listBottomPlayer.setAdapter(playlistModeAdapter);
                listBottomPlayer.setSelectionFromTop(currentIndex, 0);
                dataFetcher.fetchVideoDetails(currentVideo);
            }
        });

    }

    // Consumes the release of the menu key
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {

        int keycode = event.getKeyCode();
        int action = event.getAction();

        // Only ACTION_UP of the menu key returns true here. The menu key press and every other key
        // go to the superclass.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            switch (action) {
                case KeyEvent.ACTION_UP:
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Paints the toolbar, channel name and tab strip from the static Theme colours. onResume loads
     * those colours from local storage before calling this, and onChannelDetailsParsed repaints
     * once the channel name is set.
     */
    private void applyTheme() {
        toolbar_main.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
        txtChannelName.setTextColor(Theme.DARK_VIBRANT_TEXT);
        pagerSlidingTabStrip.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
        pagerSlidingTabStrip.setTextColor(Theme.DARK_VIBRANT_TEXT);
        pagerSlidingTabStrip.setIndicatorColor(Theme.VIBRANT_BACKGROUND);
    }

    /**
     * Advances to the next video in currentPlaylist and wraps to the first at the end: with 5
     * videos, index 2 becomes 3 and index 4 becomes 0. The bottom list is re-bound and scrolled to
     * the new index, and the details request for that video starts its playback through
     * onVideoDataFetched. currentPlaylist must be set and hold at least one video.
     */
    public void onNextandCompleteEvent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                functions.sendScreenAnalyticsRandom("video_start", "player");

                // An adapter is created only when none exists. An existing adapter keeps the
                // playlist and index it was built with and is only notified.
                if (playlistModeAdapter == null) {
                    playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex);
                }

                videoPlayer.hideControls();

                if (currentIndex + 1 == currentPlaylist.videos.size()) {
                    currentIndex = 0;
                    playlistModeAdapter.notifyDataSetChanged();
                } else {
                    currentIndex = currentIndex + 1;
                    playlistModeAdapter.notifyDataSetChanged();
                }

                playlistModeAdapter.notifyDataSetChanged();
                listBottomPlayer.setAdapter(playlistModeAdapter);
                listBottomPlayer.setSelectionFromTop(currentIndex, 0);
                dataFetcher.fetchVideoDetails(currentPlaylist.videos.get(currentIndex));
            }
        });
    }

    /**
     * Hides the background layout and stretches the panel's top view to the full display size in
     * pixels. For example, a 1080 × 1920 screen in landscape reports 1920 × 1080.
     * onConfigurationChanged calls this when the configuration turns landscape.
     */
    public void enableFullscreen() {
        backgroundLayout.setVisibility(View.GONE);
        videoPlayer.hideControls();
        isFullScreen = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.draggable_top_view).getLayoutParams();
        params.height = metrics.heightPixels;
        params.width = metrics.widthPixels;
        draggable_view.setTopViewHeight(params.height);
        draggable_top_view.setLayoutParams(params);

        videoPlayer.showBelrotoBranding(isFullScreen);
    }

    /**
     * Restores the top view height: 800 on tablets, otherwise the top_fragment_height dimension,
     * which getDimension converts to pixels. The orientation listener is disabled here, so it
     * stops reacting to rotation once full screen ends.
     */
    public void disableFullscreen() {
        videoPlayer.hideControls();
        isFullScreen = false;
        orientationListener.disable();

        if (Functions.isTablet(MainActivity.this)) {
            draggable_view.setTopViewHeight(800);
        } else {
            draggable_view.setTopViewHeight((int) getResources().getDimension(R.dimen.top_fragment_height));
        }

        videoPlayer.showBelrotoBranding(isFullScreen);
        backgroundLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Routes the two share buttons. The featured button shares straight to the app set by the
     * channel, and the other opens a chooser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtnShareFeatured:
                shareFeaturedAction();
                break;
            case R.id.imgbtnShare:
                shareAction();
                break;
        }
    }

    /**
     * Shares currentVideo directly to the app named by the channel's shareButton setting:
     * facebook, whatsapp, twitter or fbmessenger. Any other value does nothing. Each branch sets
     * shareClicked before startActivity and clears it, with a toast, when the app is missing, so
     * onPause reports only shares that actually opened. currentVideo must be set.
     */
    public void shareFeaturedAction() {

        currentSocial = CD.channelDetailsObject.get("shareButton");

        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        switch (currentSocial) {
            case "facebook":
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.facebook.katana");
                functions.sendEventAnalytics("share", "direct_facebook_click");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "http://izl.sn/" + currentVideo.videoObjectsString.get("id"));
                try {
                    shareClicked = true;
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    shareClicked = false;
                    Toast.makeText(this, "Facebook bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
                }
                break;

            case "whatsapp":
                functions.sendEventAnalytics("share", "direct_whatsapp_click");
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        currentVideo.videoObjectsString.get("title") + " - " + "http://izl.sn/"
                                + currentVideo.videoObjectsString.get("id") + " "
                                + getResources().getString(R.string.app_name)
                                + " Uygulamasını Indir: http://" + app_share_whatsapp);
                try {
                    shareClicked = true;
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    shareClicked = false;
                    Toast.makeText(
                            this, "Whatsapp bu cihazda yüklü değil.",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case "twitter":
                functions.sendEventAnalytics("share", "direct_twitter_click");
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.twitter.android");

                PrefsManager prefs = new PrefsManager(this);

                // When a stored Twitter link of at least 5 characters exists, the part after its
                // last slash becomes a handle: a stored value of profiles/channel adds @channel to
                // the text. A stored value with no slash adds no text extra at all.
                if (prefs.getString("social_twitter", null) != null && prefs.getString("social_twitter", "").length() >= 5) {

                    String str = prefs.getString("social_twitter", "");

                    if (str != null && str.length() > 0) {
                        int endIndex = str.lastIndexOf("/");
                        if (endIndex != -1) {
                            String newstr = str.substring(endIndex + 1, str.length());
                            shareIntent.putExtra(Intent.EXTRA_TEXT, currentVideo.videoObjectsString.get("title") + " - izl.sn/"
                                    + currentVideo.videoObjectsString.get("id") + " Uygulamayı Indir: "
                                            + app_share_twitter + " @" + newstr + " @belroto");
                        }
                    }

                } else {
                    shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            currentVideo.videoObjectsString.get("title") + " - izl.sn/"
                                    + currentVideo.videoObjectsString.get("id") + " Uygulamayı Indir: " + app_share_twitter + " @belroto");
                }
                try {
                    shareClicked = true;
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    shareClicked = false;
                    Toast.makeText(this, "Twitter bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
                }
                break;

            case "fbmessenger":
                functions.sendEventAnalytics("share", "direct_facebook_messenger_click");
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.facebook.orca");

                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "http://izl.sn/"
                                + currentVideo.videoObjectsString.get("id"));
                try {
                    shareClicked = true;
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    shareClicked = false;
                    Toast.makeText(MainActivity.this, "Facebook Messenger bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Builds a chooser whose base intent is an email with the video title as subject. It then adds
     * one LabeledIntent per installed plain-text ACTION_SEND handler whose package name contains
     * twitter, facebook, mms, android.gm or whatsapp, and each of these gets its own text. A
     * package containing android.email is not added as an entry; it is instead set as the package
     * of the base email intent.
     */
    private void shareAction() {

        functions.sendEventAnalytics("share", "universal_click");

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, currentVideo.videoObjectsString.get("title") + " - http://izl.sn/"
                + currentVideo.videoObjectsString.get("id") + " - " + getResources().getString(R.string.app_name)
                + " Uygulamasını Indir: http://" + app_share_email);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, currentVideo.videoObjectsString.get("title"));

        emailIntent.setType("message/rfc822");

        PackageManager pm = getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(
                emailIntent,
                currentVideo.videoObjectsString.get("title")
                        + " - " + "http://izl.sn/" + currentVideo.videoObjectsString.get("id"));

        // All activities that accept plain-text ACTION_SEND are queried. Matching uses substrings
        // of the package name, so a single facebook check covers both the katana and orca packages
        // handled below.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

        List<LabeledIntent> intentList = new ArrayList<>();

        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter")
                    || packageName.contains("facebook")
                    || packageName.contains("mms")
                    || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {

                    PrefsManager prefs = new PrefsManager(this);

                    if (prefs.getString("social_twitter", null) != null && prefs.getString("social_twitter", "").length() >= 5) {

                        String str = prefs.getString("social_twitter", "");

                        if (str != null && str.length() > 0) {

                            int endIndex = str.lastIndexOf("/");
                            if (endIndex != -1) {
                                String newstr = str.substring(endIndex + 1, str.length());
                                intent.putExtra(Intent.EXTRA_TEXT, currentVideo.videoObjectsString.get("title")
                                        + " - izl.sn/"
                                        + currentVideo.videoObjectsString.get("id") + " - Uygulamayı Indir: "
                                        + app_share_twitter + " @" + newstr + " @belroto");
                            }

                        }

                    } else {
                        intent.putExtra(
                                Intent.EXTRA_TEXT,
                                currentVideo.videoObjectsString.get("title")
                                        + " - izl.sn/"
                                        + currentVideo.videoObjectsString.get("id") + " - Uygulamayı Indir: "
                                        + app_share_twitter + " @belroto");
                    }

                } else if (packageName
                        .contains("com.facebook.orca")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "http://izl.sn/"
                            + currentVideo.videoObjectsString.get("id"));
                } else if (packageName
                        .contains("com.facebook.katana")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "http://izl.sn/"
                            + currentVideo.videoObjectsString.get("id"));
                } else if (packageName
                        .contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT,
                            currentVideo.videoObjectsString.get("title")
                                    + " - http://izl.sn/"
                                    + currentVideo.videoObjectsString.get("id") + " - "
                                    + getResources().getString(R.string.app_name)
                                    + " Uygulamasını Indir: http://" + app_share_sms);
                } else if (packageName
                        .contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT,
                            currentVideo.videoObjectsString.get("title")
                                    + " - http://izl.sn/"
                                    + currentVideo.videoObjectsString.get("id") + " - "
                                    + getResources().getString(R.string.app_name)
                                    + " Uygulamasını Indir: http://" + app_share_gmail);
                    intent.putExtra(Intent.EXTRA_SUBJECT, currentVideo.videoObjectsString.get("title"));

                    intent.setType("message/rfc822");

                } else if (packageName
                        .contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, currentVideo.videoObjectsString.get("title") + " - " + "http://izl.sn/"
                            + currentVideo.videoObjectsString.get("id") + " - "
                            + getResources().getString(R.string.app_name)
                            + " Uygulamasını Indir: http://" + app_share_whatsapp);
                }
                // Label and icon come from the resolved activity, so each extra chooser entry
                // looks like its app.
                intentList.add(new LabeledIntent(intent, packageName, ri
                        .loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
        // Setting the flag after startActivity still works, because onPause runs later on the main
        // thread, after this method returns.
        shareClicked = true;
    }

    /**
     * Pauses playback and shows a borderless rating dialog whose message comes from
     * settings.rating.text. Every star and the rate link lead to the store. A tapped star fills
     * itself and all stars before it, waits 500 ms, then dismisses the dialog and opens the store.
     * Every dismissal also sends the close event, whatever caused it, including star taps, rate
     * and remind-later.
     */
    public void showRatingDialogBox() {

        functions.sendEventAnalytics("rating_popup", "impression");

        final TextView txtHelpUs, txtRateUs, txtRate, txtRemindLater;
        final ImageView imgStarOne, imgStarTwo, imgStarThree, imgStarFour, imgStarFive;

        // Video playback interrupted!

        if (videoPlayer != null) {
            videoPlayer.pause();
        }

        // Show dialog
        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_rating);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtHelpUs = (TextView) dialog.findViewById(R.id.txtHelpUs);
        txtHelpUs.setText(CD.channelDetailsObject.get("settings.rating.text"));

        txtRateUs = (TextView) dialog.findViewById(R.id.txtRateUs);
        txtRate = (TextView) dialog.findViewById(R.id.txtRate);
        txtRemindLater = (TextView) dialog.findViewById(R.id.txtRemindLater);
        imgStarOne = (ImageView) dialog.findViewById(R.id.imgStarOne);
        imgStarTwo = (ImageView) dialog.findViewById(R.id.imgStarTwo);
        imgStarThree = (ImageView) dialog.findViewById(R.id.imgStarThree);
        imgStarFour = (ImageView) dialog.findViewById(R.id.imgStarFour);
        imgStarFive = (ImageView) dialog.findViewById(R.id.imgStarFive);

        imgStarOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Handler handler = new Handler();

                imgStarOne.setImageResource(R.drawable.ic_star_filled);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        functions.sendEventAnalytics("rating_popup", "click_stars");
                        dialog.dismiss();
                        launchMarket();
                    }
                }, 500);

            }
        });

        imgStarTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Handler handler = new Handler();

                imgStarOne.setImageResource(R.drawable.ic_star_filled);
                imgStarTwo.setImageResource(R.drawable.ic_star_filled);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        functions.sendEventAnalytics("rating_popup", "click_stars");
                        dialog.dismiss();
                        launchMarket();
                    }
                }, 500);
            }

        });

        imgStarThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Handler handler = new Handler();

                imgStarOne.setImageResource(R.drawable.ic_star_filled);
                imgStarTwo.setImageResource(R.drawable.ic_star_filled);
                imgStarThree.setImageResource(R.drawable.ic_star_filled);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        functions.sendEventAnalytics("rating_popup", "click_stars");
                        dialog.dismiss();
                        launchMarket();
                    }
                }, 500);
            }
        });
        imgStarFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Handler handler = new Handler();

                imgStarOne.setImageResource(R.drawable.ic_star_filled);
                imgStarTwo.setImageResource(R.drawable.ic_star_filled);
                imgStarThree.setImageResource(R.drawable.ic_star_filled);
                imgStarFour.setImageResource(R.drawable.ic_star_filled);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        functions.sendEventAnalytics("rating_popup", "click_stars");
                        dialog.dismiss();
                        launchMarket();
                    }
                }, 500);
            }

        });

        // The fifth star sends its click event at once. Stars one to four send theirs inside the
        // delayed step.
        imgStarFive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                functions.sendEventAnalytics("rating_popup", "click_stars");

                final Handler handler = new Handler();

                imgStarOne.setImageResource(R.drawable.ic_star_filled);
                imgStarTwo.setImageResource(R.drawable.ic_star_filled);
                imgStarThree.setImageResource(R.drawable.ic_star_filled);
                imgStarFour.setImageResource(R.drawable.ic_star_filled);
                imgStarFive.setImageResource(R.drawable.ic_star_filled);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        launchMarket();
                    }
                }, 500);
            }
        });

        txtRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                functions.sendEventAnalytics("rating_popup", "click_rate");
                dialog.dismiss();
                launchMarket();
            }
        });

        txtRemindLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                functions.sendEventAnalytics("rating_popup", "click_remind_later");
                dialog.dismiss();
            }
        });

        txtHelpUs.setTypeface(tfRegular);
        txtRateUs.setTypeface(tfMedium);
        txtRemindLater.setTypeface(tfMedium);
        txtRate.setTypeface(tfMedium);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                functions.sendEventAnalytics("rating_popup", "close");
            }
        });

        dialog.show();
    }

    /**
     * Opens this package's store page through the market scheme. When no app handles that scheme,
     * the web store page for the same package opens instead. NO_HISTORY keeps the store activity
     * out of the history once the user leaves it.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * searchActive is true while the search list replaces the tabs. errorRequestSent limits error
     * reports to one per loaded video.
     */
    boolean searchActive = false, wasPlayingOnPause = false, errorRequestSent = false;

    /**
     * Playback position in ms, saved in onPause and restored in onResume. It is reset to 0 for
     * each new video.
     */
    int currentPlayingTime;

    /**
     * Looks up every view and configures the player, the panel and the background image switcher.
     * It computes the Facebook key hash once, starts cloud-messaging registration, and installs
     * the list, pager, panel and orientation listeners. onCreate calls it once. The handlers it
     * installs read the static playlist and video state kept up to date by the fetcher callbacks.
     */
    public void prepareActivity() {

        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        layoutLiveLoading = (RelativeLayout) findViewById(R.id.layoutLiveLoading);
        backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);

        draggable_top_view = (RelativeLayout) findViewById(R.id.draggable_top_view);
        draggable_bottom_view = (RelativeLayout) findViewById(R.id.draggable_bottom_view);

        localStorage = new PrefsManager(this);

        Log.i("Version", "4");

        // The key hash is computed only when none is stored. Each signing certificate is hashed
        // with SHA and Base64-encoded, and when there are several, the last one saved wins.
        if (localStorage.getString("facebook_key_hash", "").equals("")) {
            Log.d("Facebook Key Hash", "Generating KeyHash");
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    Log.d("Facebook Key Hash", keyHash);
                    localStorage.save("facebook_key_hash", keyHash);
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Facebook Key Hash", "Pulling KeyHash from Storage");
            Log.d("Facebook Key Hash", localStorage.getString("facebook_key_hash", ""));
        }
        drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
        imgCover = (ImageView) findViewById(R.id.imgCover);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtChannelName = (TextView) findViewById(R.id.txtChannelName);
        searchView = (SearchView) findViewById(R.id.action_search);
        toolbar_main = (Toolbar) findViewById(R.id.toolbar_main);

        GCM = GoogleCloudMessaging.getInstance(getApplicationContext());
        listBottomPlayer = (ListView) findViewById(R.id.listSimilarVideos);
        imgbtnShare = (ImageView) findViewById(R.id.imgbtnShare);

        imgbtnShareFeatured = (ImageView) findViewById(R.id.imgbtnShareFeatured);
        txtVideoTitleBig = (TextView) findViewById(R.id.txtVideoTitleBig);
        txtsearchError = (TextView) findViewById(R.id.txtsearchError);
        txtSearchTitle = (TextView) findViewById(R.id.txtSearchTitle);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        layoutVideoInfoBig = (RelativeLayout) findViewById(R.id.layoutVideoInfoBig);

        listSearchResults = (ListView) findViewById(R.id.listSearchResults);
        txtSearchTitle = (TextView) findViewById(R.id.txtSearchTitle);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        videoPlayer = (BelrotoVideoPlayer) findViewById(R.id.videoPlayer);

        in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        draggable_view = (DraggableView) findViewById(R.id.draggable_view);

        setSupportActionBar(toolbar_main);

        imgBackgroundView = (ImageSwitcher) findViewById(R.id.imgBackgroundView);
        videoPlayer.setBackgroundColor(Color.TRANSPARENT);
        // Both player initialisers run here, before any setVideo call in onResume or
        // onVideoDataFetched.
        videoPlayer.initializePlayer();
        videoPlayer.initializeCustomPlayer();

        listSearchResults.setVisibility(View.GONE);
        txtSearchTitle.setVisibility(View.GONE);
        // The panel stays hidden until the first video details arrive.
        draggable_view.setVisibility(View.GONE);
        draggable_view.initializeTimers();

        // The switcher needs a factory that creates its ImageViews. Each view fills the frame and
        // centre-crops, and the fades set below cross between the views whenever the blurred
        // thumbnail changes.
        imgBackgroundView.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                myView.setLayoutParams(layoutParams);
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                return myView;
            }
        });

        imgBackgroundView.setInAnimation(in);
        imgBackgroundView.setOutAnimation(out);

        // RegisterApp is given the messaging instance and the app version code, and is started
        // with execute().
        new RegisterApp(getApplicationContext(), GCM, functions.getAppVersionCode()).execute();

        findViewById(R.id.layoutVideoInfoBig).setBackgroundColor(Color.TRANSPARENT);
        txtsearchError.setTypeface(tfMedium);
        txtSearchTitle.setTypeface(tfMedium);
        txtVideoTitleBig.setTypeface(tfMedium);
        draggable_view.setClickToMaximizeEnabled(true);
        videoPlayer.setListener(this);
        imgbtnShareFeatured.setOnClickListener(this);
        imgbtnShare.setOnClickListener(this);

        // Reports a screen view for each selected tab: tab 0 as homepage, then the feed and
        // leaderboard tabs by their stored positions, and any other tab as playlist_N. Every page
        // change first calls changeTimelineView on the leaderboard fragment, and selecting the
        // leaderboard tab also refetches its data.
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;

                if (leaderboardFragment != null) {
                    leaderboardFragment.changeTimelineView();
                }

                if (position == 0) {
                    functions.sendScreenAnalyticsPage("homepage");
                } else if (socialFeedPosition == position) {
                    functions.sendScreenAnalyticsPage("feed");
                } else if (leaderboardPositionMain == position && leaderboardFragment != null) {
                    functions.sendScreenAnalyticsPage("leaderboard");
                    leaderboardFragment.fetchLeaderboardAgain();
                } else {
                    functions.sendScreenAnalyticsPage("playlist_" + position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A row picked under the player becomes the current index in the same playlist. The list
        // is re-bound to mark it, and that video's details are requested.
        listBottomPlayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                functions.sendScreenAnalyticsRandom("video_start", "list_under_videoplayer");
                functions.sendEventAnalytics("video", "list_under_videoplayer_click/video_" + currentPlaylist.videos.get(position).videoObjectsString.get("id") + "/video_pos_" + position);
                currentIndex = position;
                playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this,
                        currentPlaylist, currentIndex);
                playlistModeAdapter.notifyDataSetChanged();
                listBottomPlayer.setAdapter(playlistModeAdapter);
                listBottomPlayer.setSelectionFromTop(currentIndex, 0);
                dataFetcher.fetchVideoDetails(currentPlaylist.videos.get(currentIndex));
            }
        });

        // Handles taps in the search list. After hiding the keyboard it waits 300 ms, then
        // maximizes the panel. The title's visibility tells which list is shown. Visible means the
        // weekly most-watched list, and the tapped video plays within that playlist. Gone means
        // search results, and the tapped video first gets a playlist of similar videos.
        listSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                currentIndex = position;
                InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (!draggable_view.isMaximized()) {
                            draggable_view.maximize();
                        }

                        if (txtSearchTitle.getVisibility() == View.VISIBLE) {
                            functions.sendScreenAnalyticsRandom("video_start", "weekly_most_watched");
                            functions.sendEventAnalytics("video", "weekly_most_watched_click/video_" + weeklyMostWatchedPL.videos.get(position).videoObjectsString.get("id") + "/video_pos_" + position);
                            currentPlaylist = weeklyMostWatchedPL;
                            playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this,
                                    currentPlaylist, currentIndex);
                            weeklyMostWatchedAdapter.notifyDataSetChanged();
                            listBottomPlayer.setAdapter(playlistModeAdapter);
                            dataFetcher.fetchVideoDetails(weeklyMostWatchedPL.videos.get(position));
                        } else if (txtSearchTitle.getVisibility() == View.GONE && searchedVideosPL != null) {
                            functions.sendScreenAnalyticsRandom("video_start", "search_result");
                            functions.sendEventAnalytics("video", "search_result_click/video_" + searchedVideosPL.videos.get(position).videoObjectsString.get("id") + "/video_pos_" + position);
                            currentVideo = searchedVideosPL.videos.get(position);
                            currentIndex = 0;
                            // Similars are fetched before playback. onSimilarVideosFetched then
                            // requests details for currentVideo, so the video starts at index 0 of
                            // its new playlist.
                            dataFetcher.fetchVideoSimilars(searchedVideosPL.videos.get(position), cameFromNotification);
                        }
                    }
                }, 300);
            }
        });

        // Keeps the player visibility, component colours and allowed orientation in step with the
        // panel. When isClickedMinimize reports true, onMaximized only calls setClickedtoMinimize
        // and does nothing else. onMinimized treats isClickedMaximize the same way.
        draggable_view.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                if (draggable_view.isClickedMinimize()) {
                    draggable_view.setClickedtoMinimize();
                } else {
                    if (draggable_view.isMinimized()) {
                        functions.sendEventAnalytics("panel", "maximized");
                    }
                    functions.colorComponentsDark(MainActivity.this);
                    videoPlayer.setVisibility(View.VISIBLE);
                    // The sensor is followed: the screen may rotate only while the panel
                    // is maximized, because onCreate locks portrait.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }

            @Override
            public void onMinimized() {
                if (draggable_view.isClickedMaximize()) {
                    draggable_view.setClickedtoMaximize();
                } else {
                    functions.sendEventAnalytics("panel", "minimized");
                    functions.colorComponentsNormal(MainActivity.this);

                    // After a drag down, the player reappears and portrait is locked 300 ms later,
                    // but only when the second view's alpha is below 0.15.
                    if (draggable_view.getSecondViewAlpha() < 0.15) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoPlayer.setVisibility(View.VISIBLE);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }, 300);

                    }
                }
            }

            @Override
            public void onClosedToLeft() {
                // Closing the panel to either side lets the screen sleep again and pauses
                // playback. It also marks the panel as gone, so the next video reopens it
                // maximized, and empties the back history.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                functions.sendEventAnalytics("panel", "closed_to_left");
                draggableViewGone = true;
                if (videoPlayer != null) {
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }

                backPressedVideoAL.clear();
                backIds.clear();
                backPressedPlaylistAL.clear();
                backPressedPositionAL.clear();
                backPressedStatusAL.clear();
            }

            @Override
            public void onClosedToRight() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                functions.sendEventAnalytics("panel", "closed_to_right");
                draggableViewGone = true;
                if (videoPlayer != null) {
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }

                backPressedVideoAL.clear();
                backIds.clear();
                backPressedPlaylistAL.clear();
                backPressedPositionAL.clear();
                backPressedStatusAL.clear();
            }

            @Override
            public void onTouchListener() {
                // While dragging, the player is hidden and portrait is locked in two cases. One is
                // a panel that is not minimized whose second view has started to appear (alpha
                // below 0.99). The other is a minimized panel whose second view is still partly
                // visible (alpha above 0.1).
                draggable_view.setSeekBarStatus(videoPlayer.areContolsVisible());
                if (draggable_view.getSecondViewAlpha() < 0.99 && !draggable_view.isMinimized()) {
                    videoPlayer.setVisibility(View.INVISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (draggable_view.isMinimized() && draggable_view.getSecondViewAlpha() > 0.1) {
                    videoPlayer.setVisibility(View.INVISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void smoothSlide() {

            }

            // Moves started by a click hide the player; the end callbacks of the panel show it
            // again.
            @Override
            public void clickedToMinimize() {
                videoPlayer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void clickedToMaximize() {
                videoPlayer.setVisibility(View.INVISIBLE);
            }
        });

        // Watches raw device angles from 0 to 359 and is enabled only by the full-screen button.
        // In full screen with the display at ROTATION_90, a reading between 200 and 300 arms
        // secondOrientation. A later reading below 100 or above 330, such as 350 when the device
        // is upright again, leaves full screen and locks portrait, then hands control back to the
        // sensor after 1 s.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        //Landscape
                        if (isFullScreen) {
                            if (orientation > 200 && orientation < 300)
                                secondOrientation = true;

                            if ((orientation < 100 || orientation > 330) && secondOrientation) {
                                orientationListener.disable();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                disableFullscreen();
                                secondOrientation = false;
                                forcedFullScreen = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    }
                                }, 1000);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Tablets start with the same fixed 800 top height that disableFullscreen restores.
        if (Functions.isTablet(MainActivity.this)) {
            draggable_view.setTopViewHeight(800);
        }

    }

    /**
     * Opens LiveActivity for the channel when both the live details and the channel details are
     * known, and otherwise does nothing. The stream, viewer, chat and ttl extras are added only
     * for an active stream. A hashtag is added only on the twitter chat platform, and chat status
     * decides between the disabled message and the room and server. A stored leaderboard user also
     * triggers the lbLive event.
     */
    public void goToLive() {
        if (liveDetails != null && CD != null) {
            Intent liveIntent = new Intent(MainActivity.this, LiveActivity.class);
            liveIntent.putExtra("channelName", CD.channelDetailsObject.get("urlname"));
            liveIntent.putExtra("streamStatus", liveDetails.getStatus());

            if (liveDetails.getStatus().equals("active")) {

                liveIntent.putExtra("channelAvatar", CD.channelDetailsObject.get("avatar"));
                liveIntent.putExtra("liveUrl", liveDetails.getStreamValues().get("hls"));

                liveIntent.putExtra("numOfAvatars", liveDetails.getChatValues().get("numAvatars"));
                liveIntent.putExtra("numOfComments", liveDetails.getChatValues().get("numComments"));
                liveIntent.putExtra("fadeOutSpeed", liveDetails.getChatValues().get("fadeOutSpeed"));
                liveIntent.putExtra("viewers", liveDetails.getViewers());

                liveIntent.putExtra("chatStatus", liveDetails.getChatValues().get("status"));
                liveIntent.putExtra("chatPlatform", liveDetails.getChatValues().get("platform"));

                if (liveDetails.getChatValues().get("platform").equals("twitter"))
                    liveIntent.putExtra("chatHashtag", liveDetails.getChatValues().get("hashtag"));

                if (liveDetails.getChatValues().get("status").equals("disabled")) {
                    liveIntent.putExtra("chatMessage", liveDetails.getChatValues().get("message"));
                } else {
                    liveIntent.putExtra("chatRoom", liveDetails.getChatValues().get("room"));
                    liveIntent.putExtra("chatServer", liveDetails.getChatValues().get("server"));
                }

                // Time to live
                liveIntent.putExtra("ttl", liveDetails.getTtl());
            }

            if (!localStorage.getString("leaderboard_userid", "").equals("")) {
                functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLive", currentVideo, events));
                Log.i("VRequest", "lbLive Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLive", currentVideo, events));
            }

            startActivity(liveIntent);
        }
    }

    /**
     * Turns full screen on when the new configuration is landscape and off when it is portrait,
     * adding or clearing the window's full-screen flag to match.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            enableFullscreen();
            functions.sendEventAnalytics("orientation", "fullscreen_by_orientation_change");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            disableFullscreen();
            functions.sendEventAnalytics("orientation", "normal_screen_by_orientation_change");
        }
    }

    /**
     * Keeps the screen on and refreshes branding and controls on every start. The reporting block
     * runs only on the first start after new details load. It records the start time, sends the
     * comScore URL, the start event and analytics, and lbWatch for a leaderboard user. It then
     * hands over from videoStarted to videoPlaying.
     */
    @Override
    public void onVideoStarted(long total, int changed) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayer.showBelrotoBranding(isFullScreen);
        videoPlayer.setVideoControls();

        if (videoStarted) {
            functions.playerEventsSet("starttime", currentVideo, total);

            try {
                functions.sendRequest(functions.comscoreURL(currentVideo.videoObjectsString.get("title")));
            } catch (IOException e) {
                e.printStackTrace();
            }

            functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "start", currentVideo, events));
            functions.sendEventAnalytics("player", "player_success/video_" + currentVideo.videoObjectsString.get("id"));
            Log.i("VRequest", "Start Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "start", currentVideo, events));

            if (!localStorage.getString("leaderboard_userid", "").equals("")) {
                functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbWatch", currentVideo, events));
                Log.i("VRequest", "lbWatch Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbWatch", currentVideo, events));
            }

            videoStarted = false;
            videoPlaying = true;
        }

        videoPlayer.hideControls();
    }

    /**
     * Runs its reporting part once per playing video. It advances the playlist, records streamtime
     * in whole seconds (a position of 93500 ms gives 93), and sends the complete event.
     */
    @Override
    public void onVideoCompleted() {
        if (videoPlaying) {
            videoPlayer.hideControls();
            onNextandCompleteEvent();
            videoPlaying = false;

            currentVideo.paramsObject.put("streamtime", "" + videoPlayer.getCurrentPosition() / 1000);

            Log.i("VRequest", "Complete Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "complete", currentVideo, events));
            functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "complete", currentVideo, events));
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayer.hideControls();
    }

    /**
     * Sends one error event per loaded video, chosen by the video's method value: dash gets V_110
     * and any other method gets V_102. A video without a method value sends nothing.
     */
    @Override
    public void onVideoError() {
        if (currentVideo != null && currentVideo.videoObjectsString.get("method") != null) {
            if (!errorRequestSent) {
                if (currentVideo.videoObjectsString.get("method").equals("dash")) {
                    Log.i("VRequest", "Error110 Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "V_110", currentVideo, events));
                    functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "V_110", currentVideo, events));
                } else {
                    Log.i("VRequest", "Error102 Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "V_102", currentVideo, events));
                    functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "V_102", currentVideo, events));
                }
                errorRequestSent = true;
            }
        }
    }

    /**
     * Sends the next-button event for the current screen mode, then advances exactly as on
     * completion.
     */
    @Override
    public void onNextVideoPressed() {
        if (isFullScreen)
            functions.sendEventAnalytics("player", "next_button_fullscreen");
        else
            functions.sendEventAnalytics("player", "next_button_normal");

        onNextandCompleteEvent();
    }

    boolean forcedFullScreen = false;

    @Override
    public void onExitEnterFullscreen() {
        if (isFullScreen) {
            // Leaving full screen also clears forcedFullScreen and secondOrientation, so the
            // orientation listener starts unarmed the next time.
            forcedFullScreen = false;
            secondOrientation = false;
            disableFullscreen();
            functions.sendEventAnalytics("player", "fullscreen_off_click");
            videoPlayer.hideControls();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Portrait is forced first so the screen leaves landscape, then the sensor is restored
            // after 1.5 s.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 1500);
        } else {
            functions.sendEventAnalytics("player", "fullscreen_on_click");
            // The resulting configuration change calls
            // enableFullscreen, and the listener is started to catch the turn back.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationListener.enable();
        }
    }

    /**
     * Flips statusHighDefinition, passes the new value to the player, and sends one analytics
     * event for each direction and screen mode.
     */
    @Override
    public void onClickHD() {
        videoPlayer.hideControls();
        if (!statusHighDefinition) {
            statusHighDefinition = true;
            videoPlayer.setHighDefinitionPlayback(true);
            if (this.isFullScreen)
                functions.sendEventAnalytics("player", "hd_on_fullscreen");
            else
                functions.sendEventAnalytics("player", "hd_on_normal");
        } else {
            statusHighDefinition = false;
            videoPlayer.setHighDefinitionPlayback(false);
            if (this.isFullScreen)
                functions.sendEventAnalytics("player", "hd_off_fullscreen");
            else
                functions.sendEventAnalytics("player", "hd_off_normal");
        }
    }

    @Override
    public void onPlayerFailed() {
    }

    /**
     * The player is hidden before the panel minimizes, and the panel callbacks show it again.
     */
    @Override
    public void onMinimizeClicked() {
        functions.sendEventAnalytics("panel", "minimized_by_player_button");
        videoPlayer.hideControls();
        videoPlayer.setVisibility(View.INVISIBLE);
        draggable_view.minimize();
    }

    /**
     * Play keeps the screen on and pause lets it sleep. Both report the button together with the
     * current screen mode.
     */
    @Override
    public void onPlayClicked() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen)
            functions.sendEventAnalytics("player", "play_button_fullscreen");
        else
            functions.sendEventAnalytics("player", "play_button_normal");
    }

    @Override
    public void onPauseClicked() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen)
            functions.sendEventAnalytics("player", "pause_button_fullscreen");
        else
            functions.sendEventAnalytics("player", "pause_button_normal");
    }

    /**
     * Each player share button sends to one named app, using the same texts as shareAction.
     * shareClicked is set around the launch and reset with a toast when the app is missing.
     */
    @Override
    public void onWhatsAppClicked() {
        final Intent shareIntentDialog = new Intent(android.content.Intent.ACTION_SEND);

        functions.sendEventAnalytics("share", "player_whatsapp_fullscreen_click");
        shareIntentDialog.setType("text/plain");
        shareIntentDialog.setPackage("com.whatsapp");
        shareIntentDialog.putExtra(Intent.EXTRA_TEXT,
                currentVideo.videoObjectsString.get("title") + " - http://izl.sn/"
                        + currentVideo.videoObjectsString.get("id") + " - "
                        + getResources().getString(R.string.app_name)
                        + " Uygulamasını Indir: http://" + app_share_whatsapp);
        try {
            shareClicked = true;
            startActivity(shareIntentDialog);
        } catch (android.content.ActivityNotFoundException ex) {
            shareClicked = false;
            Toast.makeText(this, "WhatsApp bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFBClicked() {
        functions.sendEventAnalytics("share", "player_facebook_fullscreen_click");
        Intent shareIntentDialog = new Intent(android.content.Intent.ACTION_SEND);
        shareIntentDialog.setType("text/plain");
        shareIntentDialog.setPackage("com.facebook.katana");
        shareIntentDialog.putExtra(Intent.EXTRA_TEXT, "http://izl.sn/" + currentVideo.videoObjectsString.get("id"));
        try {
            shareClicked = true;
            startActivity(shareIntentDialog);
        } catch (android.content.ActivityNotFoundException ex) {
            shareClicked = false;
            Toast.makeText(this, "Facebook bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTwitterClicked() {
        functions.sendEventAnalytics("share", "player_twitter_fullscreen_click");
        Intent shareIntentDialog = new Intent(android.content.Intent.ACTION_SEND);
        shareIntentDialog.setType("text/plain");
        shareIntentDialog.setPackage("com.twitter.android");

        PrefsManager prefs = new PrefsManager(this);

        // Uses the same handle rule as the other Twitter shares: the part after the last slash of
        // the stored link is tagged, and a link with no slash adds no text.
        if (prefs.getString("social_twitter", null) != null && prefs.getString("social_twitter", "").length() >= 5) {

            String str = prefs.getString("social_twitter", "");

            if (str != null && str.length() > 0) {
                int endIndex = str.lastIndexOf("/");
                if (endIndex != -1) {
                    String newstr = str.substring(endIndex + 1, str.length());
                    shareIntentDialog.putExtra(Intent.EXTRA_TEXT, currentVideo.videoObjectsString.get("title") + " - izl.sn/"
                            + currentVideo.videoObjectsString.get("id") + " - Uygulamayı Indir: "
                            + app_share_twitter + " @" + newstr + " @belroto");
                }
            }
        } else {
            shareIntentDialog.putExtra(Intent.EXTRA_TEXT, currentVideo.videoObjectsString.get("title") + " - izl.sn/"
                    + currentVideo.videoObjectsString.get("id") + " - Uygulamayı Indir: "
                    + app_share_twitter + " @belroto");
        }
        try {
            shareClicked = true;
            startActivity(shareIntentDialog);
        } catch (android.content.ActivityNotFoundException ex) {
            shareClicked = false;
            Toast.makeText(this, "Twitter bu cihazda yüklü değil.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMMSClicked() {
        final Intent shareIntentDialog = new Intent(android.content.Intent.ACTION_SEND);
        functions.sendEventAnalytics("share", "player_mms_fullscreen_click");
        shareIntentDialog.setType("text/plain");
        // SMS is addressed by a fixed package name, and when that package is missing the catch
        // shows a toast instead.
        shareIntentDialog.setPackage("com.android.mms");
        shareIntentDialog.putExtra(Intent.EXTRA_TEXT,
                currentVideo.videoObjectsString.get("title")
                        + " - http://izl.sn/"
                        + currentVideo.videoObjectsString.get("id") + " - "
                        + getResources().getString(R.string.app_name)
                        + " Uygulamasını Indir: http://" + app_share_sms);
        try {
            shareClicked = true;
            startActivity(shareIntentDialog);
        } catch (android.content.ActivityNotFoundException ex) {
            shareClicked = false;
            Toast.makeText(this, "SMS bu cihazda aktif değil.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Final step of the startup chain. It stores the channel details and tab positions and loads
     * the share-link suffixes. Then, on the UI thread, it sets up live polling, builds the tab
     * pager and loads the cover and avatar. After 1 s it hides the splash, handles notification
     * extras and decides whether this launch may show the rating dialog.
     */
    @Override
    public void onChannelDetailsParsed(final ChannelDetails CDN, int socialFeedPos, int leaderboardPosition) {

        CD = CDN;
        // Fetcher positions are shifted by one because tab 0 is the homepage, so a feed at fetcher
        // position 2 becomes tab 3.
        socialFeedPosition = socialFeedPos + 1;
        leaderboardPositionMain = leaderboardPosition + 1;

        app_share_email = localStorage.getString("app_share_email", "");
        app_share_facebook = localStorage.getString("app_share_facebook", "");
        app_share_facebook_messenger = localStorage.getString("app_share_facebook_messenger", "");
        app_share_gmail = localStorage.getString("app_share_gmail", "");
        app_share_sms = localStorage.getString("app_share_sms", "");
        app_share_twitter = localStorage.getString("app_share_twitter", "");
        app_share_whatsapp = localStorage.getString("app_share_whatsapp", "");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Search stays visible only when settings.search is exactly true. The key has to
                // be present in the map.
                if (!CD.channelDetailsObject.get("settings.search").equals("true")) {
                    searchItem.setVisible(false);
                }

                // settings.liveInterval is in seconds. A missing key leaves ttlLive at 0, which
                // disables polling.
                if (CD.channelDetailsObject.get("settings.liveInterval") != null)
                    ttlLive = Integer.parseInt(CD.channelDetailsObject.get("settings.liveInterval"));

                if (ttlLive != 0) {
                    ttlLive = ttlLive * 1000;

                    liveDataFetcher = new DataFetcher(getApplicationContext());
                    // This listener ignores every result except live results, so polled fetches
                    // never rebuild the screen.
                    liveDataFetcher.setListener(new DataFetcher.Listener() {
                        @Override
                        public void onChannelDetailsParsed(ChannelDetails channelDetails, int socialFeedPos, int leaderboardPos) {

                        }

                        @Override
                        public void onWidgetPlaylistFetched(Playlist P, Playlist P2) {

                        }

                        @Override
                        public void onUserPlaylistFetched(Playlist P, Playlist P2) {

                        }

                        @Override
                        public void onPlayerEventsFetched(PlayerEvents E) {

                        }

                        @Override
                        public void onVideoDataFetched(Video V, long loadTime) {

                        }

                        @Override
                        public void onVideoDataParseFailed(String V_ID) {

                        }

                        @Override
                        public void onVideoDataReadFailed(String V_ID) {

                        }

                        @Override
                        public void onVideoSearched(Playlist P) {

                        }

                        @Override
                        public void onWeeklyMostWatchedFetched(Playlist P) {

                        }

                        @Override
                        public void onSimilarVideosFetched(Playlist P) {

                        }

                        @Override
                        public void onLiveEventsFetched(final LiveDetails LD) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When a stream is already known, a result with no status
                                    // changes nothing. Otherwise, an active, error-free result
                                    // keeps the item visible and replaces the details, while any
                                    // other result hides the item and clears the details. When no
                                    // stream is known, the result is adopted first and dropped
                                    // again unless it is active and error-free.
                                    if (MainActivity.liveDetails != null) {
                                        if (LD.getStatus() != null) {
                                            if (LD.getError().equals("false") && LD.getStatus().equals("active")) {
                                                liveItem.setVisible(true);
                                                MainActivity.liveDetails = LD;
                                            } else {
                                                liveItem.setVisible(false);
                                                MainActivity.liveDetails = null;
                                            }
                                        }
                                    } else {
                                        MainActivity.liveDetails = LD;
                                        if (MainActivity.liveDetails.getError().equals("false") && MainActivity.liveDetails.getStatus().equals("active")) {
                                            liveItem.setVisible(true);
                                        } else {
                                            liveItem.setVisible(false);
                                            MainActivity.liveDetails = null;
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSocialFeedFetched(ArrayList<SocialFeedItem> list) {

                        }

                        @Override
                        public void onLeaderBoardPointTableFetched(ArrayList<LeaderboardPointTableItem> list) {

                        }

                        @Override
                        public void onUserSavedUser(LeaderboardUser leaderboardUser) {

                        }

                        @Override
                        public void onTimelineFetched(ArrayList<LeaderboardUser> list, LeaderboardUser leaderboardUser) {

                        }
                    });

                    // The first poll runs immediately. timerWorks is set inside the task, so it
                    // becomes true on the first run.
                    liveTimer = new Timer();
                    liveTimer.scheduleAtFixedRate(new TimerTask() {
                        public void run() {
                            timerWorks = true;
                            Log.i("Live", "Main timer works every " + ttlLive + " seconds.");
                            liveDataFetcher.fetchLiveDetails(false);
                        }
                    }, 0, ttlLive);

                }

                // Text colours are derived from the channel's primary and secondary colours. Both
                // keys must hold strings that Color.parseColor accepts.
                textColor = functions.determineTextColor(Color.parseColor(CD.channelDetailsObject.get("color")));
                textColorSecondary = functions.determineTextColor(Color.parseColor(CD.channelDetailsObject.get("colorSecondary")));
                PagerModelManager modelManager = new PagerModelManager();

                // If the fragment list contains a leaderboard fragment, it is kept so page
                // changes, back presses and notifications can reach it.
                List<Fragment> fragmentList = functions.getFragments(CD.channelDetailsObject.get("avatar"), liveDetails, CD);
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (fragmentList.get(i) instanceof LeaderboardFragment) {
                        leaderboardFragment = (LeaderboardFragment) fragmentList.get(i);
                    }
                }
                modelManager.addCommonFragment(fragmentList, functions.getTitles(CD));
                fragment_adapter = new ModelPagerAdapter(getSupportFragmentManager(), modelManager);
                viewPager.setAdapter(fragment_adapter);
                pagerSlidingTabStrip.setViewPager(viewPager);

                // The tab strip's first child holds one TextView per tab. Each one gets a touch
                // listener that resets the leaderboard view, and 1 s later reports the
                // now-selected tab if it differs from the last reported one. Returning false
                // leaves the touch for the tab strip to handle.
                LinearLayout layout = (LinearLayout) pagerSlidingTabStrip.getChildAt(0);
                for (int i = 0, count = layout.getChildCount(); i < count; i++) {
                    final TextView tv = (TextView) layout.getChildAt(i);
                    tv.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (leaderboardFragment != null) {
                                    leaderboardFragment.changeTimelineView();
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!(touchedPagePosition == pagePosition)) {
                                            Log.i("page_slider", leaderboardPositionMain + " " + socialFeedPosition);
                                            touchedPagePosition = pagePosition;
                                            if (pagePosition == 0) {
                                                functions.sendEventAnalytics("pager_slider", "homepage_click");
                                            } else if (pagePosition == socialFeedPosition) {
                                                functions.sendEventAnalytics("pager_slider", "feed_click");
                                            } else if (pagePosition == leaderboardPositionMain) {
                                                functions.sendEventAnalytics("pager_slider", "leaderboard_click");
                                            } else {
                                                functions.sendEventAnalytics("pager_slider", "playlist_" + pagePosition + "_click");
                                            }
                                        }
                                    }
                                }, 1000);
                            }
                            return false;
                        }
                    });
                }

                // Up to 10 pages on each side are kept, so switching between tabs does not rebuild
                // their fragments.
                viewPager.setOffscreenPageLimit(10);

                // The cover loads only when the cover_available resource string is 1; otherwise
                // the cover view is removed from the layout.
                if (getResources().getString(R.string.cover_available).equals("1")) {
                    Picasso.with(MainActivity.this)
                            .load(CD.channelDetailsObject.get("cover"))
                            .into(imgCover);
                } else
                    imgCover.setVisibility(View.GONE);

                // The avatar is loaded resized to 100 × 100 and cropped to a circle.
                Picasso.with(MainActivity.this)
                        .load(CD.channelDetailsObject.get("avatar"))
                        .resize(100, 100)
                        .transform(new CropCircleTransformation())
                        .into(imgAvatar);

                txtChannelName.setText(CD.channelDetailsObject.get("name"));

                applyTheme();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (functions == null)
                            functions = new Functions(getApplicationContext());

                        functions.colorComponentsNormal(MainActivity.this);

                        layoutSplash.setAnimation(myFadeOutAnimation);
                        layoutSplash.setVisibility(View.GONE);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                splashCountdownTimer.cancel();
                            }
                        });

                        functions.sendScreenAnalyticsPage("homepage");


                        // Splash time buckets: below 5000 ms is between_0_5, 5000 to 9999 is
                        // between_5_10, and 10000 or more is between_10_15. For example, 6500 ms
                        // falls in the middle bucket.
                        if (startTime < 5000) {
                            functions.sendEventAnalytics("splash", "between_0_5");
                        } else if (startTime < 10000 && startTime >= 5000) {
                            functions.sendEventAnalytics("splash", "between_5_10");
                        } else {
                            functions.sendEventAnalytics("splash", "between_10_15");
                        }

                        functions.sendTimingAnalytics(startTime, "splash");
                        startTime = 0;

                        // Notification extras count only when a date extra is present. The first
                        // matching key wins, in this order: videoID, playlistID, live, socialFeed,
                        // leaderboard, and otherwise a custom notification.
                        if (getIntent().getExtras() != null) {
                            if (getIntent().getStringExtra("date") != null) {
                                String date = getIntent().getStringExtra("date");

                                functions.colorComponentsDark(MainActivity.this);

                                if (!localStorage.getString("leaderboard_userid", "").equals("")) {
                                    functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbNotification", currentVideo, events));
                                    Log.i("VRequest", "lbNotification Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbNotification", currentVideo, events));
                                }

                                // The notification video starts as a Video that holds only its id.
                                // Its details load with cameFromNotification set, so
                                // onVideoDataFetched fetches its similars. onSimilarVideosFetched
                                // then requests the details again, and that second load plays the
                                // video.
                                if (getIntent().getStringExtra("videoID") != null) {

                                    Video V = new Video();
                                    V.videoObjectsString.put("id", getIntent().getStringExtra("videoID"));

                                    currentVideo = V;
                                    cameFromNotification = true;
                                    dataFetcher.fetchVideoDetails(currentVideo);

                                    if (getIntent().getStringExtra("custom") != null)
                                        functions.sendEventAnalytics("custom_notification", "notification_click_" + date);
                                    else
                                        functions.sendEventAnalytics("notification", "notification_click_" + date);


                                } else if (getIntent().getStringExtra("playlistID") != null) {

                                    dataFetcher.fetchUserListData(getIntent().getStringExtra("playlistID"));

                                    if (getIntent().getStringExtra("custom") != null)
                                        functions.sendEventAnalytics("custom_notification", "notification_click_" + date);
                                    else
                                        functions.sendEventAnalytics("notification", "notification_click_" + date);

                                } else if (getIntent().getStringExtra("live") != null) {

                                    functions.sendEventAnalytics("live", "notification_click_" + date);

                                    goToLive();

                                } else if (getIntent().getStringExtra("socialFeed") != null) {

                                    functions.colorComponentsNormal(MainActivity.this);

                                    viewPager.setCurrentItem(socialFeedPosition);
                                    functions.sendEventAnalytics("social_feed", "notification_click_" + getIntent().getStringExtra("service") + "_" + date);

                                } else if (getIntent().getStringExtra("leaderboard") != null && leaderboardFragment != null) {

                                    functions.colorComponentsNormal(MainActivity.this);

                                    // The fragment fields are set before the tab switch, so they
                                    // are in place when the page is selected.
                                    leaderboardFragment.cameFromNotif = true;
                                    leaderboardFragment.notifString = getIntent().getStringExtra("leaderboard");

                                    viewPager.setCurrentItem(leaderboardPositionMain);
                                    functions.sendEventAnalytics("leaderboard", "notification_click_" + getIntent().getStringExtra("leaderboard") + "_" + date);

                                } else {
                                    functions.colorComponentsNormal(MainActivity.this);
                                    functions.sendEventAnalytics("custom_notification", "notification_click_" + date);
                                }

                            }
                        }

                        // Rating schedule: settings.rating.session is compared with a per-launch
                        // counter stored as settings.rating.session.tmp. An empty or changed
                        // stored session restarts the count at 1 with 0 videos. For the same
                        // session, a setting of 1 allows a prompt until tmp becomes -1, while
                        // larger settings add one per launch until tmp equals the setting.
                        if (localStorage.getString("settings.rating.session", "").equals("")) {
                            localStorage.save("settings.rating.session", CD.channelDetailsObject.get("settings.rating.session"));
                            localStorage.save("settings.rating.session.tmp", "1");
                            localStorage.save("settings.rating.video", "0");
                            CDratingPopupVideo = Integer.parseInt(CD.channelDetailsObject.get("settings.rating.video"));
                            ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));
                            if (CD.channelDetailsObject.get("settings.rating.session").equals("1") && localStorage.getString("settings.rating.session.tmp", "1").equals("1")) {
                                ratingShow = true;
                            }
                        } else if (localStorage.getString("settings.rating.session", "").equals(CD.channelDetailsObject.get("settings.rating.session"))) {
                            CDratingPopupVideo = Integer.parseInt(CD.channelDetailsObject.get("settings.rating.video"));
                            ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));
                            if (CD.channelDetailsObject.get("settings.rating.session").equals("1") && !localStorage.getString("settings.rating.session.tmp", "").equals("-1"))
                                ratingShow = true;
                            else if (!CD.channelDetailsObject.get("settings.rating.session").equals("1")) {
                                // Worked example with a session setting of 3: stored tmp 1 becomes
                                // 2 with no prompt, and on the next launch it becomes 3, which
                                // allows a prompt. After the prompt, onVideoDataFetched raises tmp
                                // to 4, which is neither below nor equal to 3, so later launches
                                // never prompt.
                                Integer tmpSession = Integer.parseInt(localStorage.getString("settings.rating.session.tmp", "0"));
                                if (tmpSession < Integer.parseInt(CD.channelDetailsObject.get("settings.rating.session"))) {
                                    tmpSession = tmpSession + 1;
                                    localStorage.save("settings.rating.session.tmp", "" + tmpSession);
                                }
                                if (tmpSession == Integer.parseInt(CD.channelDetailsObject.get("settings.rating.session"))) {
                                    ratingShow = true;
                                }
                            }
                        } else {
                            localStorage.save("settings.rating.session", CD.channelDetailsObject.get("settings.rating.session"));
                            localStorage.save("settings.rating.session.tmp", "1");
                            localStorage.save("settings.rating.video", "0");
                            CDratingPopupVideo = Integer.parseInt(CD.channelDetailsObject.get("settings.rating.video"));
                            ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));
                            if (CD.channelDetailsObject.get("settings.rating.session").equals("1"))
                                ratingShow = true;
                        }
                    }
                }, 1000);
            }
        });

    }

    /**
     * Uses the fetched playlist for the bottom list at currentIndex and requests currentVideo's
     * details. currentVideo must already be set for that request.
     */
    public void onWidgetPlaylistFetched(final Playlist P, Playlist P2) {
        currentPlaylist = P;
        isUserList = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex);
                listBottomPlayer.setAdapter(playlistModeAdapter);

                playlistModeAdapter.notifyDataSetChanged();
                dataFetcher.fetchVideoDetails(currentVideo);
            }
        });
    }

    /**
     * A user playlist starts at its first video, so it must hold at least one. The adapter marks
     * index 0, and that video's details are requested.
     */
    public void onUserPlaylistFetched(final Playlist P, Playlist P2) {

        currentPlaylist = P;
        isUserList = true;
        currentVideo = P.videos.get(0);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, 0);
                listBottomPlayer.setAdapter(playlistModeAdapter);
                playlistModeAdapter.notifyDataSetChanged();
                dataFetcher.fetchVideoDetails(currentVideo);
            }
        });
    }

    /**
     * First link of the startup chain. It stores the event configuration, sends the launch event,
     * and sends lbLaunch for a leaderboard user. Then it requests the weekly most-watched list.
     */
    public void onPlayerEventsFetched(PlayerEvents E) {
        events = E;

        functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "launch", currentVideo, events));
        Log.i("VRequest", "Launch Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "launch", currentVideo, events));

        if (!localStorage.getString("leaderboard_userid", "").equals("")) {
            functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLaunch", currentVideo, events));
            Log.i("VRequest", "lbLaunch Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLaunch", currentVideo, events));
        }

        dataFetcher.fetchWeeklyMostWatched();
    }

    /**
     * Runs for every detail load. A notification load only fetches similars. Any other load counts
     * the video and records history unless it is a back replay. It then loads a blurred thumbnail
     * backdrop, shows and maximizes the panel if needed, sends infoLoad with the load time, and
     * sets the video at position 0 with HD off. After that, the rating counter advances if this
     * launch may prompt.
     */
    public void onVideoDataFetched(final Video V, final long loadTime) {

        currentVideo = V;
        // A new video may report one error again.
        errorRequestSent = false;
        seeAllActivity = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                if (cameFromNotification) {
                    dataFetcher.fetchVideoSimilars(currentVideo, true);
                    cameFromNotification = false;
                } else {
                    videoWatchedCount++;

                    if (videoWatchedCount == 1) {
                        functions.sendEventAnalytics("video", "first_video_start");
                    }

                    if (videoWatchedCount == 2) {
                        functions.sendEventAnalytics("video", "second_video_start");
                    }

                    currentVideo = V;

                    // A video already in the history, or one replayed by back, is not appended
                    // again.
                    if (!cameFromBack && !backPressedVideoAL.contains(currentVideo)) {
                        backPressedPlaylistAL.add(currentPlaylist);
                        backPressedVideoAL.add(currentVideo);
                        backIds.add(currentVideo.videoObjectsString.get("id"));
                        backPressedPositionAL.add(currentIndex);
                    }

                    functions.sendEventAnalytics("player", "player_start/video_" + currentVideo.videoObjectsString.get("id"));

                    // The Target is kept in a field because Picasso holds targets only weakly, and
                    // a local one could be collected before the bitmap arrives.
                    target = new Target() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Log.i("****", "bitmap loaded");
                            // The switcher gets a lightly blurred copy (10 passed to the blur),
                            // and the top view gets the unblurred thumbnail.
                            imgBackgroundView.setImageDrawable(new BitmapDrawable(getResources(), FastBlur.blurImage(bitmap, 10)));
                            draggable_top_view.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errowDrawable) {
                            Log.i("Target", "bitmap failed");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            Log.i("Target", "on prepare load");
                        }
                    };

                    Picasso.with(MainActivity.this)
                            .load(V.videoObjectsString.get("thumbnailS"))
                            .into(target);

                    if (draggable_view.isMaximized())
                        functions.colorComponentsDark(MainActivity.this);

                    txtVideoTitleBig.setText(V.videoObjectsString.get("title"));

                    if (draggable_view.getVisibility() == View.GONE)
                        draggable_view.setVisibility(View.VISIBLE);

                    if (draggableViewGone) {
                        draggable_view.maximize();
                        draggableViewGone = false;
                    }

                    functions.playerEventsSet("loadtime", V, loadTime);
                    functions.sendRequest(functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "infoLoad", V, events));
                    Log.i("VRequest", "Loadtime Request Sent = " + functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "infoLoad", V, events));

                    if (!cameFromBack)
                        backPressedStatusAL.add(1);

                    currentPlayingTime = 0;

                    videoPlayer.setVideo(V, false);
                    videoPlayer.seekTo(0);
                    statusHighDefinition = false;
                    videoStarted = true;
                    videoPlaying = false;
                    // cameFromBack is set by onBackPressed when it replays a video and cleared only
                    // here, once the video it asked for has loaded.
                    cameFromBack = false;
                }

                // Worked example with settings.rating.video at 2 and a stored count of 0. The
                // first video makes the count 1, which is saved. The second makes it 2, which is
                // no longer below 2, so it is saved, the session counter moves on (or becomes -1
                // for a session of 1), and the dialog shows. Clearing ratingShow stops any further
                // counting this launch.
                if (ratingShow) {
                    ratingPopupVideo = ratingPopupVideo + 1;
                    if (CDratingPopupVideo > ratingPopupVideo) {
                        localStorage.save("settings.rating.video", "" + ratingPopupVideo);
                    } else {
                        localStorage.save("settings.rating.video", "" + ratingPopupVideo);
                        int tmpSession = Integer.parseInt(localStorage.getString("settings.rating.session.tmp", ""));
                        if (!CD.channelDetailsObject.get("settings.rating.session").equals("1")) {
                            tmpSession++;
                            localStorage.save("settings.rating.session.tmp", "" + tmpSession);
                            Log.i("Rating Popup", "After Add: " + tmpSession);
                        } else {
                            localStorage.save("settings.rating.session.tmp", "-1");
                        }
                        showRatingDialogBox();
                        ratingShow = false;
                    }
                }

            }
        });
    }

    /**
     * cameFromBack is set by onBackPressed when it replays a video, and consumed in
     * onVideoDataFetched.
     */
    boolean cameFromBack = false;

    /**
     * Failed loads are ignored, and the screen keeps its last state.
     */
    public void onVideoDataParseFailed(final String V_ID) {
    }

    public void onVideoDataReadFailed(final String V_ID) {
    }

    /**
     * Shows search results. Hiding the title marks the list as search results for the row click
     * handler. An empty result hides the list, shows the error text and reports search_no_results.
     */
    public void onVideoSearched(final Playlist P) {

        searchedVideosPL = P;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchedPlaylistAdapter = new VideoListAdapter(MainActivity.this, searchedVideosPL.videos, false);
                txtSearchTitle.setVisibility(View.GONE);

                if (searchedVideosPL.videos.size() == 0) {
                    listSearchResults.setVisibility(View.GONE);
                    txtsearchError.setVisibility(View.VISIBLE);
                    functions.sendEventAnalytics("search", "search_no_results");
                } else {
                    txtsearchError.setVisibility(View.GONE);
                    listSearchResults.setVisibility(View.VISIBLE);
                    listSearchResults.setAdapter(searchedPlaylistAdapter);
                    searchedPlaylistAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Second startup link. It keeps the weekly list as the default content of the search list,
     * then asks for live details.
     */
    public void onWeeklyMostWatchedFetched(final Playlist P) {

        weeklyMostWatchedPL = P;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weeklyMostWatchedAdapter = new VideoListAdapter(MainActivity.this, weeklyMostWatchedPL.videos, false);
                listSearchResults.setAdapter(weeklyMostWatchedAdapter);
                weeklyMostWatchedAdapter.notifyDataSetChanged();

                if (dataFetcher == null)
                    dataFetcher = new DataFetcher(getApplicationContext());

                dataFetcher.fetchLiveDetails(false);
            }
        });

    }

    /**
     * Makes the similars the current playlist and requests currentVideo's details, marking
     * currentIndex; after a search pick that index is 0.
     */
    public void onSimilarVideosFetched(final Playlist P) {

        currentPlaylist = P;
        similarVideosPL = P;
        isUserList = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                similarVideosAdapter = new PlaylistModeAdapter(MainActivity.this, similarVideosPL, currentIndex);
                listBottomPlayer.setAdapter(similarVideosAdapter);
                similarVideosAdapter.notifyDataSetChanged();
                dataFetcher.fetchVideoDetails(currentVideo);
            }
        });

    }

    /**
     * Third startup link. It keeps the details only for an error-free active stream. Any other
     * result clears them and hides the live item, while a null result or a missing error field
     * changes nothing. Channel details are requested in every case, outside the UI runnable.
     */
    public void onLiveEventsFetched(final LiveDetails LD) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LD != null) {
                    if (LD.getError() != null) {
                        if (LD.getError().equals("false")) {
                            if (LD.getStatus().equals("active")) {
                                liveDetails = LD;
                            } else {
                                liveDetails = null;
                                liveItem.setVisible(false);
                            }
                        } else {
                            liveDetails = null;
                            liveItem.setVisible(false);
                        }
                    }
                }
            }
        });

        dataFetcher.fetchChannelDetails();
    }

    public void onSocialFeedFetched(ArrayList<SocialFeedItem> list) {
    }

    public void onLeaderBoardPointTableFetched(ArrayList<LeaderboardPointTableItem> list) {
    }

    @Override
    public void onUserSavedUser(LeaderboardUser leaderboardUser) {
    }

    @Override
    public void onTimelineFetched(ArrayList<LeaderboardUser> list, LeaderboardUser leaderboardUser) {

    }

    /**
     * Runs two independent steps on every press. The first step handles search and leaving. With
     * search open and no history, it minimizes a maximized panel or goes back; with search open
     * and the panel closed or down, it closes search; with neither search nor a maximized panel,
     * it finishes. The second step handles the panel. It minimizes when the history holds at most
     * one video, leaves full screen, or replays the previous video from the history.
     */
    @Override
    public void onBackPressed() {
        boolean leaderboardState = false;

        if (leaderboardFragment != null) {
            leaderboardState = leaderboardFragment.getVisibility();
        }

        if (searchActive && backPressedVideoAL.size() < 1) {
            Log.i("onBackPressed", "1");
            if (!draggableViewGone && draggable_view.isMaximized()) {
                draggable_view.minimize();
                if (videoPlayer != null)
                    videoPlayer.hideControls();
            } else
                super.onBackPressed();
        } else if (searchActive && (draggableViewGone || !draggable_view.isMaximized())) {
            Log.i("onBackPressed", "2");
            searchActive = false;
            pagerSlidingTabStrip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            listSearchResults.setVisibility(View.GONE);
            // An empty adapter replaces the results, so nothing stale shows when the list becomes
            // visible again.
            listSearchResults.setAdapter(new VideoListAdapter(MainActivity.this, new ArrayList<Video>(), false));
            txtsearchError.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.GONE);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
        } else if (!draggable_view.isMaximized() && !searchActive) {
            finish();
            Log.i("onBackPressed", "3");
        }

        if (draggable_view.isMaximized() && backPressedVideoAL.size() <= 1 && !isFullScreen && draggable_view.getVisibility() == View.VISIBLE) {
            Log.i("onBackPressed", "4");
            draggable_view.minimize();
            if (videoPlayer != null) {
                videoPlayer.hideControls();
            }
        } else if (isFullScreen) {
            // Leaving full screen by back forces portrait first and gives control back to the
            // sensor after 1.5 s, just like the player button.
            Log.i("onBackPressed", "5");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 1500);
            disableFullscreen();
        } else if (backPressedPlaylistAL.size() == 2 && draggable_view.isMaximized() && !isFullScreen) {
            // Replay with history [A, B]: A is requested again with cameFromBack set so it is not
            // recorded again, its playlist and index are restored, and B's entries are removed,
            // leaving [A]. The next press then minimizes the panel.
            Log.i("onBackPressed", "6");
            cameFromBack = true;

            final Video v = backPressedVideoAL.get(0);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dataFetcher.fetchVideoDetails(v);

                    isUserList = true;
                    currentPlaylist = backPressedPlaylistAL.get(0);
                    currentIndex = backPressedPositionAL.get(0);
                    playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex);
                    listBottomPlayer.setAdapter(playlistModeAdapter);
                    listBottomPlayer.smoothScrollToPosition(currentIndex);
                    playlistModeAdapter.notifyDataSetChanged();
                }
            });

            backPressedPlaylistAL.remove(1);
            backPressedStatusAL.remove(1);
            backPressedVideoAL.remove(1);
            backPressedPositionAL.remove(1);

        } else if (backPressedVideoAL.size() > 2 && draggable_view.isMaximized() && !isFullScreen) {
            // With history [A, B, C], B (at size − 2) is replayed and C's entries are removed,
            // leaving [A, B].
            Log.i("onBackPressed", "7");
            cameFromBack = true;
            final Video v = backPressedVideoAL.get(backPressedVideoAL.size() - 2);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dataFetcher.fetchVideoDetails(v);

                    isUserList = true;
                    currentPlaylist = backPressedPlaylistAL.get(backPressedPlaylistAL.size() - 2);
                    currentIndex = backPressedPositionAL.get(backPressedPositionAL.size() - 2);
                    playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex);
                    listBottomPlayer.setAdapter(playlistModeAdapter);
                    listBottomPlayer.smoothScrollToPosition(currentIndex);
                    playlistModeAdapter.notifyDataSetChanged();
                }
            });

            backPressedPlaylistAL.remove(backPressedPlaylistAL.size() - 1);
            backPressedStatusAL.remove(backPressedStatusAL.size() - 1);
            backPressedVideoAL.remove(backPressedVideoAL.size() - 1);
            backPressedPositionAL.remove(backPressedPositionAL.size() - 1);
        } else if (leaderboardState) {
            // The leaderboard fragment's changeTimelineView is called when its getVisibility
            // reports true.
            Log.i("onBackPressed", "7");
            leaderboardFragment.changeTimelineView();
        } else if (!searchActive) {
            Log.i("onBackPressed", "8");
            super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * Clearing focus hides the keyboard. The query is then reported and searched, and returning
     * false lets the SearchView also run its default action.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        searchView.clearFocus();

        functions.sendScreenAnalyticsRandom("search", s);
        dataFetcher.fetchSearchedVideoDetails(s);

        return false;
    }

    /**
     * Typing alone does not start a search; only a submitted query does.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

}
