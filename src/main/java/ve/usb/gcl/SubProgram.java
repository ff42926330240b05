package ve.usb.gcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import ve.usb.gcl.act.Cond;
import ve.usb.gcl.act.Decl;
import ve.usb.gcl.act.Return;
import ve.usb.gcl.cmp.ADT;
import ve.usb.gcl.exp.ACopy;
import ve.usb.gcl.exp.Bool;
import ve.usb.gcl.exp.Int;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.Var;
import ve.usb.util.Closure;

/**
 *
 * A nested program unit (method or function for example)
 */
public abstract class SubProgram extends Unit {

    /** Constant corresponding to a function subprogram. */
    public static final int SUB_FUN = 0;

    /** Constant corresponding to a procedure subprogram. */
    public static final int SUB_PROC = 1;

    /** Constant corresponding to a constructor subprogram. */
    public static final int SUB_CONSTR = 2;

    /** Constant corresponding to a method subprogram. */
    public static final int SUB_METH = 3;

    /**
     * Bound of the subprogram currently being translated.
     */
    protected static List<Expr> actualBound;

    /**
     * Access method for the variable actualBound.
     * @return the current value of the field actualBound.
     */
    public static List<Expr> getActualBound() {
	return actualBound;
    }

    /**
     * Modifier method for the variable actualBound.
     * @param b a list of expressions.
     */
    public static void setActualBound(List<Expr> b) {
	actualBound = b;
    }

    /**
     * Recursion set of the subprogram currently being translated.
     */
    protected static Set actualRecursionSet;

    /**
     * Access method for the variable actualRecursionSet.
     * @return the current value of the field actualRecursionSet.
     */
    public static Set getActualRecursionSet() {
	return actualRecursionSet;
    }

    /**
     * Modifier method for the variable actualRecursionSet.
     * @param s a set of names.
     */
    public static void setActualRecursionSet(Set s) {
	actualRecursionSet = s;
    }

    /** True if the subprogram is abstract */
    protected boolean _abstract = false;

    /** Name of the subprogram */
    protected final String name;

    /** Access method for the field name. */
    public String getName() {
	return name;
    }

    /** List of Actions that represent the body of this SubProgram (if any) */
    protected List<Action> body;

    /** Formal arguments of the subprogram */
    protected final FormalArg[] arg;

    /** Access method for the field body. */
    public List<Action> getBody() {
	return body;
    }

    /** Type of the subprogram result (if any) */
    protected Decl.TyKind tyKind;

    /** Access method for the field tyKind. */
    public Decl.TyKind getTyKind() {
	return tyKind;
    }

    /** the line where the unit begin */
    protected final String line;

    /** Access method for the field line. */
    public String getLine() {
	return line;
    }

    /** The precondition (if any) for this subprogram. */
    protected Expr pre;

    /** The postcondition (if any) for this subprogram. */
    protected final Expr post;

    /**
     * The bound (if any) of the subprogram, used to ensure termination.
     */
    protected List<Expr> bound;

    /**
     * The types of the expressions that layout the bound.
     */
    protected List<Type> boundTypes;

    /** Access method for the field bound. */
    public List<Expr> getBound() {
	return bound;
    }

    /**
     * Clear the bound and its types.
     */
    public void clearBound() {
	bound = null;
	boundTypes = null;
    }

    /** Access method for the field boundTypes. */
    public List<Type> getBoundTypes() {
	return boundTypes;
    }

    /** Recursion set of this subprogram. */
    protected Set recursionSet;

    /** Access method for the field recursionSet. */
    public Set getRecursionSet() {
	return recursionSet;
    }

    /** Modifier method for the field recursionSet. */
    public void setRecursionSet(Set recursionSet) {
	this.recursionSet = recursionSet;
    }

    /** Access method for the field _abstract. */
    public boolean isAbstract() {
	return _abstract;
    }

    /** Modifier method for the field _abstract. */
    public void setAbstract(boolean _abstract) {
	this._abstract = _abstract;
    }

    /** Access method for the field arg. */
    public FormalArg getArg(int i) {
	return arg[i];
    }

    /** the kind of this subprogram */
    protected int subKind;

    /** Access method for the field subKind. */
    public int getSubKind() {
	return subKind;
    }

    /** The type of the component encapsulating this subprogram. */
    protected Type componentType;

    /** Access method for the field componentType. */
    public Type getComponentType() {
	return componentType;
    }

    /** Modifier method for the field componentType. */
    public void setComponentType(Type componentType) {
	this.componentType = componentType;
    }

    /** The  kind of the component encapsulating this subprogram. */
    protected int cmpKind;

    /** Access method for the field cmpKind. */
    public int getCmpKind() {
	return cmpKind;
    }

    /** Modifier method for the field cmpKind. */
    public void setCmpKind(int cmpKind) {
	this.cmpKind = cmpKind;
    }

    /** The ADT description of the component encapsulating this subprogram. */
    protected ADT.ADTDesc adtDesc;

    /** Access method for the field adtDesc. */
    public ADT.ADTDesc getAdtDesc() {
	return adtDesc;
    }

    /** Modifier method for the field adtDesc. */
    public void setAdtDesc(ADT.ADTDesc adtDesc) {
	this.adtDesc = adtDesc;
    }

