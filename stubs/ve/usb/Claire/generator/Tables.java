// Stand-in for the Claire parser generator: the parse tables in the runtime's DataPool format.
package ve.usb.Claire.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs an automaton and its lexer into the two pools DataPool reads: RAW (little-endian values)
 * and CHECK (bitmaps, LSB first). Every row is stored by its constraints only: an unchecked row
 * (lhs, lengths, action and goto rows, the per-state ints) by the bytes that are ever read, a
 * checked row (lexer rows and records, the lexer-state table, the lexical state per parser state)
 * by its non-zero bytes, its zero bytes being masked by its bitmap in CHECK. Rows are placed at
 * the first offset where their constraints agree with what is there already, so they share and
 * fill each other's holes.
 */
class Tables {

    // The layout the yy* accessors read.
    int lhs, length, eofBits, defaultBits, lexerTable, lexerCheck, lexOf, lexOfCheck, action, gotos;
    byte[] raw, check;

    private int[] rawVal = new int[4096];     // -1: free
    private int rawEnd, rawFree;
    private byte[] bits = new byte[32768];    // -1: free
    private int bitEnd, bitFree;
    private final Map<String, Integer> rawSeen = new HashMap<>(), bitSeen = new HashMap<>();

    Tables(Grammar g, Lalr a, Lexer lx, int[] lexOfState) {
        Arrays.fill(rawVal, -1);
        Arrays.fill(bits, (byte) -1);
        int states = a.states(), rules = g.rules();
        // lhs and lengths first, at 0 and 2 * rules
        int[] lhsRow = new int[rules], lenRow = new int[rules];
        for (int r = 0; r < rules; r++) {
            lhsRow[r] = g.lhs.get(r);
            lenRow[r] = g.rhs.get(r).length;
        }
        lhs = put(shorts(lhsRow, null), 0, false);
        length = put(shorts(lenRow, null), 0, false);
        // EOF and default bits
        boolean[] eof = new boolean[states], def = new boolean[states];
        for (int s = 0; s < states; s++) {
            def[s] = a.defaultRule[s] >= 0;
            eof[s] = !def[s] && a.actions.get(s).containsKey(Grammar.EOF);
        }
        eofBits = putBits(eof);
        defaultBits = putBits(def);
        // lexer: domain and range rows, then the records, then the lexer-state table
        int d = lx.size;
        int[] domIdx = new int[d], domChk = new int[d], ranIdx = new int[d], ranChk = new int[d];
        for (int i = 0; i < d; i++) {
            int[] dom = lx.domain[i], ran = new int[lx.range[i].length];
            for (int k = 0; k < ran.length; k++)
                ran[k] = lx.range[i][k] + 1;
            if (dom.length > 0) {
                int[] row = shorts(dom, null);
                domIdx[i] = put(row, 0, true);
                domChk[i] = putBits(nonZero(row));
            }
            int[] row = shorts(ran, null);
            ranIdx[i] = put(row, 0, true);
            ranChk[i] = putBits(nonZero(row));
        }
        int[] table = new int[2 * d];
        for (int i = 0; i < d; i++) {
            int[] rec = new int[16];
            setBytes(rec, 0, domIdx[i], 4);
            setBytes(rec, 4, domChk[i], 2);
            setBytes(rec, 6, lx.domain[i].length, 2);
            setBytes(rec, 8, ranIdx[i], 4);
            setBytes(rec, 12, ranChk[i], 2);
            setBytes(rec, 14, lx.accepted[i] + 1, 2);
            table[2 * i] = put(rec, 0, true);
            table[2 * i + 1] = putBits(nonZero(rec));
        }
        int[] row = ints(table);
        lexerTable = put(row, 0, true);
        lexerCheck = putBits(nonZero(row));
        int[] lex = new int[states];
        for (int s = 0; s < states; s++)
            lex[s] = lexOfState[s] + 1;
        row = shorts(lex, null);
        lexOf = put(row, 0, true);
        lexOfCheck = putBits(nonZero(row));
        // action rows: the tokens a state lexes, the pending tokens it may get, EOF at -1
        BitSet[] carried = a.carried();
        int[] act = new int[states];
        Integer[] order = byWidth(states, s -> a.defaultRule[s] >= 0 ? -1
            : a.actions.get(s).size() + carried[s].cardinality());
        for (int s : order) {
            if (a.defaultRule[s] >= 0) {
                act[s] = -a.defaultRule[s];
                continue;
            }
            Map<Integer, Integer> m = a.actions.get(s);
            BitSet used = (BitSet) carried[s].clone();
            for (int t : m.keySet()) {
                if (t > 0)
                    used.set(t);
                if (m.get(t) == 0)
                    throw new IllegalStateException("state " + s + " reduces rule 0 on lookahead");
            }
            int top = used.length();
            int[] vals = new int[top + 1];       // vals[t + 1] for t = -1..top-1
            boolean[] read = new boolean[top + 1];
            for (int t = used.nextSetBit(0); t >= 0; t = used.nextSetBit(t + 1)) {
                read[t + 1] = true;
                vals[t + 1] = m.getOrDefault(t, 0);
            }
            if (m.containsKey(Grammar.EOF)) {
                read[0] = true;
                vals[0] = m.get(Grammar.EOF);
            }
            act[s] = put(shorts(vals, read), -2, false);
        }
        // goto rows
        int[] gotoRow = new int[states];
        boolean[] hasGoto = new boolean[states];
        order = byWidth(states,
            s -> (int) a.go.get(s).keySet().stream().filter(x -> x > g.terminals).count());
        for (int s : order) {
            Map<Integer, Integer> m = a.go.get(s);
            int top = 0;
            for (int x : m.keySet())
                if (x > g.terminals)
                    top = x + 1;
            if (top == 0)
                continue;
            hasGoto[s] = true;
            int[] vals = new int[top];
            boolean[] read = new boolean[top];
            for (int x : m.keySet())
                if (x > g.terminals) {
                    read[x] = true;
                    vals[x] = m.get(x);
                }
            gotoRow[s] = put(shorts(vals, read), 0, false);
        }
        // the per-state ints
        action = put(ints(act), 0, false);
        row = ints(gotoRow);
        for (int s = 0; s < states; s++)
            if (!hasGoto[s])
                Arrays.fill(row, 4 * s, 4 * s + 4, -1);
        gotos = put(row, 0, false);
        raw = new byte[rawEnd];
        for (int i = 0; i < rawEnd; i++)
            raw[i] = (byte) Math.max(rawVal[i], 0);
        check = new byte[(bitEnd + 7) / 8];
        for (int i = 0; i < bitEnd; i++)
            if (bits[i] == 1)
                check[i >> 3] |= (byte) (1 << (i & 7));
    }

