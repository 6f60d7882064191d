package club.zallalix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import club.zallalix.android.io.model.database.CurrentChapter;
import club.zallalix.android.io.model.database.CurrentPage;
import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.fragment.gallery.GalleryPageFragment;
import club.zallalix.android.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader (GalleryActivity) on chapter 1101 of manga 101, 4 pages, an ad link on page 3.
 */
public class ReaderTest extends AppTestCase {

    /** Pages and counter show, the page turned to is remembered, the last page opens the next chapter. */
    @Test
    public void readsRemembersAndOpensNextChapter() {
        FragmentActivity activity = open(1101);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.widget_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Страница 1 из 4", counter(activity));

        pager.setCurrentItem(1);
        assertEquals("Страница 2 из 4", counter(activity));
        awaitStored(101, 1101, 1);
        FragmentActivity again = open(1101);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.widget_view_pager)).getCurrentItem());
        assertEquals("Страница 2 из 4", counter(again));

        View next = activity.findViewById(R.id.action_next_chapter);
        assertFalse(next.isShown());
        pager.setCurrentItem(3);
        assertTrue(next.isShown());
        next.performClick();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1102, started.getIntExtra(GalleryActivity.EXTRA_ID, -1));
        assertTrue(started.getBooleanExtra(GalleryActivity.EXTRA_IS_NEXT_CHAPTER, false));

        FragmentActivity nextChapter = open(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the delayed ad request
        assertEquals("Страница 1 из 5", counter(nextChapter));
        assertFalse(nextChapter.isFinishing());
    }

    /** A tap on a plain page opens nothing; a tap on the page with an ad link opens that link. */
    @Test
    public void adPageOpensItsLink() {
        FragmentActivity activity = open(1101);
        tapPage(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((ViewPager) activity.findViewById(R.id.widget_view_pager)).setCurrentItem(2);
        tapPage(activity, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://ads.example/promo"), started.getData());
    }

    /** The last chapter (no next id) keeps the next-chapter button hidden on its last page. */
    @Test
    public void lastChapterHasNoNextButton() {
        FragmentActivity activity = open(1125);
        ((ViewPager) activity.findViewById(R.id.widget_view_pager)).setCurrentItem(3);
        assertEquals("Страница 4 из 4", counter(activity));
        assertFalse(activity.findViewById(R.id.action_next_chapter).isShown());
    }

    /** A page whose image can't be stored shows Retry, which loads it once it can. */
    @Test
    public void pageThatCannotBeStoredShowsRetry() {
        File blocked = new File(app().getFilesDir(), Util.sha1("http://img.manga.example/images/page-1101-1.png") + ".cache.bitmap");
        assertTrue(blocked.mkdirs());
        View page = pageView(open(1101), 0);
        awaitShown(page.findViewById(R.id.message));
        assertTrue(blocked.delete());
        page.findViewById(R.id.action_retry).performClick();
        awaitShown(page.findViewById(R.id.content));
    }

    private static FragmentActivity open(int chapterId) {
        return open(new Intent(app(), GalleryActivity.class).putExtra(GalleryActivity.EXTRA_ID, chapterId));
    }

    private static FragmentActivity open(Intent intent) {
        final FragmentActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        await(new Condition() {
            public boolean holds() {
                return activity.findViewById(R.id.widget_view_pager).isShown();
            }
        });
        return activity;
    }

    private static String counter(FragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.chapter_current_page)).getText().toString();
    }

    /** Waits until the database holds the manga's current chapter and that chapter's current page. */
    private static void awaitStored(final int mangaId, final int chapterId, final int page) {
        await(new Condition() {
            public boolean holds() {
                CurrentChapter chapter = app().getDatabaseManager().getCurrentChapter(mangaId);
                for (CurrentPage saved : app().getDatabaseManager().getCurrentPages()) {
                    if (saved.getChapterId() == chapterId && saved.getCurrentPage() == page) {
                        return chapter != null && chapter.getChapterId() == chapterId;
                    }
                }
                return false;
            }
        });
    }

    /** Waits for the page image of the given position, then taps it. */
    private static void tapPage(FragmentActivity activity, int position) {
        final View image = pageView(activity, position).findViewById(R.id.content);
        await(new Condition() {
            public boolean holds() {
                return image.isShown();
            }
        });
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // delivers the tap broadcast
    }

    /** The view of the page fragment at the given position of chapter 1101. */
    private static View pageView(FragmentActivity activity, int position) {
        Fragment gallery = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final String url = "http://img.manga.example/images/page-1101-" + (position + 1) + ".png";
        GalleryPageFragment found = null;
        for (Fragment page : gallery.getChildFragmentManager().getFragments()) {
            if (url.equals(page.getArguments().getString(GalleryPageFragment.ARGUMENT_URL))) found = (GalleryPageFragment) page;
        }
        return found.getView();
    }
}
