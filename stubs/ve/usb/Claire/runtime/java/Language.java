// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

import java.io.IOException;
import java.util.Stack;

/**
 * The tables and semantic actions of a generated parser. Actions: > 0 shift to that state,
 * < 0 reduce by that rule negated, 0 error. yyDefaultReduce gives 0 when the state has no
 * default reduction.
 */
public interface Language {

    int yyGetAction(int state, int symbol);

    int yyDefaultReduce(int state);

    Symbol yyNextToken(int state, ClaireReader in) throws LexerException, IOException;

    int yyGetGoto(int state, int symbol);

    int yyLength(int rule);

    int yyLeftHand(int rule);

    /** The value of rule's left-hand side; its right-hand side is still on top of values. */
    @SuppressWarnings("rawtypes")
    Symbol yyDoAction(int rule, Stack values) throws Exception;
}
