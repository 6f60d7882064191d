/*
 * Tests ImageCache with room for two images. When full it must evict the least recently used
 * image, and getImage counts as a use. Constructing a new cache must delete the files of an
 * earlier cache but leave images saved to internal storage.
 */
package club.zallalix.android.io.manager.image;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Image cache: when full it deletes the least recently used image, and getImage counts as a use. */
    @Test
    public void evictsLeastRecentlyUsed() {
        ImageCache cache = new ImageCache(context, 2);
        Uri a = cache.put("http://img.manga.example/images/cover-101.png", new byte[]{1});
        Uri b = cache.put("http://img.manga.example/images/cover-102.png", new byte[]{2});
        // Reading a moves it ahead of b. The use order goes a, b → b, a, so putting c evicts b.
        assertEquals(a, cache.getImage("http://img.manga.example/images/cover-101.png"));
        Uri c = cache.put("http://img.manga.example/images/cover-103.png", new byte[]{3});

        assertNull(cache.getImage("http://img.manga.example/images/cover-102.png"));
        // Eviction removes the file on disk as well as the entry.
        assertFalse(new File(b.getPath()).exists());
        assertTrue(new File(a.getPath()).exists());
        assertTrue(new File(c.getPath()).exists());
    }

    /** Saved chapters: a new cache deletes the cached images of an earlier run but keeps the saved ones. */
    @Test
    public void startDeletesOldCacheButKeepsSavedImages() throws IOException {
        Uri old = new ImageCache(context, 2).put("http://img.manga.example/images/cover-101.png", new byte[]{1});
        String saved = "page" + ImageManager.EXTENSION;
        // Saved through ImageUtil into the app's files directory with the image manager's
        // extension.
        ImageUtil.saveImageInternalStorage(context, saved, new byte[]{2});

        // Construction alone does the cleanup; no further call is needed.
        new ImageCache(context, 2);
        assertFalse(new File(old.getPath()).exists());
        assertTrue(new File(context.getFilesDir(), saved).exists());
    }
}
