// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

import java.io.IOException;
import java.util.Stack;

/** The LR parse driver and the lexer for LanguageV2 parsers; see Algorithm. */
public class AlgorithmV2 {

    public static Symbol parse(LanguageV2 lang, ClaireReaderV2 in, int initial)
        throws ParserException, LexerException, Exception
    {
        return Algorithm.parse(new Algorithm.Tables() {
            public int defaultReduce(int state) { return lang.yyDefaultReduce(state); }
            public Symbol nextToken(int state) throws LexerException, IOException {
                return lang.yyNextToken(state, in);
            }
            public int action(int state, int symbol) { return lang.yyGetAction(state, symbol); }
            public int goTo(int state, int symbol) { return lang.yyGetGoto(state, symbol); }
            public int length(int rule) { return lang.yyLength(rule); }
            public int leftHand(int rule) { return lang.yyLeftHand(rule); }
            public Symbol doAction(int rule, Stack<Symbol> values) throws Exception {
                return lang.yyDoAction(rule, values);
            }
        }, 1, initial);
    }

    public static Symbol getToken(ClaireScannerV2 scanner, int lexState, ClaireReaderV2 in)
        throws LexerException, IOException
    {
        return Algorithm.getToken(scanner, lexState, in);
    }
}
