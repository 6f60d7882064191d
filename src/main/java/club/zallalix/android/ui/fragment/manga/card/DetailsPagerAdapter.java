/*
 * Feeds the two tabs of a manga card to a pager, passing the same manga id to the description page
 * and to the chapters page so both show the same title.
 */
package club.zallalix.android.ui.fragment.manga.card;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.fragment.manga.chapters.ChaptersWrapperFragment;

class DetailsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These constants are the pager positions themselves; MangaFragment uses them to switch tabs
     * and to read which page is current.
     */
    public static final int MANGA_DESCRIPTION_FRAGMENT = 0;
    public static final int MANGA_CHAPTERS_FRAGMENT = 1;

    private final int id;

    DetailsPagerAdapter(int id, FragmentManager fm) {
        super(fm);

        this.id = id;
    }

    @Override
    public int getCount() {
        // Two pages, matching the two position constants; any other position makes getItem throw
        // IllegalArgumentException.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        MGFragment fragment;
        switch (position) {
            case MANGA_DESCRIPTION_FRAGMENT:
                fragment = MangaDetailFragment.newInstance(id);
                break;
            case MANGA_CHAPTERS_FRAGMENT:
                fragment = ChaptersWrapperFragment.newInstance(id);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return fragment;
    }
}
