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
import ve.usb.gcl.exp.Bool;
import ve.usb.gcl.exp.Int;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.Real;
import ve.usb.gcl.exp.Str;
import ve.usb.gcl.exp.Var;
import ve.usb.util.Closure;

/**
 * Compiles an 'if-fi' or 'do-od' statement whose guards are patterns matched against one
 * expression. A 'do-od' also carries an invariant and a bound.
 */
public class DoCases extends Action {

    /**
     * Clauses of the 'if' or "do' statement.
     */
    protected final Action.GuardClause[] clause;

    /**
     * Expression to match.
     */
    protected final Expr expr;

    /**
     * Line in which te statement begins.
     */
    protected final String line;

    /**
     * Indicates if the statement is an iterator or not.
     */
    protected final boolean iterator;

    /**
     * Invariant used in an iterator.
     */
    private Expr inv;

    /**
     * Bound used in an iterator.
     */
    protected List<Expr> bound;

    // set in checkType
    protected List<Type> boundTypes;
    

    /**
     * Create an '<code>if-fi</code>' or '<code>do-od</code>' statement.
     *
     * @param iterator indicates if the statement is a '<code>do-od</code>'
     * @param expr expression to match
     * @param invariant pair with the invariant expression and the bound.
     * @param clauses clauses of the statement.
     * @param line line in which the statement begins.
     */
    public DoCases(boolean iterator, Expr expr,
                   Syntax.Pair<Expr, List<Expr>> invariant, List<Action.GuardClause> clauses, String line) {
        this.iterator = iterator;
        this.expr = expr;
        this.inv = invariant.getX();
        this.bound = invariant.getY();
        // A null or empty clause list becomes a zero-length array, so the loops over clause need
        // no null check.
        if (clauses != null && clauses.size() > 0){
            this.clause = new Action.GuardClause[clauses.size()];
            clauses.toArray(clause);
        } else { this.clause = new Action.GuardClause[0]; }
        this.line = line;
    }

    /**
     * Builds a statement with no invariant and no bound. If this form is used for a 'do-od',
     * checkType reports the missing bound.
     */
    public DoCases(boolean iterator, Expr expr, List<Action.GuardClause> clauses, String line) {
        this(iterator, expr, new Syntax.Pair<Expr, List<Expr>>(null, null), clauses, line);
    }

    /**
     * Returns a clause from a 'do' or 'if' statement.
     *
     * @param index index of the required clause.
     * @return a clause from a 'do' or 'if' statement.
     */
    public Action.GuardClause getClause(int index) { return clause[index]; }

