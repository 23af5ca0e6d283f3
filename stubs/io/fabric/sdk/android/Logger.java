// Stand-in for Fabric's io.fabric.sdk.android.Logger (discontinued, not served by Maven Central),
// with the member BetaKit calls.
package io.fabric.sdk.android;

public interface Logger {
    void d(String tag, String text);
}
