/*
 * Shows a paged social feed in a pull-to-refresh list, with pages requested from DataFetcher and
 * delivered back through onSocialFeedFetched. The first page delivered while no adapter exists
 * creates the adapter, and later pages are appended to the same list. The adapter's end-of-view
 * signal raises page and asks a fresh DataFetcher for the next one. A pull refresh resets page to
 * 1 and drops the adapter, so the next result replaces the list. An Instagram photo click from the
 * adapter opens a dialog with the full image.
 */
package com.belroto.partnerajdapekkanofficial.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.adapters.SocialFeedAdapter;
import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardPointTableItem;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.partnerajdapekkanofficial.models.Playlist;
import com.belroto.partnerajdapekkanofficial.models.SocialFeedItem;
import com.belroto.partnerajdapekkanofficial.utils.DataFetcher;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.ArrayList;

/**
 * Of the DataFetcher.Listener callbacks, only onSocialFeedFetched does anything here. The rest
 * have empty bodies.
 */
public class SocialFeedFragment extends Fragment implements DataFetcher.Listener, SocialFeedAdapter.Listener {

    DataFetcher dataFetcher;

    PullRefreshLayout swipeRefreshLayout;
    ListView listViewSocialFeed;

    SocialFeedAdapter socialFeedAdapter;
    ArrayList<SocialFeedItem> socialFeedItems;
    Dialog dialog;

    /**
     * A 1-based page number. It is reset to 1 by a pull refresh and raised by one in
     * onAtTheEndOfView.
     */
    int page = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_feed_social, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        socialFeedItems = new ArrayList<>();
        dataFetcher = new DataFetcher(getActivity());
        dataFetcher.setListener(this);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listViewSocialFeed = (ListView) view.findViewById(R.id.listViewSocialFeed);
        listViewSocialFeed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch passes AttachUtil.isAdapterViewAttach for the list to the shared drag
                // layout as its touch mode. Returning false leaves the event to the list's own
                // scrolling.
                MainActivity.drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listViewSocialFeed));
                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping the adapter makes the next onSocialFeedFetched take its first-page
                // branch, replacing socialFeedItems instead of appending to it.
                page = 1;
                listViewSocialFeed.setAdapter(null);
                socialFeedAdapter = null;
                // A new fetcher, as for load-more: the old one's list already holds the shown pages.
                dataFetcher = new DataFetcher(getActivity());
                dataFetcher.setListener(SocialFeedFragment.this);
                dataFetcher.fetchChannelSocialFeed(page);
            }
        });
        dataFetcher.fetchChannelSocialFeed(page);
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
    public void onVideoDataParseFailed(String videoId) {

    }

    @Override
    public void onVideoDataReadFailed(String videoId) {

    }

    @Override
    public void onVideoSearched(Playlist mPlayList) {

    }

    @Override
    public void onWeeklyMostWatchedFetched(Playlist playlist) {

    }

    @Override
    public void onSimilarVideosFetched(Playlist playlist) {

    }

    @Override
    public void onLiveEventsFetched(LiveDetails liveDetails) {

    }

    @Override
    public void onSocialFeedFetched(final ArrayList<SocialFeedItem> list) {
        Log.i("Social Feed Fragment", "Here");
        // Fetch results can arrive after detach. With no activity, the page is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null adapter means this is the first page since start or refresh. For example,
                // page 1 builds the adapter, and pages 2 and 3 land in the else branch and are
                // added item by item.
                if (socialFeedAdapter == null) {
                    socialFeedItems = list;
                    socialFeedAdapter = new SocialFeedAdapter(getActivity(), R.layout.layout_item_socialfeed_facebook, socialFeedItems, MainActivity.CD.channelDetailsObject.get("color"));
                    socialFeedAdapter.setListener(SocialFeedFragment.this);
                    listViewSocialFeed.setAdapter(socialFeedAdapter);
                    socialFeedAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        socialFeedItems.add(list.get(i));
                        socialFeedAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for both first and appended pages, so the pull-refresh spinner stops
                // whenever any page arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLeaderBoardPointTableFetched(ArrayList<LeaderboardPointTableItem> list) {

    }

    @Override
    public void onUserSavedUser(LeaderboardUser leaderboardUser) {

    }

    @Override
    public void onTimelineFetched(ArrayList<LeaderboardUser> list, LeaderboardUser currentUser) {

    }

    /**
     * Called by the adapter when the list reaches its end. It uses getActivity() without a null
     * check, so it relies on the fragment still being attached.
     */
    @Override
    public void onAtTheEndOfView() {
        Log.i("Social Feed Fragment", "Loading More");
        MainActivity.functions.sendEventAnalytics("load_more", "feed");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The increment runs on the UI thread, the same thread onRefresh uses to reset
                // page, so the two don't interleave.
                page = page + 1;
                // This local fetcher shadows the field, so the fetcher kept in dataFetcher is left
                // as it was.
                DataFetcher dataFetcher = new DataFetcher(getActivity());
                dataFetcher.setListener(SocialFeedFragment.this);
                dataFetcher.fetchChannelSocialFeed(page);
            }
        });
    }

    @Override
    public void onInstagramPhotoClick(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInstagramPhotoDialog(url);
            }
        });

    }

    public void showInstagramPhotoDialog(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new dialog and stores it in the field, replacing the
                // reference to any earlier one.
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_dialog_instagram);
                ImageView imgPictureInstagramBig = (ImageView) dialog.findViewById(R.id.imgPictureInstagramBig);
                // NO_CACHE and NO_STORE make Picasso skip its memory cache both for reading and
                // for storing this full-size image.
                Picasso.with(getActivity()).load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgPictureInstagramBig);
                dialog.show();
            }
        });

    }
}
