/*
 * Stand-in for the permission library com.hjq.permissions, which no registry here serves:
 * one runtime permission, by its Android name.
 */
package com.hjq.permissions.permission.base;

public interface IPermission {

    /** The Android name of the permission, such as android.permission.READ_MEDIA_IMAGES. */
    String getPermissionName();
}
