// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

import java.io.IOException;
import java.io.Reader;

/**
 * The lexer's input: takes one char at a time from a Reader, keeps the chars the lexer gives
 * back, and the position (0-based offset, 1-based line and column) of the next char to lex.
 */
public class ClaireReader {

    private final Reader in;
    private final StringBuilder back = new StringBuilder();  // given back, the last is read next
    private boolean eof;
    int offset, line = 1, col = 1;

    public ClaireReader(Reader in) {
        this.in = in;
    }

    int read() throws IOException {
        int n = back.length();
        if (n > 0) {
            char c = back.charAt(n - 1);
            back.setLength(n - 1);
            return c;
        }
        if (eof)
            return -1;
        int c = in.read();
        eof = c < 0;
        return c;
    }

    /** Gives text back, so that it is read again from its first char. */
    void unread(CharSequence text) {
        for (int i = text.length() - 1; i >= 0; i--)
            back.append(text.charAt(i));
    }

    /** Moves the position past text, the chars of a token just read. */
    void advance(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            offset++;
            if (text.charAt(i) == '\n') {
                line++;
                col = 1;
            } else {
                col++;
            }
        }
    }
}
