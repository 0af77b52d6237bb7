package com.naver.glink.android.sdk.ui.base;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.util.BusProvider;

/**
 * A list of articles. It stays on the SDK's bus from onCreate to onDestroy, so its subscribe
 * methods also receive while another tab stands above it.
 */
public abstract class BaseListFragment extends ListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the list again from its first page.
     */
    public abstract void reloadArticles();

    /**
     * Shows the server's message for a failed request, or a network error when there is none.
     */
    protected void handleErrorResponse(Responses.Response response) {
        showError(getActivity(), response);
    }

    /**
     * The same, for a screen that is not a list.
     */
    public static void showError(Context context, Responses.Response response) {
        String message = response != null && response.message != null ? response.message : context.getString(R.string.error_network);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after a page has been added to the list; a subclass may act on it.
     */
    protected void onListLoaded() {
    }
}
