package club.zallalix.android.io.manager;

/**
 * Why a request gave no result.
 */
public enum Failure {
    NOTHING_FOUND,
    LOST_CONNECTION,
    OUT_OF_MEMORY
}
