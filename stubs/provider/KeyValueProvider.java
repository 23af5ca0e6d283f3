// Stand-in for Fabric's DeviceIdentifierProvider (discontinued, not served by Maven Central), under
// the names BetaKit uses: something that hands over a map of values.
package provider;

import java.util.Map;

public interface KeyValueProvider {
    Map getValues();
}