    /**
     * Create a new SubProgram.
     *
     * @param privateScope
     *            is the program unit defined in public or private scope
     * @param _abstract
     *            true if the subprogram is abstract
     * @param subKind
     *            the kind of this subprogram: fun, proc, meth or constructor
     * @param name
     *            name of the subprogram
     * @param args
     *            formal arguments of the subprogram
     * @param fncBound
     *            the precondition (if any), postcondition (if any)
     *            and termination bound (if any)
     * @param body
     *            list of actions that represent the body of the subprogram
     *            (if any)
     * @param line
     *            the line where the subprogram begins
     */
    public SubProgram(boolean privateScope, boolean _abstract, String subKind,
                      String name, List<FormalArg> args,
                      Syntax.Pair<Expr, Syntax.Pair<Expr, List<Expr>>> fncBound,
                      List<Action> body, String line) {

	this.privateScope = privateScope;
	this._abstract = _abstract;

	// Any kind string other than "fun", "proc" or "meth" (null included) is taken as SUB_CONSTR.
	this.subKind =
		"fun".equals(subKind) ? SUB_FUN :
		"proc".equals(subKind) ? SUB_PROC :
		"meth".equals(subKind) ? SUB_METH : SUB_CONSTR;

	this.name = name;
	// A null or empty list gives a zero-length array, so arg is never null and loops over
	// arg.length just run zero times.
	if (args != null && args.size() > 0) {
	    arg = new FormalArg[args.size()];
	    args.toArray(arg);
	}
	else {
	    arg = new FormalArg[0];
	}

	// fncBound and its second pair must not be null; each of pre, post and bound inside them may
	// be null.
	this.pre = fncBound.getX();
	this.post = fncBound.getY().getX();
	this.bound = fncBound.getY().getY();

	// A null body becomes an empty list, so later calls to body.size() need no null check.
	this.body = body != null ? body : new ArrayList<Action>();
	this.line = line;
    }

    /**
     * Generate the signature associated with this subprogram.
     */
    public abstract Signature getSignature();

    /**
     * Collect the recursive calls in the body and in the conditions of this
     * subprogram.
     *
     * @param recursiveCalls
     *            calls made from the body
     * @param assertionCalls
     *            calls made from the precondition, postcondition and bound
     */
    public void checkRecursion(Closure<String, String> recursiveCalls,
	    Closure<String, String> assertionCalls) {
	// Calls in the body are reported to both closures; calls in pre, post and bound go only to
	// assertionCalls.
	if (body.size() > 0) {
	    Action.checkRecursion(body, name, recursiveCalls, assertionCalls);
	}
	if (pre != null) {
	    pre.checkRecursion(name, assertionCalls);
	}
	if (post != null) {
	    post.checkRecursion(name, assertionCalls);
	}
	if (bound != null) {
	    Expr.checkRecursion(bound, name, assertionCalls);
	}
    }

    /**
     * Check the arguments of the subprogram before the full type check.
     *
     * @param operators
     *            the operators in scope
     * @param vars
     *            variables in scope
     * @param typeErrors
     *            place where errors must be accumulated
     */
    public abstract void checkConditionsType(
	    Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars,
	    List<String> typeErrors);

    /**
     * Check the types of the conditions, bound and body of the subprogram.
     *
     * @param cmp
     *            the component in which this subprogram is defined
     * @param operators
     *            the operators in scope
     * @param vars
     *            variables in scope
     * @param typeErrors
     *            place where errors must be accumulated
     */
    public abstract void checkType(Component cmp,
	    Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars,
	    List<String> typeErrors);

    /**
     * Generate the verification conditions for the body of the subprogram.
     *
     * @param obligations
     *            place where to add the obligations generated
     */
    public abstract void wip(List<Obligation> obligations);

    /** Access method for the field pre. */
    public Expr getPre() {
	return pre;
    }

    /** Access method for the field post. */
    public Expr getPost() {
	return post;
    }

    /**
     * A formal argument of a subprogram: its name, type kind and optional
     * initial value.
     */
    public static class FormalArg {

	/** Name of the formal argument. */
	protected final String name;

	/** The initial value of the formal argument (if any). */
	protected final Expr init;

	/** The type of the formal argument. */
	protected final Decl.TyKind tyKind;

	/** Is the FormalArg a var? */
	protected final boolean var;

	/**
	 * Create a new formal argument.
	 *
	 * @param tyKind
	 *            type of the formal argument
	 * @param name
	 *            name of the formal argument
	 * @param init
	 *            the initial value of the formal argument (if any)
	 */
	public FormalArg(Decl.TyKind tyKind, String name, Expr init) {
	    this.tyKind = tyKind;
	    this.name = name;
	    this.init = init;
	    this.var = true;
	}

	/**
	 * Create a new formal argument without initial value.
	 *
	 * @param tyKind
	 *            type of the formal argument
	 * @param name
	 *            name of the formal argument
	 * @param var
	 *            is this formal argument a var?
	 */
	public FormalArg(Decl.TyKind tyKind, String name, boolean var) {
	    this.tyKind = tyKind;
	    this.name = name;
	    this.init = null;
	    this.var = var;
	}

	/** Get method for the field name */
	public String getName() {
	    return name;
	}

	/** Get method for the field init */
	public Expr getInit() {
	    return init;
	}

	/** Get method for the field tyKind */
	public Decl.TyKind getTyKind() {
	    return tyKind;
	}

	/** Get method for the field var */
	public boolean isVar() {
	    return var;
	}

