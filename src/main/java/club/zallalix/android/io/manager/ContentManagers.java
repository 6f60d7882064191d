package club.zallalix.android.io.manager;

/**
 * Keys of the managers that ZallaLix creates once and hands out through getContentManager.
 */
public enum ContentManagers {
    API_MANAGER,
    IMAGE_MANAGER,
    SAVED_MANAGER,
    SAVED_QUEUE_MANAGER,
    PAGES_MANAGER,
    FAVORITES_MANAGER,
    CURRENT_CHAPTER_MANAGER
}
