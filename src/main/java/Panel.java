/** The result list's panel. */
public final class Panel {
    public static int y;
    public static int paddingTop = 2;
    public static int paddingBottom = 2;

    /** Lays the list out in h pixels. */
    public static void setHeight(int h) {
        // The panel keeps no height of its own; ItemListLayout lays the list out.
        ItemListLayout.layoutList(h);
    }
}
