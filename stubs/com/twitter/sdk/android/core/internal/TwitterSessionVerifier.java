/*
 * Stand-in for the Twitter SDK's TwitterSessionVerifier (the SDK is served by no registry):
 * checks a session against the tokens the local sign-in issued and, when it is not one of them,
 * signs it out by clearing the active session.
 */
package com.twitter.sdk.android.core.internal;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterSessionVerifier {

    public void verifySession(TwitterSession session) {
        if (!LocalTwitter.isSignedIn(session)) {
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }
}
