/*
 * Hosts a manga card as a two-page pager, description then chapters, built in onViewCreated with a
 * child fragment manager and the id from the arguments. While resumed it listens for the
 * show-chapters broadcast from the description page and then scrolls to the chapters tab. Back and
 * the toolbar home button first leave the chapters tab for the description tab, and only after
 * that fall through to closing. The toolbar title is hidden on the description page and shown on
 * the chapters page.
 */
package club.zallalix.android.ui.fragment.manga.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

public class MangaFragment extends MGFragment implements ViewPager.OnPageChangeListener {

    public static final String ARGUMENT_ID = "club.zallalix.android.ui.fragment.manga.card.MangaFragment.args.id";

    private ViewHolder holder;
    /**
     * Created with the fragment but only registered between onResume and onPause; holder is set in
     * onViewCreated before that, so it is non-null when a broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            holder.getViewPager().setCurrentItem(DetailsPagerAdapter.MANGA_CHAPTERS_FRAGMENT, true);
        }
    };

    public static MGFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);

        MGFragment fragment = new MangaFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manga, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.widget_toolbar);

        // Installs the layout's own toolbar as the action bar, with an up arrow and no title since
        // the description page is shown first.
        setSupportActionBar(toolbar);
        setDisplayHomeAsUpEnabled(true);
        setDisplayShowTitleEnabled(false);

        holder = new ViewHolder(view);

        // A child manager ties the page fragments to this fragment's lifecycle rather than to the
        // activity's.
        FragmentManager manager = getChildFragmentManager();
        DetailsPagerAdapter adapter = new DetailsPagerAdapter(getDetailId(), manager);

        holder.getViewPager().setAdapter(adapter);
        holder.getViewPager().setOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the unregister in onPause, so broadcasts only move the pager while this
        // fragment is resumed.
        registerReceiver(receiver, new IntentFilter(MangaDetailFragment.BROADCAST_SHOW_CHAPTERS));
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back: if onBackPressed does not consume it, as on the
                // description page, the fragment finishes.
                if (!onBackPressed()) {
                    finish();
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
        // The parent handler gets the first chance; only if it declines does the pager step from
        // chapters back to description, and a press on the description page returns false.
        boolean pressed = super.onBackPressed();
        if (!pressed) {
            ViewPager viewPager = holder.getViewPager();
            switch (viewPager.getCurrentItem()) {
                case DetailsPagerAdapter.MANGA_CHAPTERS_FRAGMENT:
                    viewPager.setCurrentItem(DetailsPagerAdapter.MANGA_DESCRIPTION_FRAGMENT, true);
                    pressed = true;
                    break;
            }
        }
        return pressed;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case DetailsPagerAdapter.MANGA_DESCRIPTION_FRAGMENT:
                setDisplayShowTitleEnabled(false);
                break;
            case DetailsPagerAdapter.MANGA_CHAPTERS_FRAGMENT:
                setDisplayShowTitleEnabled(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private int getDetailId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException("use static method .newInstance(params)");
        }
        // Same -1 "not set" rule as in MangaDetailFragment, so an id of -1 is rejected.
        int id = arguments.getInt(ARGUMENT_ID, -1);
        if (id == -1) {
            throw new IllegalArgumentException("details identifier is not define");
        }
        return id;
    }
}
