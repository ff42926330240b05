// Stand-in for the Claire parser generator: the grammar it reads (format: src/main/claire/Gcl.grammar).
package ve.usb.Claire.generator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grammar: terminals 1..T with their lexical definitions, EOF (-1), nonterminals T+1.., rules
 * numbered from 0, precedence levels. The goal rules are the first rules, those whose left-hand
 * side is that of rule 0; goal rule k is the start of initial state k.
 */
class Grammar {

    static final int EOF = -1;
    static final int LEFT = 1, RIGHT = 2, NONASSOC = 3, PREC = 4;

    final List<String> names = new ArrayList<>();       // symbol names; index 0 unused
    final List<String> lexDefs = new ArrayList<>();     // definitions of terminals 1..T
    final Map<String, Integer> symbols = new HashMap<>();
    int terminals;                                      // T
    final List<Integer> lhs = new ArrayList<>();
    final List<int[]> rhs = new ArrayList<>();
    final List<Integer> rulePrec = new ArrayList<>();   // level, 0 for none
    final Map<String, Integer> level = new HashMap<>(); // terminal or %prec name -> level
    final List<Integer> assoc = new ArrayList<>();      // per level; index 0 unused

    Grammar(Reader source) throws IOException {
        BufferedReader in = new BufferedReader(source);
        names.add("");
        lexDefs.add("");
        assoc.add(0);
        symbols.put("EOF", EOF);
        String section = "", line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#"))
                continue;
            if (text.startsWith("%tokens") || text.startsWith("%precedence")
                || text.startsWith("%rules")) {
                section = text.split("\\s+")[0];
                continue;
            }
            String[] word = text.split("\\s+");
            try {
                switch (section) {
                    case "%tokens" -> {
                        if (symbols.containsKey(word[0]))
                            throw new IllegalArgumentException("terminal defined twice");
                        symbols.put(word[0], names.size());
                        names.add(word[0]);
                        lexDefs.add(text.substring(word[0].length()).trim());
                        terminals++;
                    }
                    case "%precedence" -> {
                        int a = switch (word[0]) {
                            case "%left" -> LEFT;
                            case "%right" -> RIGHT;
                            case "%nonassoc" -> NONASSOC;
                            case "%prec" -> PREC;
                            default -> throw new IllegalArgumentException("bad associativity");
                        };
                        assoc.add(a);
                        for (int i = 1; i < word.length; i++)
                            level.put(word[i], assoc.size() - 1);
                    }
                    case "%rules" -> rule(word);
                    default -> throw new IllegalArgumentException("outside a section");
                }
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException("grammar line " + lineNo + ": "
                    + ex.getMessage(), ex);
            }
        }
        for (int[] r : rhs)
            for (int s : r)
                if (s > terminals && lhs.indexOf(s) < 0)
                    throw new IllegalArgumentException("no rule for " + names.get(s));
    }

    private void rule(String[] word) {
        if (Integer.parseInt(word[0]) != lhs.size() || !word[2].equals("->"))
            throw new IllegalArgumentException("expected rule " + lhs.size());
        lhs.add(symbol(word[1]));
        if (lhs.get(lhs.size() - 1) <= terminals)
            throw new IllegalArgumentException("terminal on the left");
        List<Integer> body = new ArrayList<>();
        int prec = 0;
        for (int i = 3; i < word.length; i++) {
            if (word[i].equals("%prec")) {
                prec = level.get(word[++i]);
                continue;
            }
            int s = symbol(word[i]);
            body.add(s);
            if (s <= terminals)
                prec = level.getOrDefault(word[i], 0);   // the last terminal's level
        }
        rhs.add(body.stream().mapToInt(Integer::intValue).toArray());
        rulePrec.add(prec);
    }

    private int symbol(String name) {
        Integer s = symbols.get(name);
        if (s == null) {
            s = names.size();
            symbols.put(name, s);
            names.add(name);
        }
        return s;
    }

    int rules() {
        return lhs.size();
    }

    int symbolCount() {             // terminals and nonterminals: numbers 1..symbolCount()-1
        return names.size();
    }

    String name(int symbol) {
        return symbol == EOF ? "EOF" : names.get(symbol);
    }

    int goals() {
        int n = 0;
        while (n < rules() && lhs.get(n).equals(lhs.get(0)))
            n++;
        return n;
    }
}
