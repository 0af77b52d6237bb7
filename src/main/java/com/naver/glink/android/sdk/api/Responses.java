/*
 * Gson targets for the server's JSON answers. Every answer class extends Response, so a failed
 * request's body, parsed into the same class the listener expects, still exposes the server's
 * message to the error toast.
 */
package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.model.Article;

import java.util.List;

/**
 * The server's JSON answers. An error answer carries only a message.
 */
public class Responses {
    public static class Response {
        public String message;
    }

    public static class MemberArticlesResponse extends Response {
        public List<Article> articles;
        public Metadata metadata;

        public static class Metadata {
            public int totalCount;
            public boolean isLastPage;
            public boolean lastPage;
            public int nextOffset;
        }
    }

    public static class MemberResponse extends Response {
        public List<Article> articles;
    }

    public static class ArticleResponse extends Response {
        public Article article;
    }
}
