/*
 * Stand-in for the Twitter SDK's Result (the SDK is served by no registry): a successful answer.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
