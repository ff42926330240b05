// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/** No token of the state's lexer matches the input; the parser state is set by the caller. */
@SuppressWarnings("serial")
public class LexerException extends LanguageException {

    LexerException(String what, int line, int col) {
        super(what, line, col, -1);
    }
}
