import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The string table: /strings.txt holds one "id=text" a line. Texts made at run time get new ids
 * from format.
 */
public final class Strings {
    private static Hashtable table;
    /**
     * Run-time ids count up from 0x70000, so format can overwrite a file id at or above it.
     */
    private static int nextId = 0x70000;

    private static Hashtable table() {
        if (table == null) {
            table = new Hashtable();
            StringBuffer all = new StringBuffer();
            try {
                InputStream in = Strings.class.getResourceAsStream("/strings.txt");
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    all.append(new String(buffer, 0, n, "UTF-8"));
                }
                in.close();
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            String lines = all.toString();
            int start = 0;
            while (start < lines.length()) {
                int end = lines.indexOf('\n', start);
                if (end < 0) {
                    end = lines.length();
                }
                // trim also drops the \r of CRLF line ends.
                String line = lines.substring(start, end).trim();
                int eq = line.indexOf('=');
                // Blank lines and lines with nothing before '=' are skipped. A text keeps any
                // later '='.
                if (eq > 0) {
                    // A repeated id keeps the later line.
                    table.put(Integer.valueOf(line.substring(0, eq)), line.substring(eq + 1));
                }
                start = end + 1;
            }
        }
        return table;
    }

    public static String get(int id) {
        return (String) table().get(Integer.valueOf(id));
    }

    /** Adds a text to the table and answers its new id. */
    public static int format(String text) {
        int id = nextId++;
        table().put(Integer.valueOf(id), text);
        return id;
    }

    /** The id of a text; when there is none, a new one if add, else -1. */
    public static int idOf(String text, boolean add) {
        for (Enumeration e = table().keys(); e.hasMoreElements(); ) {
            Integer id = (Integer) e.nextElement();
            // With duplicate texts, which id comes back follows the Hashtable's order.
            if (text.equals(table.get(id))) {
                return id.intValue();
            }
        }
        return add ? format(text) : -1;
    }

    /** The text trimmed, with each run of spaces made one space. */
    public static String normalize(String text) {
        StringBuffer out = new StringBuffer();
        String trimmed = text.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // After trim the first character is never a space, so charAt(i - 1) is not reached at
            // i = 0.
            if (c != ' ' || trimmed.charAt(i - 1) != ' ') {
                out.append(c);
            }
        }
        return out.toString();
    }
}
