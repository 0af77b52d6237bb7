/*
 * Drives ProfileFragment under Robolectric against the local articles server. Each test opens a
 * profile through the example's host helper and waits for the loading indicator to hide. It then
 * checks the request URLs the server logged, the rows' texts and the header. Scrolls,
 * pull-to-refresh, header taps, bus events and back presses are triggered the way the user or the
 * SDK would. await pumps the main Looper so Volley's answers get delivered. The server is shared
 * by all tests, and each test's latest host is destroyed afterwards.
 */
package com.naver.glink.android.sdk.ui.profile;

import static example.ProfileExample.await;
import static example.ProfileExample.loadingShown;
import static example.ProfileExample.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonElement;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.ui.article.ArticleFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.util.BusProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;

import example.ProfileExample;
import stubs.ArticlesServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * This comes from ProfileExample.server, so requests keeps growing across tests and
     * lastRequest must search from the end.
     */
    private ArticlesServer server;
    private ActivityController<Activity> host;
    private Activity activity;
    private ProfileFragment profile;

    /**
     * Sets the fields every helper below relies on, so a test calls it before row, header or
     * lastRequest. It fails the test if the first page is not shown within ten seconds.
     */
    private ListView open(SdkConfig.Api api, ProfileFragment fragment) throws Exception {
        server = ProfileExample.server();
        profile = fragment;
        host = ProfileExample.host(api, fragment);
        activity = host.get();
        assertTrue(await(() -> !loadingShown(activity)));
        return fragment.getListView();
    }

    @After
    public void closeHost() {
        // Destroying the host ends the fragments' lifecycles, so the old profile leaves the shared
        // bus before the next test registers a new one.
        host.destroy();
    }

    private String lastRequest() {
        // Walks back to the newest logged request whose text contains "articles", passing over any
        // other requests logged after it.
        for (int i = server.requests.size() - 1; ; i--) {
            if (server.requests.get(i).contains("articles")) return server.requests.get(i);
        }
    }

    private View row(int position) {
        // Builds a fresh row from the adapter instead of reading the ListView's children, so rows
        // off screen can be checked too; position 0 is the header.
        return profile.getListAdapter().getView(position, null, profile.getListView());
    }

    private View header(int id) {
        // Reads the first laid-out child, which is the header only while the list is scrolled to
        // its top.
        return profile.getListView().getChildAt(0).findViewById(id);
    }

    private String subject(int position) {
        return ((TextView) row(position).findViewById(R.id.subject)).getText().toString();
    }

    /** Scrolls to the end; says whether rows were added. */
    private boolean scroll() throws Exception {
        // The count is taken before scrolling so the await can tell new rows from existing ones;
        // selecting the last row is what makes the fragment ask for the next page.
        final int rows = profile.getListAdapter().getCount();
        profile.getListView().setSelection(rows - 1);
        return await(() -> profile.getListAdapter().getCount() > rows);
    }

    /** Scrolls to the end and gives a request a second to reach the server; says whether none did. */
    private boolean scrollLoadsNothing() throws Exception {
        int requests = server.requests.size();
        profile.getListView().setSelection(profile.getListAdapter().getCount() - 1);
        // A condition that never holds makes await run its full 1000 ms, giving any page request
        // time to reach the server before the counts are compared.
        await(() -> false, 1000);
        return requests == server.requests.size();
    }

    private void refresh() throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        layout.setRefreshing(true);
        // setRefreshing alone does not call the refresh listener, so the test reads the private
        // mListener by reflection and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void opensAMembersProfileOnItsStartingType() throws Exception {
        // texts marks each selected view with *, so the starred entries in the expected header
        // show the comment tab selected as the starting type.
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 5, 7, 9, true, ProfileFragment.TYPE_COMMENT));
        // The first page of every type is asked for with lastArticleId=-1, even for types whose
        // later pages use another cursor.
        assertEquals("/members/1/articles?type=C&lastArticleId=-1", lastRequest());
        assertEquals("5 | Written | **12 | *Comments | Likes | ", texts(row(0)));
        assertEquals(View.VISIBLE, header(R.id.like_article_count_btn).getVisibility());
        assertEquals(11, profile.getListAdapter().getCount());
        assertEquals("Fishing spots", subject(1));

        // A rotation recreates the Activity; the restored profile sets itself up and loads again.
        host.recreate();
        // recreate builds a new Activity and fragment, so the field is looked up again; the await
        // allows for the adapter being null until the restored fragment has loaded.
        profile = (ProfileFragment) host.get().getFragmentManager().getFragments().get(0);
        assertTrue(await(() -> profile.getListAdapter() != null && profile.getListAdapter().getCount() == 11));
    }

    @Test
    public void ownProfileAsksForTheSignedInMember() throws Exception {
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance(0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        assertEquals("/members/-1/articles?type=W&lastArticleId=-1", lastRequest());
        assertEquals("Thanks for the help", subject(1));
    }

    @Test
    public void gApiPagesLikesByOffsetAndHidesANegativeCommentCount() throws Exception {
        // NO_COUNT in the comment slot hides both the comment tab and its count in the header, as
        // the two GONE checks show.
        open(SdkConfig.Api.G, ProfileFragment.newInstance("1", 12, ProfileFragment.NO_COUNT, 3, true, ProfileFragment.TYPE_LIKE));
        assertEquals("/g/members/1/articles?type=L&lastArticleId=-1", lastRequest());
        assertEquals(View.GONE, header(R.id.written_comment_count_btn).getVisibility());
        assertEquals(View.GONE, header(R.id.written_comment_count).getVisibility());
        assertEquals("12", ((TextView) header(R.id.like_article_count)).getText().toString());

        header(R.id.written_comment_count_btn).performClick();
        // The hidden comment tab still answers a click with the under-construction toast, and the
        // selection stays on the likes tab.
        assertEquals(activity.getString(R.string.under_construction), ShadowToast.getTextOfLatestToast());
        assertTrue(header(R.id.like_article_count_btn).isSelected());

        assertTrue(scroll());
        // On the G API the second page of likes is asked for by offset=10, following a first page
        // of ten, rather than by a time cursor.
        assertEquals("/g/members/1/articles?type=L&offset=10", lastRequest());
        assertTrue(scrollLoadsNothing());
    }

    @Test
    public void scrollingSendsEachTypesCursorAndStopsOnTheLastPage() throws Exception {
        // Each pair is a starting type and the request its second page must send: written articles
        // page by the last article id, comments by page number, and likes by the last like's time,
        // percent-encoded.
        String[][] cases = {
                {ProfileFragment.TYPE_WRITTEN, "/members/1/articles?type=W&lastArticleId=3"},
                {ProfileFragment.TYPE_COMMENT, "/members/1/articles?type=C&page=2"},
                {ProfileFragment.TYPE_LIKE, "/members/1/articles?type=L&lastLikedItDateTime=2026-12-03T09%3A20%3A00"}};
        for (String[] typeAndRequest : cases) {
            open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, true, typeAndRequest[0]));
            assertTrue(scroll());
            assertEquals(typeAndRequest[1], lastRequest());
            assertTrue(scrollLoadsNothing());
            // Each case destroys its host before the next open, so only one profile is registered
            // when the next case scrolls.
            host.destroy();
        }

        // Articles deleted after the first page: the second page passes the new total and is dropped.
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        // A fresh server loaded from the same stubs lets the test mark articles deleted while the
        // shared server keeps its answers; init then points later requests at the fresh one.
        server = new ArticlesServer(Paths.get("stubs"));
        for (JsonElement article : server.data.getAsJsonArray("articles")) {
            // Every article with an id above 3 is flagged as deleted, so the total shrinks between
            // the first and second page.
            if (article.getAsJsonObject().get("articleId").getAsInt() > 3) article.getAsJsonObject().addProperty("deleted", true);
        }
        SdkConfig.init(activity, server.baseUrl(), SdkConfig.Api.DEFAULT, 0);
        // The second page is requested, yet its rows are dropped: the count stays at 11, and a
        // further scroll asks for nothing.
        assertFalse(scrollLoadsNothing());
        assertEquals("/members/1/articles?type=W&lastArticleId=3", lastRequest());
        assertEquals(11, profile.getListAdapter().getCount());
        assertTrue(scrollLoadsNothing());
        // This server is not the shared one, so the test stops it itself.
        server.stop();
    }

    @Test
    public void headerTabsReloadTheTappedType() throws Exception {
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, false, ProfileFragment.TYPE_WRITTEN));
        assertEquals(View.GONE, header(R.id.like_article_count_btn).getVisibility());

        header(R.id.written_comment_count_btn).performClick();
        // The loading indicator and the new selection both change at once on the click, before any
        // answer arrives.
        assertTrue(loadingShown(activity));
        assertTrue(header(R.id.written_comment_count_btn).isSelected());
        assertFalse(header(R.id.article_count_btn).isSelected());
        assertTrue(await(() -> !loadingShown(activity)));
        assertEquals("/members/1/articles?type=C&lastArticleId=-1", lastRequest());
        assertEquals("Fishing spots", subject(1));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        scroll();
        refresh();
        // Refresh cuts the list down to its header immediately, then the first page refills it,
        // even though a second page had been loaded.
        assertEquals(1, profile.getListAdapter().getCount());
        assertTrue(await(() -> profile.getListAdapter().getCount() == 11));
        assertEquals("/members/1/articles?type=W&lastArticleId=-1", lastRequest());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void anEmptyListShowsEachTypesMessage() throws Exception {
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("3", 0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        // Member 3 has no articles, so row 1 holds the written type's empty message. Each header
        // tab then leaves two rows, the header and its own message.
        assertEquals(activity.getString(R.string.error_no_article_wirte) + " | ", texts(row(1)));
        int[][] tabs = {{R.id.written_comment_count_btn, R.string.error_no_article_comment}, {R.id.like_article_count_btn, R.string.error_no_article_like}};
        for (int[] tabAndMessage : tabs) {
            header(tabAndMessage[0]).performClick();
            assertTrue(await(() -> !loadingShown(activity)));
            assertEquals(2, profile.getListAdapter().getCount());
            assertEquals(activity.getString(tabAndMessage[1]) + " | ", texts(row(1)));
        }
    }

    @Test
    public void tappingAnArticleOpensItAndBackClosesTheTopTab() throws Exception {
        final ListView list = open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        // Position 0 is the header, so tapping it opens nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Tab.Type.PROFILE, TabManager.getCurrentTabType());

        // Row 2 opens an article tab synchronously through commitNow; its fields stay empty until
        // the article request answers.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(Tab.Type.ARTICLE, TabManager.getCurrentTabType());
        final TextView content = activity.findViewById(R.id.content);
        assertTrue(await(() -> content.length() > 0));
        assertEquals("Crafting guide part 2", ((TextView) activity.findViewById(R.id.subject)).getText().toString());
        assertEquals("Crafting guide part 2, by Mina.", content.getText().toString());

        activity.findViewById(R.id.back).performClick();
        assertEquals(Tab.Type.PROFILE, TabManager.getCurrentTabType());
        // Back re-attaches the profile, which builds its view and loads again, and the article's
        // views leave the hierarchy.
        assertTrue(await(() -> profile.getListAdapter().getCount() == 11));
        assertNull(activity.findViewById(R.id.content));

        activity.findViewById(R.id.back).performClick();
        // A second back pops the last tab, so TabManager finishes the Activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void articleEventsReloadOnlyWhileTheProfileIsCurrent() throws Exception {
        ListView list = open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        int requests = server.requests.size();
        BusProvider.getBus().post(new ArticleFragment.ArticleChangedEvent());
        // An ArticleChangedEvent makes the visible profile send a new request and refill to eleven
        // rows.
        assertTrue(await(() -> server.requests.size() > requests && profile.getListAdapter().getCount() == 11));
        BusProvider.getBus().post(new WriteFragment.ArticleWrittenEvent());
        // An ArticleWrittenEvent cuts the list down to its header synchronously, before the reload
        // brings the rows back.
        assertEquals(1, profile.getListAdapter().getCount());
        assertTrue(await(() -> profile.getListAdapter().getCount() == 11));

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(await(() -> ((TextView) activity.findViewById(R.id.content)).length() > 0));
        BusProvider.getBus().post(new ArticleFragment.ArticleChangedEvent());
        BusProvider.getBus().post(new WriteFragment.ArticleWrittenEvent());
        // With the article tab on top, both events leave the detached profile's rows as they were,
        // although it is still on the bus.
        assertEquals(11, profile.getListAdapter().getCount());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndALaterRefreshLoads() throws Exception {
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("99", 0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        // An unknown member's error body carries a message, and the toast shows it as it is.
        assertEquals("No member 99.", ShadowToast.getTextOfLatestToast());
        host.destroy();

        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, true, ProfileFragment.TYPE_WRITTEN));
        // Binding port 0 and then closing the socket leaves a loopback port with nothing
        // listening, so a request sent there fails without a response body.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        SdkConfig.init(activity, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort(), SdkConfig.Api.DEFAULT, 0);
        refresh();
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        assertTrue(await(() -> !layout.isRefreshing()));
        // With no body the response is null, so showError falls back to the network-error string;
        // the spinner and the loading indicator are both cleared.
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertFalse(loadingShown(activity));

        // Pointing back at the shared server lets the next refresh succeed after the failure.
        SdkConfig.init(activity, server.baseUrl(), SdkConfig.Api.DEFAULT, 0);
        refresh();
        assertTrue(await(() -> profile.getListAdapter().getCount() == 11));
    }

    @Test
    public void rowsInPortrait() throws Exception {
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 0, 0, 0, true, ProfileFragment.TYPE_COMMENT));
        // Row 5 is a deleted article: it shows only the deleted text, and tapping it keeps the
        // profile tab on top.
        assertEquals(activity.getString(R.string.deleted_article) + " | ", texts(row(5)));
        profile.getListView().performItemClick(row(5), 5, 5);
        assertEquals(Tab.Type.PROFILE, TabManager.getCurrentTabType());

        ViewGroup thumbnailRow = (ViewGroup) profile.getListView().getChildAt(1);
        NetworkImageView thumbnail = thumbnailRow.findViewById(R.id.thumbnail);
        // In portrait the thumbnail is the row's first child; in landscape it is the last.
        assertEquals(thumbnail, thumbnailRow.getChildAt(0));
        // The image arrives through Volley, so the test waits for a BitmapDrawable that holds a
        // bitmap.
        assertTrue(await(() -> thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null));
        assertEquals(View.GONE, row(2).findViewById(R.id.thumbnail).getVisibility());

        int last = profile.getListAdapter().getCount() - 1;
        // Only the last row gets bottom padding, 8 px here.
        assertEquals(0, row(last - 1).getPaddingBottom());
        assertEquals(8, row(last).getPaddingBottom());

        assertNotNull(row(1).findViewById(R.id.two_line_infos_view_stub));
        // At 120 dp wide, a freshly built row no longer holds the two-line infos stub, since it
        // has been inflated; at the default width it stays as a stub.
        RuntimeEnvironment.setQualifiers("w120dp");
        assertNull(row(1).findViewById(R.id.two_line_infos_view_stub));
    }

    @Test
    @Config(qualifiers = "land")
    public void rowsAndTotalCountInLandscape() throws Exception {
        open(SdkConfig.Api.DEFAULT, ProfileFragment.newInstance("1", 5, 7, 9, true, ProfileFragment.TYPE_COMMENT));
        ViewGroup thumbnailRow = (ViewGroup) row(1);
        // In landscape the thumbnail moves to the row's end, and the header shows the total
        // layout.
        assertEquals(thumbnailRow.findViewById(R.id.thumbnail), thumbnailRow.getChildAt(thumbnailRow.getChildCount() - 1));
        assertEquals(View.VISIBLE, header(R.id.total_article_layout).getVisibility());
        assertEquals("12", ((TextView) header(R.id.article_count)).getText().toString());
        host.destroy();

        // G API likes: the total written when the page arrives is the like count from the server.
        TotalOnLoad likes = new TotalOnLoad();
        // Copying the arguments of a newInstance result gives the subclass the same member, counts
        // and type without a factory of its own.
        likes.setArguments(ProfileFragment.newInstance("1", 5, 7, 9, true, ProfileFragment.TYPE_LIKE).getArguments());
        open(SdkConfig.Api.G, likes);
        // Under the G API the total reads 12 when onListLoaded runs, although 9 was passed as the
        // like count.
        assertEquals("12", likes.total);
    }

    /** Keeps the header total as it stands when a page has been added. */
    public static class TotalOnLoad extends ProfileFragment {
        String total;

        @Override
        protected void onListLoaded() {
            // Records the header total at the moment the hook runs, before anything later can
            // change it.
            total = ((TextView) getListView().getChildAt(0).findViewById(R.id.article_count)).getText().toString();
        }
    }
}
