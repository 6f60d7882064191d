/*
 * Feeds a ViewPager with one GalleryPageFragment per Page, in list order, and lets callers read
 * back the Page at a pager position; a page whose advertising link is non-empty gets zoom turned
 * off.
 */
package club.zallalix.android.ui.fragment.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import club.zallalix.android.io.model.Page;

import java.util.List;

class GalleryAdapter extends FragmentStatePagerAdapter {

    private final List<Page> pages;

    GalleryAdapter(FragmentManager fm, List<Page> pages) {
        super(fm);
        this.pages = pages;
    }

    public Page getPage(int position) {
        return pages.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Page page = pages.get(position);

        String ads = page.getAdvertising();
        // Null and empty both count as no advertising, the same test the click receiver in
        // GalleryFragment uses before opening a link.
        boolean isZoom = ads == null || ads.isEmpty();

        return GalleryPageFragment.newInstance(page.getImage(), isZoom);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
