/*
 * Keeps the card layout's pager, looked up once, so MangaFragment and its receiver reuse it.
 */
package club.zallalix.android.ui.fragment.manga.card;

import android.support.v4.view.ViewPager;
import android.view.View;

import club.zallalix.android.R;

class ViewHolder {

    private ViewPager viewPager;

    ViewHolder(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.details_content_pager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
