/*
 * Stand-in for the Twitter SDK's TwitterApiClient (the SDK is served by no registry): the API
 * services, acting for the given session, over the in-process LocalTwitter store.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public SearchService getSearchService() {
        return new SearchService();
    }

    public StatusesService getStatusesService() {
        return new StatusesService(session);
    }
}
