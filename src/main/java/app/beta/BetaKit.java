/*
 * Registers as a Fabric kit that reports a fixed version and a fixed identifier and logs one debug
 * line when it starts.
 */
package app.beta;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import io.fabric.sdk.android.services.common.DeviceIdentifierProvider;

import java.util.Collections;
import java.util.Map;

/**
 * Kit with no device identifiers: getDeviceIdentifiers is always empty and doInBackground only logs.
 */
public class BetaKit extends Kit implements DeviceIdentifierProvider {

    @Override
    public String getVersion() {
        return "1.2.10.27";
    }

    @Override
    protected Boolean doInBackground() {
        Fabric.getLogger().d("Beta", "Beta kit initializing...");
        return true;
    }

    @Override
    public Map getDeviceIdentifiers() {
        // Collections.emptyMap is immutable, so callers cannot add identifiers to the returned
        // map.
        return Collections.emptyMap();
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }
}
