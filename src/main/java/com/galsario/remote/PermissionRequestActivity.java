/*
 * Shows a runtime-permission request, even over the lock screen. The RuntimePermission carried in
 * the start intent is passed in a bundle to a new RuntimePermissionRequestFragment, which is
 * placed over the window content under a fixed tag. Without that extra the activity finishes at
 * once.
 */
package com.galsario.remote;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionRequestActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear above the keyguard and switch the screen on when the
        // activity starts.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent startIntent = this.getIntent();
        final FragmentManager mFragMgr = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        // The extra's key is the class's simple name, and the same key is reused for the
        // fragment's bundle below.
        RuntimePermission permission = (RuntimePermission)startIntent.getSerializableExtra(RuntimePermission.class.getSimpleName());

        logger.trace("permission:{}, this:{}", permission, this.hashCode());

        if (permission != null) {
            // prevent duplication
            if(mFragMgr.findFragmentByTag("RuntimePermissionRequestFragment") != null) {
                // A tagged fragment is already attached, such as one restored when the activity is
                // recreated, so no second one is added.
                logger.trace("RuntimePermissionRequestFragment already in stack");
                return;
            }

            bundle.putSerializable(RuntimePermission.class.getSimpleName(), permission);

            Fragment permissionFragment = new RuntimePermissionRequestFragment();
            permissionFragment.g(bundle);
            mFragMgr.beginTransaction().b(android.R.id.content, permissionFragment, "RuntimePermissionRequestFragment").b();
        } else {
            finishTask();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }



    private void finishTask() {
        // finishAndRemoveTask needs API 21; older releases only finish the activity.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
