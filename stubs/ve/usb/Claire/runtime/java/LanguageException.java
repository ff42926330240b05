// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/** A syntax error at a 1-based line and column, found in a parser state. */
@SuppressWarnings("serial")
public class LanguageException extends Exception {

    private final int line, col;
    private int state;

    LanguageException(String what, int line, int col, int state) {
        super(what + " at line " + line + ", column " + col);
        this.line = line;
        this.col = col;
        this.state = state;
    }

    public int line() {
        return line;
    }

    public int col() {
        return col;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
