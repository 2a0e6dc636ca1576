/*
 * Fetches channel, video, playlist, live, social feed, leaderboard and player-event data from the
 * app's backend over OkHttp, and turns the JSON replies into model objects. Each fetch method
 * builds a URL through API from string resources such as the language and usually the channel id,
 * enqueues it on an HTTP client, and parses the body inside the callback. Results go to the single
 * Listener given to setListener, and OkHttp runs these callbacks on its own worker threads, so
 * listeners receive data off the main thread. Some calls also have side effects:
 * fetchChannelDetails writes the channel name, social and share links, theme colors and about text
 * into PrefsManager and static Theme fields. Several parsers keep their results in instance
 * fields, so one DataFetcher carries state from one response to the next.
 */
package com.belroto.partnerajdapekkanofficial.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardPointTableItem;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.partnerajdapekkanofficial.models.Playlist;
import com.belroto.partnerajdapekkanofficial.models.SocialFeedItem;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one Listener, and every request it starts reports back to that listener.
 * Because parsers store results in fields such as the live-detail maps, the menu lists and the
 * social feed list, a caller that wants separate state per screen needs a separate instance.
 */
public class DataFetcher {

    /**
     * Shared by every fetch method except saveUserAuth, which builds its own client. Each request
     * is enqueued, so calls return at once and the results arrive later on OkHttp's dispatcher
     * threads.
     */
    public OkHttpClient client = new OkHttpClient();

    //Params
    PrefsManager localStorage;
    /**
     * Source of the channel_id, language and homepage_title string resources used in every request
     * URL and menu. It is also passed to Functions and, as the application context, to
     * PrefsManager.
     */
    Context context;
    /**
     * Timing for fetchVideoDetails only, in milliseconds from Calendar: start is taken before the
     * request is enqueued, end after parsing, and total is their difference.
     */
    long start,end,total;
    /**
     * Supplies the secure device id sent with the live status request and the auth form, the text
     * colors derived from theme backgrounds, and the search analytics events.
     */
    Functions functions;
    //Listeners
    Listener listener;

    //ChannelDetailsParser Variables
    public int video_count=0;
    /**
     * These three lists stay index-aligned only if each JSON menu object has exactly one "title",
     * exactly one of "id" or "sort", and exactly one other key. The switch in fetchChannelDetails
     * sends every other key to menu_types. Each fetchChannelDetails response fills new lists.
     */
    ArrayList<String> menu_titles = new ArrayList<>();
    /**
     * Receives one entry per "id" or "sort" key of each menu object, after the "-1" of the home
     * entry.
     */
    ArrayList<String> menu_ids = new ArrayList<>();
    /**
     * Receives the value of every menu key other than title, id and sort, after the home entry's
     * type.
     */
    ArrayList<String> menu_types = new ArrayList<>();
    /**
     * Index of the socialFeed entry in the JSON menu array, not in menu_titles. The home entry
     * takes index 0 of the lists, so a socialFeed item at JSON index 2 gives a position of 2 while
     * its title sits at menu_titles index 3. The field keeps this negative default when no menu
     * item has that type.
     */
    int socialFeedPosition = -10;
    /**
     * Same rule as socialFeedPosition, for the menu item whose type is leaderboard, with its own
     * negative default.
     */
    int leaderboardPosition = -15;

    //LiveDetails Variables
    LiveDetails liveDetails;
    /**
     * These are empty until the first successful parse. Because they are fields, viewers keeps the
     * earlier call's value after an inactive or error response.
     */
    String viewers = "";
    /**
     * Raw "error" string of the last parsed live response; status and the other fields are read
     * only when it is the string "false".
     */
    String error = "";
    /**
     * Read only on error-free responses; the sections are parsed only when this is "active".
     */
    String status = "";
    /**
     * Like viewers, written only for an active stream.
     */
    String ttl = "";
    /**
     * Replaced by a new list on each point table response.
     */
    ArrayList<LeaderboardPointTableItem> leaderboardPointTableItems = new ArrayList<>();
    /**
     * Filled from the "chat" object of an active live response, one string value per key, and
     * passed to the LiveDetails constructor together with the other three maps.
     */
    HashMap<String,String> chatValues = new HashMap<>();
    /**
     * Filled from the "settings" object of an active live response; each pair is also written to
     * the log.
     */
    HashMap<String,String> settingsValues = new HashMap<>();
    /**
     * Holds the "stream" object flattened to one level: keys of the nested "rtmp" object get an
     * "rtmp_" prefix, all other keys are stored as they are.
     */
    HashMap<String,String> streamValues = new HashMap<>();
    /**
     * Filled from the "banner" object of an active live response.
     */
    HashMap<String,String> bannerValues = new HashMap<>();

    //Social Feed
    ArrayList<SocialFeedItem> socialFeedItems = new ArrayList<>();


