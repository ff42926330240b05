/*
 * Compiles GCL programs with GclRun.compile and -J in a temporary folder. It checks the generated
 * Java text, the class file, the run output or the compiler's messages. The cases are a plain loop
 * nested in a pattern-guarded loop, a false assertion at run time, a redefined name with a loop
 * lacking its bound, a string pattern, and a nullary constructor as a loop guard.
 */
package ve.usb.gcl.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.usb.gcl.GclRun;
import ve.usb.gcl.Syntax;

/**
 * Declarations, assertions and 'do' loops, compiled through the compiler's front end.
 */
public class DeclCondDoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loopNestedInPatternLoop() throws Exception {
        // Trace: i = 0 matches, the inner loop adds 0 + 1 + 2, so c = 3, and i becomes 1. Then 1
        // matches and i := N = 3. No guard matches, the loop ends, and c + i writes 6.
        GclRun.compile(tmp.getRoot(), "Loops",
                "program Loops\n"
              + "|[\n"
              + "  const N := 3 : int ;\n"
              + "  var i := 0, c := 0 : int ;\n"
              + "  {inv 0 <= i <= N} {bound N - i}\n"
              + "  do i matches 0 -> var j := 0 : int ;\n"
              + "                    {inv 0 <= j <= N /\\ c = (%sigma k : 0 <= k < j : k)}\n"
              + "                    {bound N - j}\n"
              + "                    do j < N -> c, j := c + j, j + 1 od ;\n"
              + "                    i := 1\n"
              + "             | 1 -> i := N\n"
              + "  od ;\n"
              + "  {c = 3}\n"
              + "  write(c + i)\n"
              + "]|\n", "-J");
        String java = new String(Files.readAllBytes(new File(tmp.getRoot(), "Loops.java").toPath()),
                                 StandardCharsets.UTF_8);
        // The GCL constant N becomes a final Java int named with the GCL_ prefix.
        assertTrue(java, java.contains("final int GCL_N = 3;"));
        // javac accepted the nested labels and bound variables of both kinds of loop.
        assertTrue(new File(tmp.getRoot(), "Loops.class").exists());
        assertEquals("6", GclRun.run(tmp.getRoot(), "Loops", "").trim());
    }

    @Test
    public void falseAssertionStopsWithItsMessage() throws Exception {
        GclRun.compile(tmp.getRoot(), "Fails",
                "program Fails\n"
              + "|[\n"
              + "  var k := 1 : int ;\n"
              + "  {k = 2}\n"
              + "  write(k)\n"
              + "]|\n", "-J");
        // k is 1, so {k = 2} fails before write(k), and its text appears in the output.
        String out = GclRun.run(tmp.getRoot(), "Fails", "");
        assertTrue(out, out.contains("k = 2"));
        assertFalse(out, out.startsWith("1"));
    }

    @Test
    public void typeErrorsOfDeclarationsAndLoops() throws Exception {
        String err = GclRun.compile(tmp.getRoot(), "Bad",
                "program Bad\n"
              + "|[\n"
              + "  var k := 0 : int ;\n"
              + "  const k := true : boolean ;\n"
              + "  {inv k >= 0}\n"
              + "  do k < 3 -> k := k + 1 od\n"
              + "]|\n", "-J");
        assertTrue(err, err.contains(Syntax.getString("msg.varError.doubleDef")
                                     .replaceFirst("__name__", "k").replaceFirst("__line__", "4")));
        assertTrue(err, err.contains(Syntax.getString("msg.bound.missing.do")
                                     .replaceFirst("__line__", "5")));
        assertFalse(new File(tmp.getRoot(), "Bad.java").exists());
    }

    @Test
    public void stringPatternMatchesAComputedString() throws Exception {
        // The matched string is built at run time from "a" + "b", yet it must match the pattern
        // "ab" and write 1.
        GclRun.compile(tmp.getRoot(), "Cadena",
                "program Cadena\n"
              + "|[\n"
              + "  var s := \"a\" : String ;\n"
              + "  s := s + \"b\" ;\n"
              + "  if s matches \"ab\" -> write(1) | _ -> write(2) fi\n"
              + "]|\n", "-J");
        assertEquals("1", GclRun.run(tmp.getRoot(), "Cadena", "").trim());
    }

    @Test
    public void loopEndingInNullaryConstructorPattern() throws Exception {
        String err = GclRun.compile(tmp.getRoot(), "Color",
                "type Color = Rojo | Verde\n"
              + "|[\n"
              + "  var c := Rojo : Color ;\n"
              + "  var n := 0 : int ;\n"
              + "  {bound 1 - n}\n"
              + "  do c matches Rojo -> c, n := Verde, 1 od ;\n"
              + "  write(c)\n"
              + "]|\n", "-J");
        assertFalse(err, err.contains(Syntax.getString("msg.infiniteLoop").replaceFirst("__line__", "6")));
        assertEquals("Verde", GclRun.run(tmp.getRoot(), "Color", "").trim());
    }
}
