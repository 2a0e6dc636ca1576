/*
 * Shows one list of videos in a fragment and keeps a live-stream banner row at its top in step
 * with shared live details. Arguments choose between a page-numbered widget list and a user list
 * paged by a "next" value, and DataFetcher callbacks replace the list while flag_loading is true
 * and append to it otherwise. A timer polls MainActivity.liveDetails every two seconds, and when
 * the banner area changes in a way that matters for this list, it rebuilds the adapter, adding or
 * removing a placeholder video at index 0. Pull to refresh fetches live details first, which
 * resets paging and refetches the list. Taps open LiveActivity for the banner row or hand the
 * chosen video to MainActivity.
 */
package com.belroto.partnerajdapekkanofficial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.LiveActivity;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardPointTableItem;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.partnerajdapekkanofficial.models.Playlist;
import com.belroto.partnerajdapekkanofficial.models.SocialFeedItem;
import com.belroto.partnerajdapekkanofficial.utils.DataFetcher;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens both for DataFetcher results and for the adapter's callbacks; the list-end callback
 * onAtTheEndOfView drives paging.
 */
public class ListViewFragment extends Fragment implements DataFetcher.Listener, ListFragmentVideoListAdapter.Listener{

    private ListView listView;
    /**
     * Rebuilt on every full reload or banner change rather than updated in place; appends only
     * call notifyDataSetChanged on it.
     */
    ListFragmentVideoListAdapter adapter;
    PullRefreshLayout swipeRefreshLayout;
    /**
     * Serves the first load and live refreshes; list-end pages each make their own fetcher.
     */
    DataFetcher fetcher;
    /**
     * Read for leaderboard_userid when the banner row is tapped.
     */
    PrefsManager localStorage;
    /**
     * playlist is the list the adapter shows and may hold the banner placeholder at index 0.
     * playlist2 never gets the placeholder and is what gets handed to showListFromListView, so its
     * indices are one lower than the row position whenever bannerRowShown is true.
     */
    public Playlist playlist,playlist2;
    /**
     * Page number for widget lists. It starts at 1, is incremented by onAtTheEndOfView and is
     * reset to 1 by onLiveEventsFetched; user lists page by the "next" value instead.
     */
    int page=1;
    /**
     * "videosWidget" and "mostWatchedWeeklyVideosWidget" select widget fetching and the widget
     * banner rule, while "playlist" selects the playlist analytics labels on taps and next-value
     * paging at the list end.
     */
    String menuType="";
    /**
     * True means the next fetched list replaces playlist and playlist2 and the adapter is rebuilt;
     * false means fetched videos are appended. It starts true, is set false after each list
     * callback and is set true again by onLiveEventsFetched.
     */
    boolean flag_loading = true;
    /**
     * Playlist id from the arguments, put back into both playlists on each tap because fetched
     * playlists replace the objects that were given it in onViewCreated.
     */
    String id="";
    /**
     * Set together with the placeholder insert and cleared with its removal; click handling reads
     * it to tell the banner row from videos and to shift indices by one.
     */
    boolean bannerRowShown=false;
    Timer internalTimer;
    boolean swipeOk=true;
    /**
     * Banner avatar and name are passed to every adapter and to LiveActivity as the channel avatar
     * and name.
     */
    String bannerAvatar="";
    String bannerName="";
    /**
     * Last banner area seen by the timer or a live refresh, starting empty; the timer compares the
     * current area with it to detect a transition.
     */
    String bannerArea="";
    /**
     * Last status from live details; only "active" lets the banner row appear.
     */
    String liveStatus="";
    /**
     * Id argument used as the key for the first fetch and for every refresh.
     */
    String playlistInitial = "";
    /**
     * Argument compared with "anasayfa" in the timer's transition rules; when it is null, a
     * separate set of rules applies.
     */
    String homepage = "";
    /**
     * Set on the timer thread when an area transition should rebuild the list, and cleared on the
     * UI thread once the rebuild is done.
     */
    boolean bannerChanged = false;
    /**
     * Reference to MainActivity.liveDetails taken by the timer and by onLiveEventsFetched; the
     * list callbacks read it to decide the banner row.
     */
    LiveDetails liveDetails;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation only; all wiring happens in onViewCreated once the view exists.
        return inflater.inflate(R.layout.layout_fragment_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        // The timer made in onViewCreated ends with the view; a new view makes a new one.
        if (internalTimer != null)
            internalTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initView(v);

        // Runs on every creation of the view, a restored one included: none of this is kept in
        // the saved state, so the fetcher, playlists, timer and refresh listener are made anew.
            localStorage=new PrefsManager(getActivity());
            swipeRefreshLayout=(PullRefreshLayout)v.findViewById(R.id.swipeRefreshLayout);
            fetcher=new DataFetcher(getActivity().getApplicationContext());
            playlist = new Playlist();
            playlist2 = new Playlist();
            // Both playlists get id and title from the arguments, but these objects only last
            // until the first list callback replaces them.
            playlist.playlistObjects.put("id",getArguments().getString("id"));
            playlist2.playlistObjects.put("id",getArguments().getString("id"));
            id=getArguments().getString("id");
            playlist.playlistObjects.put("title",getArguments().getString("title"));
            playlist2.playlistObjects.put("title",getArguments().getString("title"));
            bannerAvatar = getArguments().getString("bannerAvatar");
            bannerName = getArguments().getString("bannerName");
            menuType=getArguments().getString("menuType");
            playlistInitial = getArguments().getString("id");
            homepage = getArguments().getString("homepage");
            fetcher.setListener(ListViewFragment.this);
            // Polling starts with no delay and repeats every 2000 ms on the timer's own thread, so
            // its run method touches views only through runOnUiThread.
            internalTimer = new Timer();
            // Polls the shared live details and rebuilds the list when the banner area changes
            internalTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    liveDetails = MainActivity.liveDetails;
                    // A tick does nothing until live details exist with a banner area, and then
                    // acts only when that area differs from bannerArea.
                    if (liveDetails != null && liveDetails.getBannerValues().get("area") != null) {
                        liveStatus = liveDetails.getStatus();
                        if (!(liveDetails.getBannerValues().get("area")).equals(bannerArea)) {
                            // Without an activity the tick returns before recording the new area,
                            // so the same transition is seen again on a later tick.
                            if (getActivity() != null) {

                                // With homepage "anasayfa", a move to "home" or "all" counts only
                                // when coming from "none". With any other non-null homepage, a
                                // move to "all" counts only from "none". In both cases any other
                                // area counts only when leaving "all" or "home".
                                if (homepage != null) {
                                    if (homepage.equals("anasayfa") && (liveDetails.getBannerValues().get("area")).equals("home")) {
                                        if (bannerArea.equals("none"))
                                            bannerChanged = true;
                                    } else if (homepage.equals("anasayfa") && (liveDetails.getBannerValues().get("area")).equals("all")) {
                                        if (bannerArea.equals("none"))
                                            bannerChanged = true;
                                    } else if (!homepage.equals("anasayfa") && (liveDetails.getBannerValues().get("area")).equals("all")) {
                                        if (bannerArea.equals("none"))
                                            bannerChanged = true;
                                    } else {
                                        if (bannerArea.equals("all") || bannerArea.equals("home"))
                                            bannerChanged = true;
                                    }
                                } else {
                                    // With no homepage, a move to "all" counts from "none" or
                                    // "home", and any other area counts only when leaving "all".
                                    if ((liveDetails.getBannerValues().get("area")).equals("all")) {
                                        if (bannerArea.equals("none") || bannerArea.equals("home"))
                                            bannerChanged = true;
                                    } else {
                                        if (bannerArea.equals("all"))
                                            bannerChanged = true;
                                    }
                                }
                                // Recorded before the UI runnable is posted, so the next tick
                                // compares against the new area even if the rebuild has not run
                                // yet. Example: with bannerArea still "" on the first tick and an
                                // area of "home", no rule matches "", so bannerChanged stays false
                                // and only "home" is stored.
                                bannerArea = liveDetails.getBannerValues().get("area");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Widget lists show the banner for any area except "none";
                                        // user lists, in the branch below, also leave it out for
                                        // "home".
                                        if (menuType.equals("videosWidget") || menuType.equals("mostWatchedWeeklyVideosWidget")) {
                                            // The size check guards every get(0) below. With an
                                            // empty list, bannerChanged stays set and is used by
                                            // the runnable that a later transition posts.
                                            if (playlist.videos.size() > 0 && bannerChanged) {
                                                Log.i("Reload List", bannerArea);
                                                if (liveDetails != null && liveDetails.getBannerValues() != null) {
                                                    if (liveStatus.equals("active")) {
                                                        if (!bannerArea.equals("none")) {
                                                            bannerRowShown = true;
                                                            Video tmpVideo = new Video();
                                                            tmpVideo.bannerStatus = true;
                                                            // Inserts only when index 0 is not already a
                                                            // placeholder, so repeated rebuilds never stack two
                                                            // banner rows.
                                                            if (!playlist.videos.get(0).bannerStatus)
                                                                playlist.videos.add(0, tmpVideo);
                                                            // The adapter gets playlist.videos with the
                                                            // placeholder plus the banner's area, text, colour,
                                                            // viewers and HLS stream; the empty-string form
                                                            // built in the other branches carries no banner
                                                            // data.
                                                            adapter = new ListFragmentVideoListAdapter(liveDetails.getBannerValues().get("area"), bannerName, liveDetails.getBannerValues().get("text"), liveDetails.getBannerValues().get("color"), bannerAvatar, liveDetails.getViewers(), bannerName, liveDetails.getStreamValues().get("hls"), true, playlist.videos, getActivity());
                                                        } else {
                                                            // Removing the placeholder makes row positions equal
                                                            // to playlist2 indices again, matching
                                                            // bannerRowShown false.
                                                            if (playlist.videos.get(0).bannerStatus)
                                                                playlist.videos.remove(0);
                                                            adapter = new ListFragmentVideoListAdapter("", bannerName, "", "", bannerAvatar, "", bannerName, "", true, playlist.videos, getActivity());
                                                            MainActivity.liveItem.setVisible(false);
                                                            bannerRowShown = false;
                                                        }
                                                    } else {
                                                        if (playlist.videos.get(0).bannerStatus)
                                                            playlist.videos.remove(0);
                                                        adapter = new ListFragmentVideoListAdapter("", bannerName, "", "", bannerAvatar, "", bannerName, "", true, playlist.videos, getActivity());
                                                        MainActivity.liveItem.setVisible(false);
                                                        bannerRowShown = false;
                                                    }
                                                    adapter.setListener(ListViewFragment.this);
                                                    listView.setAdapter(adapter);
                                                } else {
                                                    if (playlist.videos.get(0).bannerStatus)
                                                        playlist.videos.remove(0);
                                                    adapter = new ListFragmentVideoListAdapter("", bannerName, "", "", bannerAvatar, "", bannerName, "", true, playlist.videos, getActivity());
                                                    bannerRowShown = false;
                                                    MainActivity.liveItem.setVisible(false);
                                                    adapter.setListener(ListViewFragment.this);
                                                    listView.setAdapter(adapter);
                                                }
                                                // The change is consumed with the rebuild, so the next
                                                // rebuild waits for another area transition.
                                                bannerChanged = false;
                                                // Widget lists mark both playlists as non-user
                                                // lists; the user branch below marks playlist true
                                                // and playlist2 false, as the initial fetch does.
                                                playlist.isUserList = false;
                                                playlist2.isUserList = false;
                                            }
                                        } else {
                                            if (playlist.videos.size() > 0 && bannerChanged) {
                                                if (liveDetails != null && liveDetails.getBannerValues() != null) {
                                                    if (liveStatus.equals("active")) {
                                                        // User lists keep the banner row out for both "none"
                                                        // and "home".
                                                        if (!bannerArea.equals("none") && !bannerArea.equals("home")) {
                                                            bannerRowShown = true;
                                                            Video tmpVideo = new Video();
                                                            tmpVideo.bannerStatus = true;
                                                            if (!playlist.videos.get(0).bannerStatus)
                                                                playlist.videos.add(0, tmpVideo);
                                                            adapter = new ListFragmentVideoListAdapter(liveDetails.getBannerValues().get("area"), bannerName, liveDetails.getBannerValues().get("text"), liveDetails.getBannerValues().get("color"), bannerAvatar, liveDetails.getViewers(), bannerName, liveDetails.getStreamValues().get("hls"), true, playlist.videos, getActivity());
                                                        } else {
                                                            if (playlist.videos.get(0).bannerStatus)
                                                                playlist.videos.remove(0);
                                                            adapter = new ListFragmentVideoListAdapter("", bannerName, "", "", bannerAvatar, "", bannerName, "", true, playlist.videos, getActivity());
                                                            bannerRowShown = false;
                                                            MainActivity.liveItem.setVisible(false);
                                                        }
                                                    } else {

                                                        if (playlist.videos.get(0).bannerStatus)
                                                            playlist.videos.remove(0);
                                                        adapter = new ListFragmentVideoListAdapter("", bannerName, "", "", bannerAvatar, "", bannerName, "", true, playlist.videos, getActivity());
                                                        bannerRowShown = false;
                                                        MainActivity.liveItem.setVisible(false);
                                                    }
                                                } else {
                                                    if (playlist.videos.get(0).bannerStatus)
                                                        playlist.videos.remove(0);
                                                    adapter = new ListFragmentVideoListAdapter("", bannerName, "", "", bannerAvatar, "", bannerName, "", true, playlist.videos, getActivity());
                                                    bannerRowShown = false;
                                                }
                                                bannerChanged = false;
                                                adapter.setListener(ListViewFragment.this);
                                                listView.setAdapter(adapter);
                                                playlist.isUserList = true;
                                                playlist2.isUserList = false;
                                            }
                                        }
                                    }
                                });

                                swipeOk = false;
                            }
                        }
                    }
                }
            }, 0, 2000);
            // The first fetch picks its source by menuType, using the id argument as the widget
            // key with page 1 or as the start of a user list; its callback replaces the lists
            // because flag_loading starts true.
            if(menuType.equals("videosWidget") || menuType.equals("mostWatchedWeeklyVideosWidget")) {
                fetcher.fetchWidgetListData(playlistInitial,page);
                playlist.isUserList = false;
                playlist2.isUserList = false;
            }
            else
            {
                fetcher.fetchUserListData(playlistInitial);
                playlist.isUserList = true;
                playlist2.isUserList = false;
            }
            // A pull only fetches live details. The list fetch follows in onLiveEventsFetched, and
            // the spinner is stopped by the list callbacks.
            swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.i("Fragment","Initiate Swipe to Refresh");
                    fetcher.fetchLiveDetails(false);
                }
            });
    }



    private void initView(View v) {

        listView = (ListView) v.findViewById(R.id.list_view);

        // solve the problem of conflicting Touch Event
        listView.setOnTouchListener(new View.OnTouchListener() {

            // On each touch the drag layout's touch mode is set from AttachUtil's check of the
            // list, and returning false leaves the event to the list so its own scrolling still
            // runs.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listView));
                return false;
            }
        });

        // Taps on the banner row open the live stream and other taps play the chosen video; the
        // two menuType branches differ only in analytics labels.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long rowId) {
                if(menuType.equals("playlist")) {

                    // Row 0 is the live banner only while bannerRowShown is true. Otherwise it is an
                    // ordinary video.
                    if (bannerRowShown && position==0){
                        // A banner tap does nothing when no live details are shared at tap time,
                        // since every intent extra below is read from them.
                        if(MainActivity.liveDetails!=null) {
                            // The loading overlay is shown and given an empty click listener so
                            // taps on it are consumed rather than reaching views beneath it;
                            // LiveActivity is started 100 ms later through a Handler on the main
                            // thread.
                            MainActivity.layoutLiveLoading.setVisibility(View.VISIBLE);
                            MainActivity.layoutLiveLoading.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.functions.sendEventAnalytics("live", "banner_playlist_" + MainActivity.pagePosition);

                                    Intent liveIntent = new Intent(getActivity(), LiveActivity.class);
                                    liveIntent.putExtra("channelName", bannerName);
                                    liveIntent.putExtra("channelAvatar", bannerAvatar);
                                    liveIntent.putExtra("numOfAvatars", MainActivity.liveDetails.getChatValues().get("numAvatars"));
                                    liveIntent.putExtra("numOfComments", MainActivity.liveDetails.getChatValues().get("numComments"));
                                    liveIntent.putExtra("liveUrl", MainActivity.liveDetails.getStreamValues().get("hls"));
                                    liveIntent.putExtra("viewers", MainActivity.liveDetails.getViewers());
                                    liveIntent.putExtra("chatStatus", MainActivity.liveDetails.getChatValues().get("status"));
                                    liveIntent.putExtra("chatPlatform", MainActivity.liveDetails.getChatValues().get("platform"));
                                    liveIntent.putExtra("streamStatus", MainActivity.liveDetails.getStatus());


                                    // A disabled chat passes only its message; otherwise the room,
                                    // server and fade-out speed are passed.
                                    if (MainActivity.liveDetails.getChatValues().get("status").equals("disabled")) {
                                        liveIntent.putExtra("chatMessage", MainActivity.liveDetails.getChatValues().get("message"));
                                    } else {
                                        liveIntent.putExtra("chatRoom", MainActivity.liveDetails.getChatValues().get("room"));
                                        liveIntent.putExtra("chatServer", MainActivity.liveDetails.getChatValues().get("server"));
                                        liveIntent.putExtra("fadeOutSpeed", MainActivity.liveDetails.getChatValues().get("fadeOutSpeed"));

                                    }

                                    // The lbLive player event is sent only for a user with a
                                    // non-empty stored leaderboard_userid.
                                    if (!localStorage.getString("leaderboard_userid", "").equals("")) {
                                        MainActivity.functions.sendRequest(MainActivity.functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLive", MainActivity.currentVideo, MainActivity.events));
                                        Log.i("VRequest", "lbLive Request Sent = " + MainActivity.functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLive", MainActivity.currentVideo, MainActivity.events));
                                    }

                                    liveIntent.putExtra("ttl", MainActivity.liveDetails.getTtl());
                                    startActivity(liveIntent);
                                }
                            },100);
                        }
                    }else {

                        // Re-puts the id because playlist and playlist2 may be fetched objects
                        // that never received it.
                        playlist.playlistObjects.put("id", id);
                        playlist2.playlistObjects.put("id", id);
                        // playlist2 has no placeholder, so with the banner shown the row is
                        // shifted down by one. Example: tapping row 3 passes
                        // playlist2.videos.get(2) and index 2, the same video as row 3 of
                        // playlist.
                        if(bannerRowShown){
                            ((MainActivity) getActivity()).showListFromListView(playlist2, playlist2.videos.get(position - 1), position - 1);
                        }else{
                            ((MainActivity) getActivity()).showListFromListView(playlist2, playlist2.videos.get(position), position);

                        }
                        MainActivity.draggable_view.maximize();
                        MainActivity.functions.sendScreenAnalyticsRandom("video_start", "playlist_" + MainActivity.pagePosition);
                        // The video id is read from playlist at the raw row position, which
                        // already counts the placeholder.
                        MainActivity.functions.sendEventAnalytics("video", "playlist_" + MainActivity.pagePosition + "_click/userplaylist/" + playlist.playlistObjects.get("id") + "/video_" + playlist.videos.get(position).videoObjectsString.get("id") + "/video_pos_" + position);

                    }
                }else{
                    if (bannerRowShown && position==0){
                        if(MainActivity.liveDetails!=null) {
                            MainActivity.layoutLiveLoading.setVisibility(View.VISIBLE);
                            MainActivity.layoutLiveLoading.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 0 is reported as the homepage and any other page by its
                                    // playlist number.
                                    if(MainActivity.pagePosition!=0){
                                        MainActivity.functions.sendEventAnalytics("live","banner_playlist_"+MainActivity.pagePosition);
                                    }else{
                                        MainActivity.functions.sendEventAnalytics("live","banner_homepage");
                                    }
                                    Intent liveIntent = new Intent(getActivity(), LiveActivity.class);
                                    liveIntent.putExtra("channelName", bannerName);
                                    liveIntent.putExtra("channelAvatar", bannerAvatar);
                                    liveIntent.putExtra("numOfAvatars", MainActivity.liveDetails.getChatValues().get("numAvatars"));
                                    liveIntent.putExtra("numOfComments", MainActivity.liveDetails.getChatValues().get("numComments"));
                                    liveIntent.putExtra("liveUrl",MainActivity.liveDetails.getStreamValues().get("hls"));
                                    liveIntent.putExtra("viewers",MainActivity.liveDetails.getViewers());
                                    liveIntent.putExtra("chatStatus",MainActivity.liveDetails.getChatValues().get("status"));
                                    liveIntent.putExtra("chatPlatform",MainActivity.liveDetails.getChatValues().get("platform"));
                                    liveIntent.putExtra("streamStatus", MainActivity.liveDetails.getStatus());

                                    if(MainActivity.liveDetails.getChatValues().get("status").equals("disabled")){
                                        liveIntent.putExtra("chatMessage",MainActivity.liveDetails.getChatValues().get("message"));
                                    }else{
                                        liveIntent.putExtra("chatRoom",MainActivity.liveDetails.getChatValues().get("room"));
                                        liveIntent.putExtra("chatServer",MainActivity.liveDetails.getChatValues().get("server"));
                                        liveIntent.putExtra("fadeOutSpeed", MainActivity.liveDetails.getChatValues().get("fadeOutSpeed"));
                                    }

                                    if(!localStorage.getString("leaderboard_userid","").equals("")) {
                                        MainActivity.functions.sendRequest(MainActivity.functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLive", MainActivity.currentVideo, MainActivity.events));
                                        Log.i("VRequest", "lbLive Request Sent = " + MainActivity.functions.getPlayerEventURL(getResources().getString(R.string.channel_id), "lbLive", MainActivity.currentVideo, MainActivity.events));

                                    }
                                    liveIntent.putExtra("ttl",MainActivity.liveDetails.getTtl());
                                    startActivity(liveIntent);
                                }
                            },100);

                        }
                    }else {

                        playlist2.playlistObjects.put("id",id);
                        playlist.playlistObjects.put("id",id);
                        // The same one-row shift as in the playlist branch applies while the
                        // banner row is shown.
                        if(bannerRowShown){
                            ((MainActivity) getActivity()).showListFromListView(playlist2, playlist2.videos.get(position - 1), position - 1);
                        }else{
                            ((MainActivity) getActivity()).showListFromListView(playlist2, playlist2.videos.get(position), position);

                        }
                        MainActivity.draggable_view.maximize();
                        // Page 0 logs homepage labels; other pages log generated-list labels with
                        // the playlist id.
                        if(MainActivity.pagePosition==0) {
                            MainActivity.functions.sendEventAnalytics("video", "homepage_click/video_" + playlist.videos.get(position).videoObjectsString.get("id") + "/video_pos_" + position);
                            MainActivity.functions.sendScreenAnalyticsRandom("video_start","homepage");

                        }else{
                            MainActivity.functions.sendScreenAnalyticsRandom("video_start","playlist_"+MainActivity.pagePosition);

                            MainActivity.functions.sendEventAnalytics("video", "playlist_"+MainActivity.pagePosition+"_click/generatedlist/"+playlist.playlistObjects.get("id")+"/video_"+playlist.videos.get(position).videoObjectsString.get("id")+"/video_pos_"+position);

                        }



                    }
                }

            }
        });
    }

    /**
     * This and the other empty overrides satisfy DataFetcher.Listener; this fragment acts only on
     * the list and live-details callbacks.
     */
    @Override
    public void onChannelDetailsParsed(ChannelDetails channel, int socialFeedPosition, int leaderboardPosition) {

    }

    /**
     * Receives widget list results and applies them on the UI thread, and drops them once the
     * fragment has no activity.
     */
    @Override
    public void onWidgetPlaylistFetched(final Playlist freshPlaylist,final Playlist freshPlaylist2) {
        if(getActivity()==null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In replace mode, both playlists become the fetched objects and the adapter is
                // rebuilt with the widget banner rule, using the area and status last stored by
                // the timer or a live refresh.
                if (flag_loading) {
                    playlist = freshPlaylist;
                    playlist2 = freshPlaylist2;
                    if(liveDetails!=null && liveDetails.getBannerValues()!=null){
                        if(liveStatus.equals("active")){
                            if(!bannerArea.equals("none")){
                                bannerRowShown = true;
                                Video tmpVideo=new Video();
                                tmpVideo.bannerStatus=true;
                                // Inserted without the timer's duplicate check, because playlist
                                // was just replaced by freshPlaylist.
                                playlist.videos.add(0,tmpVideo);
                                adapter=new ListFragmentVideoListAdapter(liveDetails.getBannerValues().get("area"),bannerName,liveDetails.getBannerValues().get("text"),liveDetails.getBannerValues().get("color"),bannerAvatar,liveDetails.getViewers(),bannerName,liveDetails.getStreamValues().get("hls"),true,playlist.videos,getActivity());
                            }else{
                                // The size check keeps get(0) from failing on an empty fetch.
                                if(playlist.videos.size()>0 && playlist.videos.get(0).bannerStatus)
                                    playlist.videos.remove(0);
                                adapter=new ListFragmentVideoListAdapter("",bannerName,"","",bannerAvatar,"",bannerName,"",true,playlist.videos,getActivity());
                                bannerRowShown = false;

                            }
                        }else {

                            if(playlist.videos.size()>0 && playlist.videos.get(0).bannerStatus)
                                playlist.videos.remove(0);
                            adapter=new ListFragmentVideoListAdapter("",bannerName,"","",bannerAvatar,"",bannerName,"",true,playlist.videos,getActivity());
                            MainActivity.liveItem.setVisible(false);
                            bannerRowShown = false;

                        }
                        adapter.setListener(ListViewFragment.this);
                        listView.setAdapter(adapter);
                    }else {
                        // With no banner values yet, a plain adapter is used and the live item is
                        // hidden.
                        adapter=new ListFragmentVideoListAdapter("",bannerName,"","",bannerAvatar,"",bannerName,"",true,playlist.videos,getActivity());
                        adapter.setListener(ListViewFragment.this);
                        listView.setAdapter(adapter);
                        MainActivity.liveItem.setVisible(false);
                        bannerRowShown = false;
                    }

                }else {
                    // In append mode, the fetched videos go into both lists, freshPlaylist2 is not
                    // used, and the adapter is notified after each added video.
                    for (int i = 0; i < freshPlaylist.videos.size(); i++) {
                        playlist.videos.add(freshPlaylist.videos.get(i));
                        playlist2.videos.add(freshPlaylist.videos.get(i));
                        adapter.notifyDataSetChanged();
                    }
                }
                // Later results append until onLiveEventsFetched sets flag_loading again; the
                // refresh spinner is stopped in either mode.
                flag_loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Applies the same replace-or-append handling to user lists, except that the banner row is
     * also left out for the "home" area.
     */
    @Override
    public void onUserPlaylistFetched(final Playlist freshPlaylist,final Playlist freshPlaylist2) {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag_loading) {
                        playlist = freshPlaylist;
                        playlist2 = freshPlaylist2;
                        if(liveDetails!=null && liveDetails.getBannerValues()!=null){
                            if(liveStatus.equals("active")){
                                if(!bannerArea.equals("none") && !bannerArea.equals("home")){
                                    bannerRowShown = true;
                                    Video tmpVideo=new Video();
                                    tmpVideo.bannerStatus=true;
                                    playlist.videos.add(0,tmpVideo);
                                    adapter=new ListFragmentVideoListAdapter(liveDetails.getBannerValues().get("area"),bannerName,liveDetails.getBannerValues().get("text"),liveDetails.getBannerValues().get("color"),bannerAvatar,liveDetails.getViewers(),bannerName,liveDetails.getStreamValues().get("hls"),true,playlist.videos,getActivity());
                                }else{
                                    if(playlist.videos.size()>0 && playlist.videos.get(0).bannerStatus)
                                        playlist.videos.remove(0);
                                    adapter=new ListFragmentVideoListAdapter("",bannerName,"","",bannerAvatar,"",bannerName,"",true,playlist.videos,getActivity());
                                    MainActivity.liveItem.setVisible(false);
                                    bannerRowShown = false;
                                }
                            }else {

                                if(playlist.videos.size()>0 && playlist.videos.get(0).bannerStatus)
                                    playlist.videos.remove(0);
                                adapter=new ListFragmentVideoListAdapter("",bannerName,"","",bannerAvatar,"",bannerName,"",true,playlist.videos,getActivity());
                                MainActivity.liveItem.setVisible(false);
                                bannerRowShown = false;

                            }
                            adapter.setListener(ListViewFragment.this);
                            listView.setAdapter(adapter);
                        }else {
                            adapter=new ListFragmentVideoListAdapter("",bannerName,"","",bannerAvatar,"",bannerName,"",true,playlist.videos,getActivity());
                            adapter.setListener(ListViewFragment.this);
                            listView.setAdapter(adapter);
                            MainActivity.liveItem.setVisible(false);
                            bannerRowShown = false;
                        }

                    } else {
                        // Appends carry freshPlaylist's "next" value into both playlists;
                        // onAtTheEndOfView stops paging once it is the string "null".
                        playlist.playlistObjects.put("next", freshPlaylist.playlistObjects.get("next"));
                        playlist2.playlistObjects.put("next", freshPlaylist.playlistObjects.get("next"));
                        for (int i = 0; i < freshPlaylist.videos.size(); i++) {
                            playlist.videos.add(freshPlaylist.videos.get(i));
                            playlist2.videos.add(freshPlaylist.videos.get(i));
                            adapter.notifyDataSetChanged();
                        }
                    }
                    flag_loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onPlayerEventsFetched(PlayerEvents events) {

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
    public void onVideoSearched(Playlist resultPlaylist) {

    }

    @Override
    public void onWeeklyMostWatchedFetched(Playlist weeklyTopVideos) {

    }

    @Override
    public void onSimilarVideosFetched(Playlist similarsPlaylist) {

    }

    /**
     * Handles fresh live details by publishing them and restarting the list load from scratch on
     * the UI thread.
     */
    @Override
    public void onLiveEventsFetched(final LiveDetails newLiveDetails) {
        if(getActivity()==null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Publishes the new details to MainActivity, where the polling timers read them.
                MainActivity.liveDetails = newLiveDetails;
                liveDetails=newLiveDetails;
                // Switching back to replace mode and page 1 makes the refetch below replace the
                // list instead of appending to it.
                flag_loading=true;
                swipeOk=true;
                page=1;

                if(liveDetails!=null) {
                    liveStatus=liveDetails.getStatus();
                    // Storing the area here means the timer's next tick sees no transition, so the
                    // banner row is decided by the list callback that follows the refetch rather
                    // than by a timer rebuild.
                    if(liveDetails.getBannerValues().get("area")!=null) {
                        bannerArea = liveDetails.getBannerValues().get("area");
                    }
                }
                if (MainActivity.pagePosition == 0)
                    MainActivity.functions.sendEventAnalytics("swipe_refresh","homepage");
                else
                    MainActivity.functions.sendEventAnalytics("swipe_refresh","playlist_"+MainActivity.pagePosition);

                // Refetches from the same source and key as the first load in onViewCreated.
                if(menuType.equals("videosWidget") || menuType.equals("mostWatchedWeeklyVideosWidget")) {
                    fetcher.fetchWidgetListData(playlistInitial,page);
                    playlist.isUserList = false;
                    playlist2.isUserList = false;
                }
                else
                {
                    fetcher.fetchUserListData(playlistInitial);
                    playlist.isUserList = true;
                    playlist2.isUserList = false;
                }
                swipeOk=false;
            }
        });
    }

    @Override
    public void onSocialFeedFetched(ArrayList<SocialFeedItem> feedList) {

    }

    @Override
    public void onLeaderBoardPointTableFetched(ArrayList<LeaderboardPointTableItem> tableList) {

    }

    @Override
    public void onUserSavedUser(LeaderboardUser user) {

    }

    @Override
    public void onTimelineFetched(ArrayList<LeaderboardUser> leaderboardList, LeaderboardUser currentUser) {

    }

    /**
     * Loads the next batch when the list end is reached; the list callbacks append it because
     * flag_loading is false after the first load. It calls getActivity without a null check.
     */
    @Override
    public void onAtTheEndOfView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lists with menuType "playlist" page by the "next" value, and every other
                // menuType pages by number, incrementing page first. Example: after the first load
                // page is 1, so the first call requests page 2.
                if(menuType.equals("playlist")) {
                    if(!playlist.playlistObjects.get("next").equals("null")) {
                        Log.i("Request", "End of View");
                        MainActivity.functions.sendEventAnalytics("load_more","playlist_"+MainActivity.pagePosition);
                        // Each request uses a new fetcher with this fragment as listener, leaving
                        // the fetcher field to the first load and refresh path.
                        DataFetcher fetcher = new DataFetcher(getActivity().getApplicationContext());
                        fetcher.fetchUserListData(playlist.playlistObjects.get("next"));
                        fetcher.setListener(ListViewFragment.this);
                    }
                }else{
                    if(MainActivity.pagePosition==0){
                        MainActivity.functions.sendEventAnalytics("load_more","homepage");
                    }else{
                        MainActivity.functions.sendEventAnalytics("load_more","playlist_"+MainActivity.pagePosition);
                    }
                    page++;
                    DataFetcher fetcher = new DataFetcher(getActivity().getApplicationContext());
                    fetcher.fetchWidgetListData(getArguments().getString("id"),page);
                    fetcher.setListener(ListViewFragment.this);

                }
            }
        });

    }
}
