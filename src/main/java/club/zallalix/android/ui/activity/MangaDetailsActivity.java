package club.zallalix.android.ui.activity;

import android.support.v4.app.Fragment;

import club.zallalix.android.ui.fragment.manga.card.MangaFragment;

/**
 * Class is loading parameters about manga and load fragment in to single fragment container
 */
public class MangaDetailsActivity extends SingleFragmentActivity {

    public static final String EXTRA_DETAILS_ID = "club.zallalix.android.ui.activity.MangaDetailsActivity.extra.id";

    @Override
    protected Fragment createFragment() {
        // A missing extra reads as -1 and throws. Callers must always pass EXTRA_DETAILS_ID, and
        // -1 is never a valid manga id.
        int id = getIntent().getIntExtra(EXTRA_DETAILS_ID, -1);
        if (id == -1)
            throw new IllegalArgumentException("details identifier is -1");

        return MangaFragment.newInstance(id);
    }
}
