// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase, not served by Maven
// Central): one instance per process that keeps, in order, each event it was given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Each logged event: its name and a copy of its parameters as they were when logged. */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
        Log.v("FirebaseAnalytics", name + " " + params);
    }
}
