/*
 * Stand-in for the Twitter SDK's SearchService (the SDK is served by no registry), over the
 * in-process LocalTwitter store.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.internal.LocalTwitter;
import com.twitter.sdk.android.core.models.Search;

public class SearchService {

    /**
     * Finds the stored tweets whose text holds the query, ignoring case (a leading '#' is matched
     * as text), newest first. The app passes null for every filter, and none is applied.
     */
    public void tweets(String query, String geocode, String lang, String locale, String resultType,
                       Integer count, String until, Long sinceId, Long maxId, Boolean includeEntities,
                       Callback<Search> callback) {
        LocalTwitter.answer(callback, new Search(LocalTwitter.search(query)));
    }
}
