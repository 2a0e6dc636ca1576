/*
 * Plays a live HLS stream in a video player and shows a chat next to it, which is either an XMPP
 * multi-user chat room or a Twitter hashtag feed. timerTask polls the live feed endpoint, first
 * right away and then at the ttl period from the intent and from each response. Each response
 * picks one of four states (stream ended, chat disabled, Twitter chat, XMPP chat) and switches
 * views, connections and adapters to match. XMPP messages reach the screen through the listener
 * that addMessageListener attaches after liveChatLogin joins the room; the listener fills two
 * lists shared with the portrait and landscape adapters. onPause tears down the chat connection,
 * timers and lists and starts a five-minute countdown; onResume polls again and closes the screen
 * if that countdown ran out. Facebook and Twitter logins come back through onActivityResult and
 * are routed by the REQUEST_FACEBOOK and REQUEST_TWITTER state fields, not by the request code.
 */
package com.belroto.partnerajdapekkanofficial.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.adapters.LiveListViewLandscapeMessageAdapter;
import com.belroto.partnerajdapekkanofficial.adapters.LiveListViewMessageAdapter;
import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardPointTableItem;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.belroto.partnerajdapekkanofficial.models.LiveChatItem;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.partnerajdapekkanofficial.models.Playlist;
import com.belroto.partnerajdapekkanofficial.models.SocialFeedItem;
import com.belroto.partnerajdapekkanofficial.utils.API;
import com.belroto.partnerajdapekkanofficial.utils.DataFetcher;
import com.belroto.partnerajdapekkanofficial.utils.Functions;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.belroto.videoplayerforandroid.BelrotoVideoPlayer;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.TwitterSessionVerifier;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetViewFetchAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live player screen; of the listener callbacks declared after onClick, only onPlayerFailed and
 * onVideoStarted do any work, and the DataFetcher callbacks are all empty.
 */
public class LiveActivity extends AppCompatActivity implements BelrotoVideoPlayer.Listener,View.OnClickListener,DataFetcher.Listener{
    BelrotoVideoPlayer videoPlayer;
    ImageView imgTW;
    RelativeLayout customLiveLandscapeLayout,twitterLoginBox,layoutPortraitChatDisabled,layoutViewerCount,layoutMessagesFullscreen;
    RelativeLayout customLivePlayerLayout;
    Dialog dialog;
    DataFetcher dataFetcher;
    /**
     * timer runs the feed poll every ttlLong ms, timerLiveEvent sends a watch-time event every 10
     * seconds while the stream plays, and timerReload retries a failed HLS stream every 15
     * seconds.
     */
    Timer timer,timerLiveEvent,timerReload;
    /**
     * Filled from the launching intent in onCreate and overwritten by each successful feed
     * response in timerTask.
     */
    String liveUrl,viewers,streamStatus,chatStatus,chatServer,chatRoom,chatMessage;
    EditText editTextLandscapeMessage,editTextMessage;
    Animation out,in;
    DecimalFormat format;
    DecimalFormatSymbols symbols;
    /**
     * Zero until the first onVideoStarted after creation or after onPause; it stops a second start
     * from creating another watch-time timer.
     */
    int count =0;
    /**
     * "twitter" selects the tweet feed; any other value selects the XMPP room. The empty default
     * keeps the equals calls in onCreate from failing when the intent has no extras.
     */
    String chatPlatform ="";
    /**
     * Tells whether listViewMessages is currently bound to the tweet adapter; the XMPP branch of
     * timerTask clears it so a later switch back to Twitter binds the tweet adapter again.
     */
    boolean tweetAdapterSet=false;
    TwitterAuthClient twitterAuthClient;
    TextView txtViewMessage,txtPortraitChatDisabled,txtLandscapeViewUserCount,txtFeedDisabled,txtLoginTwitter;
    TextView txtViewMessageLandscape;
    /**
     * Loads and shows the tweets whose ids are in tweetIds; it is handed the whole list again
     * after every change.
     */
    TweetViewFetchAdapter adapter = new TweetViewFetchAdapter<>(this);
    SearchService searchService;
    TwitterApiClient twitterApiClient;
    /**
     * Tweet ids in the order they were added; search results skip ids already present, so the same
     * tweet is not listed twice.
     */
    List<Long> tweetIds=new ArrayList<>();
    public OkHttpClient client = new OkHttpClient();
    /**
     * Backs the portrait chat list; addMessageListener trims it to about numOfComments entries and
     * onPause clears it.
     */
    ArrayList<LiveChatItem> liveChatItems=new ArrayList<>();
    /**
     * Backs the landscape chat list; trimmed to at most seven entries so the fullscreen overlay
     * stays short.
     */
    ArrayList<LiveChatItem> liveChatItemsLandscape=new ArrayList<>();
    CallbackManager callbackmanager;
    XMPPTCPConnectionConfiguration conf;
    AbstractXMPPConnection connection;
    MultiUserChatManager manager;
    MultiUserChat mchat;
    String password,loginName,messageString;
    /**
     * Poll period: ttl is read as seconds and multiplied by 1000, and ttlLong holds the active
     * period in ms; zero means onResume polls once without a timer.
     */
    Integer ttl;
    long ttlLong;
    RelativeLayout layoutFeedDisabled;
    ImageView imgCloseLive;
    View loadingOverlay;
    Functions functions;
    PrefsManager localStorage;
    AlphaAnimation alphaAnimation,alphaFullAnimation;
    CountDownTimer cdTimer;
    StatusesService statusesService;
    TwitterCore twitterCore;
    TwitterAuthConfig twitterAuthConfig;
    TwitterSessionVerifier twitterSessionVerifier = new TwitterSessionVerifier();
    TwitterSession twitterSession;
    /**
     * REQUEST_TWITTER is a small state value: 10 idle, 11 while the Twitter login screen is open,
     * 13 after a failed tweet opened the composer, 12 once the reload after the composer has run.
     * liveTimeEvent counts watched seconds in steps of 10.
     */
    int REQUEST_TWITTER = 10,liveTimeEvent;
    TextWatcher txtViewMessageCountWatcher,txtViewMessageCountWatcher2;
    /**
     * chatHashtag is appended to every tweet and used as the search query for the tweet feed.
     */
    String chatHashtag="",error;
    /**
     * Whether the viewer count and message overlays are shown in fullscreen; each tap on the
     * player flips it.
     */
    boolean landscapeChatStatus = true;
    /**
     * Set to 1 by fbLogin so that onActivityResult hands the next result to the Facebook callback
     * manager.
     */
    int REQUEST_FACEBOOK = 0;
    /**
     * Set when the five-minute background countdown finishes; onResume then closes the screen.
     */
    boolean close_app=false;
    boolean isFullscreen=false;
    final Context context=this;
    ListView listViewLandscapeMessages,listViewMessages;
    /**
     * Default chat history length, replaced by the intent extra and by numComments in each XMPP
     * feed response.
     */
    int numOfComments=10;
    LiveListViewMessageAdapter listViewMessageAdapter;

    LiveListViewLandscapeMessageAdapter listViewLandscapeMessageAdapter;
    /**
     * listenerInitialized stops a second message listener being added to the same room and is
     * cleared whenever the room is left; vRequestSent makes a player failure handled once until
     * the video starts again; onFirstLogin keeps the poll from starting a chat login while a
     * Facebook login is in progress; paused mirrors the lifecycle.
     */
    boolean listenerInitialized=false,vRequestSent=false,onFirstLogin=false,paused=false;

    boolean playerFailed=false;



