/*
 * Stand-in for com.gun0912.tedpermission.normal.TedPermission of TedPermission 3.x (not served on
 * the registries reached): checks the permissions with the Android API and, when any is missing,
 * asks for them through TedPermissionActivity; the listener gets the result. create() takes no
 * context: the library keeps the application's from a content provider of its manifest; this
 * stand-in takes the running application from the framework instead (hosts such as Robolectric
 * create no manifest providers).
 */
package com.gun0912.tedpermission.normal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionActivity;

public class TedPermission {
    public static Builder create() {
        return new Builder();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PermissionListener listener;
        private String[] permissions;

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            if (permissions == null || permissions.length == 0) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }
            Context context = currentApplication();
            boolean granted = true;
            for (String permission : permissions) {
                granted &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.onPermissionGranted();
                return;
            }
            Intent intent = new Intent(context, TedPermissionActivity.class);
            intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TedPermissionActivity.startActivity(context, intent, listener);
        }
    }
}
