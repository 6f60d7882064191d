/*
 * Keeps up to `size` downloaded images as private app files and deletes the least recently used
 * one when the limit is reached. A LinkedList of file names records the order of use. The
 * constructor first deletes every ".cache.bitmap" file left in the files directory, so the queue
 * and the directory start out matching. put writes the bytes and returns a file: Uri. getImage
 * returns a Uri only for keys stored by this instance, and moves that entry to the tail. Both are
 * synchronized because the LinkedList is not.
 */
package club.zallalix.android.io.manager.image;

import android.content.Context;
import android.net.Uri;

import club.zallalix.android.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.LinkedList;

class ImageCache {
    public static final String EXTENSION = ".cache.bitmap";

    private final LinkedList<String> queue;
    private final Context context;
    private final String path;
    private final int size;

    ImageCache(final Context context, int size) {
        this.context = context;
        queue = new LinkedList<>();
        this.size = size;
        File dir = context.getFilesDir();
        // Prefix of the form "file:<absolute files dir>/", so appending a file name gives a
        // parseable file Uri.
        this.path = "file:" + dir.getAbsolutePath() + "/";
        init(dir);
    }

    private void init(final File dir) {
        final FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(EXTENSION);
            }
        };

        String[] list = dir.list(filter);
        for(String filename : list) {
            context.deleteFile(filename);
        }
    }

    public synchronized Uri put(String key, byte[] bytes) {
        Uri result = null;
        if (key != null && bytes != null) {
            // Eviction happens before the write, and it also happens if the write below then
            // fails. With size 20 and 20 entries, the head is deleted (19 left) and the new file
            // brings the count back to 20.
            if(queue.size() >= size) {
                String image = queue.poll();
                if(image != null) {
                    context.deleteFile(image);
                }
            }
            try {
                String filename = keyToFileName(key);
                ImageUtil.saveImageInternalStorage(context, filename, bytes);
                // The name is queued only after the write returns; an IOException skips this, and
                // put returns null.
                queue.add(filename);

                result = Uri.parse(path + filename);
            } catch (IOException ignore) {}
        }

        return result;
    }

    public synchronized Uri getImage(String key) {
        String filename = keyToFileName(key);
        Uri result = null;
        // contains and remove are linear scans over at most `size` entries. Removing and re-adding
        // moves a hit to the tail, so it is evicted last.
        if(queue.contains(filename)) {
            queue.remove(filename);
            queue.add(filename);

            result = Uri.parse(path + filename);
        }
        return result;
    }

    /**
     * A key always maps to the same name. The ".cache.bitmap" suffix keeps these files apart from
     * ".saved.bitmap" files in the same directory, so init never deletes saved images.
     */
    private String keyToFileName(String key) {
        return Util.sha1(key) + EXTENSION;
    }
}
