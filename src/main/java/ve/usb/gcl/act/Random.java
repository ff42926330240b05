package ve.usb.gcl.act;

import java.util.List;
import java.util.Map;

import ve.usb.gcl.Action;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.exp.Var;
import ve.usb.util.Closure;

/**
 * Assigns each listed variable its own Math.random() value, a double in [0.0, 1.0).
 */
public class Random extends Action {

    protected final Var[] var;
    protected final String line;

    public Random(List<Var> vars, String line) {
        // A null or empty list gives a zero-length array. The statement then emits only pending
        // actions and comments.
        if (vars != null && vars.size() > 0){
            this.var = new Var[vars.size()];
            vars.toArray(var);
        } else { this.var = new Var[0]; }
        this.line = line;
    }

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
        StringBuffer res = new StringBuffer();
        String spaces = Syntax.spaces(nest);
        // Each variable gets a separate call, so the values are independent draws.
        for (Var v: var){
            res.append(spaces)
                .append(v.toJava(nest + 1, map))
                .append(" = ")
                .append("Math.random();\n");
        }
        return getPendingActions()
                + res.toString()
                + Syntax.toString(comment, "\n");
    }

    public Var getVar(int index){
        return var[index];
    }

    public Var[] getVar(){ return var;}

    @Override
    public String toString() {
        return "random " + Syntax.toString(var, ",");
    }

    /**
     * Verify if the action satisfy the type constraints of the GCL language.
     *
     * @param operators signature relation (signature of constructor functions included).
     * @param vars name relation.
     * @param typeErrors relation of error detected until a given moment.
     */
    @Override
    public void checkType(Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars, List<String> typeErrors){
        // Every variable must be assignable and of double type. Errors are appended and checking
        // goes on, so one statement can report both problems for the same variable.
        for(int i = 0; i < var.length; i++){
            if(!var[i].isAssignable(vars, typeErrors)){
                typeErrors.add(Syntax.getString("msg.assign.var").replaceFirst("__var__", var[i].toString()).replaceFirst("__line__", line));
            }
            var[i].checkDoubleType(operators, vars, typeErrors, line);
        }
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
    }
}
