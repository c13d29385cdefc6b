/*
 * Stand-in for the permission library com.hjq.permissions, which no registry here serves.
 * It holds only the members that WebViewActivity calls, and asks the system for real: through
 * the activity's ActivityResultRegistry with RequestMultiplePermissions.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class XXPermissions {
    private static final AtomicInteger NEXT_REQUEST = new AtomicInteger();

    private final ComponentActivity mActivity;
    private final List<IPermission> mPermissions = new ArrayList<>();

    private XXPermissions(ComponentActivity activity) {
        mActivity = activity;
    }

    /** Whether the permission is granted. */
    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Starts a request from the activity. */
    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    /** Adds a permission to the request. */
    public XXPermissions permission(IPermission permission) {
        mPermissions.add(permission);
        return this;
    }

    /** Asks the system for the permissions; the callback gets the user's answer. */
    public void request(OnPermissionCallback callback) {
        String[] names = new String[mPermissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mPermissions.get(i).getPermissionName();
        }
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(mActivity.getActivityResultRegistry().register(
                "XXPermissions#" + NEXT_REQUEST.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher.get().unregister();
                    List<IPermission> granted = new ArrayList<>();
                    List<IPermission> refused = new ArrayList<>();
                    for (IPermission permission : mPermissions) {
                        if (Boolean.TRUE.equals(result.get(permission.getPermissionName()))) {
                            granted.add(permission);
                        } else {
                            refused.add(permission);
                        }
                    }
                    callback.onResult(granted, refused);
                }));
        launcher.get().launch(names);
    }

    /** Opens the app's page in the system settings, where the user can grant the permissions. */
    public static void startPermissionActivity(Activity activity, List<IPermission> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
