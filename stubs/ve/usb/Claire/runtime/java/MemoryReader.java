// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

import java.io.IOException;
import java.io.Reader;

/** A Reader that remembers what it delivered, to show the lines before a syntax error. */
public class MemoryReader extends Reader {

    private final Reader in;
    private final StringBuilder seen = new StringBuilder();

    public MemoryReader(Reader in) {
        this.in = in;
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        int n = in.read(buf, off, len);
        if (n > 0)
            seen.append(buf, off, n);
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /** The last n lines delivered, the current (partial) line last, without a newline after it. */
    public String lastLines(int n) {
        int from = seen.length();
        for (int k = 0; k < n; k++) {
            from = seen.lastIndexOf("\n", from - 1);
            if (from < 0)
                return seen.toString();
        }
        return seen.substring(from + 1);
    }
}
