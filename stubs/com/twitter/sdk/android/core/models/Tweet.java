/*
 * Stand-in for the Twitter SDK's Tweet model (the SDK is served by no registry).
 */
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final long id;
    /** When it was posted, in milliseconds since the epoch. */
    public final long createdAt;
    public final String text;
    public final User user;

    public Tweet(long id, long createdAt, String text, User user) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
    }
}
