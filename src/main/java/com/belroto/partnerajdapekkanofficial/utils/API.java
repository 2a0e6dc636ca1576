package com.belroto.partnerajdapekkanofficial.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the URLs of the channel's backend. Every builder puts each argument it is given into the
 * URL, ids as path segments and everything else as query parameters.
 */
public class API {

    /**
     * Base URL of the backend, ending in "/". It points at this machine unless the system property
     * api.base names another; tests and the start command set it to the running backend.
     */
    public static String BASE = System.getProperty("api.base", "http://127.0.0.1:8080/");

    static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getChannelDetail(String channelId, String language) {
        return BASE + "channels/" + channelId + "?lang=" + enc(language);
    }

    /**
     * idSort is either a widget id such as "301" or a sort such as "-id" or
     * "-viewHistory.lastWeek".
     */
    public static String getWidgetVideos(String channelId, String idSort, int page, String language) {
        return BASE + "channels/" + channelId + "/widget?idsort=" + enc(idSort) + "&page=" + page + "&lang=" + enc(language);
    }

    /**
     * playlist is a playlist id, or the "next" value of an earlier playlist page, which has the
     * form "<id>/<page>" and so names the following page.
     */
    public static String getUserPlaylistVideos(String playlist, String language) {
        return BASE + "playlists/" + playlist + "?lang=" + enc(language);
    }

    public static String getUrlVideoDetails(String videoId, String language) {
        return BASE + "videos/" + videoId + "?lang=" + enc(language);
    }

    public static String getUrlVideoSimilars(String videoId, String language) {
        return BASE + "videos/" + videoId + "/similars?lang=" + enc(language);
    }

    /**
     * The caller has already turned spaces into "+", the form encoding of a space, so "+" is kept
     * and every other character is encoded.
     */
    public static String getSearchedVideos(String channelId, String keyword, String language) {
        return BASE + "channels/" + channelId + "/search?q=" + enc(keyword).replace("%2B", "+") + "&lang=" + enc(language);
    }

    public static String getLiveFeed(String channelId, String device, String platform, String language) {
        return BASE + "channels/" + channelId + "/live?device=" + enc(device) + "&platform=" + enc(platform) + "&lang=" + enc(language);
    }

    public static String getLiveFeedBasic(String channelId, String platform, String language) {
        return BASE + "channels/" + channelId + "/live?platform=" + enc(platform) + "&lang=" + enc(language);
    }

    public static String getChannelSocialFeed(String channelId, int page, String language) {
        return BASE + "channels/" + channelId + "/social?page=" + page + "&lang=" + enc(language);
    }

    public static String getLeaderBoardActivities(String language) {
        return BASE + "leaderboard/activities?lang=" + enc(language);
    }

    /**
     * timeline is "week", "month" or "all"; userId may be empty when nobody has logged in.
     */
    public static String getLeaderboardTimelines(String channelId, String timeline, int page, String language, String userId) {
        return BASE + "channels/" + channelId + "/leaderboard/" + timeline + "?page=" + page + "&lang=" + enc(language) + "&user=" + enc(userId);
    }

    public static String getPlayerEventDetails(String language) {
        return BASE + "player/events?lang=" + enc(language);
    }

    /**
     * Takes a POST of channel, device, platform, service and accessToken.
     */
    public static String saveUserAuth(String language) {
        return BASE + "users/auth?lang=" + enc(language);
    }

    /**
     * Takes a POST of id, email and message.
     */
    public static String getContactFormSubmitURL() {
        return BASE + "contact";
    }

    /**
     * Takes a POST of channel, device, platform and regId.
     */
    public static String getRegisterDeviceURL() {
        return BASE + "devices";
    }
}
