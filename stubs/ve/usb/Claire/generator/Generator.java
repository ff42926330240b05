// Stand-in for the Claire parser generator: reads a grammar, writes the parser's tables.
package ve.usb.Claire.generator;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the LALR(1) automaton and the lexer of a grammar (format in src/main/claire/Gcl.grammar)
 * and writes them into a parser class: its yyRawTable, yyCheckTable and yyTable declarations and
 * the offsets in its yy* accessors are replaced, nothing else. Also writes the bundle of the
 * symbols expected in each state ("s" + state), the terminals in their order, then EOF.
 *
 * <pre>
 * java -cp target/gcl.jar ve.usb.Claire.generator.Generator src/main/claire/Gcl.grammar \
 *     src/main/java/ve/usb/gcl/Gcl.java src/main/resources/ve/usb/gcl/Gcl.properties
 * </pre>
 */
public class Generator {

    private static final int CHUNK = 1000;      // bytes per string literal

    final Grammar grammar;
    final Lalr lalr;
    final Lexer lexer;
    final int[] lexOf;                          // lexical state of each parser state, or -1
    final Tables tables;

    Generator(Reader source) throws IOException {
        grammar = new Grammar(source);
        lalr = new Lalr(grammar);
        lexer = new Lexer(grammar);
        int n = lalr.states();
        int[] starts = new int[n];
        for (int s = 0; s < n; s++) {
            BitSet tokens = lalr.tokens(s);
            starts[s] = lalr.defaultRule[s] >= 0 || tokens.isEmpty() ? -1 : lexer.start(tokens);
        }
        BitSet seen = new BitSet();
        for (int s : starts)
            if (s >= 0)
                seen.set(s);
        int[] used = seen.stream().toArray();
        int[] numbered = lexer.minimize(used);
        lexOf = new int[n];
        for (int s = 0; s < n; s++)
            lexOf[s] = starts[s] < 0 ? -1 : numbered[Arrays.binarySearch(used, starts[s])];
        tables = new Tables(grammar, lalr, lexer, lexOf);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: Generator grammar Parser.java Parser.properties");
            System.exit(2);
        }
        Generator gen;
        try (Reader in = Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
            gen = new Generator(in);
        }
        gen.report(System.out);
        Path java = Path.of(args[1]);
        Files.writeString(java, gen.patch(Files.readString(java, StandardCharsets.UTF_8)),
            StandardCharsets.UTF_8);
        Path props = Path.of(args[2]);
        Files.createDirectories(props.toAbsolutePath().getParent());
        Files.writeString(props, gen.expected(), StandardCharsets.ISO_8859_1);
    }

    void report(PrintStream out) {
        out.println(grammar.rules() + " rules, " + grammar.terminals + " terminals, "
            + (grammar.symbolCount() - 1 - grammar.terminals) + " nonterminals");
        out.println(lalr.states() + " parser states, " + lexer.size + " lexer states");
        out.println("tables: " + tables.raw.length + " raw bytes, " + tables.check.length
            + " check bytes");
        for (String c : lalr.conflicts)
            out.println("conflict: " + c);
        for (String t : new java.util.TreeSet<>(lexer.ties))
            out.println("same text: " + t);
    }

    /** The bundle text: "s" + state = the expected symbols. */
    String expected() {
        StringBuilder b = new StringBuilder("# Generated from the grammar by "
            + "ve.usb.Claire.generator.Generator: the symbols expected in each parser state.\n");
        for (int s = 0; s < lalr.states(); s++) {
            StringBuilder v = new StringBuilder();
            for (int t : lalr.actions.get(s).keySet())
                if (t > 0)
                    v.append(v.length() > 0 ? ", " : "").append(grammar.name(t));
            if (lalr.actions.get(s).containsKey(Grammar.EOF))
                v.append(v.length() > 0 ? ", " : "").append("EOF");
            b.append('s').append(s).append('=')
                .append(v.toString().replace("\\", "\\\\")).append('\n');
        }
        return b.toString();
    }

    /** The parser source with the new table declarations and accessor offsets. */
    String patch(String src) {
        Tables t = tables;
        src = declaration(src, "String[] yyRawTable", " = " + literal(t.raw) + ";");
        src = declaration(src, "String[] yyCheckTable", " = " + literal(t.check) + ";");
        src = declaration(src, "DataPool yyTable",
            " = new DataPool(yyRawTable, yyCheckTable, false);");
        src = offsets(src, "yyGetAction", "getBit\\((\\d+)", t.eofBits,
            "getInt\\((\\d+)", t.action);
        src = offsets(src, "yyDefaultReduce", "getBit\\((\\d+)", t.defaultBits,
            "getInt\\((\\d+)", t.action);
        src = offsets(src, "yyNextToken", "getShort\\((\\d+)", t.lexOf,
            "getShort\\(\\d+, *state, *(\\d+)", t.lexOfCheck);
        for (String m : new String[] {"yyReduced", "yyTransition"})
            src = offsets(src, m, "getInt\\((\\d+), *lexicalState", t.lexerTable,
                "getInt\\(\\d+, *lexicalState *\\* *2[^,]*, *(\\d+)", t.lexerCheck);
        src = offsets(src, "yyGetGoto", "getInt\\((\\d+)", t.gotos, null, 0);
        src = offsets(src, "yyLength", "getShort\\((\\d+)", t.length, null, 0);
        src = offsets(src, "yyLeftHand", "getShort\\((\\d+)", t.lhs, null, 0);
        return src;
    }

    /** Replaces what follows "private static final " + name up to its ';' by rest. */
    private static String declaration(String src, String name, String rest) {
        int at = src.indexOf("private static final " + name);
        if (at < 0)
            throw new IllegalArgumentException("no declaration of " + name);
        int from = at + ("private static final " + name).length(), i = from;
        for (boolean quoted = false; quoted || src.charAt(i) != ';'; i++)
            if (src.charAt(i) == '"')
                quoted = !quoted;
            else if (quoted && src.charAt(i) == '\\')
                i++;
        return src.substring(0, from) + rest + src.substring(i + 1);
    }

    /** In the method named, every group 1 of pattern a becomes x, of pattern b becomes y. */
    private static String offsets(String src, String method, String a, int x, String b, int y) {
        Matcher m = Pattern.compile("public \\w+ " + method + "\\(").matcher(src);
        if (!m.find())
            throw new IllegalArgumentException("no method " + method);
        int from = m.start(), to = src.indexOf("public ", m.end());
        String body = src.substring(from, to);
        body = replaceGroup(body, a, x);
        if (b != null)
            body = replaceGroup(body, b, y);
        return src.substring(0, from) + body + src.substring(to);
    }

    private static String replaceGroup(String body, String regex, int value) {
        Matcher m = Pattern.compile(regex).matcher(body);
        StringBuilder b = new StringBuilder();
        int last = 0;
        boolean found = false;
        while (m.find()) {
            b.append(body, last, m.start(1)).append(value);
            last = m.end(1);
            found = true;
        }
        if (!found)
            throw new IllegalArgumentException("no " + regex + " in " + body);
        return b.append(body.substring(last)).toString();
    }

    /** A Java array initializer of string literals holding the bytes, one char per byte. */
    static String literal(byte[] bytes) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < bytes.length || i == 0; i += CHUNK) {
            b.append(i > 0 ? ",\n\"" : "\n\"");
            int end = Math.min(bytes.length, i + CHUNK);
            for (int k = i; k < end; k++) {
                int c = bytes[k] & 0xff;
                boolean digitNext = k + 1 < end && bytes[k + 1] >= '0' && bytes[k + 1] <= '7';
                if (c == '"' || c == '\\')
                    b.append('\\').append((char) c);
                else if (c >= 0x20 && c < 0x7f)
                    b.append((char) c);
                else if (digitNext)
                    b.append(String.format("\\%03o", c));
                else
                    b.append('\\').append(Integer.toOctalString(c));
            }
            b.append('"');
        }
        return b.append(" }").toString();
    }
}
