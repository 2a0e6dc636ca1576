/*
 * Stand-in for the Twitter SDK's TwitterException (the SDK is served by no registry): why a
 * request failed.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
