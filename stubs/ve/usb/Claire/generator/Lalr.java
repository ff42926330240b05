// Stand-in for the Claire parser generator: the LALR(1) automaton.
package ve.usb.Claire.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The LALR(1) automaton of a grammar. States 0..goals-1 start the goal rules. Conflicts are
 * settled by precedence as yacc does (else shift, or the lower rule), and listed in conflicts.
 * Terminal sets are BitSets over 0..T, bit 0 standing for EOF.
 */
class Lalr {

    private final Grammar g;
    private final int[] itemRule, itemDot, ruleItem;   // item = ruleItem[rule] + dot
    private final List<int[]> kernels = new ArrayList<>();
    private final Map<String, Integer> stateIndex = new HashMap<>();
    final List<TreeMap<Integer, Integer>> go = new ArrayList<>();   // state: symbol -> state
    private final BitSet nullable = new BitSet();
    private final BitSet[] first;
    final List<String> conflicts = new ArrayList<>();

    // The result: per state, terminal (-1 for EOF) -> shift target (> 0) or -rule.
    final List<TreeMap<Integer, Integer>> actions = new ArrayList<>();
    int[] defaultRule;          // the rule a state reduces without lookahead, or -1

    Lalr(Grammar g) {
        this.g = g;
        int rules = g.rules(), items = 0;
        ruleItem = new int[rules];
        for (int r = 0; r < rules; r++) {
            ruleItem[r] = items;
            items += g.rhs.get(r).length + 1;
        }
        itemRule = new int[items];
        itemDot = new int[items];
        for (int r = 0; r < rules; r++)
            for (int d = 0; d <= g.rhs.get(r).length; d++) {
                itemRule[ruleItem[r] + d] = r;
                itemDot[ruleItem[r] + d] = d;
            }
        first = new BitSet[g.symbolCount()];
        firstSets();
        for (int r = 0; r < g.goals(); r++)
            state(new int[] {ruleItem[r]});
        for (int s = 0; s < kernels.size(); s++)
            transitions(s);
        lookaheads();
    }

    int states() {
        return kernels.size();
    }

    private int next(int item) {    // the symbol after the dot, or 0 at the end
        int[] body = g.rhs.get(itemRule[item]);
        return itemDot[item] < body.length ? body[itemDot[item]] : 0;
    }

    private int bit(int terminal) {
        return terminal == Grammar.EOF ? 0 : terminal;
    }

    private void firstSets() {
        for (int s = 1; s < g.symbolCount(); s++) {
            first[s] = new BitSet();
            if (s <= g.terminals)
                first[s].set(s);
        }
        for (boolean changed = true; changed; ) {
            changed = false;
            for (int r = 0; r < g.rules(); r++) {
                int a = g.lhs.get(r);
                BitSet f = first[a];
                int before = f.cardinality();
                boolean all = true;
                for (int s : g.rhs.get(r)) {
                    if (s == Grammar.EOF) {
                        f.set(0);
                        all = false;
                        break;
                    }
                    f.or(first[s]);
                    if (!nullable.get(s)) {
                        all = false;
                        break;
                    }
                }
                if (all && !nullable.get(a)) {
                    nullable.set(a);
                    changed = true;
                }
                changed |= f.cardinality() != before;
            }
        }
    }

    /** FIRST of the rest of item's rule after the symbol after the dot; nullable in rest[0]. */
    private BitSet firstAfter(int item, boolean[] rest) {
        BitSet f = new BitSet();
        int[] body = g.rhs.get(itemRule[item]);
        for (int i = itemDot[item] + 1; i < body.length; i++) {
            int s = body[i];
            if (s == Grammar.EOF) {
                f.set(0);
                rest[0] = false;
                return f;
            }
            f.or(first[s]);
            if (!nullable.get(s)) {
                rest[0] = false;
                return f;
            }
        }
        rest[0] = true;
        return f;
    }

    private int state(int[] kernel) {
        String key = Arrays.toString(kernel);
        Integer s = stateIndex.get(key);
        if (s == null) {
            s = kernels.size();
            stateIndex.put(key, s);
            kernels.add(kernel);
            go.add(new TreeMap<>());
        }
        return s;
    }

