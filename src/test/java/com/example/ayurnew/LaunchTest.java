/*
 * Robolectric tests of app start: the splash screen's camera permission request and its timed
 * hand-off to HomeActivity. They also cover how the splash and home screens repeat a denied
 * permission request. The main looper is advanced by hand to test the delay, and permission
 * results are passed straight to onRequestPermissionsResult.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ayurnew.activities.HomeActivity;
import com.example.ayurnew.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Start: the splash asks for the camera and leads to the home list. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashAsksForCameraAndOpensHomeAfterTwoAndAHalfSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The splash asks for the camera as soon as it is set up.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.clearNextStartedActivities();

        // Nothing starts at 2400 ms and home starts by 2500 ms, which places the delay within that
        // last 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // The splash finishes, so back does not return to it.
        assertTrue(splash.isFinishing());

        // Home is built from the intent the splash started, as the system would build it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        // A fresh install shows the app name and an empty document list.
        assertEquals("AyurNew", ((TextView) home.findViewById(R.id.name)).getText().toString());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvDocs)).getAdapter().getItemCount());
    }

    @Test
    public void deniedPermissionsAreAskedAgainUntilDeniedForGood() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With a rationale to show, a denial counts as a temporary no, and the permission is asked
        // for again.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // A different request object proves that a new request was made.
        assertNotSame(first, again);
        assertEquals(Manifest.permission.CAMERA, again.requestedPermissions[0]);
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After a grant the same object is still the latest, so nothing more was asked.
        assertSame(again, shadowOf(splash).getLastRequestedPermission());

        packages.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        first = shadowOf(home).getLastRequestedPermission();
        // Home asks for storage access the same way.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, first.requestedPermissions[0]);
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denied with a rationale, so home asks again.
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());

        // Denied for good: the system answers at once, so asking again would never end.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        first = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object, so no new request follows a final denial.
        assertSame(first, shadowOf(home).getLastRequestedPermission());
    }
}
