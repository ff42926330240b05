package ve.usb.gcl.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.usb.gcl.Syntax;

/**
 * Declarations, assertions and 'do' loops, compiled through the compiler's front end.
 */
public class DeclCondDoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Compiles name.gcl with javac on; returns what the compiler printed. */
    private String compile(String name, String text) throws Exception {
        File src = new File(tmp.getRoot(), name + ".gcl");
        Files.write(src.toPath(), text.getBytes(StandardCharsets.UTF_8));
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            Syntax.main(new String[] {"-J", src.getPath()});
        } finally {
            System.setErr(err);
        }
        return out.toString("UTF-8");
    }

    /** Runs the compiled program name with assertions on; returns its output. */
    private String run(String name) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-ea", "-cp",
                tmp.getRoot() + File.pathSeparator + System.getProperty("java.class.path"), name)
            .redirectErrorStream(true).start();
        p.getOutputStream().close();
        String res = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return res;
    }

    @Test
    public void loopNestedInPatternLoop() throws Exception {
        compile("Loops",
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
              + "]|\n");
        String java = new String(Files.readAllBytes(new File(tmp.getRoot(), "Loops.java").toPath()),
                                 StandardCharsets.UTF_8);
        assertTrue(java, java.contains("final int GCL_N = 3;"));
        // javac accepted the nested labels and bound variables of both kinds of loop.
        assertTrue(new File(tmp.getRoot(), "Loops.class").exists());
        assertEquals("6", run("Loops").trim());
    }

    @Test
    public void falseAssertionStopsWithItsMessage() throws Exception {
        compile("Fails",
                "program Fails\n"
              + "|[\n"
              + "  var k := 1 : int ;\n"
              + "  {k = 2}\n"
              + "  write(k)\n"
              + "]|\n");
        String out = run("Fails");
        assertTrue(out, out.contains("k = 2"));
        assertFalse(out, out.startsWith("1"));
    }

    @Test
    public void typeErrorsOfDeclarationsAndLoops() throws Exception {
        String err = compile("Bad",
                "program Bad\n"
              + "|[\n"
              + "  var k := 0 : int ;\n"
              + "  const k := true : boolean ;\n"
              + "  {inv k >= 0}\n"
              + "  do k < 3 -> k := k + 1 od\n"
              + "]|\n");
        assertTrue(err, err.contains(Syntax.getString("msg.varError.doubleDef")
                                     .replaceFirst("__name__", "k").replaceFirst("__line__", "4")));
        assertTrue(err, err.contains(Syntax.getString("msg.bound.missing.do")
                                     .replaceFirst("__line__", "5")));
        assertFalse(new File(tmp.getRoot(), "Bad.java").exists());
    }
}
