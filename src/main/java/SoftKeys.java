/** The soft-key strip at the bottom of the screen. */
public final class SoftKeys {
    /**
     * A fixed height, not measured from the soft-key images.
     */
    public static int height = 14;
}
