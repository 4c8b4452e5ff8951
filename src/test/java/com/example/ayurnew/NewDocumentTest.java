/*
 * Drives HomeActivity with Robolectric from the fab's picker dialog through the crop screen to the
 * page grid, then checks the files, thumbnail, database rows and adapter count that result. Each
 * test gets a fresh HomeActivity with AsyncTasks run inline. The helpers go in order: pick returns
 * the request that the picker started, the test answers it, and cropAndCheckGrid then consumes the
 * screens started after that. One test draws a red quadrilateral, drags the four crop corners just
 * inside it and requires the saved page to be red throughout. Another checks that backing out of
 * crop reopens the picker for the same document instead of a new one.
 */
package com.example.ayurnew;

import static com.example.ayurnew.TestSupport.APP;
import static com.example.ayurnew.TestSupport.appFolder;
import static com.example.ayurnew.TestSupport.jpeg;
import static com.example.ayurnew.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;


import com.example.ayurnew.activities.HomeActivity;
import com.example.ayurnew.activities.PolygonViewScreen;
import com.example.ayurnew.activities.ShowImageActivity;
import com.example.ayurnew.helper.DBHelper;
import com.example.ayurnew.models.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** A new document: a camera or gallery picture, cropped in PolygonViewScreen, shown in the grid. */
@RunWith(RobolectricTestRunner.class)
public class NewDocumentTest {

    /**
     * Rebuilt before every test; the back test reassigns it to the HomeActivity that the crop
     * screen starts.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // Must run before the activity is built, so that AsyncTasks started from then on run their
        // background part at once.
        TestSupport.runAsyncTasksInline();
        // setup() creates, starts and resumes the activity, so its views, including the fab, exist
        // before any click.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the picker with the fab and taps camera or gallery; returns the request it made. */
    private ShadowActivity.IntentForResult pick(int source) {
        home.findViewById(R.id.fab).performClick();
        // The latest dialog is the one the fab click showed; source is a view id inside it,
        // R.id.camera or R.id.gallery.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(source).performClick();
        // Consumes the recorded request, so each call returns a request only once.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Crops with the corners where they are and checks the page on disk and in the grid. */
    private void cropAndCheckGrid(int count) {
        PolygonViewScreen polygon = next(home, PolygonViewScreen.class);
        // Crop is pressed without moving the corners, so the whole picture becomes the page.
        polygon.findViewById(R.id.crop).performClick();
        assertTrue(polygon.isFinishing());
        ShowImageActivity grid = next(polygon, ShowImageActivity.class);

        // The document's folder, for example AyurNew1 for count 1, must hold exactly the one
        // cropped page.
        File[] pages = appFolder(APP + count).listFiles();
        assertEquals(1, pages.length);
        // The thumbnail is named after the document folder and kept in the shared thumbnails
        // folder.
        assertTrue(new File(appFolder("thumbnails"), APP + count + ".jpg").exists());
        // The database must list exactly that page's absolute path under the document number.
        assertEquals(Arrays.asList(pages[0].getAbsolutePath()), new DBHelper(home).getAllPath(count));
        assertEquals(1, grid.rvPics.getAdapter().getItemCount());
    }

    @Test
    public void cameraPictureBecomesTheFirstPageOfDocumentOne() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE with the package manager, so the camera
        // intent has something to resolve to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ShadowActivity.IntentForResult request = pick(R.id.camera);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into the file that Utils.getCameraFilePath names; the test
        // then writes the blue JPEG there itself, as a camera app would.
        assertEquals(Utils.getCameraFilePath(home).getAbsolutePath(), output.getPath());
        jpeg(new File(output.getPath()), Color.BLUE);
        // Result data is null, so the app has to read the picture from the output file rather than
        // from the result intent.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);

        // Peek leaves the intent in place for the next() call inside cropAndCheckGrid to consume.
        Intent polygon = shadowOf(home).peekNextStartedActivity();
        assertEquals(1, polygon.getIntExtra("count", 0));
        // A camera picture arrives under "imageTest", a gallery picture under "imageTest1".
        assertTrue(new File(polygon.getStringExtra("imageTest")).exists());
        cropAndCheckGrid(1);
    }

