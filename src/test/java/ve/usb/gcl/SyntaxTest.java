package ve.usb.gcl;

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

/**
 * Programs compiled through Syntax.main as a user does, with the messages and Java templates of
 * Syntax.properties, then run.
 */
public class SyntaxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes name.gcl, compiles it (javac on) and returns what the compiler printed. */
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

    /** Runs the compiled program with assertions on and an empty input; returns its output. */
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
    public void programCompilesAndRuns() throws Exception {
        String err = compile("Suma",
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
              + "]|\n");
        assertTrue(err, err.contains("Suma.java" + Syntax.getString("msg.compiled")));
        assertTrue(new File(tmp.getRoot(), "Suma.class").exists());
        assertEquals("16\n120\n4\n3\n", run("Suma").replace("\r", ""));
    }

    @Test
    public void falsePreconditionStopsWithItsMessage() throws Exception {
        compile("Raiz",
                "program Raiz\n"
              + "|[\n"
              + "  fun raiz : (x : double) : double {pre x >= 0.0} >> sqrt(x)\n"
              + "  write(raiz(4.0)) ;\n"
              + "  write(raiz(-1.0))\n"
              + "]|\n");
        String out = run("Raiz");
        assertTrue(out, out.startsWith("2.0\n") && out.contains(" 3, \n"));
        assertTrue(out, out.contains(" {x >= 0.0") && out.contains("\nno se cumple.\n"));
        assertFalse(out, out.contains("NaN"));
    }

    @Test
    public void typeErrorsArePrintedAndTheUnitIsNotWritten() throws Exception {
        String err = compile("Dos",
                "program Mal\n"
              + "|[\n"
              + "  var x := 1 : int ;\n"
              + "  x := true\n"
              + "]|\n"
              + "program Bien\n"
              + "|[ write(1) ]|\n");
        assertTrue(err, err.contains(Syntax.getString("msg.tyError").replaceFirst("__line__", "4")
                                     .replaceFirst("__tyExpr__", "int").replaceFirst("__tyOther__", "boolean")
                                     .replaceFirst("__expr__", "x")));
        assertTrue(err, err.contains("Mal.java" + Syntax.getString("msg.notSaved")));
        assertTrue(err, err.contains(Syntax.getString("msg.totals.withFails")
                                     .replaceFirst("__success__", "1").replaceFirst("__fails__", "1")));
        assertFalse(new File(tmp.getRoot(), "Mal.java").exists());
        assertTrue(new File(tmp.getRoot(), "Bien.class").exists());
    }
}
