/*
 * Shows one article as a tab. newInstance stores the id in the arguments, and onCreateView
 * inflates the layout. onViewCreated wires the back button to TabManager.goBack and requests the
 * article. On success it fills in subject, writer, date and content; on failure it shows a toast
 * with the server's message, or a network error when there is none.
 */
package com.naver.glink.android.sdk.ui.article;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.ui.tabs.TabManager;

/**
 * The article tab: one article loaded from the server.
 */
public class ArticleFragment extends Fragment {
    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARTICLE_ID";

    /**
     * Posted on the SDK's bus when an article has changed.
     */
    public static class ArticleChangedEvent {
    }

    /**
     * The id travels in the arguments Bundle, so a fragment restored by the framework asks for the
     * same article again.
     */
    public static ArticleFragment newInstance(int articleId) {
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this tab; if it was the only one, TabManager finishes the host
                // Activity.
                TabManager.goBack();
            }
        });

        // The Activity is passed as the context, but Request keeps only its application context
        // for the shared queue.
        Requests.articleRequest(getArguments().getInt(ARG_ARTICLE_ID)).execute(getActivity(), new RequestListener<Responses.ArticleResponse>() {
            @Override
            public void onSuccess(Responses.ArticleResponse response) {
                // The text fields stay empty until this answer arrives, which is why callers wait
                // for content to become non-empty.
                Article article = response.article;
                ((TextView) view.findViewById(R.id.subject)).setText(article.subject);
                ((TextView) view.findViewById(R.id.writer)).setText(article.writer);
                ((TextView) view.findViewById(R.id.date)).setText(article.writeDate);
                ((TextView) view.findViewById(R.id.content)).setText(article.content);
            }

            @Override
            public void onFailure(Responses.ArticleResponse response, VolleyError cause) {
                super.onFailure(response, cause);
                BaseListFragment.showError(view.getContext(), response);
            }
        });
    }
}
