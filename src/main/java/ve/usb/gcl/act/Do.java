package ve.usb.gcl.act;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.exp.Array;
import ve.usb.util.Closure;

/**
 * Compiles a 'do-od' with boolean guards, an invariant and a bound into a labelled Java loop.
 * Each iteration checks the invariant, saves the bound, runs the first clause whose guard holds
 * (the loop ends when none does) and then checks that the invariant holds and the bound
 * decreased.
 */
public class Do extends Action {

    /**
     * Clauses of the 'do' statement.
     */
    protected final Action.GuardClause[] clause;

    /**
     * Line in which the statement begins.
     */
    protected final String line;

    /**
     * Invariant of the loop.
     */
    private Expr inv;

    /**
     * Bound of the loop.
     */
    protected List<Expr> bound;

    /**
     * Create a '<code>do-od</code>' statement.
     *
     * @param invariant pair with the invariant expression and the bound; either may be null.
     * @param clauses clauses of the statement.
     * @param line line in which the statement begins.
     */
    public Do(Syntax.Pair<Expr, List<Expr>> invariant, List<Action.GuardClause> clauses, String line) {
        this.inv = invariant.getX();
        this.bound = invariant.getY();
        // A null or empty clause list becomes a zero-length array.
        if (clauses != null && clauses.size() > 0){
            this.clause = new Action.GuardClause[clauses.size()];
            clauses.toArray(clause);
        } else { this.clause = new Action.GuardClause[0]; }
        this.line = line;
    }

    /**
     * Returns the internal array itself, so changes through it affect this statement.
     */
    public Action.GuardClause[] getClause() { return clause; }

    /**
     * Returns a Java source code representation of this statement.
     * The nesting level is incremented by the method <code>toJava</code>.
     *
     * @param nest nesting level of the code to produce.
     * @param map map relating variables and their types.
     * @param braces indicates if braces are needed on sequences of action of the GCL.
     * @return A Java source code representation of this statement.
     */
    @Override
    public String toJava(int nest, Map<String, Decl.TyKind> map, boolean braces) {

        // Pending actions read before the loop are emitted ahead of it.
        String pendS = getPendingActions();
        // Expr.count is the per-unit counter of temporary names. The "_" keeps the label and the
        // bound variable apart from those of DoCases (do7, __C7) when the loops are nested.
        String labelS = "_" + (Expr.count++);
        String localVar = "__C" + labelS;
        String invS = (inv == null)? "" : inv.toString();
        String boundS;

        // The invariant is checked at the start of each iteration.
        String invCheckS = (new Cond(inv, line) {
            @Override
            public String getMessage() {
                return Syntax.getString("pattern.assert.msg.inv")
                    .replaceFirst("__line__", getLine() + "")
                    .replaceFirst("__inv__", getPred().toString().replace("$", "\\$"));
            }
        }).toJava(nest, map, true);

        // A single bound term is stored as is in __C<n>. Several terms are packed into one
        // well-founded array.
        String boundDeclS;
        List<Syntax.Pair<String, Expr>> inits = new ArrayList<>();
        if(bound.size() == 1) {
            Expr e = bound.get(0);
            inits.add(new Syntax.Pair<String, Expr>(localVar, e));
            boundDeclS = new Decl(new Decl.TyKind(-1, e.getType()),
                                  inits, line).toJava(nest, map, true);
            boundS = e.toString();
        } else {
            inits.add(new Syntax.Pair<String, Expr>(localVar, new Array(Cond.fixWF(bound, line),
                                                   Type.WELLFOUNDED_ARRAY_TYPE, line)));
            boundDeclS = new Decl(new Decl.TyKind(-1, Type.WELLFOUNDED_ARRAY_TYPE),
                                  inits, line).toJava(nest, map, true);
            boundS = Syntax.toString(bound, ", ");
        }

        // After the body, the invariant must hold and the bound must be below localVar.
        final Expr post  = Cond.mkPred(inv, localVar, bound, line);
        final String is = invS;
        final String bs = boundS;
        String postS = (new Cond(post, line) {
            @Override
            public String getMessage(){
                return Syntax.getString("pattern.assert.msg.boundDec")
                    .replaceFirst("__line__", getLine() + "")
                    .replaceFirst("__inv__", is.replace("$", "\\$"))
                    .replaceFirst("__original__", bs.replace("$", "\\$"));
            }
        }).toJava(nest, map, true);

        // Each clause is nested in the previous one's else branch, as in If. res always ends in
        // exactly one __rest__ placeholder, which the next clause replaces.
        int localNest = nest + 2;
        String pat = Syntax.getString("pattern.do.multiple");
        String patp = Syntax.getString("pattern.do.multiple.p");
        String res = "\n" + Syntax.spaces(localNest) + "__rest__";

        for(int i = 0; i < clause.length; i++) {
            String guardS = clause[i].getGuard().toJava(localNest, map);
            // Pending actions produced by translating this guard must run before it is tested.
            String pendingS = getPendingActions();
            String actS = clause[i].getBody().toJava(localNest + 2, map, true);

            if(pendingS.length() > 0) {
                res = res.replaceFirst("__rest__", Matcher.quoteReplacement(
                        patp.replaceAll("\t", "\n"+Syntax.spaces(localNest))
                        .replaceFirst("__pending__", Matcher.quoteReplacement(pendingS))
                        .replaceFirst("__guard__", Matcher.quoteReplacement(guardS))
                        .replaceFirst("__body__", Matcher.quoteReplacement(actS))));
                localNest += 2;
            } else {
                res = res.replaceFirst("__rest__", Matcher.quoteReplacement(
                            pat.replaceAll("\t", "\n"+Syntax.spaces(localNest))
                            .replaceFirst("__guard__", Matcher.quoteReplacement(guardS))
                            .replaceFirst("__body__", Matcher.quoteReplacement(actS))));
            }
        }

        // When no guard holds the loop ends.
        res = res.replaceFirst("__rest__", "break " + "do" + labelS + ";\n");

        return pendS + Syntax.getString("pattern.do.head.multiple").replaceFirst("__label__", labelS)
                   .replaceFirst("__pat__", Matcher.quoteReplacement(invCheckS))
                   .replaceFirst("__action__", Matcher.quoteReplacement(boundDeclS + res + postS))
               + Syntax.toString(comment, "\n");
    }

