/*
 * Stand-in for the Twitter SDK's SessionManager (the SDK is served by no registry): holds the
 * active session, in memory for the process.
 */
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession activeSession;

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
