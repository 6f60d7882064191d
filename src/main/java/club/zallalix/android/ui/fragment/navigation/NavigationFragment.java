/*
 * Hosts a navigation drawer around a content container and swaps screen fragments into that
 * container. onViewCreated wires the drawer toggle to the toolbar and shows the search screen
 * first. After that, drawer item selections, and broadcasts received on BROADCAST_SHOW_SEARCH
 * while resumed, replace the container's fragment. A back press first closes an open drawer, then
 * goes to the base class, and otherwise needs a second press within a short window before it is
 * let through.
 */
package club.zallalix.android.ui.fragment.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.about.AboutFragment;
import club.zallalix.android.ui.fragment.favorites.FavoritesFragment;
import club.zallalix.android.ui.fragment.saved.ExpandableSavedFragment;
import club.zallalix.android.ui.fragment.saved.SavedQueueFragment;
import club.zallalix.android.ui.fragment.search.SearchWrapperFragment;
import club.zallalix.android.ui.fragment.settings.SettingsFragment;
import club.zallalix.android.util.MGToast;
import club.zallalix.android.util.Util;

public class NavigationFragment extends MGFragment
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent action that brings back the search screen; ExpandableSavedFragment sends it from its
     * search button.
     */
    public static final String BROADCAST_SHOW_SEARCH =
            "club.zallalix.android.ui.fragment.navigation.NavigationFragment.broadcast";

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    /**
     * Wall-clock milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first unhandled press always shows the hint.
     */
    private long last_back_pressed;


    public static MGFragment newInstance() {
        return new NavigationFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = getAppCompatActivity();

        NavigationView navigation = (NavigationView) view.findViewById(R.id.navigation_view);
        navigation.setNavigationItemSelectedListener(this);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.widget_toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        toggle = new DrawerToggle(
                activity, drawer, toolbar, 0, 0);

        // Registering the toggle as drawer listener lets its indicator follow drawer slides;
        // syncState then aligns the indicator with the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Search is the first content screen shown in the container.
        showFragmentWithCheck(R.id.drawer_content_container, SearchWrapperFragment.newInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so a broadcast sent while
        // this fragment is paused swaps no screen; these two calls must stay paired.
        registerReceiver(receiver, new IntentFilter(BROADCAST_SHOW_SEARCH));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item (the drawer indicator); anything it does
        // not handle falls through to the base class.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each screen item builds a fresh fragment, closes the drawer and replaces the container's
        // content, and returning true marks the item handled. An id with no case throws, so every
        // item added to the navigation menu needs a case here.
        MGFragment fragment;
        switch (menuItem.getItemId()) {
            case R.id.search:
                fragment = SearchWrapperFragment.newInstance();
                break;
            case R.id.bookmarks:
                fragment = FavoritesFragment.newInstance();
                break;
            case R.id.download:
                fragment = ExpandableSavedFragment.newInstance();
                break;
            case R.id.queue:
                fragment = SavedQueueFragment.newInstance();
                break;
            case R.id.settings:
                fragment = SettingsFragment.newInstance();
                break;
            case R.id.about:
                fragment = AboutFragment.newInstance();
                break;
            case R.id.vk:
                // This item opens an external page through Util.site and returns early, so the
                // drawer stays open and the current screen is kept.
                Util.site(getAppCompatActivity(), "http://vk.com/example_group");
                return true;
            default:
                throw new IllegalArgumentException();
        }
        drawer.closeDrawer(Gravity.START);
        showFragment(R.id.drawer_content_container, fragment);
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // An open start drawer consumes the back press by closing.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return true;
        }
        // When the base class does not consume the press, the double-press check below decides.
        boolean result = super.onBackPressed();
        if (!result) {
            // A second press within 1.5 seconds lets the back press through
            if (System.currentTimeMillis() - last_back_pressed < 1500L) {
                // Returning false lets the host handle the press. Example: a press at 10000 ms
                // records 10000 and shows the hint; a press at 11000 ms is 1000 ms later and
                // passes through, while one at 12000 ms is 2000 ms later and shows the hint again.
                return false;
            }
            last_back_pressed = System.currentTimeMillis();
            Context context = getApplicationContext();
            // last_back_pressed is already updated here, but with no context the hint cannot be
            // shown, so the press passes through at once.
            if (context == null) {
                return false;
            }
            MGToast.makeText(context, R.string.click_twice_to_close, Toast.LENGTH_SHORT).show();
            result = true;
        }
        return result;
    }


    /**
     * Created with the fragment, so the same receiver instance is both registered in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFragment(R.id.drawer_content_container, SearchWrapperFragment.newInstance());
        }
    };
}
