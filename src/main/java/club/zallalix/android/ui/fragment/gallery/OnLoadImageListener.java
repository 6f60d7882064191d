package club.zallalix.android.ui.fragment.gallery;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Image event listener whose callbacks do nothing, so users override only what they need.
 */
class OnLoadImageListener implements SubsamplingScaleImageView.OnImageEventListener {

    @Override
    public void onReady() {
    }

    @Override
    public void onImageLoaded() {
    }

    @Override
    public void onPreviewLoadError(Exception e) {
    }

    @Override
    public void onImageLoadError(Exception e) {
    }

    @Override
    public void onTileLoadError(Exception e) {
    }

    @Override
    public void onPreviewReleased() {
    }
}
