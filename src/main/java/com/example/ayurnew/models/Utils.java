/*
 * Static helpers that name files in the shared image folder and move pictures between files,
 * bitmaps and bytes. The camera path is fixed, gallery Uris are turned into file paths through
 * MediaStore, and stored images get time-stamped names. Every JPEG is written at quality 90.
 */
package com.example.ayurnew.models;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.ayurnew.activities.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for pictures taken by the camera or picked in the gallery. All files live in the
 * HomeActivity.IMAGE_DIRECTORY folder under external storage, which HomeActivity creates.
 */
public class Utils {

    private static File imageDirectory() {
        return new File(Environment.getExternalStorageDirectory(), HomeActivity.IMAGE_DIRECTORY);
    }

    /** The file the camera app writes its photo to; the same file on every call. */
    public static File getCameraFilePath(Context context) {
        // Each photo overwrites the previous one, so its content must be read before the next
        // capture.
        return new File(imageDirectory(), "camera.jpg");
    }

    /** The file path behind a gallery Uri, read from MediaStore's DATA column. */
    public static String getRealPathFromUri(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Try-with-resources closes the cursor once the path has been read.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if the result has no DATA
            // column.
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    /** Writes the bitmap as a JPEG named from name and a time stamp, and returns its path. */
    public static String storeImage(Bitmap bitmap, Context context, String name) {
        // Locale.US keeps the stamp in ASCII digits whatever the device language.
        String stamp = new SimpleDateFormat(HomeActivity.DATE_FORMAT, Locale.US).format(new Date());
        File file = new File(imageDirectory(), name + "_" + stamp + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, because the exception is only printed.
        return file.getAbsolutePath();
    }

    /** The image file at path, re-encoded as JPEG bytes. */
    public static byte[] compressImage(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decodes the file into a full bitmap and encodes it again in memory at quality 90.
        BitmapFactory.decodeFile(path).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