    /**
     * Returns a textual representation of this statement.
     *
     * @return a textual representation of this statement.
     */
    @Override
    public String toString() {
        String invS = inv != null? "{inv " + inv + "} " : "";
        String boundS = bound != null? Syntax.toString(bound, "{bound ", ",", "} ", "") : "";
        return invS + boundS + "do " + Syntax.toString(clause, " | ") + " od";
    }

    /**
     * Returns the string of the line in which the statement begins.
     */
    public String getLine() { return line; }

    /**
     * Verify if the action satisfy the type constraints of the GCL language.
     *
     * @param operators signature relation (signature of constructor functions included).
     * @param vars name relation.
     * @param typeErrors relation of error detected until a given moment.
     */
    @Override
    public void checkType(Map<String, List<Signature>> operators,
                          Map<String, Decl.TyKind> vars,
                          List<String> typeErrors){

        // The invariant is an assertion, so specification functions are allowed in it.
        if(inv != null) {
            new Cond(inv, line).checkType(operators, vars, typeErrors);
        }

        // A 'do-od' without a bound is reported.
        if(bound == null) {
            typeErrors.add(Syntax.getString("msg.bound.missing.do")
                           .replaceFirst("__line__", line));
        } else {
            Cond.checkBoundType(bound, operators, vars, typeErrors, line);
        }

        // All clauses share the same scope map, as in If.
        for(int i = 0; i < clause.length; i++) {
            Action.GuardClause cls = clause[i];
            cls.getGuard().checkBooleanType(operators, vars, typeErrors, cls.getLine());
            cls.getBody().checkType(operators, vars, typeErrors);
        }
    }

    /**
     * Checks the use of recursive or assertion functions.
     * Used only during Java code generation after verify type consistency of the program.
     *
     * @param fncName current function.
     * @param recursiveCalls recursive function calls relation.
     * @param assertionCalls assertion calls relation.
     */
    @Override
    public void checkRecursion(String fncName, Closure<String, String> recursiveCalls, Closure<String, String> assertionCalls){
        // The invariant and bound record calls in assertionCalls. The guards and the bodies
        // record them in recursiveCalls.
        if(inv != null){ inv.checkRecursion(fncName, assertionCalls); }
        if(bound != null){ Expr.checkRecursion(bound, fncName, assertionCalls); }

        for(int i = 0; i < clause.length; i++) {
            clause[i].getGuard().checkRecursion(fncName, recursiveCalls);
            clause[i].getBody().checkRecursion(fncName, recursiveCalls, assertionCalls);
        }
    }

    /**
     * Returns the invariant of this statement.
     */
    public Expr getInv(){ return inv; }

    /**
     * Returns the terms of the bound expression.
     */
    public List<Expr> getBound(){ return bound; }
}