    private interface Width {
        int of(int state);
    }

    private static Integer[] byWidth(int n, Width w) {
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++)
            order[i] = i;
        Arrays.sort(order, (x, y) -> w.of(y) - w.of(x));
        return order;
    }

    // ------------------------------------------------------------------ rows
    //
    // A row is an int array of 1 + 2n entries: its first relative position, then for each byte
    // either its value (0..255) or -1 (never read, or masked).

    private static void setBytes(int[] row, int at, int value, int size) {
        for (int k = 0; k < size; k++)
            row[at + k] = value >> (8 * k) & 0xff;
    }

    /** Little-endian shorts; read[i] false makes value i free. */
    private static int[] shorts(int[] values, boolean[] read) {
        int[] row = new int[2 * values.length];
        for (int i = 0; i < values.length; i++)
            if (read == null || read[i])
                setBytes(row, 2 * i, values[i], 2);
            else
                row[2 * i] = row[2 * i + 1] = -1;
        return row;
    }

    private static int[] ints(int[] values) {
        int[] row = new int[4 * values.length];
        for (int i = 0; i < values.length; i++)
            setBytes(row, 4 * i, values[i], 4);
        return row;
    }

    private static boolean[] nonZero(int[] row) {
        boolean[] b = new boolean[row.length];
        for (int i = 0; i < row.length; i++)
            b[i] = row[i] > 0;
        return b;
    }

    /**
     * Places a row whose byte 0 sits at offset + rel, at the lowest offset >= 0 where every byte
     * it fixes is free or equal; a checked row fixes only its non-zero bytes. Returns the offset.
     */
    private int put(int[] row, int rel, boolean checked) {
        int[] need = row.clone();
        if (checked)
            for (int i = 0; i < need.length; i++)
                if (need[i] == 0)
                    need[i] = -1;
        String key = checked + Arrays.toString(need) + rel;
        Integer known = rawSeen.get(key);
        if (known != null)
            return known;
        int firstUsed = 0, lastUsed = -1;
        for (int i = need.length - 1; i >= 0; i--)
            if (need[i] >= 0)
                firstUsed = i;
        for (int i = 0; i < need.length; i++)
            if (need[i] >= 0)
                lastUsed = i;
        int low = checked ? 0 : -rel - firstUsed;
        int from = Math.max(low, rawFree - (rel + lastUsed) - 2048);
        int base = from;
        search:
        for (; ; base++) {
            for (int i = firstUsed; i <= lastUsed; i++)
                if (need[i] >= 0) {
                    int at = base + rel + i;
                    int v = at < rawVal.length ? rawVal[at] : -1;
                    if (v >= 0 && v != need[i])
                        continue search;
                }
            break;
        }
        int end = base + rel + need.length;
        if (end > rawVal.length) {
            int old = rawVal.length;
            rawVal = Arrays.copyOf(rawVal, Math.max(end, 2 * old));
            Arrays.fill(rawVal, old, rawVal.length, -1);
        }
        for (int i = firstUsed; i <= lastUsed; i++)
            if (need[i] >= 0)
                rawVal[base + rel + i] = need[i];
        rawEnd = Math.max(rawEnd, checked ? end : base + rel + lastUsed + 1);
        while (rawFree < rawVal.length && rawVal[rawFree] >= 0)
            rawFree++;
        rawSeen.put(key, base);
        return base;
    }

    /** Places a bitmap at the lowest byte offset of CHECK where it agrees; returns the offset. */
    private int putBits(boolean[] pattern) {
        String key = Arrays.toString(pattern);
        Integer known = bitSeen.get(key);
        if (known != null)
            return known;
        int n = pattern.length;
        int c = Math.max(0, (bitFree - n) / 8 - 256);
        search:
        for (; ; c++) {
            for (int i = 0; i < n; i++) {
                int at = 8 * c + i;
                int v = at < bits.length ? bits[at] : -1;
                if (v >= 0 && v != (pattern[i] ? 1 : 0))
                    continue search;
            }
            break;
        }
        int end = 8 * c + n;
        if (end > bits.length) {
            int old = bits.length;
            bits = Arrays.copyOf(bits, Math.max(end, 2 * old));
            Arrays.fill(bits, old, bits.length, (byte) -1);
        }
        for (int i = 0; i < n; i++)
            bits[8 * c + i] = (byte) (pattern[i] ? 1 : 0);
        bitEnd = Math.max(bitEnd, end);
        while (bitFree < bits.length && bits[bitFree] >= 0)
            bitFree++;
        bitSeen.put(key, c);
        return c;
    }
}
