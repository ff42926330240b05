// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/** The lookahead token has no action in the parser state. */
@SuppressWarnings("serial")
public class ParserException extends LanguageException {

    ParserException(Symbol token, int state) {
        super(token.symbol == -1 ? "unexpected end of input"
                : "unexpected '" + token.ObjectValue() + "'", token.line, token.col, state);
    }
}
