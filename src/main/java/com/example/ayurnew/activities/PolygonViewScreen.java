/*
 * Lets the user straighten a photographed page. The picture named in the intent is shown in
 * PolygonView, whose four corners start at the picture's edges and are dragged by touch. Crop
 * reads those corners, maps the quadrilateral onto an upright rectangle and saves it as a JPEG.
 * The file goes either into the folder of a document opened from the home list, or into the
 * numbered document's folder and DBHelper. The first page in a folder also becomes its thumbnail.
 */
package com.example.ayurnew.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.example.ayurnew.R;
import com.example.ayurnew.helper.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picture with four draggable corners and saves the part inside them, straightened to an
 * upright rectangle, as a .jpg page of a document.
 */
public class PolygonViewScreen extends BaseActivity implements View.OnClickListener {

    private PolygonView polygonView;
    private Bitmap bitmap;
    private SharedPreferences preferences;
    private DBHelper helper;
    /**
     * True when the intent carries "count", meaning this page starts a document; it decides the
     * folder and whether ShowImageActivity is opened.
     */
    private boolean newDocument;
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polygon);
        preferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        helper = new DBHelper(this);
        // HomeActivity passes the number of the document it started; ShowImageActivity passes
        // none and adds to the stored one.
        newDocument = getIntent().hasExtra("count");
        count = getIntent().getIntExtra("count", preferences.getInt("count", 0));
        // The camera's picture comes under "imageTest", the gallery's under "imageTest1".
        String image = getIntent().getStringExtra("imageTest");
        if (image == null) {
            image = getIntent().getStringExtra("imageTest1");
        }
        bitmap = BitmapFactory.decodeFile(image);
        polygonView = findViewById(R.id.polygon);
        polygonView.setImageBitmap(bitmap);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.crop).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // HomeActivity reopens the picker for this same document.
                Intent home = new Intent(this, HomeActivity.class);
                home.putExtra("count", count);
                startActivity(home);
                finish();
                break;
            case R.id.crop:
                savePage(crop(bitmap, polygonView.points));
                break;
        }
    }

    /**
     * Maps the quadrilateral (corners top-left, top-right, bottom-right, bottom-left) onto an
     * upright rectangle as wide and high as its longer opposite edges.
     */
    static Bitmap crop(Bitmap source, float[] p) {
        // Example: corners (10,0), (90,0), (100,50), (0,50) give a top edge of 80 and a bottom
        // edge of 100, so the width is 100; both sides measure about 50.99, so the height is 51.
        // The floor of 1 keeps createBitmap from getting zero when corners meet.
        int width = Math.max(1, Math.round(Math.max(distance(p, 0, 1), distance(p, 3, 2))));
        int height = Math.max(1, Math.round(Math.max(distance(p, 0, 3), distance(p, 1, 2))));
        float[] rectangle = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        // With four point pairs this builds a perspective transform that sends each corner to the
        // matching rectangle corner, so the order of the corners must match.
        matrix.setPolyToPoly(p, 0, rectangle, 0, 4);
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the part of the source that lands inside the page bitmap is kept, and bitmap
        // filtering smooths the resampling.
        new Canvas(page).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return page;
    }

    private static float distance(float[] p, int a, int b) {
        return (float) Math.hypot(p[2 * a] - p[2 * b], p[2 * a + 1] - p[2 * b + 1]);
    }

    private void savePage(Bitmap page) {
        String appName = getResources().getString(R.string.app_name);
        File appDir = new File(Environment.getExternalStorageDirectory(), appName);
        String folder = preferences.getString("folderName", "");
        // A page added to a document opened from the home list goes into its folder on disk;
        // otherwise into the folder of document count, where ShowImageActivity finds it through
        // the database.
        boolean pendingFolder = !newDocument && !folder.isEmpty();
        if (!pendingFolder) {
            folder = appName + count;
        }
        File dir = new File(appDir, folder);
        dir.mkdirs();
        File file = new File(dir, "page_" + System.currentTimeMillis() + ".jpg");
        writeJpeg(page, file);
        if (!pendingFolder) {
            helper.insertPath(count, file.getAbsolutePath());
        }
        File thumbnail = new File(appDir, "thumbnails/" + folder + ".jpg");
        // Only the first page saved into a folder makes its thumbnail; later pages leave it
        // unchanged.
        if (!thumbnail.exists()) {
            thumbnail.getParentFile().mkdirs();
            // Keeps the page's proportions at width 150: a 300 by 600 page gives 150 by 300. A
            // very wide page, such as 1000 by 5, divides down to 0, so the height is raised to 1.
            writeJpeg(Bitmap.createScaledBitmap(page, 150, Math.max(1, 150 * page.getHeight() / page.getWidth()), true), thumbnail);
        }
        if (newDocument) {
            // Cleared so that the next page, added from the grid without a "count" extra, goes
            // into this numbered folder and into the database.
            preferences.edit().putString("folderName", "").apply();
            Intent intent = new Intent(this, ShowImageActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            intent.putExtra("name", folder);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Writes at JPEG quality 90; an IOException is only printed and is not passed to the caller.
     */
    private static void writeJpeg(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture, fitted to the view, with the four corners of the crop and the edges between
     * them. A touch picks the nearest corner and dragging moves it within the picture.
     */
    public static class PolygonView extends AppCompatImageView {
        /** Corners top-left, top-right, bottom-right, bottom-left, in picture pixels. */
        final float[] points = new float[8];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap bitmap;
        private int dragged = -1;

        public PolygonView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(4);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            bitmap = bm;
            // Every new picture resets the corners to its own four corners, so the default crop is
            // the whole picture.
            float w = bm.getWidth(), h = bm.getHeight();
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            System.arraycopy(corners, 0, points, 0, 8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float[] mapped = new float[8];
            getImageMatrix().mapPoints(mapped, points);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(mapped[2 * i], mapped[2 * i + 1], mapped[2 * j], mapped[2 * j + 1], paint);
                canvas.drawCircle(mapped[2 * i], mapped[2 * i + 1], 20, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix inverse = new Matrix();
            // The inverse turns the touch from view pixels back into picture pixels, the space
            // that points uses.
            getImageMatrix().invert(inverse);
            float[] touch = {event.getX(), event.getY()};
            inverse.mapPoints(touch);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = 0;
                    // Picks the corner nearest the touch, starting from corner 0; the strict
                    // comparison keeps the lower index on a tie.
                    for (int i = 1; i < 4; i++) {
                        if (Math.hypot(points[2 * i] - touch[0], points[2 * i + 1] - touch[1])
                                < Math.hypot(points[2 * dragged] - touch[0], points[2 * dragged + 1] - touch[1])) {
                            dragged = i;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Clamps the dragged corner to the picture, from 0 to its width and from 0 to
                    // its height, so the crop never reaches outside it.
                    points[2 * dragged] = Math.max(0, Math.min(bitmap.getWidth(), touch[0]));
                    points[2 * dragged + 1] = Math.max(0, Math.min(bitmap.getHeight(), touch[1]));
                    invalidate();
                    break;
            }
            // Returning true for every event, including the down, is what makes the view receive
            // the move events that follow.
            return true;
        }
    }
}
