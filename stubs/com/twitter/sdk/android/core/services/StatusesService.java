/*
 * Stand-in for the Twitter SDK's StatusesService (the SDK is served by no registry), acting for a
 * session over the in-process LocalTwitter store.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.LocalTwitter;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public class StatusesService {

    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Posts a tweet as the session's user. It fails without a signed-in session and for empty text
     * or text over 140 characters. The app passes null for every option, and none is applied.
     */
    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds, Callback<Tweet> callback) {
        LocalTwitter.post(session, status, callback);
    }

    /**
     * The tweets of the user with this id, newest first. The screen name is not needed to find
     * them; the app passes null for every option, and none is applied.
     */
    public void userTimeline(Long userId, String screenName, Integer count, Long sinceId, Long maxId,
                             Boolean trimUser, Boolean excludeReplies, Boolean contributorDetails,
                             Boolean includeRetweets, Callback<List<Tweet>> callback) {
        LocalTwitter.answer(callback, LocalTwitter.timeline(userId));
    }
}
