/*
 * Stand-in for the Twitter SDK's TwitterAuthConfig (the SDK is served by no registry): the app's
 * consumer key and secret. The local sign-in needs neither, so they are only kept.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
