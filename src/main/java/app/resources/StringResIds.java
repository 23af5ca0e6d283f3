package app.resources;

/**
 * Provides access to string resources IDs.
 */
public abstract class StringResIds {

    /**
     * Fixed resource IDs. They must match the generated resource table of the same build or
     * lookups resolve to the wrong string.
     */
    public static final int appNameRes = 2131886617;
    public static final int firstStringRes = 2131886629;
    public static final int secondStringRes = 2131886630;
}
