// Stand-in for Fabric's io.fabric.sdk.android.Kit (discontinued, not served by Maven Central),
// under the names BetaKit uses: the base of a module with a version, an identifier and a start-up
// step that gives a result.
package sdk;

public abstract class SdkModule<T> {

    public abstract String getVersion();

    protected abstract T initialize();

    public abstract String getIdentifier();
}
