package app.beta;

import sdk.SdkCore;
import sdk.SdkModule;

import provider.KeyValueProvider;

import java.util.Collections;
import java.util.Map;

/**
 * Module with no values: getValues is always empty and initialize only logs.
 */
public class BetaKit extends SdkModule implements KeyValueProvider {

    @Override
    public String getVersion() {
        return "1.2.10.27";
    }

    @Override
    protected Boolean initialize() {
        SdkCore.getLogger().log("Beta", "Beta kit initializing...");
        return true;
    }

    @Override
    public Map getValues() {
        return Collections.emptyMap();
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }
}
