/*
 * Builds G API requests with the default API's URL builder, putting "/g" in front of the /members
 * path.
 */
package com.naver.glink.android.sdk.api.request;

import com.naver.glink.android.sdk.api.Responses;

/**
 * Requests to the G API.
 */
public class GRequests {
    public static Request<Responses.MemberArticlesResponse> memberArticleRequest(String type, String cursorValue, String cursorName, String profileId) {
        return Requests.memberArticleRequest("/g", type, cursorValue, cursorName, profileId);
    }
}
