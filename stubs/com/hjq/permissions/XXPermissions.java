/*
 * Stand-in for the XXPermissions library: asks for runtime permissions through the Activity's own
 * permission API. The request is made by a headless fragment added to the activity, which also
 * receives the answer (onRequestPermissionsResult) and reports it to the callback: granted ones to
 * onGranted, denied ones to onDenied (doNotAskAgain when the system will no longer ask).
 * Permission groups are passed as String[][] (one array per group).
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final LinkedHashSet<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    public static XXPermissions with(@NonNull Activity activity) {
        return new XXPermissions(activity);
    }

    @NonNull
    public XXPermissions permission(@NonNull String[][] groups) {
        for (String[] group : groups) {
            for (String permission : group) {
                permissions.add(permission);
            }
        }
        return this;
    }

    public void request(@NonNull OnPermissionCallback callback) {
        List<String> asked = new ArrayList<>(permissions);
        if (asked.isEmpty()) {
            throw new IllegalArgumentException("The requested permission cannot be empty");
        }
        if (isGranted(activity, asked.toArray(new String[0]))) {
            callback.onGranted(asked, true);
            return;
        }
        PermissionFragment.request(activity, asked, callback);
    }

    public static boolean isGranted(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's system settings page, where the user can grant what was denied for good. */
    public static void startPermissionActivity(@NonNull Activity activity, @NonNull String[][] groups) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
