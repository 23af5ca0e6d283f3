// Stand-in for com.google.firebase.crash.FirebaseCrash (legacy Firebase crash reporting, not
// served by Maven Central): a report goes to the log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported", throwable);
    }
}