    /**
     * Routes login results by state flags rather than by requestCode, so a pending Facebook login
     * takes the result even when both flags are set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before a Facebook result is delivered, the chat lists are emptied so messages received
        // in the earlier guest session are dropped; the flag goes back to 0 so the next unrelated
        // result is not forwarded again.
        if (REQUEST_FACEBOOK==1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveChatItems.clear();
                    liveChatItemsLandscape.clear();
                    listViewMessageAdapter.notifyDataSetChanged();
                }
            });

                callbackmanager.onActivityResult(requestCode, resultCode, data);
                REQUEST_FACEBOOK=0;
        }

        // State 11 is set by the Twitter login button; it is reset to 10 before forwarding so the
        // auth client receives exactly one result per login.
        if (REQUEST_TWITTER == 11) {
            REQUEST_TWITTER=10;
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * In fullscreen, back returns to portrait instead of closing; otherwise it stops the
     * watch-time timer and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            functions.sendEventAnalytics("live", "normal_screen_by_back");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Forcing portrait triggers onConfigurationChanged, which hides the landscape layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Sensor orientation is restored only after 1.5 seconds, so the forced portrait switch
            // settles before the device orientation is followed again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 1500);
            disableFullscreen();
        }
        else {
            if (timerLiveEvent != null) {
                timerLiveEvent.cancel();
            }
            if (functions!=null)
            functions.sendEventAnalytics("live","close_by_back");
            super.onBackPressed();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        paused=true;
        // Reports the watched time in milliseconds, e.g. liveTimeEvent 30 sends 30000; nothing is
        // sent if the watch-time timer never ticked past zero.
        if (liveTimeEvent != 0) {
            functions.sendTimingAnalytics((liveTimeEvent * 1000), "live");
        }
        imgCloseLive.setVisibility(View.GONE);
        layoutFeedDisabled.setVisibility(View.GONE);
        layoutPortraitChatDisabled.setVisibility(View.GONE);
        // Leaving the room clears listenerInitialized so the next join adds a new message
        // listener.
        try {
            if (mchat != null) {
                mchat.leave();
                listenerInitialized=false;
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        if (connection !=null)
        connection.disconnect();
        if (videoPlayer != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.pause();
                    videoPlayer.hideControls();
                }
            });
        }

        // Closes the screen if it stays in the background for five minutes.
        if (!close_app) {
            // 300000 ms is five minutes; ticks do nothing and onFinish only sets close_app, which
            // onResume reads to call finish.
            cdTimer = new CountDownTimer(300000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    close_app = true;
                }
            }.start();
        }
        else
        {
            // When close_app is already set at pause time, the countdown is cancelled and the flag
            // cleared instead of starting a new one.
            cdTimer.cancel();
            close_app=false;
        }
        if (timer!=null) {
            timer.cancel();
        }

        // Resetting liveTimeEvent and count lets the next onVideoStarted start a fresh watch-time
        // timer counting from zero.
        if (timerLiveEvent!=null) {
            timerLiveEvent.cancel();
            liveTimeEvent=0;
            count=0;
            timerLiveEvent=null;
        }
        if (timerReload!=null) {
            timerReload.cancel();
            timerReload = null;
        }

        // Chat lists are emptied so that after resuming only messages from the new session are
        // shown.
        if (liveChatItems!=null) {
            liveChatItems.clear();
        }
        if (liveChatItemsLandscape != null) {
            liveChatItemsLandscape.clear();
        }
        // Clearing onFirstLogin and connection lets the next XMPP poll in timerTask start a new
        // chat login, since it logs in only when connection is null.
        onFirstLogin=false;
        connection=null;
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Restarts playback and polling, runs the tweet reload that follows a composer fallback, and
     * closes the screen if it stayed in the background for five minutes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        paused=false;
        if (videoPlayer!=null)
        {
            // Only a player that already holds a stream is sought to 0 and played, since onPause
            // paused it.
            if (!videoPlayer.getContentUri().equals(Uri.parse(""))) {
                videoPlayer.seekTo(0);
                videoPlayer.play();
                videoPlayer.hideControls();
            }
        }

        // With a nonzero period the poll runs at once and then at a fixed rate, e.g. ttl "20" from
        // the intent gives ttlLong 20000 and a poll every 20 seconds; with zero it runs once.
        if (ttlLong != 0) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    timerTask();
                }
            },0,ttlLong);
        } else {
            timerTask();
        }

        // After a failed tweet was sent through the composer, reload the user's latest tweet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // State 13 is set by sendTweet's failure branch; the 2-second delay lets the
                // composer return before the timeline is read.
                if (REQUEST_TWITTER == 13) {
                    twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    twitterApiClient = TwitterCore.getInstance().getApiClient(twitterSession);
                    statusesService = twitterApiClient.getStatusesService();
                    searchService = twitterApiClient.getSearchService();
                    statusesService.userTimeline(twitterSession.getUserId(),twitterSession.getUserName(),null,null,null,null,null,null,null, new Callback<List<Tweet>>() {
                        @Override
                        public void success(Result<List<Tweet>> result) {
                            // Only index 0 of the returned timeline is added, i.e. a single tweet
                            // per reload.
                            for (int i = 0; i < result.data.size(); i++) {
                                if (i==0) {
                                    tweetIds.add(result.data.get(i).id);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listViewMessages.setVisibility(View.VISIBLE);
                                    editTextMessage.setVisibility(View.VISIBLE);
                                    adapter.setTweetIds(tweetIds, new Callback<List<Tweet>>() {
                                        @Override
                                        public void success(Result<List<Tweet>> result) {
                                        }

                                        @Override
                                        public void failure(TwitterException e) {
                                        }
                                    });
                                }
                            });
                        }

                        // On failure a long toast is centred on screen; the toast view is cast to
                        // LinearLayout so its first child, the text, can be centred too.
                        @Override
                        public void failure(TwitterException e) {
                            Toast toast = Toast.makeText(LiveActivity.this, context.getResources().getString(R.string.tweet_successful), Toast.LENGTH_LONG);
                            LinearLayout layout = (LinearLayout) toast.getView();
                            if (layout.getChildCount() > 0) {
                                TextView tv = (TextView) layout.getChildAt(0);
                                tv.setGravity(Gravity.CENTER);
                            }
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    // Moving to 12 stops later resumes from reloading the timeline again.
                    REQUEST_TWITTER = 12;
                }
            }
        },2000);


        // Stops the background countdown; if it already finished while the screen was away, the
        // screen closes right after resuming.
        if (cdTimer != null) {
            cdTimer.cancel();
        }
        if (close_app) {
            finish();
        }
    }

    /**
     * Reads the stream and chat settings from the intent, binds views, listeners and text
     * watchers, and starts the player; polling itself begins in onResume, which runs after
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        // This block enables network request operations in the main thread of application.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The permissive policy lets later network calls on the UI thread, such as liveChatLogin
        // after a Facebook login, run without a StrictMode violation.
        StrictMode.setThreadPolicy(policy);

        functions=new Functions(getApplicationContext());
        dataFetcher=new DataFetcher(getApplicationContext());
        dataFetcher.setListener(this);

        functions.sendScreenAnalyticsPage("live");
        try {
            // A failure of this request is only logged and does not stop the screen from loading.
            functions.sendRequest(functions.comscoreURLLive());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (getIntent().getExtras() != null) {
            // When extras exist, streamStatus must be present; only an "active" stream reads the
            // other extras.
            streamStatus= getIntent().getStringExtra("streamStatus");
            if (streamStatus.equals("active")) {
                viewers = getIntent().getStringExtra("viewers");
                liveUrl = getIntent().getStringExtra("liveUrl");
                // numOfComments and ttl come in as strings; Integer.parseInt throws
                // NumberFormatException on a missing or non-numeric value.
                numOfComments=Integer.parseInt(getIntent().getStringExtra("numOfComments"));
                chatStatus = getIntent().getStringExtra("chatStatus");
                chatPlatform=getIntent().getStringExtra("chatPlatform");
                // Only the Twitter platform carries a hashtag, and only an enabled chat carries a
                // room and server.
                if (chatPlatform.equals("twitter")) {
                    chatHashtag = getIntent().getStringExtra("chatHashtag");
                }
                if (chatStatus.equals("disabled")) {
                    chatMessage = getIntent().getStringExtra("chatMessage");
                }
                else {
                    chatRoom = getIntent().getStringExtra("chatRoom");
                    chatServer = getIntent().getStringExtra("chatServer");
                }
                ttl = Integer.parseInt(getIntent().getStringExtra("ttl"));
                Log.i("Live","Timer "+ttl);
                // Converts seconds to milliseconds, e.g. "15" becomes 15000.
                ttl = ttl*1000;
                ttlLong = ttl.longValue();
            }
        }

            alphaAnimation=new AlphaAnimation(0.5f,0.5f);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);

            alphaFullAnimation=new AlphaAnimation(1.0f,1.0f);
            alphaFullAnimation.setDuration(0);
            alphaFullAnimation.setFillAfter(true);


            // US number format with the grouping separator changed to '.', so 12345 viewers shows
            // as "12.345".
            format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            symbols = format.getDecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            format.setDecimalFormatSymbols(symbols);


            imgCloseLive = (ImageView) findViewById(R.id.imgCloseLive);
            txtFeedDisabled = (TextView) findViewById(R.id.txtFeedDisabled);
            layoutFeedDisabled = (RelativeLayout) findViewById(R.id.layoutFeedDisabled);
            editTextLandscapeMessage = (EditText) findViewById(R.id.editTextLandscapeMessage);
            customLiveLandscapeLayout = (RelativeLayout) findViewById(R.id.customLiveLandscapeLayout);
            customLivePlayerLayout = (RelativeLayout) findViewById(R.id.customLivePlayerLayout);
            editTextMessage = (EditText) findViewById(R.id.editTextMessage);
            txtViewMessage = (TextView) findViewById(R.id.txtViewMessage);
            listViewMessages = (ListView) findViewById(R.id.listViewMessages);
            layoutMessagesFullscreen = (RelativeLayout) findViewById(R.id.layoutMessagesFullscreen);

            loadingOverlay = findViewById(R.id.loadingOverlay);

            txtViewMessageLandscape = (TextView) findViewById(R.id.txtViewMessageLandscape);
            layoutPortraitChatDisabled = (RelativeLayout) findViewById(R.id.layoutPortraitChatDisabled);
            txtPortraitChatDisabled = (TextView) findViewById(R.id.txtPortraitChatDisabled);
            layoutViewerCount=(RelativeLayout) findViewById(R.id.layoutViewerCount);
            twitterLoginBox=(RelativeLayout) findViewById(R.id.twitterLoginBox);
            imgTW = (ImageView) findViewById(R.id.imgTW);
            // The login image is picked per language resource; any other language keeps the image
            // set in the layout.
            if (getResources().getString(R.string.language).equals("tr")) {
                imgTW.setImageResource(R.drawable.ic_twlogin_tr);
            }
            else if (getResources().getString(R.string.language).equals("en")) {
                imgTW.setImageResource(R.drawable.ic_twlogin_en);
            }
            else if (getResources().getString(R.string.language).equals("fr")) {
                imgTW.setImageResource(R.drawable.ic_twlogin_fr);
            }
            txtLoginTwitter=(TextView)findViewById(R.id.txtLoginTwitter);
            localStorage=new PrefsManager(this);
            imgCloseLive.setOnClickListener(this);
            loadingOverlay.setVisibility(View.GONE);

        // In Twitter mode the login prompt shows the hashtag above the login_to_tweet text, and
        // the login box appears only when no Twitter token is saved yet.
        if (chatPlatform.equals("twitter")) {
            String txt=chatHashtag+"\n\n"+getResources().getString(R.string.login_to_tweet);
            txtLoginTwitter.setText(txt);
            if (localStorage.getString("twitter_token","").equals("")) {
                twitterLoginBox.setVisibility(View.VISIBLE);
            }

            editTextMessage.setHint("Tweet");
            editTextMessage.setHintTextColor(Color.parseColor("#884A4A4A"));
            editTextMessage.setTextColor(Color.parseColor("#000000"));
            editTextMessage.setBackgroundResource(R.drawable.bg_edit_text_twitter);
        }



            // Starts Twitter login; on success it saves the token and secret, builds the API
            // services, searches the hashtag and shows the results in the tweet list.
            imgTW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // State 11 makes onActivityResult forward the login screen's result to
                    // twitterAuthClient.
                    REQUEST_TWITTER = 11;
                    twitterLoginBox.setVisibility(View.GONE);
                    twitterAuthClient = new TwitterAuthClient();
                    twitterAuthClient.authorize(LiveActivity.this, new Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> twitterSessionResult) {
                            twitterSession = Twitter.getSessionManager().getActiveSession();
                            TwitterAuthToken authToken = twitterSession.getAuthToken();
                            String token = authToken.token;
                            String secret = authToken.secret;
                            localStorage.save("twitter_token", token);
                            localStorage.save("twitter_secret", secret);


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    twitterSessionVerifier.verifySession(twitterSession);
                                    twitterApiClient = TwitterCore.getInstance().getApiClient(twitterSession);
                                    statusesService = twitterApiClient.getStatusesService();
                                    searchService = twitterApiClient.getSearchService();

                                    // Searches tweets by hashtag with every optional parameter
                                    // left null; ids already in tweetIds are skipped.
                                    searchService.tweets(chatHashtag, null, null, null, null, null, null, null, null, null, new Callback<Search>() {
                                        @Override
                                        public void success(Result<Search> result) {
                                            for (int i = 0; i < result.data.tweets.size(); i++) {
                                                if (tweetIds.contains(result.data.tweets.get(i).id)) {
                                                } else {
                                                    tweetIds.add(result.data.tweets.get(i).id);
                                                }

                                            }
                                            // The tweet adapter is bound only once; afterwards
                                            // setTweetIds alone refreshes it.
                                            if (!tweetAdapterSet) {
                                                listViewMessages.setAdapter(adapter);
                                                tweetAdapterSet = true;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listViewMessages.setVisibility(View.VISIBLE);
                                                    editTextMessage.setVisibility(View.VISIBLE);
                                                    adapter.setTweetIds(tweetIds, new Callback<List<Tweet>>() {
                                                        @Override
                                                        public void success(Result<List<Tweet>> result) {
                                                        }

                                                        @Override
                                                        public void failure(TwitterException e) {
                                                        }
                                                    });
                                                }
                                            });

                                        }

                                        @Override
                                        public void failure(TwitterException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                }
                            });

                        }

                        @Override
                        public void failure(TwitterException e) {
                            // On login failure the exception is only logged; the login box stays
                            // hidden until timerTask shows it again.
                            e.getCause();
                            e.getMessage();
                            Log.i("Twitter", "Fail");
                        }
                    });

                }
            });

            // The Done key sends the message when it has at least 2 characters, as a tweet or an
            // XMPP message by platform; returning false keeps the keyboard's default Done
            // handling.
            editTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (editTextMessage.getText().toString().length() > 1) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (chatPlatform.equals("twitter")) {
                                        sendTweet(editTextMessage);
                                    }
                                    else {
                                        sendXMPPMessage(editTextMessage);

                                    }
                                }
                            });
                        }
                    }
                    return false;
                }
            });
            // The landscape box always sends to the XMPP room, whatever the platform.
            editTextLandscapeMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (editTextLandscapeMessage.getText().toString().length()>1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendXMPPMessage(editTextLandscapeMessage);
                                }
                            });
                        }
                    }
                    return false;
                }
            });

            // Shows the remaining characters under the portrait box and turns red below 10.
            txtViewMessageCountWatcher = new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,int before, int count) {

                    if (chatPlatform.equals("twitter")) {
                        // For tweets the count covers what sendTweet will post: text, hashtag, the
                        // two joining spaces and the share text. E.g. a 10-character hashtag, a
                        // 20-character share text and 50 typed characters give 140 - 82 = 58.
                        int constant = s.length() + chatHashtag.length()+2+localStorage.getString("app_share_twitter_android","").length();
                        int i=140 - constant;
                        String txt=""+i;
                        txtViewMessage.setText(txt);
                        if (140-constant < 10) {
                            txtViewMessage.setTextColor(Color.parseColor("#E23835"));
                        } else {
                            txtViewMessage.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                    else {
                        // For the XMPP chat the limit is 30, e.g. 25 typed characters leave 5,
                        // shown in red.
                        String txt=""+(30-s.length());
                        txtViewMessage.setText(txt);
                        if (30 - s.length() < 10) {
                            txtViewMessage.setTextColor(Color.parseColor("#E23835"));
                        } else {
                            txtViewMessage.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    }

                }

                public void afterTextChanged(Editable s) {
                }
            };

            //For the landscape message box.
            txtViewMessageCountWatcher2 = new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                }

                // Same counting as the portrait watcher, written to the landscape counter.
                public void onTextChanged(CharSequence s, int start,int before, int count) {
                    if (chatPlatform.equals("twitter")) {
                        int constant = s.length() + chatHashtag.length()+2+localStorage.getString("app_share_twitter_android","").length();
                        int i=140-constant;
                        txtViewMessageLandscape.setText(""+i);
                        if (140- constant < 10) {
                            txtViewMessageLandscape.setTextColor(Color.parseColor("#E23835"));
                        } else {
                            txtViewMessageLandscape.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                    else {
                        txtViewMessageLandscape.setText(""+(30 - s.length()));
                        if (30 - s.length() < 10) {
                            txtViewMessageLandscape.setTextColor(Color.parseColor("#E23835"));
                        } else {
                            txtViewMessageLandscape.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    }

                }

                public void afterTextChanged(Editable s) {
                }
            };

            editTextLandscapeMessage.addTextChangedListener(txtViewMessageCountWatcher2);
            editTextMessage.addTextChangedListener(txtViewMessageCountWatcher);
            out = AnimationUtils.loadAnimation(this, R.anim.fade_out_live);
            in = AnimationUtils.loadAnimation(this, R.anim.fade_in);


        txtLandscapeViewUserCount=(TextView)findViewById(R.id.txtLandscapeViewUserCount);
            listViewLandscapeMessages=(ListView)findViewById(R.id.listViewLandscapeMessages);

            customLiveLandscapeLayout.setVisibility(View.GONE);
            // viewers must hold an integer string here; Integer.parseInt throws on null or any
            // other text.
            txtLandscapeViewUserCount.setText(format.format(Integer.parseInt(viewers)));

            // The adapters hold the same list objects that addMessageListener and the lifecycle
            // methods change, so notifyDataSetChanged is enough to refresh them.
            listViewMessageAdapter = new LiveListViewMessageAdapter(this,R.layout.layout_item_listview,liveChatItems);
            listViewLandscapeMessageAdapter = new LiveListViewLandscapeMessageAdapter(this,R.layout.layout_item_listview_landscape,liveChatItemsLandscape);

            listViewMessages.setAdapter(listViewMessageAdapter);
            listViewLandscapeMessages.setAdapter(listViewLandscapeMessageAdapter);


            // The activity listens to the player for start and failure events, and a tap on the
            // player toggles the fullscreen overlays through onClick.
            videoPlayer = (BelrotoVideoPlayer) findViewById(R.id.videoPlayer);
            videoPlayer.initializePlayer();
            videoPlayer.initializeCustomPlayer();
            videoPlayer.setListener(this);
            videoPlayer.setOnClickListener(this);

    }

    /**
     * Hides the keyboard and moves any typed text to the box of the new orientation, so a draft
     * survives rotation; portrait leaves fullscreen and landscape enters it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        InputMethodManager im=(InputMethodManager)getApplicationContext().getSystemService(this.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Checks the orientation of the screen
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The draft is moved only when the old box has text, so an empty box does not wipe
            // text already in the other one.
            if (editTextLandscapeMessage.getText().length()>0) {
                editTextMessage.setText(editTextLandscapeMessage.getText());
                editTextLandscapeMessage.setText(null);
            }
            customLiveLandscapeLayout.setVisibility(View.GONE);
            disableFullscreen();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            customLivePlayerLayout.setVisibility(View.VISIBLE);
            functions.sendEventAnalytics("live","normal_screen_by_orientation_change");
        }
        else {
            if (editTextMessage.getText().length() > 0) {
                editTextLandscapeMessage.setText(editTextMessage.getText());
                editTextMessage.setText(null);
            }
            customLivePlayerLayout.setVisibility(View.GONE);
            enableFullscreen();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            customLiveLandscapeLayout.setVisibility(View.VISIBLE);
            functions.sendEventAnalytics("live","fullscreen_by_orientation_change");

        }
    }
    /**
     * Sizes the player to the full display in pixels, hides the close button and the portrait
     * layout, and hides the player controls.
     */
    public void enableFullscreen() {
        isFullscreen=true;
        videoPlayer.hideControls();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.videoPlayer).getLayoutParams();
        layoutParams.height  = dm.heightPixels;
        layoutParams.width  = dm.widthPixels;
        videoPlayer.setLayoutParams(layoutParams);

