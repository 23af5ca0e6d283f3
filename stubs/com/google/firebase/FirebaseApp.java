// Stand-in for com.google.firebase.FirebaseApp (Firebase, not served by Maven Central): the one
// default app of the process. getInstance() works before initializeApp, as the real SDK's start-up
// provider makes it work.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    /**
     * The context is ignored; no options are read.
     */
    public static FirebaseApp initializeApp(Context context) {
        return DEFAULT_APP;
    }

    public static FirebaseApp getInstance() {
        return DEFAULT_APP;
    }
}
