package ve.usb.gcl.exp;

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
import ve.usb.gcl.act.Cond;
import ve.usb.gcl.act.Decl;
import ve.usb.gcl.act.DoCases;
import ve.usb.util.Closure;
import ve.usb.util.IndentedBuffer;

/**Representa una expresión con pregunta por casos de acuerdo a la 
 * construcción
 * if expr matches
 *   pat1 -> exp1
 * | patn -> expn
 * fi
 */
public class IfCases extends Expr
{
    /**Expresión de la cual se discrimina */
    protected final Expr expr;

    /**Arreglo de clausulas */
    protected final Action.GuardExpr[] clause;

    /**Línea donde ocurre la expresión en el código fuente */
    protected final String line;

    /**Construye una expresión con pregunta por casos. 
     * @param expr  Expresión de la cual se discrimina.
     * @param clause Lista con las distintas clausulas con las que se compara
     * expr.
     * @param line Línea de la expresión en el código fuente.
     */
    public IfCases(Expr expr, List<Action.GuardExpr> clause, String line)
    {
        this.expr = expr;
        if(clause != null && clause.size() > 0)
        {
            this.clause = new Action.GuardExpr[clause.size()];
            clause.toArray(this.clause);
        }
        else
            this.clause = new Action.GuardExpr[0];
        this.line = line;
    }

    /**Devuelve la expresión de la cual se discrimina
     */
    public Expr getExpr()
        { return expr; }

    /**Devuelve la línea de la expresión en el archivo fuente
     */
    public String getLine()
        { return line; }

    /**Devuelve la i-ésima clausula
     * @param i Número de la clausula
     */
    public Action.GuardExpr getClause(int i)
        { return clause[i]; }
    
    /** Devuelve un arreglo con las clausulas */
    public Action.GuardExpr[] getClause()
        { return clause; }

    /**Indica el tipo de expresión de this
     * @param operators <b>HashMap</b> <String, List<Signature>> con los 
     * operadores del componente. La llave es el nombre el operador; el 
     * valor es la s signaturas de las cuales se puede encargar el  
     * operador.
     * @param vars <b>HashMap</b> <String,Decl> con los tipos de las 
     * variables en el ámbito de esta expresión.
     * @param typeErrors Lista <b>String</b> con los errores debidos a las 
     * incompatibilidades de tipos.
     */
    public Type getType(Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars, List<String> typeErrors)
    {
        Type ty = expr.getType(operators, vars, typeErrors);
        // clause[0] fixes the result type; the constructor turns a null or empty list into a
        // zero-length array, so at least one clause is required here.
        Action.GuardExpr cls = clause[0];
        // Each clause is checked against its own copy of vars, so names bound by one pattern never
        // reach another clause or the caller's map.
        Map<String, Decl.TyKind> newVars = new HashMap<String, Decl.TyKind>(vars);

        cls.getGuard().checkPatternType(ty, operators, newVars, typeErrors, line);
        type = cls.getExpr().getType(operators, newVars, typeErrors);

        for(int i = 1; i < clause.length; i++)
        {
            cls = clause[i];
            newVars = new HashMap<String, Decl.TyKind>(vars);
            cls.getGuard().checkPatternType(ty, operators, newVars, typeErrors, cls.getLine());
            // Later clause expressions must match the first clause's type rather than contribute
            // their own.
            cls.getExpr().checkType(type, operators, newVars, typeErrors, cls.getLine());
        }
        return type;
    }
    