	/**
	 * Two formal arguments are equal when their names and type kinds are.
	 */
	@Override
	public boolean equals(Object o) {
	    if (!(o instanceof FormalArg)) {
		return false;
	    }
	    final FormalArg fa = (FormalArg) o;
	    return name.equals(fa.name) && tyKind.equals(fa.tyKind);
	}

    }

    /** A subprogram without return value has result position equal to -1 */
    public static class Procedure extends SubProgram {

	/**
	 * Create a new procedure (or ADT operation).
	 *
	 * @param privateScope - is this part of private scope declarations ?
	 * @param _abstract    - is this an abstract procedure?
	 * @param kind         - the kind of this subprogram
	 * @param name         - the name of the subprogram
	 * @param args         - its formal arguments
	 * @param fncBound     - the precondition, postcondition and
	 *                    bound (some or all can be null)
	 * @param body         - the list of actions that layout the body
	 * @param line         - the line in the source file
	 */
	public Procedure(boolean privateScope, boolean _abstract, String kind,
			 String name, List<FormalArg> args,
			 Syntax.Pair<Expr, Syntax.Pair<Expr, List<Expr>>> fncBound,
			 List<Action> body, String line) {
	    super(privateScope, _abstract, kind, name, args, fncBound, body, line);
	}

	/**
	 * Position of the result argument, -1 if there is none.
	 */
	private int resultPos = -1;

	/** the declaration of the local result variable */
	private Action resultDecl;

	/**
	 * Find the result argument, build its local declaration and the return
	 * actions of the body, and report an error if there is more than one.
	 *
	 * @param typeErrors
	 *            place where errors must be accumulated
	 */
	public void checkAtMostOneResult(List<String> typeErrors) {
	    int count = 0;
	    // Each argument whose kind is not 8 overwrites resultPos, tyKind and resultDecl and passes
	    // body through Return.addReturn again. Scanning from the end leaves resultPos at the
	    // lowest such index.
	    for (int i = arg.length - 1; i >= 0; --i) {
		final FormalArg fa = arg[i];
		if (fa.getTyKind().getKind() == 8) {
		    continue;
		}
		++count;
		resultPos = i;
		// The procedure's own result becomes a kind 2 of the result argument's type.
		tyKind = new Decl.TyKind(2, fa.getTyKind().getType());
		final List<Syntax.Pair<String, Expr>> inits = new ArrayList<>();
		if (fa.getInit() != null) {
		    inits.add(new Syntax.Pair<>(fa.getName(), fa.getInit()));
		}
		else {
		    // Without an explicit initial value, an array result starts as a copy of
		    // "GCL__ini_<name>" and any other result starts from "_ini_<name>". For an argument r
		    // this gives "_ini_r".
		    if (fa.getTyKind().getType() instanceof Type.Array) {
			inits.add(new Syntax.Pair<>(fa.getName(),
					new ACopy("GCL__ini_" + fa.getName(),
						getLine())));
		    }
		    else {
			inits.add(new Syntax.Pair<>(fa.getName(),
					new Var("_ini_" + fa.getName(),
						getLine())));
		    }
		}

		/*
		 * The result argument becomes a local variable of the same type
		 * and name, returned at the end of the body.
		 */
		resultDecl = new Decl(new Decl.TyKind(1,
						fa.getTyKind().getType()),
					inits, getLine());
		body = Return.addReturn(tyKind, name, body,
				new Var(fa.getName(), getLine()), post, inv,
				getLine());
	    }
	    if (count > 1) {
		// line and name are used as regex replacement text, so a "$" or "\" in them would be read
		// as a group reference or an escape.
		typeErrors.add(Syntax.getString("msg.proc.oneOut").replaceFirst(
			"__line__", line).replaceFirst("__name__", name));
	    }
	    // name must be an operation of adtDesc, since the returned signature is used without a
	    // null check.
	    if (adtDesc != null) {
		adtDesc.getOperation(name).setResultPos(resultPos);
	    }
	}

