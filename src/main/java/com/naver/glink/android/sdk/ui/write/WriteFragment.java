package com.naver.glink.android.sdk.ui.write;

/**
 * Holds the event of the write screen, which is not part of this module.
 */
public class WriteFragment {
    /**
     * Posted on the SDK's bus when an article has been written.
     */
    public static class ArticleWrittenEvent {
    }
}
