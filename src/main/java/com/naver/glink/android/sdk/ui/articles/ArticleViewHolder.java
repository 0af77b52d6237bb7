/*
 * Looks up a row's subject, infos and thumbnail views once, so bind only sets the texts and the
 * image URL for each article.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.model.Article;

/**
 * Fills an item_articles_article row whose infos and thumbnail stubs are already inflated.
 */
public class ArticleViewHolder {
    /** The list the row is shown in. */
    public enum Type { PROFILE }

    private final TextView subject;
    private final TextView infos;
    private final NetworkImageView thumbnail;

    public ArticleViewHolder(View view) {
        subject = view.findViewById(R.id.subject);
        infos = view.findViewById(R.id.infos);
        thumbnail = view.findViewById(R.id.thumbnail);
    }

    public void bind(Context context, Article article, Type type) {
        subject.setText(article.subject);
        infos.setText(article.getInfos(context));
        // An article without a thumbnailImage gets GONE, so the text takes the thumbnail's space.
        // The explicit VISIBLE in the other branch restores a recycled row for an article that has
        // one.
        if (article.thumbnailImage == null) {
            thumbnail.setVisibility(View.GONE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setImageUrl(article.thumbnailImage, Request.getImageLoader(context));
        }
    }
}
