// Stand-in for Fabric's core class io.fabric.sdk.android.Fabric (discontinued, not served by Maven
// Central), with the members BetaKit uses: its logger writes to the Android log.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {

    private static final Logger LOGGER = new Logger() {
        public void d(String tag, String text) {
            Log.d(tag, text);
        }
    };

    public static Logger getLogger() {
        return LOGGER;
    }
}
