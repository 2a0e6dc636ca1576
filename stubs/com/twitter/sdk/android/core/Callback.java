/*
 * Stand-in for the Twitter SDK's Callback (the SDK is served by no registry): receives the answer
 * to a request, on the main thread.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException e);
}
