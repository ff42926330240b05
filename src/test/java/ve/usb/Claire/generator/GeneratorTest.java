/*
 * Checks that parse tables generated from the AlgType grammar behave like AlgType's own parser.
 * Generated implements the parser and scanner interfaces by reading the generated tables through a
 * DataPool, and hands each reduction to a real AlgType instance. The test feeds each input to both
 * parsers and compares either the rendered term or the position of the first error.
 */
package ve.usb.Claire.generator;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Stack;

import org.junit.Test;

import ve.usb.Claire.runtime.java.AlgorithmV2;
import ve.usb.Claire.runtime.java.ClaireReaderV2;
import ve.usb.Claire.runtime.java.ClaireScannerV2;
import ve.usb.Claire.runtime.java.DataPool;
import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.LanguageV2;
import ve.usb.Claire.runtime.java.LexerException;
import ve.usb.Claire.runtime.java.Symbol;
import ve.usb.gcl.AlgType;

/** Tables generated from AlgType's grammar parse and reject what AlgType's own tables do. */
public class GeneratorTest {

    /** AlgType's actions over the generated tables, read the way Gcl's accessors read them. */
    static class Generated implements LanguageV2, ClaireScannerV2 {
        final AlgType actions = new AlgType();
        final Tables t;
        final DataPool pool;

        Generated(Tables t) {
            this.t = t;
            // The table strings are decoded as ISO-8859-1, which maps each byte to one char, so
            // the pool holds the raw table bytes unchanged.
            pool = new DataPool(new String[] {new String(t.raw, StandardCharsets.ISO_8859_1)},
                new String[] {new String(t.check, StandardCharsets.ISO_8859_1)}, false);
        }

        public int yyGetAction(int state, int symbol) {
            // Symbol -1 is end of input. It only has an action in states whose bit in eofBits is
            // set; in the rest it gets 0.
            if (symbol == -1 && !pool.getBit(t.eofBits, state))
                return 0;
            // The int at the state's slot in t.action gives that state's row, and the short at the
            // symbol's index in that row is the action.
            return pool.getShort(pool.getInt(t.action, state), symbol);
        }

        public int yyDefaultReduce(int state) {
            // With the default bit set, the state's int from t.action is returned. Otherwise 1 is
            // returned.
            return pool.getBit(t.defaultBits, state) ? pool.getInt(t.action, state) : 1;
        }

        public Symbol yyNextToken(int state, ClaireReaderV2 in) throws LexerException, IOException {
            try {
                // The state's stored lexical state is one above its real value, so 0 becomes -1.
                // An error is tagged with the parser state before it is rethrown.
                return AlgorithmV2.getToken(this, pool.getShort(t.lexOf, state, t.lexOfCheck) - 1, in);
            } catch (LexerException ex) {
                ex.setState(state);
                throw ex;
            }
        }

        public int yyReduced(int syntacticState, int lexicalState) {
            // t.lexerTable holds two ints per lexical state, a record offset and its check offset.
            // So lexical state 3 reads entries 6 and 7.
            int rec = pool.getInt(t.lexerTable, lexicalState * 2, t.lexerCheck);
            int chk = pool.getInt(t.lexerTable, lexicalState * 2 + 1, t.lexerCheck);
            return pool.getShort(rec, 7, chk) - 1;
        }

        public int yyTransition(int syntacticState, int lexicalState, char nextChar) {
            int rec = pool.getInt(t.lexerTable, lexicalState * 2, t.lexerCheck);
            int chk = pool.getInt(t.lexerTable, lexicalState * 2 + 1, t.lexerCheck);
            // A binary search in the record turns the char into a category, and that category
            // indexes the state's transition row. As in yyReduced, stored values are one above
            // their real value.
            int category = pool.binarySearch(nextChar, pool.getInt(rec, 0, chk),
                pool.getChar(rec, 3, chk), pool.getShort(rec, 2, chk));
            return pool.getShort(pool.getInt(rec, 2, chk), category, pool.getShort(rec, 6, chk)) - 1;
        }

        public int yyGetGoto(int state, int symbol) {
            return pool.getShort(pool.getInt(t.gotos, state), symbol);
        }

        public int yyLength(int rule) {
            return pool.getShort(t.length, rule);
        }

        public int yyLeftHand(int rule) {
            return pool.getShort(t.lhs, rule);
        }

        public Symbol yyDoAction(int rule, Stack<Symbol> values) throws Exception {
            return actions.yyDoAction(rule, values);
        }
    }

    /**
     * Only a term's name and its first argument are rendered. Both parsers are shown the same way,
     * so the comparison stays fair.
     */
    private static String show(Object term) {
        AlgType.Term t = (AlgType.Term) term;
        List<?> args = t.getArgs();
        return t.getName() + (args.isEmpty() ? "" : "(" + show(args.get(0)) + ")");
    }

    /** The term read, or the line and column of the error. */
    private static String outcome(Parse p, String input) {
        // A LanguageException is an expected rejection and is shown as its position. Any other
        // exception fails the test, with the input as its message.
        try {
            return show(p.run(new StringReader(input)));
        } catch (LanguageException ex) {
            return "error at " + ex.line() + ":" + ex.col();
        } catch (Exception ex) {
            throw new AssertionError(input, ex);
        }
    }

    private interface Parse {
        Object run(StringReader in) throws Exception;
    }

    @Test
    public void generatedTablesMatchAlgType() throws Exception {
        Generator gen = new Generator(new InputStreamReader(
            getClass().getResourceAsStream("AlgType.grammar"), StandardCharsets.UTF_8));
        // An empty list means the grammar produced no LALR conflicts.
        assertEquals(List.of(), gen.lalr.conflicts);
        Generated generated = new Generated(gen.tables);
        String[] inputs = {"List(Int)", "  Map ( Pair ( Key ) )  ",
            "Seq(/* elem */ Set(Nat)) // trailing\n", "A\n(\n  B\t)\n", "List(Int", "A)",
            "Foo(Bar Baz)", "Pair(\n  Key(\n    Int)\n  Val)", "List(int)", "A /* never closed", ""};
        // The input is the assertion message, so a failure names the input whose outcomes differ.
        // The inputs cover spacing, comments, nesting, malformed text and the empty string.
        for (String input : inputs)
            assertEquals(input, outcome(in -> new AlgType().parse(in), input),
                outcome(in -> AlgorithmV2.parse(generated, new ClaireReaderV2(in), 0).ObjectValue(),
                    input));
    }
}
