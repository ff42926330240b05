package ve.usb.gcl;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import ve.usb.Claire.runtime.java.ClaireReaderV2;
import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.MemoryReader;

/**
 * Método principal. Se leen los archivos *.gcl y se procesan vía GCL. Se
 * generan las obligaciones de verificación (VC) y el código Java.
 *
 */
public class SyntaxV1
{

    /** Directorio de trabajo */
    public static String baseDir = ".";

    /**
     * Processes the command line options, then parses the last given file
     * (or the standard input if none is given).
     *
     */
    public static void main(String[] args) throws Exception
    {
        MemoryReader br = null; //global misma instancia de MemoryReader
        //para el mensaje de error si lo hay.
        try {
            // The character U+00BF followed by n marks a line break in the version text.
            System.err.println(prop.getString("gcl.version")
                .replaceAll("\u00bfn", "\n"));

            Gcl parser = new Gcl();
            Reader in = new InputStreamReader(System.in);
            br = new MemoryReader(in);
            // Options are applied first, wherever they appear. Each file argument replaces the
            // reader, so only the last file named is parsed, and standard input is parsed when
            // none is given. For example, "a.gcl b.gcl" parses b.gcl only.
            for (int i = 0; i < args.length; i++) {
                if ("-NO".equals(args[i])) {
                    generateObligations = false;
                }
                else
                    if ("-O".equals(args[i])) {
                        generateObligations = true;
                    }
                    else
                        if ("-NA".equals(args[i])) {
                            generateACL2Obligations = false;
                        }
                        else
                            if ("-A".equals(args[i])) {
                                generateACL2Obligations = true;

                            }
                            else {
                                in = new FileReader(args[i]);
                                br = new MemoryReader(in);
                                parser.setInputFile(args[i]);
                                baseDir = new File(args[i]).getParent();
                                if (baseDir == null) {
                                    // A bare file name has no parent, so the working directory "."
                                    // is used.
                                    baseDir = ".";
                                }
                            }
            }
            // Parsing happens once, after every option has been applied. No totals are printed
            // afterwards.
            // The compiler writes and reads through Syntax's directory and flags.
            Syntax.baseDir = baseDir;
            Syntax.generateObligations = generateObligations;
            Syntax.generateACL2Obligations = generateACL2Obligations;
            parser.parse(new ClaireReaderV2(br), 0);
        }

        // catch any language exception
        catch (LanguageException e) {

            int size;
            // Exceptions other than LanguageException leave main unreported here. context holds
            // the last three lines already read.
            String context = br.lastLines(3);
            int linePos = e.col();
            // The buffer holds at least 100 characters and at least col characters, so the padding
            // loop below stays within it.
            size = (linePos < 100 ? 100 : linePos);
            char[] buffer = new char[size];
            // Reads ahead to show the rest of the offending line. Only text before the first
            // newline is appended.
            int n = br.read(buffer);
            String temp = (n > 0 ? new String(buffer, 0, n) : "");
            size = temp.indexOf('\n');
            if (size > 0) {
                context += temp.substring(0, size);
            }
            // col is taken as 1-based and must be at least 1. col - 1 blanks put the caret under
            // column col, so col 5 gives four blanks and then ^.
            for (int i = 0; i < linePos; i++) {
                buffer[i] = ' ';
            }
            temp = new String(buffer, 0, linePos - 1);
            System.err.println('\n' + context.replaceAll("\\t", " "));
            // Referring to Syntax.prop initializes Syntax, which also runs its compiler lookup.
            // Each run of tokens folds into one word only when all of its tokens occur in this
            // order, and the replacement order decides which 'ident' run wins.
            String s = ResourceBundle
                .getBundle("ve/usb/gcl/Gcl")
                .getString("s" + e.getState())
                .replaceFirst("'comment'(.*), '/\\*', ", "$1")

                .replaceFirst(", 'space'", "")

                .replaceFirst("'space', ", "")

                .replaceFirst(", EOF", "")
                .replaceFirst("'ident'(.*), '\\|\\['(.*), 'const'(.*), 'do'(.*), 'if'(.*), 'random'(.*), 'skip'(.*), 'var'",
                    Syntax.prop.getString("token.instruction")
                        + "$1$2$3$4$5$6$7")
                .replaceFirst(
                    "'const'(.*), 'fun'(.*), 'proc'(.*), 'spec'(.*), 'var'",
                    Syntax.prop.getString("token.declaration") + "$1$2$3$4")
                .replaceFirst(
                    "'ident'(.*), 'Screen'(.*), 'Set'(.*), 'String'(.*), 'idVar'(.*), 'array'(.*), 'boolean'(.*), 'double'(.*), 'int'",
                    Syntax.prop.getString("token.type")
                        + "$1$2$3$4$5$6$7$8")
                .replaceFirst(
                    "'ident'(.*), '\\-'(.*), 'intConst'(.*), 'doubleConst'(.*), '\\!'(.*), 'StringConst'(.*)"
                        + ", 'quant'(.*), '%\\['(.*), '\\('(.*), '\\['(.*), '\\{'(.*), '\\|\\['(.*), 'if'(.*), 'boolConst'",
                    Syntax.prop.getString("token.expression")
                        + "$1$2$3$4$5$6$7$8$9$10$11$12$13")
                .replaceFirst(
                    "'<=='(.*), LT(.*), '=='(.*), '==>'(.*), '=>'(.*), MULT(.*), PLUS(.*), '/\\\\\\\\'(.*), '\\\\\\\\/'(.*), '\\^'",
                    Syntax.prop.getString("token.operator") + "$1$2$3$4$5$6$7$8$9")
                .replaceFirst("'\\{'", "{..}");
            // __line__ in tokens.msg is replaced by the error line.
            System.err.println(temp
                               + "^\n"
                               + Syntax.prop.getString("tokens.msg")
                                   .replaceFirst("__line__", e.line() + "") + s);
            System.err.println(
                "s" + e.getState() + ": " + e.getMessage());
        } // end catch LanguageException
    }

