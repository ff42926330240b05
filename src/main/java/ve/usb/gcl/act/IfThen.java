package ve.usb.gcl.act;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.util.Closure;

/**
 * A two-branch conditional. Each branch is wrapped in a Sequence so it acts as a single Action.
 */
public class IfThen extends Action {

    /**
     * Line in which te statement begins.
     */
    private String line;

    /**
     * Expression to check.
     */
    private Expr expr;

    /**
     * Positive code to execute.
     */
    private Action posCase;

    /**
     * Negative code to execute.
     */
    private Action negCase;

    /**
     * Create an '<code>ifThen</code>' statement.
     *
     * @param expr boolean expression to check.
     * @param posCase list of actions to execute if the expression is true.
     * @param negCase list of actions to execute if the expression is false.
     * @param line line in which te statement begins.
     */
    public IfThen(Expr expr, List<Action> posCase, List<Action> negCase, String line) {
        this.expr = expr;
        this.posCase = new Sequence(posCase);
        this.negCase = new Sequence(negCase);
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

        // The condition is translated first so that getPendingActions, read next, already holds
        // anything it produced, and that code lands before the if.
        String condS = expr.toJava(nest, map);
        // Branches are generated at nest + 2 with braces off, because the template supplies the
        // block structure. Attached comments follow the statement.
        return getPendingActions()
            + Syntax.getString("pattern.ifThenElse")
                .replaceAll("\t", "\n"+ Syntax.spaces(nest))
                .replaceFirst("__cond__", Matcher.quoteReplacement(condS))
                .replaceFirst("__posCase__", Matcher.quoteReplacement(posCase.toJava(nest + 2, map, false)))
                .replaceFirst("__negCase__", Matcher.quoteReplacement(negCase.toJava(nest + 2, map, false)))
            + Syntax.toString(comment, "\n");
    }

    /**
     * Returns a textual representation of this statement.
     * All pending actions are already introduced by this representation.
     *
     * @return a textual representation of this statement.
     */
    @Override
    public String toString() {
        return "if "+ expr + " then " + posCase + " else " + negCase + " fi";
    }

    /**
     * Returns the string of the line in which the statement begins.
     */
    public String getLine() { return line; }

    /**
     * Returns the expression of this statement.
     */
    public Expr getExpr() { return expr; }

    /**
     * Verify if the action satisfy the type constraints of the GCL language.
     *
     * @param operators signature relation (signature of constructor functions included).
     * @param vars name relation.
     * @param typeErrors relation of error detected until a given moment.
     */
    @Override
    public void checkType(Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars, List<String> typeErrors){
        // Both branches are checked in the same scope as the enclosing statement.
        expr.checkBooleanType(operators, vars, typeErrors, line);
        posCase.checkType(operators, vars, typeErrors);
        negCase.checkType(operators, vars, typeErrors);
    }

    /**
     * Positive case of the action.
     */
    public Action getPosCase() { return posCase; }

    /**
     * Negative case of the action.
     */
    public Action getNegCase() { return negCase; }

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
        expr.checkRecursion(fncName, recursiveCalls);
        posCase.checkRecursion(fncName, recursiveCalls, assertionCalls);
        negCase.checkRecursion(fncName, recursiveCalls, assertionCalls);
    }
}