    private List<Integer> closure(int[] kernel) {
        List<Integer> items = new ArrayList<>();
        BitSet seen = new BitSet();
        BitSet added = new BitSet();    // nonterminals expanded
        for (int i : kernel) {
            items.add(i);
            seen.set(i);
        }
        for (int k = 0; k < items.size(); k++) {
            int x = next(items.get(k));
            if (x > g.terminals && !added.get(x)) {
                added.set(x);
                for (int r = 0; r < g.rules(); r++)
                    if (g.lhs.get(r) == x && !seen.get(ruleItem[r])) {
                        seen.set(ruleItem[r]);
                        items.add(ruleItem[r]);
                    }
            }
        }
        return items;
    }

    private final List<List<Integer>> closures = new ArrayList<>();

    private void transitions(int s) {
        List<Integer> items = closure(kernels.get(s));
        closures.add(items);
        TreeMap<Integer, List<Integer>> moved = new TreeMap<>();
        for (int i : items) {
            int x = next(i);
            if (x != 0)
                moved.computeIfAbsent(x, k -> new ArrayList<>()).add(i + 1);
        }
        for (Map.Entry<Integer, List<Integer>> e : moved.entrySet()) {
            int[] k = e.getValue().stream().mapToInt(Integer::intValue).sorted().toArray();
            go.get(s).put(e.getKey(), state(k));
        }
    }

