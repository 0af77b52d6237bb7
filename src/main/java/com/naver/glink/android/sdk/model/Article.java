package com.naver.glink.android.sdk.model;

import android.content.Context;
import android.graphics.Paint;

import com.naver.glink.android.sdk.R;

/**
 * An article as the server sends it. A deleted article comes with articleId -1.
 */
public class Article {
    public int articleId;
    public String subject;
    public String content;
    public String writer;
    public String writeDate;
    public int commentCount;
    public int likeItCount;
    /** Full URL, or null when the article has none. */
    public String thumbnailImage;
    /** Set in like lists only. */
    public String likedItDateTime;

    /**
     * The infos line of an article row: writer, date and counts.
     */
    public String getInfos(Context context) {
        return context.getString(R.string.article_infos, writer, writeDate, commentCount, likeItCount);
    }

    /**
     * Width in px of the infos line, drawn at the row's infos text size.
     */
    public int getMeasureInfosWidth(Context context) {
        Paint paint = new Paint();
        paint.setTextSize(context.getResources().getDimension(R.dimen.article_infos_text_size));
        return (int) Math.ceil(paint.measureText(getInfos(context)));
    }
}
