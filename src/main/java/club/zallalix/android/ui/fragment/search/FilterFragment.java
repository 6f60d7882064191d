/*
 * Lets the user build manga search parameters: a text query plus genres that are each marked
 * included, excluded or neutral, in a list fetched from the API. The genres request goes through
 * ApiManager and comes back to success or failure, which move the StatusSwitcher between progress,
 * content and message. The starting query and genre states come from the SearchParams argument,
 * and the clear-filter menu item resets the form back to them. Pressing Search collects the genre
 * states from the adapter into a new SearchParams and broadcasts it. A receiver, registered only
 * between onResume and onPause, can ask for the clear-filter item to be hidden, and a static field
 * carries the adapter across a save and restore so the list need not be fetched again.
 */
package club.zallalix.android.ui.fragment.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.io.manager.http.HttpManager;
import club.zallalix.android.io.manager.http.query.GenresListQuery;
import club.zallalix.android.io.model.Nameid;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.util.StatusSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment for search manga using filters. Contains all manga genes
 * for selection filter and EditText for explicit search query.
 *
 * @see club.zallalix.android.ui.fragment.search.SearchWrapperFragment
 */
public class FilterFragment
        extends MGFragment
        implements Callback<List<Nameid>>, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key of the SearchParams argument, set by newInstance(SearchParams) and read by
     * getSearchParams.
     */
    public static final String ARGUMENT_SEARCH_PARAMS = "club.zallalix.android.ui.fragment.search.FilterFragment.args.query";
    /**
     * Static, so it outlives this instance: set in onSaveInstanceState and consumed by the next
     * onViewCreated that has a saved state.
     */
    private static ListAdapter restore;
    private ApiManager apiManager;
    private StatusSwitcher switcher;
    /**
     * One-shot request from the broadcast to hide the clear-filter item; onCreateOptionsMenu
     * resets it after honoring it.
     */
    private boolean hideMenu;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra's value becomes hideMenu, and a missing extra counts as false; rebuilding
            // the menu afterwards is what makes onCreateOptionsMenu apply it.
            hideMenu = intent.getBooleanExtra(SearchWrapperFragment.MENU_VISIBLE_KEY, false);
            supportInvalidateOptionsMenu();
        }
    };

    /**
     * Without arguments, getSearchParams yields an empty SearchParams, so no starting query is
     * written into the field.
     */
    public static MGFragment newInstance() {
        return new FilterFragment();
    }

    public static MGFragment newInstance(SearchParams query) {
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_SEARCH_PARAMS, query);
        MGFragment fragment = new FilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        ZallaLix app = (ZallaLix) getApplicationContext();
        // The API manager is taken from the application once and reused by every loadData call,
        // including retries.
        apiManager = (ApiManager) app.getContentManager(ContentManagers.API_MANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.action_retry).setOnClickListener(this);
        view.findViewById(R.id.action_search).setOnClickListener(this);

        // Built before either branch below, because initListView and the request callbacks reach
        // their views through its content view.
        switcher = new StatusSwitcher(view);

        // Reuse the adapter saved at onSaveInstanceState, with no request, only when this view is
        // restored from that state; a new fragment loads with its own parameters. Clearing it after
        // use makes the next fresh view load from the network again.
        if (restore == null || savedInstanceState == null) {
            switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
            loadData();
        } else {
            initListView(restore);
            restore = null;
            switcher.changeStatus(StatusSwitcher.Status.CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only while the fragment is resumed, so broadcasts sent while it
        // is paused leave hideMenu unchanged.
        registerReceiver(receiver,
                new IntentFilter(SearchWrapperFragment.BROADCAST_FILTER_MENU_INVALIDATE));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the adapter now on the list, or null if the genres never loaded, for
        // onViewCreated of the recreated view.
        restore = getGenresAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_filter_menu, menu);

        // Before the view exists, the clear item keeps the visibility it was inflated with.
        final View v = getView();
        if (v != null) {
            final View p = (View) v.getParent();
            final MenuItem item = menu.findItem(R.id.action_clear_filter);

            // The item is hidden when a hide request is pending or the parent view is GONE;
            // clearing hideMenu here means the next menu rebuild shows it again if the parent is
            // visible.
            if (hideMenu || p.getVisibility() == View.GONE) {
                hideMenu = false;
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Restores the form to the fragment's starting parameters rather than to blank: the
            // field gets the argument query or an empty string, and genre states are recomputed
            // from the argument arrays.
            case R.id.action_clear_filter:
                SearchParams params = getSearchParams();

                String query;
                if (params.getQuery() != null) {
                    query = params.getQuery();
                } else {
                    query = "";
                }

                EditText editText = (EditText) switcher.getContentView().findViewById(R.id.query_field);
                editText.setText(query);

                GenresAdapter adapter = getGenresAdapter();
                // Before the genres load there is no adapter, so only the text is reset and the
                // item still counts as handled.
                if (adapter == null) {
                    result = true;
                    break;
                }

                adapter.setStateFromParams(params.getPositiveGenres(), params.getNegativeGenres());

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void success(List<Nameid> result) {
        // If getApplicationContext gives null, the result is dropped and the status view is left
        // as it was.
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }

        // Each Nameid becomes a Genre in the same order, which is the order the list shows.
        List<Genre> converted = new ArrayList<>();
        for (Nameid item : result) {
            converted.add(new Genre(item));
        }

        SearchParams params = getSearchParams();
        String query = params.getQuery();
        // A null query leaves whatever the field already holds.
        if (query != null) {
            EditText editText = (EditText) switcher.getContentView().findViewById(R.id.query_field);
            editText.setText(query);
        }

        GenresAdapter adapter = new GenresAdapter(context, converted);
        // Genres named in the argument arrays start marked, the same as after the clear-filter
        // item.
        adapter.setStateFromParams(params.getPositiveGenres(), params.getNegativeGenres());
        initListView(adapter);
        switcher.changeStatus(StatusSwitcher.Status.CONTENT);
    }

    private List<Integer> prepareGenres(Integer[] genres) {
        if (genres == null) {
            return null;
        }
        return Arrays.asList(genres);
    }

    @Override
    public void failure(Failure failure) {
        // Every failure shows the message with Retry.
        switch (failure) {
            case LOST_CONNECTION:
            default:
                switcher.changeStatus(StatusSwitcher.Status.MESSAGE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_retry:
                // Retry goes back to the progress status and repeats the genres request, whose
                // result again arrives at success or failure.
                switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
                loadData();
                break;
            case R.id.action_search:
                // Built from the current form, not from the arguments; getItems needs the genres
                // adapter, which exists only after success or a restore.
                SearchParams params = new SearchParams();
                List<Genre> negativeGenres = getItems(Genre.State.NEGATIVE);
                params.setNegativeGenres(getGenreIds(negativeGenres));
                List<Genre> positiveGenres = getItems(Genre.State.POSITIVE);
                params.setPositiveGenres(getGenreIds(positiveGenres));

                EditText editText = (EditText) switcher
                        .getContentView()
                        .findViewById(R.id.query_field);

                // Trims the text, turns each non-overlapping pair of spaces into one and
                // lowercases it, so "  Big  Sword " becomes "big sword".
                String query = editText
                        .getText()
                        .toString()
                        .trim()
                        .replaceAll("  ", " ")
                        .toLowerCase();
                // An empty field sends a null query rather than an empty string.
                if (query.isEmpty()) {
                    query = null;
                }
                params.setQuery(query);

                // The parameters reach the results screen only through this broadcast; the menu is
                // then rebuilt so the clear item can change its visibility.
                Intent intent = new Intent(SearchWrapperFragment.BROADCAST_SEARCH);
                intent.putExtra(SearchWrapperFragment.SEARCH_PARAMS_KEY, params);
                sendBroadcast(intent);
                supportInvalidateOptionsMenu();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each click cycles the genre from neutral to positive to negative and back to neutral;
        // the clicked row's icon is updated in place, and GenresAdapter.getView draws the same
        // icon from the state when rows are rebound.
        Genre genre = (Genre) parent.getItemAtPosition(position);

        switch (genre.getState()) {
            case NEUTRAL:
                ((ImageView) view
                        .findViewById(R.id.checkbox_image))
                        .setImageResource(R.drawable.widget_checkbox_positive);
                genre.setState(Genre.State.POSITIVE);
                break;
            case POSITIVE:
                ((ImageView) view
                        .findViewById(R.id.checkbox_image))
                        .setImageResource(R.drawable.widget_checkbox_negative);
                genre.setState(Genre.State.NEGATIVE);
                break;
            case NEGATIVE:
                ((ImageView) view
                        .findViewById(R.id.checkbox_image))
                        .setImageResource(R.drawable.widget_checkbox_neutral);
                genre.setState(Genre.State.NEUTRAL);
                break;
        }
    }

    /**
     * Ids keep the adapter's order; an empty list gives an empty array, not null, so a search
     * always carries both arrays.
     */
    private int[] getGenreIds(List<Genre> items) {
        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getId();
        }
        return ids;
    }

    /**
     * Scans every genre in the adapter and keeps those in the given state, in list order.
     */
    private List<Genre> getItems(Genre.State state) {
        List<Genre> result = new ArrayList<>();

        GenresAdapter adapter = getGenresAdapter();
        List<Genre> genres = adapter.getGenres();
        for (Genre genre : genres) {
            if (genre.getState() == state) {
                result.add(genre);
            }
        }

        return result;
    }

    /**
     * The click listener is set here so both a freshly loaded adapter and a restored one respond
     * to clicks.
     */
    private void initListView(ListAdapter adapter) {
        ListView listView = (ListView) switcher.getContentView().findViewById(R.id.genres_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Returns null until an adapter has been set on the list.
     */
    private GenresAdapter getGenresAdapter() {
        ListView listView = (ListView) switcher.getContentView().findViewById(R.id.genres_list);
        return (GenresAdapter) listView.getAdapter();
    }

    /**
     * The answer comes back to this fragment's success or failure through the Callback interface.
     */
    private void loadData() {
        GenresListQuery request = new GenresListQuery.Builder(HttpManager.BASE_URL).build();
        apiManager.getGenresList(request, this);
    }

    /**
     * Never returns null: missing arguments or a missing parcel give an empty SearchParams whose
     * query and arrays are null.
     */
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
}