    /**Obtiene el código en Java de this.
     */
    public String toJava(int nest, Map<String, Decl.TyKind> map)
    {
        // Two counter values are taken: with count at 4 the result variable is __result4 and the
        // pattern variable __Pat5. String concatenation evaluates left to right, so pending
        // actions are read once before expr is translated and again after it.
        String actS = "", label = (count++)+"", labelS = (count++) + "",
            	localVar = "__C" + labelS, patVar = "__Pat" + labelS,
                pendS =	Action.getPendingActions() + 
                		"\t final " + expr.getType().toJava() + 
                		" " + patVar + " = " + expr.toJava(nest, map) + ";" +
                		Action.getPendingActions() + "\t " + getType().toJava() + 
                		" __result" + label + ";";

        List<String> tests = new ArrayList<String>(),
            		decls = new ArrayList<String>();
        int localNest = nest + 2;
        Map<String, Decl.TyKind> newMap;
        String pat = Syntax.getString("pattern.do.multiple"),
            singleCase = Syntax.getString("pattern.do.oneCase"),
            patp = Syntax.getString("pattern.do.multiple.p"),
            res = "\n" + Syntax.spaces(localNest) + "__rest__",
            pendingS, guardS;

        // Generamos el código Java que asigna el resultado
        // en cada una de las clausulas.
        for(int i = 0; i < clause.length; i++)
        {
            // Inicializamos.
            newMap = new HashMap<String, Decl.TyKind>(map);
            tests.clear();
            decls.clear();

            // Este es el patrón del caso i.
            DoCases.patternToJava(patVar, clause[i].getGuard(), tests, decls, localNest, newMap);
            // A pattern with no tests joins to the guard "true".
            guardS = Syntax.toString(tests, "", " && ", "", "true");
            pendingS = Action.getPendingActions();
            actS = "\t" + "__result" + label + " = " + clause[i].getExpr().toJava(localNest + 2, newMap, true) + ";";
            // Estas dos sentencias arreglan la indentación
            actS = (Syntax.toString(decls, "") + Action.getPendingActions() + actS).replaceAll("\t", "\n" + Syntax.spaces(localNest));
            //Si esta es la última cláusula
            if(i + 1 == clause.length)
            {
                pat = Syntax.getString("pattern.ifCase.lastCase");
                String indexS = Component.addAssertMessage(Syntax.getString("pattern.assert.guards").replaceFirst("__line__", line)) + "";
                // The generated pieces are quoted as replaceFirst replacements, so any '$' or '\'
                // inside them stays as it is.
                res = res.replaceFirst("__rest__", Matcher.quoteReplacement(pat.replaceAll("\t", "\n" + Syntax.spaces(localNest)).replaceFirst("__pending__", Matcher.quoteReplacement(pendingS))
                    .replaceFirst("__guard__", Matcher.quoteReplacement(guardS)).replaceFirst("__index__", Matcher.quoteReplacement(indexS)).replaceFirst("__body__", Matcher.quoteReplacement(actS)).replaceFirst("__line__", line)));
                continue;
            }

            // Si no es la última cláusula, hay que hacer todos los tests.
            // Si hay acciones pendientes, no se puede colapsar un caso con el siguiente.
            if(pendingS.length() > 0)
            {
                res = res.replaceFirst("__rest__", Matcher.quoteReplacement(patp.replaceAll("\t", "\n" + Syntax.spaces(localNest)).replaceFirst("__pending__", Matcher.quoteReplacement(pendingS)).replaceFirst("__guard__", Matcher.quoteReplacement(guardS)).replaceFirst("__body__", Matcher.quoteReplacement(actS))));
                // Each clause emitted with pending actions nests the next one two spaces deeper.
                localNest += 2;
                continue;
            }

            // Si no hay acciones pendientes, se puede colapsar este caso con el siguiente.
            if(tests.size() == 0)
            {
                // A pattern with no tests always matches, so its body closes the chain and later
                // clauses are not generated.
                res = res.replaceFirst("__rest__", Matcher.quoteReplacement("{" + "\t" + actS + "\t}\n"));
                break;
            }

            res = res.replaceFirst("__rest__", Matcher.quoteReplacement(pat.replaceAll("\t", "\n" + Syntax.spaces(localNest)).replaceFirst("__guard__", Matcher.quoteReplacement(guardS)).replaceFirst("__body__", Matcher.quoteReplacement(actS))));
        }

        // A placeholder still present means no clause closed the chain; it is filled with the code
        // for a guard check on FALSE at this line.
        if(res.indexOf("__rest__") >= 0)
        {
            String close = (new Cond.IfGuardCheck(Bool.FALSE, line)).toJava(nest, map, false);
            res = res.replaceFirst("__rest__", Matcher.quoteReplacement(close));
        }

        // The whole construct, with previously queued actions appended after it, becomes a pending
        // action; the caller only receives the result variable name, which is read after that code
        // runs.
        Action.addPendingAction((pendS + res).replaceAll("\t", 
        	"\n" + Syntax.spaces(nest)) + Action.getPendingActions());
        return " __result" + label;
    }

    /**Obtiene la expresión en un formato <b> String </b> que puede ser
     * procesado por el parser del compilador.
     */
    public String toString()
        { return "if " + expr + " matches " + Syntax.toString(clause, " | ") + " fi"; }
    
    /** Devuelve la expresión en código GCL indentado en el buffer buff.
     */
    public IndentedBuffer toIndentedString(IndentedBuffer buff)
    {
        buff.openLevel("if ", " matches ", "fi", "");
        expr.toIndentedString(buff).openLevel("", " | ","","");
    
        for(Action.GuardExpr e : clause)
        {
            buff.openLevel(""," -> ","","");
            e.getGuard().toIndentedString(buff);
            e.getExpr().toIndentedString(buff);
            buff.closeLevel();
        }
        return buff.closeLevel();
    }

    @Override
    public boolean equals(Object o)
    {
        // Clauses are compared pairwise in order; the source line is ignored.
        if(o != null && o instanceof IfCases)
        {
            IfCases e = (IfCases)o;
            if(clause.length != e.clause.length)
                return false;
            for(int i = 0; i < clause.length; i++)
                if(!clause[i].getGuard().equals(e.clause[i].getGuard()) ||
                   !clause[i].getExpr().equals(e.clause[i].getExpr()))
                    return false;
            return expr.equals(e.expr);
        }
        else
            return false;
    }

    /** Verifica recursivamente que no haya llamadas recursivas en esta expresión
     * a la función fncName.
     * @param fncName Nombre de la función a comparar.
     * @param calls Cierre transitivo de las llamadas entre funciones.
     */
    public void checkRecursion(String fncName, Closure<String, String> calls)
    {
        // Patterns are not checked, only the discriminant and each clause's expression.
        expr.checkRecursion(fncName, calls);
        for(Action.GuardExpr e : clause)
            e.getExpr().checkRecursion(fncName, calls);
    }

    /**
     * This expression is never rewritten by subst or repl; both always throw the shared exception.
     */
    public Expr subst(String[]var, Expr[]exp)
        throws IdentityException
        { throw IdentityException.I; }

    public Expr repl(Expr term, Expr replacement)
        throws IdentityException
        { throw IdentityException.I; }
}
