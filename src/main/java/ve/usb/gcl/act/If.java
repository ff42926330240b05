package ve.usb.gcl.act;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.exp.Bool;
import ve.usb.util.Closure;

/**
 * Compiles an 'if-fi' with boolean guards into a chain of Java if/else, each clause nested in the
 * previous one's else branch.
 */
public class If extends Action {

    /**
     * Clauses of the 'if' statement.
     */
    private final Action.GuardClause[] clause;

    /**
     * Line in which te statement begins.
     */
    private String line;

    /**
     * Create an '<code>if-fi</code>' statement.
     *
     * @param clauses list of clauses, each with a guard and the actions
     *   to execute if the guard is satisfied.
     * @param line line in which the statement begins.
     */
    public If(List<Action.GuardClause> clauses, String line) {
        // A null or empty clause list becomes a zero-length array.
        if (clauses != null && clauses.size() > 0){
            this.clause = new Action.GuardClause[clauses.size()];
            clauses.toArray(clause);
        } else { this.clause = new Action.GuardClause[0]; }
        this.line = line;
    }

    /**
     * Returns a clause from a 'do' or 'if' statement.
     *
     * @param index index of the required clause.
     * @return a clause from a 'do' or 'if' statement.
     */
    public Action.GuardClause getClause(int index) { return clause[index]; }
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

        String actS = ""; // Body of the 'case' alternative.

        // Pending actions read before the loop are emitted ahead of the whole chain.
        String pendS = getPendingActions();
        int localNest = nest + 2;
        String pat = Syntax.getString("pattern.do.multiple");
        String patp = Syntax.getString("pattern.do.multiple.p");
        // res always holds one __rest__ placeholder, which each clause replaces with its code
        // followed by a new placeholder.
        String res = "\n" + Syntax.spaces(localNest) + "__rest__";

        for(int i = 0; i < clause.length; i++) {

            Expr guard = clause[i].getGuard();

            actS = clause[i].getBody().toJava(localNest + 2, map, true);
            // The last guard goes through Cond.IfGuardCheck inside the last-case template instead
            // of a plain test.
            if((i + 1) == clause.length) {
                final String lastCasePat = Syntax.getString("pattern.if.lastCase");
                final String checkS = (new Cond.IfGuardCheck(guard, line))
                                        .toJava(localNest, map, false);
                res = res.replaceFirst("__rest__", Matcher.quoteReplacement(lastCasePat
                        .replaceAll("\t", "\n"+ Syntax.spaces(localNest))
                        .replaceFirst("__check__", Matcher.quoteReplacement(checkS))
                        .replaceFirst("__body__", Matcher.quoteReplacement(actS))));
            } else {
                String guardS = guard.toJava(localNest, map);
                // Pending actions produced by translating this guard must run before it is tested.
                // The template with a pending slot opens one more block, hence localNest += 2.
                String pendingS = getPendingActions();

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
        }

        // If a placeholder remains, for example with no clauses, it is replaced by a guard check
        // on false.
        if(res.indexOf("__rest__") >= 0) {
            final String close = (new Cond.IfGuardCheck(Bool.FALSE, line))
                                    .toJava(nest, map, braces);
            res = res.replaceFirst("__rest__", close);
        }
        return pendS + res;
    }

    /**
     * Returns a textual representation of this statement.
     * All pending actions are already introduced by this representation.
     *
     * @return a textual representation of this statement.
     */
    @Override
    public String toString() {
        return "if " + Syntax.toString(clause, " | ") + " fi";
    }

    /**
     * Returns the string of the line in which the statement begins.
     */
    public String getLine() { return line; }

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
        // Guards record their calls in recursiveCalls, not assertionCalls.
        for(int i = 0; i < clause.length; i++) {
            clause[i].getGuard().checkRecursion(fncName, recursiveCalls);
            clause[i].getBody().checkRecursion(fncName, recursiveCalls, assertionCalls);
        }
    }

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
        for(int i = 0; i < clause.length; i++) {
            Action.GuardClause cls = clause[i];

            // All clauses share the same scope map. Boolean guards add no bindings, unlike the
            // patterns in DoCases.
            cls.getGuard().checkBooleanType(operators, vars, typeErrors, line);
            cls.getBody().checkType(operators, vars, typeErrors);
           
        }
    }
}
