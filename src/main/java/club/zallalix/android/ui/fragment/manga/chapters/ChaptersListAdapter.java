/*
 * Binds Chapter items to list rows that show the chapter name, its page count, its reading
 * progress and a save or remove button. The three managers are fetched once from the application
 * and shared by row binding, the click listener and the progress refresh. Tapping the button
 * either queues the chapter for saving or deletes it from both the saved store and the queue,
 * flips the chapter's saved flag and redraws the list. checkChangeData re-reads each chapter's
 * current page on a background thread and posts a redraw to the main thread only when some page
 * differs.
 */
package club.zallalix.android.ui.fragment.manga.chapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.api.PagesManager;
import club.zallalix.android.io.manager.saved.SavedManager;
import club.zallalix.android.io.manager.saved.SavedQueueManager;
import club.zallalix.android.io.model.Chapter;

class ChaptersListAdapter extends ArrayAdapter<Chapter> {


    private final ZallaLix app;
    private final PagesManager pagesManager;
    private final SavedManager savedManager;
    private final SavedQueueManager savedQueueManager;

    ChaptersListAdapter(Context context) {
        // Resource id 0 is never used, because getView inflates its own row layout.
        super(context.getApplicationContext(), 0);
        // The cast requires the application class to be ZallaLix, or construction throws
        // ClassCastException.
        app = (ZallaLix) context.getApplicationContext();
        pagesManager = (PagesManager) app.getContentManager(ContentManagers.PAGES_MANAGER);
        savedManager = (SavedManager) app.getContentManager(ContentManagers.SAVED_MANAGER);
        savedQueueManager = (SavedQueueManager) app.getContentManager(ContentManagers.SAVED_QUEUE_MANAGER);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed so the row gets its layout params, but attachToRoot is false
            // because the ListView attaches rows itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_chapter, parent, false);
            assert convertView != null;
        }
        Chapter chapter = getItem(position);
        ((TextView) convertView.findViewById(R.id.chapter_name)).setText(chapter.getChapterName());
        ((TextView) convertView.findViewById(R.id.chapter_page_count)).setText(
                getContext().getString(R.string.total_page) + ": " + chapter.getPagesCount());

        // A current page of 0 counts as not started, so no progress is shown.
        if (chapter.getCurrentPage() != 0) {
            TextView currentPage = ((TextView) convertView.findViewById(R.id.chapter_current_page));
            // The stored page is shown plus one and capped at the page count. With 20 pages, a
            // stored 5 shows 6 and a stored 20 shows 20 rather than 21.
            int page = chapter.getCurrentPage() + 1;
            if (page > chapter.getPagesCount()) {
                page = chapter.getPagesCount();
            }
            currentPage.setText(getContext().getString(R.string.read_pages) + ": " + page);
            currentPage.setVisibility(View.VISIBLE);
        } else {
            // Hiding the progress explicitly matters because a recycled row may still show the
            // previous chapter's progress.
            convertView.findViewById(R.id.chapter_current_page).setVisibility(View.GONE);
        }

        ImageButton button = (ImageButton) convertView.findViewById(R.id.action_saved);
        // A fresh listener on each bind carries this row's current position, so a recycled button
        // always acts on the chapter now shown.
        OnClickListener listener = new OnClickListener(position);
        button.setOnClickListener(listener);
        if (chapter.isSaved()) {
            button.setImageResource(R.drawable.ic_action_remove);
        } else {
            button.setImageResource(R.drawable.ic_action_download);
        }
        return convertView;
    }

    /**
     * Call this when the screen returns, so progress changed elsewhere reaches the rows.
     */
    public void checkChangeData() {
        app.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                boolean isChanged = false;
                synchronized (this) {
                    for (int i = 0; i < getCount(); i++) {
                        Chapter chapter = getItem(i);
                        // The page is looked up off the main thread, and the new value is written
                        // straight into the shared Chapter object.
                        int page = pagesManager.getCurrentPage(chapter.getId());
                        if (chapter.getCurrentPage() != page) {
                            chapter.setCurrentPage(page);
                            isChanged = true;
                        }
                    }
                }
                if (isChanged) {
                    // notifyDataSetChanged has to run on the main thread, and it is posted only
                    // when at least one page changed.
                    app.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });

                }
            }
        });
    }


    private class OnClickListener implements View.OnClickListener {

        private int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_saved:
                    final Chapter chapter = getItem(position);
                    if (chapter.isSaved()) {
                        // Removing deletes the saved copy and also any pending queue entry for the
                        // same id.
                        savedManager.removeChapter(chapter.getId());
                        savedQueueManager.remove(chapter.getId());
                        chapter.setSaved(false);
                        notifyDataSetChanged();
                    } else {
                        // Saving only enqueues the chapter, yet the flag is set at once, so the
                        // icon switches to remove before the download finishes.
                        savedQueueManager.put(chapter);
                        chapter.setSaved(true);
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
