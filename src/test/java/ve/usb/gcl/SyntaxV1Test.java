package ve.usb.gcl;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The first front end, SyntaxV1, writes a program's Java and obligations beside its source. */
public class SyntaxV1Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesJavaAndObligationsBesideTheSource() throws Exception {
        File src = new File(tmp.getRoot(), "P.gcl");
        Files.write(src.toPath(), ("program P\n"
                + "|[ fun doble : (x : int) : int {post doble = 2 * x} >> x + x\n"
                + "   write(doble(1))\n"
                + "]|\n").getBytes(StandardCharsets.UTF_8));
        String baseDir = Syntax.baseDir;
        boolean obligations = Syntax.generateObligations;
        boolean acl2 = Syntax.generateACL2Obligations;
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        try {
            SyntaxV1.main(new String[] {"-O", tmp.getRoot() + "/P.gcl"});
        } finally {
            System.setErr(err);
            Syntax.baseDir = baseDir;
            Syntax.generateObligations = obligations;
            Syntax.generateACL2Obligations = acl2;
        }
        String java = new String(Files.readAllBytes(new File(tmp.getRoot(), "P.java").toPath()),
                Charset.defaultCharset());
        assertTrue(java, java.contains("public class P {"));
        String obl = new String(Files.readAllBytes(new File(tmp.getRoot(), "P.obl").toPath()),
                Charset.defaultCharset());
        assertTrue(obl, obl.contains(Syntax.getString("tag.fun").replaceFirst("__name__", "doble")));
        assertTrue(obl, obl.contains("[x:int :: x + x = 2 * x]"));
    }
}
