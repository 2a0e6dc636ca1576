/*
 * Stand-in for the Twitter SDK's TweetViewFetchAdapter (the SDK is served by no registry): a list
 * adapter that fetches tweets by id from the in-process LocalTwitter store and shows each as a
 * plain "@user: text" row.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.internal.LocalTwitter;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetViewFetchAdapter<T extends Tweet> extends BaseAdapter {

    private final Context context;
    private List<T> tweets = new ArrayList<>();

    public TweetViewFetchAdapter(Context context) {
        this.context = context;
    }

    /** Shows the stored tweets with these ids, in their order; unknown ids are left out. */
    @SuppressWarnings("unchecked")
    public void setTweetIds(List<Long> ids, final Callback<List<T>> callback) {
        LocalTwitter.answer(new Callback<List<Tweet>>() {
            @Override
            public void success(Result<List<Tweet>> result) {
                tweets = (List<T>) result.data;
                notifyDataSetChanged();
                callback.success(new Result<>(tweets));
            }

            @Override
            public void failure(TwitterException e) {
                callback.failure(e);
            }
        }, LocalTwitter.lookup(ids));
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public T getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView != null ? (TextView) convertView : new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        Tweet tweet = tweets.get(position);
        row.setText("@" + tweet.user.screenName + ": " + tweet.text);
        return row;
    }
}
