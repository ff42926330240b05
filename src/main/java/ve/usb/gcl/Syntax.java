/*
 * Runs the command-line compiler driver and holds the flags and formatting helpers the rest of the
 * compiler reads. The static initializer loads the message bundle and, by reflection, the javac
 * entry point. main then walks the arguments left to right, so an option only affects the files
 * named after it. It parses each file argument at once with a single shared Gcl parser and prints
 * any syntax error with its context, a caret and the expected tokens. The toString and toJava
 * helpers join lists, iterators, arrays or Units with start, separator and end strings, and spaces
 * supplies indentation.
 */
package ve.usb.gcl;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import ve.usb.Claire.runtime.java.ClaireReaderV2;
import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.MemoryReader;
import ve.usb.gcl.act.Decl;

/**
 * Método principal. Se leen los archivos *.gcl y se procesan vía GCL. Se
 * generan las obligaciones de verificación (VC) y el código Java.
 *
 */
public class Syntax implements Serializable
{

    /**
     * Directorio de trabajo
     */
    public static String baseDir = ".";

    /**
     * Cuántas unidades se procesaron
     */
    public static int unitCount = 0;

    /**
     * Cuántas unidades se procesaron con éxito
     */
    public static int successCount = 0;

    /**
     * Mainteiner obligation serial for cased where one body has multiple
     * programs.
     */
    public static int obligationSerial = 0;

    /**
     * Lista con los nombres del las unidades.
     */
    public static List<String> unitList = new ArrayList<String>();

    /**
     * Lista con los nombres de las unidades procesadas con exito.
     */
    public static List<String> successList = new ArrayList<String>();

    /**
     * Controla el acceso al compilador de java (javac).
     */
    public static Method javac;

