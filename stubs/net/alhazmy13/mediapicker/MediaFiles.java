// Stand-in helper for the MediaPicker library (net.alhazmy13.mediapicker, not served here): copies what the
// picker activities get back from Android into new files in the app's own storage.
package net.alhazmy13.mediapicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaFiles {

    private static int sCount;

    /** A new file in getExternalFilesDir(type), or in getFilesDir() when there is no external storage. */
    public static File newFile(Context context, String type, String prefix, String extension) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        sCount++;
        return new File(dir, prefix + System.currentTimeMillis() + "_" + sCount + extension);
    }

    public static String copy(Context context, Uri uri, File file) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    public static String save(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
