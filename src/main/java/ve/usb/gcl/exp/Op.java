/*
 * Models one operator or named-function application in a GCL expression tree, for operators taken
 * from the Gcl tables by index and for functions, constructors and calls named by a string.
 * getType resolves the node against overloaded signatures and records their pre, post and bound
 * conditions. Three renderers produce GCL text, indented GCL and Java source. In Java output,
 * pending statements are queued through Action, and the recursion state in SubProgram and
 * Component is consulted. The static builders all pass through simplifyOp, which folds literals
 * and applies boolean identities. split breaks implications into smaller obligations, and
 * normalize distributes /\ and \/ one level.
 */
package ve.usb.gcl.exp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Component;
import ve.usb.gcl.Definition;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Gcl;
import ve.usb.gcl.Signature;
import ve.usb.gcl.SubProgram;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Cond;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;
import ve.usb.util.GclLib;
import ve.usb.util.IndentedBuffer;

public class Op extends Expr {
	/**
	 * Index into the Gcl operator and precedence tables; the string-named constructors set it to
	 * -1, which sends rendering to the named-call branch and makes both precedence levels 0.
	 */
	protected final int op;
	protected final Expr[] arg;
	/**
	 * Layout selector (PREFIX, INFIX, POSTFIX, MIXFIX or NONFIX) that toString and
	 * toIndentedString switch on; toJava reads its own layout from JAVA_PRECEDENCE instead.
	 */
	protected final int position;
	/**
	 * Surface name; for MIXFIX it holds the two keywords joined by a comma, and the renderers
	 * split it at the first comma.
	 */
	protected final String gclName;
	/**
	 * Source line text substituted into the __line__ placeholder of every error message raised for
	 * this node.
	 */
	protected final String line;

	/**
	 * Set only by getType, as the AND of isConst over all arguments; it stays false until type
	 * checking has run.
	 */
	protected boolean constant = false;
	/**
	 * These conditions are copied from the matching signature in getType, or passed through the
	 * private constructors when simplifyOp rebuilds a node.
	 */
	private Signature.Precondition postS;
	/**
	 * Filled during Java generation from Component.getBound when a bound check is queued for a
	 * recursive call.
	 */
	private List<Expr> bound;
	private Signature.Precondition boundS;
	private Signature.Precondition preS;
	/**
	 * Expression the call is applied to when the node is built through the expression-and-Var
	 * constructor.
	 */
	private Expr adtExpr;
	/**
	 * Lets normalize return at once for nodes it has already produced.
	 */
	private boolean normalized;

	/**
	 * Takes layout and name from the Gcl tables indexed by op and stores the varargs array itself,
	 * without copying it.
	 */
	public Op(int op, String line, Expr... arg) {
		this.op = op;
		this.position = Gcl.GCL_PRECEDENCE[op][OPERATOR_POSITION];
		this.gclName = Gcl.GCL_OPERATOR[op];
		this.arg = arg;
		this.line = line;
	}

	// A chained comparison such as a < b < c becomes (a < b) /\ (b < c).
	public Op(int op, Expr arg1, Expr arg2, String line) {
		this.line = line;
		// First case: the right operand is itself a comparison, so a < (b <= c) becomes (a < b) /\
		// (b <= c), with b shared between the two conjuncts.
		if (isComparator(op) && arg2 instanceof Op
				&& isComparator(((Op) arg2).op)) {
			this.op = OP_CONJ;
			// The position is fixed as INFIX rather than looked up, because the node is now a
			// conjunction.
			this.position = INFIX;
			this.gclName = Gcl.GCL_OPERATOR[this.op];
			this.arg = new Expr[] {
					new Op(op, arg1, ((Op) arg2).arg[0], line), arg2 };
		} else if (isComparator(op) && arg2 instanceof Op
				&& ((Op) arg2).op == OP_CONJ
				&& ((Op) arg2).arg[0] instanceof Op
				&& isComparator(((Op) ((Op) arg2).arg[0]).op)) {
			// Second case: the right operand is already a conjunction that starts with a
			// comparison, as when a longer chain was built right to left; the new comparison
			// borrows that conjunct's first operand.
			this.op = OP_CONJ;
			this.position = INFIX;
			this.gclName = Gcl.GCL_OPERATOR[this.op];
			this.arg = new Expr[] {
					new Op(op, arg1, ((Op) ((Op) arg2).arg[0]).arg[0], line),
					arg2 };
		} else {
			// No chain: an ordinary binary node using the table entries for op.
			this.op = op;
			this.position = Gcl.GCL_PRECEDENCE[op][OPERATOR_POSITION];
			this.gclName = Gcl.GCL_OPERATOR[op];
			this.arg = new Expr[] { arg1, arg2 };
		}
	}

	/**
	 * Named application on an expression: the name comes from the Var and the expression is kept
	 * in adtExpr.
	 */
	public Op(Expr expr, Var var, String line, List<Expr> args) {
		this(var.getName(), line, args);
		this.adtExpr = expr;
	}

	/**
	 * Named call: a null or empty list gives a zero-length argument array, so rendering never has
	 * to handle a null array.
	 */
	public Op(String gclName, String line, List<Expr> args) {
		this.position = NONFIX;
		this.gclName = gclName;
		this.op = -1;
		if ((args != null) && (args.size() > 0)) {
			this.arg = new Expr[args.size()];
			args.toArray(arg);
		} else
			this.arg = new Expr[0];
		this.line = line;
	}

	public Op(String gclName, String line, Expr... args) {
		this.position = NONFIX;
		this.gclName = gclName;
		this.op = -1;
		this.arg = args == null ? new Expr[0] : args;
		this.line = line;
	}

	/**
	 * Used by simplifyOp to rebuild a node that keeps the type and conditions already computed for
	 * the original.
	 */
	private Op(int op, int position, String gclName, Type type,
			Signature.Precondition prec, Signature.Precondition post, Signature.Precondition bound,
			String line, List<Expr> args) {
		this.op = op;
		this.position = position;
		this.gclName = gclName;
		if ((args != null) && (args.size() > 0)) {
			this.arg = new Expr[args.size()];
			args.toArray(arg);
		} else
			this.arg = new Expr[0];
		this.type = type;
		this.preS = prec;
		this.postS = post;
		this.boundS = bound;
		this.line = line;
	}

	private Op(int op, int position, String gclName, Type type,
			Signature.Precondition prec, Signature.Precondition post, Signature.Precondition bound,
			String line, Expr... args) {
		this.op = op;
		this.position = position;
		this.gclName = gclName;
		this.arg = args == null ? new Expr[0] : args;
		this.type = type;
		this.preS = prec;
		this.postS = post;
		this.boundS = bound;
		this.line = line;
	}

	/**
	 * True only for a binary < or <=; the split method uses it to detect chained upper bounds.
	 */
	public boolean isLE_or_LT() {
		return (op == OP_LT || op == OP_LE) && arg.length == 2;
	}

