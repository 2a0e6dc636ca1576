/*
 * Collects app-wide helpers around one shared Android Context: device and version lookups,
 * analytics hits, window and text styling, tab fragment lists built from channel menu data, and
 * player event URLs that are sent asynchronously over HTTP. The constructor stores the context and
 * both analytics trackers in static fields. A Functions instance must therefore exist before the
 * static getDeviceType runs, and each new instance replaces those fields for every caller.
 * getPlayerEventURL picks an event's field lists from PlayerEvents and delegates to makeURL,
 * makeLaunchURL or makeLeaderboardURL. playerEventsSet writes timing buckets into the video
 * parameters that makeURL later reads, and sendRequest fires the finished URL.
 */
package com.belroto.partnerajdapekkanofficial.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.fragments.AboutFragment;
import com.belroto.partnerajdapekkanofficial.fragments.ContactFragment;
import com.belroto.partnerajdapekkanofficial.fragments.LeaderboardFragment;
import com.belroto.partnerajdapekkanofficial.fragments.ListViewFragment;
import com.belroto.partnerajdapekkanofficial.fragments.SocialFeedFragment;
import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Functions {
    /**
     * Set on every getAndroidSecureID call and null until the first one runs.
     */
    public static String androidSecureID;
    /**
     * Static and overwritten by each constructor call, so all instances and the static helpers use
     * the context of the most recently built instance.
     */
    public static Context context;
    public static Tracker globalTracker;
    public static Tracker appTracker;
    /**
     * Prefix written before the channel id in the r or o segment of player event URLs.
     */
    public static String PLAYER_BASE = "examplevideo_partnerapp_android_";
    /**
     * Overwritten with events.baseUrl on each getPlayerEventURL call.
     */
    public static String BASE = "";
    /**
     * Holds the last version name read successfully and is kept as is when a later package lookup
     * fails.
     */
    public static String appVersion;
    /**
     * Read once from Build when the class loads; getFullDeviceInfo joins the manufacturer and
     * model as "manufacturer: model".
     */
    public static String deviceModel = Build.MODEL;
    public static String deviceManufacturer = Build.MANUFACTURER;
    public static String androidVersion = Build.VERSION.RELEASE;
    public static String deviceType;
    /**
     * One client per instance, shared by every call that sendRequest queues.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Reused by getFragments and getTitles, which each clear the old list and then allocate a new
     * one.
     */
    List<Fragment> list = new ArrayList<>();
    ArrayList<String> titles_ = new ArrayList<>();
    /**
     * getPlayerEventURL reads the leaderboard user id from this store, and colorComponentsNormal
     * replaces it with a store bound to the application context.
     */
    PrefsManager localStorage;

    /**
     * The casts require the application object to be a PartnerApplication; with any other
     * application class, construction fails with a ClassCastException.
     */
    public Functions(Context thisContext) {
        context = thisContext;
        globalTracker = ((PartnerApplication) context.getApplicationContext()).getTracker(PartnerApplication.TrackerName.GLOBAL_TRACKER);
        appTracker = ((PartnerApplication) context.getApplicationContext()).getTracker(PartnerApplication.TrackerName.APP_TRACKER);
        localStorage = new PrefsManager(context);
    }
    /**
     * When the package lookup throws, the previously stored value is returned, which is null if no
     * earlier call succeeded.
     */
    public String getAppVersion() {
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }
    /**
     * Hashes the string's bytes in the platform default charset and appends Integer.toHexString of
     * each unsigned digest byte, so 0xF3 becomes "f3" and values below 0x10 give a single
     * character. Returns an empty string if MD5 is unavailable.
     */
    public String md5(String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }
    /**
     * Reads ANDROID_ID from secure settings on every call and caches it in the static field;
     * makeLaunchURL uses it as the u value.
     */
    public String getAndroidSecureID() {
        androidSecureID = Settings
                .Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        return androidSecureID;
    }
    /**
     * Unlike getAppVersion, a failed lookup is rethrown as an unchecked exception instead of being
     * logged and ignored.
     */
    public int getAppVersionCode() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Paket versiyonu bulunamadı: " + e);
        }
        return versionCode;
    }
    /**
     * Static, but it depends on the static context set by the constructor; it also stores its
     * result in deviceType.
     */
    public static String getDeviceType() {
        if (isTablet(context)) {
            deviceType = "tablet";
        } else {
            deviceType = "phone";
        }
        return deviceType;
    }
    public String getAndroidVersion() {
        return androidVersion;
    }
    public String getFullDeviceInfo() {
        return deviceManufacturer + ": " + deviceModel;
    }
    /**
     * Masks out the screen size bits of screenLayout. The LARGE and XLARGE buckets compare at or
     * above LARGE and count as tablet; SMALL and NORMAL do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The category is the channel_name resource joined to the version name, as in "name_1.2", and
     * getAppVersion queries the package manager again for both the log line and the category.
     * Events go to the global tracker only.
     */
    public void sendEventAnalytics(String Action, String Label) {
        Log.i("Google Analytics", "Event: " + context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Action + "/" + Label);
        globalTracker.send(new HitBuilders.EventBuilder()
                .setCategory(context.getResources().getString(R.string.channel_name) + "_" + getAppVersion())
                .setAction(Action)
                .setLabel(Label)
                .build());
    }
    /**
     * Uses the same category as events, with Name as the timing variable and Value passed through
     * in whatever unit the caller measured. It is sent to the global tracker only.
     */
    public void sendTimingAnalytics(long Value, String Name) {
        Log.i("Google Analytics", "Timing: " + context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Name + "/" + Value);
        globalTracker.send(new HitBuilders.TimingBuilder()
                .setCategory(context.getResources().getString(R.string.channel_name) + "_" + getAppVersion())
                .setValue(Value)
                .setVariable(Name)
                .build());
    }
    /**
     * setScreenName must come before send because the app view hit takes its screen name from the
     * tracker. Unlike events, the view is sent to both trackers.
     */
    public void sendScreenAnalyticsPage(String Page) {
        Log.i("Google Analytics", "Screen: " + context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Page);
        globalTracker.setScreenName(context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Page);
        globalTracker.send(new HitBuilders.AppViewBuilder().build());

        appTracker.setScreenName(context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Page);
        appTracker.send(new HitBuilders.AppViewBuilder().build());
    }
    /**
     * Same as sendScreenAnalyticsPage, with Label placed between the version and Page, as in
     * "name_1.2/label/page".
     */
    public void sendScreenAnalyticsRandom(String Label, String Page) {
        Log.i("Google Analytics", "Screen Random: " + context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Label + "/" + Page);
        globalTracker.setScreenName(context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Label + "/" + Page);
        globalTracker.send(new HitBuilders.AppViewBuilder().build());

        appTracker.setScreenName(context.getResources().getString(R.string.channel_name) + "_" + getAppVersion() + "/" + Label + "/" + Page);
        appTracker.send(new HitBuilders.AppViewBuilder().build());
    }
    /**
     * Weighs the channels by perceived luminance into a 0–1 brightness. White (255,255,255) gives
     * 1.0 and dark gray text. Pure red (255,0,0) gives 0.299 and light gray text.
     */
    public int determineTextColor(int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        double brightness = (red * 0.299 + green * 0.587 + blue * 0.114) / 255;
        // Equivalent to brightness above 0.5; exactly 0.5 falls to the light text branch.
        if (1.0 - brightness < 0.5) {
            return Color.parseColor("#424242");
        } else {
            return Color.parseColor("#EEEEEE");
        }
    }
    /**
     * False both when there is no active network and when one exists but is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Bar colors can only be set on API 21 and later; older versions keep their current colors.
     */
    public void colorComponentsDark(Activity mainF) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainF.getWindow().setStatusBarColor(Color.BLACK);
            mainF.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }
    public void colorComponentsNormal(Activity mainF) {
        localStorage = new PrefsManager(context.getApplicationContext());
        // Reloads the saved theme color, with the current Theme value as the fallback, and writes
        // it back into the shared static so later readers of Theme see the stored color.
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainF.getWindow().setStatusBarColor(Theme.DARK_VIBRANT_BACKGROUND);
            mainF.getWindow().setNavigationBarColor(Theme.DARK_VIBRANT_BACKGROUND);
        }
    }
    public void showConnectionErrorToast(Activity mainF) {
        // The toast is built with the activity, but the message string comes from the shared
        // static context.
        Toast toast = Toast.makeText(mainF, context.getResources().getString(R.string.connection_error), Toast.LENGTH_LONG);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        // Takes the first child of the toast's default view to be the message TextView and centers
        // its text, then centers the whole toast on screen.
        if (toastLayout.getChildCount() > 0) {
            TextView tv = (TextView) toastLayout.getChildAt(0);
            tv.setGravity(Gravity.CENTER);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public void resizeFontSizes(TextView tvTitle2, TextView tvViewCount2) {
        // If the font scale setting is missing, this initial -66.6 stays, which is below both
        // thresholds, so neither size change applies.
        float fontScale = -66.6f;
        try {
            fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        double fontScale2 = fontScale;

        // Both checks run in order. A scale above 1.4 first gets 12 and 11 sp and is then
        // overridden to 10 and 9. For example, 1.3 gives 12/11, 1.5 gives 10/9, and 1.0 keeps the
        // layout's sizes.
        if (fontScale2 > 1.1) {
            tvTitle2.setTextSize(12);
            tvViewCount2.setTextSize(11);
        }

        if (fontScale2 > 1.4) {
            tvTitle2.setTextSize(10);
            tvViewCount2.setTextSize(9);
        }
    }
    /**
     * Copies menuTitles in menu order as strings, one per menu item, including items for which
     * getFragments adds no fragment.
     */
    public List<String> getTitles(ChannelDetails CD) {
        // Clearing first also empties the list returned by the previous call, if a caller still
        // holds it.
        titles_.clear();
        titles_ = null;
        titles_ = new ArrayList<>();

        for (int x = 0; x < CD.menuDetailsObject.get("menuTitles").size(); x++) {
            titles_.add(CD.menuDetailsObject.get("menuTitles").get(x).toString());
        }

        return titles_;
    }
    /**
     * Walks menuTypes in order and adds one fragment per recognized entry. Leaderboard gets its
     * text settings and color. SocialFeed is added only when settings.socialFeed is "true".
     * anasayfa, videosWidget, mostWatchedWeeklyVideosWidget and playlist each get a
     * ListViewFragment. Unrecognized types add nothing, so the result can be shorter than
     * getTitles for the same channel.
     */
    public List<Fragment> getFragments(String bannerAvatar, LiveDetails liveDetails, ChannelDetails CD) {
        // As in getTitles, clearing empties the previously returned list before a new one replaces
        // it.
        list.clear();
        list = null;
        list = new ArrayList<>();
        for (int x = 0; x < CD.menuDetailsObject.get("menuTypes").size(); x++) {
            // The leaderboard and socialFeed tests are separate ifs rather than part of the
            // else-if chain below, but since a type string matches one value, each entry still
            // yields at most one fragment.
            if (CD.menuDetailsObject.get("menuTypes").get(x).equals("leaderboard")) {
                LeaderboardFragment leaderboardFragment = new LeaderboardFragment();
                Bundle leaderboardBundle = new Bundle();
                leaderboardBundle.putString("shareText", CD.channelDetailsObject.get("settings.leaderboard.shareText"));
                leaderboardBundle.putString("collectPointsButtonText", CD.channelDetailsObject.get("settings.leaderboard.collectPointsButtonText"));
                leaderboardBundle.putString("loginTitle", CD.channelDetailsObject.get("settings.leaderboard.loginTitle"));
                leaderboardBundle.putString("pointsTableTitleOne", CD.channelDetailsObject.get("settings.leaderboard.pointsTableTitleOne"));
                leaderboardBundle.putString("pointsTableTitleTwo", CD.channelDetailsObject.get("settings.leaderboard.pointsTableTitleTwo"));
                leaderboardBundle.putString("color", CD.channelDetailsObject.get("color"));
                leaderboardFragment.setArguments(leaderboardBundle);
                list.add(leaderboardFragment);
            }

            if (CD.menuDetailsObject.get("menuTypes").get(x).equals("socialFeed") && (CD.channelDetailsObject.get("settings.socialFeed")).equals("true")) {
                SocialFeedFragment SF = new SocialFeedFragment();
                list.add(SF);
            }

            // This home branch passes a "home" banner area through unchanged. The other list
            // branches below map "home" to "none", so only this tab can receive "home" as
            // bannerArea.
            if (CD.menuDetailsObject.get("menuTypes").get(x).equals("anasayfa")) {
                ListViewFragment LVF = new ListViewFragment();
                Bundle bundleForFragment = new Bundle();

                // When liveDetails exists but has no area value, no bannerArea key is put at all;
                // a null liveDetails gives "none".
                if (liveDetails != null) {
                    if (liveDetails.getBannerValues().get("area") != null) {
                        if (liveDetails.getBannerValues().get("area").equals("none")) {
                            bundleForFragment.putString("bannerArea", "none");
                        } else {
                            bundleForFragment.putString("bannerArea", liveDetails.getBannerValues().get("area"));
                        }
                    }
                } else {
                    bundleForFragment.putString("bannerArea", "none");
                }

                // The home tab's arguments are fixed, with menuType videosWidget, id "-id" and a
                // constant title, instead of being read from menuIDs and menuTitles at index x.
                bundleForFragment.putString("homepage", "anasayfa");
                bundleForFragment.putString("menuType", "videosWidget");
                bundleForFragment.putString("id", "-id");
                bundleForFragment.putString("title", "Tüm Videolar");
                bundleForFragment.putString("bannerName", context.getResources().getString(R.string.app_name));
                bundleForFragment.putString("bannerAvatar", bannerAvatar);

                LVF.setArguments(bundleForFragment);
                list.add(LVF);
            } else if (CD.menuDetailsObject.get("menuTypes").get(x).equals("videosWidget")) {
                Fragment LVF = new ListViewFragment();
                Bundle bundleForFragment = new Bundle();

                if (liveDetails != null) {
                    if (liveDetails.getBannerValues().get("area") != null) {
                        if (liveDetails.getBannerValues().get("area").equals("none") || liveDetails.getBannerValues().get("area").equals("home")) {
                            bundleForFragment.putString("bannerArea", "none");
                        } else {
                            bundleForFragment.putString("bannerArea", liveDetails.getBannerValues().get("area"));
                        }
                    }
                } else {
                    bundleForFragment.putString("bannerArea", "none");
                }

                bundleForFragment.putString("menuType", CD.menuDetailsObject.get("menuTypes").get(x).toString());
                bundleForFragment.putString("id", CD.menuDetailsObject.get("menuIDs").get(x).toString());
                bundleForFragment.putString("title", CD.menuDetailsObject.get("menuTitles").get(x).toString());
                bundleForFragment.putString("bannerName", context.getResources().getString(R.string.app_name));
                bundleForFragment.putString("bannerAvatar", bannerAvatar);

                LVF.setArguments(bundleForFragment);
                list.add(LVF);
            } else if (CD.menuDetailsObject.get("menuTypes").get(x).equals("mostWatchedWeeklyVideosWidget")) {
                Fragment LVF = new ListViewFragment();
                Bundle bundleForFragment = new Bundle();

                if (liveDetails != null) {
                    if (liveDetails.getBannerValues().get("area") != null) {
                        if (liveDetails.getBannerValues().get("area").equals("none") || liveDetails.getBannerValues().get("area").equals("home")) {
                            bundleForFragment.putString("bannerArea", "none");
                        } else {
                            bundleForFragment.putString("bannerArea", liveDetails.getBannerValues().get("area"));
                        }
                    }
                } else {
                    bundleForFragment.putString("bannerArea", "none");
                }

                bundleForFragment.putString("menuType", CD.menuDetailsObject.get("menuTypes").get(x).toString());
                bundleForFragment.putString("id", CD.menuDetailsObject.get("menuIDs").get(x).toString());
                bundleForFragment.putString("title", CD.menuDetailsObject.get("menuTitles").get(x).toString());
                bundleForFragment.putString("bannerName", context.getResources().getString(R.string.app_name));
                bundleForFragment.putString("bannerAvatar", bannerAvatar);

                LVF.setArguments(bundleForFragment);
                list.add(LVF);
            } else if (CD.menuDetailsObject.get("menuTypes").get(x).equals("playlist")) {
                Fragment LVF = new ListViewFragment();
                Bundle bundleForFragment = new Bundle();

                if (liveDetails != null) {
                    if (liveDetails.getBannerValues().get("area") != null) {
                        if (liveDetails.getBannerValues().get("area").equals("none") || liveDetails.getBannerValues().get("area").equals("home")) {
                            bundleForFragment.putString("bannerArea", "none");
                        } else {
                            bundleForFragment.putString("bannerArea", liveDetails.getBannerValues().get("area"));
                        }
                    }
                } else {
                    bundleForFragment.putString("bannerArea", "none");
                }

                bundleForFragment.putString("menuType", CD.menuDetailsObject.get("menuTypes").get(x).toString());
                bundleForFragment.putString("id", CD.menuDetailsObject.get("menuIDs").get(x).toString());
                bundleForFragment.putString("title", CD.menuDetailsObject.get("menuTitles").get(x).toString());
                bundleForFragment.putString("bannerName", context.getResources().getString(R.string.app_name));
                bundleForFragment.putString("bannerAvatar", bannerAvatar);

                LVF.setArguments(bundleForFragment);
                list.add(LVF);
            }
        }
        return list;
    }
    /**
     * The order matches getFragmentsCA, with about first and contact second. When the language
     * resource is "fr", "'APPLICATION" is appended to the about header.
     */
    public List<String> getTitlesCA() {
        ArrayList<String> titles_ = new ArrayList<>();

        if (context.getResources().getString(R.string.language).equals("fr")) {
            titles_.add(context.getResources().getString(R.string.about_us_header) + "'APPLICATION");
        } else {
            titles_.add(context.getResources().getString(R.string.about_us_header));
        }

        titles_.add(context.getResources().getString(R.string.contact_us_header));

        return titles_;
    }

    /**
     * Builds new About and Contact fragments on each call, in the same order as the titles from
     * getTitlesCA.
     */
    public List<Fragment> getFragmentsCA() {
        List<Fragment> list = new ArrayList<>();
        final ContactFragment CF = new ContactFragment();
        AboutFragment AF = new AboutFragment();

        list.add(AF);
        list.add(CF);

        return list;
    }

    /**
     * Every URL starts as baseUrl?m=type&g=, and for a known type a builder appends the
     * granularity and field segments from that event's lists in PlayerEvents. An unrecognized type
     * returns just that prefix. The static BASE is overwritten with events.baseUrl as a side
     * effect.
     */
    public String getPlayerEventURL(String channelid, String type, Video v, PlayerEvents events) {
        BASE = events.baseUrl;
        String URL = BASE + "?m=" + type + "&g=";

        switch (type) {
            case "infoLoad":
                URL = makeURL(channelid, URL, events.infoLoadReq, events.infoLoadOpt, events.infoLoadGran, v);
                break;
            case "initBufferFull":
                URL = makeURL(channelid, URL, events.initBufferFullReq, events.initBufferFullOpt, events.initBufferFullGran, v);
                break;
            case "loadStreamData":
                URL = makeURL(channelid, URL, events.loadStreamDataReq, events.loadStreamDataOpt, events.loadStreamDataGran, v);
                break;
            case "start":
                URL = makeURL(channelid, URL, events.startReq, events.startOpt, events.startGran, v);
                break;
            case "complete":
                URL = makeURL(channelid, URL, events.completeReq, events.completeOpt, events.completeGran, v);
                break;
            case "V_102":
                URL = makeURL(channelid, URL, events.V_102Req, events.V_102Opt, events.V_102Gran, v);
                break;
            case "V_301":
                URL = makeURL(channelid, URL, events.V_301Req, events.V_301Opt, events.V_301Gran, v);
                break;
            case "V_302":
                URL = makeURL(channelid, URL, events.V_302Req, events.V_302Opt, events.V_302Gran, v);
                break;
            case "V_110":
                URL = makeURL(channelid, URL, events.V_110Req, events.V_110Opt, events.V_110Gran, v);
                break;
            // Launch events take no video, and makeLaunchURL uses the device id as the user value.
            case "launch":
                URL = makeLaunchURL(channelid, URL, events.launchReq, events.launchUser, events.launchGran);
                break;
            case "lbLaunch":
                // Leaderboard events use the stored leaderboard_userid, or an empty string if none
                // was saved, so "&u=" can end up with no value.
                URL = makeLeaderboardURL(channelid, URL, events.lbLaunchReq, events.lbLaunchUsr, events.lbLaunchGran, localStorage.getString("leaderboard_userid", ""));
                break;
            case "lbLive":
                URL = makeLeaderboardURL(channelid, URL, events.lbLiveReq, events.lbLiveUsr, events.lbLiveGran, localStorage.getString("leaderboard_userid", ""));
                break;
            case "lbNotification":
                URL = makeLeaderboardURL(channelid, URL, events.lbNotificationReq, events.lbNotificationUsr, events.lbNotificationGran, localStorage.getString("leaderboard_userid", ""));
                break;
            case "lbShare":
                URL = makeLeaderboardURL(channelid, URL, events.lbShareReq, events.lbShareUsr, events.lbShareGran, localStorage.getString("leaderboard_userid", ""));
                break;
            case "lbWatch":
                URL = makeLeaderboardURL(channelid, URL, events.lbWatchReq, events.lbWatchUsr, events.lbWatchGran, localStorage.getString("leaderboard_userid", ""));
                break;
        }
        return URL;
    }
    /**
     * Appends the granularity, then the r segment (prefix plus channel id) if required is
     * non-empty, then u with the Android id if user is non-empty. Only the list sizes matter, not
     * their contents. For example, channel 7, null granularity and both lists non-empty give
     * "...&g=d&r=examplevideo_partnerapp_android_7&u=<android id>".
     */
    public String makeLaunchURL(
            String channelid,
            String EVENT_URL,
            ArrayList required,
            ArrayList user,
            String granularity

    ) {

        // Fetched before any check, so the secure setting is read even when user is empty.
        String deviceID = getAndroidSecureID();

        if (granularity != null) {
            if (!granularity.equals("null")) {
                EVENT_URL = EVENT_URL + granularity;
            }//end of if
        } else {
            EVENT_URL = EVENT_URL + "d";
        }//end of if else

        if (required.size() != 0) {
            EVENT_URL = EVENT_URL + "&r=" + PLAYER_BASE + channelid;
        }
        if (user.size() != 0) {
            EVENT_URL = EVENT_URL + "&u=" + deviceID;
        }
        return EVENT_URL;
    }
    /**
     * Same steps as makeLaunchURL, except that the u value is the userid argument rather than the
     * device id.
     */
    public String makeLeaderboardURL(
            String channelid,
            String EVENT_URL,
            ArrayList required,
            ArrayList user,
            String granularity,
            String userid
    ) {

        if (granularity != null) {
            if (!granularity.equals("null")) {
                EVENT_URL = EVENT_URL + granularity;
            }//end of if
        } else {
            EVENT_URL = EVENT_URL + "d";
        }//end of if else

        if (required.size() != 0) {
            EVENT_URL = EVENT_URL + "&r=" + PLAYER_BASE + channelid;
        }

        if (user.size() != 0) {
            EVENT_URL = EVENT_URL + "&u=" + userid;
        }

        return EVENT_URL;
    }
    /**
     * Appends granularity, then the r segment with the values of the required fields, then the o
     * segment with the values of the optional fields, then wVID and info. Each value is looked up
     * in v.paramsObject by field name. It also writes agent into v.paramsObject and may rewrite
     * wVID and info there, so the video's parameters change as a side effect.
     */
    public String makeURL(
            String channelid,
            String EVENT_URL,
            ArrayList required,
            ArrayList optional,
            String granularity,
            Video v

    ) {

        // ----------------------------------------AGENT----------------------------------------
        String agent = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
        // Spaces are removed from the agent value. It is stored before the field loops run, so
        // "agent" can appear in the required or optional lists.
        agent = agent.replace(" ", "");
        v.paramsObject.put("agent", agent);

        // ----------------------------------------VARIABLES----------------------------------------
        int status = 0;

        // ----------------------------------------GRANULARITY----------------------------------------
        if (granularity != null) {
            // A null granularity becomes "d", the literal string "null" appends nothing and leaves
            // "&g=" empty, and any other value is appended as is.
            if (!granularity.equals("null")) {
                EVENT_URL = EVENT_URL + granularity;
            }//end of if
        } else {
            EVENT_URL = EVENT_URL + "d";
        }//end of if else

        // ----------------------------------------REQUIRED----------------------------------------
        if (required.size() != 0) {
            // Each required field with a non-empty value is appended after a colon; missing or
            // empty ones are skipped without a placeholder. status stays 0 in this branch.
            EVENT_URL = EVENT_URL + "&r=" + PLAYER_BASE + channelid;
            for (int x = 0; x < required.size(); x++) {
                if (v.paramsObject.get(required.get(x).toString()) != null) {
                    if (!v.paramsObject.get(required.get(x).toString()).isEmpty()) {
                        EVENT_URL = EVENT_URL + ":" + v.paramsObject.get(required.get(x).toString());
                    }//end of if
                }//end of if
            }//end of for
        } else {
            // With no required fields, the prefix and channel id go into o instead, and status 1
            // makes the optional loop put a colon before every value.
            EVENT_URL = EVENT_URL + "&o=" + PLAYER_BASE + channelid;
            status = 1;
        }//end of else

        // ----------------------------------------OPTIONAL----------------------------------------
        if (optional.size() != 0) {
            // status is 0 after an r segment, 1 when o already holds the prefix, 2 when "&o=" was
            // just opened with nothing written, and 3 after the first optional value. For optional
            // values a and b, an empty required list gives
            // "&o=examplevideo_partnerapp_android_7:a:b", while a non-empty one gives "&o=a:b".
            if (status == 0) {
                EVENT_URL = EVENT_URL + "&o=";
                status = 2;
            }//end of if

            for (int x = 0; x < optional.size(); x++) {
                if (v.paramsObject.get(optional.get(x).toString()) != null) {
                    if (!v.paramsObject.get(optional.get(x).toString()).isEmpty()) {
                        if (status >= 3 || status == 1) {
                            EVENT_URL = EVENT_URL + ":" + v.paramsObject.get(optional.get(x).toString());
                        }//end of if
                        if (status == 2) {
                            // The first value written after a freshly opened o gets no leading
                            // colon.
                            EVENT_URL = EVENT_URL + v.paramsObject.get(optional.get(x).toString());
                            status = 3;
                        }//end of if
                    } else {
                        // An empty virgulid value still appends a bare colon, in any status. In
                        // status 2 this does not advance status to 3, so the next value follows
                        // without its own colon, giving "&o=:b".
                        if (optional.get(x).toString().equals("virgulid")) {
                            EVENT_URL = EVENT_URL + ":";
                        }//end of if
                    }//end of else
                }//end of if
            }//end of for
        }//end of if


        // Replace a literal "null" wVID with "undefined"
        if (v.paramsObject.get("wVID") != null) {
            if (v.paramsObject.get("wVID").equals("null")) {
                v.paramsObject.put("wVID", "undefined");
            }
        }

        // Replace a literal "null" info with "undefined"
        if (v.paramsObject.get("info") != null) {
            if (v.paramsObject.get("info").equals("null")) {
                v.paramsObject.put("info", "undefined");
            }
        }

        // ----------------------------------------WVID & INFO----------------------------------------
        EVENT_URL = EVENT_URL + "&wVID=" + v.paramsObject.get("wVID") + "&info=" + v.paramsObject.get("info");

        // wVID and info are appended even when absent; a null value is written by string
        // concatenation as "null".
        return EVENT_URL;
    }
    /**
     * Rounds time down into a label for a 100-wide bucket: 1234 gives "1200-1300" and 99 gives
     * "0-100". The long is narrowed to int first. starttime and initbuffertime are stored under
     * their own keys, and any other type is stored as loadtime.
     */
    public void playerEventsSet(String type, Video v, long time) {
        int timeToMake = (int)time;
        int initialTime = timeToMake / 100;
        initialTime = initialTime * 100;
        int finalTime = initialTime + 100;
        String last = initialTime + "-" + finalTime;
        switch (type) {
            case "starttime":
                v.paramsObject.put("starttime", last);
                break;
            case "initbuffertime":
                v.paramsObject.put("initbuffertime", last);
                break;
            default:
                v.paramsObject.put("loadtime", last);
                break;
        }//end of switch
    }
    /**
     * Fire-and-forget: the request is queued asynchronously, and both failure and response are
     * ignored; the response is only closed.
     */
    public void sendRequest(String URL) {
        Request request = new Request.Builder()
                .url(URL)
                .build();

        Call call = client.newCall(request);

        // enqueue returns at once and runs the call on the client's dispatcher thread, so both
        // callbacks run off the main thread and must not touch views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Closing the body releases the connection back to the client's pool.
                response.body().close();
            }

        });

    }
    /**
     * Builds the beacon URL with the title in c6, URL-encoded as ISO-8859-1. The declared
     * IOException covers UnsupportedEncodingException from the encoder. The method only logs and
     * returns the URL; sending it is up to the caller.
     */
    public String comscoreURL(String videotitle) throws IOException {
        String c1 = "1";
        String c2 = "YOUR_COMSCORE_C2_ID";
        String c3 = "";
        String c4 = "YOUR_COMSCORE_C4_ID";
        String c5 = "021600";
        // Spaces become "+", and characters outside Latin-1, such as ş, cannot be mapped and are
        // encoded as "%3F"; for example, "Mi Vida" becomes "Mi+Vida".
        String c6 = URLEncoder.encode(videotitle, "ISO-8859-1");
        String c10 = "";
        String url = "http://b.scorecardresearch.com/p?c1=" + c1 + "&c2=" + c2 + "&c3=" + c3 + "&c4=" + c4 + "&c5=" + c5 + "&c6=" + c6 + "&c10=" + c10 + "&cv=2.0&cj=1";
        Log.i("Comscore VR", url);
        return url;
    }
    public String comscoreURLLive() throws IOException {
        Date d = new Date();
        // The title is the current Date's toString, which has second precision and uses the
        // default time zone, followed by the channel id resource. Calls in different seconds
        // therefore produce different c6 values.
        String videotitle = d + " " + context.getResources().getString(R.string.channel_id);
        String c1 = "1";
        String c2 = "YOUR_COMSCORE_C2_ID";
        String c3 = "";
        String c4 = "YOUR_COMSCORE_C4_ID";
        String c5 = "021600";
        String c6 = URLEncoder.encode(videotitle, "ISO-8859-1");
        String c10 = "";
        String url = "http://b.scorecardresearch.com/p?c1=" + c1 + "&c2=" + c2 + "&c3=" + c3 + "&c4=" + c4 + "&c5=" + c5 + "&c6=" + c6 + "&c10=" + c10 + "&cv=2.0&cj=1";
        Log.i("Comscore VR", url);
        return url;
    }
    /**
     * Removes spaces, maps the Turkish letters ö, ü, ğ, ş, ı and ç and their capitals to ASCII,
     * then lowercases with Locale.ROOT. For example, "Çok İyi Şarkı" becomes "cokiyisarki". Other
     * characters, including other accented letters, punctuation and tabs, pass through.
     */
    public String urlMaker(String name) {
        name = name.replaceAll(" ", "");
        name = name.replaceAll("ö", "o");
        name = name.replaceAll("ü", "u");
        name = name.replaceAll("Ö", "O");
        name = name.replaceAll("Ü", "U");

        name = name.replaceAll("ğ", "g");
        name = name.replaceAll("Ğ", "G");

        name = name.replaceAll("ş", "s");
        name = name.replaceAll("Ş", "S");

        name = name.replaceAll("İ", "I");
        name = name.replaceAll("ı", "i");

        name = name.replaceAll("Ç", "C");
        name = name.replaceAll("ç", "c");

        name = name.toLowerCase(Locale.ROOT);

        Log.i("URLMaker:", name);
        return name;
    }
}