    /**
     * Translates one pattern into Java. Tests that must all hold go to tests, and bindings for
     * pattern variables go to decls. pVar is the Java expression for the value matched at this
     * depth. map gains the new bindings, so callers pass a copy for each clause.
     */
    public static void patternToJava(String pVar, Expr pat,
                                     List<String> tests, List<String> decls,
                                     int nest, Map<String, Decl.TyKind> map) {
        // A literal pattern becomes a single equality test and binds nothing. Strings are compared
        // with equals, the other literals with ==.
        if(pat instanceof Str) {
            tests.add("(" + pVar + ".equals(" + pat.toJava(nest, map) + "))");
            return;
        }
        if(   pat instanceof Bool
           || pat instanceof Int
           || pat instanceof Real ) {
            tests.add("(" + pVar + " == " + pat.toJava(nest, map) + ")");
            return;
        }

        if(pat instanceof Var) {
            Var v = (Var) pat;
            Decl.TyKind tk = map.get(v.getName());

            // A name not yet in map is a fresh binding. It adds no test and declares GCL_<name>
            // initialised from pVar. A repeated name would then reach the assertion below, so type
            // checking is expected to reject it first.
            if(tk == null) {
                // Anonymous variables bind nothing and add no test.
                if(!v.isAnonymous()) {
                    decls.add(Syntax.getString("pattern.doCases.subPat")
                              .replaceAll("__type__", v.getType().toJava())
                              .replaceFirst("__var__", "GCL_" + v.getName())
                              .replaceFirst("__expr__", pVar));
                    map.put(v.getName(), new Decl.TyKind(1, v.getType()));
                }
                return;
            }
            // Kind -1 marks a name already in scope, and the pattern compares against its current
            // value. Base types use ==; other types use equals.
            if(tk.getKind() == -1) {
                if(tk.getType() instanceof Type.Base) {
                    tests.add("(" + pVar + " == " + v.getName() + ")");
                } else {
                    tests.add("(" + pVar + ".equals(" + v.getName() + "))");
                }
                return;
            }
            assert tk instanceof Decl.ConstrKind :
                "DoCases -- Error interno -- Variable " + pat + " m\u00faltiplemente declarada, debi\u00f3 ser verificado antes.";

            // Any other known name must be a nullary constructor, matched by an instanceof test on
            // the nested class named after it.
            tests.add("(" + pVar + " instanceof " + ((Type.Con) v.getType()).getName() + "." + v.getName() + ")");
            return;
        }

        assert pat instanceof Op :
            "DoCases -- Error interno -- Caso inv\u00e1lido de patr\u00f3n";

        // A constructor application adds a class test, then matches each argument through a cast
        // to that class, reading the field named in argName. Example: Cons(x, xs) on __Pat3 adds
        // "(__Pat3 instanceof T.Cons)" and matches x against "((T.Cons)__Pat3).<argName[0]>"; for
        // an instance such as T(int) the cast is to T.Cons<Integer>.
        // Tests are joined with &&, so the instanceof test comes first and guards the casts.
        Op op = (Op) pat;

        Decl.TyKind tk = map.get(op.getGclName());
        assert tk != null && tk instanceof Decl.ConstrKind :
            "DoCases -- Error interno -- Constructor inv\u00e1lido";

        String[] argName = ((Decl.ConstrKind) tk).getArgName();
        String consName = ((Type.Con) op.getType()).getName() + "." + op.getGclName();
        tests.add("(" + pVar + " instanceof " + consName + ")");

        String newPVar = "((" + consName + op.getType().argsToJava(new StringBuffer()) + ")" + pVar + ")";

        for(int i = 0; i < op.getArity(); i++) {
            patternToJava(newPVar + "." + argName[i], op.getArg(i), tests, decls, nest, map);
        }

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

        String pendingS = ""; // Pending actions in multiple guards.
        String guardS = ""; // Guard of one alternative.
        String actS = ""; // Body of the 'case' alternative.

        /* 'do' - 'od' alternative --------------------------------------------
         *   invS -> invariant                                 Comment in Java.
         *   boundDeclS -> bound declaration                   Extra statements.
         *   pendS -> initialization of pending actions        Extra statements.
         *   pat -> pattern in while "(...)"; includes guard and pending actions.
         *   body -> statements to execute; may contain transformation code.
         *   postS -> code around the body
         *-------------------------------------------------------------------*/
        String labelS = (Expr.count++) + "";
        // The unit's counter, shared with IfCases, gives each statement a distinct suffix. Example:
        // suffix 7 gives label do7, bound variable __C7 and matched value __Pat7.
        String localVar = "__C" + labelS;
        String patVar =  "__Pat" + labelS;
        String invS = (inv == null)? "" : inv.toString();
        String pendS = "";
        String boundS = "";
  

        // For a loop, the invariant assertion is placed in pendS ahead of the evaluation of the
        // matched expression.
        if(iterator){
            pendS = (new Cond(inv, line) {
                @Override
                public String getMessage() {
                    return Syntax.getString("pattern.assert.msg.inv")
                        .replaceFirst("__line__", getLine() + "")
                        .replaceFirst("__inv__", getPred().toString().replace("$", "\\$"));
                }
            }).toJava(nest, map, true);
        }
        // The matched expression is evaluated once into patVar, so every clause tests the same
        // value.
        pendS += "\t" + expr.getType().toJava() + " " + patVar + "=" + expr.toJava(nest, map) + ";"
            + getPendingActions();

        String boundDeclS = "";
        String postS= "";

        if(iterator){
            // A single bound term is stored as is in __C<n>. Several terms are packed into one
            // well-founded array. boundS keeps the source text for the assertion message.
            if(bound.size() == 1) {
                List<Syntax.Pair<String, Expr>> inits = new ArrayList<>();
                Expr e = bound.get(0);
                inits.add(new Syntax.Pair(localVar, e));
                boundDeclS = new Decl(new Decl.TyKind(-1, e.getType()),
                                      inits, line).toJava(nest, map, true);
                boundS = e.toString();
            } else {
                List<Syntax.Pair<String, Expr>> inits = new ArrayList<>();
                inits.add(new Syntax.Pair(localVar, new Array(Cond.fixWF(bound, line),
                                                       Type.WELLFOUNDED_ARRAY_TYPE, line)));
                boundDeclS = new Decl(new Decl.TyKind(-1, Type.WELLFOUNDED_ARRAY_TYPE),
                                      inits, line).toJava(nest, map, true);
                boundS = Syntax.toString(bound, ", ");
            }

            // postS checks the predicate Cond.mkPred builds from the invariant and the bound saved
            // in localVar. is and bs are final copies so the anonymous class can quote them.
            final Expr post  = Cond.mkPred(inv, localVar, bound, line);
            final String is = invS;
            final String bs = boundS;
            postS = (new Cond(post, line) {
                @Override
                public String getMessage(){
                    return Syntax.getString("pattern.assert.msg.boundDec")
                        .replaceFirst("__line__", getLine() + "")
                        .replaceFirst("__inv__", is.replace("$", "\\$"))
                        .replaceFirst("__original__", bs.replace("$", "\\$"));
                }
            }).toJava(nest, map, true);
        }

        // Each clause is nested in the previous one's else branch. res always ends in exactly one
        // __rest__ placeholder, which the next clause replaces. localNest grows only when pending
        // actions open an extra block.
        int localNest = nest + 2;
        String pat = Syntax.getString("pattern.do.multiple");
        Syntax.getString("pattern.do.oneCase");
        String patp = Syntax.getString("pattern.do.multiple.p");
        String res = "\n" + Syntax.spaces(localNest) + "__rest__";

        for(int i = 0; i < clause.length; i++) {

            // Each clause works on its own copy of the map, so its pattern bindings reach neither
            // other clauses nor the enclosing scope.
            final Map<String, Decl.TyKind> newMap = new HashMap<>(map);
            List<String> tests = new ArrayList<String>();
            List<String> decls = new ArrayList<String>();

            patternToJava(patVar, clause[i].getGuard(), tests, decls, localNest, newMap);

            guardS = Syntax.toString(tests, "", " && ", "", "true");
            pendingS = getPendingActions();
            actS = clause[i].getBody().toJava(localNest + 2, newMap, true);
            // Pattern variable declarations go at the start of the body.
            actS = Syntax.toString(decls, "")
                .replaceAll("\t", "\n"+ Syntax.spaces(localNest))
                + getPendingActions() + actS;

            // For 'if-fi' the last clause uses the last-case template, with an index from
            // Component.addAssertMessage for the guard-failure message.
            if((!iterator) && i + 1 == clause.length) {
                final String lastCasePat = Syntax.getString("pattern.ifCase.lastCase");
                final String indexS = Component.addAssertMessage(
                        Syntax.getString("pattern.assert.guards")
                                .replaceFirst("__line__", line)) + "";

                res = res.replaceFirst("__rest__", Matcher.quoteReplacement(lastCasePat
                        .replaceAll("\t", "\n"+ Syntax.spaces(localNest))
                        .replaceFirst("__pending__", Matcher.quoteReplacement(pendingS))
                        .replaceFirst("__guard__", Matcher.quoteReplacement(guardS))
                        .replaceFirst("__index__", indexS)
                        .replaceFirst("__body__", Matcher.quoteReplacement(actS))
                        .replaceFirst("__line__", line)));
                break; // last clause ---------
            }    
            if(pendingS.length() > 0) {
                res = res.replaceFirst("__rest__", Matcher.quoteReplacement(
                        patp.replaceAll("\t", "\n"+Syntax.spaces(localNest))
                        .replaceFirst("__pending__", Matcher.quoteReplacement(pendingS))
                        .replaceFirst("__guard__", Matcher.quoteReplacement(guardS))
                        .replaceFirst("__body__", Matcher.quoteReplacement(actS))));
                localNest += 2;
            } else {
                // A clause with no tests always matches. In a loop that could never exit, so
                // generation stops and returns a marker string instead of code. In an 'if' it ends
                // the chain, and later clauses are not emitted.
                if(tests.size() == 0) {
                    if(iterator) {
                        System.err.println(Syntax.getString("msg.infiniteLoop")
                                                .replaceFirst("__line__", line));
                        return "><Infinite loop detected during compilation><";
                    }
                    res = res.replaceFirst("__rest__", Matcher.quoteReplacement("{\t" + actS + "\t}\n"));
                    break;
                } else {
                    res = res.replaceFirst("__rest__", Matcher.quoteReplacement(
                        pat.replaceAll("\t", "\n"+Syntax.spaces(localNest))
                        .replaceFirst("__guard__", Matcher.quoteReplacement(guardS))
                        .replaceFirst("__body__", Matcher.quoteReplacement(actS))));
                }
            }
        }

        // The placeholder left after the last clause becomes a labelled break, so the loop ends
        // when no clause matches.
        if(iterator) { // 'do-od' loop ---------
            res = res.replaceFirst("__rest__", "break " + "do" + labelS + ";\n");

            return Syntax.getString("pattern.do.head.multiple").replaceFirst("__label__", labelS)
                       .replaceFirst("__pat__", Matcher.quoteReplacement(pendS))
                       .replaceFirst("__action__", Matcher.quoteReplacement(boundDeclS + res + postS));
        }

        // If a placeholder is still there, for example with no clauses, it is replaced by a guard
        // check on false.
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
        if(iterator) {
            String invS = inv != null? "{inv " + inv + "} " : "";
            String boundS = bound != null? Syntax.toString(bound, "{bound ", ",", "} ", "") : "";
            return invS + boundS
                   + "do " + Syntax.toString(clause, " | ") + " od";
        }
        return "if " + Syntax.toString(clause, " | ") + " fi";
    }

