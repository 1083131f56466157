/*
 * Checks whether the app holds a set of read permissions and either reports success at once or
 * opens a permission dialog. Which set is checked depends on the app's target SDK, not on the
 * device version.
 */
package com.zalbezo.gp.permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.permission.ui.StartPermissionDialog;
import com.zalbezo.gp.utils.LogUtil;
import com.hjq.permissions.XXPermissions;

public class EyouPermission {
    private static volatile EyouPermission instance = null;

    private EyouPermission() {
    }

    /**
     * Double-checked locking: the volatile field plus the synchronized second check make
     * concurrent first calls share one instance.
     */
    public static EyouPermission init() {
        if (instance == null) {
            synchronized (EyouPermission.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }


    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";

    public static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";

    public static final String READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO";

    public void showPermissionDialog(Activity activity, OnPermissionListener listener) {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        LogUtil.d("TargetSdkVersion:" + targetSdkVersion);
        // Target 33 or above checks the three media read permissions; lower targets check the
        // external storage write and read permissions.
        if (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            LogUtil.d("Request Permissions For targetSdkVersion >= 33 ");
            String[] permissionStr = new String[]{READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO};
            // XXPermissions.isGranted on an array is true only when every listed permission is
            // granted, so one missing permission leads to the dialog.
            if (XXPermissions.isGranted(activity, permissionStr)) {
                if (null != listener) {
                    listener.onSuccess();
                }
            } else {
                // With a null listener nothing happens at all: neither success is reported nor a
                // dialog is created.
                if (null != listener) {
                    new StartPermissionDialog(activity, listener, permissionStr);
                }
            }

        } else {
            LogUtil.d("Request Permissions For targetSdkVersion < 33 ");
            String[] permissionStr = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (XXPermissions.isGranted(activity, permissionStr)) {
                if (null != listener) {
                    listener.onSuccess();
                }
            } else {
                if (null != listener) {
                    new StartPermissionDialog(activity, listener, permissionStr);
                }
            }
        }

    }
}
