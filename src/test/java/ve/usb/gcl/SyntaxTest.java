/*
 * Compiles whole GCL programs with GclRun.compile into a temporary folder and, where a class is
 * written, runs it in a child JVM. Expected messages are built from Syntax.getString templates
 * with their __name__ style placeholders filled. The tests cover program output, run-time failure
 * of preconditions, postconditions and assertions, type errors that keep a unit from being saved,
 * and strings holding $.
 */
package ve.usb.gcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Programs compiled through Syntax.main as a user does, with the messages and Java templates of
 * Syntax.properties, then run.
 */
public class SyntaxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void programCompilesAndRuns() throws Exception {
        // Expected run: a sums to 3 + 1 + 4 = 8, duplica doubles it to 16, fact(5) is 120 and the
        // maximum of a is 4. "ab" < "b" holds, so toInt(sqrt(9.0)) writes 3.
        String err = GclRun.compile(tmp.getRoot(), "Suma",
                "program Suma\n"
              + "|[\n"
              + "  fun fact : (n : int) : int {pre n >= 0} {bound n} >> n = 0 => 1 | n * fact(n - 1)\n"
              + "  proc duplica : (in out x : int) {post x = 2 * x'} |[ x := x + x ]|\n"
              + "  var a := [3, 1, 4] : array [] of int ;\n"
              + "  var k := 0, s := 0 : int ;\n"
              + "  {inv 0 <= k <= 3 /\\ s = (%sigma i : 0 <= i < k : a[i])} {bound 3 - k}\n"
              + "  do k < 3 -> s, k := s + a[k], k + 1 od ;\n"
              + "  duplica(s) ;\n"
              + "  write(s) ;\n"
              + "  write(fact(5)) ;\n"
              + "  write((%max i : 0 <= i < 3 : a[i])) ;\n"
              + "  if \"ab\" < \"b\" then write(toInt(sqrt(9.0))) else abort fi\n"
              + "]|\n", "-J");
        // A successful unit is reported by its Java file name followed by the msg.compiled text.
        assertTrue(err, err.contains("Suma.java" + Syntax.getString("msg.compiled")));
        assertTrue(new File(tmp.getRoot(), "Suma.class").exists());
        // Carriage returns are removed so the comparison also holds where the child JVM ends lines
        // with \r\n.
        assertEquals("16\n120\n4\n3\n", GclRun.run(tmp.getRoot(), "Suma", "").replace("\r", ""));
    }

    @Test
    public void falsePreconditionStopsWithItsMessage() throws Exception {
        GclRun.compile(tmp.getRoot(), "Raiz",
                "program Raiz\n"
              + "|[\n"
              + "  fun raiz : (x : double) : double {pre x >= 0.0} >> sqrt(x)\n"
              + "  write(raiz(4.0)) ;\n"
              + "  write(raiz(-1.0))\n"
              + "]|\n", "-J");
        // raiz(4.0) writes 2.0. raiz(-1.0) fails the precondition before sqrt runs, so no NaN is
        // written, and the message quotes the precondition.
        String out = GclRun.run(tmp.getRoot(), "Raiz", "");
        assertTrue(out, out.startsWith("2.0\n") && out.contains(" 3, \n"));
        assertTrue(out, out.contains(" {x >= 0.0") && out.contains("\nno se cumple.\n"));
        assertFalse(out, out.contains("NaN"));
    }

    @Test
    public void boundedRecursiveProcedureChecksItsPostcondition() throws Exception {
        GclRun.compile(tmp.getRoot(), "Baja",
                "program Baja\n"
              + "|[\n"
              + "  proc baja : (in n : int) {pre n >= 0} {post n < 0} {bound n}\n"
              + "  |[ if n = 0 -> skip | n > 0 -> baja(n - 1) fi ]|\n"
              + "  baja(2) ;\n"
              + "  write(\"fin\")\n"
              + "]|\n", "-J");
        // baja(2) calls baja(1) and baja(0), where n = 0 makes the postcondition n < 0 false. The
        // run stops with it before "fin" is written.
        String out = GclRun.run(tmp.getRoot(), "Baja", "");
        assertTrue(out, out.contains("{n < 0}") && !out.contains("fin"));
    }

    @Test
    public void typeErrorsArePrintedAndTheUnitIsNotWritten() throws Exception {
        String err = GclRun.compile(tmp.getRoot(), "Dos",
                "program Mal\n"
              + "|[\n"
              + "  var x := 1 : int ;\n"
              + "  x := true\n"
              + "]|\n"
              + "program Bien\n"
              + "|[ write(1) ]|\n", "-J");
        assertTrue(err, err.contains(Syntax.getString("msg.tyError").replaceFirst("__line__", "4")
                                     .replaceFirst("__tyExpr__", "int").replaceFirst("__tyOther__", "boolean")
                                     .replaceFirst("__expr__", "x")));
        assertTrue(err, err.contains("Mal.java" + Syntax.getString("msg.notSaved")));
        assertTrue(err, err.contains(Syntax.getString("msg.totals.withFails")
                                     .replaceFirst("__success__", "1").replaceFirst("__fails__", "1")));
        // No Java file is left for the failed unit, while the other unit reaches a class file.
        assertFalse(new File(tmp.getRoot(), "Mal.java").exists());
        assertTrue(new File(tmp.getRoot(), "Bien.class").exists());
    }

    @Test
    public void fieldAssignmentLeavesTheVariableOfTheSameName() throws Exception {
        // A data type Caja is declared in the same source and imported by UsaCaja. c.n := 2 must
        // change the field and n := !n the boolean variable, so the run writes false and then 2.
        GclRun.compile(tmp.getRoot(), "Caja",
                "data type Caja\n"
              + "|[ var n := 0 : int\n"
              + "   {inv true}\n"
              + "   fun nueva : () : Caja >> Caja(0)\n"
              + "]|\n"
              + "import Caja\n"
              + "program UsaCaja\n"
              + "|[ var c := nueva() : Caja ;\n"
              + "   var n := true : boolean ;\n"
              + "   c.n := 2 ;\n"
              + "   n := !n ;\n"
              + "   write(n) ;\n"
              + "   write(c.n)\n"
              + "]|\n", "-J");
        assertEquals("false\n2\n", GclRun.run(tmp.getRoot(), "UsaCaja", "").replace("\r", ""));
    }

    @Test
    public void typeErrorOnStringWithDollarIsReported() throws Exception {
        String err = GclRun.compile(tmp.getRoot(), "Precio",
                "program Precio\n"
              + "|[\n"
              + "  var x := 1 : int ;\n"
              + "  write(x = \"US$ 5\")\n"
              + "]|\n", "-J");
        // The literal US$ 5 must appear unchanged in the type error message.
        assertTrue(err, err.contains("US$ 5") && err.contains("Precio.java" + Syntax.getString("msg.notSaved")));
    }

    @Test
    public void dollarInStringsIsWrittenAsIs() throws Exception {
        // Each $ passes through an if, an if-then, a pattern-guarded do, a function result and a
        // pattern. s grows from a$1 to a$1$b$c$, and "q$" does not match, so 2 is written.
        GclRun.compile(tmp.getRoot(), "Dolar",
                "program Dolar\n"
              + "|[\n"
              + "  fun precio : (n : int) : String >> \"US$ \" + n\n"
              + "  var s := \"a$1\" : String ;\n"
              + "  var k := 0 : int ;\n"
              + "  if k = 0 -> s := s + \"$b\" | k > 0 -> skip fi ;\n"
              + "  if k = 0 then s := s + \"$c\" else skip fi ;\n"
              + "  {bound 1 - k} do k matches 0 -> s, k := s + \"$\", 1 od ;\n"
              + "  write(s) ;\n"
              + "  write(precio(5)) ;\n"
              + "  write(if s matches \"q$\" -> 1 | _ -> 2 fi) ;\n"
              + "  {s = \"$\" \\/ k = 5}\n"
              + "  skip\n"
              + "]|\n", "-J");
        String out = GclRun.run(tmp.getRoot(), "Dolar", "").replace("\r", "");
        assertTrue(out, out.startsWith("a$1$b$c$\nUS$ 5\n2\n"));
        // k ends at 1 and s is not "$", so the final assertion fails and its text is written with
        // $ intact.
        assertTrue(out, out.contains("{s = \"$\" \\/ k = 5}"));
    }
}
