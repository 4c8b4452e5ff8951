package com.example.ayurnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests share: pictures on disk, the document folders, and the next started screen. */
final class TestSupport {

    static final String APP = "AyurNew";

    /** Runs each AsyncTask's background part at once; its result still goes through the looper. */
    static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static File appFolder(String name) {
        return new File(Environment.getExternalStorageDirectory(), APP + "/" + name);
    }

    static File jpeg(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static File jpeg(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return jpeg(file, bitmap);
    }

    /** Builds, starts and resumes the screen that activity started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
