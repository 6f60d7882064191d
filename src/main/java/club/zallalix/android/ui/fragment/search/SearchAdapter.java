/*
 * Draws each manga search result as a row with an optional cover image, a name, genres and a
 * description; the adapter starts empty and SearchFragment appends pages to it.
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
import club.zallalix.android.io.model.Manga;

import com.bumptech.glide.Glide;

/**
 * Search result adapter.
 */
class SearchAdapter extends ArrayAdapter<Manga> {

    SearchAdapter(Context context) {
        // No layout resource is passed because getView inflates its own row layout.
        super(context.getApplicationContext(), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.view_list_item_manga, parent, false);
            assert view != null;
        }

        Manga manga = getItem(position);

        String url = manga.getImage();
        // Visibility is set in both branches because a recycled row may come from a manga with a
        // different image state; Glide loads the cover asynchronously into the image view.
        if (url == null || url.isEmpty()) {
            view.findViewById(R.id.image_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.image_container).setVisibility(View.VISIBLE);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            Glide.with(getContext()).load(url).into(image);
        }

        TextView textView = (TextView) view.findViewById(R.id.first_name);
        textView.setText(manga.getFirstName());

        textView = (TextView) view.findViewById(R.id.genres);
        textView.setText(manga.getGenres());

        textView = (TextView) view.findViewById(R.id.description);
        textView.setText(manga.getDescription());

        return view;
    }
}
