/*
 * Stand-in for the permission library com.hjq.permissions, which no registry here serves:
 * the two photo permissions that WebViewActivity asks for.
 */
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {

    private PermissionLists() {
    }

    /** READ_MEDIA_IMAGES (Android 13 and later). */
    public static IPermission getReadMediaImagesPermission() {
        return () -> Manifest.permission.READ_MEDIA_IMAGES;
    }

    /** READ_EXTERNAL_STORAGE (before Android 13). */
    public static IPermission getReadExternalStoragePermission() {
        return () -> Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
