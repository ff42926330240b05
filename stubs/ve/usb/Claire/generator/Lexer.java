// Stand-in for the Claire parser generator: the lexer DFA built from the terminals' definitions.
package ve.usb.Claire.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * One minimal DFA with a start state per set of terminals ("lexical state"): from it, the DFA
 * accepts exactly the terminals of the set, the longest match, a tie going to the higher terminal.
 * Chars are split into classes, the intervals between the bounds of all char sets used.
 */
class Lexer {

    private final Grammar g;
    private int[] bounds;                   // class k is [bounds[k], bounds[k+1])
    private int classes;
    private final int[][][] tokenTrans;     // per terminal: state x class -> state or -1
    private final boolean[][] tokenAccept;
    private final List<int[]> sets = new ArrayList<>();       // combined states: terminal, state, ...
    private final Map<String, Integer> setIndex = new HashMap<>();
    private final List<int[]> trans = new ArrayList<>();
    private final List<Integer> accept = new ArrayList<>();
    final List<String> ties = new ArrayList<>();              // terminals matching the same text

    // The result, after minimize(): DFA states 0..size-1.
    int size;
    int[] accepted;             // terminal, or -1
    int[][] domain;             // per state: ascending chars where the next state changes
    int[][] range;              // per state: next state per interval (domain.length + 1), or -1

    Lexer(Grammar g) {
        this.g = g;
        Node[] def = new Node[g.terminals + 1];
        TreeSet<Integer> cuts = new TreeSet<>(List.of(0, 0x10000));
        for (int t = 1; t <= g.terminals; t++) {
            Parser p = new Parser(g.lexDefs.get(t));
            def[t] = p.diff();
            if (p.peek() != 0)
                throw new IllegalArgumentException("bad definition of " + g.name(t));
            def[t].cuts(cuts);
        }
        bounds = cuts.stream().mapToInt(Integer::intValue).toArray();
        classes = bounds.length - 1;
        tokenTrans = new int[g.terminals + 1][][];
        tokenAccept = new boolean[g.terminals + 1][];
        for (int t = 1; t <= g.terminals; t++) {
            Dfa d = def[t].dfa(this).trim();
            tokenTrans[t] = d.trans;
            tokenAccept[t] = d.accept;
            if (d.accept[0])
                throw new IllegalArgumentException(g.name(t) + " matches the empty text");
        }
    }

    /** The combined state that starts lexing the terminals of set. */
    int start(BitSet set) {
        List<Integer> pairs = new ArrayList<>();
        for (int t = set.nextSetBit(1); t >= 0; t = set.nextSetBit(t + 1))
            if (tokenTrans[t].length > 0) {
                pairs.add(t);
                pairs.add(0);
            }
        return combined(pairs.stream().mapToInt(Integer::intValue).toArray());
    }

    private int combined(int[] pairs) {
        String key = Arrays.toString(pairs);
        Integer known = setIndex.get(key);
        if (known != null)
            return known;
        int id = sets.size();
        setIndex.put(key, id);
        sets.add(pairs);
        trans.add(null);
        int acc = -1;
        for (int i = 0; i < pairs.length; i += 2)
            if (tokenAccept[pairs[i]][pairs[i + 1]]) {
                if (acc >= 0)
                    ties.add(g.name(acc) + " / " + g.name(pairs[i]));
                acc = pairs[i];
            }
        accept.add(acc);
        return id;
    }

    /** Fills the transitions of the combined states made so far and of those they lead to. */
    private void expand() {
        for (int id = 0; id < sets.size(); id++) {
            if (trans.get(id) != null)
                continue;
            int[] pairs = sets.get(id);
            int[] row = new int[classes];
            for (int c = 0; c < classes; c++) {
                List<Integer> next = new ArrayList<>();
                for (int i = 0; i < pairs.length; i += 2) {
                    int q = tokenTrans[pairs[i]][pairs[i + 1]][c];
                    if (q >= 0) {
                        next.add(pairs[i]);
                        next.add(q);
                    }
                }
                row[c] = next.isEmpty() ? -1
                    : combined(next.stream().mapToInt(Integer::intValue).toArray());
            }
            trans.set(id, row);
        }
    }