    /**
     * Returns the expression to match.
     */
    public Expr getExpr() { return expr; }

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


        if(inv != null) {
            inv.checkBooleanType(operators, vars, typeErrors, line);
        }

        // A 'do-od' without a bound is reported, and boundTypes then stays null.
        if(iterator) {
            if(bound == null) {
                typeErrors.add(Syntax.getString("msg.bound.missing.do")
                               .replaceFirst("__line__", line));
            } else {
                boundTypes = Cond.checkBoundType(bound, operators, vars, typeErrors, line);
            }
        }


        // The matched expression's type is computed once, and every pattern is checked against it.
        Type ty = expr.getType(operators, vars, typeErrors);

        for(int i = 0; i < clause.length; i++) {
            Action.GuardClause cls = clause[i];

            // Pattern variables are added only to a per-clause copy, so they are visible in that
            // clause's body alone.
            Map<String, Decl.TyKind> newVars = new HashMap<String, Decl.TyKind>(vars);
            cls.getGuard().checkPatternType(ty, operators, newVars, typeErrors, cls.getLine());

            // A bare variable as the last loop guard is reported as an infinite loop. A nullary
            // constructor is not a variable: it adds a test.
            if(iterator && i + 1 == clause.length && cls.getGuard() instanceof Var
               && operators.get(((Var) cls.getGuard()).getName()) == null) {
                typeErrors.add(Syntax.getString("msg.infiniteLoop")
                               .replaceFirst("__line__", cls.getLine()));
            }

            cls.getBody().checkType(operators, newVars, typeErrors);
        }
    }

    /**
     * Indicates if the statement is an iterator or not.
     */
    public boolean isIterator() { return iterator; }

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
        // The invariant and bound record calls in assertionCalls. The matched expression and the
        // bodies record them in recursiveCalls. Guard patterns are not visited.
        if(inv != null){ inv.checkRecursion(fncName, assertionCalls); }
        if(bound != null){ Expr.checkRecursion(bound, fncName, assertionCalls); }
        expr.checkRecursion(fncName, recursiveCalls);

        for(int i = 0; i < clause.length; i++) {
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

    /**
     * Returns the types of the bound expression.
     * The types are filled up in the <code>checkType</code> method.
     */
    public List<Type> getBoundTypes(){ return boundTypes; }
}
