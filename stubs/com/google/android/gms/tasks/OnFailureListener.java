// Stand-in for com.google.android.gms.tasks.OnFailureListener (Play services tasks, not served by
// Maven Central), with the members the code uses.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
