/*
 * Static helpers that write a whole byte array to a file, either in the app's private files
 * directory or in a "zallalix" folder on external storage. Both close the stream whether or not
 * the write succeeds, and any failure reaches the caller as IOException.
 */
package club.zallalix.android.io.manager.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageUtil
{
    public static final String DIR_SD = "zallalix";

    static void saveImageExternalStorage(String name, byte[] bytes) throws IOException {
        // Refuses early only when storage is emulated and not mounted; in other cases a problem
        // shows up when the stream is opened.
        if(Environment.isExternalStorageEmulated()  &&
                !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            throw new IOException();
        }
        File sdPath = Environment.getExternalStorageDirectory();
        File dir = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
        File file = new File(dir, name);
        // FileOutputStream throws FileNotFoundException, an IOException, when the folder or file
        // cannot be opened.
        FileOutputStream fOut = new FileOutputStream(file);
        try {
            fOut.write(bytes, 0, bytes.length);
            fOut.flush();
        } finally {
            fOut.close();
        }
    }

    static void saveImageInternalStorage(Context context, String name, byte[] bytes) throws IOException {
        // Turning null bytes into IOException lets callers handle it with their IOException path:
        // ImageCache.put returns null and saveImage returns false.
        if(bytes == null) throw new IOException("bytes is null");
        FileOutputStream fOut = null;
        try {
            // MODE_PRIVATE replaces any existing file with the same name.
            fOut = context.openFileOutput(name, Context.MODE_PRIVATE);
            fOut.write(bytes, 0, bytes.length);
            fOut.flush();
        } finally {
            if(fOut != null) {
                fOut.close();
            }
        }
    }
}
