package com.naver.glink.android.sdk.ui.tabs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.naver.glink.android.sdk.ui.article.ArticleFragment;

import java.util.ArrayList;

/**
 * The SDK's tab frame in the host Activity: a container showing the top tab of a stack, and a
 * loading indicator over it. A tab below the top one is detached, so it keeps its state and comes
 * back through its own onViewCreated.
 */
public final class TabManager {
    private static final ArrayList<Tab> tabs = new ArrayList<>();
    private static Activity activity;
    private static int containerId;
    private static ProgressBar loading;

    private TabManager() {
    }

    /**
     * Builds the frame as the Activity's content and shows the first tab in it.
     */
    public static void start(Activity activity, Tab.Type type, Fragment fragment) {
        TabManager.activity = activity;
        tabs.clear();
        FrameLayout frame = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(containerId = View.generateViewId());
        frame.addView(container);
        loading = new ProgressBar(activity);
        loading.setId(android.R.id.progress);
        loading.setVisibility(View.GONE);
        frame.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.setContentView(frame);
        push(new Tab(type, fragment));
    }

    public static void showArticle(int articleId) {
        push(new Tab(Tab.Type.ARTICLE, ArticleFragment.newInstance(articleId)));
    }

    private static void push(Tab tab) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        if (!tabs.isEmpty()) {
            transaction.detach(tabs.get(tabs.size() - 1).fragment);
        }
        tabs.add(tab);
        transaction.add(containerId, tab.fragment).commitNow();
    }

    /**
     * Closes the top tab; the host Activity finishes when it was the last one.
     */
    public static void goBack() {
        Tab top = tabs.remove(tabs.size() - 1);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction().remove(top.fragment);
        if (tabs.isEmpty()) {
            transaction.commitNow();
            activity.finish();
        } else {
            transaction.attach(tabs.get(tabs.size() - 1).fragment).commitNow();
        }
    }

    public static Tab.Type getCurrentTabType() {
        return tabs.isEmpty() ? null : tabs.get(tabs.size() - 1).type;
    }

    public static void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public static void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
