/*
 * Each test compiles GCL source into a fresh temporary folder with GclRun.compile and checks what
 * the compiler wrote there. It then runs the main class with GclRun.run and compares its standard
 * output, with carriage returns removed. The returned compile text is used as the failure message,
 * so a failed build shows what the compiler reported.
 */
package ve.usb.gcl.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.usb.gcl.GclRun;
import ve.usb.gcl.Syntax;

/**
 * Type definitions, abstract data types and the predefined Seq, compiled through Syntax.main and
 * run.
 */
public class TyDefAdtTest {

    /**
     * The rule gives every test its own empty folder. Classes and .adt files from one test are
     * never seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typeWithConstructorsAndFunctionByCases() throws Exception {
        String err = GclRun.compile(tmp.getRoot(), "Arbol",
                "type Arbol = Hoja | Nodo(izq : Arbol, val : int, der : Arbol)\n"
              + "|[\n"
              + "  fun suma : (a : Arbol) : int {bound a}\n"
              + "     >> if a matches Hoja -> 0 | Nodo(i, v, d) -> suma(i) + v + suma(d) fi\n"
              + "  proc derecha : (in a : Arbol)\n"
              + "  |[ var p := a : Arbol ;\n"
              + "     {bound p} do p matches Nodo(_, v, d) -> write(v) ; p := d od\n"
              + "  ]|\n"
              + "  var t := Nodo(Nodo(Hoja, 1, Hoja), 2, Nodo(Hoja, 3, Hoja)) : Arbol ;\n"
              + "  write(suma(t)) ;\n"
              + "  derecha(t) ;\n"
              + "  if t matches Hoja -> write(0) | Nodo(i, _, _) -> write(i) fi\n"
              + "]|\n", "-NO", "-NA", "-NV", "-J");
        // A constructor with fields must come out as its own nested class file. Its presence shows
        // code was generated for the type, not only for the main program.
        assertTrue(err, new File(tmp.getRoot(), "Arbol$Nodo.class").exists());
        // The tree holds 1, 2 and 3, so suma gives 1 + 2 + 3 = 6. derecha walks the right spine,
        // writing 2 and then 3, and its loop stops at Hoja because no guard matches it. The last
        // match binds i to the left subtree, which prints as Nodo(Hoja, 1, Hoja).
        assertEquals("6\n2\n3\nNodo(Hoja, 1, Hoja)\n", GclRun.run(tmp.getRoot(), "Arbol", "").replace("\r", ""));
    }

    @Test
    public void typeWithParameterUsedAtInt() throws Exception {
        String err = GclRun.compile(tmp.getRoot(), "Lista",
                "type Lista of _T = Vacia | Cons(cabeza : _T, cola : Lista(_T))\n"
              + "|[\n"
              + "  fun largo : (l : Lista(_T)) : int {bound l}\n"
              + "     >> if l matches Vacia -> 0 | Cons(_, r) -> 1 + largo(r) fi\n"
              + "  proc colas : (in l : Lista(_T))\n"
              + "  |[ var p := l : Lista(_T) ;\n"
              + "     {bound p} do p matches Cons(_, r) -> write(largo(r)) ; p := r od\n"
              + "  ]|\n"
              + "  var l := Cons(1, Cons(2, Vacia)) : Lista(int) ;\n"
              + "  write(largo(l)) ;\n"
              + "  colas(l) ;\n"
              + "  if l matches Vacia -> write(0) | Cons(h, _) -> write(h) fi ;\n"
              + "  l := Vacia ;\n"
              + "  write(l)\n"
              + "]|\n", "-NO", "-NA", "-NV", "-J");
        // The parameterised constructor also needs its own nested class, checked the same way as
        // in the test above.
        assertTrue(err, new File(tmp.getRoot(), "Lista$Cons.class").exists());
        // With l = Cons(1, Cons(2, Vacia)), largo gives 2. colas writes largo of each tail:
        // Cons(2, Vacia) gives 1 and Vacia gives 0. The head match writes 1, and after the
        // assignment the empty list prints as Vacia.
        assertEquals("2\n1\n0\n1\nVacia\n", GclRun.run(tmp.getRoot(), "Lista", "").replace("\r", ""));
    }

    @Test
    public void specificationImplementationAndImportingProgram() throws Exception {
        // The first compile holds both the specification and its implementation. Its success is
        // checked through the Contador.adt file it leaves in the folder, not through its returned
        // text.
        GclRun.compile(tmp.getRoot(), "Contador",
                "spec data type Contador\n"
              + "|[ var n := 0 : int\n"
              + "   {inv n >= 0}\n"
              + "   fun nuevo : () : Contador {post nuevo.n = 0}\n"
              + "   meth incr : () {post n = n' + 1}\n"
              + "]|\n"
              + "data type ContadorImp\n"
              + "|[ var cuenta := 0 : int\n"
              + "   {inv cuenta >= 0}\n"
              + "   implements Contador (n := cuenta)\n"
              + "   fun nuevo : () : ContadorImp {post nuevo.cuenta = 0} >> ContadorImp(0)\n"
              + "   meth incr : () {post cuenta = cuenta' + 1} |[ cuenta := cuenta + 1 ]|\n"
              + "   meth decr : () |[ cuenta := cuenta - 1 ]|\n"
              + "   fun valor : (c : ContadorImp) : int >> c.cuenta\n"
              + "]|\n", "-NO", "-NA", "-NV", "-J");
        assertTrue(new File(tmp.getRoot(), "Contador.adt").exists());
        // Usa imports ContadorImp from the first compile, so both compiles must run in this order
        // against the same folder.
        String err = GclRun.compile(tmp.getRoot(), "Usa",
                "import ContadorImp\n"
              + "program Usa\n"
              + "|[ var c := nuevo() : ContadorImp ;\n"
              + "   c.incr() ;\n"
              + "   write(valor(c)) ;\n"
              + "   c.decr() ;\n"
              + "   c.decr()\n"
              + "]|\n", "-NO", "-NA", "-NV", "-J");
        assertTrue(err, new File(tmp.getRoot(), "Usa.class").exists());
        String out = GclRun.run(tmp.getRoot(), "Usa", "").replace("\r", "");
        // nuevo starts cuenta at 0 and incr makes it 1, which is written first. The two decr calls
        // bring cuenta to -1, breaking the invariant cuenta >= 0, so the output must also contain
        // that invariant's text. Only a prefix and a substring are checked, so the exact wording
        // of the report is not pinned down.
        assertTrue(out, out.startsWith("1\n") && out.contains("(cuenta >= 0)"));
    }

    @Test
    public void programUsingSeq() throws Exception {
        // Seq is used with no import, so it must be known to the compiler on its own.
        String err = GclRun.compile(tmp.getRoot(), "UsaSeq",
                "program UsaSeq\n"
              + "|[ var s := emptySeq(2) : Seq ;\n"
              + "   s.insertRight(5) ;\n"
              + "   s.insertRight(7) ;\n"
              + "   s.insertLeft(3) ;\n"
              + "   write(head(s)) ;\n"
              + "   write(nth(s, 2)) ;\n"
              + "   write(seqSize(s)) ;\n"
              + "   write(last(tail(s)))\n"
              + "]|\n", "-NO", "-NA", "-NV", "-J");
        // The message is taken from the bundle by key, with its __type__ placeholder filled with
        // Seq. The test therefore fails if Seq is reported as unknown, whatever wording the bundle
        // uses.
        assertFalse(err, err.contains(Syntax.getString("msg.ADT.unknownDesc").replaceFirst("__type__", "Seq")));
        // The inserts leave the sequence 3, 5, 7. head gives 3, and nth(s, 2) gives 7, so
        // positions count from 0. seqSize gives 3, and last of the tail 5, 7 gives 7.
        assertEquals("3\n7\n3\n7\n", GclRun.run(tmp.getRoot(), "UsaSeq", "").replace("\r", ""));
    }
}
