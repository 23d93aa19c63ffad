import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A text table resource: UTF-8 lines of key=value, split at the first '='. Blank lines and
 * lines starting with '#' are skipped.
 */
public class TextBundle {
    private final Hashtable table = new Hashtable();

    public TextBundle(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            int length = 0;
            // When the buffer fills, it doubles, for example 1024 to 2048. Without that, the next
            // read would ask for zero bytes, return 0 and end the loop with the rest of the file
            // unread.
            for (int read; (read = in.read(buffer, length, buffer.length - length)) > 0; ) {
                length += read;
                if (length == buffer.length) {
                    byte[] larger = new byte[length * 2];
                    System.arraycopy(buffer, 0, larger, 0, length);
                    buffer = larger;
                }
            }
            in.close();
            String text = new String(buffer, 0, length, "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0)
                    end = text.length();
                String line = text.substring(start, end);
                // Lines from files with CRLF endings lose the '\r' here.
                if (line.endsWith("\r"))
                    line = line.substring(0, line.length() - 1);
                int split = line.indexOf('=');
                // split > 0 skips lines with no '=' or with an empty key, which covers blank
                // lines. '#' lines are skipped even when they hold '='.
                if (split > 0 && !line.startsWith("#"))
                    table.put(line.substring(0, split).trim(), line.substring(split + 1));
                start = end + 1;
            }
        } catch (IOException e) {
            System.out.println(path + " load error: " + e);
        }
    }

    /** The text of a key, or "" where the table has no such key. */
    public String lookup(String key) {
        String value = (String) table.get(key);
        return value == null ? "" : value;
    }

    /** The number of a key, or 0 where the table has no such key or no number there. */
    public int lookupInt(String key) {
        try {
            // The value is trimmed here because values keep the spaces around them.
            return Integer.parseInt(lookup(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