	/**
	 * Walks a right-nested chain of conjoined comparisons to its last right operand, counting
	 * strict comparisons; each < lowers the inclusive upper bound by one. Example: (i < j) /\ (j
	 * <= k) with n=0 recurses with n=1 because the first conjunct is <, and the inner <= leaves n
	 * at 1, giving k - 1.
	 */
	public Expr getHi(int n) {
		if (op == OP_CONJ && arg.length == 2 && arg[0] instanceof Op) {
			Op e0 = (Op) arg[0];
			if (e0.op == OP_LT)
				return ((Op) arg[1]).getHi(n + 1);
			else
				return ((Op) arg[1]).getHi(n);
		}
		if (op == OP_LT)
			n++;
		if (n == 0)
			return arg[1];
		// minus goes through simplifyOp, so a literal upper bound can fold to a single Int instead
		// of a subtraction node.
		return minus(arg[1], new Int(n + ""), line);
	}

	public int getOp() {
		return op;
	}

	public Expr getArg(int index) {
		return arg[index];
	}

	public Expr[] getArg() {
		return arg;
	}

	public int getPosition() {
		return this.position;
	}

	@Override
	public int getJavaLevel() {
		// Named calls (op -1) report level 0; operators use the Java precedence column.
		return op == -1 ? 0 : JAVA_PRECEDENCE[op][OPERATOR_PREC];
	}

	/**
	 * Applies the same chain split as the two-argument constructor, one level deep, testing for
	 * comparisons as the contiguous range OP_LT..OP_NE; anything else is returned as is.
	 */
	public static Op flat(Op exp) {
		if ((OP_LT <= exp.op) && (exp.op <= OP_NE) && exp.arg[1] instanceof Op) {
			Op right = (Op) exp.arg[1];
			if ((OP_LT <= right.op) && (right.op <= OP_NE))
				return new Op(OP_CONJ, new Op(exp.op, exp.arg[0], right.arg[0],
						exp.line), right, right.line);
		}
		return exp;
	}

	@Override
	public String toJava(int nest, Map<String, Decl.TyKind> map) {
		// A comparison that still has a comparison on its right is rewritten into a conjunction
		// before any Java is emitted.
		if (isComparator(op) && arg[1] instanceof Op) {
			Op right = (Op) arg[1];
			if ((OP_LT <= right.op) && (right.op <= OP_NE))
				return new Op(OP_CONJ, new Op(op, arg[0], right.arg[0], line),
						right, line).toJava(nest, map);
		}
		// Java layout can differ from the GCL position field, so it is looked up per operator
		// here.
		int position = op == -1 ? NONFIX : JAVA_PRECEDENCE[op][OPERATOR_POSITION];
		String javaName;
		switch (position) {
		case PREFIX:
			return JAVA_OPERATOR[op]
					+ " "
					+ arg[0].toJava(JAVA_PRECEDENCE[op][FIRST_ARG_PREC], nest, map);
		case INFIX: {
			// Comparisons whose left operand has string type are emitted from a Syntax pattern
			// keyed by the Java operator, with each __argN__ placeholder replaced by that
			// argument's Java text.
			if ((isComparator(op) || isEqualOp(op))
					&& (arg[0].getType().equals(Type.STRING_TYPE))) {
				String pat = Syntax.getString("method.pattern." + JAVA_OPERATOR[op]);
				for (int i = 0; i < arg.length; i++)
					pat = pat.replaceFirst("__arg" + i + "__",
							Matcher.quoteReplacement(arg[i].toJava(nest, map)));
				// Tabs in a pattern stand for line breaks; each becomes a newline plus the
				// indentation for the current nesting.
				return pat.replaceAll("\t", "\n" + Syntax.spaces(nest));
			} else {
				return arg[0].toJava(JAVA_PRECEDENCE[op][FIRST_ARG_PREC], nest, map)
						+ " "
						+ JAVA_OPERATOR[op]
						+ " "
						+ arg[1].toJava(JAVA_PRECEDENCE[op][SECOND_ARG_PREC], nest, map);
			}
		}
		case POSTFIX:
			return arg[0].toJava(JAVA_PRECEDENCE[op][FIRST_ARG_PREC], nest, map) + " "
					+ JAVA_OPERATOR[op];
		// Conditional expression: pending actions are collected before and after each operand, so
		// the statements queued by the condition and by each branch are kept apart; the ones
		// queued earlier (pendS) are put back first.
		case MIXFIX:
			String pendS = Action.getPendingActions();
			String cond = arg[0].toJava(JAVA_PRECEDENCE[op][FIRST_ARG_PREC], nest, map);
			String condS = Action.getPendingActions();
			String pos = arg[1].toJava(JAVA_PRECEDENCE[op][SECOND_ARG_PREC], nest, map);
			String posS = Action.getPendingActions();
			// Column 4 of the precedence row supplies the third operand's precedence, as in
			// toString.
			String neg = arg[2].toJava(JAVA_PRECEDENCE[op][4], nest, map);
			String negS = Action.getPendingActions();
			Action.addPendingAction(pendS);
			// When neither branch queued statements, only the condition's statements need to run
			// first, so a Java ternary is emitted; the operator text is split at its comma into
			// the two keywords, and non-base branch types get an explicit cast.
			if (posS.length() == 0 && negS.length() == 0) {
				Action.addPendingAction(condS);
				int n = JAVA_OPERATOR[op].indexOf(',');
				String cast = arg[1].getType() instanceof Type.Base ? ""
						: "(" + arg[1].getType().toJava() + ")";
				return cond + " " + JAVA_OPERATOR[op].substring(0, n) + " "
						+ cast + pos + " " + JAVA_OPERATOR[op].substring(n + 1)
						+ " " + cast + neg;
			} else {
				// Otherwise branch statements must not run eagerly, so the result goes into a
				// fresh temporary; the count counter grows on every use, which keeps names
				// distinct.
				String var = "_ifExp" + (count++);
				String pat = Syntax.getString("pattern.ifExp")
						.replaceAll("\t", "\n" + Syntax.spaces(nest))
						.replaceFirst("__type__", getType().toJava())
						.replaceAll("__var__", var)
						.replaceFirst("__condS__", Matcher.quoteReplacement(condS))
						.replaceFirst("__cond__", Matcher.quoteReplacement(cond))
						.replaceFirst("__posS__", Matcher.quoteReplacement(posS))
						.replaceFirst("__posCase__", Matcher.quoteReplacement(pos))
						.replaceFirst("__negS__", Matcher.quoteReplacement(negS))
						.replaceFirst("__negCase__", Matcher.quoteReplacement(neg));
				// The filled if-pattern is queued as a pending statement, and the expression
				// itself becomes just the temporary's name.
				Action.addPendingAction(pat);
				return var;
			}
		default:
			// Named calls and any operator without a special layout: the Java name starts as the
			// GCL name or the table's Java operator.
			javaName = op == -1 ? gclName : JAVA_OPERATOR[op];
			Decl.TyKind tk = map.get(gclName);
			if (tk != null) {
				// Kind 4 first tries a whole-call pattern; if Syntax has none, it tries a mapped
				// method name, and failing that it falls back to a GclLib.__ prefixed name.
				if (tk.getKind() == 4) {
					try {
						String pat = Syntax.getString("method.pattern." + javaName);
						for (int i = 0; i < arg.length; i++)
							pat = pat.replaceFirst("__arg" + i + "__",
									Matcher.quoteReplacement(arg[i].toJava(nest, map)));
						return pat.replaceAll("\t", "\n" + Syntax.spaces(nest));
					} catch (Exception e) {
						try {
							javaName = Syntax.getString("method.name." + javaName);
						} catch (Exception e1) {
							javaName = "GclLib.__" + javaName;
						}
					}
				} else if (op == -1) {
					// A call to a function in the current recursion set, made while the enclosing
					// subprogram has a bound, gets a bound-check statement queued ahead of it,
					// built from the caller's bound and this call's arguments.
					Set recursionSet = SubProgram.getActualRecursionSet();
					if ((recursionSet != null)
							&& (recursionSet.contains(gclName))) {
						List<Expr> actualBound = SubProgram.getActualBound();
						if ((actualBound != null) && (actualBound.size() > 0)) {
							bound = Component.getBound(javaName);
							if (bound != null)
								Action.addPendingAction(new Cond.FncBoundCheck(
										actualBound, javaName, arg, line)
										.toJava(nest, map, false));
						}
					}
					// Kind 7 becomes an object creation: a plain new when the declared type has
					// the same name, otherwise a qualified nested name followed by this node's
					// type arguments.
					if (tk.getKind() == 7) {
						Type cTy = tk.getType();
						if (cTy instanceof Type.Con
								&& ((Type.Con) cTy).getName().equals(javaName)) {
							javaName = "new " + javaName;
						} else
							javaName = "new " + ((Type.Con) cTy).getName() + "."
									+ javaName + getType().argsToJava(new StringBuffer());
					} else if (tk.getKind() != 2)
						System.err.println(Syntax.getString("msg.fnError")
								.replaceFirst("__name__", javaName)
								.replaceFirst("__line__", line));
				}
			} else {
				// Names not declared in the map can still be library operators registered with a
				// package, which then qualifies the name.
				String pkg = Component.operatorPackages.get(gclName);
				if (pkg != null)
					javaName = pkg + "." + gclName;
			}
			// The argument list is rendered by Syntax.toJava, which gives "()" when there are no
			// arguments.
			return (javaName + Syntax.toJava(nest, arg, "(", ",", ")", "()",
					map, false));
		}
	}