	@Override
	public String toJava(int nest, Map<String, Decl.TyKind> map,
						boolean not_used) {

	    final StringBuffer args = new StringBuffer();

	    // Work on a copy so the argument entries added below do not leak into the caller's map.
	    map = new HashMap<>(map);

	    for (int i = 0; i < arg.length; i++) {
		if (i > 0) {
		    args.append(", ");
		}
		final Decl.TyKind tk = arg[i].getTyKind();
		final String argName = arg[i].getName();

		args.
			append("final ").
			append(tk.getType().toJava()).
			append(" GCL_").
			append(tk.getKind() == 9 ? "__" + argName :
				tk.getKind() == 10 ? "_ini_" + argName : argName);
		map.put(argName, tk);
	    }

	    /*
	     * The initial values of the result argument are visible too.
	     */
	    if (resultPos >= 0) {
		final FormalArg fa = arg[resultPos];
		if (fa.getTyKind().getKind() == 10) {
		    map.put("_ini_" + fa.getName(),
				new Decl.TyKind(-1, fa.getTyKind().getType()));
		}
		map.put("GCL__ini_" + fa.getName(),
				new Decl.TyKind(-1, fa.getTyKind().getType()));
	    }

	    /*
	     * ADT operations see the fields of the ADT and their initial values,
	     * and get the declared initializations.
	     */
	    final StringBuffer initS = new StringBuffer();

	    if (subKind == SUB_METH) {
		assert adtDesc != null;

		final Decl[] field = adtDesc.getField();

		// Scanning fields and names from the end means that, for a repeated name, the earliest
		// declaration is the one left in the map.
		for (int i = field.length - 1; i >= 0; --i) {
		    final Decl.TyKind tk = field[i].getTyKind();
		    final String[] varNames = field[i].getVar();
		    for (int j = varNames.length - 1; j >= 0; --j) {
			map.put(varNames[j], tk);
			if (tk.getKind() != -1) {
			    map.put("_ini_" + varNames[j],
				    new Decl.TyKind(-1, tk.getType()));
			}
		    }
		}
		map.put("this", adtDesc.getTyKind());

		// inits is null until setInits is called; then no initialization code is emitted.
		if (inits != null) {
		    for (final Decl initDecl : inits.values()) {
			initS.append(initDecl.toJava(nest, map, false));
		    }
		}
	    }

	    /*
	     * The bound of this procedure is the active one while it is
	     * translated.
	     */
	    final List<Expr> savedBound = actualBound;

	    // The finally block restores actualBound even if translation throws, so an enclosing
	    // translation gets its own bound back.
	    try {

		actualBound = bound;

		if (!_abstract && resultDecl != null) {
		    initS.append(resultDecl.toJava(nest, map, false));
		    // Pending actions are put at the front of initS, so they come before the result
		    // declaration and the ADT initializations.
		    if (Action.getPendingActions() != null) {
			initS.insert(0, Action.getPendingActions());
		    }
		}

		final String preS = !_abstract && pre != null ?
				new Cond.PreconditionCheck(pre, line).toJava(nest + 2,
								map, false) :
				"";
		/*
		 * The postcondition and the invariant are checked here only when
		 * there is no result argument; the invariant also without a
		 * postcondition.
		 */
		final String postS = !_abstract && resultPos < 0 ?
				(post == null ? "" : new Cond.PostconditionCheck(post, line).toJava(nest + 2,
								map, false)) +
					(inv == null ? "" :
							inv.toJava(nest + 2,
								map, false)) :
				"";

		// The body is translated before the bound, so its pending actions are already there when
		// they are saved below.
		final String bodyS = !_abstract && body.size() != 0 ?
				Action.toJava(body, nest + 2, map, true) : "";

		String pat;
		if (!_abstract && bound != null && bound.size() > 0) {

		    // The pending actions present before the bound is translated are saved and added back
		    // once the pattern has taken the current ones.
		    final String pendingActions = Action.getPendingActions();

		    String bTy;
		    String bCode;
		    // One bound expression keeps its own type. Several are wrapped by Cond.fixWF into a
		    // "new WellFounded[] {...}" literal; for a bound [a, b] there are two elements.
		    if (actualBound.size() == 1) {
			final Expr e = actualBound.get(0);
			bTy = e.getType().toJava();
			bCode = e.toJava(nest, map, false);
		    }
		    else {
			bTy = "WellFounded[]";
			bCode = Syntax.toJava(2,
							Cond.fixWF(actualBound,
								line),
						/* The starting string */
						"new WellFounded[] {\t" +
								"      ",
						/* The separator string */
						",\t      ",
						/* The final string */
						"\t    }",
						"", /* The string if null */
						map, false);
		    }
		    // bCode and the pending actions are quoted as regex replacement text, so a "$" or "\"
		    // in the generated code stays as written.
		    pat = Syntax.prop.getString("pattern.function.withBound").
				replaceFirst("__boundType__", bTy).
				replaceAll("__bound__", Matcher.quoteReplacement(bCode)).
				replaceAll("__actions__",
						Matcher.quoteReplacement(Action.getPendingActions()));
		    Action.addPendingAction(pendingActions);
		}
		else if (_abstract) {
		    pat = Syntax.prop.getString("pattern.method.abstract");
		}
		else {
		    // Constructors, methods and procedures with no result argument use the method pattern.
		    // A procedure with a result argument uses the function pattern.
		    pat = subKind == SUB_CONSTR || subKind == SUB_METH ||
				(subKind == SUB_PROC && resultPos == -1) ?
				Syntax.prop.getString("pattern.method") :
				Syntax.prop.getString("pattern.function");
		}
		final StringBuffer tyArgs = new StringBuffer();
		// cmpType must be set before toJava is called.
		cmpType.argsToJava(tyArgs);

		pat = pat.
			replaceAll("\\\\t", "\n" + Syntax.spaces(nest)).
			replaceAll("__type__", tyKind != null ? tyKind.getType().toJava() :
				subKind == SUB_CONSTR ? componentType.toJava() :
				"void").
			replaceAll("__static__", subKind == SUB_PROC ? "static" + tyArgs.toString() : "").
			replaceAll("__name__", name).
			replaceAll("__args__", args.toString()).
			replaceFirst("__init__", Matcher.quoteReplacement(initS.toString())).
			replaceFirst("__pre__", Matcher.quoteReplacement(preS)).
			replaceFirst("__body__", Matcher.quoteReplacement(bodyS)).
			replaceFirst("__post__", Matcher.quoteReplacement(postS));

		// Procedures put the comment after the code; Function.toJava puts it before.
		return pat + Syntax.toString(comment, "\n");
	    }
	    finally {

		/*
		 * Reestablish the saved bound.
		 */
		actualBound = savedBound;
	    }
	}

	/** Access method for the field resultPos. */
	public int getResultPos() {
	    return resultPos;
	}

	/** Access method for the field resultDecl. */
	public Action getResultDecl() {
	    return resultDecl;
	}