    /**
     * Merges equivalent combined states and numbers the result from the given starts on, in
     * their order; returns the new number of each start.
     */
    int[] minimize(int[] starts) {
        expand();
        int n = sets.size();
        int[] block = new int[n];
        for (int s = 0; s < n; s++)
            block[s] = accept.get(s) + 1;
        int blocks = -1;
        while (true) {
            Map<String, Integer> sig = new HashMap<>();
            int[] next = new int[n];
            for (int s = 0; s < n; s++) {
                int[] row = trans.get(s);
                StringBuilder k = new StringBuilder().append(block[s]);
                for (int c = 0; c < classes; c++)
                    k.append(',').append(row[c] < 0 ? -1 : block[row[c]]);
                next[s] = sig.computeIfAbsent(k.toString(), x -> sig.size());
            }
            block = next;
            if (sig.size() == blocks)
                break;
            blocks = sig.size();
        }
        // number the blocks reachable from the starts, breadth first
        int[] number = new int[blocks];
        Arrays.fill(number, -1);
        int[] rep = new int[blocks];
        List<Integer> order = new ArrayList<>();
        for (int s : starts)
            if (number[block[s]] < 0) {
                number[block[s]] = order.size();
                order.add(s);
            }
        for (int i = 0; i < order.size(); i++)
            for (int q : trans.get(order.get(i)))
                if (q >= 0 && number[block[q]] < 0) {
                    number[block[q]] = order.size();
                    order.add(q);
                }
        size = order.size();
        accepted = new int[size];
        domain = new int[size][];
        range = new int[size][];
        for (int i = 0; i < size; i++) {
            int s = order.get(i);
            accepted[i] = accept.get(s);
            int[] row = trans.get(s);
            List<Integer> dom = new ArrayList<>(), ran = new ArrayList<>();
            int prev = row[0] < 0 ? -1 : number[block[row[0]]];
            ran.add(prev);
            for (int c = 1; c < classes; c++) {
                int q = row[c] < 0 ? -1 : number[block[row[c]]];
                if (q != prev) {
                    dom.add(bounds[c]);
                    ran.add(q);
                    prev = q;
                }
            }
            domain[i] = dom.stream().mapToInt(Integer::intValue).toArray();
            range[i] = ran.stream().mapToInt(Integer::intValue).toArray();
        }
        int[] res = new int[starts.length];
        for (int i = 0; i < starts.length; i++)
            res[i] = number[block[starts[i]]];
        return res;
    }

    // ------------------------------------------------------------------ regular expressions

    /** A DFA over the char classes; state 0 starts. */
    static class Dfa {
        int[][] trans;
        boolean[] accept;

        Dfa(List<int[]> trans, List<Boolean> accept) {
            this.trans = trans.toArray(new int[0][]);
            this.accept = new boolean[accept.size()];
            for (int i = 0; i < this.accept.length; i++)
                this.accept[i] = accept.get(i);
        }

        /** Drops the states that lead to no accepting state (all of them if 0 is one). */
        Dfa trim() {
            int n = trans.length;
            boolean[] live = accept.clone();
            for (boolean changed = true; changed; ) {
                changed = false;
                for (int s = 0; s < n; s++)
                    if (!live[s])
                        for (int q : trans[s])
                            if (q >= 0 && live[q]) {
                                live[s] = changed = true;
                                break;
                            }
            }
            if (!live[0]) {
                trans = new int[0][];
                accept = new boolean[0];
                return this;
            }
            int[] number = new int[n];
            int k = 0;
            for (int s = 0; s < n; s++)
                number[s] = live[s] ? k++ : -1;
            int[][] t = new int[k][];
            boolean[] a = new boolean[k];
            for (int s = 0; s < n; s++)
                if (live[s]) {
                    t[number[s]] = new int[trans[s].length];
                    for (int c = 0; c < trans[s].length; c++)
                        t[number[s]][c] = trans[s][c] < 0 ? -1 : number[trans[s][c]];
                    a[number[s]] = accept[s];
                }
            trans = t;
            accept = a;
            return this;
        }
    }

    /** A regular expression; dfa() builds it through an NFA, except for differences. */
    abstract static class Node {
        abstract void cuts(TreeSet<Integer> cuts);

        /** Adds NFA states for this node from state from; returns its end state. */
        abstract int nfa(Nfa n, int from);

        Dfa dfa(Lexer lx) {
            Nfa n = new Nfa(lx.classes);
            int start = n.state();
            n.accepting.set(nfa(n, start));
            return n.dfa(start);
        }
    }

    static class Nfa {
        final int classes;
        final List<List<int[]>> edges = new ArrayList<>();  // {class or -1 for epsilon, target}
        final BitSet accepting = new BitSet();

        Nfa(int classes) {
            this.classes = classes;
        }

