package ve.usb.gcl.act;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.util.Closure;

/**
 * Action for assign expressions.
 */
public class Assign extends Action {

    /**
     * Variables to assign
     */
    protected final Expr[] var;
    /**
     * Expressions to assign
     */
    protected final Expr[] expr;
    /**
     * Parser line information
     */
    protected final String line;

    /**
     * Constructor for the Assign object
     *
     * @param var The variables to assign to
     * @param expr The expressions to assign
     * @param line Parser information
     */
    public Assign(List<Expr> var, List<Expr> expr, String line) {
        // Null or empty lists give zero-length arrays. With no targets, toJava emits only pending
        // actions and comment, and checkType reports nothing.
        if (var != null && var.size() > 0) {
            this.var = new Expr[var.size()];
            var.toArray(this.var);
        } else {
            this.var = new Expr[0];
        }
        if (expr != null && expr.size() > 0) {
            this.expr = new Expr[expr.size()];
            expr.toArray(this.expr);
        } else {
            this.expr = new Expr[0];
        }
        this.line = line;
    }

    /**
     * Gets the var attribute of the Assign object
     *
     * @param i The position in the array
     * @return The var value
     */
    public Expr getVar(int i) {
        return var[i];
    }

    /**
     * Gets the expr attribute of the Assign object
     *
     * @param i The `i`-th position
     * @return The expr value
     */
    public Expr getExpr(int i) {
        return expr[i];
    }

    /**
     * Gets the expr attribute of the Assign object
     *
     * @return The expr value
     */
    public Expr[] getExpr() {
        return expr;
    }

    /**
     * This method translates the GCL assign expressions to Java
     *
     * @param nest Level of the tree by the moment
     * @param variables The generated symbol table
     * @param braces Whether the output is already enclosed in braces
     * @return A string of the assignation translated in Java
     */
    public String toJava(int nest, Map<String, Decl.TyKind> variables, boolean braces) {

        int l = var.length;
        String res = "";
        String s =
                Syntax.getString("pattern.assign").replaceAll("\t", "\n" +
                Syntax.spaces(nest + 2));
        // Copied so that the _idx entries added below do not leak into the caller's symbol table.
        Map<String, Decl.TyKind> vars = new HashMap<>(variables);

        if (l > 0) {

            List<Expr> ind = new ArrayList<>();
            Expr[] nVar = new Expr[l];
            int i;

            // Every target but the last has its index expressions moved into ind. Each becomes a
            // "final int _idxN" declaration emitted before any store, so a target's position is
            // fixed before other targets change.
            for (i = 0; i < l - 1; i++) {
                nVar[i] = var[i].simplifyIndexes(ind);
            }
            // The last target is stored right after the other right-hand sides are saved, and
            // before any other target changes. Its indexes therefore need no freezing.
            nVar[l - 1] = var[l - 1];


            int idx = 0;
            Decl.TyKind idxTK = new Decl.TyKind(-1, Type.INT_TYPE);
            for (Expr e : ind) {
                vars.put("_idx" + idx, idxTK);
                res += s.replaceFirst("__var__", "final int _idx" + idx++).
                        replaceFirst("__expr__", Matcher.quoteReplacement(e.toJava(nest, vars)));
            }

            // Right-hand sides of all targets but the last go into _tmpN first, so every
            // expression reads values from before the assignment. For a,b := b,a this gives _tmp0
            // = b; b = a; a = _tmp0.
            for (i = 0; i < l - 1; i++) {
                Type t = var[i].getType();
                if (t != null) {
                    res += s.replaceFirst("__var__", "final " + t.toJava() +
                            " _tmp" + i).replaceFirst("__expr__", Matcher.quoteReplacement(expr[i].toJava(nest, vars)));
                }
            }

            res += s.replaceFirst("__var__", nVar[l - 1].toJava(nest, vars)).
                    replaceFirst("__expr__", Matcher.quoteReplacement(expr[l - 1].toJava(nest, vars)));

            for (i = 0; i < l - 1; i++) {
                res += s.replaceFirst("__var__",
                                    nVar[i].toJava(nest, vars).replaceAll("\\[GCL_", "[")).
                        replaceFirst("__expr__", "_tmp" + i);

            }


            // The _tmpN and _idxN names repeat in every multiple assignment, and the braces scope
            // them so two such assignments in one Java block do not redeclare them. A single
            // target declares nothing and needs no braces.
            if (!braces && l > 1) {
                res =
                        "\n" + Syntax.spaces(nest) + "{" + res + "\n" + Syntax.spaces(nest) +
                                "}\n";
            }
        }
        // Pending actions are emitted ahead of the assignment itself.
        return getPendingActions() + res +
                Syntax.toString(comment, "\n");
    }

    /**
     * Describe the method toString
     *
     * @return String of all expressions and assignations
     */
    public String toString() {
        return Syntax.toString(var, ",") + ":=" + Syntax.toString(expr, ",");
    }

    /**
     * Records the recursive calls made inside the assigned expressions.
     *
     * @param fncName Name of the enclosing function
     * @param recursiveCalls Closure of recursive calls
     * @param assertionCalls Closure of calls from assertions
     */
    public void checkRecursion(String fncName,
                               Closure<String, String> recursiveCalls,
                               Closure<String, String> assertionCalls) {
        Expr.checkRecursion(expr, fncName, recursiveCalls);
        Expr.checkRecursion(var, fncName, recursiveCalls);
    }

    /**
     * This method verifies the types of the expressions to assign to the
     * variables
     *
     * @param opers Operations
     * @param vars Varibles to assign
     * @param errors Generated errors for display
     */
    public void checkType(Map<String, List<Signature>> opers,
                          Map<String, Decl.TyKind> vars, List<String> errors) {

        // Checked only with assertions enabled. toJava also reads expr[i] for every target index.
        assert var.length == expr.length : "Error de construcci\u00f3n en asignaci\u00f3n";

        for (int i = 0; i < var.length; i++) {

            Expr ei = expr[i];
            Expr v = var[i];
            // Both types are computed first, so errors inside the expression are recorded even
            // when the target fails.
            Type vT = v.getType(opers, vars, errors);
            Type eT = ei.getType(opers, vars, errors);
            // As in Expr.checkType, a generic value such as a constructor of Lista(_T) takes the
            // target's instance.
            try {
                Map<String, Type> sub = new HashMap<String, Type>();
                if (vT != null && eT != null) { eT.filters(vT, sub); eT = eT.substituteType(sub); }
            } catch (Type.TypeException te) { }

            // At most one error is reported per pair, in this order: unknown target, target not
            // assignable, type mismatch. Type equality lets the wildcard match on either side. An
            // expression without a type has reported its own error.
            if (vT == null) {
                errors.add(Syntax.getString("msg.varError").replaceFirst("__name__", v.toString()).
                        replaceFirst("__line__", line));

            } else if (!v.isAssignable(vars, errors)) {
                errors.add(Syntax.getString("msg.assign.var").replaceFirst("__var__", v.toString()).
                        replaceFirst("__line__", line));
            } else if (eT != null && !eT.equals(vT)) {
                errors.add(Syntax.getString("msg.tyError").replaceFirst("__line__", line).
                        replaceFirst("__tyExpr__", vT.toString()).
                        replaceFirst("__tyOther__", eT.toString()).
                        replaceFirst("__expr__", v.toString()));
            }
        }
    }

    /**
     * Returns the line information.
     *
     * @return The line information
     */
    public String getLine() {
        return line;
    }

    private static int count = 0;
}
