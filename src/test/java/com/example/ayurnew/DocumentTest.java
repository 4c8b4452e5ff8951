/*
 * Robolectric tests that drive the document screens end to end on real files and the real
 * database. Each test builds its starting state on disk through TestSupport, then clicks through
 * ShowImageActivity, its save dialog, HomeActivity and PolygonViewScreen. It checks the written
 * PDF's page count with iText, the saved ids, the "folderName" preference and which activity was
 * started next.
 */
package com.example.ayurnew;

import static com.example.ayurnew.TestSupport.APP;
import static com.example.ayurnew.TestSupport.appFolder;
import static com.example.ayurnew.TestSupport.jpeg;
import static com.example.ayurnew.TestSupport.newDocument;
import static com.example.ayurnew.TestSupport.next;
import static com.example.ayurnew.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.activities.HomeActivity;
import com.example.ayurnew.activities.PolygonViewScreen;
import com.example.ayurnew.activities.ShowImageActivity;
import com.example.ayurnew.helper.DBHelper;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The pages grid: saving as PDF, the home list of saved documents, adding pages, back. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    private Context context;
    private SharedPreferences preferences;
    private DBHelper helper;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        context = RuntimeEnvironment.getApplication();
        // The same "Prefs" file that DocsAdapter and PolygonViewScreen use, so tests can set and
        // read folderName and count.
        preferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // A second helper on the same database file sees the rows the activities write.
        helper = new DBHelper(context);
    }

    private Dialog savePopup(ShowImageActivity grid) {
        // The fab opens the save dialog, and getLatestDialog returns it without a window lookup.
        grid.findViewById(R.id.fab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static int pdfPages(File pdf) throws Exception {
        // Counting pages with iText's PdfReader shows that each image became one PDF page.
        return new PdfReader(pdf.getAbsolutePath()).getNumberOfPages();
    }

    @Test
    public void okSavesEveryPageAsOnePdfAndReturnsHome() throws Exception {
        ShowImageActivity grid = newDocument(3).get();
        Dialog popup = savePopup(grid);
        EditText name = popup.findViewById(R.id.etPDFName);
        // A new document's dialog offers its folder name, APP followed by 1, as the PDF name.
        assertEquals(APP + 1, name.getText().toString());
        name.setText("Receipts");
        popup.findViewById(R.id.ok).performClick();
        // Idling the main looper runs whatever the save posted before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, pdfPages(new File(appFolder(APP + 1), "Receipts.pdf")));
        // Saving records document 1 once and clears the pending folder.
        assertEquals(Collections.singletonList(1), helper.getAllIds());
        assertEquals("", preferences.getString("folderName", null));
        next(grid, HomeActivity.class);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void cancelWritesNothingAndBackOpensHome() throws Exception {
        ShowImageActivity grid = newDocument(2).get();
        Dialog popup = savePopup(grid);
        popup.findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        // The folder still holds only its two pages, so no PDF was written.
        assertEquals(2, appFolder(APP + 1).list().length);
        assertTrue(helper.getAllIds().isEmpty());

        grid.findViewById(R.id.back).performClick();
        next(grid, HomeActivity.class);
    }

    /** Home, with saved document 1 of the given pages and unsaved document 2; opens document 1. */
    private ActivityController<ShowImageActivity> openSavedDocument(int pages) throws Exception {
        for (int i = 1; i <= pages; i++) {
            page(APP + 1, i);
        }
        page(APP + 2, 1);
        // Both folders get a thumbnail, but only document 1 is in saved_ids, so home must list one
        // row although two folders exist.
        jpeg(new File(appFolder("thumbnails"), APP + 1 + ".jpg"), Color.RED);
        jpeg(new File(appFolder("thumbnails"), APP + 2 + ".jpg"), Color.RED);
        helper.insertId(1);
        // A stored count of 2 is what PolygonViewScreen uses when no "count" extra arrives.
        preferences.edit().putInt("count", 2).apply();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView docs = home.findViewById(R.id.rvDocs);
        assertEquals(1, docs.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = docs.findViewHolderForAdapterPosition(0);
        assertEquals(APP + 1, ((TextView) row.itemView.findViewById(R.id.tv_doc)).getText().toString());
        // The row's image comes from the thumbnail written above.
        assertTrue(((ImageView) row.itemView.findViewById(R.id.iv_doc)).getDrawable() != null);

        row.itemView.performClick();
        // The tap stores the pending folder before the grid starts.
        assertEquals(APP + 1, preferences.getString("folderName", null));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(APP + 1, intent.getStringExtra("directory_name"));
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup();
    }

    @Test
    public void homeListsSavedDocumentsAndOpensOneFromItsFolder() throws Exception {
        // Document 1's pages are on disk only, not in the database.
        ShowImageActivity grid = openSavedDocument(2).get();
        // Both pages appear although none of them is in the database.
        assertEquals(2, grid.rvPics.getAdapter().getItemCount());

        Dialog popup = savePopup(grid);
        ((EditText) popup.findViewById(R.id.etPDFName)).setText("Letters");
        popup.findViewById(R.id.ok).performClick();
        // The PDF is written into the document's own folder under the typed name.
        assertEquals(2, pdfPages(new File(appFolder(APP + 1), "Letters.pdf")));
    }

    @Test
    public void aPdfThatCannotBeWrittenIsNotRecordedAsSaved() throws Exception {
        ShowImageActivity grid = openSavedDocument(1).get();
        shadowOf(grid).clearNextStartedActivities();
        Dialog popup = savePopup(grid);
        // No folder "May 2024" exists inside the document's folder, so the file can't be created.
        ((EditText) popup.findViewById(R.id.etPDFName)).setText("May 2024/Receipts");
        popup.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Can't save PDF", ShadowToast.getTextOfLatestToast());
        // The failure leaves everything as it was: only the id from setup, the pending folder
        // kept, no new screen and the grid still open.
        assertEquals(Collections.singletonList(1), helper.getAllIds());
        assertEquals(APP + 1, preferences.getString("folderName", null));
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertFalse(grid.isFinishing());
    }

    @Test
    public void pagesAreAddedUntilTheFolderHoldsTwentyOneEntries() throws Exception {
        ActivityController<ShowImageActivity> controller = openSavedDocument(20);
        ShowImageActivity grid = controller.get();
        grid.findViewById(R.id.fab_gallery).performClick();
        // Answers the gallery request with a blue picture; the next screen started is
        // PolygonViewScreen.
        TestSupport.answerPick(grid, shadowOf(grid).getNextStartedActivityForResult(), Color.BLUE);
        PolygonViewScreen polygon = next(grid, PolygonViewScreen.class);
        // With the default corners the whole picture is cropped. With no "count" extra and a
        // pending folder, the page goes into document 1's folder.
        polygon.findViewById(R.id.crop).performClick();
        assertTrue(polygon.isFinishing());
        // The 20 pages plus the new one; the thumbnail already existed and is kept in the separate
        // thumbnails folder.
        assertEquals(21, appFolder(APP + 1).list().length);
        // Pages added to a pending folder are not recorded, not even under the stored count of 2.
        assertEquals(Arrays.asList(), helper.getAllPath(2));

        // After a pause and a resume the grid shows the new page too.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, grid.rvPics.getAdapter().getItemCount());
        shadowOf(grid).clearNextStartedActivities();
        grid.findViewById(R.id.fab_gallery).performClick();
        // At 21 entries the gallery button starts nothing and only shows the limit toast.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals("Can't save image,You reach at end of limit", ShadowToast.getTextOfLatestToast());
    }
}
