/*
 * Runs SyntaxV1.main with -O on a program with one function. It then reads the P.java and P.obl
 * left in the source's folder. Because doble has no precondition, its obligation has no
 * antecedent.
 */
package ve.usb.gcl;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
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
        String src = GclRun.source(tmp.getRoot(), "P", "program P\n"
                + "|[ fun doble : (x : int) : int {post doble = 2 * x} >> x + x\n"
                + "   write(doble(1))\n"
                + "]|\n");
        // These static Syntax settings are saved here and restored in finally, so whatever
        // SyntaxV1.main sets on them does not reach later tests.
        String baseDir = Syntax.baseDir;
        boolean obligations = Syntax.generateObligations;
        boolean acl2 = Syntax.generateACL2Obligations;
        try {
            GclRun.err(() -> SyntaxV1.main(new String[] {"-O", src}));
        } finally {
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
