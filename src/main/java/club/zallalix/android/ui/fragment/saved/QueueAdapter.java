/*
 * Binds queued download chapters to rows, each with a remove button and a control that shows load
 * progress and pauses or resumes. A row shows the chapter's status as an icon and text, its manga
 * and chapter names, and how many pages have loaded. Clicks go to the queue manager; this adapter
 * never edits its own items, and SavedQueueFragment replaces them.
 */
package club.zallalix.android.ui.fragment.saved;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.saved.SavedQueueManager;
import club.zallalix.android.io.model.database.QueueChapter;
import club.zallalix.android.ui.widget.SavedQueueButton;

class QueueAdapter extends ArrayAdapter<QueueChapter> {

    private final SavedQueueManager savedQueueManager;


    QueueAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context.getApplicationContext(), 0);

        ZallaLix app = (ZallaLix) context.getApplicationContext();
        // The cast requires the application object to be a ZallaLix.
        this.savedQueueManager = (SavedQueueManager) app.getContentManager(ContentManagers.SAVED_QUEUE_MANAGER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.view_list_item_saved_queue, parent, false);
            assert convertView != null;
        }
        QueueChapter item = getItem(position);
        // A new listener per bind holds this row's current position, since views are recycled.
        OnClickListener listener = new OnClickListener(position);
        SavedQueueButton actionControl = (SavedQueueButton) convertView.findViewById(R.id.action_download_control);
        convertView.findViewById(R.id.action_remove_chapter).setOnClickListener(listener);
        actionControl.setOnClickListener(listener);
        // Only LOAD and PAUSE set the icon and status text; for any other status the row keeps
        // what the recycled view last showed.
        switch (item.getStatus()) {
            case LOAD:
                actionControl.setImageResource(R.drawable.ic_action_pause_orange);
                ((TextView) convertView.findViewById(R.id.chapter_load_status)).setText("Идет загрузка");
                break;
            case PAUSE:
                actionControl.setImageResource(R.drawable.ic_action_play_orange);
                ((TextView) convertView.findViewById(R.id.chapter_load_status)).setText("Приостановлено");
                break;
        }
        ((TextView) convertView.findViewById(R.id.manga_name)).setText(item.getFirstMangaName());
        ((TextView) convertView.findViewById(R.id.chapter_name)).setText(item.getChapterName());
        actionControl.setMax(item.getPagesCount());
        // A load page of 0 shows no progress; otherwise one is added. Example: load page 4 shows
        // 5, and load page 9 of 10 pages shows 10.
        actionControl.setCurrent(item.getCurrentLoadPage() > 0 ? item.getCurrentLoadPage() + 1 : 0);
        return convertView;
    }


    private class OnClickListener implements View.OnClickListener {
        private int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            QueueChapter chapter = getItem(position);
            switch (v.getId()) {
                case R.id.action_remove_chapter:
                    savedQueueManager.remove(chapter.getId());
                    break;
                case R.id.action_download_control:
                    changeStatus(chapter);
                    break;
            }
        }

        /**
         * Toggles this one chapter between LOAD and PAUSE, and ignores any other status. The row
         * shows the new state only once the adapter's items are replaced.
         */
        private void changeStatus(QueueChapter chapter) {
            switch (chapter.getStatus()) {
                case LOAD:
                    savedQueueManager.setStatus(chapter.getId(), QueueChapter.Status.PAUSE);
                    break;
                case PAUSE:
                    savedQueueManager.setStatus(chapter.getId(), QueueChapter.Status.LOAD);
                    break;
            }
        }
    }
}