	@Override
	public Signature getSignature() {

	    final List<Type> sArgs = new ArrayList<>();
	    for (int i = 0; i < arg.length; ++i) {
		sArgs.add(arg[i].getTyKind().getType());
	    }

	    final Signature.Precondition preS, boundS;
	    // With no precondition and a null or empty bound, the signature carries neither.
	    if (pre == null && (bound == null || bound.size() == 0)) {
		preS = null;
		boundS = null;
	    }
	    else {
		final String[] vars = new String[arg.length];
		for (int i = 0; i < arg.length; ++i) {
		    vars[i] = arg[i].getName();
		}

		if (pre != null) {
		    Expr e = pre;
		    // For a kind 9 result argument, its name in the precondition is replaced by its
		    // initial value expression.
		    if (resultPos >= 0 &&
			arg[resultPos].getTyKind().getKind() == 9) {
			e = e.substitute(new String[] { arg[resultPos].getName() },
					 new Expr[] { arg[resultPos].getInit() });
		    }

		    preS = pre == null ? null :
			    new Signature.Precondition(vars, e);
		}
		else
		    preS = null;

		// Only the first bound expression goes into the signature.
		boundS = bound == null || bound.size() == 0 ? null :
				new Signature.Precondition(vars, bound.get(0));
	    }

	    final Signature.Precondition postS;
	    if (post == null) {
		postS = null;
	    }
	    else {
		/*
		 * Without a result argument the last name is a placeholder.
		 */
		final String vars[] = new String[arg.length + 1];
		// The names are the arguments with the result argument renamed to "_ini_<name>", followed
		// by the result name. For arguments (a, r) with r as result this gives [a, _ini_r, r];
		// with no result argument, (a, b) gives [a, b, __unused].
		vars[arg.length] = resultPos ==  -1 ? "__unused" :
					arg[resultPos].getName();
		for (int i = arg.length - 1; i >= 0; --i) {
		    vars[i] = i == resultPos ? "_ini_" + arg[i].getName() :
					arg[i].getName();
		}
		postS = new Signature.Precondition(vars, post);
	    }

	    // resultPos goes into the signature so callers know which argument carries the result.
	    final Signature sig = new Signature(subKind == SUB_CONSTR ?
			componentType : Type.VOID_TYPE, sArgs, false, preS, postS, boundS, resultPos);
	    sig.setSpec(isSpec());

	    return sig;
	}

	@Override
	public void checkConditionsType(Map<String, List<Signature>> operators,
					Map<String, Decl.TyKind> vars,
					List<String> typeErrors) {

	    // resultPos, tyKind and resultDecl keep their defaults until this has run.
	    checkAtMostOneResult(typeErrors);
	}

	@Override
	public void checkType(Component cmp, Map<String, List<Signature>> operators,
					Map<String, Decl.TyKind> vars,
					List<String> typeErrors) {

	    // Plain procedures start from an empty scope; other kinds see a copy of the outer
	    // variables.
	    vars = this.subKind == SUB_PROC ? new HashMap<>() : new HashMap<>(vars);

	    /*
	     * If the procedure is an adt operation the adt fields must be added
	     * to the visibility scope.
	     */
	    if (this.subKind != SUB_PROC && cmp instanceof ADT) {
		vars.put("this", cmp.getTyKind());
		final ADT adt = (ADT) cmp;
		final Decl[] decl = adt.getField();
		for (int i = decl.length - 1; i >= 0; --i) {

		    // Only fields whose kind is not -1 get an "_ini_" name.
		    if (decl[i].getKind() != -1) {
			String[] varNames = decl[i].getVar();
			for (int j = varNames.length - 1; j >= 0; --j) {
			    vars.put("_ini_" + varNames[j], decl[i].getTyKind());
			}
		    }

		    /*
		     * A constructor may assign the fields of the component.
		     */
		    if (this.subKind == SUB_CONSTR) {
			String[] varNames = decl[i].getVar();
			for (int j = varNames.length - 1; j >= 0; --j) {
			    // In a constructor, every field is visible under kind 11.
			    vars.put(varNames[j], new Decl.TyKind(11,
				     decl[i].getTyKind().getType()));
			}
		    }
		}
	    }

	    for (int i = 0; i < this.arg.length; i++) {
		// Kind 10 arguments are visible under both their name and "_ini_<name>", kind 8 arguments
		// only under their name, and kind 9 arguments not yet. A dimension can therefore refer to
		// this argument and to earlier ones, but not to later ones.
		if (this.arg[i].getTyKind().getKind() == 10) {
		    vars.put("_ini_" + this.arg[i].getName(), this.arg[i].getTyKind());
		    vars.put(this.arg[i].getName(), this.arg[i].getTyKind());
		}
		else if (this.arg[i].getTyKind().getKind() == 8) {
		    vars.put(this.arg[i].getName(), this.arg[i].getTyKind());
		}

		/*
		 * Array dimensions must be integer expressions.
		 */
		final Type ty = arg[i].getTyKind().getType();
		if (ty instanceof Type.Array) {
		    for (int j = ((Type.Array) ty).getLevel() - 1; j >= 0; --j) {
			if (((Type.Array) ty).getArg(j) != null) {
			    ((Type.Array) ty).getArg(j).checkIntType(operators, vars,
								typeErrors, line);
			}
		    }
		}
	    }

	    /*
	     * With an initialized result argument, its initial value is checked
	     * and the postcondition and bound see the result as a variable.
	     */
	    if (resultPos >= 0 && arg[resultPos].getTyKind().getKind() == 9) {
		// A kind 9 result argument must have an initial value, since getInit() is dereferenced
		// here.
		this.arg[resultPos].getInit().
			checkType(this.arg[resultPos].getTyKind().getType(),
				operators, vars, typeErrors, line);
	    }

		if ((pre != null || post != null || bound != null) &&
				resultPos >= 0 && arg[resultPos].getTyKind().getKind() == 9) {
		// Only the postcondition and the bound see the result as a kind 1 variable; the
		// precondition does not.
		Map<String, Decl.TyKind> postVars = new HashMap<>(vars);
		postVars.put(arg[resultPos].getName(),
				new Decl.TyKind(1, arg[resultPos].getTyKind().getType()));

		if (pre != null) {
		    pre.checkBooleanType(operators, vars, typeErrors, line);
		}
		if (post != null) {
		    post.checkBooleanType(operators, postVars, typeErrors, line);
		}
		if (bound != null) {
		    boundTypes = Cond.checkBoundType(bound, operators, postVars, typeErrors, line);
		}
	    }
	    else {
		if (pre != null) {
		    pre.checkBooleanType(operators, vars, typeErrors, line);
		}
		if (post != null) {
		    post.checkBooleanType(operators, vars, typeErrors, line);
		}
		if (bound != null) {
		    boundTypes = Cond.checkBoundType(bound, operators, vars, typeErrors, line);
		}
	    }

	    if (!_abstract && body.size() > 0) {
		if (resultPos >= 0 && arg[resultPos].getTyKind().getKind() == 9) {
		    // The kind 9 result argument becomes visible to the body only after the conditions are
		    // checked.
		    vars.put(arg[resultPos].getName(), arg[resultPos].getTyKind());
		}
		Action.checkType(body, operators, vars, typeErrors);
	    }
	}

