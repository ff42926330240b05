package ve.usb.gcl.act;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Component;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.exp.Array;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.Var;
import ve.usb.util.Closure;

/**
 * An assertion '<code>{P}</code>'. It becomes a Java assert whose message is kept in the unit's
 * message array. The nested classes are the checks the compiler adds on its own: guards,
 * pre- and postconditions, ADT invariants and the bounds of recursive calls.
 */
public class Cond extends Action {

    /**
     * True while an assertion is type checked. Specification functions are accepted only then.
     */
    public static boolean isCond = false;

    /**
     * The predicate.
     */
    protected final Expr pred;

    /**
     * Line in which the assertion appears.
     */
    protected final String line;

    /**
     * Indicates an assertion written as '<code>{inv : P}</code>'.
     */
    private boolean invariant = false;

    /**
     * Create an assertion.
     *
     * @param pred the predicate; a null predicate produces no code.
     * @param line line in which the assertion appears.
     */
    public Cond(Expr pred, String line) {
        this.pred = pred;
        this.line = line;
    }

    public void setInvariant(boolean invariant) { this.invariant = invariant; }

    /**
     * Returns the message of the assertion, as a quoted Java literal.
     */
    public String getMessage() {
        return Syntax.getString("pattern.assert.msg.cond")
            .replaceFirst("__line__", getLine())
            .replaceFirst("__pred__", getPred().toString().replace("$", "\\$"));
    }

    /**
     * Returns the string of the line in which the assertion appears.
     */
    public String getLine() { return line; }

    /**
     * Returns the predicate.
     */
    public Expr getPred() { return pred; }

    /**
     * Returns the Java assert of this assertion, after the pending actions of its predicate.
     *
     * @param nest nesting level of the code to produce.
     * @param map map relating variables and their types.
     * @param braces not used.
     * @return A Java source code representation of this assertion.
     */
    @Override
    public String toJava(int nest, Map<String, Decl.TyKind> map, boolean braces) {
        if (pred == null) {
            return "";
        }
        String predS = pred.toJava(nest, map);
        return getPendingActions()
               + Syntax.getString("pattern.assert")
                 .replaceAll("\t", "\n" + Syntax.spaces(nest))
                 .replaceFirst("__cond__", Matcher.quoteReplacement(predS))
                 .replaceFirst("__index__", Component.addAssertMessage(getMessage()) + "")
               + Syntax.toString(comment, "\n");
    }

    /**
     * Returns a textual representation of this assertion.
     */
    @Override
    public String toString() {
        return (invariant ? "{inv : " : "{") + pred + "}";
    }

    /**
     * Verify that the predicate is boolean. Specification functions are allowed in it.
     *
     * @param operators signature relation (signature of constructor functions included).
     * @param vars name relation.
     * @param typeErrors relation of error detected until a given moment.
     */
    @Override
    public void checkType(Map<String, List<Signature>> operators,
                          Map<String, Decl.TyKind> vars,
                          List<String> typeErrors){
        boolean cnd = isCond;
        isCond = true;
        try {
            pred.checkBooleanType(operators, vars, typeErrors, line);
        } finally {
            isCond = cnd;
        }
    }

    /**
     * Records the calls of the predicate as assertion calls.
     *
     * @param fncName current function.
     * @param recursiveCalls recursive function calls relation.
     * @param assertionCalls assertion calls relation.
     */
    @Override
    public void checkRecursion(String fncName, Closure<String, String> recursiveCalls, Closure<String, String> assertionCalls){
        pred.checkRecursion(fncName, assertionCalls);
    }

    /**
     * Returns a new list where each int term of a bound is turned into a well founded value.
     * Other terms are kept.
     *
     * @param bound terms of the bound, already type checked.
     * @param line line of the bound.
     */
    public static List<Expr> fixWF(List<Expr> bound, String line) {
        List<Expr> res = new ArrayList<Expr>();
        for (Expr e : bound) {
            res.add(Type.INT_TYPE.equals(e.getType()) ? new Op("Int", line, e) : e);
        }
        return res;
    }

    /**
     * Builds the predicate checked after each iteration of a loop: the invariant still holds and
     * the bound is below its value var, saved before the iteration.
     *
     * @param inv the invariant, or null.
     * @param var name of the variable holding the saved bound.
     * @param bound terms of the bound.
     * @param line line of the loop.
     */
    public static Expr mkPred(Expr inv, String var, List<Expr> bound, String line) {
        Expr dec = bound.size() == 1
            ? new Op("GT", line, new Var(var, line), bound.get(0))
            : new Op("lexGT", line, new Var(var, line),
                     new Array(fixWF(bound, line), Type.WELLFOUNDED_ARRAY_TYPE, line));
        return inv == null ? dec : new Op(Expr.OP_CONJ, line, inv, dec);
    }

