package ve.usb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.usb.gcl.Syntax;

/**
 * Generated programs on the runtime library: standard input, files and Screen.
 */
public class RuntimeLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Compiles name.gcl, runs it in the folder with the given UTF-8 standard input; returns its output. */
    private String run(String name, String text, String input) throws Exception {
        File src = new File(tmp.getRoot(), name + ".gcl");
        Files.write(src.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Syntax.main(new String[] {"-J", src.getPath()});
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-ea", "-Dfile.encoding=UTF-8", "-cp",
                tmp.getRoot() + File.pathSeparator + System.getProperty("java.class.path"), name)
            .directory(tmp.getRoot()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String res = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return res;
    }

    @Test
    public void readsStandardInput() throws Exception {
        String out = run("Lee",
                "program Lee\n"
              + "|[\n"
              + "  var n := readInt(\"n?\") : int ;\n"
              + "  var x := readDouble(\"x?\") : double ;\n"
              + "  var nombre := readString(\"nombre?\") : String ;\n"
              + "  var a := readIntArray(\"a\", n) : array [] of int ;\n"
              + "  write(nombre + \" \" + (a[0] + a[n - 1]) + \" \" + x * 2.0)\n"
              + "]|\n",
                "3\n1.25\nMaría José\n4\n5\n6\n");
        assertTrue(out, out.endsWith("a[0] a[1] a[2] María José 10 2.5\n"));
    }

    @Test
    public void fileRoundTrip() throws Exception {
        String out = run("Archivos",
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
              + "]|\n", "");
        assertEquals("uno,dos,.\n", out);
        assertEquals("uno\ndos\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "datos.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void screenQueriesAnswerFromDrawing() throws Exception {
        Assume.assumeFalse(System.getenv("DISPLAY") == null && GraphicsEnvironment.isHeadless());
        String out = run("Dibujo",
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
              + "]|\n", "");
        assertEquals("true false\ntrue false\ntrue false\ntrue false\ntrue false\n", out);
    }
}
