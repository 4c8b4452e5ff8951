/*
 * Opens ImageActivity from the grid of a three-page document seeded by TestSupport.newDocument,
 * then checks the title, the start page, the page-counter toasts and deletion. The open helper
 * idles the main looper so the RecyclerView has bound its cells, clicks one, and builds the viewer
 * from the intent that the cell started. Deleting goes through a confirmation dialog whose answer
 * is given by button constant.
 */
package com.example.ayurnew;

import static com.example.ayurnew.TestSupport.APP;
import static com.example.ayurnew.TestSupport.newDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.example.ayurnew.activities.ImageActivity;
import com.example.ayurnew.activities.ShowImageActivity;
import com.example.ayurnew.models.DetailItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The page viewer opened from the grid: swiping and deleting a page. */
@RunWith(RobolectricTestRunner.class)
public class PageViewerTest {

    /**
     * Kept as a controller so the delete test can pause and resume the grid to make it reload.
     */
    private ActivityController<ShowImageActivity> grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.runAsyncTasksInline();
        grid = newDocument(3);
    }

    /** Taps the grid's cell at position and opens the viewer it starts. */
    private ImageActivity open(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Without the idle before this, the RecyclerView may have no laid-out view holder yet and
        // this lookup would return null.
        grid.get().rvPics.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(grid.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    @Test
    public void opensAtTheTappedPageAndCountsPagesWhileSwiping() {
        ImageActivity viewer = open(1);
        // The title shows the document name that newDocument passes as the "name" extra.
        assertEquals(APP + 1, ((TextView) viewer.findViewById(R.id.name)).getText().toString());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // Opening the viewer shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((ImageView) pager.getChildAt(i)).getDrawable() != null);
        }

        pager.setCurrentItem(2);
        // Positions count from zero, and the toast shows them one-based over the page total:
        // position 2 of 3 gives "3 / 3".
        assertEquals("3 / 3", ShadowToast.getTextOfLatestToast());
        // Builds a second viewer, this time at position 0.
        open(0);
        assertEquals("1 / 3", ShadowToast.getTextOfLatestToast());
    }

    /** Taps delete and answers the confirmation with the given button. */
    private void delete(ImageActivity viewer, int button) {
        viewer.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so the work posted by the dialog click runs before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheCurrentPageOnlyWhenConfirmed() {
        ImageActivity viewer = open(1);
        // The page shown at position 1, taken from the "mItems" list that the grid passed to the
        // viewer.
        File shown = new File(((ArrayList<DetailItem>) viewer.getIntent().getSerializableExtra("mItems")).get(1).getPath());

        // Cancelling keeps both the file and the viewer.
        delete(viewer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown.exists());
        assertFalse(viewer.isFinishing());

        delete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown.exists());
        assertTrue(viewer.isFinishing());
        // Pausing and resuming makes the grid reload; with one page deleted the adapter holds 2.
        grid.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.get().rvPics.getAdapter().getItemCount());
    }
}
