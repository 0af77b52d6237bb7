package com.naver.glink.android.sdk.api.listener;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * Told of a request's end: onSuccess or onFailure, then onFinally in both cases. On failure the
 * response is the parsed error body, or null when there is none.
 */
public abstract class RequestListener<T> {
    private static final String TAG = "RequestListener";

    public abstract void onSuccess(T response);

    public void onFailure(T response, VolleyError cause) {
        Log.w(TAG, "request failed", cause);
    }

    public void onFinally(T response, VolleyError cause) {
    }
}