    /**
     * Does no network work; requests start only when a fetch method is called. PrefsManager gets
     * the application context, while Functions gets the context as passed.
     */
    public DataFetcher(Context context){
        this.context=context;
        localStorage = new PrefsManager(context.getApplicationContext());
        this.functions = new Functions(context);
    }
    /**
     * Must be called before any response arrives, because every callback calls the listener
     * without a null check.
     */
    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Requests one page of the channel's social feed in the current language and delivers the
     * parsed items through onSocialFeedFetched.
     */
    public void fetchChannelSocialFeed(int page){
        Request request = new Request.Builder()
                .url(API.getChannelSocialFeed(context.getResources().getString(R.string.channel_id),page,context.getResources().getString(R.string.language)))
                .build();

        // enqueue returns at once; onResponse runs later on an OkHttp worker thread.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the body can be read
                // only once.
                String res = response.body().string();

                try {
                    // The reply is expected to be a top-level JSON array; anything else throws
                    // JSONException, which is only printed, and the listener is not called.
                    JSONArray mainArray = new JSONArray(res);
                    for(int i=0;i<mainArray.length();i++){
                        JSONObject currentObject = mainArray.getJSONObject(i);
                        // Android's org.json returns the text "null" from getString for a JSON
                        // null, so this comparison skips items without content.
                        if(!currentObject.getString("content").equals("null")) {
                            String name;
                            // Twitter items take their display name from "username"; items from
                            // every other platform use "name". Both keys must exist for their
                            // platform, or getString throws and the whole page is dropped.
                            if (currentObject.getString("platform").equals("twitter")) {
                                name = currentObject.getString("username");
                            } else {
                                name = currentObject.getString("name");
                            }
                            // All six keys are required; a missing one throws JSONException and
                            // ends the parse of the remaining items.
                            SocialFeedItem socialFeedItem = new SocialFeedItem(
                                    currentObject.getString("date"),
                                    currentObject.getString("platform"),
                                    currentObject.getString("image"),
                                    name,
                                    currentObject.getString("url"),
                                    currentObject.getString("content")
                            );
                            socialFeedItems.add(socialFeedItem);  //Add item to list
                        }
                    }
                    // The listener receives the field list itself, not a copy made for this page.
                    listener.onSocialFeedFetched(socialFeedItems); //Send parsed data.
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * statusAPI chooses between the full live feed, which also sends the secure device id, and the
     * basic feed, which does not. Both send the platform "android" and the language; the reply is
     * delivered as LiveDetails through onLiveEventsFetched.
     */
    public void fetchLiveDetails(boolean statusAPI){
        Request request;
        // With statusAPI true the URL also carries Functions' secure device id.
        if(statusAPI) {
            request = new Request.Builder()
                    .url(API.getLiveFeed(context.getResources().getString(R.string.channel_id),functions.getAndroidSecureID(), "android",context.getResources().getString(R.string.language)))
                    .build();
        }
        else
        {
            request = new Request.Builder()
                    .url(API.getLiveFeedBasic(context.getResources().getString(R.string.channel_id),"android",context.getResources().getString(R.string.language)))
                    .build();
        }
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                try {
                    // The live reply is a single JSON object whose "error" key must exist, or
                    // parsing stops at once.
                    JSONObject mainObject = new JSONObject(res);
                    error = mainObject.getString("error");
                    // Compared as text, so a boolean false and a string "false" both pass, since
                    // getString turns a boolean into its text.
                    if(error.equals("false")){
                        status = mainObject.getString("status");
                        // Only an active stream reads viewers, ttl and the nested sections; any
                        // other status leaves those fields as the last active reply set them.
                        if(status.equals("active")) {
                            viewers = mainObject.getString("viewers");
                            ttl = mainObject.getString("ttl");
                            // Walks every top-level key but only four are handled; the others,
                            // such as error and status, fall through the switch without effect.
                            Iterator<String> iter = mainObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                switch (key) {
                                    // Each chat value is read with getString, so nested objects or
                                    // numbers are stored as their JSON text.
                                    case "chat": {
                                        Iterator<String> iteratorChat = mainObject.getJSONObject(key).keys();
                                        while (iteratorChat.hasNext()) {
                                            String chatKey = iteratorChat.next();
                                            String value = mainObject.getJSONObject(key).getString(chatKey);
                                            chatValues.put(chatKey, value);
                                        }
                                        break;
                                    }
                                    // Every settings pair is logged under the tag SettingsValues
                                    // as it is stored.
                                    case "settings": {
                                        Iterator<String> iteratorSettings = mainObject.getJSONObject(key).keys();
                                        while (iteratorSettings.hasNext()) {
                                            String settingsKey = iteratorSettings.next();
                                            String value = mainObject.getJSONObject(key).getString(settingsKey);
                                            settingsValues.put(settingsKey, value);
                                            Log.i("SettingsValues", settingsKey + " " + value);
                                        }
                                        break;
                                    }
                                    // The stream object mixes plain values and one nested object;
                                    // the rtmp key is expanded so that the map stays flat.
                                    case "stream":
                                        Iterator<String> iteratorStream = mainObject.getJSONObject(key).keys();
                                        while (iteratorStream.hasNext()) {
                                            String streamKey = iteratorStream.next();
                                            // For example, an rtmp object of
                                            // {"server":"s","key":"k"} is stored as rtmp_server =
                                            // s and rtmp_key = k.
                                            if (streamKey.equals("rtmp")) {
                                                Iterator<String> iteratorRtmp = mainObject.getJSONObject(key).getJSONObject(streamKey).keys();
                                                while (iteratorRtmp.hasNext()) {
                                                    String rtmpKey = iteratorRtmp.next();
                                                    String value = mainObject.getJSONObject(key).getJSONObject(streamKey).getString(rtmpKey);
                                                    streamValues.put("rtmp_" + rtmpKey, value);
                                                }
                                            } else {
                                                String value = mainObject.getJSONObject(key).getString(streamKey);
                                                streamValues.put(streamKey, value);
                                            }
                                        }
                                        break;
                                    // Banner values are stored like chat values, one string per
                                    // key.
                                    case "banner":
                                        Iterator<String> iteratorBanner = mainObject.getJSONObject(key).keys();
                                        while (iteratorBanner.hasNext()) {
                                            String bannerKey = iteratorBanner.next();
                                            String value = mainObject.getJSONObject(key).getString(bannerKey);
                                            bannerValues.put(bannerKey, value);
                                        }
                                        break;

                                }
                            }
                        }
                    }
                    // Built for every parsed reply, including error and inactive ones, from
                    // whatever the fields and maps hold at that moment.
                    liveDetails = new LiveDetails(chatValues,error,settingsValues,status,streamValues,viewers,ttl,bannerValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so it runs even when parsing throws, passing
                // whatever liveDetails holds from the last successful parse, or null if there has
                // been none.
                listener.onLiveEventsFetched(liveDetails);
            }
        });
    }
    /**
     * Loads the channel description, stores several parts of it in PrefsManager and Theme, builds
     * the menu lists and passes everything through onChannelDetailsParsed with the social feed and
     * leaderboard menu positions.
     */
    public void fetchChannelDetails() //fetch channel details and parse it. delivers ChannelDetails via listener
    {
        // Created before the request and declared final so the callback can fill it; each call
        // gets its own instance.
        final ChannelDetails CD = new ChannelDetails();

        Request request = new Request.Builder()
                .url(API.getChannelDetail(context.getResources().getString(R.string.channel_id),context.getResources().getString(R.string.language)))
                .build();
        // Builds the same URL a second time only for the log line.
        Log.i("Request","Channel R: " +API.getChannelDetail(context.getResources().getString(R.string.channel_id),context.getResources().getString(R.string.language)));
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // A network failure reports the channel id, so the listener can tell it apart from
                // video or playlist failures.
                listener.onVideoDataReadFailed(context.getResources().getString(R.string.channel_id));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                try {
                    //main channel object
                    String key,value;
                    JSONObject mainObject = new JSONObject(res);
                    // Copies every top-level key into the map as a string; nested objects and
                    // arrays such as profiles, share, menu and settings are stored as JSON text
                    // and parsed again below.
                    Iterator<?> iter = mainObject.keys();
                    while (iter.hasNext()) {
                        key = (String)iter.next();
                        value = mainObject.getString(key);
                        // Later keys with the same name replace earlier ones in the map.
                        CD.channelDetailsObject.put(key,value);
                        Log.i("ChannelDetail Parser :",key+" "+value);
                    }

                    //save channelname
                    localStorage.save("channelname",CD.channelDetailsObject.get("urlname"));

                    //Load social links into SharedPrefs
                    JSONObject profilesObject = new JSONObject(CD.channelDetailsObject.get("profiles"));
                    // Each profile link is saved with a "social_" prefix, so a "twitter" key
                    // becomes social_twitter.
                    iter = profilesObject.keys();
                    while (iter.hasNext()) {
                        key = (String)iter.next();
                        value = profilesObject.getString(key);
                        localStorage.save("social_"+key,value);
                    }

                    //Load Share links into SharedPrefs
                    JSONObject shareObject = new JSONObject(CD.channelDetailsObject.get("share"));
                    // Only share keys whose first character is 'a' are saved, and they are saved
                    // under their own name with no prefix.
                    iter = shareObject.keys();
                    while (iter.hasNext()) {
                        key = (String)iter.next();
                        if(key.charAt(0) == 'a') {
                            value = shareObject.getString(key);
                            localStorage.save(key,value);
                        }
                    }

                    //Menu details
                    // Each response starts new lists and positions, so a repeated call does not
                    // add to the last one's.
                    menu_titles = new ArrayList<>();
                    // Replaced together with menu_titles so that the three lists are rebuilt from
                    // the same response.
                    menu_ids = new ArrayList<>();
                    menu_types = new ArrayList<>();
                    // The position fields go back to their defaults so that a menu without these
                    // types does not keep the previous response's index.
                    socialFeedPosition = -10;
                    leaderboardPosition = -15;
                    //Title of homepage at first index.
                    if(context.getResources().getString(R.string.language).equals("fr"))
                        menu_titles.add(context.getResources().getString(R.string.homepage_title)+"'ACCUEIL");
                    else
                        menu_titles.add(context.getResources().getString(R.string.homepage_title));
                    // The home entry is added to all three lists at index 0 so they start aligned
                    // before the JSON items are appended.
                    menu_ids.add("-1");
                    // Type text of the home entry; it stays at index 0 of menu_types.
                    menu_types.add("anasayfa");
                    //load from the json..
                    JSONArray menu = new JSONArray(CD.channelDetailsObject.get("menu"));
                    JSONObject tmpObject;
                    // The loop bound comes from mainObject's "menu" array while the items come
                    // from the reparsed copy; both hold the same data, so the counts match.
                    for(int i=0;i<mainObject.getJSONArray("menu").length();i++){
                        // Keys are visited in the order the JSON gives them, since Android's
                        // JSONObject keeps insertion order.
                        tmpObject = menu.getJSONObject(i);
                        iter =tmpObject.keys();
                        while (iter.hasNext()) {
                            key = (String)iter.next();
                            switch (key)
                            {
                                case "title":
                                    // Every menu object that has a title must also have a "type"
                                    // key, or getString throws and the rest of the channel parse
                                    // is skipped.
                                    if(tmpObject.getString("type").equals("socialFeed"))
                                    {
                                        // The JSON index i is stored, not the list index, which is
                                        // one higher because of the home entry.
                                        socialFeedPosition = i;
                                        menu_titles.add(tmpObject.getString(key));
                                    }
                                    else if(tmpObject.getString("type").equals("leaderboard"))
                                    {
                                        leaderboardPosition = i;
                                        menu_titles.add(tmpObject.getString(key));
                                    }
                                    else
                                        menu_titles.add(tmpObject.getString(key));
                                    break;
                                // Either key supplies the menu id; an object holding both adds two
                                // ids and shifts the alignment of later items.
                                case "id":
                                case "sort":
                                    menu_ids.add(tmpObject.getString(key));
                                    break;
                                // Collects "type" and any further keys, so a menu object with an
                                // extra key adds more than one entry to menu_types.
                                default:
                                    menu_types.add(tmpObject.getString(key));
                                    break;
                            }
                        }

                    }

                    //ColorLoading
                    Theme.DARK_VIBRANT_BACKGROUND = Color.parseColor(CD.channelDetailsObject.get("color"));
                    // parseColor accepts forms such as "#1A2B3C" or "#FF1A2B3C"; each text color
                    // is derived from its background by Functions.
                    Theme.DARK_VIBRANT_TEXT = functions.determineTextColor(Theme.DARK_VIBRANT_BACKGROUND);
                    Theme.VIBRANT_BACKGROUND = Color.parseColor(CD.channelDetailsObject.get("colorSecondary"));
                    Theme.VIBRANT_TEXT = functions.determineTextColor(Theme.VIBRANT_BACKGROUND);
                    // Theme colors are saved as ints so they can be restored without another
                    // request.
                    localStorage.save("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
                    localStorage.save("Theme.DARK_VIBRANT_TEXT", Theme.DARK_VIBRANT_TEXT);
                    localStorage.save("Theme.VIBRANT_BACKGROUND", Theme.VIBRANT_BACKGROUND);
                    localStorage.save("Theme.VIBRANT_TEXT",Theme.VIBRANT_TEXT);

                    //About
                    localStorage.save("about", CD.channelDetailsObject.get("about"));
                    //Menu Details' Data
                    CD.menuDetailsObject.put("menuTitles",menu_titles);
                    // The three lists go into the menu map as the same objects held in the fields,
                    // not copies.
                    CD.menuDetailsObject.put("menuIDs",menu_ids);
                    CD.menuDetailsObject.put("menuTypes",menu_types);

                    //Settings
                    JSONObject settings = new JSONObject(CD.channelDetailsObject.get("settings"));
                    // Settings are flattened into the channel map with a "settings." prefix so
                    // they sit beside the top-level keys.
                    iter = settings.keys();
                    while (iter.hasNext()) {
                        key = (String)iter.next();
                        switch(key)
                        {
                            // Nested rating values become keys such as settings.rating.X for each
                            // key X of the rating object.
                            case "rating":
                                JSONObject ratingObject = settings.getJSONObject("rating");
                                Iterator<?> tmpIter = ratingObject.keys();
                                while (tmpIter.hasNext()) {
                                    String tmpKey = (String)tmpIter.next();
                                    CD.channelDetailsObject.put("settings.rating."+tmpKey,ratingObject.getString(tmpKey));
                                }
                                break;
                            case "leaderboard":
                                // getString turns a boolean false into "false", so a disabled
                                // leaderboard adds nothing; any other value must be an object, or
                                // getJSONObject throws.
                                if(!settings.getString("leaderboard").equals("false")) {
                                    JSONObject leaderboardObject = settings.getJSONObject("leaderboard");
                                    tmpIter = leaderboardObject.keys();
                                    while (tmpIter.hasNext()) {
                                        String tmpKey = (String) tmpIter.next();
                                        CD.channelDetailsObject.put("settings.leaderboard." + tmpKey, leaderboardObject.getString(tmpKey));
                                    }
                                }
                                break;
                            default:
                                // Other settings are stored as their string form, so nested values
                                // appear as JSON text.
                                CD.channelDetailsObject.put("settings."+key,settings.getString(key));
                                break;
                        }
                    }
                    // Called only after every step above succeeded; a JSONException anywhere only
                    // prints its stack trace and nothing is delivered.
                    listener.onChannelDetailsParsed(CD,socialFeedPosition,leaderboardPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Requests one page of videos for a list id or sort value and delivers two playlists built
     * from the same reply through onWidgetPlaylistFetched.
     */
    public void fetchWidgetListData(String id_sort,int page) //fetch widget data and parse it. delivers Playlist objects via listener
    {
        final Playlist PL = new Playlist();
        // The second playlist gets the same Video objects in the same order, so a change to a
        // video through one list is seen through the other.
        final Playlist PL2 = new Playlist();

        Request request = new Request.Builder()
                .url(API.getWidgetVideos(context.getResources().getString(R.string.channel_id),id_sort,page,context.getResources().getString(R.string.language)))
                .build();
        // Logs the final URL so the id_sort and page in use can be checked.
        Log.i("Request","Playlist URL "+request.urlString());
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // A network failure reports the id_sort the caller passed in.
                listener.onVideoDataReadFailed(id_sort);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx status throws before parsing, so the listener is not called. The throw
                // does not reach onFailure either, so the caller hears nothing.
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code "+response);
                }
                String res = response.body().string();

                try {
                    // This endpoint answers with a bare array of videos.
                    JSONArray jsonVideos = new JSONArray(res);
                    // Holds the count of the last reply parsed by any of the three playlist
                    // fetchers that set it.
                    video_count = jsonVideos.length();
                    for(int i=0;i<jsonVideos.length();i++) {
                        JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                        // Each video keeps only id, title, thumbnail, date and duration as
                        // strings; all five keys are required.
                        Video V = new Video();
                        V.videoObjectsString.put("id",jsonVideo.getString("id"));
                        V.videoObjectsString.put("title",jsonVideo.getString("title"));
                        V.videoObjectsString.put("thumbnail",jsonVideo.getString("thumbnail"));
                        V.videoObjectsString.put("date",jsonVideo.getString("date"));
                        V.videoObjectsString.put("duration",jsonVideo.getString("duration"));
                        PL.videos.add(V);
                        PL2.videos.add(V);
                    }
                    // Any exception while parsing, not only JSON errors, is caught below, and then
                    // no playlist is delivered.
                    listener.onWidgetPlaylistFetched(PL,PL2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Requests a user playlist by id or sort and delivers two playlists through
     * onUserPlaylistFetched; unlike fetchWidgetListData it sends no channel id and no page.
     */
    public void fetchUserListData(String id_sort) //fetch userlist data and parse it.
    {
        final Playlist PL = new Playlist();
        // Only the first playlist receives the title and next values; the second holds the same
        // videos without them.
        final Playlist PL2 = new Playlist();

        Request request = new Request.Builder()
                .url(API.getUserPlaylistVideos(id_sort,context.getResources().getString(R.string.language)))
                .build();
        Log.i("Request","Playlist URL "+request.urlString());
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                listener.onVideoDataReadFailed(id_sort);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code "+response);
                }
                String res = response.body().string();

                try {
                    // This reply is an object holding the list name, a next value and the videos
                    // array.
                    JSONObject mainObject = new JSONObject(res);

                    // The playlist title comes from the "name" key.
                    PL.playlistObjects.put("title",mainObject.getString("name"));
                    // Stored as a string as returned, including the text "null" when the value is
                    // JSON null.
                    PL.playlistObjects.put("next",mainObject.getString("next"));
                    JSONArray jsonVideos = mainObject.getJSONArray("videos");


                    // Counts only the videos of this reply.
                    video_count = jsonVideos.length();
                    for(int i=0;i<jsonVideos.length();i++) {
                        JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                        Video V = new Video();
                        V.videoObjectsString.put("id",jsonVideo.getString("id"));
                        V.videoObjectsString.put("title",jsonVideo.getString("title"));
                        V.videoObjectsString.put("thumbnail",jsonVideo.getString("thumbnail"));
                        V.videoObjectsString.put("date",jsonVideo.getString("date"));
                        V.videoObjectsString.put("duration",jsonVideo.getString("duration"));
                        PL.videos.add(V);
                        PL2.videos.add(V);
                    }
                    // Delivered only after every video parsed; one bad item drops the whole list.
                    listener.onUserPlaylistFetched(PL,PL2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the widget endpoint for page 1 of the channel's videos with a fixed sort value, and
     * delivers a single playlist through onWeeklyMostWatchedFetched.
     */
    public void fetchWeeklyMostWatched() {
        final Playlist PL = new Playlist();

        Request request = new Request.Builder()
                .url(API.getWidgetVideos(context.getResources().getString(R.string.channel_id),"-viewHistory.lastWeek",1,context.getResources().getString(R.string.language)))
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // On network failure the fixed sort value is reported as the id, so listeners can
                // match it.
                listener.onVideoDataReadFailed("-viewHistory.lastWeek");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code "+response);
                }
                String res = response.body().string();

                try {
                    JSONArray jsonVideos = new JSONArray(res);
                    // Overwrites the count that other playlist fetches may have set.
                    video_count = jsonVideos.length();
                    for(int i=0;i<jsonVideos.length();i++) {
                        JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                        Video V = new Video();
                        V.videoObjectsString.put("id",jsonVideo.getString("id"));
                        V.videoObjectsString.put("title",jsonVideo.getString("title"));
                        V.videoObjectsString.put("thumbnail",jsonVideo.getString("thumbnail"));
                        V.videoObjectsString.put("date",jsonVideo.getString("date"));
                        V.videoObjectsString.put("duration",jsonVideo.getString("duration"));
                        PL.videos.add(V);
                    }

                    // Only one playlist is built here, unlike the widget and user list fetches.
                    listener.onWeeklyMostWatchedFetched(PL); //trigger listener..
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Requests the leaderboard point table in the current language and delivers it through
     * onLeaderBoardPointTableFetched.
     */
    public void fetchLeaderboardPointTable(){
        //fetch point table.
        Request request = new Request.Builder()
                .url(API.getLeaderBoardActivities(context.getResources().getString(R.string.language)))
                .build();
        Log.i("Leaderboard","PT URL: "+request.urlString());
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                try {
                    JSONArray mainArray = new JSONArray(res);
                    // Each response fills a new list, so a repeated call does not append to the
                    // list the listener received before.
                    leaderboardPointTableItems = new ArrayList<>();
                    for(int i=0;i<mainArray.length();i++){
                        JSONObject tmpObject = mainArray.getJSONObject(i);
                        // Each item needs description, image and points; points stays a string as
                        // returned.
                        leaderboardPointTableItems.add(new LeaderboardPointTableItem(tmpObject.getString("description"),tmpObject.getString("image"),tmpObject.getString("points")));
                    }

                    // The listener gets the new list, which the field also keeps.
                    listener.onLeaderBoardPointTableFetched(leaderboardPointTableItems);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Requests one page of a leaderboard timeline for the channel and user, and delivers the
     * ranked users plus the current user's own entry through onTimelineFetched.
     */
    public void fetchLeaderboardTimeline(String timeline, int page,String userId){
        Request request = new Request.Builder()
                .url(API.getLeaderboardTimelines(context.getString(R.string.channel_id),timeline,page,context.getResources().getString(R.string.language),userId))
                .build();

        Log.i("Leaderboard","TL URL: "+ request.urlString());

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();
                // The whole reply body is logged before parsing.
                Log.i("Leaderboard",res);
                try {
                    ArrayList<LeaderboardUser> leaderboardUsers = new ArrayList<>();
                    // Filled only from a "user" object; without one the listener still gets this
                    // empty LeaderboardUser.
                    LeaderboardUser leaderboardUser = new LeaderboardUser();
                    JSONObject mainObject = new JSONObject(res);
                    // The "leaderboard" array is required even when it is empty.
                    JSONArray leaderboardArray = mainObject.getJSONArray("leaderboard");
                    if(leaderboardArray.length()>0) {
                        for (int i = 0; i < leaderboardArray.length(); i++) {
                            JSONObject tmpObject = leaderboardArray.getJSONObject(i);
                            LeaderboardUser tmpLBU = new LeaderboardUser();
                            tmpLBU.setAvatar(tmpObject.getString("avatar"));
                            tmpLBU.setName(tmpObject.getString("name"));
                            tmpLBU.setPoint(tmpObject.getString("points"));
                            // Positions are numbered from 1 in array order within this page, so
                            // three entries get 1, 2 and 3 whatever page was asked for.
                            tmpLBU.setPosition(i + 1);
                            leaderboardUsers.add(tmpLBU);
                        }
                    }
                    // The listener is called only when "error" reads as "false"; otherwise the
                    // parsed list is dropped silently.
                    if(mainObject.getString("error").equals("false")){
                        if(mainObject.has("user")) {
                            JSONObject userObject = mainObject.getJSONObject("user");
                            // Only avatar, name, points and position are read; any other user keys
                            // are ignored.
                            Iterator<String> iter = userObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                switch (key) {
                                    case "avatar":
                                        leaderboardUser.setAvatar(userObject.getString(key));
                                        break;
                                    case "name":
                                        leaderboardUser.setName(userObject.getString(key));
                                        break;
                                    case "points":
                                        // Points are stored under a key that includes the
                                        // timeline, so a timeline of "monthly" gives
                                        // points.monthly, and entries for different timelines can
                                        // live side by side.
                                        leaderboardUser.pointsObject.put(key + "." + timeline, userObject.getString(key));
                                        break;
                                    case "position":
                                        // Position is stored the same way, for example
                                        // position.monthly, as a string.
                                        leaderboardUser.positionObject.put(key + "." + timeline, userObject.getString(key));
                                        break;
                                }
                            }
                        }
                        // The ranked list and the current user are delivered together.
                        listener.onTimelineFetched(leaderboardUsers,leaderboardUser);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Loads the player event configuration and fills one PlayerEvents object with request lists,
     * user or option lists and granularity values for each named event, then delivers it through
     * onPlayerEventsFetched.
     */
    public void fetchEventDetails(){
        //  Represents different types of events.
        //  r->Request
        //  u->User
        //  g->Granularity
        //  o->Options

        Request request = new Request.Builder()
                .url(API.getPlayerEventDetails(context.getResources().getString(R.string.language)))
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code "+response);
                }
                String res = response.body().string();
                try {
                    // A new PlayerEvents is filled per reply, so earlier results are not changed.
                    PlayerEvents events = new PlayerEvents();
                    //base object
                    JSONObject baseObject = new JSONObject(res);
                    // The "base" string is required and is stored as given.
                    events.baseUrl = baseObject.getString("base");
                    //main object
                    JSONObject mainObject = baseObject.getJSONObject("events");
                    JSONObject generalObject = mainObject.getJSONObject("general");
                    // Events in the general and leaderboard groups carry "r" and "u" arrays plus
                    // "g".
                    JSONObject launch = generalObject.getJSONObject("launch");
                    // Each element is stored with toString, so numbers and nested values become
                    // text; the length check only skips an empty array.
                    if(launch.getJSONArray("r").length()!=0)
                        for(int i=0;i<launch.getJSONArray("r").length();i++)
                            events.launchReq.add(launch.getJSONArray("r").get(i).toString());
                    if(launch.getJSONArray("u").length()!=0)
                        for(int i=0;i<launch.getJSONArray("u").length();i++)
                            events.launchUser.add(launch.getJSONArray("u").get(i).toString());
                    // A JSON null "g" reads as the text "null" and leaves the granularity field as
                    // PlayerEvents sets it.
                    if(!launch.getString("g").equals("null"))
                        events.launchGran = launch.getString("g");

                    // The leaderboard group holds five events, parsed with the same r, u and g
                    // pattern as launch.
                    JSONObject leaderboardObject = mainObject.getJSONObject("leaderboard");
                    JSONObject lbLaunch = leaderboardObject.getJSONObject("lbLaunch");
                    if(lbLaunch.getJSONArray("r").length()!=0)
                        for(int i=0;i<lbLaunch.getJSONArray("r").length();i++)
                            events.lbLaunchReq.add(lbLaunch.getJSONArray("r").get(i).toString());
                    if(lbLaunch.getJSONArray("u").length()!=0)
                        for(int i=0;i<lbLaunch.getJSONArray("u").length();i++)
                            events.lbLaunchUsr.add(lbLaunch.getJSONArray("u").get(i).toString());
                    if(!lbLaunch.getString("g").equals("null"))
                        events.lbLaunchGran = lbLaunch.getString("g");

                    // Same pattern as lbLaunch, for the lbLive event.
                    JSONObject lbLive = leaderboardObject.getJSONObject("lbLive");
                    if(lbLive.getJSONArray("r").length()!=0)
                        for(int i=0;i<lbLive.getJSONArray("r").length();i++)
                            events.lbLiveReq.add(lbLive.getJSONArray("r").get(i).toString());
                    if(lbLive.getJSONArray("u").length()!=0)
                        for(int i=0;i<lbLive.getJSONArray("u").length();i++)
                            events.lbLiveUsr.add(lbLive.getJSONArray("u").get(i).toString());
                    if(!lbLive.getString("g").equals("null"))
                        events.lbLiveGran = lbLive.getString("g");

                    // Same pattern, for lbNotification.
                    JSONObject lbNotification = leaderboardObject.getJSONObject("lbNotification");
                    if(lbNotification.getJSONArray("r").length()!=0)
                        for(int i=0;i<lbNotification.getJSONArray("r").length();i++)
                            events.lbNotificationReq.add(lbNotification.getJSONArray("r").get(i).toString());
                    if(lbNotification.getJSONArray("u").length()!=0)
                        for(int i=0;i<lbNotification.getJSONArray("u").length();i++)
                            events.lbNotificationUsr.add(lbNotification.getJSONArray("u").get(i).toString());
                    if(!lbNotification.getString("g").equals("null"))
                        events.lbNotificationGran = lbNotification.getString("g");

                    // Same pattern, for lbShare.
                    JSONObject lbShare = leaderboardObject.getJSONObject("lbShare");
                    if(lbShare.getJSONArray("r").length()!=0)
                        for(int i=0;i<lbShare.getJSONArray("r").length();i++)
                            events.lbShareReq.add(lbShare.getJSONArray("r").get(i).toString());
                    if(lbShare.getJSONArray("u").length()!=0)
                        for(int i=0;i<lbShare.getJSONArray("u").length();i++)
                            events.lbShareUsr.add(lbShare.getJSONArray("u").get(i).toString());
                    if(!lbShare.getString("g").equals("null"))
                        events.lbShareGran = lbShare.getString("g");

                    // Same pattern, for lbWatch.
                    JSONObject lbWatch = leaderboardObject.getJSONObject("lbWatch");
                    if(lbWatch.getJSONArray("r").length()!=0)
                        for(int i=0;i<lbWatch.getJSONArray("r").length();i++)
                            events.lbWatchReq.add(lbWatch.getJSONArray("r").get(i).toString());
                    if(lbWatch.getJSONArray("u").length()!=0)
                        for(int i=0;i<lbWatch.getJSONArray("u").length();i++)
                            events.lbWatchUsr.add(lbWatch.getJSONArray("u").get(i).toString());
                    if(!lbWatch.getString("g").equals("null"))
                        events.lbWatchGran = lbWatch.getString("g");

                    // Events in the videoPlayback group carry "r" and "o" arrays plus "g", so
                    // their second list is stored as options rather than users.
                    JSONObject videoPlayback = mainObject.getJSONObject("videoPlayback");
                    JSONObject infoLoad = videoPlayback.getJSONObject("infoLoad");
                    if(infoLoad.getJSONArray("r").length()!=0)
                        for(int i=0;i<infoLoad.getJSONArray("r").length();i++)
                            events.infoLoadReq.add(infoLoad.getJSONArray("r").get(i).toString());
                    if(infoLoad.getJSONArray("o").length()!=0)
                        for(int i=0;i<infoLoad.getJSONArray("o").length();i++)
                            events.infoLoadOpt.add(infoLoad.getJSONArray("o").get(i).toString());
                    if(!infoLoad.getString("g").equals("null"))
                        events.infoLoadGran = infoLoad.getString("g");

                    // Same r, o and g pattern as infoLoad.
                    JSONObject initBufferFull = videoPlayback.getJSONObject("initBufferFull");
                    if(initBufferFull.getJSONArray("r").length()!=0)
                        for(int i=0;i<initBufferFull.getJSONArray("r").length();i++)
                            events.initBufferFullReq.add(initBufferFull.getJSONArray("r").get(i).toString());
                    if(initBufferFull.getJSONArray("o").length()!=0)
                        for(int i=0;i<initBufferFull.getJSONArray("o").length();i++)
                            events.initBufferFullOpt.add(initBufferFull.getJSONArray("o").get(i).toString());
                    if(!initBufferFull.getString("g").equals("null"))
                        events.initBufferFullGran = initBufferFull.getString("g");

                    JSONObject loadStreamData = videoPlayback.getJSONObject("loadStreamData");
                    if(loadStreamData.getJSONArray("r").length()!=0)
                        for(int i=0;i<loadStreamData.getJSONArray("r").length();i++)
                            events.loadStreamDataReq.add(loadStreamData.getJSONArray("r").get(i).toString());
                    if(loadStreamData.getJSONArray("o").length()!=0)
                        for(int i=0;i<loadStreamData.getJSONArray("o").length();i++)
                            events.loadStreamDataOpt.add(loadStreamData.getJSONArray("o").get(i).toString());
                    if(!loadStreamData.getString("g").equals("null"))
                        events.loadStreamDataGran = loadStreamData.getString("g");

                    // The local named start shadows the timing field only inside this block.
                    JSONObject start = videoPlayback.getJSONObject("start");
                    if(start.getJSONArray("r").length()!=0)
                        for(int i=0;i<start.getJSONArray("r").length();i++)
                            events.startReq.add(start.getJSONArray("r").get(i).toString());
                    if(start.getJSONArray("o").length()!=0)
                        for(int i=0;i<start.getJSONArray("o").length();i++)
                            events.startOpt.add(start.getJSONArray("o").get(i).toString());
                    if(!start.getString("g").equals("null"))
                        events.startGran = start.getString("g");

                    // Same pattern, for the complete event.
                    JSONObject complete = videoPlayback.getJSONObject("complete");
                    if(complete.getJSONArray("r").length()!=0)
                        for(int i=0;i<complete.getJSONArray("r").length();i++)
                            events.completeReq.add(complete.getJSONArray("r").get(i).toString());
                    if(complete.getJSONArray("o").length()!=0)
                        for(int i=0;i<complete.getJSONArray("o").length();i++)
                            events.completeOpt.add(complete.getJSONArray("o").get(i).toString());
                    if(!complete.getString("g").equals("null"))
                        events.completeGran = complete.getString("g");

                    JSONObject bufferEmpty = videoPlayback.getJSONObject("bufferEmpty");
                    if(bufferEmpty.getJSONArray("r").length()!=0)
                        for(int i=0;i<bufferEmpty.getJSONArray("r").length();i++)
                            events.bufferEmptyReq.add(bufferEmpty.getJSONArray("r").get(i).toString());
                    if(bufferEmpty.getJSONArray("o").length()!=0)
                        for(int i=0;i<bufferEmpty.getJSONArray("o").length();i++)
                            events.bufferEmptyOpt.add(bufferEmpty.getJSONArray("o").get(i).toString());
                    if(!bufferEmpty.getString("g").equals("null"))
                        events.bufferEmptyGran = bufferEmpty.getString("g");

                    // Same pattern, for the alive event.
                    JSONObject alive = videoPlayback.getJSONObject("alive");
                    if(alive.getJSONArray("r").length()!=0)
                        for(int i=0;i<alive.getJSONArray("r").length();i++)
                            events.aliveReq.add(alive.getJSONArray("r").get(i).toString());
                    if(alive.getJSONArray("o").length()!=0)
                        for(int i=0;i<alive.getJSONArray("o").length();i++)
                            events.aliveOpt.add(alive.getJSONArray("o").get(i).toString());
                    if(!alive.getString("g").equals("null"))
                        events.aliveGran = alive.getString("g");

                    // The videoError group holds five events named by code, parsed with the r, o
                    // and g pattern.
                    JSONObject videoError = mainObject.getJSONObject("videoError");
                    JSONObject V_101 = videoError.getJSONObject("V_101");
                    if(V_101.getJSONArray("r").length()!=0)
                        for(int i=0;i<V_101.getJSONArray("r").length();i++)
                            events.V_101Req.add(V_101.getJSONArray("r").get(i).toString());
                    if(V_101.getJSONArray("o").length()!=0)
                        for(int i=0;i<V_101.getJSONArray("o").length();i++)
                            events.V_101Opt.add(V_101.getJSONArray("o").get(i).toString());
                    if(!V_101.getString("g").equals("null"))
                        events.V_101Gran = V_101.getString("g");

                    JSONObject V_102 = videoError.getJSONObject("V_102");
                    if(V_102.getJSONArray("r").length()!=0)
                        for(int i=0;i<V_102.getJSONArray("r").length();i++)
                            events.V_102Req.add(V_102.getJSONArray("r").get(i).toString());
                    if(V_102.getJSONArray("o").length()!=0)
                        for(int i=0;i<V_102.getJSONArray("o").length();i++)
                            events.V_102Opt.add(V_102.getJSONArray("o").get(i).toString());
                    if(!V_102.getString("g").equals("null"))
                        events.V_102Gran = V_102.getString("g");

                    JSONObject V_103 = videoError.getJSONObject("V_103");
                    if(V_103.getJSONArray("r").length()!=0)
                        for(int i=0;i<V_103.getJSONArray("r").length();i++)
                            events.V_103Req.add(V_103.getJSONArray("r").get(i).toString());
                    if(V_103.getJSONArray("o").length()!=0)
                        for(int i=0;i<V_103.getJSONArray("o").length();i++)
                            events.V_103Opt.add(V_103.getJSONArray("o").get(i).toString());
                    if(!V_103.getString("g").equals("null"))
                        events.V_103Gran = V_103.getString("g");

                    JSONObject V_301 = videoError.getJSONObject("V_301");
                    if(V_301.getJSONArray("r").length()!=0)
                        for(int i=0;i<V_301.getJSONArray("r").length();i++)
                            events.V_301Req.add(V_301.getJSONArray("r").get(i).toString());
                    if(V_301.getJSONArray("o").length()!=0)
                        for(int i=0;i<V_301.getJSONArray("o").length();i++)
                            events.V_301Opt.add(V_301.getJSONArray("o").get(i).toString());
                    if(!V_301.getString("g").equals("null"))
                        events.V_301Gran = V_301.getString("g");

                    JSONObject V_302 = videoError.getJSONObject("V_302");
                    if(V_302.getJSONArray("r").length()!=0)
                        for(int i=0;i<V_302.getJSONArray("r").length();i++)
                            events.V_302Req.add(V_302.getJSONArray("r").get(i).toString());
                    if(V_302.getJSONArray("o").length()!=0)
                        for(int i=0;i<V_302.getJSONArray("o").length();i++)
                            events.V_302Opt.add(V_302.getJSONArray("o").get(i).toString());
                    if(!V_302.getString("g").equals("null"))
                        events.V_302Gran = V_302.getString("g");

                    // The dashError group holds a single event, parsed with the same pattern.
                    JSONObject dashError = mainObject.getJSONObject("dashError");
                    JSONObject V_110 = dashError.getJSONObject("V_110");
                    if(V_110.getJSONArray("r").length()!=0)
                        for(int i=0;i<V_110.getJSONArray("r").length();i++)
                            events.V_110Req.add(V_110.getJSONArray("r").get(i).toString());
                    if(V_110.getJSONArray("o").length()!=0)
                        for(int i=0;i<V_110.getJSONArray("o").length();i++)
                            events.V_110Opt.add(V_110.getJSONArray("o").get(i).toString());
                    if(!V_110.getString("g").equals("null"))
                        events.V_110Gran = V_110.getString("g");

                    // The adPlayback group holds seven events, all parsed with the r, o and g
                    // pattern.
                    JSONObject adPlayback = mainObject.getJSONObject("adPlayback");
                    JSONObject adDataLoad = adPlayback.getJSONObject("adDataLoad");
                    if(adDataLoad.getJSONArray("r").length()!=0)
                        for(int i=0;i<adDataLoad.getJSONArray("r").length();i++)
                            events.adDataLoadReq.add(adDataLoad.getJSONArray("r").get(i).toString());
                    if(adDataLoad.getJSONArray("o").length()!=0)
                        for(int i=0;i<adDataLoad.getJSONArray("o").length();i++)
                            events.adDataLoadOpt.add(adDataLoad.getJSONArray("o").get(i).toString());
                    if(!adDataLoad.getString("g").equals("null"))
                        events.adDataLoadGran = adDataLoad.getString("g");

                    JSONObject adDataLoadTimeout = adPlayback.getJSONObject("adDataLoadTimeout");
                    if(adDataLoadTimeout.getJSONArray("r").length()!=0)
                        for(int i=0;i<adDataLoadTimeout.getJSONArray("r").length();i++)
                            events.adDataLoadTimeoutReq.add(adDataLoadTimeout.getJSONArray("r").get(i).toString());
                    if(adDataLoadTimeout.getJSONArray("o").length()!=0)
                        for(int i=0;i<adDataLoadTimeout.getJSONArray("o").length();i++)
                            events.adDataLoadTimeoutOpt.add(adDataLoadTimeout.getJSONArray("o").get(i).toString());
                    if(!adDataLoadTimeout.getString("g").equals("null"))
                        events.adDataLoadTimeoutGran = adDataLoadTimeout.getString("g");


                    // Same pattern, for adStart.
                    JSONObject adStart = adPlayback.getJSONObject("adStart");
                    if(adStart.getJSONArray("r").length()!=0)
                        for(int i=0;i<adStart.getJSONArray("r").length();i++)
                            events.adStartReq.add(adStart.getJSONArray("r").get(i).toString());
                    if(adStart.getJSONArray("o").length()!=0)
                        for(int i=0;i<adStart.getJSONArray("o").length();i++)
                            events.adStartOpt.add(adStart.getJSONArray("o").get(i).toString());
                    if(!adStart.getString("g").equals("null"))
                        events.adStartGran = adStart.getString("g");

                    JSONObject adSkipClick = adPlayback.getJSONObject("adSkipClick");
                    if(adSkipClick.getJSONArray("r").length()!=0)
                        for(int i=0;i<adSkipClick.getJSONArray("r").length();i++)
                            events.adSkipClickReq.add(adSkipClick.getJSONArray("r").get(i).toString());
                    if(adSkipClick.getJSONArray("o").length()!=0)
                        for(int i=0;i<adSkipClick.getJSONArray("o").length();i++)
                            events.adSkipClickOpt.add(adSkipClick.getJSONArray("o").get(i).toString());
                    if(!adSkipClick.getString("g").equals("null"))
                        events.adSkipClickGran = adSkipClick.getString("g");

                    JSONObject adVideoStart = adPlayback.getJSONObject("adVideoStart");
                    if(adVideoStart.getJSONArray("r").length()!=0)
                        for(int i=0;i<adVideoStart.getJSONArray("r").length();i++)
                            events.adVideoStartReq.add(adVideoStart.getJSONArray("r").get(i).toString());
                    if(adVideoStart.getJSONArray("o").length()!=0)
                        for(int i=0;i<adVideoStart.getJSONArray("o").length();i++)
                            events.adVideoStartOpt.add(adVideoStart.getJSONArray("o").get(i).toString());
                    if(!adVideoStart.getString("g").equals("null"))
                        events.adVideoStartGran = adVideoStart.getString("g");

                    JSONObject adVideoStartTimeout = adPlayback.getJSONObject("adVideoStartTimeout");
                    if(adVideoStartTimeout.getJSONArray("r").length()!=0)
                        for(int i=0;i<adVideoStartTimeout.getJSONArray("r").length();i++)
                            events.adVideoStartTimeoutReq.add(adVideoStartTimeout.getJSONArray("r").get(i).toString());
                    if(adVideoStartTimeout.getJSONArray("o").length()!=0)
                        for(int i=0;i<adVideoStartTimeout.getJSONArray("o").length();i++)
                            events.adVideoStartTimeoutOpt.add(adVideoStartTimeout.getJSONArray("o").get(i).toString());
                    if(!adVideoStartTimeout.getString("g").equals("null"))
                        events.adVideoStartTimeoutGran = adVideoStartTimeout.getString("g");

                    // Last event read; all must be present for the delivery below.
                    JSONObject adVastTimeout = adPlayback.getJSONObject("adVastTimeout");
                    if(adVastTimeout.getJSONArray("r").length()!=0)
                        for(int i=0;i<adVastTimeout.getJSONArray("r").length();i++)
                            events.adVastTimeoutReq.add(adVastTimeout.getJSONArray("r").get(i).toString());
                    if(adVastTimeout.getJSONArray("o").length()!=0)
                        for(int i=0;i<adVastTimeout.getJSONArray("o").length();i++)
                            events.adVastTimeoutOpt.add(adVastTimeout.getJSONArray("o").get(i).toString());
                    if(!adVastTimeout.getString("g").equals("null"))
                        events.adVastTimeoutGran = adVastTimeout.getString("g");

                    // Runs only when every group and event above parsed.
                    listener.onPlayerEventsFetched(events); //trigger listener.
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests full details for one video by the id stored in the given Video, builds a new Video
     * from the reply and delivers it with its load time through onVideoDataFetched.
     */
    public void fetchVideoDetails(Video V) {
        // Marks the start of the load time measured until parsing ends.
        start = Calendar.getInstance().getTimeInMillis();

        Request request = new Request.Builder()
                .url(API.getUrlVideoDetails(V.videoObjectsString.get("id"),context.getResources().getString(R.string.language)))
                .build();

        // Captured once so both callbacks report the same id even if the caller changes the Video
        // later.
        final String videoid = V.videoObjectsString.get("id");

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // Network failures report the video id.
                listener.onVideoDataReadFailed(videoid);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code "+response);
                }
                String res = response.body().string();

                Log.i("Video",res);

                try {
                    Video video = new Video();
                    JSONObject mainObject = new JSONObject(res);

                    // The top-level fields, the count, params, streaming and user objects are all
                    // required; any missing key ends the parse.
                    video.videoObjectsString.put("adcatid",mainObject.getString("adcatid"));
                    video.videoObjectsString.put("addDate",mainObject.getString("addDate"));
                    video.videoObjectsString.put("catId",mainObject.getString("catId"));
                    // Comments, likes and views come from the nested "count" object and are stored
                    // as strings.
                    JSONObject countObject = mainObject.getJSONObject("count");

                    video.videoObjectsString.put("comments",countObject.getString("comments"));
                    video.videoObjectsString.put("likes",countObject.getString("likes"));
                    video.videoObjectsString.put("views",countObject.getString("views"));
                    video.videoObjectsString.put("description",mainObject.getString("description"));
                    // The formatted duration is stored under "duration", while params keeps its
                    // own duration value.
                    video.videoObjectsString.put("duration",mainObject.getString("durationFormatted"));
                    video.videoObjectsString.put("id",mainObject.getString("id"));
                    // Each params value below is copied by name into the video's paramsObject.
                    JSONObject paramsObject = mainObject.getJSONObject("params");

                    //Set parameters of Video
                    video.paramsObject.put("adTimeout",paramsObject.getString("adTimeout"));
                    video.paramsObject.put("adVastTimeout",paramsObject.getString("adVastTimeout"));
                    video.paramsObject.put("adVideoStartTimeout",paramsObject.getString("adVideoStartTimeout"));

                    video.paramsObject.put("contenttype",paramsObject.getString("contenttype"));
                    video.paramsObject.put("catid",paramsObject.getString("catid"));
                    video.paramsObject.put("duration",paramsObject.getString("duration"));
                    video.paramsObject.put("info",paramsObject.getString("info"));
                    video.paramsObject.put("userid",paramsObject.getString("userid"));
                    video.paramsObject.put("videoid",paramsObject.getString("videoid"));
                    video.paramsObject.put("wVID",paramsObject.getString("wVID"));
                    video.paramsObject.put("listid",paramsObject.getString("listid"));
                    video.paramsObject.put("virgulid",paramsObject.getString("virgulid"));
                    video.paramsObject.put("trafficsource",paramsObject.getString("trafficsource"));
                    video.paramsObject.put("trafficoutsource",paramsObject.getString("trafficoutsource"));

                    video.videoObjectsString.put("shareUrl",mainObject.getString("shareUrl"));
                    // The streaming method decides which URLs must be present.
                    JSONObject streamingObject = mainObject.getJSONObject("streaming");

                    video.videoObjectsString.put("method",streamingObject.getString("method"));

                    // A dash stream needs only "url"; any other method must also supply "urlHD",
                    // or getString throws.
                    if(video.videoObjectsString.get("method").equals("dash")) {
                        video.videoObjectsString.put("url", streamingObject.getString("url"));
                    }
                    else {
                        video.videoObjectsString.put("url",streamingObject.getString("url"));
                        video.videoObjectsString.put("urlHD",streamingObject.getString("urlHD"));
                    }
                    video.videoObjectsString.put("thumbnailB",mainObject.getString("thumbnailB"));
                    video.videoObjectsString.put("thumbnailS",mainObject.getString("thumbnailS"));
                    video.videoObjectsString.put("title",mainObject.getString("title"));
                    JSONObject userObject = mainObject.getJSONObject("user");
                    video.userObject.put("id",userObject.getString("id"));
                    video.userObject.put("name",userObject.getString("name"));
                    video.userObject.put("picture",userObject.getString("picture"));
                    video.userObject.put("videoCount",userObject.getString("videoCount"));
                    video.userObject.put("viewCount",userObject.getString("viewCount"));
                    video.videoObjectsString.put("videoUrl",mainObject.getString("videoUrl"));
                    // total is end minus start in milliseconds; a start of 1000 and an end of 1350
                    // give 350.
                    end = Calendar.getInstance().getTimeInMillis();
                    total = end-start;
                    // The load time is also stored in params as text, so "350" in that example.
                    video.paramsObject.put("loadtime",""+total);
                    listener.onVideoDataFetched(video,total); //trigger listener
                } catch (Exception e) {


                    // Because the catch takes any exception, a missing key or a null value leads
                    // here, and the listener hears of a parse failure when an id is known.
                    if (videoid != null) {
                        listener.onVideoDataParseFailed(videoid);
                    }

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Searches the channel's videos for a keyword and delivers the results as one playlist through
     * onVideoSearched.
     */
    public void fetchSearchedVideoDetails(String keyword) {
        final Playlist P = new Playlist();
        // Each space becomes a plus sign, so "live match" is sent as "live+match" and two spaces
        // in a row give two plus signs.
        String adjustedKeyword = keyword.replaceAll(" ","+");
        Request request = new Request.Builder()
                .url(API.getSearchedVideos(context.getResources().getString(R.string.channel_id),adjustedKeyword,context.getResources().getString(R.string.language)))
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // A network failure is recorded as an analytics event before the listener is told,
                // with the original keyword as the id.
                functions.sendEventAnalytics("search", "search_failed");
                listener.onVideoDataReadFailed(keyword);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code "+response);
                }
                String res = response.body().string();
                // Sent after a successful status, before the results are parsed.
                functions.sendEventAnalytics("search", "search_completed");
                try {
                    JSONObject mainObject = new JSONObject(res);
                    // The reply is an object whose "results" array holds the videos.
                    JSONArray result = mainObject.getJSONArray("results");
                    // Each result needs the same five keys as the playlist items.
                    for(int i=0;i<result.length();i++) {
                        Video v = new Video();
                        v.videoObjectsString.put("id",result.getJSONObject(i).getString("id"));
                        v.videoObjectsString.put("title",result.getJSONObject(i).getString("title"));
                        v.videoObjectsString.put("thumbnail",result.getJSONObject(i).getString("thumbnail"));
                        v.videoObjectsString.put("date",result.getJSONObject(i).getString("date"));
                        v.videoObjectsString.put("duration",result.getJSONObject(i).getString("duration"));
                        P.videos.add(v);
                    }
                    // An empty results array still delivers an empty playlist.
                    listener.onVideoSearched(P);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a playlist that starts with the given video and is followed by its similar videos,
     * and delivers it through onSimilarVideosFetched.
     */
    public void fetchVideoSimilars(Video V,boolean status) {
        final Playlist similarVideos = new Playlist();
        //Add Current Video
        if(status) {
            // With status true the caller's own Video is changed: its small thumbnail becomes its
            // list thumbnail, so it can be shown like the other entries.
            V.videoObjectsString.put("thumbnail", V.videoObjectsString.get("thumbnailS"));
        }
        // The current video is always at index 0, before any similar video.
        similarVideos.videos.add(V);
        Request request = new Request.Builder()
                .url(API.getUrlVideoSimilars(V.videoObjectsString.get("id"),context.getResources().getString(R.string.language)))
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // A network failure reports the current video's id.
                listener.onVideoDataReadFailed(V.videoObjectsString.get("id"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Unexpected code "+response);
                }
                String res = response.body().string();

                Log.i("Video",res);

                try {
                    // The similars endpoint answers with a bare array.
                    JSONArray jsonSimilars = new JSONArray(res);

                    for(int i=0;i<jsonSimilars.length();i++) {
                        // Each item index is logged as it is parsed.
                        Log.i("SimilarVideo",i+"");
                        JSONObject mainObject = jsonSimilars.getJSONObject(i);

                        Video video = new Video();
                        // Similar videos keep id, thumbnail, title, duration and date only.
                        video.videoObjectsString.put("id",mainObject.getString("id"));
                        video.videoObjectsString.put("thumbnail",mainObject.getString("thumbnail"));
                        video.videoObjectsString.put("title",mainObject.getString("title"));
                        video.videoObjectsString.put("duration",mainObject.getString("duration"));
                        video.videoObjectsString.put("date",mainObject.getString("date"));
                        similarVideos.videos.add(video);
                    }
                    // Delivered only when every item parsed; otherwise the exception is printed
                    // and nothing is sent.
                    listener.onSimilarVideosFetched(similarVideos); //trigger listener
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a Facebook access token with the channel id, device id and platform, and delivers the
     * returned user id and access token through onUserSavedUser.
     */
    public void saveUserAuth(String facebook_token) {
        // This local client shadows the shared field, so this request does not use the field's
        // client.
        OkHttpClient client = new OkHttpClient();
        // Sent as form-encoded fields in a POST body.
        RequestBody formBody = new FormEncodingBuilder()
                .add("channel",context.getResources().getString(R.string.channel_id))
                .add("device",functions.getAndroidSecureID())
                .add("platform","android")
                .add("service","facebook")
                .add("accessToken",facebook_token)
                .build();

        Request request = new Request.Builder()
                .url(API.saveUserAuth(context.getResources().getString(R.string.language)))
                .post(formBody)
                .build();

        // The call is enqueued like the others, so the result arrives on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                Log.i("Request","Register Device Failed!");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Logged for every response, whatever its HTTP status.
                Log.i("Request","Register Device Succeed!");
                String res = response.body().string();
                LeaderboardUser leaderboardUser = new LeaderboardUser();
                try {
                    JSONObject mainObject = new JSONObject(res);
                    // The "user" object is read before "error" is checked, so a reply without it
                    // throws here and nothing is delivered.
                    Iterator<String> iter = mainObject.getJSONObject("user").keys();
                    // Only an error of "false" leads to the listener; other replies are dropped.
                    if(mainObject.getString("error").equals("false")){
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Log.i("Request", key + "");
                            // Only id and accessToken are copied; other user keys are logged and
                            // skipped.
                            switch (key) {
                                case "id":
                                    leaderboardUser.setUserId(mainObject.getJSONObject("user").getString(key));
                                    break;
                                case "accessToken":
                                    leaderboardUser.setAccessToken(mainObject.getJSONObject("user").getString(key));
                                    break;
                            }
                        }
                        // The LeaderboardUser carries just the two values read above.
                        listener.onUserSavedUser(leaderboardUser);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Every callback is invoked from an OkHttp worker thread, so implementations that touch views
     * must move to the main thread themselves.
     */
    public interface Listener{
        /**
         * Receives the PlayerEvents filled by fetchEventDetails.
         */
        public void onPlayerEventsFetched(PlayerEvents events);
        /**
         * Receives the new Video from fetchVideoDetails and its load time in milliseconds.
         */
        public void onVideoDataFetched(Video video,long loadTime);
        /**
         * Receives the video id when a detail reply could not be parsed.
         */
        public void onVideoDataParseFailed(String id);
        /**
         * Called when a request cannot be read from the network, with what it asked for: the video
         * id, the channel id, the list's id or sort, or the search keyword.
         */
        public void onVideoDataReadFailed(String id);
        /**
         * Both playlists hold the same Video objects from one widget reply.
         */
        public void onWidgetPlaylistFetched(Playlist playlist,Playlist playlist2);
        /**
         * The first playlist also carries the list title and next value; the second has only the
         * videos.
         */
        public void onUserPlaylistFetched(Playlist playlist,Playlist playlist2);
        /**
         * Receives the single playlist from fetchWeeklyMostWatched.
         */
        public void onWeeklyMostWatchedFetched(Playlist playlist);
        /**
         * The positions are indexes into the JSON menu array, or their negative defaults when the
         * type is absent.
         */
        public void onChannelDetailsParsed(ChannelDetails channelDetails,int socialFeedPosition,int leaderboardPosition);
        /**
         * Receives the search results, which may be empty.
         */
        public void onVideoSearched(Playlist playlist);
        /**
         * The playlist's first video is the one the request was made for.
         */
        public void onSimilarVideosFetched(Playlist playlist);
        /**
         * May receive null if the first live reply fails to parse.
         */
        public void onLiveEventsFetched(LiveDetails liveDetails);
        /**
         * Receives the list held by the fetcher's social feed field.
         */
        public void onSocialFeedFetched(ArrayList<SocialFeedItem> socialFeedItems);
        /**
         * Receives the list built from the latest point table reply.
         */
        public void onLeaderBoardPointTableFetched(ArrayList<LeaderboardPointTableItem> leaderboardPointTableItems);
        /**
         * The current user is empty when the reply has no user object.
         */
        public void onTimelineFetched(ArrayList<LeaderboardUser> leaderboardUserArrayList,LeaderboardUser currentUser);
        /**
         * Carries the user id and access token returned by the auth request.
         */
        public void onUserSavedUser(LeaderboardUser leaderboardUser);
    }

}
