package club.zallalix.android.io.manager;

/**
 * Result of an asynchronous request. Managers call exactly one of the two methods, on the main
 * thread.
 */
public interface Callback<T> {
    void success(T result);

    void failure(Failure failure);
}
