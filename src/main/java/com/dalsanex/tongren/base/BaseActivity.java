/*
 * Gives screens one entry point for runtime permissions. requestRuntimePermission drops the
 * permissions already held, stores the listener and asks the system for the rest.
 * onRequestPermissionsResult later splits the answer into granted and denied lists and calls the
 * listener back once. Only one request can be pending, because a second call replaces the stored
 * listener.
 */
package com.dalsanex.tongren.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Asks for runtime permissions and reports the answer to a
 * PermissionListener.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches; results that carry any other code are
     * passed to super and otherwise ignored here.
     */
    private static final int REQUEST_PERMISSION = 1100;
    /**
     * Listener of the one pending request. It is null when nothing is pending and is cleared
     * before any callback runs.
     */
    private PermissionListener permissionListener;

    public interface PermissionListener {
        /** Every permission asked for is granted. */
        void onGranted();

        /** Some were granted; onDenied follows with the rest. */
        void onGranted(List<String> grantedPermission);

        void onDenied(List<String> deniedPermission);
    }

    /**
     * Calls listener.onGranted() at once when all permissions are already held, else asks the
     * user for the missing ones.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        // With an empty permissions array, missing also stays empty, so onGranted() fires at once
        // with no dialog.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        // Stored only when a dialog is needed; the early return above leaves any earlier pending
        // listener in place.
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || permissionListener == null) {
            return;
        }
        // The field is cleared before the callbacks, so a callback that starts a new request keeps
        // its own listener instead of having it wiped afterwards.
        PermissionListener listener = permissionListener;
        permissionListener = null;
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Example: camera and location are asked for and only camera is granted, so
        // onGranted([camera]) runs and then onDenied([location]). If the result arrays come back
        // empty, both lists are empty and only onDenied gets called, with an empty list.
        if (denied.isEmpty() && !granted.isEmpty()) {
            listener.onGranted();
        } else {
            if (!granted.isEmpty()) {
                listener.onGranted(granted);
            }
            listener.onDenied(denied);
        }
    }
}
