/*
 * Pairs a fragment with its type, so TabManager can report which kind of screen is on top of its
 * stack.
 */
package com.naver.glink.android.sdk.ui.tabs;

import android.app.Fragment;

/**
 * A screen in the tab frame.
 */
public class Tab {
    public enum Type { PROFILE, ARTICLE }

    public final Type type;
    public final Fragment fragment;

    public Tab(Type type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }
}
