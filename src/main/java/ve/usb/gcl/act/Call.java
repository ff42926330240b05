package ve.usb.gcl.act;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Component;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.SubProgram;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.cmp.ADT;
import ve.usb.gcl.exp.Var;
import ve.usb.util.Closure;

/**
 * This class represents the definition of a call of a program.
 */
public class Call extends Action {

    private final String name;
    private final Expr[] arg;
    private String line;
    private Signature.Precondition preS;
    private Signature.Precondition postS;
    private Signature.Precondition boundS;
    /**
     * The value -1 means the call has no result argument.
     */
    private int resultPos = -1;
    /**
     * Null for a plain procedure call, set for an operation called on an ADT value.
     */
    private Expr adtExpr;
    private Expr assignable;

    /**
     * Constructor of the call class
     *
     */
    public Call(Expr adtExpr, Var var, List<Expr> arg, String line) {
        this.adtExpr = adtExpr;
        name = var.getName();
        if (arg != null && arg.size() > 0) {
            this.arg = new Expr[arg.size()];
            arg.toArray(this.arg);
        } else {
            this.arg = new Expr[0];
        }
        this.line = line;
    }

    /**
     * Gets the name of the call
     *
     * @return The call name
     */
    public String getName() {
        return name;
    }

    /**
     * This method returns the i-th argument.
     *
     * @param i The i-th position
     * @return The i-th position of the argument
     */
    public Expr getArg(int i) {
        return arg[i];
    }

    /**
     * This method returns all the arguments of the call.
     *
     * @return All the arguments of the call
     */
    public Expr[] getArg() {
        return arg;
    }

    /**
     * This method translates that calls procedures from one GCL file to Java
     *
     * @param nest The recursion level of the calls by the moment.
     * @param vars The symbol table for the actual procedure.
     * @param braces Whether the output is already enclosed in braces.
     * @return The call translated to Java
     */
    public String toJava(int nest, Map<String, Decl.TyKind> vars, boolean braces) {

        String nm, tmp;
        try {
            // Name resolution order: a configured method name first. If that lookup throws, the
            // symbol table, then the ADT expression, the operator package, or a "__" prefix.
            nm = Syntax.getString("method.name." + name);
        } catch (Exception e) {
            Decl.TyKind tk = vars.get(name);
            if (tk == null) {
                if (adtExpr != null) {
                    nm = adtExpr.toJava(nest, vars, false) + "." + name;
                } else {
                    String prg = Component.operatorPackages.get(name);
                    if (prg != null) {
                        nm = prg + "." + name;
                    } else {
                        nm = "__" + name;
                    }
                }
            } else if (tk.getKind() == 4) {
                // Kind 4 entries go to GclLib and must be procedure entries. Otherwise an error is
                // printed and placeholder text replaces the call.
                nm = "GclLib.__" + name;
                if (!(tk instanceof Decl.ProcKind)) {
                    System.err.println(Syntax.getString("msg.fnAsProc").
                        replaceFirst("__name__", name).
                        replaceFirst("__line__", line));
                    return "><bogus><";
                }
            } else {
                // Any other table entry is cast to ProcKind, so a non-procedure entry throws
                // ClassCastException here. Only this branch overwrites resultPos; the others keep
                // the value set by checkType.
                if (adtExpr != null) {
                    nm = adtExpr.toJava(nest, vars, false) + "." + name;
                    resultPos = ((Decl.ProcKind) tk).getResultPos();
                } else {
                    nm = name;
                    resultPos = ((Decl.ProcKind) tk).getResultPos();
                }
            }
        }
        tmp = Syntax.getString((resultPos >= 0) ? "pattern.call.withResult" : "pattern.call");
        String a = Syntax.toJava(nest, arg, "", ",", "", "", vars, braces);
        tmp = tmp.replaceAll("\t", "\n" + Syntax.spaces(nest)).replaceFirst("__name__", Matcher.quoteReplacement(nm)).replaceFirst("__args__", Matcher.quoteReplacement(a));
        if (resultPos >= 0){
            // The result argument must be a variable with a table entry whose kind is not -1.
            // Assign registers its _idx temporaries with kind -1, so they are refused.
            if(arg[resultPos] instanceof Var){ // El resultado se corresponde con una variable existente
                Decl.TyKind tk = vars.get(((Var) arg[resultPos]).getName());
                if(tk != null && tk.getKind() != -1){
                    tmp = tmp.replaceFirst("__result__", arg[resultPos].toJava(nest, vars));
                }else{
                    System.err.println(Syntax.getString("msg.invalid.inout").replaceFirst("__fnc__", name).replaceFirst("__line__",line));
                    tmp = tmp.replaceFirst("__result__", "><bogus><");
                }
            }else{
                System.err.println(Syntax.getString("msg.invalid.inout").replaceFirst("__fnc__", name).replaceFirst("__line__",line));
                tmp = tmp.replaceFirst("__result__", "><bogus><");
            }
        }
        
        return getPendingActions() + tmp + Syntax.toString(comment, "\n");
    }

    /**
     * This method translates the description of the call to string
     *
     * @return The string with the call description.
     */
    public String toString() {
        return name + Syntax.toString(arg, "(", ",", ")", "()");
    }

    /**
     * This method returns the line associated to its order gotten by the
     * parser
     *
     * @return The `String` associated value
     */
    public String getLine() {
        return line;
    }

    /**
     * Records this call and the calls inside its arguments as recursive calls.
     */
    public void checkRecursion(String fncName,
                               Closure<String, String> recursiveCalls, Closure<String, String> assertionCalls) {
        // Only callees already present in the closure are recorded as an edge from fncName.
        // Argument expressions are scanned as well.
        if (recursiveCalls.get(name) != null) {
            recursiveCalls.add(fncName, name);
        }
        Expr.checkRecursion(arg, fncName, recursiveCalls);
    }

