/*
 * Hosts a chapter list fragment under a search field and a sort toggle, all for one id taken from
 * its arguments. The list fragment reads its query and order only from its creation arguments. So
 * each change, whether a search action, clearing the field or flipping the order, builds a new
 * list fragment with the current values. The sort menu item is shown only while the query is
 * empty, and the menu is rebuilt after each refresh to follow that. Back first goes to the parent
 * handling, then closes an open search bar. The order survives recreation through saved state.
 */
package club.zallalix.android.ui.fragment.manga.chapters;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

public class ChaptersWrapperFragment extends MGFragment implements View.OnClickListener,
        TextView.OnEditorActionListener {

    public static final String ARGUMENT_ID = "club.zallalix.android.ui.fragment.manga.chapter.ChaptersWrapperFragment.args.id";

    public static final String BUNDLE_DESCENDING = "club.zallalix.android.ui.fragment.manga.chapter.ChaptersWrapperFragment.bundle.desk";

    public static MGFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);
        MGFragment fragment = new ChaptersWrapperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Defaults to descending order and survives recreation through BUNDLE_DESCENDING.
     */
    private boolean descending = true;

    private ViewHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment takes part in the options menu, which provides the search and sort actions.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            descending = savedInstanceState.getBoolean(BUNDLE_DESCENDING, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chapter_wrapper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        holder = new ViewHolder(view);
        holder.getQueryField().setOnEditorActionListener(this);
        holder.getClearSearch().setOnClickListener(this);
        // The first list uses the field's current text and the current order.
        MGFragment fragment = ChaptersListFragment.newInstance(getArgumentId(), getQueryText(), descending);
        showFragmentWithCheck(R.id.fragment_container, fragment);
    }

    @Override
    public boolean onBackPressed() {
        // The parent handling goes first. Only when it does not consume the press does an open
        // search bar get closed instead.
        boolean process = super.onBackPressed();
        if (!process) {
            View view = holder.getSearchContainer();
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                process = true;
            } else {
                process = false;
            }
        }
        return process;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_DESCENDING, descending);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chapter_list_menu, menu);
        // Sorting is offered only when there is no query.
        if (getQueryText().isEmpty()) {
            menu.findItem(R.id.action_sort).setVisible(true);
        } else {
            menu.findItem(R.id.action_sort).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.action_show_search:
                View view = holder.getSearchContainer();
                if (view.getVisibility() == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case R.id.action_sort:
                // The order flips and the list reloads from scratch with the new sort.
                descending = !descending;
                refresh();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_clear_search:
                EditText field = holder.getQueryField();
                String edit = field.getText().toString();
                // Only an empty field is left untouched; spaces are a query and are cleared too.
                if (!edit.equals("")) {
                    field.setText("");
                    refresh();
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean process = false;
        // Only the search action is handled. Other editor actions return false and keep their
        // default behaviour.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                refresh();
                process = true;
                break;
        }
        return process;
    }

    private void refresh() {
        // A new instance is needed because the list takes its query and order from its arguments.
        // Invalidating the menu then updates the sort item's visibility.
        MGFragment fragment = ChaptersListFragment.newInstance(getArgumentId(), getQueryText(), descending);
        showFragment(R.id.fragment_container, fragment);
        supportInvalidateOptionsMenu();
    }

    private String getQueryText() {
        // holder is set in onViewCreated, so this works only once the view exists.
        EditText query = holder.getQueryField();
        return query.getText().toString();
    }

    /**
     * This applies the same rule as the list fragment: arguments must be present and the id must
     * not be -1.
     */
    private int getArgumentId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException("use static method .newInstance(params)");
        }
        int id = arguments.getInt(ARGUMENT_ID, -1);
        if (id == -1) {
            throw new IllegalArgumentException("details identifier is not define");
        }
        return id;
    }
}
