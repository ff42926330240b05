// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/**
 * A grammar symbol on the parser's value stack: a token or a reduced nonterminal.
 * Positions are 1-based; charStart and charEnd count chars from the start of the input,
 * charEnd inclusive, so an empty symbol has charEnd = charStart - 1.
 */
public abstract class Symbol {

    int symbol;                 // grammar symbol number; -1 is the end of input
    int line = 1, col = 1;      // where the symbol starts
    int lineEnd = 1;            // line of its last char
    int start = 1, end;         // first and last char

    public abstract Object ObjectValue();

    public int lineStart() {
        return line;
    }

    public int charStart() {
        return start;
    }

    public int charEnd() {
        return end;
    }

    void setSpan(int line, int start, int lineEnd, int end) {
        this.line = line;
        this.start = start;
        this.lineEnd = lineEnd;
        this.end = end;
    }
}
