/*
 * Shows a points table and three paged user rankings (this week, this month, all time), with
 * Facebook login and sharing of the weekly position. Setup binds views and asks DataFetcher for
 * the points table; that callback shows it and starts a chain fetching the first week, month and
 * all-time pages in turn, the timeline counter telling onTimelineFetched which phase each response
 * is. After the chain, responses are later pages appended to the tab named by currentShown while
 * its fetched flag is false. onActivityResult sends the stored Facebook token to saveUserAuth, and
 * onUserSavedUser stores a saved user's ids and restarts the chain, as fetchLeaderboardAgain does.
 */
package com.belroto.partnerajdapekkanofficial.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.adapters.LeaderboardPointTableAdapter;
import com.belroto.partnerajdapekkanofficial.adapters.LeaderboardUserTimelineAdapter;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Acts as DataFetcher's listener for every network result and as the point table adapter's
 * listener. All state lives in fields shared by the click handlers and the callbacks; the paging
 * fields are reset together in onUserSavedUser and in fetchLeaderboardAgain.
 */
public class LeaderboardFragment extends Fragment implements
        DataFetcher.Listener,
        LeaderboardPointTableAdapter.Listener {

    /**
     * Created in initView; its results come back through the DataFetcher.Listener methods below.
     */
    DataFetcher dataFetcher;
    RelativeLayout layoutPointTable, layoutUserRankings, layoutBottomUserRankingsLogin, layoutBottomUserRankingsUserDetails;
    TextView txtViewButton;
    ListView listViewPointTable;
    ImageView imgFB;
    ListView listViewUserRankings;
    LeaderboardPointTableAdapter leaderboardPointTableAdapter;
    ArrayList<LeaderboardPointTableItem> leaderboardPointTableItems;
    String collectPointsButtonText, loginTitle, pointsTableTitleOne, pointsTableTitleTwo, appColor ,shareText;
    PrefsManager localStorage;
    CallbackManager callbackmanager;
    /**
     * REQUEST_FACEBOOK is 1 from fbLogin until onActivityResult or a successful login sets it back
     * to 0. The page counters start at 1 and only grow on end-of-list events. timeline is the load
     * phase: 1 to 3 during the first-page chain, and 4 once the chain is over.
     */
    int REQUEST_FACEBOOK = 0, pageWeek = 1, pageMonth = 1, pageAll = 1, timeline = 1;
    Typeface tfMedium, tfRegular;
    GradientDrawable shape, shapeShare;
    TextView txtThisWeek, txtThisMonth, txtAllTime, txtMainCup, txtMainCupSecond, txtUserRankingsLogin, txtUserRankingsMyPosition, txtUserRankingsMyName, txtUserRankingsMyPoints;
    /**
     * A DoneLoading flag turns true when its period returns an empty page, and stops further
     * end-of-list requests for that period. A Fetched flag is false while a page for that period
     * is awaited, and a later page is appended only while its period's flag is false.
     */
    boolean weekDoneLoading = false, monthDoneLoading = false, allDoneLoading = false, weekFetched = false, monthFetched = false, allFetched = false;
    ImageView imgUserRankingsMyImage;
    /**
     * Holds the signed-in user's ids, name, avatar and per-period points and positions, keyed like
     * "points.week" and "position.week". It is filled piece by piece through the three chain
     * phases.
     */
    LeaderboardUser myAccount = new LeaderboardUser();
    /**
     * Each is replaced by its period's first page and then grown in place by later pages, which
     * its adapter shows.
     */
    ArrayList<LeaderboardUser> weekLeaderboardUser = new ArrayList<>();
    ArrayList<LeaderboardUser> monthLeaderboardUser = new ArrayList<>();
    ArrayList<LeaderboardUser> allLeaderboardUser = new ArrayList<>();
    /**
     * Each stays null until the matching chain phase creates it.
     */
    LeaderboardUserTimelineAdapter weekLeaderboardUserTimelineAdapter;
    LeaderboardUserTimelineAdapter monthLeaderboardUserTimelineAdapter;
    LeaderboardUserTimelineAdapter allLeaderboardUserTimelineAdapter;
    /**
     * Names the selected tab: "week", "month" or "all". It also routes later pages in
     * onTimelineFetched, so the end-of-list handlers set it to their own period before fetching.
     */
    String currentShown = "week";
    /**
     * When true at the end of phase 3, the tab named in notifString is selected once and the flag
     * is cleared.
     */
    public boolean cameFromNotif = false;
    public String notifString = "";

    /**
     * Inflates without attaching to the container, since the fragment's view is attached for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_leaderboard, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Acts only while a login started by fbLogin is pending; that flag alone decides which result
     * this is. The result goes to the Facebook callback manager, the flag is cleared, and the
     * token saved under facebook_token is sent to saveUserAuth.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_FACEBOOK == 1) {
            Log.i("Facebook", "Login Result");
            callbackmanager.onActivityResult(requestCode, resultCode, data);
            REQUEST_FACEBOOK = 0;
            // Reads the token from storage, the key the login success callback writes to.
            dataFetcher.saveUserAuth(localStorage.getString("facebook_token", ""));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs fragment arguments holding collectPointsButtonText, loginTitle, pointsTableTitleOne,
     * pointsTableTitleTwo, color and shareText. The fonts, drawables and PrefsManager are made
     * before initView, because initView uses all of them.
     */
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.collectPointsButtonText = getArguments().getString("collectPointsButtonText");
        this.loginTitle = getArguments().getString("loginTitle");
        this.pointsTableTitleOne = getArguments().getString("pointsTableTitleOne");
        this.pointsTableTitleTwo = getArguments().getString("pointsTableTitleTwo");
        this.appColor = getArguments().getString("color");
        this.shareText = getArguments().getString("shareText");

        tfMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        shape = new GradientDrawable();
        // The corner radius is in pixels. shape styles the collect-points button, and shapeShare
        // styles the share button it turns into.
        shape.setCornerRadius(8);
        // appColor must be a colour string that Color.parseColor accepts, such as "#RRGGBB", or
        // this throws.
        shape.setColor(Color.parseColor(appColor));

        shapeShare = new GradientDrawable();
        shapeShare.setCornerRadius(8);
        shapeShare.setColor(Color.parseColor("#037AC9"));

        // localStorage keeps facebook_token, leaderboard_userid and leaderboard_accessToken. A
        // non-empty leaderboard_userid is what this class treats as signed in.
        localStorage = new PrefsManager(getActivity());


        initView(view);
    }

    /**
     * Binds views and wires the tab, login, list and button handlers, then starts loading with the
     * points table. The DataFetcher listener is set just before that request, so its result
     * reaches this fragment.
     */
    private void initView(View view) {
        layoutPointTable = (RelativeLayout) view.findViewById(R.id.layoutPointTable);
        layoutUserRankings = (RelativeLayout) view.findViewById(R.id.layoutUserRankings);
        layoutBottomUserRankingsLogin = (RelativeLayout) view.findViewById(R.id.layoutBottomUserRankingsLogin);
        layoutBottomUserRankingsUserDetails = (RelativeLayout) view.findViewById(R.id.layoutBottomUserRankingsUserDetails);

        dataFetcher = new DataFetcher(getActivity());


        listViewUserRankings = (ListView) view.findViewById(R.id.listViewUserRankings);
        listViewPointTable = (ListView) view.findViewById(R.id.listViewPointTable);
        txtThisWeek = (TextView) view.findViewById(R.id.txtThisWeek);
        txtThisMonth = (TextView) view.findViewById(R.id.txtThisMonth);
        txtAllTime = (TextView) view.findViewById(R.id.txtAllTime);
        txtMainCup = (TextView) view.findViewById(R.id.txtMainCup);
        txtMainCupSecond = (TextView) view.findViewById(R.id.txtMainCupSecond);
        txtUserRankingsLogin = (TextView) view.findViewById(R.id.txtUserRankingsLogin);
        txtUserRankingsMyPosition = (TextView) view.findViewById(R.id.txtUserRankingsMyPosition);
        txtUserRankingsMyName = (TextView) view.findViewById(R.id.txtUserRankingsMyName);
        txtUserRankingsMyPoints = (TextView) view.findViewById(R.id.txtUserRankingsMyPoints);
        imgFB = (ImageView) view.findViewById(R.id.imgUserRankingsLogin);
        imgUserRankingsMyImage = (ImageView) view.findViewById(R.id.imgUserRankingsMyImage);
        // Replaced outright by the fetched list in onLeaderBoardPointTableFetched.
        leaderboardPointTableItems = new ArrayList<>();

        txtViewButton = (TextView) view.findViewById(R.id.txtViewButton);

        txtViewButton.setTypeface(tfMedium);
        txtUserRankingsLogin.setTypeface(tfMedium);
        txtUserRankingsLogin.setText(loginTitle);


        // Each tab handler restyles all three tabs on every tap. It swaps the adapter, sends
        // analytics and updates the bottom figures only when the tab actually changes.
        txtThisWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtThisWeek.setBackgroundResource(R.drawable.bg_leaderboard_button_gray);
                txtThisWeek.setTextColor(Color.parseColor("#FFFFFF"));
                txtThisMonth.setBackgroundResource(R.drawable.bg_leaderboard_button);
                txtThisMonth.setTextColor(Color.parseColor("#AFAFAF"));
                txtAllTime.setBackgroundResource(R.drawable.bg_leaderboard_button);
                txtAllTime.setTextColor(Color.parseColor("#AFAFAF"));

                if (!currentShown.equals("week")) {
                    MainActivity.functions.sendEventAnalytics("leaderboard", "this_week_click");
                    listViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                    // Null until the chained load brings this period's first page and attaches it.
                    if (weekLeaderboardUserTimelineAdapter != null)
                        weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                    currentShown = "week";

                    // Figures are shown only for a signed-in user; they come from myAccount, which
                    // is filled during the chain.
                    if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                        // A missing entry shows as "null". For example, points "120" and position
                        // "3" display as "120" plus the points label, and "#3".
                        String points = myAccount.pointsObject.get("points.week") + " " + getActivity().getResources().getString(R.string.points);
                        String position = "#" + myAccount.positionObject.get("position.week");

                        txtUserRankingsMyPoints.setText(points);
                        txtUserRankingsMyPosition.setText(position);
                    }
                }
            }
        });
        // Same steps as the week tab, for "month" and the month keys.
        txtThisMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtThisMonth.setBackgroundResource(R.drawable.bg_leaderboard_button_gray);
                txtThisMonth.setTextColor(Color.parseColor("#FFFFFF"));
                txtThisWeek.setBackgroundResource(R.drawable.bg_leaderboard_button);
                txtThisWeek.setTextColor(Color.parseColor("#AFAFAF"));
                txtAllTime.setBackgroundResource(R.drawable.bg_leaderboard_button);
                txtAllTime.setTextColor(Color.parseColor("#AFAFAF"));

                if (!currentShown.equals("month")) {
                    MainActivity.functions.sendEventAnalytics("leaderboard", "this_month_click");
                    listViewUserRankings.setAdapter(monthLeaderboardUserTimelineAdapter);
                    // Null until the chained load brings this period's first page and attaches it.
                    if (monthLeaderboardUserTimelineAdapter != null)
                        monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                    currentShown = "month";

                    if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                        String points = myAccount.pointsObject.get("points.month") + " " + getActivity().getResources().getString(R.string.points);
                        String position = "#" + myAccount.positionObject.get("position.month");

                        txtUserRankingsMyPoints.setText(points);
                        txtUserRankingsMyPosition.setText(position);
                    }
                }
            }
        });
        // Same steps again, for "all" and the all-time keys.
        txtAllTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAllTime.setBackgroundResource(R.drawable.bg_leaderboard_button_gray);
                txtAllTime.setTextColor(Color.parseColor("#FFFFFF"));
                txtThisWeek.setBackgroundResource(R.drawable.bg_leaderboard_button);
                txtThisWeek.setTextColor(Color.parseColor("#AFAFAF"));
                txtThisMonth.setBackgroundResource(R.drawable.bg_leaderboard_button);
                txtThisMonth.setTextColor(Color.parseColor("#AFAFAF"));

                if (!currentShown.equals("all")) {
                    MainActivity.functions.sendEventAnalytics("leaderboard", "all_time_click");
                    listViewUserRankings.setAdapter(allLeaderboardUserTimelineAdapter);
                    // Null until the chained load brings this period's first page and attaches it.
                    if (allLeaderboardUserTimelineAdapter != null)
                        allLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                    currentShown = "all";

                    if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                        String points = myAccount.pointsObject.get("points.all") + " " + getActivity().getResources().getString(R.string.points);
                        String position = "#" + myAccount.positionObject.get("position.all");

                        txtUserRankingsMyPoints.setText(points);
                        txtUserRankingsMyPosition.setText(position);
                    }
                }
            }
        });


        imgFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbLogin();
            }
        });

        // Without a Facebook token, the login image is localised for tr, en and fr; for any other
        // language the layout's own image stays. With a token, the bottom panels keep their layout
        // state until the load callbacks change them.
        if (localStorage.getString("facebook_token", "").equals("")) {
            if (getResources().getString(R.string.language).equals("tr")) {
                imgFB.setImageResource(R.drawable.ic_fblogin_tr);
            } else if (getResources().getString(R.string.language).equals("en")) {
                imgFB.setImageResource(R.drawable.ic_fblogin_en);
            } else if (getResources().getString(R.string.language).equals("fr")) {
                imgFB.setImageResource(R.drawable.ic_fblogin_fr);
            }

            layoutBottomUserRankingsLogin.setVisibility(View.VISIBLE);
            layoutBottomUserRankingsUserDetails.setVisibility(View.GONE);
        }


        txtViewButton.setBackground(shape);
        txtViewButton.setText(collectPointsButtonText);

        // On each touch, the drag layout's touch mode is set from AttachUtil's check of this list.
        // Returning false leaves the event to the list itself.
        listViewUserRankings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listViewUserRankings));
                return false;
            }
        });

        // Same handling for the point table list.
        listViewPointTable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listViewPointTable));
                return false;
            }
        });

        // Works in two states. While the point table is hidden, a tap shows it in place of the
        // rankings and turns the button into a share button; while the table is shown, a tap
        // shares. changeTimelineView goes back to the first state.
        txtViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutPointTable.getVisibility() == View.GONE) {
                    MainActivity.functions.sendEventAnalytics("leaderboard", "get_points_click");

                    txtViewButton.setBackground(shapeShare);
                    txtViewButton.setText(getActivity().getResources().getString(R.string.shareLeaderboard));

                    layoutPointTable.setVisibility(View.VISIBLE);
                    layoutUserRankings.setVisibility(View.GONE);
                } else {
                    MainActivity.functions.sendEventAnalytics("leaderboard", "share_click");
                    String txt = shareText;
                    // Always uses the weekly position, whatever tab is selected. For position 3,
                    // "<position>" becomes "3.".
                    txt = txt.replace("<position>", myAccount.positionObject.get("position.week") + ".");
                    shareAction(txt);
                }
            }
        });

        // Own points are drawn in the app colour.
        txtUserRankingsMyPoints.setTextColor(Color.parseColor(appColor));
        txtMainCup.setTypeface(tfMedium);
        txtMainCupSecond.setTypeface(tfMedium);
        txtMainCup.setText(pointsTableTitleOne);
        txtMainCupSecond.setText(pointsTableTitleTwo);

        dataFetcher.setListener(this);

        // First request of the load; everything else follows from its callback.
        dataFetcher.fetchLeaderboardPointTable();

    }

    /**
     * Callbacks of DataFetcher.Listener that this screen has no use for are left empty.
     */
    @Override
    public void onChannelDetailsParsed(ChannelDetails channelDetails, int socialFeedPosition, int leaderboardPosition) {

    }

    @Override
    public void onWidgetPlaylistFetched(Playlist playlist, Playlist secondPlaylist) {

    }

    @Override
    public void onUserPlaylistFetched(Playlist userPlaylist, Playlist secondPlaylist) {

    }

    @Override
    public void onPlayerEventsFetched(PlayerEvents events) {

    }

    @Override
    public void onVideoDataFetched(Video video, long loadTime) {

    }

    @Override
    public void onVideoDataParseFailed(String videoSlug) {

    }

    @Override
    public void onVideoDataReadFailed(String videoSlug) {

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
    public void onLiveEventsFetched(LiveDetails liveDetails) {

    }

    @Override
    public void onSocialFeedFetched(ArrayList<SocialFeedItem> socialFeedItems) {

    }

    /**
     * Views are touched only inside runOnUiThread, whatever thread DataFetcher calls back on. A
     * new adapter is built for each result, with this fragment as its listener, and the timeline
     * chain starts from here.
     */
    @Override
    public void onLeaderBoardPointTableFetched(final ArrayList<LeaderboardPointTableItem> list) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaderboardPointTableItems = list;

                leaderboardPointTableAdapter = new LeaderboardPointTableAdapter(getActivity(), R.layout.layout_item_point_table, leaderboardPointTableItems);
                leaderboardPointTableAdapter.setListener(LeaderboardFragment.this);
                listViewPointTable.setAdapter(leaderboardPointTableAdapter);
                leaderboardPointTableAdapter.notifyDataSetChanged();

                // Both branches fetch the week page numbered by pageWeek. A signed-in user first
                // has the stored ids copied into myAccount. An anonymous user is fetched with an
                // empty user id and sees the login panel.
                if (localStorage.getString("leaderboard_userid", "").equals("")) {
                    layoutBottomUserRankingsLogin.setVisibility(View.VISIBLE);
                    layoutBottomUserRankingsUserDetails.setVisibility(View.GONE);

                    dataFetcher.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("leaderboard_userid", ""));
                } else {
                    myAccount.setAccessToken(localStorage.getString("leaderboard_accessToken", ""));
                    myAccount.setUserId(localStorage.getString("leaderboard_userid", ""));

                    dataFetcher.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("leaderboard_userid", ""));
                }
            }
        });
    }

    /**
     * Stores the new user id and access token, both in storage and in myAccount. It then clears
     * all paging state as fetchLeaderboardAgain does and restarts the chain, so every period is
     * reloaded with this user's figures.
     */
    @Override
    public void onUserSavedUser(final LeaderboardUser user) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localStorage.save("leaderboard_userid", user.getUserId());
                localStorage.save("leaderboard_accessToken", user.getAccessToken());

                myAccount.setAccessToken(user.getAccessToken());
                myAccount.setUserId(user.getUserId());

                // timeline must be back at 1 before the fetch, or its response would be treated as
                // a later page.
                timeline = 1;

                weekFetched = false;
                monthFetched = false;
                allFetched = false;

                weekDoneLoading = false;
                monthDoneLoading = false;
                allDoneLoading = false;

                pageWeek = 1;
                pageMonth = 1;
                pageAll = 1;

                dataFetcher.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("leaderboard_userid", ""));
            }
        });
    }

    /**
     * Routes each timeline response by the timeline counter. Phases 1 to 3 each take a first page
     * and create that period's adapter; phases 1 and 2 also request the next period. Each response
     * is taken as the next phase whatever period it is for, so only one request should be
     * outstanding while timeline is 1 to 3. From 4 on, a response is appended to the period in
     * currentShown whose fetched flag is false, and one matching no branch is dropped.
     */
    @Override
    public void onTimelineFetched(final ArrayList<LeaderboardUser> list, final LeaderboardUser user) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Phase 1: first week page. Each phase attaches its adapter only while
                        // its tab is selected, so the rankings list opens on the weekly table
                        // unless another tab was tapped before its first page came.
                        if (timeline == 1) {

                            Log.i("Leaderboard", "1");

                            // The first page replaces the list outright, dropping any pages kept
                            // from before a reset.
                            weekLeaderboardUser = list;
                            weekFetched = true;

                            // user carries the signed-in user's own entry; its avatar and name are
                            // taken only here, in phase 1.
                            if (!localStorage.getString("leaderboard_userid", "").equals("")) {
                                myAccount.setAvatar(user.getAvatar());
                                myAccount.setName(user.getName());

                                myAccount.pointsObject.put("points.week", user.pointsObject.get("points.week"));
                                myAccount.positionObject.put("position.week", user.positionObject.get("position.week"));

                            }

                            weekLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(getActivity(), R.layout.layout_item_timeline, weekLeaderboardUser);
                            // Reaching the end of the week list asks for the next page unless an
                            // empty page has already come. Setting weekFetched to false and
                            // currentShown to "week" lets the response reach the week branch.
                            weekLeaderboardUserTimelineAdapter.setListener(new LeaderboardUserTimelineAdapter.Listener() {
                                @Override
                                public void onAtTheEndOfView() {
                                    if (!weekDoneLoading) {
                                        pageWeek++;
                                        weekFetched = false;
                                        currentShown = "week";

                                        dataFetcher.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("leaderboard_userid", ""));

                                        Log.i("Leaderboard", "Week At The End");
                                    }

                                }
                            });
                            if (currentShown.equals("week"))
                                listViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                            weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();

                            // Next phase. The counter is raised only after the request is sent, so
                            // the response must arrive after this call returns to be read as phase
                            // 2.
                            dataFetcher.fetchLeaderboardTimeline("month", pageMonth, localStorage.getString("leaderboard_userid", ""));
                            timeline++;
                        } else if (timeline == 2) {

                            Log.i("Leaderboard", "2");

                            monthFetched = true;
                            monthLeaderboardUser = list;

                            // Month figures go into myAccount without touching the name or avatar.
                            if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                                myAccount.pointsObject.put("points.month", user.pointsObject.get("points.month"));

                                myAccount.positionObject.put("position.month", user.positionObject.get("position.month"));
                            }

                            monthLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(getActivity(), R.layout.layout_item_timeline, monthLeaderboardUser);
                            // Same paging rule for the month list.
                            monthLeaderboardUserTimelineAdapter.setListener(new LeaderboardUserTimelineAdapter.Listener() {
                                @Override
                                public void onAtTheEndOfView() {
                                    if (!monthDoneLoading) {
                                        pageMonth++;
                                        monthFetched = false;
                                        currentShown = "month";

                                        dataFetcher.fetchLeaderboardTimeline("month", pageMonth, localStorage.getString("leaderboard_userid", ""));

                                        Log.i("Leaderboard", "Month At The End");
                                    }
                                }
                            });
                            if (currentShown.equals("month"))
                                listViewUserRankings.setAdapter(monthLeaderboardUserTimelineAdapter);

                            // Last request of the chain: the all-time first page.
                            dataFetcher.fetchLeaderboardTimeline("all", pageMonth, localStorage.getString("leaderboard_userid", ""));
                            timeline++;
                        } else if (timeline == 3) {

                            Log.i("Leaderboard", "3");

                            // Phase 3 ends the chain. Its response also completes the bottom panel
                            // and applies any tab choice coming from a notification.
                            allFetched = true;

                            allLeaderboardUser = list;

                            allLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(getActivity(), R.layout.layout_item_timeline, allLeaderboardUser);
                            // Same paging rule for the all-time list.
                            allLeaderboardUserTimelineAdapter.setListener(new LeaderboardUserTimelineAdapter.Listener() {
                                @Override
                                public void onAtTheEndOfView() {
                                    if (!allDoneLoading) {
                                        pageAll++;
                                        allFetched = false;
                                        currentShown = "all";

                                        dataFetcher.fetchLeaderboardTimeline("all", pageAll, localStorage.getString("leaderboard_userid", ""));

                                        Log.i("Leaderboard", "All At The End");
                                    }
                                }
                            });
                            if (currentShown.equals("all"))
                                listViewUserRankings.setAdapter(allLeaderboardUserTimelineAdapter);

                            // For a signed-in user, the login panel is swapped for the user
                            // details: name, avatar and, whatever tab is selected, the weekly
                            // points and position.
                            if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                                myAccount.pointsObject.put("points.all", user.pointsObject.get("points.all"));

                                myAccount.positionObject.put("position.all", user.positionObject.get("position.all"));

                                layoutBottomUserRankingsLogin.setVisibility(View.GONE);
                                layoutBottomUserRankingsUserDetails.setVisibility(View.VISIBLE);

                                txtUserRankingsMyName.setText(myAccount.getName());
                                // Skips looking up Picasso's memory cache, so the avatar is
                                // loaded fresh each time. The transformation rounds corners
                                // with radius 50 and margin 0.
                                Picasso.with(getActivity()).load(myAccount.getAvatar()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE).transform(new RoundedCornersTransformation(50, 0)).into(imgUserRankingsMyImage);
                                String points = myAccount.pointsObject.get("points.week") + " " + getActivity().getResources().getString(R.string.points);
                                String position = "#" + myAccount.positionObject.get("position.week");

                                txtUserRankingsMyPoints.setText(points);
                                txtUserRankingsMyPosition.setText(position);

                            }

                            // Runs once: the requested tab is styled and shown as its tap handler
                            // would do it, then cameFromNotif is cleared. All three adapters were
                            // created by this point in the chain, so each case refreshes its
                            // adapter directly.
                            if (cameFromNotif) {
                                Log.i("Leaderboard", "Notification works, value is " + notifString);

                                // Matching is exact: "week" and "month" select those tabs, and any
                                // other value selects all time.
                                switch (notifString) {
                                    case "week":

                                        txtThisWeek.setBackgroundResource(R.drawable.bg_leaderboard_button_gray);
                                        txtThisWeek.setTextColor(Color.parseColor("#FFFFFF"));
                                        txtThisMonth.setBackgroundResource(R.drawable.bg_leaderboard_button);
                                        txtThisMonth.setTextColor(Color.parseColor("#AFAFAF"));
                                        txtAllTime.setBackgroundResource(R.drawable.bg_leaderboard_button);
                                        txtAllTime.setTextColor(Color.parseColor("#AFAFAF"));

                                        listViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                                        weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                        currentShown = "week";

                                        if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                                            String points = myAccount.pointsObject.get("points.week") + " " + getActivity().getResources().getString(R.string.points);
                                            String position = "#" + myAccount.positionObject.get("position.week");

                                            txtUserRankingsMyPoints.setText(points);
                                            txtUserRankingsMyPosition.setText(position);
                                        }

                                        break;
                                    case "month":

                                        txtThisMonth.setBackgroundResource(R.drawable.bg_leaderboard_button_gray);
                                        txtThisMonth.setTextColor(Color.parseColor("#FFFFFF"));
                                        txtThisWeek.setBackgroundResource(R.drawable.bg_leaderboard_button);
                                        txtThisWeek.setTextColor(Color.parseColor("#AFAFAF"));
                                        txtAllTime.setBackgroundResource(R.drawable.bg_leaderboard_button);
                                        txtAllTime.setTextColor(Color.parseColor("#AFAFAF"));

                                        listViewUserRankings.setAdapter(monthLeaderboardUserTimelineAdapter);
                                        monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                        currentShown = "month";

                                        if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                                            String points = myAccount.pointsObject.get("points.month") + " " + getActivity().getResources().getString(R.string.points);
                                            String position = "#" + myAccount.positionObject.get("position.month");

                                            txtUserRankingsMyPoints.setText(points);
                                            txtUserRankingsMyPosition.setText(position);
                                        }

                                        break;
                                    default:

                                        txtAllTime.setBackgroundResource(R.drawable.bg_leaderboard_button_gray);
                                        txtAllTime.setTextColor(Color.parseColor("#FFFFFF"));
                                        txtThisWeek.setBackgroundResource(R.drawable.bg_leaderboard_button);
                                        txtThisWeek.setTextColor(Color.parseColor("#AFAFAF"));
                                        txtThisMonth.setBackgroundResource(R.drawable.bg_leaderboard_button);
                                        txtThisMonth.setTextColor(Color.parseColor("#AFAFAF"));

                                        listViewUserRankings.setAdapter(allLeaderboardUserTimelineAdapter);
                                        allLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                        currentShown = "all";

                                        if (!localStorage.getString("leaderboard_userid", "").equals("")) {

                                            String points = myAccount.pointsObject.get("points.all") + " " + getActivity().getResources().getString(R.string.points);
                                            String position = "#" + myAccount.positionObject.get("position.all");

                                            txtUserRankingsMyPoints.setText(points);
                                            txtUserRankingsMyPosition.setText(position);
                                        }


                                        break;
                                }

                                cameFromNotif = false;

                            }

                            // timeline becomes 4 here; from then on, responses are treated as
                            // later pages.
                            timeline++;
                        } else if (!weekFetched && currentShown.equals("week")) {

                            // An empty page marks the week list finished. Otherwise each user gets
                            // the position after the list's current size before being added: a
                            // list of 20 makes the first new user 21 and the next 22.
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Log.i("Leaderboard", "New Week User Added");
                                    list.get(i).setPosition(weekLeaderboardUser.size()+1);
                                    weekLeaderboardUser.add(list.get(i));
                                    weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                }
                            } else {
                                weekDoneLoading = true;
                            }

                            // Set either way, so a second response while the week tab is shown
                            // matches no branch and is ignored.
                            weekFetched = true;
                        } else if (!monthFetched && currentShown.equals("month")) {
                            // Same append rule for the month list.
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Log.i("Leaderboard", "New Month User Added");
                                    list.get(i).setPosition(monthLeaderboardUser.size()+1);
                                    monthLeaderboardUser.add(list.get(i));
                                    monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                }
                            } else {
                                monthDoneLoading = true;
                            }

                            monthFetched = true;
                        } else if (!allFetched && currentShown.equals("all")) {
                            // Same append rule for the all-time list.
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Log.i("Leaderboard", "New All User Added");
                                    list.get(i).setPosition(allLeaderboardUser.size()+1);
                                    allLeaderboardUser.add(list.get(i));
                                    allLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                }
                            } else {
                                allDoneLoading = true;
                            }

                            allFetched = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * The point table adapter's end-of-list event is ignored, because the table comes from a
     * single request.
     */
    @Override
    public void onAtTheEndOfView() {

    }

    /**
     * Marks a login as pending so that onActivityResult forwards the result, creates a fresh
     * callback manager, and starts a login asking only for public_profile. Registering the
     * callback after the login starts still works, because the result arrives later through
     * onActivityResult.
     */
    public void fbLogin() {
        REQUEST_FACEBOOK = 1;
        callbackmanager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        LoginManager.getInstance().registerCallback(callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.functions.sendEventAnalytics("leaderboard", "fb_login");

                                // On success, the current token is saved under facebook_token, the
                                // key onActivityResult reads for saveUserAuth, and the pending
                                // flag is cleared.
                                if (AccessToken.getCurrentAccessToken() != null) {

                                    Log.i("Facebook", "Login Done");
                                    localStorage.save("facebook_token", AccessToken.getCurrentAccessToken().getToken());
                                    REQUEST_FACEBOOK = 0;

                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, so the login panel stays as it is.
                        Log.i("Facebook", "Login onCancel");

                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i("Facebook", "Login onError");
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Returns to the rankings view and restores the collect-points button, undoing the first tap
     * of txtViewButton.
     */
    public void changeTimelineView() {
        txtViewButton.setBackground(shape);
        txtViewButton.setText(collectPointsButtonText);

        layoutPointTable.setVisibility(View.GONE);
        layoutUserRankings.setVisibility(View.VISIBLE);
    }

    /**
     * True while the point table is showing; this is not the View visibility constant.
     */
    public boolean getVisibility() {
        if (layoutPointTable.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Starts the three-phase chain again from week page 1 with every paging flag cleared, and each
     * list is replaced when its first page arrives. Because timeline is set to 1 here, the next
     * timeline response of any kind is taken as the week first page.
     */
    public void fetchLeaderboardAgain() {
        timeline = 1;

        weekFetched = false;
        monthFetched = false;
        allFetched = false;

        weekDoneLoading = false;
        monthDoneLoading = false;
        allDoneLoading = false;

        pageWeek = 1;
        pageMonth = 1;
        pageAll = 1;

        dataFetcher.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("leaderboard_userid", ""));

    }

    /**
     * Opens a chooser built on an email intent. It adds, as initial choices, the installed
     * plain-text share targets whose package name contains twitter, facebook, mms, android.gm or
     * whatsapp; other plain-text targets are left out of that list. The text serves as the body,
     * the subject and the chooser title.
     */
    private void shareAction(String text) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        // message/rfc822 limits the base intent to apps that handle email.
        emailIntent.setType("message/rfc822");

        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, text);

        // Lists every activity that takes a plain-text send; the list is used only to pick out the
        // wanted apps.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each supported share target as a LabeledIntent with its own label and icon
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A package containing android.email is not added as an entry; the base email intent
            // is given that package instead.
            if(packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if(packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                // An explicit component sends straight to that activity. Each wanted app gets the
                // text, except packages matching "facebook" other than com.facebook.orca and
                // com.facebook.katana, which get no text extra.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if(packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                } else if(packageName.contains("com.facebook.orca")) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                } else if(packageName.contains("com.facebook.katana")) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                } else if(packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                } else if(packageName.contains("android.gm")) {
                    // The android.gm match also gets the subject and the message/rfc822 type.
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_SUBJECT, text);
                    intent.setType("message/rfc822");
                } else if(packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                // The label and icon come from the resolved activity, so each entry looks like the
                // app itself.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[ intentList.size() ]);
        // EXTRA_INITIAL_INTENTS places these entries at the front of the chooser's list.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        startActivity(openInChooser);
    }

}
