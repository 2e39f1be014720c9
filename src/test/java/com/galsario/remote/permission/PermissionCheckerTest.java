/*
 * Checks three outcomes PermissionChecker reports for the notification permission on a plain
 * Activity, using a fresh checker for each. With the rationale flag set and the fourth argument
 * true, it reports DENY without asking. With no rationale and the argument false, it asks, and a
 * denial then gives DENY_NEVER_ASK carrying the code. Once the permission is granted, it reports
 * GRANTED at once.
 */
package com.galsario.remote.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** MainActivity's notification-permission request: granted, denied before (not asked again), never ask. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class PermissionCheckerTest {
    private static final String PERMISSION = Manifest.permission.POST_NOTIFICATIONS;

    @Test
    public void reportsGrantedDenyAndNeverAsk() {
        // A bare Activity is enough here, since the checker only needs an activity to check and
        // request through.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PermissionRequest request = new PermissionRequest(new String[]{PERMISSION}, 1);

        // denied before: an interrupted request reports DENY without asking
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        PermissionChecker checker = new PermissionChecker();
        assertEquals(PermissionResult.Status.DENY, checker.request(activity, 1, request, true).getValue().status);
        // No system permission request was made.
        assertNull(shadow.getLastRequestedPermission());

        // asked, refused for good
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        checker = new PermissionChecker();
        // The request goes to the system, and the LiveData is read back after
        // onRequestPermissionsResult arrives with the matching code 1.
        LiveData<PermissionResult<Integer>> result = checker.request(activity, 1, request, false);
        assertEquals(PERMISSION, shadow.getLastRequestedPermission().requestedPermissions[0]);
        checker.onRequestPermissionsResult(activity, 1, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        PermissionResult<Integer> denied = result.getValue();
        assertEquals(PermissionResult.Status.DENY_NEVER_ASK, denied.status);
        // data is 1, the code that both the request and the call used.
        assertEquals(Integer.valueOf(1), denied.data);

        shadowOf((Application) activity.getApplicationContext()).grantPermissions(PERMISSION);
        // With the permission granted, the value is already GRANTED when read right after request.
        assertEquals(PermissionResult.Status.GRANTED, new PermissionChecker().request(activity, 1, request, true).getValue().status);
    }
}