    /**
     * Carga el compilador de Java desde tools.jar (si existe) y el
     * ResourceBundle de mensajes.
     */
    static {
        // Any failure here, such as a missing tools.jar or class, leaves javac null, and
        // javac(File) then returns -1.
        try {
            // javac
            File jreHome = new File(System.getProperty("java.home"));
            // The jar is looked up in lib under the parent of java.home, the layout where
            // java.home points at a JDK's bundled JRE.
            File toolsJar = new File(jreHome.getParent(), "lib/tools.jar");
            ClassLoader toolsJarLoader = new URLClassLoader(new URL[] {
                toolsJar.toURL() });
            // The result is the static compile(String[]) method, which is why javac(File) invokes
            // it with a null receiver.
            javac = toolsJarLoader.loadClass("com.sun.tools.javac.Main")
                .getMethod("compile", new Class[] {String[].class});
        }
        catch (Exception exc) {
            javac = null;
        }

        // Texto en lenguaje natural para mensajes de error, control, resumen.
        try {
            // main and getString both read prop, so if this load fails their first lookup fails
            // too.
            prop = ResourceBundle.getBundle("ve/usb/gcl/Syntax");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Procesa los argumentos de la línea de comandos. Las opciones activan o
     * desactivan la generación de obligaciones y de código Java; cada archivo
     * .gcl se pasa al analizador sintáctico (Gcl).
     *
     */
    public static void main(String[] args) throws Exception
    {
        // The counters and lists are reset so that a second call to main in the same JVM starts
        // from zero.
        obligationSerial = 0;
        unitCount = 0;
        unitList.clear();
        successCount = 0;
        successList.clear();
        // br is declared outside the per-file try so the catch block can read the remaining text
        // of the file that failed.
        MemoryReader br = null; //global misma instancia de MemoryReader
        // para el mensaje de error si lo hay.
        System.err.println(Syntax.prop.getString("gcl.version").replaceAll("\\\\t", "\n"));
        // A single parser instance is reused for every file argument.
        Gcl parser = new Gcl();
        Reader in = new InputStreamReader(System.in);
        br = new MemoryReader(in);
        // Flags are applied in argument order, so in "-O a.gcl -NO b.gcl" obligations are
        // generated for a.gcl only.
        for (String arg : args) {
            if ("-NO".equals(arg)) {
                generateObligations = false;
            }
            else
                if ("-O".equals(arg)) {
                    generateObligations = true;
                }
                else
                    if ("-NA".equals(arg)) {
                        generateACL2Obligations = false;
                    }
                    else
                        if ("-A".equals(arg)) {
                            generateACL2Obligations = true;
                        }
                        else
                            if ("-NV".equals(arg)) {
                                verifyACL2Obligations = false;
                            }
                            else
                                if ("-V".equals(arg)) {
                                    verifyACL2Obligations = true;
                                }
                                else
                                    if ("-J".equals(arg)) {
                                        compileJava = true;
                                    }
                                    else
                                        if ("-NJ".equals(arg)) {
                                            compileJava = false;
                                        }
                                        else
                                            try {
                                                in = new FileReader(arg);
                                                br = new MemoryReader(in);
                                                // For a bare name like prog.gcl getParent returns
                                                // null, so baseDir falls back to ".".
                                                baseDir =
                                                    new File(arg).getParent();
                                                if (baseDir == null)
                                                    baseDir = ".";
                                                // The counters are reset per file, so the totals
                                                // printed in finally describe only this file's
                                                // units.
                                                successCount = 0;
                                                successList.clear();
                                                unitCount = 0;
                                                unitList.clear();
                                                parser.setInputFile(arg);
                                                parser
                                                    .parse(
                                                        new ClaireReaderV2(br),
                                                        1);
                                            }

                                            catch (LanguageException e) {
                                                // Error de sintaxis: imprimir el
                                                // contexto y los tokens esperados.
                                                int size;
                                                // These are the last three lines the reader has
                                                // already consumed, ending at the point where
                                                // parsing stopped.
                                                String context =
                                                    br.lastLines(3);
                                                // At least 100 characters are read ahead; a larger
                                                // column enlarges the buffer so the padding loop
                                                // below never overruns it.
                                                int linePos = e.col();
                                                size =
                                                    (linePos < 100 ? 100
                                                        : linePos);
                                                char[] buffer = new char[size];
                                                int n = br.read(buffer);
                                                String temp =
                                                    (n > 0 ? new String(buffer,
                                                        0, n) : "");
                                                // Only the rest of the current line is appended; if
                                                // the lookahead starts with a newline or has none,
                                                // nothing is added.
                                                size = temp.indexOf('\n');
                                                if (size > 0) {
                                                    context +=
                                                        temp.substring(0, size);
                                                }
                                                // The buffer is reused as padding: for column 5,
                                                // four spaces come out, and the caret printed after
                                                // them lands in column 5.
                                                for (int i = 0; i < linePos; i++) {
                                                    buffer[i] = ' ';
                                                }
                                                temp = new String(buffer, 0,
                                                    linePos - 1);
                                                System.err
                                                    .println('\n'
                                                        + context.replaceAll(
                                                            "\\t", " "));
                                                // The parser bundle holds the expected-token list of
                                                // each state under the key "s" plus the state
                                                // number.
                                                String s =
                                                    ResourceBundle
                                                        .getBundle(
                                                            "ve/usb/gcl/Gcl")
                                                        .getString(
                                                            "s" + e.getState());
                                                // Comment, space and EOF entries are dropped, and
                                                // known token groups in this exact order are
                                                // collapsed into one localized word; for example
                                                // "'const', 'fun', 'proc', 'spec', 'var'" has empty
                                                // captures and becomes just the token.declaration
                                                // text.
                                                s =
                                                    s
                                                        .replaceFirst(
                                                            "'comment'(.*), '/\\*', ",
                                                            "$1")
                                                        .replaceFirst(
                                                            ", 'space'", "")
                                                        .replaceFirst(
                                                            "'space', ", "")

                                                        .replaceFirst(", EOF",
                                                            "")
                                                        .replaceFirst(
                                                            "'ident'(.*), '\\|\\['(.*), 'const'(.*), 'do'(.*), 'if'(.*), 'random'(.*), 'skip'(.*), 'var'",
                                                            prop
                                                                .getString("token."
                                                                    + "instruction")
                                                                + "$1$2$3$4$5$6$7")
                                                        .replaceFirst(
                                                            "'const'(.*), 'fun'(.*), 'proc'(.*), 'spec'(.*), 'var'",
                                                            prop
                                                                .getString("token."
                                                                    + "declaration")
                                                                + "$1$2$3$4")
                                                        .replaceFirst(
                                                            "'ident'(.*), 'Screen'(.*), 'Set'(.*), 'String'(.*), 'idVar'(.*), 'array'(.*), 'boolean'(.*), 'double'(.*), 'int'",
                                                            prop
                                                                .getString("token."
                                                                    + "type")
                                                                + "$1$2$3$4$5$6$7$8")
                                                        .replaceFirst(
                                                            "'ident'(.*), '\\-'(.*), 'intConst'(.*), 'doubleConst'(.*), '\\!'(.*), 'StringConst'(.*), 'quant'(.*), '%\\['(.*), '\\('(.*), '\\['(.*), '\\{'(.*), '\\|\\['(.*), 'if'(.*), 'boolConst'",
                                                            prop
                                                                .getString("token."
                                                                    + "expression")
                                                                + "$1$2$3$4$5$6$7$8$9$10$11$12$13")
                                                        .replaceFirst(
                                                            "'<=='(.*), LT(.*), '=='(.*), '==>'(.*), '=>'(.*), MULT(.*), PLUS(.*), '/\\\\\\\\'(.*), '\\\\\\\\/'(.*), '\\^'",
                                                            prop
                                                                .getString("token."
                                                                    + "operator")
                                                                + "$1$2$3$4$5$6$7$8$9")
                                                        .replaceFirst("'\\{'",
                                                            "{..}");
                                                // The padded caret is printed, then tokens.msg with
                                                // __line__ replaced by the error line, then the
                                                // rewritten token list.
                                                System.err
                                                    .println(temp
                                                        + "^\n"
                                                        + prop
                                                            .getString("tokens.msg")
                                                            .replaceFirst(
                                                                "__line__",
                                                                e.line() + "")
                                                        + s);
                                                // The raw state key and exception message are
                                                // printed as well, so the unrewritten data is still
                                                // visible.
                                                System.err.println("s" + e.getState()
                                                                   + ": "
                                                                   + e.getMessage());
                                            }

                                            finally {
                                                // The file's reader is closed after every file,
                                                // also after a syntax error.
                                                if (in instanceof FileReader)
                                                    in.close();
                                                // Totals appear only for files with more than one
                                                // unit; with 3 units and 2 successes the withFails
                                                // message is used, showing 2 and 1.
                                                if (unitCount > 1)
                                                    System.err
                                                        .println(prop
                                                            .getString(successCount == unitCount ? "msg.totals"
                                                                : "msg.totals.withFails")
                                                            .replaceFirst(
                                                                "__success__",
                                                                successCount
                                                                    + "")

                                                            .replaceFirst(
                                                                "__fails__",
                                                                unitCount
                                                                    - successCount
                                                                    + ""));
                                            }
        }
    }

    /**
     * Convierte una lista en una cadena de texto.
     */
    public static String toString(List l, String sep)
    {
        // A null list gives "" rather than an empty placeholder, since this overload has no empty
        // argument.
        if (l == null)
            return "";
        return toString(l.iterator(), "", sep, "", "");
    }

    /**
     * Convierte una lista en una cadena de texto.
     */
    public static String toString(List l, String start, String sep, String end,
                                  String empty)
    {
        // A null list yields the caller's empty text; any other list is joined through its
        // iterator.
        if (l == null)
            return empty;
        return toString(l.iterator(), start, sep, end, empty);
    }

    /**
     * Convierte un iterador en una cadena de texto.
     */
    public static String toString(Iterator it, String sep)
    {
        // A null iterator gives "", matching the list overload.
        if (it == null)
            return "";
        return toString(it, "", sep, "", "");
    }

    /**
     * Convierte un iterador en una cadena de texto.
     */
    public static String toString(Iterator it, String start, String sep,
                                  String end, String empty)
    {
        // The iterator is consumed; a non-empty result is always wrapped in start and end.
        if (it == null || it.hasNext() == false)
            return empty;
        StringBuffer res = new StringBuffer();
        // The separator goes before every item and is then cut off the front: items a and b with
        // ", " become ", a, b" and then "a, b".
        while (it.hasNext())
            res.append(sep).append(it.next());
        return start + res.toString().substring(sep.length()) + end;
    }

    /**
     * Convierte un arreglo en una cadena de texto.
     */
    public static String toString(Object[] l, String sep)
    {
        // Same join with no wrapping and "" for a null or empty array.
        return toString(l, "", sep, "", "");
    }

    /**
     * Convierte un arreglo en una cadena de texto.
     */
    public static String toString(Object[] l, String start, String sep,
                                  String end, String empty)
    {
        // A null or zero-length array yields the empty text instead of start plus end.
        if (l == null || l.length == 0)
            return empty;
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < l.length; i++)
            res.append(sep).append(l[i].toString());
        return start + res.toString().substring(sep.length()) + end;
    }

    /**
     * Genera el código Java de las unidades.
     */
    public static String toJava(int nest, Unit[] l, String start, String sep,
                                String end, String empty,
                                Map<String, Decl.TyKind> map, boolean braces)
    {
        // A null or empty array returns empty without calling any Unit.
        if (l == null || l.length == 0)
            return empty;
        boolean nonEmpty = false;
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < l.length; i++) {
            // A Unit returning null produces no code and also gets no separator.
            String part = l[i].toJava(nest, map, braces);
            if (part != null) {
                nonEmpty = true;
                res.append(sep).append(part);
            }
        }
        // If every Unit returned null, empty is returned instead of start+end around nothing.
        return (nonEmpty ? start + res.toString().substring(sep.length()) + end
            : empty);
    }

