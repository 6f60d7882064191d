/*
 * Displays one page image, fetched through the image manager from the URL argument, in a
 * subsampling scale image view. newInstance stores the URL and zoom flag; onViewCreated shows
 * progress and starts the load, and the Callback methods switch the status view when it ends.
 * Tapping the image broadcasts BROADCAST_CLICK_ON_PAGE for GalleryFragment's receiver to handle.
 */
package club.zallalix.android.ui.fragment.gallery;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.image.ImageManager;
import club.zallalix.android.ui.fragment.MGFragment;
import club.zallalix.android.util.StatusSwitcher;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class GalleryPageFragment extends MGFragment implements View.OnClickListener, Callback<Uri> {

    public static final String ARGUMENT_URL = "club.zallalix.android.ui.fragment.GalleryPageFragment.args.url";
    /**
     * False or missing disables pinch zoom; GalleryAdapter passes false for pages that carry an
     * advertising link.
     */
    public static final String ARGUMENT_ZOOM = "club.zallalix.android.ui.fragment.GalleryPageFragment.args.zoom";

    private ImageManager imageManager;

    private StatusSwitcher switcher;

    public static MGFragment newInstance(String url, boolean isZoom) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_URL, url);
        args.putBoolean(ARGUMENT_ZOOM, isZoom);

        MGFragment fragment = new GalleryPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZallaLix app = (ZallaLix) getApplicationContext();

        imageManager = (ImageManager) app.getContentManager(ContentManagers.IMAGE_MANAGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_retry).setOnClickListener(this);

        switcher = new StatusSwitcher(view);
        switcher.changeStatus(StatusSwitcher.Status.PROGRESS);

        loadData();
    }

    @Override
    public void success(Uri uri) {
        // The status switcher's content view is used as the image view itself, so this cast relies
        // on the page layout.
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) switcher.getContentView();
        imageView.setOnClickListener(this);
        imageView.setOnImageEventListener(new OnLoadImageListener() {
            @Override
            public void onImageLoaded() {
                super.onImageLoaded();

                // Integer division of source height by width: 1900 by 1000 gives 1 and fits the
                // page inside the view, while 3000 by 1000 gives 3 and crops it to fill.
                int ratio = imageView.getSHeight() / imageView.getSWidth();

                if (ratio < 2) {
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                } else {
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    // Requests scale 0 centred on the source origin, which the view limits to its
                    // minimum scale, so a tall page opens width-filled at its top.
                    imageView.setScaleAndCenter(0, new PointF(0, 0));
                }
            }
        });

        // Zoom follows the argument, so advertising pages stay at their fitted scale.
        imageView.setZoomEnabled(isZoom());
        imageView.setImage(ImageSource.uri(uri));
        switcher.changeStatus(StatusSwitcher.Status.CONTENT);
    }

    @Override
    public void failure(Failure failure) {
        // Lost connection shows the retry message and out of memory the empty state; any other
        // failure leaves progress showing.
        switch (failure) {
            case LOST_CONNECTION:
                switcher.changeStatus(StatusSwitcher.Status.MESSAGE);
                break;
            case OUT_OF_MEMORY:
                switcher.changeStatus(StatusSwitcher.Status.EMPTY);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_retry:
                switcher.changeStatus(StatusSwitcher.Status.PROGRESS);
                loadData();
                break;
            // A click from the view with id content is forwarded as a broadcast, and the parent
            // gallery decides whether to open a link or flash the caption.
            case R.id.content:
                sendBroadcast(new Intent(GalleryFragment.BROADCAST_CLICK_ON_PAGE));
                break;
        }
    }

    private void loadData() {
        imageManager.getImage(getUrl(), this);
    }

    private boolean isZoom () {
        Bundle extras = getArguments();
        // Missing arguments read as zoom disabled.
        return (extras != null && extras.getBoolean(ARGUMENT_ZOOM));
    }

    private String getUrl () {
        Bundle extras = getArguments();
        // Unlike the zoom flag, a missing URL is fatal: no bundle throws NullPointerException and
        // no URL throws IllegalArgumentException.
        if (extras == null) throw new NullPointerException("arguments is null, use static method newInstance(params)");

        String argumentUrl = extras.getString(ARGUMENT_URL);
        if (argumentUrl == null) throw new IllegalArgumentException("url is null");

        return argumentUrl;
    }
}
