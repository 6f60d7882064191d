/*
 * Renders genres as rows with a title and a three-state checkbox icon, and changes genre states in
 * bulk. The adapter keeps the same list it hands to ArrayAdapter, so state changes on those Genre
 * objects show on the next redraw.
 */
package club.zallalix.android.ui.fragment.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.zallalix.android.R;
import club.zallalix.android.util.Util;

import java.util.List;

class GenresAdapter extends ArrayAdapter<Genre> {

    private final List<Genre> genres;

    GenresAdapter(Context context, List<Genre> data) {
        super(context.getApplicationContext(), 0, data);
        // The field and the ArrayAdapter share one list, so getGenres exposes the live items.
        genres = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.view_list_item_checkbox, parent, false);
            assert view != null;
        }

        Genre genre = getItem(position);

        TextView textView = (TextView) view.findViewById(R.id.checkbox_title);
        // Names are shown with the first letter capitalized through Util.firstUpperCase.
        textView.setText(Util.firstUpperCase(genre.getName()));

        // Every state sets the icon, because a recycled row still holds the previous item's image.
        switch (genre.getState()) {
            case NEUTRAL:
                ((ImageView) view.findViewById(R.id.checkbox_image)).setImageResource(R.drawable.widget_checkbox_neutral);
                break;
            case POSITIVE:
                ImageView imageView = (ImageView) view.findViewById(R.id.checkbox_image);
                imageView.setImageResource(R.drawable.widget_checkbox_positive);
                break;
            case NEGATIVE:
                imageView = (ImageView) view.findViewById(R.id.checkbox_image);
                imageView.setImageResource(R.drawable.widget_checkbox_negative);
                break;
        }

        return view;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public void setStateAllItems(Genre.State state) {
        // An empty list has nothing to change, so no redraw is requested.
        if (genres == null || isEmpty()) {
            return;
        }

        for (Genre genre : genres) {
            genre.setState(state);
        }
        notifyDataSetChanged();
    }

    /**
     * Positive is checked before negative, so an id in both arrays ends up positive: positive {3}
     * with negative {3, 5} makes genre 3 positive, genre 5 negative and every other genre neutral.
     */
    public void setStateFromParams(int[] positive, int[] negative) {
        for (Genre genre : genres) {
            if (Util.contains(positive, genre.getId())) {
                genre.setState(Genre.State.POSITIVE);
            } else if (Util.contains(negative, genre.getId())) {
                genre.setState(Genre.State.NEGATIVE);
            } else {
                genre.setState(Genre.State.NEUTRAL);
            }
        }
        notifyDataSetChanged();
    }
}
