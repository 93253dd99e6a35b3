package it.JalroRix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The profile photo in the app's private storage. */
public class ImageUtils {

    /**
     * Saves the picture as a new file (a new name each time, so a changed photo has a changed
     * path) and stores its path as the profile photo.
     */
    public static void useBitmapReturned(Bitmap bitmap, Context context) throws IOException {
        File file = File.createTempFile("profile", ".jpg", context.getFilesDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LogPrefs.getInstance(context).setPathPhotoProfile(file.getAbsolutePath());
    }

    public static Bitmap loadImageFromStorage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void removeImageFromStorage(String path) {
        new File(path).delete();
    }
}
