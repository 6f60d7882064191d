/*
 * Looks up the search container, the query field and the clear button once from the wrapper's
 * layout, so the fragment can reuse them.
 */
package club.zallalix.android.ui.fragment.manga.chapters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import club.zallalix.android.R;

class ViewHolder {

    private final View searchContainer;

    private final EditText queryField;

    private final ImageView clearSearch;

    ViewHolder(View ancestor) {
        searchContainer = ancestor.findViewById(R.id.search_container);
        // The casts require these ids to be an EditText and an ImageView, or a subclass of each,
        // in the layout.
        queryField = (EditText) ancestor.findViewById(R.id.query_field);
        clearSearch = (ImageView) ancestor.findViewById(R.id.action_clear_search);
    }

    public View getSearchContainer() {
        return searchContainer;
    }

    public EditText getQueryField() {
        return queryField;
    }

    public ImageView getClearSearch() {
        return clearSearch;
    }
}