    @Test
    public void galleryPictureBecomesTheFirstPageOfDocumentOne() throws Exception {
        ShadowActivity.IntentForResult request = pick(R.id.gallery);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The gallery answer goes through TestSupport.Gallery, a MediaStore row that names a green
        // JPEG.
        TestSupport.answerPick(home, request, Color.GREEN);

        Intent polygon = shadowOf(home).peekNextStartedActivity();
        assertEquals(1, polygon.getIntExtra("count", 0));
        assertTrue(new File(polygon.getStringExtra("imageTest1")).exists());
        cropAndCheckGrid(1);
    }

    /**
     * Sends down, move and up events 10 ms apart with one down time; the points are view
     * coordinates, so callers map picture coordinates first.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Native graphics mode is needed because the test draws on a Canvas, encodes a JPEG and reads
     * back real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropStraightensTheQuadrilateralInsideTheCorners() throws Exception {
        // A red quadrilateral on white; the corners are dragged just inside it.
        float[] quad = {40, 30, 170, 50, 160, 170, 30, 150};
        // Each corner sits roughly 10 pixels inside the matching quad corner, for example (40,30)
        // becomes (50,42), so only red lies inside the crop.
        float[] inside = {50, 42, 158, 59, 150, 158, 41, 141};
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(quad[0], quad[1]);
        // Joins corners 2 to 4 after the moveTo; the default fill style closes the shape when it
        // is drawn.
        for (int i = 2; i < 8; i += 2) {
            path.lineTo(quad[i], quad[i + 1]);
        }
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawPath(path, red);
        File image = jpeg(new File(home.getCacheDir(), "quad.jpg"), picture);

        // The same extras the camera branch sends, so the screen loads the picture as it would a
        // camera picture.
        Intent intent = new Intent(home, PolygonViewScreen.class).putExtra("count", 1).putExtra("imageTest", image.getAbsolutePath());
        PolygonViewScreen screen = Robolectric.buildActivity(PolygonViewScreen.class, intent).setup().get();
        ImageView polygon = screen.findViewById(R.id.polygon);
        // The drags start at the picture's own corners, where the handles sit before any drag.
        float[] from = {0, 0, 200, 0, 200, 200, 0, 200};
        // mapPoints converts both arrays in place from picture pixels to view coordinates through
        // the ImageView's image matrix.
        polygon.getImageMatrix().mapPoints(from);
        polygon.getImageMatrix().mapPoints(inside);
        for (int i = 0; i < 8; i += 2) {
            drag(polygon, from[i], from[i + 1], inside[i], inside[i + 1]);
        }
        screen.findViewById(R.id.crop).performClick();

        // The crop screen hands the saved page to the next screen as the "path" extra.
        Bitmap page = BitmapFactory.decodeFile(shadowOf(screen).getNextStartedActivity().getStringExtra("path"));
        // The inner quad is roughly 108 to 117 pixels across, so both sides above 90 rules out an
        // empty or tiny crop.
        assertTrue(page.getWidth() > 90 && page.getHeight() > 90);
        // Samples every 10 pixels and keeps 3 pixels from the edges, where JPEG compression and
        // resampling can mix red with white; the colour thresholds also allow for JPEG loss.
        for (int x = 3; x < page.getWidth() - 3; x += 10) {
            for (int y = 3; y < page.getHeight() - 3; y += 10) {
                int pixel = page.getPixel(x, y);
                assertTrue("pixel " + x + "," + y + " is " + Integer.toHexString(pixel),
                        Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
            }
        }
    }

    @Test
    public void backFromCropReopensThePickerForTheSameDocument() throws Exception {
        TestSupport.answerPick(home, pick(R.id.gallery), Color.GREEN);
        PolygonViewScreen polygon = next(home, PolygonViewScreen.class);
        // Back finishes the crop screen and starts HomeActivity again.
        polygon.findViewById(R.id.back).performClick();
        assertTrue(polygon.isFinishing());

        // A new HomeActivity, which should already be showing the picker.
        home = next(polygon, HomeActivity.class);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.gallery).performClick();
        TestSupport.answerPick(home, shadowOf(home).getNextStartedActivityForResult(), Color.BLUE);
        // The second picture still goes to document 1, and the saved count stays 1, so no new
        // document was opened.
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("count", 0));
        assertEquals(1, home.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getInt("count", 0));
    }
}
