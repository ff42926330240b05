/*
 * Tests the AlgType parser. A nested term is read through blanks and comments into a tree of Terms
 * with names and argument lists. Two bad inputs each raise a LanguageException subclass that
 * carries a line, a column and a state.
 */
package ve.usb.gcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.LexerException;
import ve.usb.Claire.runtime.java.ParserException;

public class AlgTypeTest {

    @Test
    public void parsesNestedTerm() throws Exception {
        // Spaces, a tab, a newline, a block comment and a trailing line comment sit between the
        // tokens, so the assertions also show that each of them is skipped.
        AlgType.Term map = new AlgType().parse(
            new StringReader("  Map ( Pair /* p */ (\n\tKey ) ) // end\n"));
        assertEquals("Map", map.getName());
        AlgType.Term pair = (AlgType.Term) map.getArgs().get(0);
        assertEquals("Pair", pair.getName());
        AlgType.Term key = (AlgType.Term) pair.getArgs().get(0);
        assertEquals("Key", key.getName());
        assertTrue(key.getArgs().isEmpty());
        assertEquals(1, map.getArgs().size());
        assertEquals(1, pair.getArgs().size());
    }

    /**
     * Returns the exception thrown by the parse. When the text parses, fail ends the test, so the
     * null is never returned.
     */
    private static LanguageException error(String text) throws Exception {
        try {
            new AlgType().parse(new StringReader(text));
        } catch (LanguageException e) {
            return e;
        }
        fail("no syntax error in " + text);
        return null;
    }

    @Test
    public void noTokenMatches() throws Exception {
        LanguageException e = error("Foo(Bar\n    Baz)");
        assertTrue(e instanceof LexerException);
        assertEquals(2, e.line());
        assertEquals(5, e.col());
        assertEquals(23, e.getState());
    }

    @Test
    public void unexpectedEndOfInput() throws Exception {
        // List(Int is eight characters long, so the error is reported at column 9, just past the
        // last one.
        LanguageException e = error("List(Int");
        assertTrue(e instanceof ParserException);
        assertEquals(1, e.line());
        assertEquals(9, e.col());
        assertEquals(20, e.getState());
        assertEquals("unexpected end of input at line 1, column 9", e.getMessage());
    }
}
