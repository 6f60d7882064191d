/*
 * Lists chapters waiting in the download queue, with menu items that set a status through the
 * queue manager without naming a chapter. It fetches the queue on every resume, and again on each
 * queue-manager broadcast received while resumed. success refills the QueueAdapter, and
 * NOTHING_FOUND clears it and shows the empty state. The base list fragment keeps the adapter when
 * the view is recreated, so progress shows only when a new adapter is made.
 */
package club.zallalix.android.ui.fragment.saved;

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

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.saved.SavedQueueManager;
import club.zallalix.android.io.model.database.QueueChapter;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.MGListFragment;

import java.util.List;

public class SavedQueueFragment extends MGListFragment implements Callback<List<QueueChapter>> {

    private SavedQueueManager savedQueueManager;


    public static MGFragment newInstance() {
        return new SavedQueueFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Lets the base class keep the adapter across view recreation; loadSavedListAdapter below
        // returns false when none was kept.
        setHasSavedAdapter(true);

        ZallaLix app = (ZallaLix) getApplicationContext();
        savedQueueManager = (SavedQueueManager) app.getContentManager(ContentManagers.SAVED_QUEUE_MANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_queue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(R.string.saved_queue);

        // A fresh adapter starts empty, so progress shows until the first result.
        if (!loadSavedListAdapter()) {
            setAdapter(new QueueAdapter(getApplicationContext()));
            showProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        savedQueueManager.getQueueList(this);
        registerReceiver(receiver, new IntentFilter(SavedQueueManager.BROADCAST_SAVED_QUEUE_MANAGER));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.saved_queue_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_pause:
                // These menu actions use the setStatus overload without a chapter id, unlike the
                // per-row toggle in QueueAdapter.
                savedQueueManager.setStatus(QueueChapter.Status.PAUSE);
                break;
            case R.id.action_start:
                savedQueueManager.setStatus(QueueChapter.Status.LOAD);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void success(List<QueueChapter> result) {
        QueueAdapter adapter = (QueueAdapter) getAdapter();
        // An empty adapter means progress or the empty state was showing, so the first rows switch
        // the view to content.
        if (adapter.isEmpty()) {
            showContent();
        }
        // The whole list is replaced rather than appended to, so a chapter dropped from the queue
        // disappears on the next result.
        adapter.clear();
        adapter.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void failure(Failure failure) {
        switch (failure) {
            case NOTHING_FOUND:
                QueueAdapter adapter = (QueueAdapter) getAdapter();
                // Guards against failure arriving when no adapter is set.
                if (adapter != null) {
                    adapter.clear();
                }
                showEmpty();
                break;
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any queue-manager broadcast triggers a full reload of the queue.
            savedQueueManager.getQueueList(SavedQueueFragment.this);
        }
    };
}