        imgCloseLive.setVisibility(View.GONE);
        customLivePlayerLayout.setVisibility(View.GONE);

    }
    /**
     * Puts the player back to the player_normal height and parent width and shows the close button
     * and the portrait layout again.
     */
    public void disableFullscreen() {
        isFullscreen=false;
                videoPlayer.hideControls();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.videoPlayer).getLayoutParams();

        layoutParams.height  = (int) getResources().getDimension(R.dimen.player_normal);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoPlayer.setLayoutParams(layoutParams);

        imgCloseLive.setVisibility(View.VISIBLE);
        customLivePlayerLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Shows a titleless dialog with a language-specific Facebook login image; the dialog is kept
     * in a field so the login callback can dismiss it.
     */
    public void showLoginDialogBox() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_login);
        ImageView imgFB = (ImageView) dialog.findViewById(R.id.imgFB);
        if (getResources().getString(R.string.language).equals("tr")) {

            imgFB.setImageResource(R.drawable.ic_fblogin_tr);
        }
        else if (getResources().getString(R.string.language).equals("en")) {

            imgFB.setImageResource(R.drawable.ic_fblogin_en);
        }
        else if (getResources().getString(R.string.language).equals("fr")) {

            imgFB.setImageResource(R.drawable.ic_fblogin_fr);
        }
        imgFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbLogin();
            }
        });



        dialog.show();
    }
    /**
     * Leaves the guest chat, blocks the screen with an overlay, starts Facebook login and, once
     * the profile is stored, logs in to the chat as the user.
     */
    private void fbLogin() {
        // Set first so the polling task does not start its own chat login while this one is in
        // progress.
        onFirstLogin=true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mchat != null) {
                    try {
                        mchat.leave();
                        listenerInitialized=false;
                        if (connection !=null)
                        connection.disconnect();
                        Log.i("XMPPConnection:", "Disconnect");
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The overlay stays up until the profile request completes; it is hidden only on that
        // path, not on cancel or error.
        loadingOverlay.setVisibility(View.VISIBLE);
        layoutMessagesFullscreen.setVisibility(View.GONE);
        editTextLandscapeMessage.setVisibility(View.GONE);
        // Swallows clicks while the login is in progress.
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Marks the login as pending so onActivityResult forwards the result to callbackmanager.
        REQUEST_FACEBOOK=1;
        callbackmanager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        // The callback is registered after login starts; it still receives the result, since that
        // arrives later through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        functions.sendEventAnalytics("live","fb_login");

                    }
                });

                Log.i("Facebook", "Login Success");

                // Stores every profile field as "facebook_<key>".
                GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject json,
                                    GraphResponse response) {
                                // json is null when the profile request failed.
                                Iterator<String> iter = json != null ? json.keys() : Collections.<String>emptyIterator();
                                while (iter.hasNext()) {
                                    try {
                                        String key = iter.next();
                                        String value = json.getString(key);
                                        localStorage.save("facebook_" + key, value);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        if (AccessToken.getCurrentAccessToken()!=null) {
                                            // A saved facebook_token is what sendXMPPMessage and
                                            // timerTask check to treat the user as logged in.
                                            localStorage.save("facebook_token", AccessToken.getCurrentAccessToken().getToken());
                                            REQUEST_FACEBOOK = 0;
                                        }
                                        dialog.dismiss();
                                        loadingOverlay.setVisibility(View.GONE);
                                        layoutMessagesFullscreen.setVisibility(View.VISIBLE);
                                        editTextLandscapeMessage.setVisibility(View.VISIBLE);
                                        // Runs on the UI thread here, which the thread policy set
                                        // in onCreate allows.
                                        liveChatLogin(true);
                                    }
                                });
                            }
                        }).executeAsync();


            }

            @Override
            public void onCancel() {
                Log.i("Facebook", "Login onCancel");

            }

            @Override
            public void onError(FacebookException error) {
                Log.i("Facebook", "Login onError");
                error.printStackTrace();
            }
        });


    }
    /**
     * Logs in to the XMPP server and joins the room, either as the Facebook user or as a guest; if
     * the first attempt fails it registers the account and tries once more.
     */
    public void liveChatLogin(boolean loginStatus) {
        connection = new XMPPTCPConnection(conf);
        if (loginStatus) {
            // The user name is "<facebook_id>_<urlMaker(name)>", e.g. id 123 and name "John Doe"
            // give "123_" followed by urlMaker's form of the name; the password is the md5 of the
            // id, a fixed text and the same name, so the same user gets the same password on every
            // login.
            loginName = localStorage.getString("facebook_id", "") + "_" + functions.urlMaker(localStorage.getString("facebook_name", ""));
            password = functions.md5(localStorage.getString("facebook_id", "")+"PASSWORD_SALT_PLACEHOLDER" + functions.urlMaker(localStorage.getString("facebook_name", "")));
        } else {
            loginName = "guest";
            password = "GUEST_PASSWORD_PLACEHOLDER";
        }

        // Host and service name are both chatServer on port 5222; conf is rebuilt on each call
        // with the current credentials.
        conf = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(loginName, password).setHost(chatServer).setPort(5222).setServiceName(chatServer).build();

        connection = new XMPPTCPConnection(conf);

        try {
            connection.connect();
            connection.login();
            manager = MultiUserChatManager.getInstanceFor(connection);
            mchat = manager.getMultiUserChat(chatRoom);
            // The room nickname is loginName, which addMessageListener later splits at the last
            // underscore into id and name.
            mchat.join(loginName, password);
            addMessageListener();
            Log.i("Smack", "Normal Login");

        } catch (XMPPException | IOException | SmackException e) {

            // Login failed: register the account and try again.
            Log.i("Smack", "Exception Login - Creating Account");
            e.printStackTrace();
            try {
                AccountManager accountManager = AccountManager.getInstance(connection);
                accountManager.createAccount(loginName, password);

                if (mchat != null) {
                    try {
                        mchat.leave();
                        listenerInitialized = false;
                        if (connection != null)
                            connection.disconnect();
                    } catch (SmackException.NotConnectedException ed) {
                        ed.printStackTrace();
                    }
                }

                // The failed login left the connection open; a fresh one logs in as the new account.
                connection.disconnect();
                connection = new XMPPTCPConnection(conf);
                connection.connect();
                connection.login();
                manager = MultiUserChatManager.getInstanceFor(connection);
                mchat = manager.getMultiUserChat(chatRoom);
                mchat.join(loginName, password);
                addMessageListener();
            } catch (SmackException | IOException | XMPPException ee) {
                ee.printStackTrace();
            }


        }


    }
    /**
     * Polls the live feed once: it builds the feed URL from channel id, device id, platform and
     * language, sends it asynchronously and applies the response on OkHttp's callback thread,
     * posting view changes to the UI thread.
     */
    public void timerTask() {

        Request request = new Request.Builder().url(API.getLiveFeed(context.getResources().getString(R.string.channel_id), functions.getAndroidSecureID(), "android",context.getResources().getString(R.string.language))).build();
        Log.i("Live Request", API.getLiveFeed(context.getResources().getString(R.string.channel_id), functions.getAndroidSecureID(), "android",context.getResources().getString(R.string.language)));
        Call call = client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                String res = response.body().string();
                try {
                    final JSONObject mainObject = new JSONObject(res);
                    error =mainObject.getString("error");
                    // Nothing is applied unless the response's error field is the string "false".
                    if (error.equals("false")) {

                        streamStatus = mainObject.getString("status");

                        // Stream over: the live menu entry is hidden, the player paused and
                        // dropped, the server message shown, chat views hidden, the watch-time
                        // timer stopped and the chat room left.
                        if (streamStatus.equals("cancelled") || streamStatus.equals("completed")) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.liveItem.setVisible(false);
                                    if (videoPlayer != null) {
                                        videoPlayer.setVisibility(View.GONE);
                                    }
                                    layoutFeedDisabled.setVisibility(View.VISIBLE);
                                    if (videoPlayer != null) {
                                        if (videoPlayer.getPlayerState()) {
                                            videoPlayer.pause();
                                        }
                                        videoPlayer = null;
                                    }
                                    String message = null;
                                    try {
                                        message = mainObject.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    txtLandscapeViewUserCount.setText(format.format(Integer.parseInt(viewers)));
                                    listViewLandscapeMessages.setVisibility(View.GONE);
                                    listViewMessages.setVisibility(View.GONE);
                                    editTextLandscapeMessage.setVisibility(View.GONE);
                                    editTextMessage.setVisibility(View.GONE);
                                    txtViewMessage.setVisibility(View.GONE);
                                    layoutPortraitChatDisabled.setVisibility(View.GONE);

                                    if (timerLiveEvent != null) {
                                        timerLiveEvent.cancel();
                                        liveTimeEvent=0;
                                        count=0;
                                        timerLiveEvent=null;
                                    }
                                    if (message != null) {
                                        txtFeedDisabled.setText(message);
                                    }
                                    if (liveChatItems != null) {
                                        liveChatItems.clear();
                                    }
                                    if (liveChatItemsLandscape != null) {
                                        liveChatItemsLandscape.clear();
                                    }
                                 }
                            });



                            // The room is left and the connection closed on the callback thread,
                            // outside the UI runnable above.
                            if (connection !=null) {
                                if (mchat != null) {
                                    if (mchat.isJoined()) {

                                        mchat.leave();
                                        listenerInitialized=false;

                                    }
                                }
                                connection.disconnect();
                                connection=null;
                            }

                        } else {
                            // Missing stream or chat objects throw JSONException, which the outer
                            // catch logs, so the ttl update at the end is skipped for that
                            // response.
                            liveUrl = mainObject.getJSONObject("stream").getString("hls");
                            chatPlatform = mainObject.getJSONObject("chat").getString("platform");

                            chatStatus=mainObject.getJSONObject("chat").getString("status");

                            viewers = mainObject.getString("viewers");
                            if (chatPlatform.equals("twitter")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // A player dropped by the ended state is looked up again
                                        // from the layout; the URL is loaded only when the
                                        // player's state is neither "R" nor "B", so a poll does
                                        // not restart playback in those states.
                                        if (videoPlayer==null) {
                                            videoPlayer=(BelrotoVideoPlayer)findViewById(R.id.videoPlayer);
                                        }
                                        if (videoPlayer !=null) {
                                        if (!videoPlayer.getState().equals("R") && !videoPlayer.getState().equals("B")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.i("Live","Initial Load");
                                                    videoPlayer.setLiveVideo(liveUrl);
                                                    videoPlayer.play();
                                                    videoPlayer.hideControls();
                                                    videoPlayer.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                        }

                                        txtLandscapeViewUserCount.setText(format.format(Integer.parseInt(viewers)));
                                    }
                                });

                                // Twitter chat disabled: the XMPP room is left, the chat lists
                                // cleared and the server's message shown in place of the chat.
                                if (chatStatus.equals("disabled")) {
                                    final String message=mainObject.getJSONObject("chat").getString("message");

                                    if (connection !=null) {
                                        if (mchat != null) {
                                            if (mchat.isJoined()) {
                                                mchat.leave();
                                                listenerInitialized=false;

                                            }
                                        }
                                        connection.disconnect();
                                        connection=null;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (liveChatItems!=null) {
                                                liveChatItems.clear();
                                            }
                                            if (liveChatItemsLandscape!=null) {
                                                liveChatItemsLandscape.clear();
                                            }
                                            if (videoPlayer!=null)
                                                videoPlayer.setVisibility(View.VISIBLE);
                                            layoutFeedDisabled.setVisibility(View.GONE);
                                            listViewLandscapeMessages.setVisibility(View.GONE);
                                            editTextLandscapeMessage.setVisibility(View.GONE);
                                            listViewMessages.setVisibility(View.GONE);
                                            editTextMessage.setVisibility(View.GONE);
                                            txtViewMessage.setVisibility(View.GONE);
                                            layoutPortraitChatDisabled.setVisibility(View.VISIBLE);
                                            txtViewMessageLandscape.setVisibility(View.GONE);
                                            if (message != null) {
                                                txtPortraitChatDisabled.setText(message);
                                            }

                                        }
                                    });
                                }
                                else {
                                    // Twitter chat enabled: any XMPP connection is closed, the box
                                    // is set up for tweets, and the tweet list is refreshed when a
                                    // token exists.
                                    chatHashtag=mainObject.getJSONObject("chat").getString("hashtag");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (connection !=null) {
                                                if (mchat != null) {
                                                    if (mchat.isJoined()) {
                                                        try {
                                                            mchat.leave();
                                                        } catch (SmackException.NotConnectedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        listenerInitialized=false;
                                                    }
                                                }
                                                connection.disconnect();
                                                connection=null;
                                            }
                                            String txtTmp=chatHashtag+"\n\n"+getResources().getString(R.string.login_to_tweet);
                                            txtLoginTwitter.setText(txtTmp);

                                            editTextMessage.setHint("Tweet");
                                            editTextMessage.setHintTextColor(Color.parseColor("#884A4A4A"));
                                            editTextMessage.setTextColor(Color.parseColor("#000000"));
                                            // Leaves room for the hashtag and the share text appended to every tweet.
                                            int constant = chatHashtag.length()+2+localStorage.getString("app_share_twitter_android","").length();
                                            // The input limit leaves room for the hashtag, two
                                            // spaces and the share text, e.g. hashtag 10 and share
                                            // text 20 give a limit of 108 typed characters.
                                            editTextMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140-constant) });
                                            txtViewMessage.setTextColor(Color.parseColor("#000000"));
                                            String txt=""+(140-constant);
                                            // The counter is reset only when the box is empty, so
                                            // a poll does not overwrite the count of a tweet being
                                            // typed.
                                            if (editTextMessage.getText().length()==0)

                                                txtViewMessage.setText(txt);
                                            editTextMessage.setBackgroundResource(R.drawable.bg_edit_text_twitter);
                                            layoutFeedDisabled.setVisibility(View.GONE);
                                            listViewLandscapeMessages.setVisibility(View.GONE);
                                            editTextLandscapeMessage.setVisibility(View.GONE);
                                            txtViewMessageLandscape.setVisibility(View.GONE);
                                            listViewMessages.setVisibility(View.VISIBLE);
                                            editTextMessage.setVisibility(View.VISIBLE);
                                            txtViewMessage.setVisibility(View.VISIBLE);
                                            layoutPortraitChatDisabled.setVisibility(View.GONE);
                                            // Without a saved token the login box is shown; with
                                            // one, the session and services are created from the
                                            // active session the first time and reused afterwards.
                                            if (localStorage.getString("twitter_token","").equals("")) {
                                                Log.i("Twitter","First Step");
                                                twitterAuthConfig =  new TwitterAuthConfig(getResources().getString(R.string.twitter_key),getResources().getString(R.string.twitter_secret));
                                                twitterCore = new TwitterCore(twitterAuthConfig);
                                                twitterLoginBox.setVisibility(View.VISIBLE);
                                            }


                                            if (!localStorage.getString("twitter_token","").equals("")) {
                                                if (twitterSession==null) {
                                                    twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
                                                    twitterApiClient = TwitterCore.getInstance().getApiClient(twitterSession);
                                                    statusesService = twitterApiClient.getStatusesService();
                                                    searchService = twitterApiClient.getSearchService();
                                                }

                                                searchService.tweets(chatHashtag, null, null, null, null, null, null, null, null, null, new Callback<Search>() {
                                                    @Override
                                                    public void success(Result<Search> result) {
                                                        for (int i = 0; i < result.data.tweets.size(); i++) {
                                                            Log.i("Twitter","Tweet "+i+" "+result.data.tweets.get(i).id);
                                                            if (tweetIds.contains(result.data.tweets.get(i).id)) {
                                                            } else {
                                                                tweetIds.add(result.data.tweets.get(i).id);
                                                            }
                                                        }
                                                        if (!tweetAdapterSet) {
                                                            listViewMessages.setAdapter(adapter);
                                                            tweetAdapterSet = true;
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                listViewMessages.setVisibility(View.VISIBLE);
                                                                editTextMessage.setVisibility(View.VISIBLE);
                                                                adapter.setTweetIds(tweetIds, new Callback<List<Tweet>>() {
                                                                    @Override
                                                                    public void success(Result<List<Tweet>> result) {

                                                                        Log.i("Twitter", "New Tweets Load");
                                                                    }

                                                                    @Override
                                                                    public void failure(TwitterException e) {
                                                                    }
                                                                });
                                                            }
                                                        });

                                                    }
                                                    @Override
                                                    public void failure(TwitterException e) {
                                                        e.printStackTrace();
                                                        Log.i("Twitter","Fail");
                                                    }
                                                });
                                            }
                                        }
                                    });

                                }

                            }
                            else {
                                // Clearing the flag makes a later switch back to Twitter rebind
                                // the tweet adapter, since this branch puts the chat adapters
                                // back.
                                tweetAdapterSet=false;
                                if (videoPlayer==null) {
                                    videoPlayer=(BelrotoVideoPlayer)findViewById(R.id.videoPlayer);
                                }
                                if (videoPlayer !=null) {
                                if (!videoPlayer.getState().equals("R") && !videoPlayer.getState().equals("B")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("Live","Initial Load");
                                            videoPlayer.setLiveVideo(liveUrl);
                                            videoPlayer.play();
                                            videoPlayer.hideControls();
                                            videoPlayer.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                }

                                // XMPP chat disabled: the room is left, lists cleared, the
                                // server's message shown and the viewer count updated.
                                if (chatStatus.equals("disabled")) {
                                    final String message=mainObject.getJSONObject("chat").getString("message");

                                    if (connection !=null) {
                                        if (mchat != null) {
                                            if (mchat.isJoined()) {
                                                mchat.leave();
                                                listenerInitialized=false;

                                            }
                                        }
                                        connection.disconnect();
                                        connection=null;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (liveChatItems!=null) {
                                                liveChatItems.clear();
                                            }
                                            if (liveChatItemsLandscape!=null) {
                                                liveChatItemsLandscape.clear();
                                            }
                                            if (videoPlayer!=null)
                                                videoPlayer.setVisibility(View.VISIBLE);
                                            layoutFeedDisabled.setVisibility(View.GONE);
                                            listViewLandscapeMessages.setVisibility(View.GONE);
                                            listViewMessages.setVisibility(View.GONE);
                                            editTextLandscapeMessage.setVisibility(View.GONE);
                                            editTextMessage.setVisibility(View.GONE);
                                            txtViewMessage.setVisibility(View.GONE);
                                            txtViewMessageLandscape.setVisibility(View.GONE);
                                            layoutPortraitChatDisabled.setVisibility(View.VISIBLE);
                                            if (message != null) {
                                                txtPortraitChatDisabled.setText(message);
                                            }
                                            txtLandscapeViewUserCount.setText(format.format(Integer.parseInt(viewers)));

                                        }
                                    });
                                }
                                else {

                                    // XMPP chat enabled: the box is limited to 30 characters, the
                                    // server, room and history length are read, a chat login
                                    // starts when needed and the chat adapters and views are
                                    // shown.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            editTextMessage.setTextColor(Color.parseColor("#FFFFFF"));
                                            editTextMessage.setHint(getResources().getString(R.string.start_conversation));
                                            editTextMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                                            txtViewMessage.setTextColor(Color.parseColor("#FFFFFF"));
                                            String txt = "30";
                                            txtViewMessage.setText(txt);
                                            editTextMessage.setHintTextColor(Color.parseColor("#FFFFFF"));
                                            editTextMessage.setBackgroundResource(R.drawable.bg_edit_text);
                                            try {
                                                chatServer = mainObject.getJSONObject("chat").getString("server");


                                                chatRoom = mainObject.getJSONObject("chat").getString("room");

                                                numOfComments = Integer.parseInt(mainObject.getJSONObject("chat").getString("numComments"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // A login starts only when no Facebook login is in
                                            // progress and no connection exists; onPause and the
                                            // disabled branches set connection to null, so the
                                            // next poll reconnects.
                                            if (!onFirstLogin) {
                                                if (connection ==null) {
                                                // The login waits on the chat server, so it runs off the UI thread.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Without a saved Facebook token the chat is joined
                                                        // as guest, which lets viewers read messages before
                                                        // logging in.
                                                        if (localStorage.getString("facebook_token", "").equals("")) {
                                                            Log.i("Smack", "Login as Guest.");
                                                            liveChatLogin(false);
                                                        } else {
                                                            Log.i("Smack", "Login with User.");
                                                            liveChatLogin(true);

                                                        }
                                                    }
                                                }).start();
                                            }}

                                            // Restores the chat adapters in case the tweet adapter
                                            // was bound while the platform was Twitter.
                                            if (listViewMessages.getAdapter() != listViewMessageAdapter)
                                                listViewMessages.setAdapter(listViewMessageAdapter);
                                            if (listViewLandscapeMessages.getAdapter() != listViewLandscapeMessageAdapter)
                                                listViewLandscapeMessages.setAdapter(listViewLandscapeMessageAdapter);


                                            listViewLandscapeMessages.setVisibility(View.VISIBLE);
                                            listViewMessages.setVisibility(View.VISIBLE);
                                            editTextLandscapeMessage.setVisibility(View.VISIBLE);
                                            editTextMessage.setVisibility(View.VISIBLE);
                                            videoPlayer.setVisibility(View.VISIBLE);
                                            txtViewMessage.setVisibility(View.VISIBLE);
                                            txtViewMessageLandscape.setVisibility(View.VISIBLE);
                                            layoutPortraitChatDisabled.setVisibility(View.GONE);
                                            layoutFeedDisabled.setVisibility(View.GONE);


                                            txtLandscapeViewUserCount.setText(format.format(Integer.parseInt(viewers)));

                                        }
                                    });

                                }
                            }


                            // The ttl from each response can change the poll period; e.g. a
                            // response with "30" while ttlLong is 15000 cancels the timer and
                            // schedules a new one that polls at once and then every 30000 ms.
                            ttl = Integer.parseInt(mainObject.getString("ttl"));
                            // Reschedules the polling timer when the server changes the ttl.
                            if (ttl !=0) {
                                int tempTtl=ttl;
                                ttl = ttl*1000;
                                long tempLong = ttl.longValue();
                                // Skipped while paused, so a response arriving after onPause does
                                // not restart the polling that onPause cancelled.
                                if (tempLong!=ttlLong && !paused) {
                                    Log.i("Live","Timer Changes "+tempTtl);
                                    ttlLong = ttl.longValue();



                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    timer = new Timer();
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            timerTask();
                                        }

                                    }, 0, ttlLong);
                                }

                            } else {
                                // A ttl of zero stops polling until onResume starts it again.
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sends the typed text to the XMPP room; without a saved Facebook token it opens the login
     * dialog and sends nothing.
     */
    public void sendXMPPMessage(EditText editText) {
        if (localStorage.getString("facebook_token", "").equals("")) {
            showLoginDialogBox();
        }
        else {
            // The text is trimmed here, so a message that passed the editor's length check with
            // surrounding spaces can still be rejected as shorter than 2 characters.
            messageString = editText.getText().toString().trim();
            editText.setText(null);

            try {
                // If no room was joined yet, it joins with the Facebook nickname on the current
                // connection, using the password from the last liveChatLogin.
                if (mchat==null) {


                    manager = MultiUserChatManager.getInstanceFor(connection);
                    mchat = manager.getMultiUserChat(chatRoom);

                    try {
                        loginName = localStorage.getString("facebook_id", "") + "_" + functions.urlMaker(localStorage.getString("facebook_name", ""));


                        mchat.join(loginName, password);
                    } catch (SmackException e) {
                        e.printStackTrace();
                    }
                    if (messageString.length()>=2) {
                        mchat.sendMessage(messageString);
                        if (isFullscreen)
                            functions.sendEventAnalytics("live","fullscreen_chat_message_send");
                        else
                            functions.sendEventAnalytics("live","normal_screen_chat_message_send");

                    }
                    else {
                        // Messages shorter than 2 characters are not sent; a long toast is shown
                        // instead.
                        Toast.makeText(LiveActivity.this,"Mesaj\u0131n\u0131z \u00e7ok k\u0131sa, l\u00fctfen tekrar deneyiniz!",Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    if (messageString.length()>=2) {
                        mchat.sendMessage(messageString);
                        if (isFullscreen)
                            functions.sendEventAnalytics("live","fullscreen_chat_message_send");
                        else
                            functions.sendEventAnalytics("live","normal_screen_chat_message_send");
                    }
                    else {
                        Toast.makeText(LiveActivity.this,"Mesaj\u0131n\u0131z \u00e7ok k\u0131sa, l\u00fctfen tekrar deneyiniz!",Toast.LENGTH_LONG).show();
                    }
                }





            } catch (XMPPException | SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * A tap on the player fades the fullscreen overlays out or in; the close button stops the
     * watch-time timer, pauses and drops the player and closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
           case R.id.videoPlayer:
                // Outside fullscreen a tap on the player has no effect here.
                if (isFullscreen) {
                    if (landscapeChatStatus) {

                        functions.sendEventAnalytics("live","fullscreen_fade_out");
                        layoutViewerCount.startAnimation(out);
                        layoutMessagesFullscreen.startAnimation(out);
                        layoutMessagesFullscreen.setVisibility(View.GONE);
                        layoutViewerCount.setVisibility(View.GONE);
                        landscapeChatStatus = false;
                    } else {
                        functions.sendEventAnalytics("live","fullscreen_fade_in");
                        layoutViewerCount.setVisibility(View.VISIBLE);
                        layoutMessagesFullscreen.setVisibility(View.VISIBLE);
                        layoutMessagesFullscreen.startAnimation(in);
                        layoutViewerCount.startAnimation(in);
                        landscapeChatStatus = true;
                    }
                }
                break;
            case R.id.imgCloseLive:
                if (timerLiveEvent!=null) {
                    timerLiveEvent.cancel();
                }
                functions.sendEventAnalytics("live","close_by_button");
                // The player is gone once the stream has ended.
                if (videoPlayer != null && videoPlayer.getPlayerState()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayer.pause();
                        }
                    });
                }
                if (videoPlayer != null)
                    videoPlayer.hideControls();
                videoPlayer=null;
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Attaches a single message listener to the joined room; messages arrive off the UI thread, so
     * all list changes are posted to it.
     */
    public void addMessageListener() {
        if (!listenerInitialized) {

            mchat.addMessageListener(new MessageListener() {

                @Override
                public void processMessage(final Message message) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Trimming happens before the new item is added, so the portrait list
                            // holds at most numOfComments + 1 items, e.g. 11 with the default of
                            // 10.
                            if (liveChatItems.size() > numOfComments) {
                                liveChatItems.remove(0);
                                liveChatItemsLandscape.remove(0);
                                listViewLandscapeMessageAdapter.notifyDataSetChanged();
                                listViewMessageAdapter.notifyDataSetChanged();
                            }
                            // The landscape list is cut back when it holds more than 6 items, so
                            // after the add it holds at most 7.
                            if (liveChatItemsLandscape.size() > 6) {
                                liveChatItemsLandscape.remove(0);
                            }
                            // The nickname has the form "<facebook id>_<name>".
                            String user = (message.getFrom().substring(message.getFrom().lastIndexOf("/") + 1));
                            if (message.getFrom().contains("_")) {
                                // Splits the nickname at its last underscore, e.g. "123_john"
                                // gives id "123" and name "john"; the id builds the sender's
                                // Facebook profile picture address.
                                String name = user.substring(user.lastIndexOf("_") + 1);
                                String id = user.substring(0, user.lastIndexOf("_"));
                                // Messages sent from the bare room address are not shown.
                                if (!message.getFrom().equals(chatRoom)) {

                                    liveChatItems.add(new LiveChatItem("", "https://graph.facebook.com/" + id + "/picture?type=large", name, "", "", message.getBody()));
                                    liveChatItemsLandscape.add(new LiveChatItem("", "https://graph.facebook.com/" + id + "/picture?type=large", name, "", "", message.getBody()));
                                }
                            }

                            listViewLandscapeMessageAdapter.notifyDataSetChanged();
                            listViewMessageAdapter.notifyDataSetChanged();
                            listViewLandscapeMessages.refreshDrawableState();
                            listViewMessages.refreshDrawableState();
                        }
                    });

                }
            });
            listenerInitialized = true;
        }
    }

    /**
     * Pauses a failed player and, once per failure and only in the foreground, sends the V_101
     * event and, when the player's content-type check is true, retries the stream every 15
     * seconds.
     */
    @Override
    public void onPlayerFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.hideControls();

                    if (!vRequestSent && !paused) {
                        functions.sendEventAnalytics("live", "V_101");
                        // Retries the HLS stream every 15 seconds until it plays again.
                        if (videoPlayer.getTypeOfContentType()) {
                            timerReload = new Timer();
                            timerReload.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoPlayer != null) {
                                                // In state "P" or "I" the player is told to play
                                                // again and the timer keeps running; in any other
                                                // state it plays once more and the retry timer
                                                // stops.
                                                if (videoPlayer.getState().equals("P") || videoPlayer.getState().equals("I")) {
                                                    Log.i("Live", "Reloading the HLS");
                                                    videoPlayer.play();
                                                    videoPlayer.hideControls();
                                                } else {
                                                    Log.i("Live","Cancel of Reload Timer");
                                                    videoPlayer.play();
                                                    videoPlayer.hideControls();
                                                    timerReload.cancel();
                                                }
                                            }
                                        }
                                    });

                                }
                            }, 0, 15000);
                        }
                        // Stays set until onVideoStarted clears it, so repeated failures do not
                        // start more retry timers.
                        vRequestSent = true;


                    }
                }
            }
        });
    }

    /**
     * Keeps the screen on, allows rotation and, on the first start since creation or the last
     * pause, starts the watch-time timer.
     */
    @Override
    public void onVideoStarted(long total, int changed) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (count == 0) {
            count = 1;
            if (!paused) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        imgCloseLive.setVisibility(View.VISIBLE);
                        playerFailed = false;
                        vRequestSent = false;


                        if (timerLiveEvent != null) {
                            timerLiveEvent.cancel();
                        }
                        timerLiveEvent = null;

                        // Reports the watched time every 10 seconds.
                        timerLiveEvent = new Timer();
                        timerLiveEvent.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // Ticks while the stream-ended layout is visible neither send an
                                // event nor add time.
                                if (layoutFeedDisabled.getVisibility() != View.VISIBLE) {
                                    functions.sendEventAnalytics("live", "live(" + liveTimeEvent + ")");

                                    liveTimeEvent = liveTimeEvent + 10;
                                }
                            }
                        }, 0, 10000);


                    }
                });
            }
        }
    }




    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onVideoError() {

    }



    @Override
    public void onNextVideoPressed() {

    }

    @Override
    public void onExitEnterFullscreen() {

    }

    @Override
    public void onClickHD() {

    }

    @Override
    public void onMinimizeClicked() {

    }

    @Override
    public void onPlayClicked() {

    }

    @Override
    public void onPauseClicked() {

    }

    @Override
    public void onWhatsAppClicked() {

    }

    @Override
    public void onFBClicked() {

    }

    @Override
    public void onTwitterClicked() {

    }

    @Override
    public void onMMSClicked() {

    }

    @Override
    public void onChannelDetailsParsed(ChannelDetails channelDetails, int socialFeedPosition, int leaderboardPosition) {

    }

    @Override
    public void onWidgetPlaylistFetched(Playlist playlist, Playlist secondPlaylist) {

    }

    @Override
    public void onUserPlaylistFetched(Playlist playlist, Playlist secondPlaylist) {

    }

    @Override
    public void onPlayerEventsFetched(PlayerEvents playerEvents) {

    }

    @Override
    public void onVideoDataFetched(Video video, long loadTime) {

    }

    @Override
    public void onVideoDataParseFailed(String id) {

    }

    @Override
    public void onVideoDataReadFailed(String id) {

    }

    @Override
    public void onVideoSearched(Playlist playlist) {

    }

    @Override
    public void onWeeklyMostWatchedFetched(Playlist playlist) {

    }

    @Override
    public void onSimilarVideosFetched(Playlist playlist) {

    }

    @Override
    public void onLiveEventsFetched(LiveDetails details) {

    }

    @Override
    public void onSocialFeedFetched(ArrayList<SocialFeedItem> feedItems) {

    }

    @Override
    public void onLeaderBoardPointTableFetched(ArrayList<LeaderboardPointTableItem> items) {

    }

    @Override
    public void onUserSavedUser(LeaderboardUser user) {

    }

    @Override
    public void onTimelineFetched(ArrayList<LeaderboardUser> leaderboard, LeaderboardUser user) {

    }




    /**
     * Posts the typed text with the hashtag and share text through statusesService, which is
     * created only once a Twitter session exists; on success the new tweet is added to the list,
     * and on failure the tweet composer opens with the same text.
     */
    public void sendTweet(final EditText editText) {
        statusesService.update(editText.getText().toString() + " " + chatHashtag+" "+localStorage.getString("app_share_twitter_android",""),  null, null, null, null, null, null, null, null,new Callback<Tweet>() {
            @Override
            public void success(final Result<Tweet> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                functions.sendEventAnalytics("live","normal_screen_tweet_sent");
                                editTextMessage.setText(null);
                            }
                        });

                        // The new tweet's id goes to the end of tweetIds and the adapter is given
                        // the whole list again.
                        tweetIds.add(result.data.id);
                        adapter.setTweetIds(tweetIds, new Callback<List<Tweet>>() {
                            @Override
                            public void success(Result<List<Tweet>> result) {

                            }

                            @Override
                            public void failure(TwitterException e) {

                            }
                        });

                    }
                });

            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                // Falls back to the tweet composer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        functions.sendEventAnalytics("live","normal_screen_tweet_failed");
                        // State 13 makes onResume reload the user's latest tweet 2 seconds after
                        // the composer returns.
                        REQUEST_TWITTER = 13;
                        TweetComposer.Builder builder = new TweetComposer.Builder(LiveActivity.this)
                                .text(editText.getText().toString() + " " + chatHashtag+" "+localStorage.getString("app_share_twitter_android",""));
                        builder.show();
                        editTextMessage.setText(null);
                    }
                });

            }
        });
    }
}
