/*
 * Shows one chapter as a swipeable pager of page images. On view creation it requests the chapter
 * with the id from the arguments through the API manager, and the Callback methods switch the
 * status view between progress, content, empty and message. On success it builds a GalleryAdapter
 * over the pages, jumps to the chapter's current page, records the chapter as current and sets the
 * caption and next-chapter button. onPageSelected repeats that caption and button work on every
 * swipe and stores the position. Taps on a page arrive as a broadcast through a receiver that is
 * live only between onResume and onPause, the same span in which a screen-bright wake lock is
 * held.
 */
package club.zallalix.android.ui.fragment.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.io.manager.api.CurrentChapterManager;
import club.zallalix.android.io.manager.api.PagesManager;
import club.zallalix.android.io.manager.http.HttpManager;
import club.zallalix.android.io.manager.http.query.ChapterQuery;
import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.Page;
import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.ui.widget.MessageView;
import club.zallalix.android.util.FlurryHelper;
import club.zallalix.android.util.StatusSwitcher;
import club.zallalix.android.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends MGFragment implements Callback<Chapter>, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Key for the chapter id; getArgumentId reads a missing entry as -1 and treats that as an
     * error.
     */
    public static final String ARGUMENT_ID = "club.zallalix.android.ui.fragment.gallery.GalleryFragment.args.id";
    /**
     * Action sent by GalleryPageFragment when its image is tapped; the receiver below listens for
     * it only while this fragment is resumed.
     */
    public static final String BROADCAST_CLICK_ON_PAGE = "club.zallalix.android.ui.fragment.gallery.GalleryPageFragment.broadcast.click";

    private ApiManager apiManager;
    private CurrentChapterManager currentChapterManager;
    private PagesManager pagesManager;

    /**
     * Set only by a successful load that has pages, so it stays null until then; onClick and
     * showHideNextChapterButton both check for that.
     */
    private Chapter chapter;//current chapter

    private StatusSwitcher switcher;

    /**
     * Created in onCreate, then acquired in onResume and released in onPause, so the screen stays
     * bright only while the gallery is in front.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Handles a page tap by looking up the page at the pager's current item. Without an
     * advertising link it flashes the caption; otherwise it opens the link with ACTION_VIEW and
     * only logs when no activity can handle it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ViewPager viewPager = (ViewPager) switcher.getContentView().findViewById(R.id.widget_view_pager);
            GalleryAdapter adapter = (GalleryAdapter) viewPager.getAdapter();
            int position = viewPager.getCurrentItem();
            Page page = adapter.getPage(position);

            String url = page == null ? null : page.getAdvertising();

            if (url == null || url.isEmpty()) {
                showDescription();
            } else {
                Uri path = Uri.parse(url);
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, path);
                try {
                    // Started through the fragment's activity: the receiver's context need not be
                    // an activity, and starting from a plain context throws.
                    startActivity(urlIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.d("log", "Not found browser activity");
                }
            }
        }
    };

    public static MGFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);

        MGFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The three managers are looked up once here and reused for every load, page change and
        // chapter save.
        ZallaLix app = (ZallaLix) getApplicationContext();

        apiManager = (ApiManager) app.getContentManager(ContentManagers.API_MANAGER);
        currentChapterManager = (CurrentChapterManager) app.getContentManager(ContentManagers.CURRENT_CHAPTER_MANAGER);
        pagesManager = (PagesManager) app.getContentManager(ContentManagers.PAGES_MANAGER);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "gallery");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_retry).setOnClickListener(this);
        view.findViewById(R.id.action_next_chapter).setOnClickListener(this);

        switcher = new StatusSwitcher(view);
        // Progress stays visible until success or failure switches to content, empty or message.
        switcher.changeStatus(StatusSwitcher.Status.PROGRESS);

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration and lock acquisition here are matched one-to-one by onPause, so every
        // resume/pause cycle leaves both balanced.
        registerReceiver(receiver, new IntentFilter(BROADCAST_CLICK_ON_PAGE));
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        wakeLock.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry returns to the progress state and requests the same chapter id again.
            case R.id.action_retry:
                switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
                loadData();
                break;
            case R.id.action_next_chapter:
                Activity activity = getActivity();
                // Needs a loaded chapter to know the next id; the new GalleryActivity gets that id
                // plus the next-chapter flag, and finish() is called right after starting it.
                if (activity != null && chapter != null) {
                    Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                    intent.putExtra(GalleryActivity.EXTRA_ID, chapter.getNextChapterId());
                    intent.putExtra(GalleryActivity.EXTRA_IS_NEXT_CHAPTER, true);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void success(Chapter chapter) {
        List<Page> pages = chapter.getPages();
        // A chapter without pages shows the empty state and leaves the saved chapter field as it
        // was.
        if (pages == null || pages.isEmpty()) {
            switcher.changeStatus(StatusSwitcher.Status.EMPTY);
        } else {
            View view = getView();
            // If the view is already gone the result is dropped, and neither the chapter nor the
            // current-chapter record is updated.
            if (view == null) return;

            this.chapter = chapter;//save current chapter

            // Marks this chapter as the current one for its manga before the pager is built.
            currentChapterManager.saveCurrentChapter(chapter.getMangaId(), chapter.getId());

            ViewPager viewPager = (ViewPager) switcher.getContentView().findViewById(R.id.widget_view_pager);
            viewPager.setOnPageChangeListener(this);

            // Gap of 10 dp between neighbouring pages, converted to pixels for the screen density.
            int margin = Util.dpToPixels(getResources(), 10);

            viewPager.setPageMargin(margin);

            GalleryAdapter adapter = new GalleryAdapter(getChildFragmentManager(), pages);

            viewPager.setAdapter(adapter);

            // Jumps to the chapter's stored page index; the same zero-based index drives the
            // button check and, plus one, the caption below.
            viewPager.setCurrentItem(chapter.getCurrentPage());

            switcher.changeStatus(StatusSwitcher.Status.CONTENT);

            showHideNextChapterButton(pages.size(), chapter.getCurrentPage());
            setTextDescription(chapter.getChapterName(), chapter.getCurrentPage() + 1, pages.size());
            showDescription();

            sendMangaIdToFlurry(chapter.getMangaId());
        }
    }

    @Override
    public void failure(Failure failure) {
        // Only these two failures change the status; any other failure leaves the progress view
        // showing.
        switch (failure) {
            case LOST_CONNECTION:
                switcher.changeStatus(StatusSwitcher.Status.MESSAGE);
                break;
            case NOTHING_FOUND:
                switcher.changeStatus(StatusSwitcher.Status.EMPTY);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the position under the id from the arguments on every page change.
        pagesManager.saveCurrentPage(getArgumentId(), position);
        ViewPager viewPager = (ViewPager) switcher.getContentView().findViewById(R.id.widget_view_pager);
        int countPages = viewPager.getAdapter().getCount();

        showHideNextChapterButton(countPages, position);
        setTextDescription(chapter.getChapterName(), position + 1, countPages);

        // The caption flashes on the last three pages: with 20 pages the bound is 16, so positions
        // 17, 18 and 19 pass.
        if (position > countPages - 4) {
            showDescription();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * position arrives already one-based, so index 4 of 12 pages renders as the page string, 5,
     * the of string, then 12.
     */
    private void setTextDescription(String chapterName, int position, int size) {
        TextView descriptionView = (TextView) switcher.getContentView().findViewById(R.id.chapter_name);
        descriptionView.setText(chapterName);

        String description = getString(R.string.page) + " ";
        description += position + " ";
        description += getString(R.string.of) + " ";
        description += size;

        descriptionView = (TextView) switcher.getContentView().findViewById(R.id.chapter_current_page);
        descriptionView.setText(description);
    }

    private void showDescription() {
        MessageView message = (MessageView) switcher.getContentView().findViewById(R.id.description);
        message.show(2000);
    }

    private void showHideNextChapterButton(int size, int currentPosition) {
        // With no chapter yet, or a next chapter id of 0, the button keeps whatever visibility it
        // already had.
        if (chapter == null || chapter.getNextChapterId() == 0) return;

        View button = switcher.getContentView().findViewById(R.id.action_next_chapter);

        // Visible only on the last page: with 12 pages, position 11 gives 11 <= 11 and shows it,
        // while 10 hides it.
        if (size - 1 <= currentPosition) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // Each request pairs the fixed base URL with the chapter id from the arguments.
        String url = HttpManager.BASE_URL;

        ChapterQuery query = new ChapterQuery.Builder(getArgumentId(), url).build();

        apiManager.getChapter(query, this);
    }

    private int getArgumentId() {
        Bundle extras = getArguments();
        // Arguments are expected only through newInstance; a missing bundle or id throws rather
        // than loading some other chapter.
        if (extras == null) throw new IllegalArgumentException("use static method newInstance(params)");

        int id = extras.getInt(ARGUMENT_ID, -1);

        if (id == -1) throw new IllegalArgumentException("details id is not define");

        return id;
    }

    private void sendMangaIdToFlurry(int mangaId) {
        // Sends a read_manga event carrying the manga id as a string, once per successful load
        // with pages.
        Map<String, String> properties = new HashMap<>();
        properties.put("id", Integer.toString(mangaId));

        FlurryHelper.logEvent("read_manga", properties);
    }
}
