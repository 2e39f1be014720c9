/*
 * Keeps one pending PermissionRequest and one LiveData that every call reports into. Observers see
 * the outcome whether it is known at once or arrives later, so the activity must forward
 * onRequestPermissionsResult and onActivityResult here. Until request is called, or after reset,
 * those callbacks do nothing.
 */
package com.galsario.remote.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Asks for runtime permissions and reports the outcome through LiveData. An interrupted request
 * whose permission was denied before reports DENY without asking again.
 */
public class PermissionChecker extends ViewModel {
    /**
     * The same LiveData is returned by every request call, so each new result replaces the
     * previous one for all observers.
     */
    private final MutableLiveData<PermissionResult<Integer>> result = new MutableLiveData<>();
    private PermissionRequest pending;

    public LiveData<PermissionResult<Integer>> request(@NonNull Activity activity, int requestCode,
                                                       @NonNull PermissionRequest request, boolean interrupted) {
        // Stored before any branch so that later callbacks report this request's data.
        pending = request;
        if (isGranted(activity, request.permissions)) {
            result.setValue(new PermissionResult<>(PermissionResult.Status.GRANTED, request.data));
        } else if (interrupted && shouldShowRationale(activity, request.permissions)) {
            result.setValue(new PermissionResult<>(PermissionResult.Status.DENY, request.data));
        } else {
            // No value is set here; the outcome comes through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, request.permissions, requestCode);
        }
        return result;
    }

    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (pending == null) {
            return;
        }
        PermissionResult.Status status = PermissionResult.Status.GRANTED;
        // The first non-granted entry decides the status: DENY if a rationale can still be shown,
        // otherwise DENY_NEVER_ASK. For example, [GRANTED, DENIED] with no rationale for the
        // second gives DENY_NEVER_ASK.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                status = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                        ? PermissionResult.Status.DENY : PermissionResult.Status.DENY_NEVER_ASK;
                break;
            }
        }
        // An empty result array would leave the loop's GRANTED, so it is forced to DENY.
        if (grantResults.length == 0) {
            status = PermissionResult.Status.DENY;
        }
        result.setValue(new PermissionResult<>(status, pending.data));
    }

    /**
     * Back from a settings screen started for a permission: the pending request is checked again
     * and its outcome reported, without asking.
     */
    public void onActivityResult(@NonNull Activity activity, int requestCode) {
        if (pending == null) {
            return;
        }
        result.setValue(new PermissionResult<>(isGranted(activity, pending.permissions)
                ? PermissionResult.Status.GRANTED : PermissionResult.Status.DENY, pending.data));
    }

    /** Drops the last result, so a new observer is not told it again. */
    public void reset() {
        // Observers receive null after this and must ignore it.
        pending = null;
        result.setValue(null);
    }

    public static void openSettings(@NonNull Activity activity, @NonNull String action) {
        Intent intent = new Intent(action, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * True only when every permission is granted; an empty array yields true.
     */
    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
