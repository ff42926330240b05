/*
 * Holds a range-driven loop: an optional invariant, loop variable names, boolean range expressions
 * and a body of actions. checkType checks the invariant with the shared Cond.isCond flag set, then
 * binds the loop variables as integers in a copied scope where the ranges and body are checked.
 */
package ve.usb.gcl.act;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Type;
import ve.usb.util.Closure;

public class DoRange extends Action {

    protected final List<String> vars; 
    protected final List<Expr> ranges;
    protected final List<Action> body;
    protected final String line;
    private Expr inv;
    private List boundTypes;

    public DoRange(Expr invariant, List<String> vars, List<Expr> ranges, List<Action> body,
                    String line) {
        this.inv = invariant;
        this.vars = vars;
        this.ranges = ranges;
        this.body = body;
        this.line = line;
    }

    @Override
    public void checkRecursion(String fncName, Closure<String, String> recursiveCalls, Closure<String, String> assertionCalls) {

    }

    @Override
    public void checkType(Map<String, List<Signature>> operators,
                          Map<String, Decl.TyKind> vars, List<String> typeErrors) {
        if (inv != null){
            // Saves the shared flag before setting it; the finally restores it even if checking
            // throws, so later checks see the caller's value.
            boolean cnd = Cond.isCond;
            Cond.isCond = true;
            try{
                inv.checkBooleanType(operators, vars, typeErrors, line);
            } finally {
                Cond.isCond = cnd;
            }
        }
        // Copying the map keeps the loop variables local to this statement, leaving the caller's
        // scope unchanged. Each name gets kind 1 and integer type.
        vars = new HashMap<String, Decl.TyKind>(vars);
        for (String name: this.vars){
            vars.put(name, new Decl.TyKind(1, Type.INT_TYPE));
        }
        // Ranges are checked after binding, so a range such as i < n sees i as an integer.
        for (Expr range: ranges){
            range.checkBooleanType(operators, vars, typeErrors, line);
        }
        for (Action act: body){
            act.checkType(operators, vars, typeErrors);
        }
    }

    @Override
    public String toJava(int nest, Map<String, Decl.TyKind> map, boolean braces) {
        return null;
    }
    
    @Override
    public String toString() {
        return null;
    }

    public List<String> getVars() { return vars; }

    public List<Expr> getRanges() { return ranges; }

    public List<Action> getBody() { return body; }

    public String getLine() { return line; }

    public Expr getInv() { return inv; }

    public List getBoundTypes() { return boundTypes; }
}
