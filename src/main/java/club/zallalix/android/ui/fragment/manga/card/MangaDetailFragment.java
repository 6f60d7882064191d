/*
 * Shows one manga's details, fetched by the id stored in the fragment's arguments. Each resume and
 * each retry tap puts the status switcher into progress and asks the API manager for the manga,
 * passing this fragment as the callback for success or failure. success stores the manga, fills
 * the content view, redraws the options menu so the favorite toggle appears, and only then
 * switches to content. The loaded manga is the state that the favorite toggle and reading buttons
 * read, and they do nothing until it is set. The show-chapters button sends a broadcast that the
 * enclosing MangaFragment uses to flip to the chapters tab.
 */
package club.zallalix.android.ui.fragment.manga.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.io.manager.api.FavoritesManager;
import club.zallalix.android.io.manager.http.HttpManager;
import club.zallalix.android.io.manager.http.query.MangaQuery;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.util.StatusSwitcher;

import com.bumptech.glide.Glide;

public class MangaDetailFragment extends MGFragment
        implements View.OnClickListener, Callback<Manga> {

    /**
     * Key under which newInstance stores the manga id; getArgumentId reads it back.
     */
    public static final String ARGUMENT_ID
            = "club.zallalix.android.ui.fragment.manga.MangaDetailsFragment.args.id";
    /**
     * Action of the broadcast sent by the show-chapters button; MangaFragment listens for it while
     * resumed.
     */
    public static final String BROADCAST_SHOW_CHAPTERS
            = "club.zallalix.android.ui.fragment.manga.MangaDetailsFragment.broadcast";

    private ApiManager apiManager;
    private FavoritesManager favoritesManager;
    private StatusSwitcher switcher;
    /**
     * Null until the first success callback; the menu and button handlers check it before use.
     */
    private Manga manga;

    /**
     * Use this factory rather than the constructor, since getArgumentId throws when the arguments
     * are absent.
     */
    public static MGFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);

        MGFragment fragment = new MangaDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which adds the favorite toggle.
        setHasOptionsMenu(true);

        ZallaLix app = (ZallaLix) getApplicationContext();

        // Both managers come from the application object, looked up by key and cast to their
        // concrete types.
        apiManager = (ApiManager) app.getContentManager(ContentManagers.API_MANAGER);
        favoritesManager = (FavoritesManager) app.getContentManager(ContentManagers.FAVORITES_MANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manga_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.action_retry).setOnClickListener(this);
        view.findViewById(R.id.action_remove_favorite).setOnClickListener(this);
        view.findViewById(R.id.action_start_reading).setOnClickListener(this);
        view.findViewById(R.id.action_last_chapter).setOnClickListener(this);
        view.findViewById(R.id.action_show_chapters).setOnClickListener(this);

        // The switcher wraps the inflated view and is used by onResume, retry and both callbacks,
        // so it has to exist before onResume runs.
        switcher = new StatusSwitcher(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading runs on every resume, not only the first, so each return to this page requests
        // the manga again.
        switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.manga_details_menu, menu);

        // Before the first load the favorite item is hidden; success calls
        // supportInvalidateOptionsMenu so this runs again with the manga set and the icon is
        // picked from its favorite flag.
        if (manga == null) {
            menu.findItem(R.id.action_favorite).setVisible(false);
        } else {
            menu.findItem(R.id.action_favorite).setVisible(true);
            if (manga.isFavorite()) {
                menu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_action_bookmark_remove);
            } else {
                menu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_action_bookmark);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_favorite:
                if (manga != null) {
                    // The flag is flipped first and its new value decides the action: a manga that
                    // was not a favorite is saved and gets the remove icon, while one that was is
                    // removed by id and gets the plain bookmark icon back.
                    manga.setFavorite(!manga.isFavorite());
                    if (manga.isFavorite()) {
                        favoritesManager.saveFavorite(manga);
                        item.setIcon(R.drawable.ic_action_bookmark_remove);
                    } else {
                        favoritesManager.removeFavorite(manga.getId());
                        item.setIcon(R.drawable.ic_action_bookmark);
                    }
                }
                // The tap is reported as handled even while manga is still null, so it is never
                // passed on to the parent handler.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.action_remove_favorite:
                // Uses the id from the arguments, not the loaded manga, so this works before
                // loading completes; the fragment then closes.
                favoritesManager.removeFavorite(getArgumentId());
                finish();
                break;

            case R.id.action_start_reading:
                if (manga != null) {
                    intent = new Intent(getApplicationContext(), GalleryActivity.class);
                    // Opens the gallery at the manga's first chapter id; the last-chapter case
                    // below does the same with the last chapter id.
                    intent.putExtra(GalleryActivity.EXTRA_ID,
                            manga.getFirstChapterId());
                    startActivity(intent);
                }
                break;

            case R.id.action_last_chapter:
                if (manga != null) {
                    intent = new Intent(getApplicationContext(), GalleryActivity.class);
                    intent.putExtra(GalleryActivity.EXTRA_ID,
                            manga.getLastChapterId());
                    startActivity(intent);
                }
                break;

            case R.id.action_show_chapters:
                // Only announces the request; the actual tab switch happens in MangaFragment's
                // receiver.
                sendBroadcast(new Intent(BROADCAST_SHOW_CHAPTERS));
                break;

            case R.id.action_retry:
                // Same sequence as onResume: show progress, then request the manga again.
                switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
                loadData();
                break;
        }
    }

    @Override
    public void success(Manga manga) {
        // A null context means the fragment is no longer attached, and the result is dropped
        // without storing the manga or touching any view.
        Context context = getApplicationContext();
        if (context != null) {
            this.manga = manga;
            // Every field is written into the switcher's content view, which stays hidden until
            // the CONTENT switch at the end.
            View view = switcher.getContentView();

            setActionBarTitle(manga.getFirstName());
            ((TextView) view.findViewById(R.id.first_name)).setText(manga.getFirstName());

            String url = manga.getImage();
            // A null or empty image url hides the whole image container instead of loading nothing
            // into it.
            if (url != null
                    && !url.isEmpty()) {
                view.findViewById(R.id.image_container).setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);

                Glide.with(context).load(url).into(imageView);
            } else {
                view.findViewById(R.id.image_container).setVisibility(View.GONE);
            }

            // Optional text fields follow one pattern: shown and filled when non-null and
            // non-empty, hidden otherwise, so a value missing on reload also hides one shown by an
            // earlier load.
            if (manga.getSecondName() != null
                    && !manga.getSecondName().isEmpty()) {
                TextView secondName = (TextView) view.findViewById(R.id.second_name);

                secondName.setVisibility(View.VISIBLE);
                secondName.setText(manga.getSecondName());
            } else {
                view.findViewById(R.id.second_name).setVisibility(View.GONE);
            }

            if (manga.getAuthors() != null
                    && !manga.getAuthors().isEmpty()) {
                TextView authors = (TextView) view.findViewById(R.id.authors);

                authors.setVisibility(View.VISIBLE);
                // The text becomes the localized author label, a colon and a space, then the
                // authors string.
                authors.setText(getString(R.string.author)+": "+manga.getAuthors());
            } else {
                view.findViewById(R.id.authors).setVisibility(View.GONE);
            }

            if (manga.getGenres() != null
                    && !manga.getGenres().isEmpty()) {
                TextView genres = (TextView) view.findViewById(R.id.genres);

                genres.setVisibility(View.VISIBLE);
                genres.setText(manga.getGenres());
            } else {
                view.findViewById(R.id.genres).setVisibility(View.GONE);
            }

            if (manga.isStatusComplete()) {
                ((TextView) view.findViewById(R.id.status_complete)).setText(R.string.status_complete_true);
            } else {
                ((TextView) view.findViewById(R.id.status_complete)).setText(R.string.status_complete_false);
            }

            if (manga.getDescription() != null
                    && !manga.getDescription().isEmpty()) {
                // The text and its button start collapsed at five lines on every load, even if
                // it was expanded before.
                final TextView description = (TextView) view.findViewById(R.id.description);
                description.setMaxLines(5);
                description.setVisibility(View.VISIBLE);
                description.setText(manga.getDescription());

                final TextView button = (TextView) view.findViewById(R.id.description_control_button);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.open_description);

                // One listener is shared by the text and the button so tapping either toggles;
                // each load attaches a new listener whose open flag starts false, matching the
                // collapsed state set above.
                View.OnClickListener listener = new View.OnClickListener() {
                    private boolean open;

                    @Override
                    public void onClick(View v) {
                        if (open) {
                            open = false;
                            description.setMaxLines(5);
                            button.setText(R.string.open_description);
                        } else {
                            open = true;
                            // Integer.MAX_VALUE removes the line limit so the whole description
                            // shows.
                            description.setMaxLines(Integer.MAX_VALUE);
                            button.setText(R.string.close_description);
                        }
                    }
                };
                description.setOnClickListener(listener);
                button.setOnClickListener(listener);
            } else {
                view.findViewById(R.id.description).setVisibility(View.GONE);
                view.findViewById(R.id.description_control_button).setVisibility(View.GONE);
            }

            // A last chapter id of 0 counts as none. With last 0 and first 12 the last-chapter
            // button is hidden and start reading is shown; with both 0 the last-chapter button is
            // hidden and start reading keeps its current visibility; any nonzero last id shows
            // only the last-chapter button.
            if (manga.getLastChapterId() == 0) {
                view.findViewById(R.id.action_last_chapter).setVisibility(View.GONE);

                if (manga.getFirstChapterId() != 0) {
                    view.findViewById(R.id.action_start_reading).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.action_start_reading).setVisibility(View.GONE);
                view.findViewById(R.id.action_last_chapter).setVisibility(View.VISIBLE);
            }

            // Makes onCreateOptionsMenu run again now that manga is set, so the favorite item
            // becomes visible with the right icon.
            supportInvalidateOptionsMenu();

            switcher.changeStatus(StatusSwitcher.Status.CONTENT);
        }
    }

    @Override
    public void failure(Failure failure) {
        // NOTHING_FOUND shows the empty state and LOST_CONNECTION shows the message state; the
        // retry button wired in onViewCreated restarts loading.
        switch (failure) {
            case NOTHING_FOUND:
                switcher.changeStatus(StatusSwitcher.Status.EMPTY);
                break;
            case LOST_CONNECTION:
                switcher.changeStatus(StatusSwitcher.Status.MESSAGE);
                break;
        }
    }

    private void loadData() {
        // The query is built from the argument id and the HTTP manager's base url, and the answer
        // comes back through success or failure on this fragment.
        MangaQuery query = new MangaQuery.Builder(getArgumentId(), HttpManager.BASE_URL).build();

        apiManager.getManga(query, this);
    }

    private int getArgumentId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new NullPointerException("arguments is null, use static method newInstance(params)");
        }
        // -1 acts as "not set", so an id of -1 given to newInstance is rejected here as well.
        int id = arguments.getInt(ARGUMENT_ID, -1);
        if (id == -1) {
            throw new IllegalArgumentException("details id is not define");
        }
        return id;
    }
}
