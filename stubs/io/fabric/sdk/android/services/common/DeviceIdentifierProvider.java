// Stand-in for Fabric's io.fabric.sdk.android.services.common.DeviceIdentifierProvider
// (discontinued, not served by Maven Central), with the member BetaKit implements: something that
// hands over a map of device identifiers.
package io.fabric.sdk.android.services.common;

import java.util.Map;

public interface DeviceIdentifierProvider {
    Map getDeviceIdentifiers();
}