    /** Lookaheads by propagation over the closure items of every state, then the actions. */
    private void lookaheads() {
        int n = states();
        List<Map<Integer, Integer>> pos = new ArrayList<>();   // state: item -> index
        int total = 0;
        int[] base = new int[n];
        for (int s = 0; s < n; s++) {
            Map<Integer, Integer> m = new HashMap<>();
            List<Integer> items = closures.get(s);
            for (int k = 0; k < items.size(); k++)
                m.put(items.get(k), k);
            pos.add(m);
            base[s] = total;
            total += items.size();
        }
        BitSet[] la = new BitSet[total];
        List<List<Integer>> edges = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            la[i] = new BitSet();
            edges.add(new ArrayList<>());
        }
        boolean[] rest = new boolean[1];
        for (int s = 0; s < n; s++) {
            List<Integer> items = closures.get(s);
            for (int k = 0; k < items.size(); k++) {
                int item = items.get(k), x = next(item);
                if (x == 0)
                    continue;
                int t = go.get(s).get(x);
                edges.get(base[s] + k).add(base[t] + pos.get(t).get(item + 1));
                if (x > g.terminals) {
                    BitSet f = firstAfter(item, rest);
                    for (int r = 0; r < g.rules(); r++)
                        if (g.lhs.get(r) == x) {
                            int j = base[s] + pos.get(s).get(ruleItem[r]);
                            la[j].or(f);
                            if (rest[0])
                                edges.get(base[s] + k).add(j);
                        }
                }
            }
        }
        List<Integer> work = new ArrayList<>();
        for (int i = 0; i < total; i++)
            work.add(i);
        boolean[] queued = new boolean[total];
        Arrays.fill(queued, true);
        while (!work.isEmpty()) {
            int i = work.remove(work.size() - 1);
            queued[i] = false;
            for (int j : edges.get(i)) {
                int before = la[j].cardinality();
                la[j].or(la[i]);
                if (la[j].cardinality() != before && !queued[j]) {
                    queued[j] = true;
                    work.add(j);
                }
            }
        }
        defaultRule = new int[n];
        for (int s = 0; s < n; s++) {
            TreeMap<Integer, Integer> act = new TreeMap<>();
            for (Map.Entry<Integer, Integer> e : go.get(s).entrySet())
                if (e.getKey() <= g.terminals)
                    act.put(e.getKey(), e.getValue());
            List<Integer> items = closures.get(s);
            List<Integer> reduced = new ArrayList<>();
            for (int k = 0; k < items.size(); k++) {
                int item = items.get(k);
                if (next(item) != 0)
                    continue;
                int r = itemRule[item];
                reduced.add(r);
                BitSet l = la[base[s] + k];
                for (int b = l.nextSetBit(0); b >= 0; b = l.nextSetBit(b + 1))
                    settle(s, act, b == 0 ? Grammar.EOF : b, r);
            }
            defaultRule[s] = -1;
            if (reduced.size() == 1 && act.values().stream().allMatch(v -> v == -reduced.get(0)))
                defaultRule[s] = reduced.get(0);
            actions.add(act);
        }
    }

    private void settle(int s, TreeMap<Integer, Integer> act, int t, int r) {
        Integer old = act.get(t);
        if (old == null) {
            act.put(t, -r);
            return;
        }
        if (old <= 0) {     // reduce/reduce: the lower rule
            conflicts.add("state " + s + " on " + g.name(t) + ": rules " + -old + " and " + r);
            act.put(t, -Math.min(-old, r));
            return;
        }
        int rp = g.rulePrec.get(r), tp = g.level.getOrDefault(g.name(t), 0);
        if (rp == 0 || tp == 0 || (rp == tp && g.assoc.get(rp) == Grammar.PREC)) {
            conflicts.add("state " + s + " on " + g.name(t) + ": shift or rule " + r);
            return;
        }
        if (rp > tp || (rp == tp && g.assoc.get(rp) == Grammar.LEFT))
            act.put(t, -r);
        else if (rp == tp && g.assoc.get(rp) == Grammar.NONASSOC)
            act.remove(t);
    }

    /** The terminals a state can act on, EOF excluded. */
    BitSet tokens(int s) {
        BitSet b = new BitSet();
        for (int t : actions.get(s).keySet())
            if (t > 0)
                b.set(t);
        return b;
    }

    /** The states from which the right-hand side of rule leads to state s. */
    List<Integer> lookback(int s, int rule, List<List<Integer>> preds) {
        List<Integer> cur = List.of(s);
        int[] body = g.rhs.get(rule);
        for (int i = body.length - 1; i >= 0; i--) {
            List<Integer> prev = new ArrayList<>();
            for (int q : cur)
                for (int p : preds.get(q))
                    if (go.get(p).get(body[i]) == q && !prev.contains(p))
                        prev.add(p);
            cur = prev;
        }
        return cur;
    }

    /**
     * Per state, the terminals that may be the pending lookahead when the parser enters it: a
     * token read in one state stays pending through the reductions it triggers, and through
     * default reductions. The action rows must read error for those the state cannot use.
     */
    BitSet[] carried() {
        int n = states();
        List<List<Integer>> preds = new ArrayList<>();
        for (int s = 0; s < n; s++)
            preds.add(new ArrayList<>());
        for (int p = 0; p < n; p++)
            for (int q : go.get(p).values())
                if (!preds.get(q).contains(p))
                    preds.get(q).add(p);
        BitSet[] carry = new BitSet[n];
        for (int s = 0; s < n; s++)
            carry[s] = new BitSet();
        List<Integer> work = new ArrayList<>();
        for (int s = 0; s < n; s++) {
            if (defaultRule[s] >= 0)
                continue;               // reduces without reading a token
            TreeMap<Integer, BitSet> byRule = new TreeMap<>();
            for (Map.Entry<Integer, Integer> e : actions.get(s).entrySet())
                if (e.getKey() > 0 && e.getValue() <= 0)
                    byRule.computeIfAbsent(-e.getValue(), r -> new BitSet()).set(e.getKey());
            for (Map.Entry<Integer, BitSet> e : byRule.entrySet())
                for (int t : targets(s, e.getKey(), preds)) {
                    carry[t].or(e.getValue());
                    work.add(t);
                }
        }
        while (!work.isEmpty()) {
            int s = work.remove(work.size() - 1);
            if (defaultRule[s] < 0)
                continue;
            for (int t : targets(s, defaultRule[s], preds)) {
                int before = carry[t].cardinality();
                carry[t].or(carry[s]);
                if (carry[t].cardinality() != before)
                    work.add(t);
            }
        }
        return carry;
    }

    private List<Integer> targets(int s, int rule, List<List<Integer>> preds) {
        List<Integer> res = new ArrayList<>();
        for (int p : lookback(s, rule, preds)) {
            Integer t = go.get(p).get(g.lhs.get(rule));
            if (t != null && !res.contains(t))
                res.add(t);
        }
        return res;
    }
}
