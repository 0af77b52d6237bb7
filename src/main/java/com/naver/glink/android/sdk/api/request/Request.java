/*
 * Wraps a Volley StringRequest around a JSON GET. execute queues the request on a shared queue
 * that is created on first use. Gson parses the body into responseClass, and the listener then
 * gets onSuccess followed by onFinally. On failure it gets onFailure followed by onFinally, with
 * the error body parsed the same way. getImageLoader builds on the same queue, so thumbnails and
 * article requests share it. cancel reaches only the Volley request kept from the latest execute.
 */
package com.naver.glink.android.sdk.api.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.naver.glink.android.sdk.api.listener.RequestListener;

import java.nio.charset.StandardCharsets;

/**
 * A GET request to the articles server whose JSON body Gson parses into T. All requests share one
 * Volley queue, and thumbnails load through it too.
 */
public class Request<T> {
    private static final Gson GSON = new Gson();
    private static RequestQueue queue;
    private static ImageLoader imageLoader;

    private final String url;
    private final Class<T> responseClass;
    private StringRequest volleyRequest;

    public Request(String url, Class<T> responseClass) {
        this.url = url;
        this.responseClass = responseClass;
    }

    /**
     * The queue is built once from the application context, so it keeps no Activity alive; the
     * context passed on later calls is ignored.
     */
    private static RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getQueue(context), new ImageLoader.ImageCache() {
                // The cache holds at most 20 bitmaps, counted per entry because sizeOf is not
                // overridden.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public void execute(Context context, final RequestListener<T> listener) {
        volleyRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                T response = GSON.fromJson(body, responseClass);
                listener.onSuccess(response);
                listener.onFinally(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the failure has no body, or a body that is not JSON, onFailure and
                // onFinally receive null; callers such as showError must accept that.
                T response = parseErrorBody(error);
                listener.onFailure(response, error);
                listener.onFinally(response, error);
            }
        });
        getQueue(context).add(volleyRequest);
    }

    private T parseErrorBody(VolleyError error) {
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            return GSON.fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), responseClass);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Neither listener method is called after this.
     */
    public void cancel() {
        // This is null until execute has run, so cancelling a request that was never sent does
        // nothing.
        if (volleyRequest != null) {
            volleyRequest.cancel();
        }
    }
}
