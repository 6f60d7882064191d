/*
 * Shows saved chapters grouped by manga in an expandable list, with a StatusSwitcher moving
 * between progress, content and empty states. Each resume asks the saved manager for the list, and
 * so does each saved-manager broadcast received while resumed; results reach the adapter through
 * the Callback methods. Tapping a chapter opens GalleryActivity for it, and the search button
 * broadcasts to the navigation host. The adapter survives a state save through a static field,
 * which the next onViewCreated takes and then clears.
 */
package club.zallalix.android.ui.fragment.saved;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.saved.SavedManager;
import club.zallalix.android.io.model.database.SavedChapter;
import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.navigation.NavigationFragment;
import club.zallalix.android.util.StatusSwitcher;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSavedFragment extends MGFragment implements Callback<List<SavedChapter>>,
        View.OnClickListener, ExpandableListView.OnChildClickListener {

    private StatusSwitcher switcher;
    /**
     * Static, so the adapter outlives this fragment instance: onSaveInstanceState sets it and the
     * next onViewCreated uses it once.
     */
    private static ExpandableSavedAdapter adapter;
    private SavedManager savedManager;


    public static MGFragment newInstance() {
        return new ExpandableSavedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZallaLix app = (ZallaLix) getApplicationContext();
        savedManager = (SavedManager) app.getContentManager(ContentManagers.SAVED_MANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expandable_saved_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(R.string.saved);

        view.findViewById(R.id.action_show_search).setOnClickListener(this);

        switcher = new StatusSwitcher(view);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.content);
        listView.setOnChildClickListener(this);

        // With no kept adapter, a fresh empty one is set and progress shows until the first
        // result. A kept adapter already has rows, so content shows at once. Clearing the field
        // means it is reused only once.
        if (adapter == null) {
            listView.setAdapter(new ExpandableSavedAdapter(getApplicationContext()));
            switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
        } else {
            listView.setAdapter(adapter);
            adapter = null;
            switcher.changeStatus(StatusSwitcher.Status.CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the adapter from the current list view, so this needs onViewCreated to have run.
        adapter = getAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asking on every resume reloads the list when the screen is shown again; the answer comes
        // through success or failure.
        savedManager.getSavedList(this);
        registerReceiver(receiver, new IntentFilter(SavedManager.BROADCAST_SAVED_MANAGER));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void success(List<SavedChapter> result) {
        ExpandableSavedAdapter adapter = getAdapter();
        // isEmpty is checked before setData, so the switch to content happens only when the
        // adapter had no groups, such as the first result after progress or after the empty state.
        if (adapter.isEmpty()) {
            switcher.changeStatus(StatusSwitcher.Status.CONTENT);
        }
        adapter.setData(result);
    }

    @Override
    public void failure(Failure failure) {
        // Only NOTHING_FOUND changes the status. Any other failure leaves the current status as it
        // is. The old rows go, so a later result shows content again.
        switch (failure) {
            case NOTHING_FOUND:
                getAdapter().setData(new ArrayList<SavedChapter>());
                switcher.changeStatus(StatusSwitcher.Status.EMPTY);
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        SavedChapter chapter = getAdapter().getChild(groupPosition, childPosition);
        // Returning false for a position with no chapter leaves the click to the list's default
        // handling.
        if (chapter == null) {
            return false;
        }
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        // The gallery receives the chapter id as EXTRA_ID.
        intent.putExtra(GalleryActivity.EXTRA_ID, chapter.getId());
        startActivity(intent);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_show_search:
                sendBroadcast(new Intent(NavigationFragment.BROADCAST_SHOW_SEARCH));
                break;
        }
    }

    private ExpandableSavedAdapter getAdapter() {
        // The cast needs the switcher's content view to be the ExpandableListView, and that list's
        // adapter to be an ExpandableSavedAdapter.
        return (ExpandableSavedAdapter) ((ExpandableListView) switcher.getContentView()).getExpandableListAdapter();
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any saved-manager broadcast triggers a full reload of the list.
            savedManager.getSavedList(ExpandableSavedFragment.this);
        }
    };
}
