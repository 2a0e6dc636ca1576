/*
 * Stand-in for the Twitter SDK's User model (the SDK is served by no registry): a tweet's author.
 */
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String screenName;

    public User(long id, String screenName) {
        this.id = id;
        this.screenName = screenName;
    }
}
