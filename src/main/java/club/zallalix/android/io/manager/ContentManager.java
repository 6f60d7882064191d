package club.zallalix.android.io.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the managers. Results are posted to the main thread, because the callbacks are
 * fragments that touch their views.
 */
public abstract class ContentManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected <T> void success(final Callback<T> callback, final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(result);
            }
        });
    }

    protected <T> void failure(final Callback<T> callback, final Failure failure) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(failure);
            }
        });
    }
}
