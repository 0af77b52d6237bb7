/*
 * Converts dp to px with the display density of SdkConfig's context, so SdkConfig.init must run
 * first. For example, 8 dp at density 2 rounds to 16 px.
 */
package com.naver.glink.android.sdk.util;

import com.naver.glink.android.sdk.SdkConfig;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * SdkConfig.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * normalDp in px, or smallScreenDp on a small screen.
     */
    public static int dpToPxForScreen(float normalDp, float smallScreenDp) {
        return dpToPx(SdkConfig.isSmallScreen() ? smallScreenDp : normalDp);
    }
}
