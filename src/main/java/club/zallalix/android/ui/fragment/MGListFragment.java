/*
 * Base list fragment that shows a ListView through a StatusSwitcher and can carry its adapter
 * across instance-state saves. onCreate reads the fragment's key back from the saved bundle or
 * makes a random one. When a subclass has called setHasSavedAdapter(true), onSaveInstanceState
 * stores that key and puts the adapter into a static cache shared by all instances. After
 * recreation, loadSavedListAdapter takes the adapter back out under the same key.
 */
package club.zallalix.android.ui.fragment;

import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import club.zallalix.android.util.StatusSwitcher;

import java.util.UUID;

public class MGListFragment extends MGFragment {

    public static final String BUNDLE_KEY = "club.zallalix.android.ui.fragment.MGListFragment.bundle.key";
    /**
     * Once more than 20 adapters are cached, the least recently used are evicted, and
     * loadSavedListAdapter then finds nothing for their keys.
     */
    public static final int RESTORE_CACHE_SIZE = 20;

    // Adapters kept across instance state saves, keyed by each fragment's key
    private static final LruCache<String, ListAdapter> restore =
            new LruCache<String, ListAdapter>(RESTORE_CACHE_SIZE);

    private String key;
    /**
     * Without this flag the key is not saved, so a recreated fragment gets a new key and finds
     * nothing in the cache.
     */
    private boolean saved;
    private StatusSwitcher switcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) key = savedInstanceState.getString(BUNDLE_KEY);
        if(key == null) key = UUID.randomUUID().toString();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getListView and the show methods need this switcher, so they work only from
        // onViewCreated on.
        switcher = new StatusSwitcher(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(saved) {
            outState.putString(BUNDLE_KEY, key);
            ListAdapter listAdapter = getAdapter();
            if(listAdapter != null) restore.put(key, listAdapter);
        }
    }

    protected final void setAdapter(ListAdapter listAdapter) {
        ListView listView = getListView();
        listView.setAdapter(listAdapter);
    }

    protected final ListAdapter getAdapter() {
        ListView listView = getListView();
        ListAdapter listAdapter = listView.getAdapter();
        // ListView wraps the set adapter in a HeaderViewListAdapter when headers or footers exist;
        // unwrapping it lets callers cast back to their own adapter type.
        return listAdapter == null ? null : listAdapter instanceof HeaderViewListAdapter ?
                ((HeaderViewListAdapter)listAdapter).getWrappedAdapter() : listAdapter;
    }

    protected final ListView getListView() {
        return (ListView) switcher.getContentView();
    }

    protected final void showContent() {
        switcher.changeStatus(StatusSwitcher.Status.CONTENT);
    }

    protected final void showProgress() {
        switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
    }

    protected final void showEmpty() {
        switcher.changeStatus(StatusSwitcher.Status.EMPTY);
    }

    protected final void showMessage() {
        switcher.changeStatus(StatusSwitcher.Status.MESSAGE);
    }

    protected void setHasSavedAdapter(boolean hasSavedAdapter) {
        this.saved = hasSavedAdapter;
    }

    /**
     * Each cached adapter is used at most once: it is removed even when empty. Returns true only
     * for a non-empty adapter, which is set and shown as content; on false the caller must build
     * and show its own adapter.
     */
    protected boolean loadSavedListAdapter() {
        ListAdapter listAdapter = restore.get(key);
        if(listAdapter != null) {
            restore.remove(key);
            if(!listAdapter.isEmpty()) {
                setAdapter(listAdapter);
                showContent();
                return true;
            }
        }
        return false;
    }

}
