package ve.usb.gcl.act;

import java.io.Serializable;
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
 * Declaration of variables or constants with their initial values:
 * '<code>var x := e, y := f : T</code>' or '<code>const N := e : T</code>'.
 */
public class Decl extends Action {

    /**
     * Kind and type shared by every declared name.
     */
    protected final TyKind tyKind;

    /**
     * Declared names, in order.
     */
    protected final String[] var;

    /**
     * Initial values, aligned with var.
     */
    protected final Expr[] expr;

    /**
     * Line in which the declaration begins.
     */
    protected final String line;

    /**
     * Create a declaration.
     *
     * @param tyKind kind and type of the declared names.
     * @param inits pairs of name and initial value.
     * @param line line in which the declaration begins.
     */
    public Decl(TyKind tyKind, List<Syntax.Pair<String, Expr>> inits, String line) {
        this.tyKind = tyKind;
        this.var = new String[inits.size()];
        this.expr = new Expr[inits.size()];
        for (int i = 0; i < var.length; i++) {
            var[i] = inits.get(i).getX();
            expr[i] = inits.get(i).getY();
        }
        this.line = line;
    }

    /**
     * Create a declaration of a single name.
     */
    public Decl(TyKind tyKind, Syntax.Pair<String, Expr> init, String line) {
        this(tyKind, List.of(init), line);
    }

    /**
     * Returns the declared names.
     */
    public String[] getVar() { return var; }

    /**
     * Returns the initial values, aligned with getVar().
     */
    public Expr[] getExpr() { return expr; }

    /**
     * Returns the kind and type of the declared names.
     */
    public TyKind getTyKind() { return tyKind; }

    /**
     * Returns the kind of the declared names.
     */
    public int getKind() { return tyKind.getKind(); }

    /**
     * Returns the string of the line in which the declaration begins.
     */
    public String getLine() { return line; }

    /**
     * Returns the Java declarations, one per name, each after the pending actions of its initial
     * value. The names are entered into map, so the code that follows can use them.
     *
     * @param nest nesting level of the code to produce.
     * @param map map relating variables and their types.
     * @param braces not used.
     * @return A Java source code representation of this declaration.
     */
    @Override
    public String toJava(int nest, Map<String, Decl.TyKind> map, boolean braces) {
        String s = Syntax.getString("pattern.assign").replaceAll("\t", "\n" +
                Syntax.spaces(nest + 2));
        // Constants become final; the prefix GCL_ is the one Var.toJava gives to these kinds.
        String decl = (tyKind.getKind() == -1 ? "final " : "") + tyKind.getType().toJava() + " GCL_";
        String res = "";
        for (int i = 0; i < var.length; i++) {
            String exprS = expr[i].toJava(nest, map);
            res += getPendingActions() + s.replaceFirst("__var__", decl + var[i]).
                    replaceFirst("__expr__", Matcher.quoteReplacement(exprS));
            map.put(var[i], tyKind);
        }
        return res + Syntax.toString(comment, "\n");
    }

    /**
     * Returns the GCL text of this declaration.
     */
    @Override
    public String toString() {
        String res = "";
        for (int i = 0; i < var.length; i++) {
            res += (i > 0 ? ", " : "") + var[i] + " := " + expr[i];
        }
        return (tyKind.getKind() == -1 ? "const " : "var ") + res + " : " + tyKind.getType();
    }

    /**
     * Checks each initial value against the declared type and enters the names into vars, so the
     * actions that follow in the same scope see them. A name already visible is reported.
     *
     * @param operators signature relation (signature of constructor functions included).
     * @param vars name relation; it is changed.
     * @param typeErrors relation of error detected until a given moment.
     */
    @Override
    public void checkType(Map<String, List<Signature>> operators,
                          Map<String, Decl.TyKind> vars,
                          List<String> typeErrors) {
        Type ty = tyKind.getType();
        // Array dimensions must be integer expressions.
        if (ty instanceof Type.Array) {
            for (int j = ((Type.Array) ty).getLevel() - 1; j >= 0; --j) {
                if (((Type.Array) ty).getArg(j) != null) {
                    ((Type.Array) ty).getArg(j).checkIntType(operators, vars, typeErrors, line);
                }
            }
        }
        for (int i = 0; i < var.length; i++) {
            expr[i].checkType(ty, operators, vars, typeErrors, line);
            if (vars.get(var[i]) != null) {
                typeErrors.add(Syntax.getString("msg.varError.doubleDef")
                               .replaceFirst("__name__", var[i])
                               .replaceFirst("__line__", line));
            }
            vars.put(var[i], tyKind);
        }
    }

    /**
     * Records the recursive calls made inside the initial values.
     *
     * @param fncName current function.
     * @param recursiveCalls recursive function calls relation.
     * @param assertionCalls assertion calls relation.
     */
    @Override
    public void checkRecursion(String fncName, Closure<String, String> recursiveCalls, Closure<String, String> assertionCalls){
        Expr.checkRecursion(expr, fncName, recursiveCalls);
    }

    /**
     * Kind and type of a name. The kind codes are:
     * -1 constant, 0 variable, 1 assignable local, 2 function or result, 3 user procedure,
     * 4 library operation, 6 quantified variable, 7 constructor, 8 'in' argument,
     * 9 'out' argument, 10 'in out' argument, 11 ADT field inside a constructor.
     */
    public static class TyKind implements Serializable {

        protected final int kind;

        protected final Type type;

        public TyKind(int kind, Type type) {
            this.kind = kind;
            this.type = type;
        }

        public int getKind() { return kind; }

        public Type getType() { return type; }

        /**
         * Equal kinds and equal types.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TyKind)) {
                return false;
            }
            TyKind tk = (TyKind) o;
            return kind == tk.kind && type.equals(tk.type);
        }

        /**
         * Types do not define hashCode, so only the kind is hashed.
         */
        @Override
        public int hashCode() { return kind; }
    }

    /**
     * Kind of a procedure, with the position of its result argument (-1 when it has none).
     */
    public static class ProcKind extends TyKind {

        private final int resultPos;

        public ProcKind(int kind, int resultPos) {
            super(kind, Type.VOID_TYPE);
            this.resultPos = resultPos;
        }

        /**
         * Kind of a procedure of the user (kind 3).
         */
        public ProcKind(int resultPos) {
            this(3, resultPos);
        }

        public int getResultPos() { return resultPos; }
    }

    /**
     * Kind of a data constructor (kind 7), with the names of its fields.
     */
    public static class ConstrKind extends TyKind {

        private final String[] argName;

        public ConstrKind(Type type, String[] argName) {
            super(7, type);
            this.argName = argName;
        }

        public String[] getArgName() { return argName; }
    }
}
