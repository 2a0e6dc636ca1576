/*
 * Stand-in for the Twitter SDK's Twitter kit entry (the SDK is served by no registry): gives the
 * session manager of the local sign-in.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;

public class Twitter {

    public static SessionManager getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }
}
