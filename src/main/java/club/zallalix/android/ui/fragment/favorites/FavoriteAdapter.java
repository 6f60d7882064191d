/*
 * List adapter that fills one manga row per item. It hides the image area when the item has no
 * image URL and otherwise loads the image with Glide.
 */
package club.zallalix.android.ui.fragment.favorites;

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

class FavoriteAdapter extends ArrayAdapter<Manga> {

    FavoriteAdapter(Context context) {
        // Keeps the application context, which getContext hands to Glide below. The resource id 0
        // is not used, because getView inflates its own layout.
        super(context.getApplicationContext(), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_list_item_manga, parent, false);
            assert view != null;
        }
        Manga manga = getItem(position);
        String image = manga.getImage();
        // Both branches set the visibility, because a recycled row may still be hidden from an
        // earlier item that had no image.
        if(image == null || image.isEmpty()) {
            view.findViewById(R.id.image_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.image_container).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            Glide.with(getContext()).load(image).into(imageView);
        }
        ((TextView)view.findViewById(R.id.first_name)).setText(manga.getFirstName());
        ((TextView)view.findViewById(R.id.genres)).setText(manga.getGenres());
        ((TextView)view.findViewById(R.id.description)).setText(manga.getDescription());
        return view;
    }

}
