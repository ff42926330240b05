/*
 * These tests drive programs compiled with -J against the runtime library. They feed a given
 * standard input, pass JVM options such as the file encoding, and compare what the program prints
 * or leaves on disk. Two tests call the library directly: one renders IndentedBuffer, the other
 * checks that erasing shapes on a Screen asks Swing to repaint. Both Screen tests are skipped
 * rather than failed when no display is available.
 */
package ve.usb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.usb.gcl.GclRun;

/**
 * Generated programs on the runtime library: standard input, files and Screen.
 */
public class RuntimeLibraryTest {

    /**
     * Each test gets a fresh folder. The file check in fileRoundTrip reads datos.txt from this
     * folder, so the program is expected to run with it as its working directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsStandardInput() throws Exception {
        GclRun.compile(tmp.getRoot(), "Lee",
                "program Lee\n"
              + "|[\n"
              + "  var n := readInt(\"n?\") : int ;\n"
              + "  var x := readDouble(\"x?\") : double ;\n"
              + "  var nombre := readString(\"nombre?\") : String ;\n"
              + "  var a := readIntArray(\"a\", n) : array [] of int ;\n"
              + "  write(nombre + \" \" + (a[0] + a[n - 1]) + \" \" + x * 2.0)\n"
              + "]|\n", "-J");
        // The input lines are taken in order: n = 3, x = 1.25, a name with accented letters, then
        // three ints for the array. UTF-8 is forced so the accented name reads and writes back
        // unchanged.
        String out = GclRun.run(tmp.getRoot(), "Lee", "3\n1.25\nMaría José\n4\n5\n6\n",
                "-Dfile.encoding=UTF-8");
        // Prompts are written without line breaks, so only the end of the output is compared. The
        // array prompts come out as a[0] a[1] a[2] from the prefix "a" and n = 3. Then a[0] + a[n
        // - 1] = 4 + 6 = 10 and 1.25 * 2.0 = 2.5.
        assertTrue(out, out.endsWith("a[0] a[1] a[2] María José 10 2.5\n"));
    }

    @Test
    public void fileRoundTrip() throws Exception {
        // The program creates the file with "uno", reopens it appending "dos", then reads three
        // lines, one more than were written.
        GclRun.compile(tmp.getRoot(), "Archivos",
                "program Archivos\n"
              + "|[\n"
              + "  var f := abrirArchivoCreandolo(\"datos.txt\") : String ;\n"
              + "  escribirLineaEnArchivo(f, \"uno\") ;\n"
              + "  cerrarArchivo(f) ;\n"
              + "  f := abrirArchivoAnexandole(\"datos.txt\") ;\n"
              + "  escribirLineaEnArchivo(f, \"dos\") ;\n"
              + "  cerrarArchivo(f) ;\n"
              + "  f := abrirArchivoLeyendolo(\"datos.txt\") ;\n"
              + "  var a := leerLineaDeArchivo(f), b := leerLineaDeArchivo(f), c := leerLineaDeArchivo(f) : String ;\n"
              + "  cerrarArchivo(f) ;\n"
              + "  write(a + \",\" + b + \",\" + c + \".\")\n"
              + "]|\n", "-J");
        String out = GclRun.run(tmp.getRoot(), "Archivos", "", "-Dfile.encoding=UTF-8");
        // The third read runs past the last line, and here it gives an empty string, so c adds
        // nothing before the final dot.
        assertEquals("uno,dos,.\n", out);
        // The file on disk shows that appending kept the first line and that each written line
        // ends with a single newline.
        assertEquals("uno\ndos\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "datos.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void screenQueriesAnswerFromDrawing() throws Exception {
        // The test only runs when DISPLAY is set or Java is not headless; otherwise it is skipped
        // rather than failed.
        Assume.assumeFalse(System.getenv("DISPLAY") == null && GraphicsEnvironment.isHeadless());
        GclRun.compile(tmp.getRoot(), "Dibujo",
                "program Dibujo\n"
              + "|[\n"
              + "  var p := newScreen(\"dibujo\", 200, 100) : Screen ;\n"
              + "  addLine(p, -50, -20, 50, 20) ;\n"
              + "  addCircle(p, 0, 0, 10) ;\n"
              + "  addFilledCircle(p, 30, 10, 5, 65280) ;\n"
              + "  addText(p, \"hola\", -90, 30) ;\n"
              + "  write(hasLines(p, -60, -30, 60, 30) + \" \" + hasLines(p, -10, -10, 10, 10)) ;\n"
              + "  write(hasCircles(p, -20, -20, 20, 20) + \" \" + hasCircles(p, -20, 5, 20, 100)) ;\n"
              + "  write(hasFilledCircle(p, 30, 10, 5, 65280) + \" \" + hasFilledCircle(p, 30, 10, 5, 255)) ;\n"
              + "  write(hasTexts(p, -90, 30) + \" \" + hasTexts(p, 0, 0)) ;\n"
              + "  eraseCircles(p, -20, 5, 20, 100) ;\n"
              + "  write(hasCircles(p, -20, -20, 20, 20) + \" \" + isEmpty(p))\n"
              + "]|\n", "-J");
        String out = GclRun.run(tmp.getRoot(), "Dibujo", "", "-Dfile.encoding=UTF-8");
        // The line from (-50, -20) to (50, 20) lies inside the box -60..60 by -30..30, giving
        // true. The box -10..10 only crosses it, giving false. The circle of radius 10 at the
        // origin fits in the box ±20 but not in y 5..100. The filled circle matches only with the
        // same colour number, and the text only at its own point. Erasing circles in y 5..100
        // leaves the origin circle, and the line and text keep the screen non-empty.
        assertEquals("true false\ntrue false\ntrue false\ntrue false\ntrue false\n", out);
    }

    @Test
    public void seqOperationsOnOrdinarySequences() throws Exception {
        GclRun.compile(tmp.getRoot(), "Secuencias",
                "program Secuencias\n"
              + "|[ var s := emptySeq(6), t := emptySeq(2), u := emptySeq(2), v := emptySeq(1) : Seq ;\n"
              + "   s.insertRight(1) ; s.insertRight(2) ; s.insertRight(1) ; s.insertRight(3) ;\n"
              + "   s.insertRight(1) ; s.insertRight(2) ;\n"
              + "   t.insertRight(1) ; t.insertRight(3) ;\n"
              + "   u.insertRight(5) ; u.insertRight(6) ;\n"
              + "   v.insertRight(9) ;\n"
              + "   write(subseq(t, s)) ;\n"
              + "   write(subseq(u, s)) ;\n"
              + "   write(equal(s, front(s))) ;\n"
              + "   write(tail(s) = tail(s)) ;\n"
              + "   var w := tail(v) : Seq ;\n"
              + "   w.insertRight(4) ;\n"
              + "   write(seqSize(front(v)) + last(w))\n"
              + "]|\n", "-J");
        // s is 1, 2, 1, 3, 1, 2, and t = 1, 3 occurs in it, giving true, while u = 5, 6 does not.
        // front(s) drops the last element, so it is not equal to s. Two separate tail(s) calls
        // compare equal with =. tail of the one-element v is empty, so w becomes just 4. front(v)
        // has size 0, so 0 + 4 = 4.
        assertEquals("true\nfalse\nfalse\ntrue\n4\n",
                GclRun.run(tmp.getRoot(), "Secuencias", "").replace("\r", ""));
    }

    @Test
    public void numberReadersStopAtEndOfInput() throws Exception {
        GclRun.compile(tmp.getRoot(), "LeeFin",
                "program LeeFin\n"
              + "|[\n"
              + "  var n := readInt(\"n?\") : int ;\n"
              + "  var x := readDouble(\"x?\") : double ;\n"
              + "  write(n + 1) ;\n"
              + "  write(x)\n"
              + "]|\n", "-J");
        // The JVM is started directly rather than through GclRun.run, so that standard input can
        // be closed with nothing in it. The classpath puts the compiled program first and the test
        // classpath after it for the runtime library. Standard error is merged into the output
        // that is compared.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-ea", "-cp", tmp.getRoot() + File.pathSeparator + System.getProperty("java.class.path"), "LeeFin")
                .directory(tmp.getRoot()).redirectErrorStream(true).start();
        // Closing the child's standard input gives it end of input at the first read.
        p.getOutputStream().close();
        boolean ended = p.waitFor(30, TimeUnit.SECONDS);
        // A program still waiting for a number after 30 seconds is killed, so the test fails
        // instead of hanging the build.
        if (!ended) p.destroyForcibly();
        assertTrue("the program kept asking for a number at end of input", ended);
        // At end of input, readInt gives 0 and readDouble gives 0.0, so the program writes 0 + 1 =
        // 1 and then 0.0. Each prompt is followed by a space rather than a newline.
        assertEquals("n? x? 1\n0.0\n", new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void indentedBufferRendersAlike() {
        IndentedBuffer empty = new IndentedBuffer();
        // An empty buffer renders as empty text in both forms.
        assertEquals("", empty.toString());
        assertEquals("", empty.toIndentedString());

        IndentedBuffer list = new IndentedBuffer().openLevel("(LISTA ", " ", ")", "");
        for (int i = 0; i < 12; i++) list.addToken("elemento" + i);
        String first = list.closeLevel().toIndentedString();
        // Rendering the same buffer twice must give the same text, so toIndentedString may not
        // change what is rendered next.
        assertEquals(first, list.toIndentedString());

        IndentedBuffer broken = new IndentedBuffer().openLevel("(A ", " ", ")", "").openLevel("(B ", " ", ")", "");
        String out = broken.addToken("x").breakLine().addToken("y").closeLevel().closeLevel().toIndentedString();
        // After breakLine, y starts a new line indented three spaces, and closing both levels
        // appends the two closing parentheses.
        assertTrue(out, out.endsWith("\n   y))"));
    }

    @Test
    public void screenErasingRepaints() throws Exception {
        Assume.assumeFalse(System.getenv("DISPLAY") == null && GraphicsEnvironment.isHeadless());
        // The library is called directly here, without compiling a program.
        Screen p = GclLib.__newScreen("borrar", 200, 100);
        // Dirty regions may be reported on the Swing event thread, so the record is a list that
        // can be written from one thread and read from another.
        final List<JComponent> dirty = new CopyOnWriteArrayList<JComponent>();
        try {
            GclLib.__addLine(p, -50, -20, 50, 20);
            GclLib.__addCircle(p, 0, 0, 10);
            // The recording RepaintManager is installed on the event thread and before any erase,
            // so every repaint request from the erase calls is seen.
            SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(new RepaintManager() {
                @Override
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                    dirty.add(c);
                    super.addDirtyRegion(c, x, y, w, h);
                }
            }));
            GclLib.__eraseLines(p, -60, -30, 60, 30);
            assertTrue(dirty.toString(), dirty.stream().anyMatch(c -> c instanceof Screen.MaquinaPanel));
            // The record is cleared so the circle check cannot pass on the repaint left by erasing
            // lines.
            dirty.clear();
            GclLib.__eraseCircles(p, -20, -20, 20, 20);
            assertTrue(dirty.toString(), dirty.stream().anyMatch(c -> c instanceof Screen.MaquinaPanel));
            // After both erases, the one line and the one circle that were drawn are gone, so the
            // screen reports empty.
            assertTrue(GclLib.__isEmpty(p));
        } finally {
            // Passing null puts Swing back to its default repaint manager. Doing this and closing
            // the window in finally keeps a failure from leaking into later tests.
            SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(null));
            p.dispose();
        }
    }
}
