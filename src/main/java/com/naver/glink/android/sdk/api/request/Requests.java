/*
 * Builds requests from SdkConfig's base URL, which is read when each request is built. A later
 * init with a new URL therefore affects only requests built after it.
 */
package com.naver.glink.android.sdk.api.request;

import android.net.Uri;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;

/**
 * Requests to the default API.
 */
public class Requests {
    public static Request<Responses.MemberArticlesResponse> otherMemberArticleRequest(String type, String cursorValue, String cursorName, String profileId) {
        return memberArticleRequest("", type, cursorValue, cursorName, profileId);
    }

    public static Request<Responses.ArticleResponse> articleRequest(int articleId) {
        return new Request<>(SdkConfig.getBaseUrl() + "/articles/" + articleId, Responses.ArticleResponse.class);
    }

    /**
     * A page of the member's articles of that type, after the cursor; prefix picks the API's path.
     */
    static Request<Responses.MemberArticlesResponse> memberArticleRequest(String prefix, String type, String cursorValue, String cursorName, String profileId) {
        // Example: base B, prefix "/g", profile "1", type "L" and cursor offset=10 give
        // B/g/members/1/articles?type=L&offset=10. The id is encoded as a path segment, and
        // Uri.Builder encodes the query values.
        String url = Uri.parse(SdkConfig.getBaseUrl() + prefix + "/members/" + Uri.encode(profileId) + "/articles").buildUpon()
                .appendQueryParameter("type", type)
                .appendQueryParameter(cursorName, cursorValue)
                .build().toString();
        return new Request<>(url, Responses.MemberArticlesResponse.class);
    }
}
