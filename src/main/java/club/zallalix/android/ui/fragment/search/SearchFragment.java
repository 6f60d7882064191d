/*
 * Shows search results for the SearchParams argument, loading them in pages of ITEMS_PER_PAGE as
 * the user scrolls. loadData asks ApiManager for the next page at an offset equal to the rows
 * already in the adapter, and success or failure append rows and switch between the progress,
 * content, empty and message views. The loading flag keeps one request in flight at a time, and
 * finished stops requests once a short page arrives. The loading footer stays attached until the
 * end is reached, and finished is saved so a recreated view does not add it again.
 */
package club.zallalix.android.ui.fragment.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.io.manager.http.HttpManager;
import club.zallalix.android.io.manager.http.query.MangaSearchQuery;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.ui.activity.MangaDetailsActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.MGListFragment;
import club.zallalix.android.util.MGOnScrollListener;

import java.util.List;

/**
 * This class appoint showing list of search results
 * to ZallaLix api by given parameters.
 *
 * @see club.zallalix.android.ui.fragment.search.SearchWrapperFragment
 */
public class SearchFragment
        extends MGListFragment
        implements Callback<List<Manga>>, AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String ARGUMENT_SEARCH_PARAMS = "club.zallalix.android.ui.fragment.search.SearchFragment.args.query";
    public static final String BUNDLE_FINISHED = "club.zallalix.android.ui.fragment.MGListFragment.bundle.load.end";
    /**
     * Page size and end test: a page with fewer rows than this is taken as the last one.
     */
    public static final int ITEMS_PER_PAGE = 20;

    private ApiManager apiManager;
    private View footerView;
    private boolean loading;
    /**
     * Set once the end is reached; saved in the instance state and checked by loadData and
     * onViewCreated.
     */
    private boolean finished;

    public static MGFragment newInstance() {
        return new SearchFragment();
    }

    public static MGFragment newInstance(SearchParams query) {
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_SEARCH_PARAMS, query);
        MGFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSavedAdapter(true);

        if (savedInstanceState != null) {
            finished = savedInstanceState.getBoolean(BUNDLE_FINISHED);
        }

        ZallaLix app = (ZallaLix) getApplicationContext();
        apiManager = (ApiManager) app.getContentManager(ContentManagers.API_MANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        footerView = inflater.inflate(R.layout.view_list_item_loading, null, false);

        return inflater.inflate(R.layout.fragment_search_result_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.action_retry).setOnClickListener(this);

        ListView listView = getListView();
        if (!finished) {
            // The footer goes on before any adapter is set, which ListView requires on older
            // platform versions.
            listView.addFooterView(footerView);
        }
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new SearchScrollListener());

        // When loadSavedListAdapter reports false, an empty adapter is set and the first page is
        // fetched; otherwise no request is made.
        if (!loadSavedListAdapter()) {
            SearchAdapter adapter = new SearchAdapter(getApplicationContext());
            setAdapter(adapter);
            showProgress();
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_FINISHED, finished);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchAdapter adapter = (SearchAdapter) getAdapter();

        // The footer view occupies positions past the adapter's items
        if (adapter.getCount() > position) {
            Intent intent = new Intent(getApplicationContext(), MangaDetailsActivity.class);
            intent.putExtra(MangaDetailsActivity.EXTRA_DETAILS_ID,
                    adapter.getItem(position).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_retry:
                // Retry clears the loading flag first, since a lost-connection failure leaves it
                // set and loadData would otherwise return at once.
                showProgress();
                forceDataLoad();
                break;
        }
    }

    @Override
    public void success(List<Manga> result) {
        SearchAdapter adapter = (SearchAdapter) getAdapter();

        if (adapter.isEmpty()) {
            showContent();
        }

        adapter.addAll(result);

        // A short page ends the list: with 45 matches the pages hold 20, 20 and 5, and the third
        // one sets finished; with exactly 40, the third request returns 0 rows and ends it the
        // same way.
        if (result.size() < ITEMS_PER_PAGE) {
            failure(Failure.NOTHING_FOUND);
        } else {
            // Only a full page frees loading, so the scroll listener can ask for the next one.
            loading = false;
        }
    }

    @Override
    public void failure(Failure failure) {
        boolean isEmpty = getAdapter().isEmpty();

        switch (failure) {
            case NOTHING_FOUND:
                // With no rows at all the empty view is shown; after earlier rows only the footer
                // is removed.
                if (isEmpty) {
                    showEmpty();
                } else {
                    showFooterEnded();
                }

                finished = true;
                break;
            case LOST_CONNECTION:
                // A lost connection leaves finished false; with no rows the message view with
                // Retry is shown.
                if (isEmpty) {
                    showMessage();
                } else {
                    showFooterMessage();
                }
                break;
        }
    }

    private void showFooterEnded() {
        ListView listView = getListView();
        listView.removeFooterView(footerView);
    }

    private void showFooterMessage() {
    }

    private void forceDataLoad() {
        loading = false;
        loadData();
    }

    private void loadData() {
        // A page already in flight or an end already reached means no request, so repeated scroll
        // callbacks cost nothing.
        if (loading || finished) {
            return;
        }
        loading = true;

        SearchParams params = getSearchParams();

        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            // The offset equals the rows already shown: after two full pages the count is 40, so
            // the request asks for 20 rows starting at 40.
            int count = adapter.getCount();
            MangaSearchQuery request = new MangaSearchQuery.Builder(HttpManager.BASE_URL)
                    .setLimit(ITEMS_PER_PAGE)
                    .setOffset(count)
                    .setQuery(params.getQuery())
                    .putPositiveGenres(params.getPositiveGenres())
                    .putNegativeGenres(params.getNegativeGenres())
                    .build();
            apiManager.search(request, this);
        }
    }

    private SearchParams getSearchParams() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return new SearchParams();
        }

        SearchParams params = arguments.getParcelable(ARGUMENT_SEARCH_PARAMS);
        if (params == null) {
            return new SearchParams();
        }

        return params;
    }

    /**
     * Routes MGOnScrollListener's load requests to loadData, which drops them while a request is
     * pending or after the end was reached.
     */
    private class SearchScrollListener extends MGOnScrollListener {

        @Override
        public void onDataLoadRequest() {
            loadData();
        }
    }
}
