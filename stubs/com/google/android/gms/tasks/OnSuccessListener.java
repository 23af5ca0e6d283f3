// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks, not served by
// Maven Central), with the members the code uses.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
