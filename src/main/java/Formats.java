/** Texts with a number in them. */
public final class Formats {
    /** The text id with value put in place of its "%". */
    public static String format(int value, int id) {
        String text = Strings.get(id);
        // Only the first "%" is replaced. Text without one is returned as it is.
        int at = text.indexOf('%');
        return at < 0 ? text : text.substring(0, at) + value + text.substring(at + 1);
    }
}