	@Override
	public int getGclLevel() {
		return op == -1 ? 0 : GCL_PRECEDENCE[op][OPERATOR_PREC];
	}

	@Override
	public String toString() {
		// GCL text built from the position field, each operand printed at the precedence its slot
		// requires, so parentheses appear only where needed.
		switch (position) {
		case PREFIX:
			return gclName
					+ " "
					+ arg[0].toString(GCL_PRECEDENCE[op][FIRST_ARG_PREC]);
		case INFIX:
			return arg[0].toString(GCL_PRECEDENCE[op][FIRST_ARG_PREC])
					+ " "
					+ gclName
					+ " "
					+ arg[1].toString(GCL_PRECEDENCE[op][SECOND_ARG_PREC]);
		case POSTFIX:
			return arg[0].toString(GCL_PRECEDENCE[op][FIRST_ARG_PREC]) + " " + gclName;
		case MIXFIX:
			int n = gclName.indexOf(',');
			return arg[0].toString(GCL_PRECEDENCE[op][FIRST_ARG_PREC])
					+ " "
					+ gclName.substring(0, n)
					+ " "
					+ arg[1].toString(GCL_PRECEDENCE[op][SECOND_ARG_PREC])
					+ gclName.substring(n + 1)
					+ " "
					+ arg[2].toString(GCL_PRECEDENCE[op][4]);
		default:
			// Named form: name followed by a comma-separated argument list, or by "()" when there
			// are none.
			return gclName + Syntax.toString(arg, "(", ",", ")", "()");
		}
	}

	@Override
	public void flatOp(int op, List<Expr> args) {
		if (args.contains(this))
			return;
		if (op == this.op) {
			arg[0].flatOp(op, args);
			arg[1].flatOp(op, args);
		} else
			args.add(this);
	}

	@Override
	public IndentedBuffer toIndentedString(IndentedBuffer buff) {
		// Idempotent operators print as one flat level with the operator between items, so repeats
		// dropped by flatOp do not change the meaning.
		if (isIdempotentOp(op)) {
			List<Expr> args = new ArrayList<Expr>();
			flatOp(op, args);
			buff.openLevel("", " " + getGclName() + " ", "", "");
			for (Expr arg : args) {
				arg.toIndentedString(buff, GCL_PRECEDENCE[op][FIRST_ARG_PREC]);
			}
			return buff.closeLevel();
		}
		switch (position) {
		case PREFIX:
			buff.openLevel(gclName + " ", "", "", "");
			return arg[0].toIndentedString(buff, GCL_PRECEDENCE[op][FIRST_ARG_PREC])
					.closeLevel();
		case INFIX:
			buff.openLevel("", " " + gclName + " ", "", "");
			arg[0].toIndentedString(buff, GCL_PRECEDENCE[op][FIRST_ARG_PREC]);
			return arg[1].toIndentedString(buff, GCL_PRECEDENCE[op][SECOND_ARG_PREC])
					.closeLevel();
		case POSTFIX:
			buff.openLevel("", "", " " + gclName, "");
			return arg[0].toIndentedString(buff, GCL_PRECEDENCE[op][FIRST_ARG_PREC])
					.closeLevel();
		case MIXFIX:
			int n = gclName.indexOf(',');
			buff.openLevel("", "", "", "");
			arg[0].toIndentedString(buff, GCL_PRECEDENCE[op][FIRST_ARG_PREC]).addToken(
					" " + gclName.substring(0, n) + " ");
			arg[1].toIndentedString(buff, GCL_PRECEDENCE[op][SECOND_ARG_PREC]).addToken(
					" " + gclName.substring(n + 1) + " ");
			return arg[2].toIndentedString(buff, GCL_PRECEDENCE[op][4])
					.closeLevel();
		default:
			return super.toIndentedString(buff, arg, gclName + "(", ",", ")",
					"()");
		}
	}

	public String getGclName() {
		// Collapses the first doubled backslash in the name to a single one before the name goes
		// into the indented output or messages.
		return gclName.replaceFirst("(\\\\)\\\\", "$1");
	}