	@Override
	public void wip(List<Obligation> obligations) {

	    // Each array dimension d is added in front: for a dimension n the precondition becomes 0
	    // <= n && pre.
	    if (pre == null) {
		pre = Bool.TRUE;
	    }
	    /*
	     * Array dimensions must be non-negative; constant dimensions replace
	     * the lengths of the arrays.
	     */
	    for (final FormalArg a : this.arg) {
		final Type ty = a.getTyKind().getType();
		if (ty instanceof Type.Array) {
		    for (int j = ((Type.Array) ty).getLevel() - 1; j >= 0; --j) {
			final Expr bound = ((Type.Array) ty).getArg(j);
			if (bound != null) {
			    final Expr lengthExpr = Op.length(a.getName(), j);
			    pre = Op.conjunction(Op.le(Int.ZERO, bound, line), pre, line);
			    // Procedures replace the array length only for constant dimensions; functions
			    // replace it for every given dimension.
			    if (bound.isConst()) {
				Action.addPendingBlockReplacement(lengthExpr, bound);
			    }
			}
		    }
		}
	    }

	    Expr ant = pre, cons = Bool.TRUE;

	    for (int i = this.body.size() - 1; i >= 0; --i) {
		cons = Obligation.wip(this.body.get(i), cons, obligations);
	    }

	    /*
	     * The initial value of an in-out result is the argument itself.
	     */
	    if (resultPos >= 0) {
		final FormalArg a = this.arg[resultPos];
		if (a.getTyKind().getKind() == 10) {
		    // The variable with line "" stands for the argument itself.
		    cons = cons.substitute(new String[] {"_ini_" + a.getName()},
				      new Expr[] {new Var(a.getName(), "")});
		}
	    }

	    ant = Op.implication(ant, cons, "");
	    // If the replacements throw, the implication is kept without them.
	    try {
		ant = ant.repl(Action.getPendingBlockReplacements());
	    }
	    catch (final Exception ex) {
		;
	    }

	    // The subprogram's own obligation goes at index 0, ahead of those the body added.
	    obligations.add(0, new Obligation(Syntax.getString("tag.proc").replaceFirst("__name__", name), ant));

	    // The pending replacements are cleared so the next subprogram starts with none.
	    Action.getPendingBlockReplacements().clear();
	}

	/** initializations given for the ADT operation (if any). */
	private Map<String, Decl> inits;

	/** Access method for the field inits. */
	public Map<String, Decl> getInits() {
	    return inits;
	}

	/** Modifier method for the field inits. */
	public void setInits(Map<String, Decl> inits) {
	    this.inits = inits;
	}

	/** The invariant for the component encapsulating this subprogram. */
	private Cond.ADTInvCheck inv;

	/** Access method for the field inv. */
	public Cond.ADTInvCheck getInv() {
	    return inv;
	}

	/** Modifier method for the field inv. */
	public void setInv(Cond.ADTInvCheck inv) {
	    this.inv = inv;
	}
    }

    /** A function subprogram, returning a value of its type. */
    public static class Function extends SubProgram {

	/**
	 * Constructor for a function
	 * @param privateScope - is this part of private scope declarations ?
	 * @param _abstract    - is this an abstract function?
	 * @param tyKind       - the return value type
	 * @param name         - the name of the function
	 * @param args         - its formal list of arguments
	 * @param fncBound		   - the function precondition, postcondition and
	 *                       termination bound (if any)
	 * @param body         - the list of actions that layout the body (if any)
	 * @param line         - the line in the source file
	 */
	public Function(boolean privateScope, boolean _abstract, Decl.TyKind tyKind,
		String name, List<FormalArg> args,
		Syntax.Pair<Expr, Syntax.Pair<Expr, List<Expr>>> fncBound,
		List<Action> body, String line) {

	    super(privateScope, _abstract, "fun", name, args, fncBound, body, line);
	    this.tyKind = tyKind;

	}

