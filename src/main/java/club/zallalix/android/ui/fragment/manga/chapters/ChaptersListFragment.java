/*
 * Shows a paged list of chapters for one id, fetched ITEMS_PER_PAGE at a time from the API
 * manager, which reports back through success or failure on this fragment. loadData asks for the
 * next page at an offset equal to the number of items already loaded. The loading flag blocks
 * overlapping requests from the scroll listener, and finished stops loading once a short page
 * arrives. finished is kept across recreation, together with the footer state it controls. The id
 * and sort order come only from the arguments set by newInstance, so the fragment must be created
 * through it.
 */
package club.zallalix.android.ui.fragment.manga.chapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.io.manager.http.HttpManager;
import club.zallalix.android.io.manager.http.query.ChaptersListQuery;
import club.zallalix.android.io.manager.http.query.Sort;
import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.MGListFragment;
import club.zallalix.android.util.MGOnScrollListener;

import java.util.List;

public class ChaptersListFragment extends MGListFragment implements Callback<List<Chapter>>,
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    public static final String ARGUMENT_ID = "club.zallalix.android.ui.fragment.manga.chapter.ChaptersListFragment.args.id";

    public static final String ARGUMENT_QUERY = "club.zallalix.android.ui.fragment.manga.chapter.ChaptersListFragment.args.query";

    public static final String ARGUMENT_SORT = "club.zallalix.android.ui.fragment.manga.chapter.ChaptersListFragment.args.sort";

    public static final String BUNDLE_FINISHED = "club.zallalix.android.ui.fragment.ChaptersListFragment.bundle.load.end";

    /**
     * This is both the request size and the end test: any page shorter than this ends the list.
     */
    public static final int ITEMS_PER_PAGE = 20;

    /**
     * descending set to true selects Sort.DESC, and false selects Sort.ASC.
     */
    public static MGFragment newInstance(int id, String query, boolean descending) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);
        args.putString(ARGUMENT_QUERY, query);
        args.putBoolean(ARGUMENT_SORT, descending);
        MGFragment fragment = new ChaptersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A loading row stays at the bottom of the list while more pages may still come.
     */
    private View footerView;

    private ApiManager apiManager;

    /**
     * Set once the last page has arrived. It stops loadData, and after recreation it keeps the
     * footer from being added again.
     */
    private boolean finished;

    /**
     * True while a request is in flight. It is cleared by a full page or by forceDataLoad, so
     * after a lost connection only a retry resumes loading.
     */
    private boolean loading;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated with no parent because the ListView attaches it as a footer view
        // itself.
        footerView = inflater.inflate(R.layout.view_list_item_loading, null, false);
        return inflater.inflate(R.layout.fragment_chapters_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_retry).setOnClickListener(this);
        ListView listView = getListView();
        if (!finished) {
            // The footer is added before the new adapter is set below, since older platform
            // versions accept footers only before setAdapter.
            listView.addFooterView(footerView);
        }
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ChapterScrollListener());
        // A restored adapter keeps its items and skips loading. Otherwise the list starts empty
        // and fetches the first page at offset 0.
        if (!loadSavedListAdapter()) {
            ChaptersListAdapter adapter = new ChaptersListAdapter(getApplicationContext());
            setAdapter(adapter);
            showProgress();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChaptersListAdapter adapter = (ChaptersListAdapter) getAdapter();
        if (adapter != null) {
            // Reading progress may have changed while the screen was away, so it is synced from
            // the pages manager here.
            adapter.checkChangeData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_FINISHED, finished);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChaptersListAdapter adapter = (ChaptersListAdapter) getAdapter();
        // The footer row's position equals the item count, so this check keeps taps on the footer
        // from opening anything.
        if (adapter.getCount() > position) {
            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
            intent.putExtra(GalleryActivity.EXTRA_ID, adapter.getItem(position).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_retry:
                showProgress();
                // forceDataLoad clears the loading flag first, so the retry goes out even when the
                // failed request left it set.
                forceDataLoad();
                break;
        }
    }

    @Override
    public void success(List<Chapter> result) {
        ChaptersListAdapter adapter = (ChaptersListAdapter) getAdapter();
        // When the first page arrives, the progress view is swapped for the list content.
        if (adapter.isEmpty()) {
            showContent();
        }
        adapter.addAll(result); //add list to adapter
        // With 45 chapters the pages come back as 20, 20 and 5, and the 5 ends the list. With
        // exactly 40, a third request returns fewer than 20, even zero, and the list ends with the
        // footer removed.
        if (result.size() < ITEMS_PER_PAGE) {
            failure(Failure.NOTHING_FOUND);
        } else {
            loading = false;
        }
    }

    @Override
    public void failure(Failure failure) {
        // An empty adapter means the failure takes over the whole screen. Otherwise only the
        // footer reflects it.
        boolean isEmpty = getAdapter().isEmpty();
        switch (failure) {
            case NOTHING_FOUND:
                if (isEmpty) {
                    showEmpty();
                } else {
                    showFooterEnded();
                }
                finished = true;
                break;
            case LOST_CONNECTION:
                if (isEmpty) {
                    showMessage();
                } else {
                    showFooterMessage();
                }
                break;
        }
    }

    private void forceDataLoad() {
        loading = false;
        loadData();
    }

    private void loadData() {
        if (!loading && !finished) {
            loading = true;
            // Using the loaded count as the offset makes each request continue where the previous
            // page stopped.
            int offset = getAdapter().getCount();
            ChaptersListQuery query = new ChaptersListQuery.Builder(getArgumentId(), HttpManager.BASE_URL)
                    .setLimit(ITEMS_PER_PAGE)
                    .setOffset(offset)
                    .setQuery(getArgumentQuery())
                    .setSort(getArgumentSort())
                    .build();
            apiManager.getChapterList(query, this);
        }
    }

    private void showFooterEnded() {
        getListView().removeFooterView(footerView);
    }

    private void showFooterMessage() {
    }

    private int getArgumentId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException("use static method .newInstance(params)");
        }
        // -1 marks a missing id, so an id of -1 cannot be used.
        int id = arguments.getInt(ARGUMENT_ID, -1);
        if (id == -1) {
            throw new IllegalArgumentException("details identifier is not define");
        }
        return id;
    }

    private String getArgumentQuery() {
        Bundle arguments = getArguments();
        // Unlike the id and the sort, a missing query is allowed and passed on as null.
        return arguments == null ? null : arguments.getString(ARGUMENT_QUERY);
    }

    private Sort getArgumentSort() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException("use static method .newInstance(params)");
        }
        // When the key is absent, ascending order is used.
        boolean sort = arguments.getBoolean(ARGUMENT_SORT, false);
        return sort ? Sort.DESC : Sort.ASC;
    }

    private class ChapterScrollListener extends MGOnScrollListener {

        @Override
        public void onDataLoadRequest() {
            // Every scroll-triggered request goes through the loading and finished guards in
            // loadData.
            loadData();
        }
    }
}
