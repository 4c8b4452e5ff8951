/*
 * Helpers shared by the Robolectric tests: they write single-colour JPEGs where the app looks for
 * pages, seed document 1 in preferences and DBHelper, play the gallery app through a content
 * provider, and follow the intents that screens start. All app paths live under external storage
 * in the APP folder.
 */
package com.example.ayurnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.ayurnew.activities.ShowImageActivity;
import com.example.ayurnew.helper.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests share: pictures and documents on disk, the gallery app, the next started screen. */
final class TestSupport {

    /**
     * Prefix of the app's folder and of each document folder, for example APP + 1 for document 1.
     */
    static final String APP = "AyurNew";

    /** Runs each AsyncTask's background part at once; its result still goes through the looper. */
    static void runAsyncTasksInline() {
        // Runnable::run executes each task on the thread that submits it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static File appFolder(String name) {
        // For example appFolder("thumbnails") is the thumbnails folder inside the AyurNew folder
        // of external storage.
        return new File(Environment.getExternalStorageDirectory(), APP + "/" + name);
    }

    static File jpeg(File file, Bitmap bitmap) throws IOException {
        // Creates missing folders such as a new document folder; the mkdirs result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static File jpeg(File file, int color) throws IOException {
        // A 40 by 60 bitmap filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return jpeg(file, bitmap);
    }

    static File page(String folder, int i) throws IOException {
        // Pages differ only in red, for example page 1 is rgb(40,80,200) and page 3 is
        // rgb(120,80,200), so each page is a different picture.
        return jpeg(new File(appFolder(folder), "page_" + i + ".jpg"), Color.rgb(40 * i, 80, 200));
    }

    /** The grid as PolygonViewScreen opens it for new document 1, whose pages are in the database. */
    static ActivityController<ShowImageActivity> newDocument(int pages) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the count that PolygonViewScreen would leave for document 1; apply() writes later,
        // but reads through the same preferences object see the value at once.
        context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putInt("count", 1).apply();
        DBHelper helper = new DBHelper(context);
        for (int i = 1; i <= pages; i++) {
            // Pages go into the database in order 1 to pages.
            helper.insertPath(1, page(APP + 1, i).getAbsolutePath());
        }
        // The grid is opened with the first page's path and the document folder name.
        Intent intent = new Intent(context, ShowImageActivity.class)
                .putExtra("path", helper.getAllPath(1).get(0)).putExtra("name", APP + 1);
        // Returns the controller itself, so callers can pause and resume the grid.
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup();
    }

    /** Builds, starts and resumes the screen that activity started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity activity, Class<T> type) {
        // getNextStartedActivity consumes the intent, and the assert makes a wrong screen fail
        // clearly instead of in the cast.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The gallery app's side: a MediaStore row whose DATA column names the picked file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; answerPick sets it before
         * registering.
         */
        static String file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column and one row, whatever the uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Plays the gallery app: answers the pick request with a picture of the given colour. */
    static void answerPick(Activity activity, ShadowActivity.IntentForResult request, int color) throws Exception {
        // The picked picture is written to the activity's cache folder.
        Gallery.file = jpeg(new File(activity.getCacheDir(), "picked.jpg"), color).getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // query ignores the uri, so any image id under this authority yields the file.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // Delivers RESULT_OK for the original request, as the gallery app would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
    }
}
