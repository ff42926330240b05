package ve.usb.gcl.act;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.util.Closure;

/**
 * Returns from a function, emitting the postcondition and ADT invariant checks before the value is
 * returned.
 */
public class Return  extends Action {

    /**
     * Name of the current function.
     */
    protected final String fnName;

    /**
     * Expression to return.
     */
    protected final Expr value;

    /**
     * Type of the current function.
     */
    protected final Decl.TyKind fnTK;

    /**
     * Post condition of the current function.
     */
    protected final Cond post;

    /**
     * Line in which this check appeared.
     */
    protected final String line;

    private Cond.ADTInvCheck inv;

    public Return(Decl.TyKind fnTK, String fnName, Expr value, Expr post, Cond.ADTInvCheck inv, String line) {
        this.fnName = fnName;
        this.fnTK = fnTK;
        this.value = value;
        // A null post expression means no postcondition check is generated.
        this.post = post != null? new Cond.PostconditionCheck(post, line) : null;
        this.inv = inv;
        this.line = line;
    }

    public String getFnName(){return fnName;}
    public Expr getValue(){return value;}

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
        // The value is translated before fnName is added to map. The put changes the caller's map,
        // so the function name stays bound to fnTK for the checks and for later code.
        String valueS = value.toJava(nest + 2, map);
        map.put(fnName, fnTK);

        // __name__ is replaced with replaceAll, so the template may use the function name several
        // times.
        String pat = Syntax.getString("pattern.return");
        // The invariant check is emitted only together with a postcondition. With no
        // postcondition, __post__ becomes empty.
        return getPendingActions()
               + (pat.replaceAll("\t", "\n"+Syntax.spaces(nest))
               .replaceFirst("__type__", fnTK.getType().toJava())
               .replaceAll("__name__", fnName)
               .replaceFirst("__post__",post == null? "": Matcher.quoteReplacement(
                    post.toJava(nest, map, braces)+(inv == null? "":inv.toJava(nest, map, false))))
               .replaceFirst("__result__", Matcher.quoteReplacement(valueS)))
               + Syntax.toString(comment, "\n");
    }

    /**
     * Returns the type of the current function.
     */
    public Decl.TyKind getFnTK(){ return fnTK; }

    /**
     * Appends a Return to body, creating a list when body is null. A given list is changed in
     * place and returned.
     */
    public static List<Action> addReturn(Decl.TyKind tk, String name, List<Action> body,
                Expr value, Expr post, Cond.ADTInvCheck inv, String line) {
        Return r = new Return(tk, name, value, post, inv, line);
        if(body == null) { body = new ArrayList<Action>(); }
        body.add(r);
        return body;
    }

    /**
     * Returns the post condition of this return action.
     */
    public Cond getPost() { return post; }

    /**
     * Returns a textual representation of this return action.
     */
    @Override
    public String toString() { return ">> " + value; }

    /**
     * Verify if the action satisfy the type constraints of the GCL language.
     *
     * @param operators signature relation (signature of constructor functions included).
     * @param vars name relation.
     * @param typeErrors relation of error detected until a given moment.
     */
    @Override
    public void checkType(Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars, List<String> typeErrors){
        // The returned value must have the type of the function.
        if(value != null){ value.checkType(fnTK.getType(), operators, vars, typeErrors, line); }
    }

    /**
     * Returns the string of the line in which the statement begins.
     */
    public String getLine(){return line;}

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
        if(post != null){ post.checkRecursion(fncName, recursiveCalls, assertionCalls); }
        if(value != null){ value.checkRecursion(fncName, recursiveCalls); }
    }

    /**
     * Returns the invariant check.
     *
     * @return invariant check.
     */
    public Cond.ADTInvCheck getInv() {
        return inv;
    }
}
