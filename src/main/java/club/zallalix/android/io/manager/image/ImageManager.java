/*
 * Turns an image URL into a local file Uri by trying three sources in order. It checks a
 * permanently saved file first, then the ImageCache, and finally downloads through
 * ImageHttpManager and stores the result in the cache. Lookups run on the executor and report
 * through the inherited success and failure calls. saveImage and deleteImage manage the saved
 * copies. A saved copy is named by the SHA-1 of its URL plus ".saved.bitmap", so the cache never
 * evicts it and never deletes it at startup.
 */
package club.zallalix.android.io.manager.image;

import android.content.Context;
import android.net.Uri;

import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManager;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.http.ImageHttpManager;
import club.zallalix.android.util.MGExecutors;
import club.zallalix.android.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.Executor;

public class ImageManager extends ContentManager {
    public static final String EXTENSION = ".saved.bitmap";
    public static final int THREAD_POOL = 2;

    private final ImageHttpManager imageHttpManager;
    private final ImageCache cache;
    private final Executor executor;
    private final Context context;

    public ImageManager(Context context, ImageHttpManager manager) {
        this.context = context;
        this.imageHttpManager = manager;
        // The cache keeps at most 20 downloaded images.
        cache = new ImageCache(context, 20);
        executor = MGExecutors.newLifoFixedThreadPool(THREAD_POOL);
    }

    public void getImage(final String url, final Callback<Uri> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Saved copies are checked first, so a saved page is served without the network
                // even when it is not in the cache.
                Uri result = getImageUriFromStorage(url);
                if(result != null) {
                    success(callback, result);
                } else {
                    result = cache.getImage(url);
                    if (result != null) {
                        success(callback, result);
                    } else {
                        try {
                            byte[] image = imageHttpManager.getImageBytes(url);
                            result = cache.put(url, image);
                            if(result != null) {
                                success(callback, result);
                            } else {
                                // The cache could not write the file; reported like an I/O error.
                                failure(callback, Failure.LOST_CONNECTION);
                            }
                        } catch (IOException e) {
                            failure(callback, Failure.LOST_CONNECTION);
                        } catch (OutOfMemoryError e) {
                            failure(callback, Failure.OUT_OF_MEMORY);
                        }
                    }
                }
            }
        });
    }

    private Uri getImageUriFromStorage(final String url) {
        String name = urlToFileName(url);
        final FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(EXTENSION);
            }
        };
        File file = context.getFilesDir();
        // Each lookup lists every saved file in the directory and compares the names exactly; a
        // match gives "file:<dir>/<sha1>.saved.bitmap".
        String[] list = file.list(filenameFilter);
        for(String filename : list) {
            if(name.equals(filename)) {
                return Uri.parse("file:" + file.getAbsolutePath()
                        + "/" + name);
            }
        }

        return null;
    }

    /**
     * Returns false when the download or the write throws IOException or runs out of memory.
     */
    public boolean saveImage(String url) {
        boolean result = true;
        try {
            String filename = urlToFileName(url);
            byte[] bytes = imageHttpManager.getImageBytes(url);
            // If the download yields null bytes, saveImageInternalStorage throws IOException, so
            // this also returns false.
            ImageUtil.saveImageInternalStorage(context, filename, bytes);
        } catch (IOException e) {
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void deleteImage(String url) {
        String filename = urlToFileName(url);
        // Deleting a name that was never saved does nothing visible here; the boolean from
        // deleteFile is ignored.
        context.deleteFile(filename);
    }

    /**
     * Uses the same SHA-1 as the cache but a different suffix, so a cached copy and a saved copy
     * of one URL can exist side by side.
     */
    public String urlToFileName(String url) {
        return Util.sha1(url) + EXTENSION;
    }
}
