/*
 * Stand-in for com.gun0912.tedpermission.PermissionListener of TedPermission 3.x (not served on
 * the registries reached): the answer to a permission request.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
