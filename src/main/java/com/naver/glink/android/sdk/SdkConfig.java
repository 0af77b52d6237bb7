/*
 * The SDK's settings, set once by the host at start: its Context, the base URL of the articles
 * server, which API back end to use, and the theme colour. Screen facts are read from the display.
 */
package com.naver.glink.android.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;

public final class SdkConfig {
    public enum Api { DEFAULT, G }

    /**
     * The shorter screen side, in dp, at which the screen scale is 1.
     */
    private static final float REFERENCE_WIDTH_DP = 360f;

    private static Context context;
    private static String baseUrl;
    private static Api api;
    private static Theme theme;

    private SdkConfig() {
    }

    public static void init(Context context, String baseUrl, Api api, int primaryColor) {
        SdkConfig.context = context.getApplicationContext();
        SdkConfig.baseUrl = baseUrl;
        SdkConfig.api = api;
        SdkConfig.theme = new Theme(primaryColor);
    }

    public static Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static boolean isDefaultApi() {
        return api == Api.DEFAULT;
    }

    public static boolean isGApi() {
        return api == Api.G;
    }

    public static Theme getTheme() {
        return theme;
    }

    private static Configuration configuration() {
        return context.getResources().getConfiguration();
    }

    public static boolean isLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isSmallScreen() {
        return (configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static Screen getScreen() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Screen(metrics.widthPixels, Math.min(1f, configuration().smallestScreenWidthDp / REFERENCE_WIDTH_DP));
    }

    public static class Screen {
        /** Width in px. */
        public final int width;
        /** The shorter side against REFERENCE_WIDTH_DP, at most 1. */
        public final float scale;

        Screen(int width, float scale) {
            this.width = width;
            this.scale = scale;
        }
    }

    public static class Theme {
        public final int primaryColor;

        Theme(int primaryColor) {
            this.primaryColor = primaryColor;
        }

        /**
         * The view shows primaryColor behind it while selected, and nothing otherwise.
         */
        public void applyTheme(View view) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(primaryColor));
            background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            view.setBackground(background);
        }
    }
}
