// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/** The lexer DFA of a generated parser; lexical states and tokens are -1 when absent. */
public interface ClaireScanner {

    /** The token lexical state accepts, or -1. */
    int yyReduced(int syntacticState, int lexicalState);

    /** The lexical state after nextChar, or -1. */
    int yyTransition(int syntacticState, int lexicalState, char nextChar);
}
