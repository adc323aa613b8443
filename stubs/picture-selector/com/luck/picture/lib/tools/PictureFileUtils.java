// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), which no registry here serves: the
// members that the app calls, written for this project.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PictureFileUtils {

    /** The picker's cache folder under the app's cache dir, where compressed and cropped files go. */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "picture_cache");
        dir.mkdirs();
        return dir;
    }

    /** Writes the bitmap as a JPEG to a new file in the cache folder and returns that file. */
    public static File saveJpeg(Context context, Bitmap bitmap, int quality) throws IOException {
        File file = File.createTempFile("picture_", ".jpg", getCacheDir(context));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Could not write " + file);
            }
        }
        return file;
    }

    /** Deletes what the picker wrote to its cache folder; a null context deletes nothing. */
    public static void deleteCacheDirFile(Context context) {
        if (context == null) {
            return;
        }
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