    /**
     * Convierte una lista en una cadena de texto.
     */
    public static String toString(List l, String sep)
    {
        if (l == null) {
            return "";
        }
        return toString(l.iterator(), "", sep, "", "");
    }

    /**
     * Convierte una lista en una cadena de texto.
     */
    public static String toString(List l, String start, String sep, String end,
                                  String empty)
    {
        if (l == null) {
            return empty;
        }
        return toString(l.iterator(), start, sep, end, empty);
    }

    /**
     * Convierte un iterador en una cadena de texto.
     */
    public static String toString(Iterator it, String sep)
    {
        if (it == null) {
            return "";
        }
        return toString(it, "", sep, "", "");
    }

    /**
     * Convierte un iterador en una cadena de texto.
     */
    public static String toString(Iterator it, String start, String sep,
                                  String end, String empty)
    {
        if (it == null || !it.hasNext()) {
            return empty;
        }
        StringBuffer res = new StringBuffer();
        while (it.hasNext()) {
            res.append(sep).append(it.next());
        }
        return start + res.toString().substring(sep.length()) + end;
    }

    /**
     * Convierte un arreglo en una cadena de texto.
     */
    public static String toString(Object[] l, String sep)
    {
        return toString(l, "", sep, "", "");
    }

    /**
     * Convierte un arreglo en una cadena de texto.
     */
    public static String toString(Object[] l, String start, String sep,
                                  String end, String empty)
    {
        if (l == null || l.length == 0) {
            return empty;
        }
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < l.length; i++) {
            res.append(sep).append(l[i].toString());
        }
        return start + res.toString().substring(sep.length()) + end;
    }

    /**
     * Genera el código Java de las unidades.
     */
    public static String toJava(int nest, Unit[] l, String start, String sep,
                                String end, String empty, Map map,
                                boolean braces)
    {
        if (l == null || l.length == 0) {
            return empty;
        }
        boolean nonEmpty = false;
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < l.length; i++) {
            String part = l[i].toJava(nest, map, braces);
            if (part != null) {
                nonEmpty = true;
                res.append(sep).append(part);
            }
        }
        return (nonEmpty ? start + res.toString().substring(sep.length()) + end
            : empty);
    }

    /**
     * Genera el código Java de las unidades.
     */
    public static String toJava(int nest, List l, String start, String sep,
                                String end, String empty, Map map,
                                boolean braces)
    {
        if (l == null || l.size() == 0) {
            return empty;
        }
        boolean nonEmpty = false;
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < l.size(); i++) {
            String part = ((Unit)l.get(i)).toJava(nest, map, braces);
            if (part != null) {
                nonEmpty = true;
                res.append(sep).append(part);
            }
        }
        return (nonEmpty ? start + res.toString().substring(sep.length()) + end
            : empty);
    }

    /**
     * Indenta un número de espacios. Espacios utilizados para los diferentes
     * mensajes de salida que se generan.
     */
    private static String spaces =
        "                                          ";

    public static String spaces(int nest)
    {
        while (spaces.length() < nest) {
            spaces += spaces;
        }
        return spaces.substring(0, nest);
    }

    /**
     * Controla la generación de obligaciones de verificación. Por defecto es
     * verdadero; la opción "-NO" lo desactiva y la opción "-O" lo activa.
     *
     */
    private static boolean generateObligations = true;

    /**
     * This defaults to true, so obligations are generated unless -NO is given.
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
    private static boolean generateACL2Obligations = false;

    public static boolean shouldGenerateACL2Obligations()
    {
        return generateACL2Obligations;
    }

    /**
     * <p>
     * A generic pair class.
     * </p>
     */
    public static class Pair
    {
        private final Object x;
        private final Object y;

        /**
         * Pair holds plain Objects and has no toString of its own.
         */
        public Pair(Object x, Object y)
        {
            this.x = x;
            this.y = y;
        }

        public Object getX()
        {
            return x;
        }

        public Object getY()
        {
            return y;
        }
    }

    /**
     * ResourceBundle con los mensajes en lenguaje natural (errores, control,
     * resumen).
     */
    protected static ResourceBundle prop;

    // Carga el ResourceBundle de mensajes.
    static {
        try {
            // This is this class's own bundle copy. The token words in main come from Syntax.prop
            // instead.
            prop = ResourceBundle.getBundle("ve/usb/gcl/Syntax");
        }
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public static String getString(String arg)
    {
        return prop.getString(arg);
    }
}