    /**
     * Checks the terms of a bound and returns their types. Each term must be well founded or of a
     * type with the operation GT, as int and data types are.
     *
     * @param bound terms of the bound.
     * @param operators signature relation.
     * @param vars name relation.
     * @param typeErrors relation of error detected until a given moment.
     * @param line line of the bound.
     */
    public static List<Type> checkBoundType(List<Expr> bound,
                                            Map<String, List<Signature>> operators,
                                            Map<String, Decl.TyKind> vars,
                                            List<String> typeErrors, String line) {
        List<Type> res = new ArrayList<Type>();
        boolean cnd = isCond;
        isCond = true;
        try {
            for (Expr e : bound) {
                Type t = e.getType(operators, vars, typeErrors);
                boolean ok = Type.WELLFOUNDED_TYPE.equals(t);
                List<Signature> gt = operators.get("GT");
                if (gt != null) {
                    for (Signature sig : gt) {
                        // A generic GT, such as that of Lista(_T), also serves its instances.
                        try {
                            if (sig.getArgs().size() == 2) sig.getArgs().get(0).filters(t, new HashMap<String, Type>());
                            ok = ok || sig.getArgs().size() == 2;
                        } catch (Type.TypeException te) { }
                    }
                }
                if (!ok) {
                    typeErrors.add(Syntax.getString("msg.bound.type")
                                   .replaceFirst("__line__", line)
                                   .replaceFirst("__type__", t.toString())
                                   .replaceFirst("__expr__", e.toString()));
                }
                res.add(t);
            }
        } finally {
            isCond = cnd;
        }
        return res;
    }

    /**
     * Check of the representation invariant of an ADT.
     */
    public static class ADTInvCheck extends Cond {

        public ADTInvCheck(Expr pred, String line) { super(pred, line); }

        @Override
        public String getMessage() {
            return Syntax.getString("pattern.assert.msg.adtInv")
                .replaceFirst("__line__", getLine())
                .replaceFirst("__pred__", getPred().toString().replace("$", "\\$"));
        }
    }

    /**
     * Check that some guard of an '<code>if</code>' holds.
     */
    public static class IfGuardCheck extends Cond {

        public IfGuardCheck(Expr pred, String line) { super(pred, line); }

        @Override
        public String getMessage() {
            return Syntax.getString("pattern.assert.guards")
                .replaceFirst("__line__", getLine());
        }
    }

    /**
     * Check of the precondition of a subprogram.
     */
    public static class PreconditionCheck extends Cond {

        public PreconditionCheck(Expr pred, String line) { super(pred, line); }

        @Override
        public String getMessage() {
            return Syntax.getString("pattern.assert.msg.pre")
                .replaceFirst("__line__", getLine())
                .replaceFirst("__pred__", getPred().toString().replace("$", "\\$"));
        }
    }

    /**
     * Check of the postcondition of a subprogram.
     */
    public static class PostconditionCheck extends Cond {

        public PostconditionCheck(Expr pred, String line) { super(pred, line); }

        @Override
        public String getMessage() {
            return Syntax.getString("pattern.assert.msg.post")
                .replaceFirst("__line__", getLine())
                .replaceFirst("__pred__", getPred().toString().replace("$", "\\$"));
        }
    }

    /**
     * Check, before a recursive call, that the bound of the caller is above the bound of the
     * callee for the arguments of the call. The callee's bound is computed by its method
     * <code>boundOf_&lt;callee&gt;</code>.
     */
    public static class FncBoundCheck extends Cond {

        private final String callee;

        private final String boundS;

        public FncBoundCheck(List<Expr> actualBound, String callee, Expr[] args, String line) {
            super(actualBound.size() == 1
                  ? new Op("GT", line, actualBound.get(0), new Op("boundOf_" + callee, line, args))
                  : new Op("lexGT", line,
                           new Array(fixWF(actualBound, line), Type.WELLFOUNDED_ARRAY_TYPE, line),
                           new Op("boundOf_" + callee, line, args)),
                  line);
            this.callee = callee;
            this.boundS = Syntax.toString(actualBound, ", ");
        }

        @Override
        public String getMessage() {
            return Syntax.getString("pattern.assert.msg.fncBound")
                .replaceFirst("__line__", getLine())
                .replaceFirst("__name__", callee)
                .replaceFirst("__bound__", boundS.replace("$", "\\$"));
        }
    }
}
