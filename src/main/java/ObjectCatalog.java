/** The first object part id of each kind of object. */
public final class ObjectCatalog {
    /**
     * Kept ascending: kind 0 starts at id 1, kind 1 at 7.
     */
    public static byte[] firstIds = {1, 7, 11, 13, 14, 15};
}
