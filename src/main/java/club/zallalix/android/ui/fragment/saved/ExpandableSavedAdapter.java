/*
 * Groups saved chapters by manga id for an expandable list: a group row shows a manga name with
 * its chapter count, a child row shows a chapter with page totals and a remove button. setData
 * rebuilds two structures together: groups holds the first chapter seen for each manga id, and
 * children maps that id to all of its chapters. Every lookup goes from a group position to that
 * representative chapter and then through the map. The remove button only calls the saved manager;
 * the adapter's own lists change only through setData.
 */
package club.zallalix.android.ui.fragment.saved;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.saved.SavedManager;
import club.zallalix.android.io.model.database.SavedChapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableSavedAdapter extends BaseExpandableListAdapter {

    /**
     * One representative chapter per manga id, in first-seen order; its index is the group
     * position.
     */
    private final List<SavedChapter> groups;
    /**
     * Keyed by manga id; setData creates an entry for every id it adds to groups.
     */
    private final Map<Integer, List<SavedChapter>> children;
    private final Context context;
    private final SavedManager savedManager;


    public ExpandableSavedAdapter(Context context) {
        this.groups = new ArrayList<>();
        this.children = new HashMap<>();
        // Only the application context is kept, so the adapter does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();

        ZallaLix app = (ZallaLix) context.getApplicationContext();
        // The cast requires the application object to be a ZallaLix.
        this.savedManager = (SavedManager) app.getContentManager(ContentManagers.SAVED_MANAGER);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SavedChapter group = groups.get(groupPosition);
        if (group == null) {
            return 0;
        }
        List<SavedChapter> group_children = children.get(group.getMangaId());
        if (group_children == null || group_children.isEmpty()) {
            return 0;
        }
        return group_children.size();
    }

    @Override
    public List<SavedChapter> getGroup(int groupPosition) {
        SavedChapter group = groups.get(groupPosition);
        if (group == null) {
            return null;
        }
        return children.get(group.getMangaId());
    }

    @Override
    public SavedChapter getChild(int groupPosition, int childPosition) {
        SavedChapter group = groups.get(groupPosition);
        if (group == null) {
            return null;
        }
        List<SavedChapter> group_children = children.get(group.getMangaId());
        if (group_children == null || group_children.isEmpty()) {
            return null;
        }
        // A childPosition past the end of the list throws IndexOutOfBoundsException.
        return group_children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        SavedChapter group = groups.get(groupPosition);
        // Group ids are manga ids and child ids are chapter ids; because hasStableIds returns
        // true, the list can match rows by these ids across data changes.
        return group == null ? 0 : group.getMangaId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        SavedChapter chapter = getChild(groupPosition, childPosition);
        return chapter == null ? 0 : chapter.getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.view_list_item_saved_expandable, parent, false);
            assert convertView != null;
        }
        SavedChapter chapter = groups.get(groupPosition);
        TextView mangaNameView = (TextView) convertView.findViewById(R.id.manga_name);
        // The group row takes its manga name from the first-seen chapter of that manga.
        mangaNameView.setText(chapter.getFirstMangaName());

        TextView chapterCountView = (TextView) convertView.findViewById(R.id.chapter_count);
        // For example, a manga with three saved chapters shows the count label followed by ": 3".
        chapterCountView.setText(context.getString(R.string.saved_chapter_count) + ": " + getChildrenCount(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.view_list_item_saved, parent, false);
            assert convertView != null;
        }
        SavedChapter chapter = getChild(groupPosition, childPosition);
        // Each bind makes a new listener with this row's positions, so a recycled view does not
        // keep the positions of the row it showed before.
        OnClickListener listener = new OnClickListener(groupPosition, childPosition);
        convertView.findViewById(R.id.action_remove_chapter).setOnClickListener(listener);
        TextView chapterNameView = (TextView) convertView.findViewById(R.id.chapter_name);
        chapterNameView.setText(chapter.getChapterName());

        TextView chapterPageCountView = (TextView) convertView.findViewById(R.id.chapter_page_count);
        chapterPageCountView.setText(context.getString(R.string.total_page) + ": " + chapter.getPagesCount());

        // Read progress shows only when the current page is nonzero, and it is capped at the page
        // count. Example: current page 4 of 10 shows 5, and current page 10 of 10 shows 10 rather
        // than 11. The GONE branch is needed because a recycled view may still have the line
        // visible.
        if (chapter.getCurrentPage() != 0) {
            TextView chapterPageView = (TextView) convertView.findViewById(R.id.chapter_current_page);

            int pages = chapter.getCurrentPage() + 1 > chapter.getPagesCount() ? chapter.getPagesCount() : chapter.getCurrentPage() + 1;
            chapterPageView.setText(context.getString(R.string.read_pages) + ": " + pages);
            chapterPageView.setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.chapter_current_page).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Input order decides both group order and child order. Example: chapters c1, c2, c3 with
     * manga ids 7, 3, 7 give groups [c1, c2] and children {7: [c1, c3], 3: [c2]}.
     */
    public void setData(List<SavedChapter> data) {
        groups.clear();
        children.clear();

        List<Integer> ids = new ArrayList<>();
        for (SavedChapter chapter : data) {
            if (!ids.contains(chapter.getMangaId())) {
                ids.add(chapter.getMangaId());
                groups.add(chapter);
                children.put(chapter.getMangaId(), new ArrayList<SavedChapter>());
            }
            children.get(chapter.getMangaId()).add(chapter);
        }
        notifyDataSetChanged();
    }


    /**
     * Holds the positions captured at bind time; the chapter is looked up from them only when the
     * click happens.
     */
    private class OnClickListener implements View.OnClickListener {

        private int groupPosition;
        private int childPosition;

        public OnClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            SavedChapter chapter = getChild(groupPosition, childPosition);
            switch (v.getId()) {
                case R.id.action_remove_chapter:
                    // The remove button is the only view this listener is attached to.
                    savedManager.removeChapter(chapter.getId());
                    break;
            }
        }
    }
}
