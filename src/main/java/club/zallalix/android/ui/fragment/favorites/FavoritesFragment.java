/*
 * Shows the user's favorite manga in a list and opens the details screen for a tapped item. The
 * adapter survives recreation through the cache in MGListFragment; otherwise an empty adapter is
 * made and progress is shown. Each onResume asks the favorites manager for the list again. The
 * manager answers through success or failure, which refill or empty the same adapter.
 */
package club.zallalix.android.ui.fragment.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.FavoritesManager;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.ui.activity.MangaDetailsActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.MGListFragment;
import club.zallalix.android.ui.fragment.navigation.NavigationFragment;

import java.util.List;

public class FavoritesFragment extends MGListFragment implements Callback<List<Manga>>, AdapterView.OnItemClickListener, View.OnClickListener {

    public static MGFragment newInstance() { return new FavoritesFragment(); }

    private FavoritesManager favoritesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that onSaveInstanceState stores this fragment's key and adapter.
        setHasSavedAdapter(true);
        // Assumes the application class is ZallaLix.
        ZallaLix app = (ZallaLix)getApplicationContext();
        favoritesManager = (FavoritesManager) app.getContentManager(ContentManagers.FAVORITES_MANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.favorite);

        view.findViewById(R.id.action_show_search).setOnClickListener(this);
        getListView().setOnItemClickListener(this);

        // A restored non-empty adapter is already showing content; only a fresh adapter shows
        // progress and waits for success.
        if(!loadSavedListAdapter()) {
            FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getApplicationContext());
            setAdapter(favoriteAdapter);
            showProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is requested again after returning from another
        // screen, and a restored adapter is refreshed too.
        favoritesManager.getFavoritesList(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoriteAdapter favoriteAdapter = (FavoriteAdapter)getAdapter();
        // Positions at or beyond the item count, e.g. position 3 with 3 items, are ignored.
        if(favoriteAdapter.getCount() > position) {
            Intent intent = new Intent(getApplicationContext(), MangaDetailsActivity.class);
            intent.putExtra(MangaDetailsActivity.EXTRA_DETAILS_ID,
                    favoriteAdapter.getItem(position).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_show_search:
                // Sent through the host activity, so nothing is sent while detached.
                sendBroadcast(new Intent(NavigationFragment.BROADCAST_SHOW_SEARCH));
                break;
        }
    }

    @Override
    public void success(List<Manga> result) {
        FavoriteAdapter favoriteAdapter = (FavoriteAdapter)getAdapter();
        // Switches to content only while the adapter has no items, i.e. from progress or from
        // empty; a list already showing content is left as it is.
        if(favoriteAdapter.isEmpty()) showContent();
        // Replacing rather than appending keeps repeated loads on each resume from stacking up the
        // same items.
        favoriteAdapter.clear();
        favoriteAdapter.addAll(result);
        favoriteAdapter.notifyDataSetChanged();
    }

    @Override
    public void failure(Failure failure) {
        // Only NOTHING_FOUND changes the screen. Other failures leave the current state, including
        // progress. The old items go, so a later result shows content again.
        switch (failure) {
            case NOTHING_FOUND:
                ((FavoriteAdapter) getAdapter()).clear();
                showEmpty();
                break;
        }
    }

}