	/**
	 * Check if all arguments are In parameters
	 *
	 * @param typeErrors
	 *            place where errors must be accumulated
	 */
	private void checkAllValue(List<String> typeErrors) {
	    boolean wrong = false;

	    for (int i = this.arg.length - 1; i >= 0; --i) {
		// Every argument must be of kind 8. At most one error is reported, however many arguments
		// differ.
		if (this.arg[i].getTyKind().getKind() != 8) {
		    wrong = true;
		}
	    }

	    if (wrong) {
		typeErrors.add(Syntax.getString("msg.fn.allIn").replaceFirst("__line__", line).replaceFirst("__name__", name));
	    }
	}

	@Override
	public String toJava(int nest, Map<String, Decl.TyKind> map, boolean not_used) {
	    final StringBuffer args = new StringBuffer();

	    map = new HashMap<>(map);
	    for (int i = 0; i < arg.length; i++) {
		if (i > 0) {
		    args.append(", ");
		}
		final Decl.TyKind tk = arg[i].getTyKind();
		final String argName = arg[i].getName();

		args.
			append("final ").
			append(tk.getType().toJava()).
			append(" GCL_").
			append(argName);
		map.put(argName, tk);
	    }

	    /*
	     * The bound and recursion set of this function are the active ones
	     * while it is translated.
	     */
	    final List<Expr> savedBound = actualBound;

	    try {

		actualBound = bound;
		// Unlike the bound, the recursion set is set back to null afterwards, not to its earlier
		// value.
		actualRecursionSet = recursionSet;

		final String preS = !_abstract && pre != null ? new Cond.PreconditionCheck(pre, line)
							.toJava(nest + 2, map, false)
							: "";

		final String bodyS = !_abstract && body.size() != 0 ?
				Action.toJava(body, nest + 2, map, true) : "";

		String pat;
		if (!_abstract && bound != null && bound.size() > 0) {

		    /*
		     * Keep the outer pending actions; the ones produced here go
		     * into the pattern.
		     */
		    final String pendingActions = Action.getPendingActions();

		    String bTy;
		    String bCode;
		    /*
		     * The component bounds are switched out while the bound is
		     * translated and switched back afterwards.
		     */
		    Map<String, List<Expr>> boundsMap = new HashMap<>();
		    try {
			// switchBounds swaps in the given map and returns the previous one. Calling it again
			// with the result in finally puts the component bounds back even if translation
			// throws.
			boundsMap = Component.switchBounds(boundsMap);

			if (actualBound.size() == 1) {
			    final Expr e = actualBound.get(0);
			    bTy = e.getType().toJava();
			    bCode = e.toJava(nest, map, false);
			}
			else {
			    bTy = "WellFounded[]";
			    bCode = Syntax.toJava(2, Cond.fixWF(actualBound, line),
						"new WellFounded[] {\t      ",
						",\t      ",
						"\t    }",
						"", /* The string if null */
						map, false);
			}
		    }
		    finally {
			boundsMap = Component.switchBounds(boundsMap);
		    }
		    pat = Syntax.prop.getString("pattern.function.withBound").
					replaceFirst("__boundType__", cmpType.argsToJava(new StringBuffer()) + " " + bTy).
					replaceAll("__bound__", Matcher.quoteReplacement(bCode)).
					replaceAll("__actions__", Matcher.quoteReplacement(Action.getPendingActions()));
		    Action.addPendingAction(pendingActions);
		}
		else if (_abstract) {
		    pat = Syntax.prop.getString("pattern.method.abstract");
		}
		else {
		    pat = Syntax.prop.getString("pattern.function");
		}

		// cmpType must be set. Its type arguments are written before the return type.
		final String tyArgs = cmpType.argsToJava(new StringBuffer()).toString();

		pat = pat.
			replaceAll("\\\\t", "\n" + Syntax.spaces(nest)).
			replaceAll("__init__", "").
			replaceAll("__type__", tyArgs + " " + tyKind.getType().toJava()).
			replaceAll("__static__", cmpKind == Component.CMP_ADT && subKind == SubProgram.SUB_METH ? "" : "static").
			replaceAll("__name__", name).
			replaceAll("__args__", args.toString()).
			replaceFirst("__pre__", Matcher.quoteReplacement(preS)).
			replaceFirst("__body__", Matcher.quoteReplacement(bodyS)).
			replaceFirst("__post__", "");

		/*
		 * Abstract functions are emitted commented out.
		 */
		if (_abstract) {
		    // Abstract functions are emitted inside a block comment.
		    pat = "\n/*\n " + pat + "\n */\n";
		}

		return Syntax.toString(comment, "\n") + pat;
	    }
	    finally {
		actualBound = savedBound;
		actualRecursionSet = null;
	    }
	}

