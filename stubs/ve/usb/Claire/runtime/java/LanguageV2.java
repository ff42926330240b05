// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

import java.io.IOException;
import java.util.Stack;

/**
 * The tables and semantic actions of a V2 parser: as Language, but yyDefaultReduce gives 1
 * when the state has no default reduction.
 */
public interface LanguageV2 {

    int yyGetAction(int state, int symbol);

    int yyDefaultReduce(int state);

    Symbol yyNextToken(int state, ClaireReaderV2 in) throws LexerException, IOException;

    int yyGetGoto(int state, int symbol);

    int yyLength(int rule);

    int yyLeftHand(int rule);

    /** The value of rule's left-hand side; its right-hand side is still on top of values. */
    Symbol yyDoAction(int rule, Stack<Symbol> values) throws Exception;
}