	@Override
	public boolean equals(Object o) {
		// Structural equality on op index, name, arity and each argument; a null or non-Op
		// argument throws inside the try and yields false.
		try {
			Op e = (Op) o;
			if (op != e.op || !gclName.equals(e.gclName)
					|| arg.length != e.arg.length)
				return false;
			for (int i = arg.length - 1; i >= 0; i--)
				if (!arg[i].equals(e.arg[i]))
					return false;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public boolean isConst() {
		return constant;
	}

	@Override
	public void checkRecursion(String fncName, Closure<String, String> calls) {
		// Records an edge from fncName to the called name only when calls already knows the called
		// name (get is non-null), then visits the arguments.
		if (calls.get(gclName) != null)
			calls.add(fncName, gclName);
		super.checkRecursion(arg, fncName, calls);
	}

	@Override
	public Type getType(Map<String, List<Signature>> operators,
			Map<String, Decl.TyKind> vars, List<String> typeErrors) {
		// All arguments are typed first, which also sets constant, before any signature is chosen.
		List<Type> types = new ArrayList<Type>();
		boolean c = true;
		for (Expr e : arg) {
			types.add(e.getType(operators, vars, typeErrors));
			c = c & e.isConst();
		}
		this.constant = c;
		// Equality operators only need both argument types to be equal and give boolean. Values
		// put into messages have $ escaped because replaceFirst reads $ in a replacement as a
		// group reference.
		if (isEqualOp(op) && arg.length == 2) {
			if (types.get(0).equals(types.get(1)))
				return type = Type.BOOLEAN_TYPE;
			else
				typeErrors.add(Syntax.getString("msg.tyError")
						.replaceFirst("__expr__", arg[1].toString().replace("$", "\\$"))
						.replaceFirst("__tyExpr__", types.get(1).toString())
						.replaceFirst("__tyOther__", types.get(0).toString())
						.replaceFirst("__line__", line));
		} else {
			// Every other node is resolved by its overloads listed under the name.
			List<Signature> signatures = operators.get(gclName);
			if (signatures == null)
				typeErrors.add(Syntax.getString("msg.fnError")
						.replaceFirst("__name__", gclName)
						.replaceFirst("__line__", line));
			else {
				// The query signature has a fresh type variable as its result; filters throws
				// TypeException on a mismatch, so candidates are tried in list order and the first
				// that fits wins.
				Signature sig = new Signature(Type.TVar.mkTVar(), types);
				for (Iterator it = signatures.iterator(); it.hasNext();) {
					Signature sig1 = (Signature) it.next();
					try {
						Map<String, Type> sub = new HashMap<String, Type>();
						sig1.filters(sig, sub);
						// A candidate with void result is a procedure, which cannot be used inside
						// an expression.
						if (sig1.getType() == Type.VOID_TYPE) {
							typeErrors.add(Syntax.getString("msg.procNotFun")
									.replaceFirst("__expr__", toString().replace("$", "\\$"))
									.replaceFirst("__line__", line));
							return type = Type.WILDCARD_TYPE;
						}
						// A generic match is instantiated before its conditions and result type
						// are read.
						if (sub.size() > 0)
							sig1 = sig1.substituteType(sub);
						this.preS = sig1.getPrec();
						this.postS = sig1.getPost();
						// The bound condition is kept only for calls into the current recursion
						// set, and only when the enclosing subprogram declares a non-empty bound.
						if ((SubProgram.getActualRecursionSet() != null)
								&& (SubProgram.getActualRecursionSet()
										.contains(gclName)))
							this.boundS = sig1.getBound();
						if ((this.boundS != null)
								&& ((Component.getActualSubProgram() == null)
										|| (Component.getActualSubProgram()
												.getBound() == null) || (Component
										.getActualSubProgram().getBound()
										.size() == 0)))
							this.boundS = null;
						// Specification-only functions are accepted only while Cond.isCond is set;
						// elsewhere they produce an error.
						if (Cond.isCond || !sig1.isSpec())
							return type = sig1.getType();
						typeErrors.add(Syntax
								.getString("msg.SpecFun")
								.replaceFirst("__fn__", getGclName())
								.replaceFirst("__line__", line));
						return type = Type.WILDCARD_TYPE;
					} catch (Type.TypeException te) {
					}
				}
				// No candidate matched: the message lists the actual argument types.
				typeErrors.add(Syntax.getString("msg.fnError.wrongType")
						.replaceFirst("__name__", gclName)
						.replaceFirst("__sig__", types.toString())
						.replaceFirst("__line__", line));
			}
		}
		// Every error path stores WILDCARD_TYPE in type and returns it, rather than throwing.
		return type = Type.WILDCARD_TYPE;
	}

	@Override
	public void checkPatternType(Type ty,
			Map<String, List<Signature>> operators,
			Map<String, Decl.TyKind> vars, List<String> typeErrors, String line) {
		// A pattern here is a constructor application, looked up by name; exactly one signature
		// per constructor is expected.
		List<Signature> sigs = operators.get(this.gclName);
		if (sigs == null) {
			typeErrors.add(Syntax.getString("msg.patError.undefCons")
					.replaceFirst("__line__", line)
					.replaceFirst("__cons__", this.gclName)
					.replaceFirst("__pat__", toString().replace("$", "\\$")));

			this.type = Type.WILDCARD_TYPE;
		} else {
			assert (sigs.size() == 1) : "expr.Op. Error interno. Constructor doblemente definido.";
			Signature sig = sigs.get(0);
			// A generic constructor is instantiated at the type of the matched expression.
			Map<String, Type> sub = new HashMap<String, Type>();
			try {
				// If filters fails, sig keeps its uninstantiated type, and the equals check below
				// reports the mismatch.
				sig.getType().filters(ty, sub);
				sig = sig.substituteType(sub);
			} catch (Type.TypeException te) {
			}
			// Checks run in order: result type, then arity, then each argument against the
			// constructor's parameter type; only full success gives the node the expected type.
			if (!ty.equals(sig.getType())) {
				typeErrors.add(Syntax.getString("msg.tyError")
						.replaceFirst("__line__", line)
						.replaceFirst("__tyExpr__", ty.toString())
						.replaceFirst("__tyOther__", sig.getType().toString())
						.replaceFirst("__expr__", toString().replace("$", "\\$")));

				this.type = Type.WILDCARD_TYPE;
			} else if (this.arg.length != sig.getArgs().size()) {
				typeErrors.add(Syntax.getString("msg.patError.wrongArgs")
						.replaceFirst("__line__", line)
						.replaceFirst("__cons__", this.gclName)
						.replaceFirst("__pat__", toString().replace("$", "\\$")));

				this.type = Type.WILDCARD_TYPE;
			} else {
				for (int i = 0; i < this.arg.length; i++) {
					this.arg[i].checkPatternType(sig.getArgs().get(i),
							operators, vars, typeErrors, line);
				}
				this.type = ty;
			}
		}
	}

	public int getArity() {
		return (this.arg.length);
	}

	public String getLine() {
		return (this.line);
	}

	@Override
	public Expr subst(String[] var, Expr[] exp) throws IdentityException {
		Expr newArgs[] = new Expr[arg.length];
		boolean changed = false;
		for (int i = 0; i < arg.length; i++) {
			try {
				newArgs[i] = arg[i].subst(var, exp);
				changed = true;
			} catch (Exception e) {
				newArgs[i] = arg[i];
			}
		}
		if (changed)
			return simplifyOp(op, position, gclName, type, preS, postS, boundS,
					line, newArgs);
		else
			throw IdentityException.I;
	}

	@Override
	public Expr repl(Expr term, Expr replacement) throws IdentityException {
		// A whole-node match returns the replacement at once; otherwise the arguments are handled
		// as in subst.
		if (equals(term))
			return replacement;
		Expr newArgs[] = new Expr[arg.length];
		boolean changed = false;
		for (int i = 0; i < arg.length; i++) {
			try {
				newArgs[i] = arg[i].repl(term, replacement);
				changed = true;
			} catch (Exception e) {
				newArgs[i] = arg[i];
			}
		}
		if (changed)
			return simplifyOp(op, position, gclName, type, preS, postS, boundS,
					line, newArgs);
		else
			throw IdentityException.I;
	}

	/**
	 * True if elem equals exp or any conjunct of a /\ tree; for example b is found in a /\ (b /\
	 * c).
	 */
	public static boolean isConjoint(Expr elem, Expr exp) {
		if (elem.equals(exp))
			return true;
		else if (exp instanceof Op && ((Op) exp).op == OP_CONJ) {
			Expr a0 = ((Op) exp).getArg(0);
			Expr a1 = ((Op) exp).getArg(1);
			return isConjoint(elem, a0) || isConjoint(elem, a1);
		}
		return false;
	}

	/**
	 * Flattens an op tree into its leaves: a negated leaf goes to neg without its negation, every
	 * other leaf to pos.
	 */
	private static void posNegItems(Expr exp, int op, List<Expr> pos,
			List<Expr> neg) {
		if (!(exp instanceof Op && ((Op) exp).op == op)) {
			if (exp instanceof Op && ((Op) exp).op == Gcl.OP_NEG)
				neg.add(((Op) exp).arg[0]);
			else
				pos.add(exp);
			return;
		}
		posNegItems(((Op) exp).arg[0], op, pos, neg);
		posNegItems(((Op) exp).arg[1], op, pos, neg);
	}

	/**
	 * Detects a complementary pair across both operands. Example with \/: a \/ (b \/ !a) gives pos
	 * [a, b] and neg [a], so it returns true; simplifyOp reads that as TRUE for \/ and FALSE for
	 * /\.
	 */
	public static boolean isTrivial(int op, Expr a1, Expr a2) {
		List<Expr> pos = new ArrayList<Expr>(), neg = new ArrayList<Expr>();
		posNegItems(a1, op, pos, neg);
		posNegItems(a2, op, pos, neg);
		for (Expr e : neg) {
			if (pos.contains(e))
				return true;
		}
		return false;
	}

	/**
	 * Rules are tried in a fixed order, and the first that applies returns; any exception raised
	 * while a rule runs, such as integer division by zero, drops through to building an
	 * unsimplified node.
	 */
	public static Expr simplifyOp(int op, int position, String gclName,
			Type type, Signature.Precondition prec, Signature.Precondition post,
			Signature.Precondition bound, String line, Expr... args) {
		try {
			if (args.length == 1) {
				Expr e0 = args[0];
				// Literal negation is folded directly.
				if (op == Gcl.OP_UMINUS && e0 instanceof Int)
					return new Int((-((Int) e0).getValue()) + "");
				// Negation is pushed inward: comparisons are flipped by negComparator, double
				// negation is removed, De Morgan's laws apply to /\ and \/, !(a == b) becomes !a
				// == b, and quantifiers negate themselves.
				if (op == Gcl.OP_NEG) {
					if (e0 instanceof Bool)
						return Bool.mk(!((Bool) e0).isPositive());
					if (e0 instanceof Op) {
						Op exp = (Op) e0;
						if (isComparator(exp.op) || isEqualOp(exp.op))
							return new Op(negComparator(exp.op), exp.arg[0],
									exp.arg[1], exp.line);
						else if (exp.op == Gcl.OP_NEG)
							return exp.arg[0];
						else if (exp.op == OP_CONJ)
							return disjunction(neg(exp.arg[0], exp.line),
									neg(exp.arg[1], exp.line), exp.line);
						else if (exp.op == OP_DISJ)
							return conjunction(neg(exp.arg[0], exp.line),
									neg(exp.arg[1], exp.line), exp.line);
						else if (exp.op == Gcl.OP_EQUIV)
							return equivalence(neg(exp.arg[0], exp.line),
									exp.arg[1], exp.line);
					}
					if (e0 instanceof Qnt)
						return ((Qnt) e0).negate();
				}
			} else if (args.length == 2) {
				Expr arg0 = args[0];
				Expr arg1 = args[1];
				// Neutral elements are looked up by a key made of the name, a dot and the type, so
				// 0 + x style operands disappear only for operators registered in Component.
				if (arg0 instanceof Int
						&& arg0.equals(Component
								.getLeftNeutral(gclName + "." + type)))
					return arg1;
				if ((arg1 instanceof Int)) {
					if (arg1.equals(Component.getRightNeutral(gclName + "."
							+ type)))
						return arg0;
					// A literal added to an adder node with a literal right operand is merged,
					// with sign +1 for OP_PLUS and -1 otherwise. Example: (x + 3) - 5 gives n = -5
					// + 3 = -2, hence x - 2; (x - 2) + 2 gives n = 0, hence x.
					if (isAdder(op) && (arg0 instanceof Op)
							&& isAdder(((Op) arg0).op)
							&& (((Op) arg0).arg[1] instanceof Int)) {
						int n = ((op == Gcl.OP_PLUS) ? 1 : -1)
								* ((Int) arg1).getValue()
								+ ((((Op) arg0).op == Gcl.OP_PLUS) ? 1 : -1)
								* ((Int) ((Op) arg0).arg[1]).getValue();
						return n == 0 ? ((Op) arg0).arg[0] : binOp(
								n > 0 ? Gcl.OP_PLUS : OP_MINUS, ((Op) arg0).arg[0],
								new Int((n > 0 ? n : -n) + ""), Type.INT_TYPE,
								line);
					}
				}
				// Two literals fold with Java int arithmetic, so results overflow silently; power,
				// gcd, mod, max and min go through GclLib.
				if ((arg0 instanceof Int) && (arg1 instanceof Int)) {
					int i = ((Int) arg0).getValue();
					int j = ((Int) arg1).getValue();
					switch (op) {
					case OP_LT:
						return Bool.mk(i < j);
					case OP_GT:
						return Bool.mk(i > j);
					case OP_LE:
						return Bool.mk(i <= j);
					case OP_GE:
						return Bool.mk(i >= j);
					case OP_EQ:
						return Bool.mk(i == j);
					case OP_NE:
						return Bool.mk(i != j);
					case Gcl.OP_PLUS:
						return new Int((i + j) + "");
					case OP_MINUS:
						return new Int((i - j) + "");
					case Gcl.OP_MULT:
						return new Int((i * j) + "");
					case Gcl.OP_DIV:
						return new Int((i / j) + "");
					case Gcl.OP_POW:
						return new Int(GclLib.__pow(i, j) + "");
					case Gcl.OP_GCD:
						return new Int(GclLib.__gcd(i, j) + "");
					case Gcl.OP_MOD:
						return new Int(GclLib.__mod(i, j) + "");
					case Gcl.OP_MAX:
						return new Int(GclLib.__max(i, j) + "");
					case Gcl.OP_MIN:
						return new Int(GclLib.__min(i, j) + "");
					}
				} else if (arg0 instanceof Bool) {

					// A literal boolean on the left. Example: true => q gives q, false => q gives
					// true, and false <== q gives !q.
					boolean a = ((Bool) arg0).isPositive();
					switch (op) {
					case OP_CONJ:
						return a ? arg1 : Bool.FALSE;
					case OP_DISJ:
						return a ? Bool.TRUE : arg1;
					case Gcl.OP_IMPL:
						return a ? arg1 : Bool.TRUE;
					case Gcl.OP_RIMP:
						return a ? Bool.TRUE : neg(arg1, line);
					case Gcl.OP_EQUIV:
						return a ? arg1 : neg(arg1, line);
					}
				}
				// The same identities, mirrored for a literal boolean on the right.
				if (arg1 instanceof Bool) {
					boolean b = ((Bool) arg1).isPositive();
					switch (op) {
					case OP_CONJ:
						return b ? arg0 : Bool.FALSE;
					case OP_DISJ:
						return b ? Bool.TRUE : arg0;
					case Gcl.OP_RIMP:
						return b ? arg0 : Bool.TRUE;
					case Gcl.OP_IMPL:
						return b ? Bool.TRUE : neg(arg0, line);
					case Gcl.OP_EQUIV:
						return b ? arg0 : neg(arg0, line);
					}
				}
				// Equal operands resolve per the isImpliedByEquals, isNegatedByEquals and
				// isIdempotentOp classifications: to TRUE, to FALSE, or to the operand itself.
				if (arg0.equals(arg1)) {
					if (isImpliedByEquals(op))
						return Bool.TRUE;
					if (isNegatedByEquals(op))
						return Bool.FALSE;
					if (isIdempotentOp(op))
						return arg0;
				}
				// a => (b => c) is curried into (a /\ b) => c, and an antecedent conjunction that
				// already contains the consequent gives TRUE.
				if (op == Gcl.OP_IMPL) {
					if ((arg1 instanceof Op) && (((Op) arg1).op == Gcl.OP_IMPL))
						return implication(
								conjunction(arg0, ((Op) arg1).getArg(0), line),
								((Op) arg1).getArg(1), line);
					if ((arg0 instanceof Op) && (((Op) arg0).op == OP_CONJ)
							&& (isConjoint(arg1, arg0)))
						return Bool.TRUE;
					// (a => b) => c becomes (!a \/ b) => c.
					if ((arg0 instanceof Op) && (((Op) arg0).op == Gcl.OP_IMPL))
						return implication(
								disjunction(neg(((Op) arg0).getArg(0), line),
										((Op) arg0).getArg(1), line), arg1,
								line);
				}
				// Complementary operands found by isTrivial close the whole \/ or /\.
				if (op == OP_DISJ && isTrivial(op, arg0, arg1))
					return Bool.TRUE;
				if (op == OP_CONJ && isTrivial(op, arg0, arg1))
					return Bool.FALSE;
				// Two comparisons over the same operand pair, in the same order, combine through
				// the cmpOperate table indexed by connective and both comparators; results below
				// OP_LT mean FALSE and above OP_NE mean TRUE.
				if ((op == OP_DISJ || op == OP_CONJ) && arg0 instanceof Op
						&& (isComparator(((Op) arg0).op) || isEqualOp(((Op) arg0).op))
						&& arg1 instanceof Op
						&& (isComparator(((Op) arg1).op) || isEqualOp(((Op) arg1).op))
						&& ((Op) arg0).arg[0].equals(((Op) arg1).arg[0])
						&& ((Op) arg0).arg[1].equals(((Op) arg1).arg[1])) {
					int newOp = cmpOperate[op - OP_CONJ][((Op) arg0).op
							- OP_LT][((Op) arg1).op - OP_LT];
					if (newOp < OP_LT)
						return Bool.FALSE;
					if (newOp > OP_NE)
						return Bool.TRUE;
					return binOp(newOp, ((Op) arg0).arg[0], ((Op) arg0).arg[1],
							Type.BOOLEAN_TYPE, line);
				}
				// length(e, n) is the size of dimension n. A QArray lists its dimensions in
				// reverse, so index exp.length - n - 1 is used, and an out-of-range n gives
				// Bool.FALSE.
				if (gclName.equals("length") && arg1 instanceof Int) {
					int n = ((Int) arg1).getValue();
					if (arg0 instanceof QArray) {
						Expr[] exp = ((QArray) arg0).getDim();
						return 0 <= n && n < exp.length ? exp[exp.length - n
								- 1] : Bool.FALSE;
					}
					if (arg0 instanceof Op) {
						Op op0 = (Op) arg0;
						// For a readIntMatrix call, the result is that call's argument at position
						// n + 1.
						if (op0.gclName.equals("readIntMatrix"))
							return op0.arg[n + 1];
					}
					if (arg0 instanceof Array) {
						Array a = (Array) arg0;
						int i = 0;
						// For an array literal it descends n levels through first elements and
						// counts the elements found there, if the nesting is deep enough.
						while (i < n && a.element[0] instanceof Array) {
							a = (Array) a.element[0];
							i++;
						}
						if (i >= n)
							return new Int(a.element.length + "");
					}
				}
			}
		} catch (Exception e) {
			;
		}
		// No rule applied: the node is rebuilt with the original layout, type and conditions.
		return new Op(op, position, gclName, type, prec, post, bound, line,
				args);
	}

	@Override
	public Expr def() {
		return Definition.defOp(this);
	}

	/**
	 * Builds a named binary call with an empty line and no simplification.
	 */
	public static Expr op(String name, Expr arg1, Expr arg2) {
		return new Op(name, "", new Expr[] { arg1, arg2 });
	}

	/**
	 * Generic infix builder with no conditions, simplified like the others.
	 */
	public static Expr binOp(int op, Expr ant, Expr cons, Type type, String line) {
		return simplifyOp(op, INFIX, Gcl.GCL_OPERATOR[op], type, null, null,
				null, line, new Expr[] { ant, cons });
	}

	/**
	 * A universal quantifier built under the name "%forall" and typed boolean immediately.
	 */
	public static Qnt forall(List<String> vars, List<Expr> ranges, Expr e) {
		Qnt q = new Qnt("%forall", vars, ranges, e, "");
		q.setType(Type.BOOLEAN_TYPE);
		return q;
	}

	public static Expr implication(Expr ant, Expr cons, String line) {
		return simplifyOp(Gcl.OP_IMPL, INFIX, Gcl.GCL_OPERATOR[Gcl.OP_IMPL],
				Type.BOOLEAN_TYPE, null, null, null, line, new Expr[] {
						ant, cons });
	}

	public static Expr neg(Expr arg1, String line) {
		return simplifyOp(Gcl.OP_NEG, PREFIX, Gcl.GCL_OPERATOR[Gcl.OP_NEG],
				Type.BOOLEAN_TYPE, null, null, null, line,
				new Expr[] { arg1 });
	}

	/**
	 * Right-associates as it goes, so (a /\ b) /\ c becomes a /\ (b /\ c) with every step
	 * simplified; isConjoint, split and getHi all walk the right spine.
	 */
	public static Expr conjunction(Expr arg0, Expr arg1, String line) {
		if (arg0 instanceof Op && ((Op) arg0).getOp() == OP_CONJ)
			return conjunction(((Op) arg0).getArg(0),
					conjunction(((Op) arg0).getArg(1), arg1, line), line);
		else
			return simplifyOp(OP_CONJ, INFIX, Gcl.GCL_OPERATOR[OP_CONJ],
					Type.BOOLEAN_TYPE, null, null, null, line,
					new Expr[] { arg0, arg1 });
	}

	/**
	 * Same right-association for \/.
	 */
	public static Expr disjunction(Expr arg0, Expr arg1, String line) {
		if (arg0 instanceof Op && ((Op) arg0).getOp() == OP_DISJ)
			return disjunction(((Op) arg0).getArg(0),
					disjunction(((Op) arg0).getArg(1), arg1, line), line);
		else
			return simplifyOp(OP_DISJ, INFIX, Gcl.GCL_OPERATOR[OP_DISJ],
					Type.BOOLEAN_TYPE, null, null, null, line,
					new Expr[] { arg0, arg1 });
	}

	public static Expr equivalence(Expr arg0, Expr arg1, String line) {
		return simplifyOp(Gcl.OP_EQUIV, INFIX, Gcl.GCL_OPERATOR[Gcl.OP_EQUIV],
				Type.BOOLEAN_TYPE, null, null, null, line, new Expr[] {
						arg0, arg1 });
	}

	public static Expr eq(Expr arg0, Expr arg1, String line) {
		return simplifyOp(OP_EQ, INFIX, Gcl.GCL_OPERATOR[OP_EQ],
				Type.BOOLEAN_TYPE, null, null, null, line, new Expr[] {
						arg0, arg1 });
	}

	public static Expr neq(Expr arg0, Expr arg1, String line) {
		return simplifyOp(OP_NE, INFIX, Gcl.GCL_OPERATOR[OP_NE],
				Type.BOOLEAN_TYPE, null, null, null, line, new Expr[] {
						arg0, arg1 });
	}

	public static Expr lt(Expr arg0, Expr arg1, String line) {
		return simplifyOp(OP_LT, INFIX, Gcl.GCL_OPERATOR[OP_LT],
				Type.BOOLEAN_TYPE, null, null, null, line, new Expr[] {
						arg0, arg1 });
	}

	public static Expr le(Expr arg0, Expr arg1, String line) {
		return simplifyOp(OP_LE, INFIX, Gcl.GCL_OPERATOR[OP_LE],
				Type.BOOLEAN_TYPE, null, null, null, line, new Expr[] {
						arg0, arg1 });
	}

	public static Expr minus(Expr arg0, Expr arg1, String line) {
		return simplifyOp(OP_MINUS, INFIX, Gcl.GCL_OPERATOR[OP_MINUS],
				Type.INT_TYPE, null, null, null, line, new Expr[] {
						arg0, arg1 });
	}

	public static Expr plus(Expr arg0, Expr arg1, String line) {
		return simplifyOp(Gcl.OP_PLUS, INFIX, Gcl.GCL_OPERATOR[Gcl.OP_PLUS],
				Type.INT_TYPE, null, null, null, line, new Expr[] {
						arg0, arg1 });
	}

	/**
	 * Unsimplified length node over a variable.
	 */
	public static Op length(String name, int n) {
		return new Op("length", "", new Expr[] { new Var(name, ""),
				new Int(n + "") });
	}

	/**
	 * Simplified form, so array literals and known dimensions fold to their size.
	 */
	public static Expr length(Expr e, int n) {
		return simplifyOp(-1, NONFIX, "length", Type.INT_TYPE, null, null, null,
				"", new Expr[] { e, new Int(n + "") });
	}

	public Signature.Precondition getPreS() {
		return this.preS;
	}

	public void setPreS(Signature.Precondition preS) {
	}

	public Signature.Precondition getPostS() {
		return postS;
	}

	public void setPostS(Signature.Precondition postS) {
		this.postS = postS;
	}

	public List<Expr> getBound() {
		return bound;
	}

	public Signature.Precondition getBoundS() {
		return boundS;
	}

	public void setBoundS(Signature.Precondition boundS) {
		this.boundS = boundS;
	}

	/**
	 * (a == b) => r becomes (a /\ b) => r and !(a \/ b) => r; l => (a == b) becomes (l /\ a) => b
	 * and (l /\ b) => a. Each part is split again.
	 */
	private void splitEquivalence(List<Expr> s, Op left, Op right) {
		if (left.op == Gcl.OP_EQUIV) {
			implication(conjunction(left.arg[0], left.arg[1], left.line),
					right, right.line).split(s);
			implication(
					neg(disjunction(left.arg[0], left.arg[1], left.line),
							left.line), right, right.line).split(s);
		} else if (right.op == Gcl.OP_EQUIV) {
			implication(conjunction(left, right.arg[0], right.line),
					right.arg[1], right.line).split(s);
			implication(conjunction(left, right.arg[1], right.line),
					right.arg[0], right.line).split(s);
		} else
			s.add(this);
	}

	/**
	 * (a \/ b) => r becomes a => r and b => r. A disjunctive consequent that has an implication,
	 * equivalence or conjunction inside is rewritten into plain disjunctions, for example l => a0
	 * \/ (b /\ c) into l => a0 \/ b and l => a0 \/ c.
	 */
	private void splitDisjunction(List<Expr> s, Op left, Op right) {
		if (left.op == OP_DISJ) {
			implication(left.arg[0], right, right.line).split(s);
			implication(left.arg[1], right, right.line).split(s);
		} else if (right.op == OP_DISJ && right.arg[0] instanceof Op
				&& right.arg[1] instanceof Op) {
			Op a0 = (Op) right.arg[0];
			Op a1 = (Op) right.arg[1];
			if (a1.op == Gcl.OP_IMPL)
				implication(
						left,
						disjunction(a0, disjunction(neg(a1.arg[0], a0.line),
								a1.arg[1], a1.line), line), line).split(s);
			else if (a0.op == Gcl.OP_IMPL)
				implication(left, disjunction(neg(a0.arg[0], a0.line),
						disjunction(a0.arg[1], a1, line), line), a0.line)
						.split(s);
			else if (a1.op == Gcl.OP_EQUIV) {
				implication(
						left,
						disjunction(a0, disjunction(neg(a1.arg[0], a0.line),
								a1.arg[1], a1.line), line), line).split(s);
				implication(
						left,
						disjunction(a0, disjunction(neg(a1.arg[1], a1.line),
								a1.arg[0], a1.line), line), line).split(s);
			} else if (a0.op == Gcl.OP_EQUIV) {
				implication(left, disjunction(neg(a0.arg[0], a0.line),
						disjunction(a0.arg[1], a1, line), line), a0.line)
						.split(s);
				implication(left, disjunction(neg(a0.arg[1], a0.line),
						disjunction(a0.arg[0], a1, line), line), a0.line)
						.split(s);
			} else if (a1.op == OP_CONJ) {
				implication(left, disjunction(a0, a1.arg[0], a1.line), line)
						.split(s);
				implication(left, disjunction(a0, a1.arg[1], a1.line), line)
						.split(s);
			} else if (a0.op == OP_CONJ) {
				implication(left, disjunction(a0.arg[0], a1, a0.line), line)
						.split(s);
				implication(left, disjunction(a0.arg[1], a1, a0.line), line)
						.split(s);
			} else
				s.add(this);
		} else
			s.add(this);
	}

	/**
	 * (a => b) => r becomes a \/ r and b => r; l => (a => b) becomes (l /\ a) => b.
	 */
	private void splitImplication(List<Expr> s, Op left, Op right) {
		if (left.op == Gcl.OP_IMPL) {
			disjunction(left.arg[0], right, line).split(s);
			implication(left.arg[1], right, line).split(s);
		} else if (right.op == Gcl.OP_IMPL) {
			implication(conjunction(left, right.arg[0], line), right.arg[1],
					line).split(s);
		} else
			s.add(this);
	}

	/**
	 * l => (a /\ b) becomes l => a and l => b. A conjunctive antecedent containing an implication,
	 * equivalence or disjunction is split into one case per alternative, each keeping the same
	 * consequent.
	 */
	private void splitConjunction(List<Expr> s, Op left, Op right) {
		if (right.op == OP_CONJ) {
			implication(left, right.arg[0], right.line).split(s);
			implication(left, right.arg[1], right.line).split(s);
		} else if (left.op == OP_CONJ && left.arg[0] instanceof Op
				&& left.arg[1] instanceof Op) {
			Op a0 = (Op) left.arg[0];
			Op a1 = (Op) left.arg[1];
			if (a1.op == Gcl.OP_IMPL) {
				implication(conjunction(a0, neg(a1.arg[0], a0.line), line),
						right, line).split(s);
				implication(conjunction(a0, a1.arg[1], line), right, line)
						.split(s);
			} else if (a0.op == Gcl.OP_IMPL) {
				implication(conjunction(neg(a0.arg[0], a0.line), a1, line),
						right, line).split(s);
				implication(conjunction(a0.arg[1], a1, line), right, line)
						.split(s);
			} else if (a1.op == Gcl.OP_EQUIV) {
				implication(conjunction(
						a0,
						conjunction(neg(a1.arg[0], a1.line),
								neg(a1.arg[1], a1.line), a0.line), line), right,
						line).split(s);
				implication(conjunction(a0,
						conjunction(a1.arg[0], a1.arg[1], a0.line), line),
						right, line).split(s);
			} else if (a0.op == Gcl.OP_EQUIV) {
				implication(conjunction(
						neg(a0.arg[0], a0.line),
						conjunction(neg(a0.arg[1], a1.line), a1, a1.line), line),
						right, line).split(s);
				implication(conjunction(a0.arg[0],
						conjunction(a0.arg[1], a1, a1.line), line), right, line)
						.split(s);
			} else if (a1.op == OP_DISJ) {
				implication(conjunction(a0, a1.arg[0], line), right, line)
						.split(s);
				implication(conjunction(a0, a1.arg[1], line), right, line)
						.split(s);
			} else if (a0.op == OP_DISJ) {
				implication(conjunction(a0.arg[0], a1, line), right, line)
						.split(s);
				implication(conjunction(a0.arg[1], a1, line), right, line)
						.split(s);
			} else
				s.add(this);
		} else
			s.add(this);
	}

	@Override
	public void split(List<Expr> s) {
		Op o = this;
		// The operator checks run in a fixed order (equivalence, implication, disjunction,
		// conjunction) and each one returns, so a mixed node is handled by the first that matches.
		if (o.op == Gcl.OP_IMPL) {
			if (o.arg[1] instanceof Op && o.arg[0] instanceof Op) {
				Op a1 = (Op) o.arg[1];
				Op a0 = (Op) o.arg[0];
				if (a0.op == Gcl.OP_EQUIV || a1.op == Gcl.OP_EQUIV) {
					splitEquivalence(s, a0, a1);
					return;
				}
				if (a0.op == Gcl.OP_IMPL || a1.op == Gcl.OP_IMPL) {
					splitImplication(s, a0, a1);
					return;
				}
				if (a0.op == OP_DISJ || a1.op == OP_DISJ) {
					splitDisjunction(s, a0, a1);
					return;
				}
				if (a0.op == OP_CONJ || a1.op == OP_CONJ) {
					splitConjunction(s, a0, a1);
					return;
				}
				Op a2;
				// A chained-bound consequent such as l => x < (y <= z) becomes l => x < y and l =>
				// y <= z.
				if (a1.isLE_or_LT()
						&& a1.arg.length == 2
						&& (a1.arg[1] instanceof Op)
						&& (a2 = (Op) a1.arg[1]).isLE_or_LT()) {
					implication(
							o.arg[0],
							new Op(a1.op, a1.arg[0], a2.arg[0], line), line)
							.split(s);
					implication(o.arg[0], a2, line).split(s);
					return;
				}
			}
			Expr e0 = o.arg[0];
			Expr e1 = o.arg[1];
			Op a0 = null;
			// An implication is dropped when its consequent equals a left conjunct along the
			// antecedent's right spine, or its last element.
			while (e0 instanceof Op && (a0 = (Op) e0).op == OP_CONJ) {
				if (e1.equals(a0.arg[0]))
					return;
				else
					e0 = a0.arg[1];
			}
			if (e1.equals(e0))
				return;
		}
		// Conjunctions contribute each conjunct separately; anything else is added whole.
		if (o.op == OP_CONJ) {
			o.arg[0].split(s);
			o.arg[1].split(s);
		} else
			s.add(this);
	}

	/**
	 * Normalizes the arguments first, replacing them in this node's own array, then distributes /\
	 * over \/ or \/ over /\ once at the top. Example: (a \/ b) /\ c becomes (a /\ c) \/ (b /\ c).
	 * The new nodes are marked normalized, so later calls return them unchanged.
	 */
	public Expr normalize() {
		if (normalized)
			return this;
		for (int i = arg.length - 1; i >= 0; i--) {
			if (arg[i] instanceof Op)
				arg[i] = ((Op) arg[i]).normalize();
		}
		if (op == OP_CONJ) {
			if (arg[0] instanceof Op && ((Op) arg[0]).op == OP_DISJ) {
				Op son = (Op) arg[0];
				Op res1 = new Op(OP_CONJ, son.arg[0], arg[1], line);
				Op res2 = new Op(OP_CONJ, son.arg[1], arg[1], line);
				Op res = new Op(OP_DISJ, res1, res2, line);
				res1.setNormalized(true);
				res2.setNormalized(true);
				res.setNormalized(true);
				return res;
			} else if (arg[1] instanceof Op && ((Op) arg[1]).op == OP_DISJ) {
				Op son = (Op) arg[1];
				Op res1 = new Op(OP_CONJ, arg[0], son.arg[0], line);
				Op res2 = new Op(OP_CONJ, arg[0], son.arg[1], line);
				Op res = new Op(OP_DISJ, res1, res2, line);
				res1.setNormalized(true);
				res2.setNormalized(true);
				res.setNormalized(true);
				return res;
			}
		} else if (op == OP_DISJ) {
			if (arg[0] instanceof Op && ((Op) arg[0]).op == OP_CONJ) {
				Op son = (Op) arg[0];
				Op res1 = new Op(OP_DISJ, son.arg[0], arg[1], line);
				Op res2 = new Op(OP_DISJ, son.arg[1], arg[1], line);
				Op res = new Op(OP_CONJ, res1, res2, line);
				res1.setNormalized(true);
				res2.setNormalized(true);
				res.setNormalized(true);
				return res;
			} else if (arg[1] instanceof Op && ((Op) arg[1]).op == OP_CONJ) {
				Op son = (Op) arg[1];
				Op res1 = new Op(OP_DISJ, arg[0], son.arg[0], line);
				Op res2 = new Op(OP_DISJ, arg[0], son.arg[1], line);
				Op res = new Op(OP_CONJ, res1, res2, line);
				res1.setNormalized(true);
				res2.setNormalized(true);
				res.setNormalized(true);
				return res;
			}
		}
		return this;
	}

	@Override
	public void freeVars(Map<String, Object> vars) {
		// Free variables are the union of those in every argument.
		for (Expr a : arg)
			a.freeVars(vars);
	}

	public Expr getAdtExpr() {
		return adtExpr;
	}

	public void setAdtExpr(Expr adtExpr) {
		this.adtExpr = adtExpr;
	}

	public boolean isNormalized() {
		return normalized;
	}

	public void setNormalized(boolean normalized) {
		this.normalized = normalized;
	}
}
