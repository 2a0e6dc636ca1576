/*
 * Part of the Twitter SDK stand-in (the SDK is served by no registry); no SDK class of this name.
 * The in-process replacement for Twitter's service: the local sign-in's users and tokens and the
 * tweets posted, kept in memory for the process and shared by every client. Answers reach their
 * Callback through a Handler on the main looper.
 */
package com.twitter.sdk.android.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class LocalTwitter {

    public static final int MAX_LENGTH = 140;

    /** Newest first. */
    private static final List<Tweet> tweets = new ArrayList<>();
    private static final Map<Long, String> issuedTokens = new HashMap<>();
    private static long lastUserId = 0;
    private static long lastTweetId = 0;

    private LocalTwitter() {
    }

    /** Signs a new local user in. */
    public static synchronized TwitterSession signIn() {
        long userId = ++lastUserId;
        TwitterAuthToken token = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        issuedTokens.put(userId, token.token);
        return new TwitterSession(token, userId, "localuser");
    }

    public static synchronized boolean isSignedIn(TwitterSession session) {
        return session.getAuthToken().token.equals(issuedTokens.get(session.getUserId()));
    }

    public static synchronized void post(TwitterSession session, String text, Callback<Tweet> callback) {
        if (session == null || !isSignedIn(session)) {
            fail(callback, "Not signed in.");
        } else if (text.trim().isEmpty() || text.length() > MAX_LENGTH) {
            fail(callback, "A tweet needs 1 to " + MAX_LENGTH + " characters.");
        } else {
            Tweet tweet = new Tweet(++lastTweetId, System.currentTimeMillis(), text,
                    new User(session.getUserId(), session.getUserName()));
            tweets.add(0, tweet);
            answer(callback, tweet);
        }
    }

    /** The tweets whose text holds the query, ignoring case, newest first. */
    public static synchronized List<Tweet> search(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<Tweet> found = new ArrayList<>();
        for (Tweet t : tweets) {
            if (t.text.toLowerCase(Locale.ROOT).contains(q)) {
                found.add(t);
            }
        }
        return found;
    }

    /** The user's own tweets, newest first. */
    public static synchronized List<Tweet> timeline(long userId) {
        List<Tweet> found = new ArrayList<>();
        for (Tweet t : tweets) {
            if (t.user.id == userId) {
                found.add(t);
            }
        }
        return found;
    }

    /** The stored tweets with these ids, in the order of the ids; unknown ids are left out. */
    public static synchronized List<Tweet> lookup(List<Long> ids) {
        List<Tweet> found = new ArrayList<>();
        for (Long id : ids) {
            for (Tweet t : tweets) {
                if (t.id == id) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    public static <T> void answer(final Callback<T> callback, final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(data));
            }
        });
    }

    private static void fail(final Callback<?> callback, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException(message));
            }
        });
    }
}