    /**
     * Genera el código Java de las unidades.
     */
    public static String toJava(int nest, List<?> l, String start, String sep,
                                String end, String empty,
                                Map<String, Decl.TyKind> map, boolean braces)
    {
        // Same rules as the array version: a null or empty list returns empty.
        if (l == null || l.size() == 0)
            return empty;
        boolean nonEmpty = false;
        StringBuffer res = new StringBuffer();
        for (Object o : l) {
            // Every element must be a Unit, or the cast throws ClassCastException.
            Unit u = (Unit)o;
            String part = u.toJava(nest, map, braces);
            if (part != null) {
                nonEmpty = true;
                res.append(sep).append(part);
            }
        }
        // Start and end are only added when at least one Unit produced code.
        return (nonEmpty ? start + res.toString().substring(sep.length()) + end
            : empty);
    }

    /**
     * Indenta un número de espacios. Espacios utilizados para los diferentes
     * mensajes de salida que se generan.
     */
    private static String spaces =
        "                                          ";

    /**
     * The shared padding string keeps doubling until it is at least nest long, then a prefix of
     * nest characters is returned; the longer string is kept for later calls.
     */
    public static String spaces(int nest)
    {
        while (spaces.length() < nest) {
            spaces += spaces;
        }
        return spaces.substring(0, nest);
    }

