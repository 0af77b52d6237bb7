/*
 * Shows a member's profile as a list: a header with written, comment and like counts that double
 * as tabs, followed by articles fetched page by page from one of two API back ends chosen through
 * SdkConfig. onCreate reads the profile id, counts, writer flag and starting type from the
 * arguments, and onViewCreated builds the adapter, adds the header row and calls reset, which
 * cancels any running request, zeroes the paging state and calls loadNextPage. Each successful
 * response appends articles, advances page or sets it to -1 to stop paging, replaces the active
 * type's count with the server total and redraws the header. Scrolling near the end, pull to
 * refresh, header tab taps and article change or write events all lead back to reset or
 * loadNextPage. A non-null articleRequest keeps a second request from starting.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.article.ArticleFragment;
import com.naver.glink.android.sdk.ui.articles.ArticleViewHolder;
import com.naver.glink.android.sdk.ui.base.BaseListFragment;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.util.DimensionUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProfileFragment extends BaseListFragment {
    /**
     * A page shorter than this marks the end of the written list and of the like list outside the
     * G API.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Paging starts when the last visible position plus 5 exceeds the item count; with 23 rows,
     * last visible position 18 gives 23, not more than 23, while 19 gives 24 and loads the next
     * page.
     */
    private static final int SCROLL_THRESHOLD = 5;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PROFILE_ID = "com.naver.glink.OTHERPROFILE_ID";
    private static final String ARG_IS_WRITER = "com.naver.glink.ISWRITER";
    private static final String ARG_WRITE_COUNT = "com.naver.glink.WRITE_COUNT";
    private static final String ARG_COMMENT_COUNT = "com.naver.glink.COMMENT_COUNT";
    private static final String ARG_LIKE_COUNT = "com.naver.glink.LIKE_COUNT";
    private static final String ARG_TYPE = "com.naver.glink.TYPE";
    /**
     * Sentinel -1: the cursor value for "no last article", the articleId of rows drawn as deleted,
     * and the G API nextOffset meaning no more likes.
     */
    public static final int NO_ID = -1;
    public static final String NO_ID_STRING = "-1";
    /**
     * When the G API is active, a negative commentCount such as this hides the comment count and
     * its tab button.
     */
    public static final int NO_COUNT = -1;

    /**
     * List type codes; the adapter falls back to TYPE_WRITTEN for any other value, and the cursor,
     * end-of-list and header switches all branch on them.
     */
    public static final String TYPE_WRITTEN = "W";
    public static final String TYPE_COMMENT = "C";
    public static final String TYPE_LIKE = "L";

    /**
     * Sent with every article request; it is NO_ID_STRING when the short newInstance is used.
     */
    private String profileId;

    @Nullable
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    private ProfileArticleAdapter adapter;

    /**
     * One-based page counter; -1 means no more pages and stops scroll-driven loading. For comment
     * lists its value is also the cursor sent to the server.
     */
    private int page = 1;

    /**
     * Seeded from the arguments, then replaced by the response totalCount of whichever type was
     * just loaded.
     */
    private int writeCount;
    private int commentCount;
    private int likeCount;
    /**
     * Articles received since the last reset; while it is zero, scrolling never triggers a load.
     */
    private int loadedCount = 0;

    /**
     * When false, the like tab button is hidden.
     */
    private boolean isWriter;

    /**
     * Starting type only; the adapter copies it once and then keeps its own type, which the header
     * tabs change.
     */
    private String type;

    /**
     * In-flight request; cleared in onFinally, and also by reset, which cancels it first.
     */
    private Request<Responses.MemberArticlesResponse> articleRequest;
    /**
     * Kept so the next G API like request can send its nextOffset as the cursor.
     */
    private Responses.MemberArticlesResponse lastResponse;

    /**
     * Same as the full factory, with NO_ID_STRING as the profile id.
     */
    public static ProfileFragment newInstance(int writeCount, int commentCount, int likeCount, boolean isWriter, String type) {
        return newInstance(ProfileFragment.NO_ID_STRING, writeCount, commentCount, likeCount, isWriter, type);
    }

    /**
     * The values travel in the argument Bundle, so they are still present when the system
     * recreates the fragment and onCreate reads them again.
     */
    public static ProfileFragment newInstance (String profileId, int writeCount, int commentCount, int likeCount, boolean isWriter, String type) {
        Bundle args = new Bundle();
        ProfileFragment fragment = new ProfileFragment();
        args.putString(ARG_PROFILE_ID,profileId);
        args.putBoolean(ARG_IS_WRITER, isWriter);
        args.putInt(ARG_WRITE_COUNT, writeCount);
        args.putInt(ARG_COMMENT_COUNT, commentCount);
        args.putInt(ARG_LIKE_COUNT, likeCount);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null profileId and type, zero counts
        // and false isWriter, so the adapter ends up on TYPE_WRITTEN.
        if (getArguments() != null) {
            profileId = getArguments().getString(ARG_PROFILE_ID);
            isWriter = getArguments().getBoolean(ARG_IS_WRITER);

            writeCount = getArguments().getInt(ARG_WRITE_COUNT);
            commentCount = getArguments().getInt(ARG_COMMENT_COUNT);
            likeCount = getArguments().getInt(ARG_LIKE_COUNT);

            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any list selection before the rows are replaced.
                getListView().clearChoices();
                reloadArticles();
            }
        });

        // The adapter is assigned to the field and handed to the list in one step.
        setListAdapter(adapter = new ProfileArticleAdapter(getActivity()));
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Until the first page has added articles, scrolling starts nothing, so an empty
                // list never begins paging by itself.
                if (loadedCount == 0) {
                    return;
                }

                // page is -1 once the end was reached; loadNextPage also returns early while a
                // request is still running.
                if (absListView.getLastVisiblePosition() + SCROLL_THRESHOLD > totalItemCount && page != -1) {
                    loadNextPage();
                }
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabManager.goBack();
            }
        });

        // The header goes in first, so it stays at position 0 ahead of every appended article.
        // reset is called without clearing because no articles exist yet, and with the tab loading
        // indicator shown.
        adapter.addHeader();
        adapter.reset(false, true, true);
    }

    @Override
    public void reloadArticles() {
        if (adapter != null) {
            adapter.reset(true, true, false);
        }
    }

    private void loadNextPage() {
        // Only one page request runs at a time.
        if (articleRequest != null) return;

        // Defaults describe a first-page request: value NO_ID under the lastArticleId cursor name.
        String lastArticleId = String.valueOf(NO_ID);
        String cursor;

        // The cursor comes from the last row only when the list has more than three rows and ends
        // with an article. A header plus two articles is three rows, so the first-page cursor is
        // still sent.
        if (adapter != null && adapter.getCount() > 3 && adapter.getItem(adapter.getCount() - 1) instanceof Article) {
            lastArticleId = getCursorValue((Article) adapter.getItem(adapter.getCount() - 1));
            cursor = getCursorName();
        } else {
            cursor = ProfileArticleAdapter.CURSOR_LAST_ARTICLE_ID;
        }

        // Takes out the empty placeholder so it does not remain above articles that arrive.
        adapter.removeEmptyView();

        // Both builders take the type, cursor value, cursor name and profile id in the same order;
        // the type is the adapter's current tab.
        if (SdkConfig.isDefaultApi()) {
            articleRequest = Requests.otherMemberArticleRequest(adapter.getType(), lastArticleId, cursor, profileId);
        } else if (SdkConfig.isGApi()) {
            articleRequest = GRequests.memberArticleRequest(adapter.getType(), lastArticleId, cursor, profileId);
        }

        articleRequest.execute(getActivity(), new RequestListener<Responses.MemberArticlesResponse>() {
            @Override
            public void onSuccess(Responses.MemberArticlesResponse response) {
                // Stored before anything else so getCursorValue can read the G API like offset on
                // the next call.
                lastResponse = response;
                loadedCount += response.articles.size();
                // For written and comment lists, once the running total exceeds the server
                // totalCount, the batch is not added and paging stops. With totalCount 12, loading
                // 10 and then another 10 gives 20, which exceeds 12, so the second batch is
                // dropped.
                if (!ProfileFragment.TYPE_LIKE.equals(adapter.getType()) && response.metadata.totalCount < loadedCount) {
                    page = -1;
                    return;
                }
                adapter.addAll(response.articles);
                page++;

                // The empty placeholder appears only when the first page brought no articles at
                // all.
                if (loadedCount == 0) {
                    adapter.addEmptyView();
                }

                if (isLastPage(response)) {
                    page = -1;
                }

                // Only the count of the active tab is refreshed from the server total.
                if (ProfileFragment.TYPE_WRITTEN.equals(adapter.getType())) {
                    writeCount = response.metadata.totalCount;
                } else if (ProfileFragment.TYPE_COMMENT.equals(adapter.getType())) {
                    commentCount = response.metadata.totalCount;
                } else if (ProfileFragment.TYPE_LIKE.equals(adapter.getType())) {
                    likeCount = response.metadata.totalCount;
                }
                // Rewrites the counts in the header row currently on screen, if it is visible.
                adapter.updateHeaderCounts();

                onListLoaded();
            }

            @Override
            public void onFailure(Responses.MemberArticlesResponse response, VolleyError cause) {
                // The base listener's handling runs first, then the shared error handling from
                // BaseListFragment.
                super.onFailure(response, cause);
                handleErrorResponse(response);
            }

            @Override
            public void onFinally(Responses.MemberArticlesResponse response, VolleyError cause) {
                // Runs after success or failure. Clearing articleRequest allows the next page to
                // load, and the loading indicator and refresh spinner are stopped.
                articleRequest = null;
                TabManager.hideLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Cursor value for the next page: the last article id for written posts; the current page
     * number for comments, so after two loaded pages page is 3 and "3" is sent; for likes, the G
     * API nextOffset of the last response, otherwise the last article's likedItDateTime.
     */
    private String getCursorValue(Article lastArticle) {
        switch (adapter.getType()) {
            case ProfileFragment.TYPE_WRITTEN:
                return String.valueOf(lastArticle.articleId);
            case ProfileFragment.TYPE_COMMENT:
                return String.valueOf(page);
            case ProfileFragment.TYPE_LIKE:
                if (SdkConfig.isGApi() && lastResponse != null) {
                    return String.valueOf(lastResponse.metadata.nextOffset);
                }
                return lastArticle.likedItDateTime;
            default:
                return String.valueOf(NO_ID);
        }
    }

    /**
     * Must switch on the same type as getCursorValue so the cursor name matches the value sent
     * with it.
     */
    private String getCursorName() {
        switch (adapter.getType()) {
            case ProfileFragment.TYPE_WRITTEN: return ProfileArticleAdapter.CURSOR_LAST_ARTICLE_ID;
            case ProfileFragment.TYPE_COMMENT: return ProfileArticleAdapter.CURSOR_PAGE;
            case ProfileFragment.TYPE_LIKE:
                if (SdkConfig.isGApi()) {
                    return ProfileArticleAdapter.CURSOR_OFFSET;
                }
                return ProfileArticleAdapter.CURSOR_LAST_LIKED_DATE_TIME;
            default: return ProfileArticleAdapter.CURSOR_LAST_ARTICLE_ID;
        }
    }

    /**
     * Written posts, and likes outside the G API, end on a short page, so 7 articles against
     * PAGE_SIZE 10 means the end. Comments use the server's isLastPage flag. G API likes end on
     * the lastPage flag or when nextOffset is NO_ID.
     */
    private boolean isLastPage(Responses.MemberArticlesResponse response) {
        switch (adapter.getType()) {
            case ProfileFragment.TYPE_WRITTEN:
                return response.articles.size() < PAGE_SIZE;
            case ProfileFragment.TYPE_COMMENT: return response.metadata.isLastPage;
            case ProfileFragment.TYPE_LIKE:
                if (SdkConfig.isGApi()) {
                    return response.metadata.lastPage || response.metadata.nextOffset == NO_ID;
                }
                return response.articles.size() < PAGE_SIZE;
            default: return false;
        }
    }

    /**
     * Uses the short-page rule for every type, applied to a MemberResponse.
     */
    private boolean isLastPageOf(Responses.MemberResponse response) {
        switch (adapter.getType()) {
            case ProfileFragment.TYPE_WRITTEN:
                return response.articles.size() < PAGE_SIZE;
            case ProfileFragment.TYPE_COMMENT:
                return response.articles.size() < PAGE_SIZE;
            case ProfileFragment.TYPE_LIKE:
                return response.articles.size() < PAGE_SIZE;
            default: return false;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Header, empty and pending rows are Integer markers, so only article rows open an
        // article; a deleted row has no article to open.
        if (listView.getItemAtPosition(position) instanceof Article && ((Article) listView.getItemAtPosition(position)).articleId != NO_ID) {
            TabManager.showArticle(((Article) listView.getItemAtPosition(position)).articleId);
        }
    }

    @Subscribe
    public void onArticleChanged(ArticleFragment.ArticleChangedEvent event) {
        if (TabManager.getCurrentTabType() == Tab.Type.PROFILE) {
            reloadArticles();
        }
    }

    @Subscribe
    public void onArticleWritten(WriteFragment.ArticleWrittenEvent event) {
        if (TabManager.getCurrentTabType() == Tab.Type.PROFILE) {
            reloadArticles();
        }
    }


    /**
     * Holds Integer markers (header, empty, pending) and Article items in one list, and derives
     * each row's view type from the item itself.
     */
    private class ProfileArticleAdapter extends ArrayAdapter<Object> {
        /**
         * View type ids 0 to 7; the Integer markers use these same values, so a marker's value is
         * its view type.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ARTICLE_SINGLE_LINE = 1;
        private static final int TYPE_ARTICLE_THUMB_SINGLE_LINE = 2;
        private static final int TYPE_ARTICLE_TWO_LINE = 3;
        private static final int TYPE_ARTICLE_THUMB_TWO_LINE = 4;
        private static final int TYPE_EMPTY = 5;
        private static final int TYPE_PENDING = 6;
        private static final int TYPE_DELETED = 7;
        /**
         * Cursor parameter names paired with the values from getCursorValue.
         */
        private static final String CURSOR_LAST_ARTICLE_ID = "lastArticleId";
        private static final String CURSOR_PAGE = "page";
        private static final String CURSOR_LAST_LIKED_DATE_TIME = "lastLikedItDateTime";
        private static final String CURSOR_OFFSET = "offset";
        /**
         * The tab currently shown; header taps change it, and requests and header selection read
         * it.
         */
        private String type;

        public ProfileArticleAdapter(Context context) {
            super(context, 0, new ArrayList<Object>());
            type = ProfileFragment.this.type;
            // A null or unknown type from the arguments falls back to the written list.
            if (!TYPE_WRITTEN.equals(type) && !TYPE_COMMENT.equals(type) && !TYPE_LIKE.equals(type)) {
                this.type = ProfileFragment.TYPE_WRITTEN;
            }
        }

        /**
         * Uses a two-line row when the text padding (84dp, or 146dp with a thumbnail) plus the
         * measured info width is wider than the screen. For example, with 252px padding and 900px
         * of infos on a 1080px screen, 1080 - 1152 = -72, so two lines are used.
         */
        private boolean isWideLayout(Article article) {
            final int articleViewPadding;
            if (article.thumbnailImage == null) {
                articleViewPadding = DimensionUtils.dpToPx(84f);
            } else {
                articleViewPadding = DimensionUtils.dpToPx(146f);
            }

            int lineRemainedWidth = SdkConfig.getScreen().width - (articleViewPadding + article.getMeasureInfosWidth(getContext()));

            return lineRemainedWidth < 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType can return, from 0 to 7.
            return 8;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);

            // Articles are typed by thumbnail and width. A deleted row is recognised by an
            // articleId of NO_ID, with or without a thumbnail.
            if (item instanceof Article) {
                Article article = (Article) item;
                if (article.articleId == NO_ID) {
                    return TYPE_DELETED;
                }
                if (article.thumbnailImage == null) {
                    return isWideLayout(article) ? TYPE_ARTICLE_TWO_LINE : TYPE_ARTICLE_SINGLE_LINE;
                } else {
                    return isWideLayout(article) ? TYPE_ARTICLE_THUMB_TWO_LINE : TYPE_ARTICLE_THUMB_SINGLE_LINE;
                }
            }

            // Every non-article item is an Integer marker, so unboxing it yields its view type.
            return (int) getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    view = createHeaderView(convertView, parent);
                    break;
                case TYPE_ARTICLE_SINGLE_LINE:
                case TYPE_ARTICLE_THUMB_SINGLE_LINE:
                case TYPE_ARTICLE_TWO_LINE:
                case TYPE_ARTICLE_THUMB_TWO_LINE:
                    view = createArticleView(position, convertView, parent);
                    break;
                case TYPE_EMPTY:
                    view = createEmptyView(convertView, parent);
                    break;
                case TYPE_PENDING:
                    view = (convertView == null)
                            ? LayoutInflater.from(getContext()).inflate(R.layout.item_profile_pending_message, parent, false) : convertView;
                    break;
                case TYPE_DELETED:
                    view = createDeletedArticleView(position, convertView, parent);
                    break;
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }

            return view;
        }

        /**
         * The message follows the current tab. The top padding is 40dp on small screens and 65dp
         * otherwise, then scaled by the screen scale and truncated to int; if dpToPx gives 195 and
         * the scale is 0.5, the padding becomes 97.
         */
        private View createEmptyView(View convertView, ViewGroup parent) {
            View emptyView = convertView == null ? LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false) : convertView;
            TextView noArticleError = emptyView.findViewById(R.id.tv_no_article_error);

            switch (getType()) {
                case TYPE_WRITTEN:
                    noArticleError.setText(getString(R.string.error_no_article_wirte));
                    break;
                case TYPE_COMMENT:
                    noArticleError.setText(getString(R.string.error_no_article_comment));
                    break;
                case TYPE_LIKE:
                    noArticleError.setText(getString(R.string.error_no_article_like));
                    break;
            }

            int paddingTop = DimensionUtils.dpToPx(SdkConfig.isSmallScreen() ? 40 : 65);
            paddingTop *= SdkConfig.getScreen().scale;
            emptyView.setPadding(0, paddingTop, 0, 0);
            return emptyView;
        }

        private View createArticleView(int position, View convertView, ViewGroup parent) {
            Article article = (Article) getItem(position);
            final int type = getItemViewType(position);
            // Stub setup happens only on a fresh inflate; ListView recycles a view only into rows
            // of the same view type, so a reused view already has the right info stub. The
            // thumbnail stub side follows the orientation.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);

                if (SdkConfig.isLandscape()) {
                    convertView.findViewById(R.id.right_thumbnail_view_stub).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.left_thumbnail_view_stub).setVisibility(View.VISIBLE);
                }

                if (type == TYPE_ARTICLE_SINGLE_LINE || type == TYPE_ARTICLE_THUMB_SINGLE_LINE) {
                    convertView.findViewById(R.id.infos_view_stub).setVisibility(View.VISIBLE);
                } else if (type == TYPE_ARTICLE_TWO_LINE || type == TYPE_ARTICLE_THUMB_TWO_LINE) {
                    convertView.findViewById(R.id.two_line_infos_view_stub).setVisibility(View.VISIBLE);
                }

                int padding = DimensionUtils.dpToPxForScreen(24f, 18f);
                convertView.setPadding(padding, 0, padding, 0);
            }

            // The holder is cached in the view tag so recycled rows skip the view lookups.
            ArticleViewHolder viewHolder = (ArticleViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ArticleViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.bind(getContext(), article, ArticleViewHolder.Type.PROFILE);

            // Recomputed on every bind because a recycled view may have been the last row before.
            applyBottomPadding(position, convertView);

            return convertView;
        }

        private View createHeaderView(View convertView, ViewGroup parent) {
            // On the first inflate this finds the views, themes the three tab buttons, builds a
            // CountHeaderBinder, stores it in a tag and wires the tabs. Every call then refreshes
            // the counts through that tag, including calls that reuse a recycled header.
            View headerView = convertView;

            if (headerView == null) {
                headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_header, parent, false);
                final View articleCountBtn = headerView.findViewById(R.id.article_count_btn);
                final TextView articleCount = headerView.findViewById(R.id.article_count);
                final TextView articleCountTxt = headerView.findViewById(R.id.article_count_txt);
                final View writtenCommentCountBtn = headerView.findViewById(R.id.written_comment_count_btn);
                final TextView writtenCommentCount = headerView.findViewById(R.id.written_comment_count);
                final TextView writtenCommentCountTxt = headerView.findViewById(R.id.written_comment_count_txt);
                final View likeArticleCountBtn = headerView.findViewById(R.id.like_article_count_btn);
                final TextView likeArticleCount = headerView.findViewById(R.id.like_article_count);
                final TextView likeArticleCountTxt = headerView.findViewById(R.id.like_article_count_txt);
                final View totalArticleLayout = headerView.findViewById(R.id.total_article_layout);

                SdkConfig.getTheme().applyTheme(articleCountBtn);
                SdkConfig.getTheme().applyTheme(writtenCommentCountBtn);
                SdkConfig.getTheme().applyTheme(likeArticleCountBtn);

                // A local class so it can capture the final view references; it implements
                // CountUpdater so it can be fetched back from the tag.
                class CountHeaderBinder implements CountUpdater {
                    public CountHeaderBinder() {
                        updateCounts();
                    }

                    @Override
                    public void updateCounts() {
                        // "%,d" inserts locale grouping separators, so 12345 shows as "12,345" in
                        // an English locale.
                        articleCount.setText(String.format("%,d", writeCount));

                        // On the G API a negative comment count hides the number instead of
                        // showing it.
                        if (SdkConfig.isGApi() && commentCount < 0) {
                            writtenCommentCount.setVisibility(View.GONE);
                        } else {
                            writtenCommentCount.setText(String.format("%,d", commentCount));
                        }

                        if (SdkConfig.isGApi()) {
                            likeArticleCount.setText(String.format("%,d", likeCount));
                        }

                        // type here is the adapter's current tab; exactly one column's count,
                        // label and button are marked selected.
                        switch (type) {
                            case TYPE_WRITTEN:
                                articleCount.setSelected(true);
                                writtenCommentCount.setSelected(false);
                                likeArticleCount.setSelected(false);
                                articleCountTxt.setSelected(true);
                                writtenCommentCountTxt.setSelected(false);
                                likeArticleCountTxt.setSelected(false);
                                articleCountBtn.setSelected(true);
                                writtenCommentCountBtn.setSelected(false);
                                likeArticleCountBtn.setSelected(false);

                                showCount(writeCount, type);
                                break;
                            case TYPE_COMMENT:
                                articleCount.setSelected(false);
                                writtenCommentCount.setSelected(true);
                                likeArticleCount.setSelected(false);
                                articleCountTxt.setSelected(false);
                                writtenCommentCountTxt.setSelected(true);
                                likeArticleCountTxt.setSelected(false);
                                articleCountBtn.setSelected(false);
                                writtenCommentCountBtn.setSelected(true);
                                likeArticleCountBtn.setSelected(false);

                                showCount(commentCount, type);
                                break;
                            case TYPE_LIKE:
                                articleCount.setSelected(false);
                                writtenCommentCount.setSelected(false);
                                likeArticleCount.setSelected(true);
                                articleCountTxt.setSelected(false);
                                writtenCommentCountTxt.setSelected(false);
                                likeArticleCountTxt.setSelected(true);
                                articleCountBtn.setSelected(false);
                                writtenCommentCountBtn.setSelected(false);
                                likeArticleCountBtn.setSelected(true);

                                showCount(likeCount, type);
                                break;
                        }
                    }

                    private void showCount(int count, String type) {
                        // Acts only in landscape. On the default API the like tab hides the total
                        // layout; every other case writes the given count into articleCount and
                        // shows the layout.
                        final boolean showCountHidden = SdkConfig.isDefaultApi() && TYPE_LIKE.equals(type);

                        if (SdkConfig.isLandscape()) {
                            if (showCountHidden) {
                                articleCount.setText("");
                                totalArticleLayout.setVisibility(View.GONE);
                            } else {
                                articleCount.setText(String.format("%,d", count));
                                totalArticleLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                final CountHeaderBinder countHeaderBinder = new CountHeaderBinder();
                // The key is a resource id, which setTag(int, Object) requires to be an
                // application-specific id.
                headerView.setTag(R.layout.item_profile_articles_header, countHeaderBinder);

                // Each tab sets the adapter type, refreshes the selection, then clears the
                // articles and reloads from page 1 with the loading indicator shown.
                articleCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        type = TYPE_WRITTEN;
                        countHeaderBinder.updateCounts();
                        reset(true, true, true);
                    }
                });
                writtenCommentCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the G API a negative comment count makes the comment tab show a toast
                        // and leave the type unchanged.
                        if (SdkConfig.isGApi() && commentCount < 0) {
                            Toast.makeText(getActivity(), getString(R.string.under_construction), Toast.LENGTH_SHORT).show();
                        } else {
                            type = TYPE_COMMENT;
                            countHeaderBinder.updateCounts();
                            reset(true, true, true);
                        }
                    }
                });
                likeArticleCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        type = TYPE_LIKE;
                        countHeaderBinder.updateCounts();
                        reset(true, true, true);
                    }
                });

                // The like tab exists only when isWriter was passed as true.
                if (!isWriter) {
                    likeArticleCountBtn.setVisibility(View.GONE);
                } else {
                    likeArticleCountBtn.setVisibility(View.VISIBLE);
                }

                if (SdkConfig.isGApi() && commentCount < 0) {
                    writtenCommentCountBtn.setVisibility(View.GONE);
                } else {
                    writtenCommentCountBtn.setVisibility(View.VISIBLE);
                }
            }

            // A header inflated elsewhere without the tag is left as it is.
            CountUpdater countUpdater = (CountUpdater) headerView.getTag(R.layout.item_profile_articles_header);
            if (countUpdater != null) {
                countUpdater.updateCounts();
            }

            return headerView;
        }

        /**
         * The deleted row has no data to bind; it gets horizontal padding on inflate and bottom
         * padding on every bind.
         */
        private View createDeletedArticleView(int position, View convertView, ViewGroup parent) {
            View deletedArticleView = convertView;
            if (deletedArticleView == null) {
                deletedArticleView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_deleted_article, parent, false);
                int padding = DimensionUtils.dpToPxForScreen(24f, 18f);
                deletedArticleView.setPadding(padding, 0, padding, 0);
            }

            applyBottomPadding(position, deletedArticleView);

            return deletedArticleView;
        }

        public String getType() {
            return type;
        }

        /**
         * 페이징 상태를 초기화하고, 필요하면 게시글을 지우고 다시 불러온다.
         */
        public void reset(boolean clearArticles, boolean loadNext, boolean resetTabs) {
            // Cancelling must come before loadNextPage, which returns at once while articleRequest
            // is set. Cancelling also keeps the old request from delivering articles of the
            // previous type.
            if (clearArticles) {
                removeArticles();
            }

            // Paging starts again from the first page, and scroll loading stays off until new
            // articles arrive.
            loadedCount = 0;
            page = 1;

            if (articleRequest != null) {
                articleRequest.cancel();
                articleRequest = null;
            }

            if (resetTabs) {
                TabManager.showLoading();
            }
            if (loadNext) {
                loadNextPage();
            }
        }

        public void addHeader() {
            // Appends the TYPE_HEADER marker.
            add(TYPE_HEADER);
        }

        public void addEmptyView() {
            // Appends the TYPE_EMPTY marker; loadNextPage takes it out again before the next
            // request.
            add(TYPE_EMPTY);
        }

        private void applyBottomPadding(int position, View view) {
            // Only the last row gets an 8dp bottom padding; all other rows are reset to 0 because
            // views are recycled.
            int paddingBottom = 0;

            if (position == getCount() - 1) {
                paddingBottom = DimensionUtils.dpToPx(8f);
            }

            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingLeft(), paddingBottom);
        }

        /**
         * 게시글만 삭제
         */
        public void removeArticles() {
            // Walks backwards so a removal never shifts an index that has not been checked yet.
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Article) {
                    remove(getItem(i));
                }
            }
        }

        /**
         * 빈 목록 뷰 삭제
         */
        public void removeEmptyView() {
            // Walks backwards for the same reason as removeArticles; the int is boxed to an
            // Integer before remove, so the marker is matched by equals.
            for (int i = getCount() - 1; i >= 0; i--) {
                Object item = getItem(i);
                if ((item instanceof Integer) && ((Integer) getItem(i)) == TYPE_EMPTY) {
                    remove(TYPE_EMPTY);
                }
            }
        }

        public void updateHeaderCounts() {
            // Finds the header's position, then uses the list child at that same index. Because
            // child indexes count from the first visible row, the update only goes ahead when the
            // first visible position is not past the header. When it is skipped, createHeaderView
            // refreshes the counts once the header scrolls back into view.
            int index = 0;
            for (; index < getCount(); index++) {
                if (getItemViewType(index) == TYPE_HEADER) {
                    break;
                }
            }
            // No header row in the adapter, so there is nothing to update.
            if (index == getCount()) return;

            View headerView = getListView().getChildAt(index);
            if (headerView == null) {
                return;
            }

            int firstVisiblePosition = getListView().getFirstVisiblePosition();
            if (firstVisiblePosition > index) return;

            final TextView articleCount = headerView.findViewById(R.id.article_count);
            final TextView writtenCommentCount = headerView.findViewById(R.id.written_comment_count);
            final TextView likeArticleCount = headerView.findViewById(R.id.like_article_count);
            final View totalArticleLayout = headerView.findViewById(R.id.total_article_layout);

            articleCount.setText(String.format("%,d", writeCount));

            if (SdkConfig.isGApi() && commentCount < 0) {
                writtenCommentCount.setVisibility(View.GONE);
            } else {
                writtenCommentCount.setText(String.format("%,d", commentCount));
            }

            if (SdkConfig.isGApi()) {
                likeArticleCount.setText(String.format("%,d", likeCount));
            }

            if (SdkConfig.isLandscape()) {
                final boolean showCountHidden = SdkConfig.isDefaultApi() && TYPE_LIKE.equals(getType());

                if (showCountHidden) {
                    articleCount.setText("");
                    totalArticleLayout.setVisibility(View.GONE);
                } else {
                    // In landscape, each tab shows its own count, as the header binder does; on the
                    // default API the like tab was already handled by the hidden case.
                    final int count = TYPE_WRITTEN.equals(getType()) ? writeCount : TYPE_COMMENT.equals(getType()) ? commentCount : likeCount;
                    articleCount.setText(String.format("%,d", count));
                    totalArticleLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    interface CountUpdater {
        void updateCounts();
    }
}
