/*
 * Stand-in for the permission library com.hjq.permissions, which no registry here serves:
 * the answer to a runtime permission request.
 */
package com.hjq.permissions;

import androidx.annotation.NonNull;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionCallback {

    /** Called once the user has answered: the permissions granted and those refused. */
    void onResult(@NonNull List<IPermission> granted, @NonNull List<IPermission> refused);
}
