/*
 * Fetches images over HTTP, either as a decoded Bitmap or re-encoded as PNG bytes.
 */
package club.zallalix.android.io.manager.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageHttpManager extends HttpManager {
    public Bitmap getBitmap(final String url) throws IOException {
        if (url == null) {
            throw new IOException();
        }

        byte[] bytes = byteArray(url);

        // BitmapFactory returns null for bytes it cannot decode, so this method can return null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public byte[] getImageBytes(final String url) throws IOException {
        if (url == null) {
            throw new IOException();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            byte[] bytes = byteArray(url);
            // Any format BitmapFactory can decode is turned into PNG bytes; undecodable data
            // raises IOException.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IOException();
            }

            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Frees the bitmap's pixel memory once it is compressed.
            bitmap.recycle();

            return stream.toByteArray();
        } finally {
            stream.close();
        }
    }
}
