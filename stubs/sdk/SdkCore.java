// Stand-in for Fabric's core class io.fabric.sdk.android.Fabric (discontinued, not served by Maven
// Central), under the names BetaKit uses: its logger writes to the Android log.
package sdk;

import android.util.Log;

public class SdkCore {

    public interface Logger {
        void log(String tag, String message);
    }

    private static final Logger LOGGER = new Logger() {
        public void log(String tag, String message) {
            Log.d(tag, message);
        }
    };

    public static Logger getLogger() {
        return LOGGER;
    }
}
