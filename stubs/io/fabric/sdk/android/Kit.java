// Stand-in for Fabric's io.fabric.sdk.android.Kit (discontinued, not served by Maven Central),
// with the members BetaKit overrides: the base of a kit with a version, an identifier and a
// start-up step that gives a result.
package io.fabric.sdk.android;

public abstract class Kit<T> {

    public abstract String getVersion();

    protected abstract T doInBackground();

    public abstract String getIdentifier();
}
