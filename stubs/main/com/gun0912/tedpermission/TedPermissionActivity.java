/*
 * Stand-in for com.gun0912.tedpermission.TedPermissionActivity of TedPermission 3.x (not served on
 * the registries reached): a see-through activity, declared in the app's manifest, that asks the
 * system for the permissions and answers the listener with the result.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Requests only the permissions in the intent's extra, with no transition animation, and answers
 * the listener pushed most recently; unlike TedPermission's own activity, it never shows a
 * rationale or denied-message dialog.
 */
public class TedPermissionActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQ_CODE_PERMISSION_REQUEST = 10;
    private static final Deque<PermissionListener> permissionListenerStack = new ArrayDeque<>();

    public static void startActivity(Context context, Intent intent, PermissionListener listener) {
        permissionListenerStack.push(listener);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQ_CODE_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        PermissionListener listener = permissionListenerStack.poll();
        finish();
        overridePendingTransition(0, 0);
        if (listener == null) {
            return;
        }
        if (deniedPermissions.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(deniedPermissions);
        }
    }
}
