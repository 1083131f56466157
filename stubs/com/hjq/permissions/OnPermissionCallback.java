/*
 * Stand-in for XXPermissions' OnPermissionCallback: told which of the asked permissions were granted
 * (and whether that is all of them) and which were denied (and whether the user said not to ask
 * again).
 */
package com.hjq.permissions;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(@NonNull List<String> permissions, boolean all);

    void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain);
}