        int state() {
            edges.add(new ArrayList<>());
            return edges.size() - 1;
        }

        void edge(int from, int cls, int to) {
            edges.get(from).add(new int[] {cls, to});
        }

        BitSet closure(BitSet set) {
            BitSet res = (BitSet) set.clone();
            List<Integer> work = new ArrayList<>();
            set.stream().forEach(work::add);
            while (!work.isEmpty()) {
                int s = work.remove(work.size() - 1);
                for (int[] e : edges.get(s))
                    if (e[0] < 0 && !res.get(e[1])) {
                        res.set(e[1]);
                        work.add(e[1]);
                    }
            }
            return res;
        }

        Dfa dfa(int start) {
            List<BitSet> states = new ArrayList<>();
            Map<BitSet, Integer> index = new HashMap<>();
            List<int[]> trans = new ArrayList<>();
            List<Boolean> accept = new ArrayList<>();
            BitSet s0 = new BitSet();
            s0.set(start);
            s0 = closure(s0);
            states.add(s0);
            index.put(s0, 0);
            for (int i = 0; i < states.size(); i++) {
                BitSet cur = states.get(i);
                accept.add(cur.intersects(accepting));
                int[] row = new int[classes];
                for (int c = 0; c < classes; c++) {
                    BitSet next = new BitSet();
                    for (int s = cur.nextSetBit(0); s >= 0; s = cur.nextSetBit(s + 1))
                        for (int[] e : edges.get(s))
                            if (e[0] == c)
                                next.set(e[1]);
                    if (next.isEmpty()) {
                        row[c] = -1;
                        continue;
                    }
                    next = closure(next);
                    Integer k = index.get(next);
                    if (k == null) {
                        k = states.size();
                        states.add(next);
                        index.put(next, k);
                    }
                    row[c] = k;
                }
                trans.add(row);
            }
            return new Dfa(trans, accept);
        }
    }

    /** A set of chars, as ascending half-open intervals [lo, hi). */
    class CharSet extends Node {
        final List<int[]> ranges;

        CharSet(List<int[]> ranges) {
            this.ranges = ranges;
        }

        void cuts(TreeSet<Integer> cuts) {
            for (int[] r : ranges) {
                cuts.add(r[0]);
                cuts.add(r[1]);
            }
        }

        int nfa(Nfa n, int from) {
            int to = n.state();
            for (int c = 0; c < classes; c++)
                for (int[] r : ranges)
                    if (bounds[c] >= r[0] && bounds[c] < r[1])
                        n.edge(from, c, to);
            return to;
        }
    }

    static class Seq extends Node {
        final List<Node> parts;

        Seq(List<Node> parts) {
            this.parts = parts;
        }

        void cuts(TreeSet<Integer> cuts) {
            parts.forEach(p -> p.cuts(cuts));
        }

        int nfa(Nfa n, int from) {
            for (Node p : parts)
                from = p.nfa(n, from);
            return from;
        }
    }

    static class Alt extends Node {
        final List<Node> parts;

        Alt(List<Node> parts) {
            this.parts = parts;
        }

        void cuts(TreeSet<Integer> cuts) {
            parts.forEach(p -> p.cuts(cuts));
        }

        int nfa(Nfa n, int from) {
            int to = n.state();
            for (Node p : parts) {
                int s = n.state();
                n.edge(from, -1, s);
                n.edge(p.nfa(n, s), -1, to);
            }
            return to;
        }
    }

    /** x*, x+ or x?. */
    static class Repeat extends Node {
        final Node body;
        final char op;

        Repeat(Node body, char op) {
            this.body = body;
            this.op = op;
        }

        void cuts(TreeSet<Integer> cuts) {
            body.cuts(cuts);
        }

        int nfa(Nfa n, int from) {
            int s = n.state(), to = n.state();
            n.edge(from, -1, s);
            int end = body.nfa(n, s);
            n.edge(end, -1, to);
            if (op != '+')
                n.edge(from, -1, to);
            if (op != '?')
                n.edge(end, -1, s);
            return to;
        }
    }

    /** The strings of a that are not strings of b. */
    static class Diff extends Node {
        final Node a, b;

        Diff(Node a, Node b) {
            this.a = a;
            this.b = b;
        }

        void cuts(TreeSet<Integer> cuts) {
            a.cuts(cuts);
            b.cuts(cuts);
        }

        int nfa(Nfa n, int from) {
            throw new IllegalArgumentException("'-' only at the top of a definition");
        }

