/*
 * Parses GCL text with the Gcl parser and checks, through toString, the trees its semantic actions
 * build. A Gcl subclass records the value on top of the value stack each time rule 128 is reduced,
 * and that value is cast to a Component. The static Syntax.baseDir points at a temporary folder
 * during the parse and is put back afterwards. The tests compare the printed package, type
 * definitions, subprograms, bodies and operator grouping, and the line, column and expected
 * symbols of a syntax error.
 */
package ve.usb.gcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.usb.Claire.runtime.java.ClaireReaderV2;
import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.Symbol;

/**
 * The units and trees Gcl's semantic actions build, read off as rule 128 hands each unit to
 * toJavaFile; operator precedence; and the report of a syntax error.
 */
public class GclParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parses text with new Gcl().parse(reader) (initial state 1), its units written into the
     * temporary folder and the compiler's messages dropped, and returns the units parsed.
     */
    private List<Component> parse(String text) throws Exception {
        // Filled by the overriding action. The anonymous subclass captures it, so it must stay
        // effectively final.
        List<Component> units = new ArrayList<Component>();
        Gcl parser = new Gcl() {
            @Override
            public Symbol yyDoAction(int rule, Stack<Symbol> values) throws Exception {
                // The value is read before super.yyDoAction runs, so peek sees the stack as the
                // reduction finds it.
                if (rule == 128) {
                    units.add((Component) values.peek().ObjectValue());
                }
                return super.yyDoAction(rule, values);
            }
        };
        // Syntax.baseDir is static and shared by every test. Its old value is saved here and
        // restored in finally, even when the parse throws.
        String baseDir = Syntax.baseDir;
        try {
            Syntax.baseDir = tmp.getRoot().getPath();
            // GclRun.err discards whatever the compiler prints on System.err and then restores the
            // stream.
            GclRun.err(() -> parser.parse(new StringReader(text)));
        } finally {
            Syntax.baseDir = baseDir;
        }
        return units;
    }

    /**
     * Appends each element's toString followed by a newline, so an empty list gives an empty
     * string.
     */
    private static String lines(List<?> l) {
        StringBuilder res = new StringBuilder();
        for (Object o : l) {
            res.append(o).append('\n');
        }
        return res.toString();
    }

    @Test
    public void everyFormParsesIntoItsTree() throws Exception {
        // One program uses every construct. The literals 0x1F and 1e3 come back later as 31 and
        // 1000.0, which shows the lexer converts them.
        List<Component> units = parse(
                "/* file */ package a.b\n"
              + "import Q, c.D // layout\n"
              + "program P type L of (_T, _U) = Nil | Cons(_T, rest : L(_T, _U))\n"
              + "|[\n"
              + "  proc p : (in x : int, in out y : int, out z := 0 : int, w : L(int, boolean))\n"
              + "    {pre x > 0} {post y = y'} {bound x, 1} |[ y := x ]|\n"
              + "  fun f : (n : int) : int >> n + 1\n"
              + "  fun g : (s : Set of int, b : array [2][] of double, c : Screen, d : String) : boolean\n"
              + "    |[ skip >> this ]|\n"
              + "  spec fun h : (n : int) : boolean >> n != 0 ;\n"
              + "  var a := [1, 0x1F] : array [] of int ;\n"
              + "  const N := 2 : int ;\n"
              + "  {inv : a[0] >= 1} skip ; abort {true} ;\n"
              + "  a[0], N := -N, f(N) ;\n"
              + "  random a, N ;\n"
              + "  |[ p(1, a.f) ; a.m(1) ]| ;\n"
              + "  if N < 1 -> skip | N >= 1 -> abort fi ;\n"
              + "  if true then skip else abort fi ;\n"
              + "  if N matches Cons(x, _) -> skip | (Nil) -> skip | \"s\" -> skip fi ;\n"
              + "  {inv N <= 2} {bound 2 - N, N} do N < 2 -> N := N + 1 od ;\n"
              + "  do N matches 1.5 -> skip | false -> skip od ;\n"
              + "  var e := a.f.g(1) = |[ var k := 1 : int >> k ]| ==> (N == !false) <== true : boolean ;\n"
              + "  var q := %[ i, j : 2, 3 : i + j ]% != %{ i : 3 : 1e3 }% : boolean ;\n"
              + "  var r := if N matches 1 -> 2 | _ -> 3 fi : int ;\n"
              + "  var u := (%forall i, j : 0 <= i < 3, 0 <= j < i : a[i] <= a[j]) \\/ {N} => 1 | witness of L : int\n"
              + "]|\n");
        // The text holds a single unit, program P.
        assertEquals(1, units.size());
        Component p = units.get(0);
        assertEquals("P", p.getName());
        assertEquals("package a.b;", p.getPkg());
        // The field name rest is not kept in the printed Cons constructor, only its types.
        assertEquals("type L of (_T,_U) = Nil | Cons (_T,L(_T,_U))\n", lines(p.getTyDefs()));
        StringBuilder subs = new StringBuilder();
        for (SubProgram s : p.getSubProgram()) {
            subs.append(s.getName()).append(" {pre ").append(s.getPre()).append("} {post ")
                .append(s.getPost()).append("} ").append(s.getBody()).append('\n');
        }
        // The body of p ends with a >> for each out and in out parameter, last declared first: z,
        // then y. The bound is not printed, and a subprogram without pre or post prints null for
        // them.
        assertEquals("p {pre x > 0} {post y = y'} [y:=x, >> z, >> y]\n"
                   + "f {pre null} {post null} [>> n + 1]\n"
                   + "g {pre null} {post null} [skip, >> this]\n"
                   + "h {pre null} {post null} [>> n != 0]\n", subs.toString());
        // Simultaneous assignments and %[ ]% list their variables last first, paired rightly;
        // patterns _ print empty, and a string prints with its Java escapes marked by \u00bf.
        assertEquals("var a := [1,31] : array[] of int\n"
                   + "const N := 2 : int\n"
                   + "{inv : a[0] >= 1}\n"
                   + "skip\n"
                   + "abort\n"
                   + "{true}\n"
                   + "N,a[0]:=f(N),- N\n"
                   + "random a,N\n"
                   + "p(1,a.f);m(1)\n"
                   + "if N < 1 -> skip | N >= 1 -> abort fi\n"
                   + "if true then skip else abort fi\n"
                   + "if Cons(x,) -> skip | Nil -> skip | \u00bf\"s\u00bf\" -> skip fi\n"
                   + "{inv N <= 2} {bound 2 - N,N} do N < 2 -> N:=N + 1 od\n"
                   + "do 1.5  -> skip | false -> skip od\n"
                   + "var e := g(1) = |[var k := 1 : int >> k]| ==> (N == ! false) <== true : boolean\n"
                   + "var q := %[j, i:3, 2:i + j]% != %[i:3:1000.0 ]% : boolean\n"
                   + "var r := if N matches 1 -> 2 |  -> 3 fi : int\n"
                   + "var u := (%forall i:0<=i<3: (%forall j:0<=j<i: a[i] <= a[j])) \\\\/ {N} => 1| witness of L : int\n",
                lines(p.getBody()));
    }

    @Test
    public void precedenceAndAssociativity() throws Exception {
        // Op.toString parenthesizes an operand only where the tree differs from the GCL reading,
        // so a wrong grouping would show, e.g. "a - (b - c)" or "(! a) = b".
        List<Component> units = parse(
                "program B\n"
              + "|[ var a := 1, b := 2, c := 3 : int ;\n"
              + "   var p := true, q := false, r := true : boolean ;\n"
              + "   {a - b - c < 0} {a < b < c} {p /\\ q \\/ r} {-a ^ b = 1} {!a = b} skip\n"
              + "]|\n");
        // subList(2, 8) skips the two var declarations and keeps the five assertions and skip. The
        // chain a < b < c prints as two comparisons joined by a conjunction.
        assertEquals("{a - b - c < 0}\n"
                   + "{a < b /\\\\ b < c}\n"
                   + "{p /\\\\ q \\\\/ r}\n"
                   + "{- a ^ b = 1}\n"
                   + "{! a = b}\n"
                   + "skip\n",
                lines(units.get(0).getBody().subList(2, 8)));
    }

    @Test
    public void syntaxErrorGivesLineColumnAndExpectedSymbols() throws Exception {
        try {
            new Gcl().parse(new ClaireReaderV2(new StringReader(
                    "program P\n|[ var x := 1 : int ;\n   x := ;\n]|\n")), 1);
            fail("no syntax error");
        } catch (LanguageException e) {
            assertEquals(3, e.line());
            assertEquals(9, e.col());
            // The exception carries only a state number. The readable list is looked up in the
            // ve/usb/gcl/Gcl bundle under the key s followed by that number.
            assertEquals("'ident', '-', 'intConst', 'doubleConst', '!', 'StringConst', 'quant', '%[', "
                       + "'(', '[', '{', '|[', 'if', 'boolConst', 'this', 'witness', '%{', "
                       + "'comment', '/*', 'space'",
                    ResourceBundle.getBundle("ve/usb/gcl/Gcl").getString("s" + e.getState()));
        }
    }
}