	@Override
	public Signature getSignature() {
	    final List<Type> sArgs = new ArrayList<>();
	    for (final FormalArg a : arg) {
		sArgs.add(a.getTyKind().getType());
	    }
	    final Signature.Precondition preS, boundS;
	    if (pre == null && (bound == null || bound.size() == 0)) {
		preS = null;
		boundS = null;
	    }
	    else {
		final String[] vars = new String[arg.length];
		for (int i = 0; i < arg.length; i++) {
		    vars[i] = arg[i].getName();
		}
		preS = pre == null ? null : new Signature.Precondition(vars, pre);
		boundS = bound == null || bound.size() == 0 ? null : new Signature.Precondition(vars, bound.get(0));
	    }
	    final Signature.Precondition postS;
	    if (post == null) {
		postS = null;
	    }
	    else {
		/*
		 * The function name, standing for its result, comes first.
		 */
		final String vars[] = new String[arg.length + 1];
		// For f(x, y) the names are [f, x, y].
		vars[0] = name;
		for (int i = 0; i < arg.length; ++i) {
		    vars[i + 1] = arg[i].getName();
		}
		postS = new Signature.Precondition(vars, post);
	    }
	    // Unlike procedures, no result position is given here.
	    final Signature sig = new Signature(tyKind.getType(), sArgs, preS, postS, boundS);
	    sig.setSpec(isSpec());

	    return sig;
	}

	@Override
	public void checkConditionsType(Map<String, List<Signature>> operators,
					Map<String, Decl.TyKind> vars,
					List<String> typeErrors) {

	    /* All the formal arguments of the function must be ins */
	    checkAllValue(typeErrors);
	}

	@Override
	public void checkType(Component cmp, Map<String, List<Signature>> operators,
					Map<String, Decl.TyKind> vars,
					List<String> typeErrors) {

	    final boolean savedIsCond = Cond.isCond;

	    // Cond.isCond follows isSpec() during the check and is restored in finally, even on
	    // exceptions.
	    Cond.isCond = isSpec();
	    try {
		/*
		 * Only the formal arguments are visible in a function.
		 */
		vars = new HashMap<>();

		for (final FormalArg a : this.arg) {
		    vars.put(a.getName(), a.getTyKind());

		    /*
		     * Array dimensions must be integer expressions.
		     */
		    final Type ty = a.getTyKind().getType();
		    if (ty instanceof Type.Array) {
			for (int j = ((Type.Array) ty).getLevel() - 1; j >= 0; --j) {
			    if (((Type.Array) ty).getArg(j) != null)
				((Type.Array) ty).getArg(j).checkIntType(operators, vars, typeErrors, line);
			}
		    }
		}

		/*
		 * Check the expressions given for precondition, postcondition and
		 * bound.
		 */
		if (pre != null) {
		    pre.checkBooleanType(operators, vars, typeErrors, line);
		}
		if (post != null) {
		    /*
		     * Add the function result variable for this check
		     */
		    vars = new HashMap<>(vars);
		    vars.put(name, new Decl.TyKind(-1, tyKind.getType()));
		    post.checkBooleanType(operators, vars, typeErrors, line);
		}
		if (bound != null) {
		    boundTypes = Cond.checkBoundType(bound, operators, vars, typeErrors, line);
		}

		if (body.size() > 0) {
		    Action.checkType(body, operators, vars, typeErrors);
		}
	    }
	    finally {
		Cond.isCond = savedIsCond;
	    }
	}

	@Override
	public void wip(List<Obligation> obligations) {

	    // Each given dimension n adds 0 <= n in front of the precondition, and every length of
	    // that dimension is replaced by n.
	    if (pre == null) {
		pre = Bool.TRUE;
	    }
	    /*
	     * Array dimensions must be non-negative, and they replace the
	     * lengths of the arrays.
	     */
	    for (final FormalArg a : this.arg) {
		final Type ty = a.getTyKind().getType();
		if (ty instanceof Type.Array) {
		    for (int j = ((Type.Array) ty).getLevel() - 1; j >= 0; --j) {
			final Expr bound = ((Type.Array) ty).getArg(j);
			if (bound != null) {
			    final Expr lengthExpr = Op.length(a.getName(), j);
			    pre = Op.conjunction(Op.le(Int.ZERO, bound, line), pre, line);
			    Action.addPendingBlockReplacement(lengthExpr, bound);
			}
		    }
		}
	    }

	    Expr ant = pre, cons = Bool.TRUE;

	    for (int i = this.body.size() - 1; i >= 0; --i) {
		cons = Obligation.wip(this.body.get(i), cons, obligations);
	    }
	    ant = Op.implication(ant, cons, "");

	    try {
		ant = ant.repl(Action.getPendingBlockReplacements());
	    }
	    catch (final Exception ex) {
		;
	    }

	    obligations.add(0, new Obligation(Syntax.getString("tag.fun").replaceFirst("__name__", name), ant));

	    Action.getPendingBlockReplacements().clear();
	}

    }

    /** Is the subprogram a specification element? */
    private boolean spec = false;

    /** Access method for the field spec. */
    public boolean isSpec() {
	return spec;
    }

    /** Modifier method for the field spec. */
    public void setSpec(boolean spec) {
	this.spec = spec;
    }

    /** the type of the component, whose type arguments are generated. */
    protected Type cmpType;

    /** Access method for the field cmpType. */
    public Type getCmpType() {
	return cmpType;
    }

    /** Modifier method for the field cmpType. */
    public void setCmpType(Type cmpType) {
	this.cmpType = cmpType;
    }

    /**
     * Is the subprogram declared in public or private scope.
     */
    private boolean privateScope;

    /** Access method for the field privateScope. */
    public boolean isPrivateScope() {
	return privateScope;
    }

    /** Modifier method for the field privateScope. */
    public void setPrivateScope(boolean privateScope) {
	this.privateScope = privateScope;
    }

}
