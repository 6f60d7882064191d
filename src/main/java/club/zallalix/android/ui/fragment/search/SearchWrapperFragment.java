/*
 * Hosts a filter panel and a result panel on one screen, and puts a new SearchFragment in the
 * result panel whenever a search broadcast arrives. The filter panel is shown or hidden with a
 * popup animation from the menu action or Back, and its visible state survives recreation through
 * the saved instance state. The receiver is registered only between onResume and onPause, so a
 * search broadcast sent while paused is not received. Each show or hide sends a menu-invalidate
 * broadcast, and the first show ever also opens a one-time message dialog.
 */
package club.zallalix.android.ui.fragment.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.util.MGAnimationListener;

public class SearchWrapperFragment extends MGFragment {
    public static final String BROADCAST_SEARCH = "club.zallalix.android.ui.fragment.search.SearchWrapperFragment.search.broadcast";
    public static final String BROADCAST_FILTER_MENU_INVALIDATE = "club.zallalix.android.ui.fragment.search.SearchWrapperFragment.invalidate.broadcast";
    public static final String SEARCH_PARAMS_KEY = "club.zallalix.android.ui.fragment.search.FilterFragment.params.key";
    public static final String FILTER_VISIBLE_KEY = "club.zallalix.android.ui.fragment.search.FilterFragment.filter.visible.key";
    public static final String MENU_VISIBLE_KEY = "club.zallalix.android.ui.fragment.search.FilterFragment.menu.visible.key";
    public static final String SETTING_APP_FIRST_SHOW_FILTERS = "club.zallalix.android.ui.fragment.search.FilterFragment.preference.first.show.filters";

    /**
     * Reads SearchParams from SEARCH_PARAMS_KEY, places a fresh SearchFragment built from them in
     * the result container, then hides the filter panel so the results can be seen. It reads root,
     * which onViewCreated has already set by the time onResume registers this receiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SearchParams params = intent.getParcelableExtra(SEARCH_PARAMS_KEY);
            showFragment(R.id.result_fragment_container, SearchFragment.newInstance(params));

            View search = root.findViewById(R.id.search_fragment_container);
            hideView(search);
        }
    };

    /**
     * Set in onViewCreated; every lookup of the filter container goes through this view.
     */
    private View root;

    public static MGFragment newInstance() {
        return new SearchWrapperFragment();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(R.string.manga_catalog);
        root = view;

        // A missing key reads as false, so the panel keeps its inflated visibility unless the
        // saved state recorded it as visible; the restore uses no animation and sends no
        // broadcast.
        if (savedInstanceState != null) {
            boolean filtersVisible = savedInstanceState.getBoolean(FILTER_VISIBLE_KEY);
            if (filtersVisible) {
                root.findViewById(R.id.search_fragment_container).setVisibility(View.VISIBLE);
            }
        }
        SearchParams defaultParams = new SearchParams();
        // The same params object feeds both the filter form and the first result list, so both
        // start with these genre ids excluded.
        defaultParams.setNegativeGenres(new int[]{9, 12, 22, 32, 33, 35, 48});

        showFragmentWithCheck(R.id.search_fragment_container, FilterFragment.newInstance(defaultParams));
        showFragmentWithCheck(R.id.result_fragment_container, SearchFragment.newInstance(defaultParams));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        View search = root.findViewById(R.id.search_fragment_container);
        // Only the visible case is written; a hidden panel leaves the key absent, which
        // onViewCreated reads as false.
        if (search.getVisibility() == View.VISIBLE) {
            outState.putBoolean(FILTER_VISIBLE_KEY, true);
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // fragment is resumed.
        registerReceiver(receiver, new IntentFilter(BROADCAST_SEARCH));
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_show_search:
                View search = root.findViewById(R.id.search_fragment_container);
                // The test is for GONE, and hideView sets GONE only when its exit animation ends,
                // so a tap during that animation still sees VISIBLE and starts another hide.
                if (search.getVisibility() == View.GONE) {
                    showView(search);
                } else {
                    hideView(search);
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onBackPressed() {
        // The parent handler gets the press first; only if it does not consume it is a visible
        // filter panel closed, and true is returned so the press goes no further.
        boolean result = super.onBackPressed();

        if (!result) {
            View search = root.findViewById(R.id.search_fragment_container);
            if (search.getVisibility() == View.VISIBLE) {
                hideView(search);
                result = true;
            }
        }

        return result;
    }

    private void showView(View view) {
        Context context = getApplicationContext();
        // With no context, nothing happens: no dialog, no animation, no visibility change and no
        // broadcast.
        if (context != null) {
            showDialog((ZallaLix) context);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter);
            // Visibility is set before the enter animation starts so the view is drawn while it
            // animates in.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);

            // The show broadcast carries no MENU_VISIBLE_KEY, while the hide broadcast sets it to
            // true, so a receiver can tell the two apart by that extra.
            Intent intent = new Intent(BROADCAST_FILTER_MENU_INVALIDATE);
            sendBroadcast(intent);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showDialog(ZallaLix context) {
        SharedPreferences preferences = context.getSettings();
        boolean appFirstLoad = preferences.getBoolean(SETTING_APP_FIRST_SHOW_FILTERS, true);
        if (appFirstLoad) {
            preferences.edit().putBoolean(SETTING_APP_FIRST_SHOW_FILTERS, false).apply();
            new DialogMessageFragment().show(getChildFragmentManager(), "message");
        }
    }

    private void hideView(final View view) {
        Context context = getApplicationContext();
        if (context != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_popup_exit);
            // GONE is applied only when the exit animation ends, so the view stays visible while
            // it animates out.
            animation.setAnimationListener(new MGAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(animation);

            Intent intent = new Intent(BROADCAST_FILTER_MENU_INVALIDATE);
            intent.putExtra(MENU_VISIBLE_KEY, true);
            sendBroadcast(intent);
        }
    }
}