        Dfa dfa(Lexer lx) {
            Dfa da = a.dfa(lx), db = b.dfa(lx);
            List<int[]> trans = new ArrayList<>();
            List<Boolean> accept = new ArrayList<>();
            Map<Long, Integer> index = new HashMap<>();
            List<long[]> pairs = new ArrayList<>();
            pairs.add(new long[] {0, 0});
            index.put(0L, 0);
            for (int i = 0; i < pairs.size(); i++) {
                int p = (int) pairs.get(i)[0], q = (int) pairs.get(i)[1];
                accept.add(da.accept[p] && (q < 0 || !db.accept[q]));
                int[] row = new int[lx.classes];
                for (int c = 0; c < lx.classes; c++) {
                    int p2 = da.trans[p][c], q2 = q < 0 ? -1 : db.trans[q][c];
                    if (p2 < 0) {
                        row[c] = -1;
                        continue;
                    }
                    long key = (long) p2 << 32 | (q2 & 0xffffffffL);
                    Integer k = index.get(key);
                    if (k == null) {
                        k = pairs.size();
                        pairs.add(new long[] {p2, q2});
                        index.put(key, k);
                    }
                    row[c] = k;
                }
                trans.add(row);
            }
            return new Dfa(trans, accept);
        }
    }

    /** Reads a definition: diff := alt ('-' alt)?, alt := seq ('|' seq)*, seq := atom*. */
    class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        private char peek() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
                pos++;
            return pos < s.length() ? s.charAt(pos) : 0;
        }

        Node diff() {
            Node a = alt();
            if (peek() == '-') {
                pos++;
                return new Diff(a, alt());
            }
            return a;
        }

        Node alt() {
            List<Node> parts = new ArrayList<>();
            parts.add(seq());
            while (peek() == '|') {
                pos++;
                parts.add(seq());
            }
            return parts.size() == 1 ? parts.get(0) : new Alt(parts);
        }

        Node seq() {
            List<Node> parts = new ArrayList<>();
            for (char c = peek(); c != 0 && c != '|' && c != ')' && c != '-'; c = peek()) {
                Node atom = atom();
                while ((c = peek()) == '*' || c == '+' || c == '?') {
                    pos++;
                    atom = new Repeat(atom, c);
                }
                parts.add(atom);
            }
            return new Seq(parts);
        }

        Node atom() {
            char c = s.charAt(pos++);
            switch (c) {
                case '(' -> {
                    Node n = alt();
                    if (peek() != ')')
                        throw new IllegalArgumentException("missing ) in " + s);
                    pos++;
                    return n;
                }
                case '.' -> {
                    return new CharSet(List.<int[]>of(new int[] {0, 0x10000}));
                }
                case '"' -> {
                    List<Node> chars = new ArrayList<>();
                    while (s.charAt(pos) != '"') {
                        int ch = character();
                        chars.add(new CharSet(List.<int[]>of(new int[] {ch, ch + 1})));
                    }
                    pos++;
                    return new Seq(chars);
                }
                case '[' -> {
                    boolean negate = s.charAt(pos) == '^';
                    if (negate)
                        pos++;
                    BitSet set = new BitSet();
                    while (s.charAt(pos) != ']') {
                        int lo = character(), hi = lo;
                        if (s.charAt(pos) == '-' && s.charAt(pos + 1) != ']') {
                            pos++;
                            hi = character();
                        }
                        set.set(lo, hi + 1);
                    }
                    pos++;
                    if (negate)
                        set.flip(0, 0x10000);
                    List<int[]> ranges = new ArrayList<>();
                    for (int lo = set.nextSetBit(0); lo >= 0; lo = set.nextSetBit(lo)) {
                        int hi = set.nextClearBit(lo);
                        ranges.add(new int[] {lo, hi});
                        lo = hi;
                    }
                    return new CharSet(ranges);
                }
                default -> throw new IllegalArgumentException("unexpected " + c + " in " + s);
            }
        }

        /** One char of a literal or a class, with Java's escapes. */
        private int character() {
            char c = s.charAt(pos++);
            if (c != '\\')
                return c;
            c = s.charAt(pos++);
            return switch (c) {
                case 'n' -> '\n';
                case 't' -> '\t';
                case 'r' -> '\r';
                case 'f' -> '\f';
                case 'b' -> '\b';
                case '0' -> 0;
                case 'u' -> {
                    pos += 4;
                    yield Integer.parseInt(s.substring(pos - 4, pos), 16);
                }
                default -> c;
            };
        }
    }
}
