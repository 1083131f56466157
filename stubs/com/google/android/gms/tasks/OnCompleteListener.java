/*
 * Stand-in for Google Play services' OnCompleteListener: told when a Task is settled either way.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
