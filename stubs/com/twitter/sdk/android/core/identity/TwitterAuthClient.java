/*
 * Stand-in for the Twitter SDK's TwitterAuthClient (the SDK is served by no registry). Sign-in is
 * local: authorize opens no web page or app, signs a new local user in, makes the session active
 * and reports it through the callback.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.LocalTwitter;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = LocalTwitter.signIn();
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        LocalTwitter.answer(callback, session);
    }

    /** authorize starts no activity, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
