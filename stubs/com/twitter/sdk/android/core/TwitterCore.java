/*
 * Stand-in for the Twitter SDK's TwitterCore (the SDK is served by no registry). The last one
 * constructed is the instance; all instances share the process's one session manager, so a
 * session signed in once stays active for the process.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;
    private static final SessionManager sessionManager = new SessionManager();

    final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        instance = this;
    }

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
