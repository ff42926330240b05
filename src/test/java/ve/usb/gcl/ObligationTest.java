/*
 * Compiles small GCL programs with GclRun.compile in a temporary folder. It then checks the
 * obligations written to name.obl, or the ACL2 results printed by the compiler. Tag texts are
 * built from Syntax.getString templates, so the expected lines follow the properties text. The
 * ACL2 test is skipped through Assume when no executable acl2 is found on PATH.
 */
package ve.usb.gcl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Verification obligations (-O), their ACL2 theorems (-A) and their check by ACL2 through
 * ./gacela-acl2.pl (-V).
 */
public class ObligationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A function and a loop (at line 8) with the invariant inv. */
    private static String program(String name, String inv) {
        // With the invariant s = 2 * k, the loop stops at k = 5 with s = 10, and doble(10) = 20
        // meets the final assertion.
        return "program " + name + "\n"
             + "|[\n"
             + "  fun doble : (x : int) : int\n"
             + "     {pre 0 <= x}\n"
             + "     {post doble = 2 * x}\n"
             + "  >> x + x\n"
             + "  var k := 0, s := 0 : int ;\n"
             + "  {inv 0 <= k /\\ k <= 5 /\\ " + inv + "}\n"
             + "  {bound 5 - k}\n"
             + "  do k < 5 -> s, k := s + 2, k + 1 od ;\n"
             + "  s := doble(s)\n"
             + "  {s = 20}\n"
             + "]|\n";
    }

    /** The tag of the loop obligation key, split into pieces: "Inv." gives "Inv - ". */
    private static String piece(String key) {
        // Puts 8 in place of __line__ and replaces the tag's last character with " - ". An empty
        // tag would make substring throw.
        String tag = Syntax.getString(key).replaceFirst("__line__", "8");
        return tag.substring(0, tag.length() - 1) + " - ";
    }

    /** The obligations of name.obl in the test folder, one line each. */
    private String obligations(String name) throws Exception {
        // Every newline, with the blanks, asterisk and blanks that follow it, becomes one space,
        // so a wrapped obligation can be matched as one line.
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name + ".obl").toPath()),
                Charset.defaultCharset()).replaceAll("\\s*\n\\s*\\*\\s*", " ");
    }

    @Test
    public void loopAndFunctionObligations() throws Exception {
        GclRun.compile(tmp.getRoot(), "Suma", program("Suma", "s = 2 * k"), "-O", "-NJ");
        // One line per obligation, without the ids.
        String obl = obligations("Suma").replaceAll(" id=\\d+", "");
        // Only some obligations are checked, with contains; 2/5 and 4/5 are not listed. Exit
        // obligation 2/2 assumes the postcondition of doble for s.
        String[] expected = {
            piece("tag.exit") + "1/2. [k:int, s:int :: 0 <= k /\\ k <= 5 /\\ s = 2 * k /\\ k >= 5 ==> 0 <= s]",
            piece("tag.exit") + "2/2. [k:int, s:int :: (0 <= s ==> doble(s) = 2 * s) /\\ 0 <= k /\\ "
                + "k <= 5 /\\ s = 2 * k /\\ k >= 5 ==> doble(s) = 20]",
            piece("tag.inv") + "3/5. [k:int, s:int :: 0 <= k /\\ k <= 5 /\\ s = 2 * k /\\ k < 5 ==> "
                + "s + 2 = 2 * (k + 1)]",
            piece("tag.inv") + "5/5. [k:int, s:int :: 0 <= k /\\ k <= 5 /\\ s = 2 * k /\\ k < 5 ==> "
                + "5 - (k + 1) < 5 - k]",
            Syntax.getString("tag.fun").replaceFirst("__name__", "doble") + " [x:int :: 0 <= x ==> x + x = 2 * x]",
        };
        for (String e : expected) {
            assertTrue(e + "\nin\n" + obl, obl.contains(e));
        }
    }

    private static boolean acl2Installed() {
        // Looks for an executable file named acl2 in each PATH entry and stops at the first one
        // found.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "acl2").canExecute()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void acl2ProvesCorrectLoopAndNotWrongInvariant() throws Exception {
        Assume.assumeTrue("acl2 is not installed", acl2Installed());
        String ok = GclRun.compile(tmp.getRoot(), "Suma", program("Suma", "s = 2 * k"), "-A", "-V", "-NJ");
        // The compiler's summary must count all eight obligations as proved.
        assertTrue(ok, ok.contains("ACL2: 8 de 8 obligaciones probadas."));
        // With s = 2 * k + 1 the loop cannot end in s = 10.
        String bad = GclRun.compile(tmp.getRoot(), "SumaMala", program("SumaMala", "s = 2 * k + 1"),
                "-A", "-V", "-NJ");
        // Exit obligation 2/2 must be reported as not proved, whatever its id. Pattern.quote keeps
        // the dots and spaces of the tag literal.
        assertTrue(bad, Pattern.compile(Pattern.quote(piece("tag.exit")) + "2/2\\. id=\\d+: NO PROBADA")
                .matcher(bad).find());
        // The wrong invariant gives nine obligations, of which seven are proved.
        assertTrue(bad, bad.contains("ACL2: 7 de 9 obligaciones probadas."));
    }

    @Test
    public void recursiveFunctionNamedLikeItsProgramKeepsItsBoundObligations() throws Exception {
        // The function has the same name as its program. The obligations must still bound the
        // recursive call fact(n - 1) for n > 0: its argument stays at least 0 and falls below n.
        GclRun.compile(tmp.getRoot(), "fact",
                "program fact\n"
              + "|[\n"
              + "  fun fact : (n : int) : int {pre n >= 0} {bound n} >> n = 0 => 1 | n * fact(n - 1)\n"
              + "  write(fact(5))\n"
              + "]|\n", "-O", "-NJ");
        String obl = obligations("fact");
        assertTrue(obl, obl.contains("[n:int :: n > 0 ==> 0 <= n - 1]"));
        assertTrue(obl, obl.contains("[n:int :: n > 0 ==> n - 1 < n]"));
    }

    @Test
    public void assertionInLoopBodyComparesTheBoundWithItsValueBeforeTheBody() throws Exception {
        GclRun.compile(tmp.getRoot(), "Cuenta",
                "program Cuenta\n"
              + "|[\n"
              + "  var k := 0 : int ;\n"
              + "  {inv 0 <= k /\\ k <= 5}\n"
              + "  {bound 5 - k}\n"
              + "  do k < 5 -> {k < 5} k := k + 1 od ;\n"
              + "  {k = 5}\n"
              + "  write(k)\n"
              + "]|\n", "-O", "-NJ");
        // The obligation must compare 5 - (k + 1) with the bound 5 - k taken before the body. No
        // text _C may appear anywhere in the file.
        String obl = obligations("Cuenta");
        assertTrue(obl, obl.contains("[k:int :: k < 5 ==> 5 - (k + 1) < 5 - k]"));
        assertFalse(obl, obl.contains("_C"));
    }

    @Test
    public void implicationInAntecedentKeepsItsMeaning() throws Exception {
        GclRun.compile(tmp.getRoot(), "Imp",
                "program Imp\n"
              + "|[\n"
              + "  proc p : (in x : int, in y : int, in out z : int)\n"
              + "  |[ z := z + 1 {(x > 0 ==> y > 0) ==> z > 0} ]|\n"
              + "  skip\n"
              + "]|\n", "-O", "-NJ");
        String obl = obligations("Imp");
        // (a ==> b) ==> c splits into !a ==> c and b ==> c.
        assertTrue(obl, obl.contains("[x:int, z:int :: x <= 0 ==> z + 1 > 0]"));
        assertTrue(obl, obl.contains("[y:int, z:int :: y > 0 ==> z + 1 > 0]"));
    }
}