    /**
     * This method verifies that the types and number of arguments are
     * well-formed
     *
     * @param opers All the operations
     * @param vars The variables of the actual program
     * @param errors Obtained errors for showing at the end
     */
    public void checkType(Map<String, List<Signature>> opers,
                          Map<String, Decl.TyKind> vars, List<String> errors) {

        List<Type> tyArg = new ArrayList<Type>();
        int i;

        // Argument types are gathered first, so their errors are reported even if the call itself
        // is rejected.
        for (i = 0; i < arg.length; i++) {
            Expr e = arg[i];
            tyArg.add(e.getType(opers, vars, errors));
        }

        if (adtExpr != null) {
            // Call adt.operation(args)
            Type ty0 = adtExpr.getType(opers, vars, errors);
            Type.Con ty = null;
            ADT.ADTDesc adtDesc = null;
            Signature sig1 = null;

            // The ADT expression must have a Con type whose name has an ADT description containing
            // an operation of this name.
            if (!(ty0 instanceof Type.Con &&
                (adtDesc = Component.getADTDescription((ty = (Type.Con) ty0).getName())) !=
                 null &&
                (sig1 = adtDesc.getOperation(name)) != null)) {
                errors.add(Syntax.getString("msg.varError").replaceFirst("__line__", line).
                    replaceFirst("__name__", adtExpr.toString()));
                return;

            }

            try {
                // A call statement supplies no expected result, so the signature's result is the
                // wildcard.
                Signature sig = new Signature(Type.WILDCARD_TYPE, tyArg);
                Map<String, Type> typeEnv = new HashMap<String, Type>();

                sig1.filters(sig, typeEnv);
                // Substitution runs only when unification bound some variable.
                if (typeEnv.size() > 0) {
                    // unifiqué
                    sig1 = sig1.substituteType(typeEnv);
                }

                preS = sig1.getPrec();
                postS = sig1.getPost();
                resultPos = sig1.getResultPos();

                // The bound is kept only for calls in the current recursion set. It is then
                // dropped when the current subprogram declares no bound (null or empty).
                if (SubProgram.getActualRecursionSet() != null &&
                        SubProgram.getActualRecursionSet().contains(name)) {
                    boundS = sig1.getBound();
                }

                if (boundS != null &&
                        (Component.getActualSubProgram() == null ||
                        Component.getActualSubProgram().getBound() == null ||
                        Component.getActualSubProgram().getBound().size() == 0)) {
                    boundS = null;
                }

            } catch (Type.TypeException te) {
                errors.add(Syntax.getString("msg.varError").replaceFirst("__line__", line).
                    replaceFirst("__name__", adtExpr.toString()));
                return;
            }
        } else {

            List<Signature> opers2 = opers.get(name);
            Signature sig1, sig;

            // Error returns leave preS, postS, boundS and resultPos as they were before this
            // check.
            if (opers2 == null) {
                errors.add(Syntax.getString("msg.proc.undef").replaceFirst("__line__", line).
                    replaceFirst("__name__", name));
                return;
            }
            sig = new Signature(Type.WILDCARD_TYPE, tyArg);
            Iterator iter = opers2.iterator();
            while (iter.hasNext()) {
                sig1 = (Signature) iter.next();
                // The first void overload passing this test sets pre, post, bound and resultPos
                // and ends the search; later overloads are not examined. Unlike the ADT branch,
                // the bound is taken without consulting the recursion set.
                // Arguments that differ from the overload's may still instantiate its type
                // variables.
                try {
                    if (sig.isCompatibleWith(sig1)) sig1.filters(sig, new HashMap<String, Type>());
                } catch (Type.TypeException te) { continue; }
                if(sig1.getType().equals(Type.VOID_TYPE)) {

                    preS = sig1.getPrec();
                    postS = sig1.getPost();
                    boundS = sig1.getBound();
                    resultPos = sig1.getResultPos();

                    if (boundS != null &&
                            (Component.getActualSubProgram() == null ||
                            Component.getActualSubProgram().getBound() == null ||
                            Component.getActualSubProgram().getBound().size() == 0)) {
                        boundS = null;
                    }
                    return;
                }
            }

            // Argument types appear in list form, such as "[int, boolean]".
            errors.add(Syntax.getString("msg.proc.wrongArgs").
                replaceFirst("__sig__", tyArg.toString()).
                replaceFirst("__name__", name).
                replaceFirst("__line__", line));

            return;
        }
    }

    /**
     * This method returns the pre-condition of the call
     *
     * @return The call pre-condition
     */
    public Signature.Precondition getPreS() {
        return preS;
    }

    /**
     * This method returns the post-condition of the call
     *
     * @return The call post-condition
     */
    public Signature.Precondition getPostS() {
        return postS;
    }

    /**
     * This method returns the bound of the call
     *
     * @return The call bound
     */
    public Signature.Precondition getBoundS() {
        return boundS;
    }

    /**
     * This method returns the position of the result of the call
     */
    public int getResultPos() {
        return resultPos;
    }

    /**
     * 
     * @return The ADT expression the operation is called on
     */
    public Expr getAdtExpr() {
        return adtExpr;
    }

    /**
     * 
     * @return The assignable expression of the call
     */
    public Expr getAssignable() {
        return assignable;
    }

    /**
     *
     * @param assignable The assignable expression of the call
     */
    public void setAssignable(Expr assignable) {
        this.assignable = assignable;
    }

}
