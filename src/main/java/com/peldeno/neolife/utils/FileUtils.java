package com.peldeno.neolife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures on the device.
 */
public class FileUtils {

    /**
     * Writes the bitmap under the given name, replacing a file of that name. A private file goes
     * to the app's own files folder; otherwise it goes to the app's pictures folder on external
     * storage, where other apps can read it (for sharing). Returns the file's path, or null when
     * it could not be written.
     */
    public static String saveBitmapToStorage(Context context, Bitmap bitmap, String name,
                                             boolean isPrivate, Bitmap.CompressFormat format) {
        File dir = isPrivate ? context.getFilesDir()
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || bitmap == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