    /**
     * Controla la generación de obligaciones de verificación. Por defecto es
     * falso; la opción "-O" lo activa y la opción "-NO" lo desactiva.
     *
     */
    static boolean generateObligations = false;

    /**
     * Returns the value set by the last -O or -NO seen before the file being parsed; false if
     * neither appeared.
     */
    public static boolean shouldGenerateObligations()
    {
        return generateObligations;
    }

    /**
     * Controla la generación de obligaciones de verificación ACL2. Por
     * defecto es falso; la opción "-A" lo activa y la opción "-NA" lo
     * desactiva.
     *
     */
    static boolean generateACL2Obligations = false;

    /**
     * Returns the value set by the last -A or -NA seen so far; false by default.
     */
    public static boolean shouldGenerateACL2Obligations()
    {
        return generateACL2Obligations;
    }

    /**
     * Controla la generación de código Java.
     * Si en la linea de comandos invocada se especifica la opción "-NJ" el
     * resultado es falso. Por su parte, si no se especifica esta opción, el
     * resultado es verdadero.
     *
     */
    private static boolean compileJava = true;

    /**
     * Returns true unless -NJ came after any -J before the current file.
     */
    public static boolean shouldCompileJava()
    {
        return compileJava;
    }

    /**
     * Controla si se verifican o no, las obligaciones ACL2. Por defecto es
     * falso; la opción "-V" lo activa y la opción "-NV" lo desactiva.
     *
     */
    private static boolean verifyACL2Obligations = false;

    /**
     * Returns the value set by the last -V or -NV seen so far; false by default.
     */
    public static boolean shouldVerifyACL2Obligations()
    {
        return verifyACL2Obligations;
    }

    /**
     * ResourceBundle con los mensajes en lenguaje natural (errores, control,
     * resumen).
     */
    protected static ResourceBundle prop;

    /**
     * Devuelve el mensaje asociado a la clave dada.
     */
    public static String getString(String arg)
    {
        // A missing key throws MissingResourceException, as ResourceBundle.getString does.
        return prop.getString(arg);
    }

    /**
     * Compiles one file with -sourcepath set to its directory so neighbouring sources resolve;
     * returns the compiler's exit status, or -1 if javac could not be loaded or the call failed.
     */
    public static int javac(File file)
    {
        try {
            String sourcepath = file.getParent();
            // The reflective result is boxed, so it is unboxed through the Integer cast.
            return (Integer)javac
                .invoke(null, new Object[] {new String[] {"-sourcepath",
                        sourcepath, file.toString()}});
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * <p>
     * A generic pair class.
     * </p>
     */
    public static class Pair<L, R> implements Serializable
    {
        private final L x;
        private final R y;

        /**
         * Both parts are final; a Pair cannot be changed after construction.
         */
        public Pair(L x, R y)
        {
            this.x = x;
            this.y = y;
        }

        public L getX()
        {
            return x;
        }

        public R getY()
        {
            return y;
        }

        @Override
        public String toString()
        {
            // Renders as "(x,y)" with no space, e.g. (1,a).
            return "(" + x + "," + y + ")";
        }
    }
}
