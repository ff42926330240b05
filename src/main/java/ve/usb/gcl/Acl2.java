/*
 * Translates GCL expressions and proof obligations into ACL2 Lisp text written into an
 * IndentedBuffer. mkThm builds the theorem form and mkTypeOrEq emits one hypothesis per free
 * variable. mkExpr walks the expression tree recursively and calls mkRange and defineQnt for
 * bounded quantifiers. All calls share static state: the case-folding name map behind getAcl2Name,
 * the sets recording which functions and quantifiers were already declared, and functionStubs.
 * functionStubs collects defstub and quantifier definitions as a side effect of translation, so
 * those definitions exist only after the expressions that use them have been translated.
 */
package ve.usb.gcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ve.usb.gcl.exp.ASubs;
import ve.usb.gcl.exp.Array;
import ve.usb.gcl.exp.Bool;
import ve.usb.gcl.exp.Int;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.QArray;
import ve.usb.gcl.exp.Qnt;
import ve.usb.gcl.exp.Real;
import ve.usb.gcl.exp.Str;
import ve.usb.gcl.exp.Var;
import ve.usb.util.IndentedBuffer;

public class Acl2 {

	/*
	 * ACL2 arithmetic operators dont have same name as used by GCL so equivalences are created
	 */
	public static final String[] ACL2_OPERATOR = { "GCL-INT-U-", "GCL-INT-EXP", "GCL-INT-*", "GCL-INT-div",
			"GCL-INT-+", "GCL-INT--", "GCL-BOOLEAN-LT", "GCL-BOOLEAN-GT", "GCL-BOOLEAN-LE", "GCL-BOOLEAN-GE",
			"GCL-BOOLEAN-EQ", "GCL-BOOLEAN-NE", "GCL-BOOLEAN-NEG", "GCL-BOOLEAN-AND", "GCL-BOOLEAN-OR",
			"GCL-BOOLEAN-RIMPLIES", "GCL-BOOLEAN-IMPLIES", "GCL-BOOLEAN-EQUIV", "GCL-INT-MAX", "GCL-INT-MIN",
			"GCL-INT-MOD", "GCL-INT-GCD", "GCL-DDIV", "GCL-DMAX", "GCL-DMIN", "GCL-BOOLEAN-IF" };

	/*
	 * Creation of theorem to send to ACL2 to call process.
	 * A theorem is created with the given free variables and assumptions as antecedents and the expression as the consequent.
	 * The theorem is stored in an external buffer buff
	 */
	public static void mkThm(IndentedBuffer buff, Map<String, Object> vars, Expr e) {
		// Every theorem is wrapped in one GCL-THM form, which is closed by the final closeLevel
		// after all branches.
		buff.openLevel("(GCL-THM ", " ", ")", "");
		if (vars.size() > 0) {
			// Several hypotheses, or an implication whose antecedents can be merged, need a
			// GCL-BOOLEAN-AND. A single hypothesis with a goal that is not an implication becomes
			// the antecedent directly in the else branch below.
			if (vars.size() > 1 || e instanceof Op && ((Op) e).getOp() == Gcl.OP_IMPL) {
				buff.openLevel("(GCL-BOOLEAN-IMPLIES ", " ", ")", "");
				buff.openLevel("(GCL-BOOLEAN-AND ", " ", ")", "");
				for (String v : vars.keySet())
					mkTypeOrEq(buff, v, vars.get(v));
				// The implication's antecedents join the variable hypotheses in the same
				// conjunction, so for vars {x, y} and P ∧ Q ⇒ R the result is (GCL-BOOLEAN-IMPLIES
				// (GCL-BOOLEAN-AND hx hy P Q) R).
				if (e instanceof Op && ((Op) e).getOp() == Gcl.OP_IMPL) {
					Expr cons = ((Op) e).getArg(1);
					Op ants;
					if (((Op) e).getArg(0) instanceof Op && (ants = (Op) ((Op) e).getArg(0)).getOp() == Expr.OP_CONJ) {
						List<Expr> args = new ArrayList<Expr>();
						// A nested conjunction such as (P ∧ Q) ∧ S becomes three separate
						// antecedents.
						flatOp(ants.getOp(), ants, args);
						for (Expr ant : args)
							mkExpr(buff, ant);
					} else {
						mkExpr(buff, ((Op) e).getArg(0));
					}
					// The AND is closed before the consequent so that the consequent becomes the
					// second argument of the implication.
					buff.closeLevel();
					mkExpr(buff, cons);
				} else {
					buff.closeLevel();
					mkExpr(buff, e);
				}
				buff.closeLevel();
			} else {
				buff.openLevel("(GCL-BOOLEAN-IMPLIES ", " ", ")", "");
				for (String v : vars.keySet())
					mkTypeOrEq(buff, v, vars.get(v));
				mkExpr(buff, e);
				buff.closeLevel();
			}
		} else {
			// With no free variables the goal is emitted bare inside GCL-THM.
			mkExpr(buff, e);
		}
		buff.closeLevel();
	}

	/*
	 * returns the type predicate in ACL2 for the basic GCL types
	 */
	public static String mkTypePred(Type.Base ty) {
		if (ty.equals(Type.BOOLEAN_TYPE)) {
			return "GCL-BOOLEANP";
		} else if (ty.equals(Type.DOUBLE_TYPE)) {
			return "GCL-DOUBLEP";
		} else if (ty.equals(Type.INT_TYPE)) {
			return "GCL-INTP";
		} else if (ty.equals(Type.STRING_TYPE)) {
			return "GCL-STRINGP";
		} else {
			// Unknown base types yield Lisp comment text instead of a predicate name.
			return ";;**** nullType";
		}
	}

	/*
	 * Creates the ACL2 version of: a type predicate over a variable or the equivalences between a variable and a concrete value.
	 */
	public static void mkTypeOrEq(IndentedBuffer buff, String var, Object o) {
		Type.Base ty;
		// Lisp comment markers are put on their own line so that the ;; does not swallow the
		// tokens that follow.
		if (o == null) {
			buff.breakLine();
			buff.addToken(";;**** nullType");
			buff.breakLine();
		} else if (o instanceof Type.Base) {
			ty = (Type.Base) o;
			buff.openLevel("(" + mkTypePred(ty) + " ", " ", ")", "").addToken(getAcl2Name(var)).closeLevel();
		} else if (o instanceof Type.Array) {
			Type.Array ty1 = (Type.Array) o;
			// The predicate name carries the dimension count, and each dimension bound follows the
			// variable. A constant bound is written directly; otherwise the length of that
			// dimension of the variable itself is used. For example, a 2-level array with bounds
			// 10 and m gives GCL-INT-ARRAY2P over A, 10 and the length of a's second dimension.
			buff.openLevel("(GCL-INT-ARRAY" + ty1.getLevel() + "P ", " ", ")", "").addToken(getAcl2Name(var));
			int level = ty1.getLevel();
			for (int i = 0; i < level; i++) {
				Expr arg = ty1.arg[i];
				if (arg != null && arg.isConst()) {
					mkExpr(buff, arg);
				} else {
					mkExpr(buff, Op.length(var, i));
				}
			}
			buff.closeLevel();
		} else if (o instanceof Expr) {
			// An Expr value records that the variable equals a concrete value and is emitted as a
			// GCL-EQUAL hypothesis.
			buff.openLevel("(GCL-EQUAL ", " ", ")", "").addToken(getAcl2Name(var));
			mkExpr(buff, (Expr) o);
			buff.closeLevel();
		} else {
			buff.breakLine();
			buff.addToken(";;**** " + var + " " + o.toString());
			buff.breakLine();
		}
	}

	/**
	 * ACL2 names of user functions that already have a defstub in functionStubs, so each is
	 * declared once.
	 */
	public static Set<String> functions = new HashSet<String>();

	/**
	 * Names of quantifier functions already defined by defineQnt.
	 */
	public static Set<String> quantifiers = new HashSet<String>();

	/**
	 * For a quantifier, definitions are added after those produced while translating its body or
	 * its helper quantifier.
	 */
	public static List<String> functionStubs = new ArrayList<String>();

	/**
	 * Distinct quantifiers seen so far; a quantifier's position in this list is the number in its
	 * generated name.
	 */
	public static List<Qnt> qntFunctions = new ArrayList<>();
	public static List<Expr> expFunctions = new ArrayList<>();

	/**
	 * Structurally equal quantifiers reuse the same index and so share one ACL2 function.
	 * Numbering is shared across all quantifier kinds: the first forall gets GCL-U-0, and a
	 * different exists seen next gets GCL-E-1.
	 */
	public static String qntFncName(Qnt e) {
		int n = qntFunctions.size();
		for (int i = 0; i < n; i++) {
			if (e.isSameQnt(qntFunctions.get(i)))
				return "GCL-" + qntLetter.get(e.getOp()) + "-" + i;
		}
		qntFunctions.add(e);
		return "GCL-" + qntLetter.get(e.getOp()) + "-" + n;
	}

	/**
	 * Maps the upper-cased form of a name to the ACL2 name assigned to each original spelling.
	 */
	public final static Map<String, Map<String, String>> vars = new HashMap<String, Map<String, String>>();

	/**
	 * ACL2 constant names that getAcl2Name never hands out unchanged.
	 */
	public final static Set<String> acl2PredefinedNames = new HashSet<String>();
	static {
		acl2PredefinedNames.add("T");
		acl2PredefinedNames.add("NIL");
	}

	/*
	 * ACL2 is case insensitive
	 * only when the names of variables are different in case, ACL2 names are created using an underscore.
	 */
	public static String getAcl2Name(String name) {
		String nameUC = name.toUpperCase();
		Map<String, String> map = vars.get(nameUC);
		String newName;
		if (map == null) {
			map = new HashMap<String, String>();
			vars.put(nameUC, map);
		}
		newName = map.get(name);
		if (newName == null) {
			// The first spelling met for an upper-case form keeps that form. Later spellings get
			// an underscore name numbered by how many came before: x gives X, then X gives _X_1. T
			// and NIL are never used bare, so t gives _T_0.
			if (map.size() == 0 && !acl2PredefinedNames.contains(nameUC)) {
				newName = nameUC;
			} else {
				newName = "_" + nameUC + "_" + map.size();
			}
			map.put(name, newName);
		}
		return newName;
	}

	/*
	 * this function flattens a tree of nested applications of the same operator into the list of its operands
	 */
	public static void flatOp(int opNum, Expr e, List<Expr> args) {
		// Operands are appended left to right, so ((a ∧ b) ∧ c) with the conjunction code yields
		// [a, b, c]. Any other node, including an application of a different operator, is kept
		// whole.
		if (e instanceof Op) {
			Op op = (Op) e;
			if (op.getOp() == opNum) {
				int n = op.getArity();
				for (int i = 0; i < n; i++)
					flatOp(opNum, op.getArg(i), args);
			} else {
				args.add(e);
			}
		} else {
			args.add(e);
		}
	}

	/*
	 * Replaces the subexpressions of e that do not depend on the variables in x by fresh variables,
	 * collecting the replaced expressions and the variable names; returns 1 if e depends on x, 0 otherwise.
	 */
	public static int abstractBody(Expr e, List<String> x, List<Expr> exs, List<String> vars, List<Expr> replaced) {
		// vars and replaced grow in parallel across the whole recursion, while exs collects only
		// the rewritten children of the current node. A call that returns 0 leaves exactly one net
		// new entry in each, which is why an independent parent below can drop one entry per child
		// before recording itself.
		if (e instanceof Var) {
			Var v = (Var) e;
			String name = v.getName();
			int count = 0;
			if (x.contains(name)) {
				count++;
			}
			// Index expressions are rewritten into their own list so that the array reference can
			// be rebuilt with them.
			List<Expr> vExs = new ArrayList<Expr>();
			if (v.getArrayArgLevel() > 0) {
				for (Expr e1 : v.getArrayArg())
					count += abstractBody(e1, x, vExs, vars, replaced);
			}
			if (count > 0) {
				exs.add(new Var(v.isAnonymous(), name, vExs, v.getType(), v.getLine()));
				// An array indexed by a dependent expression is itself free, so its bare name is
				// recorded. For a[i] + 2 with x = [i], replaced ends as [a, 2], vars as [a, _V2],
				// and the sum is rewritten to a[i] + _V2.
				if (v.getArrayArgLevel() > 0 && !x.contains(name)) {
					Var v1 = new Var(name, v.getLine());
					replaced.add(v1);
					vars.add(name);
				}
				return 1;
			} else {
				// Each independent index left one entry; these are discarded and replaced by the
				// whole reference.
				for (int i = v.getArrayArgLevel(); i > 0; i--) {
					replaced.remove(replaced.size() - 1);
					vars.remove(vars.size() - 1);
				}
				replaced.add(e);
				if (v.getArrayArgLevel() > 0) {
					Var v1 = new Var("_V" + replaced.size(), v.getLine());
					vars.add(v1.getName());
					exs.add(v1);
				} else {
					vars.add(name);
					exs.add(e);
				}
				return 0;
			}
		} else if (e instanceof Op) {
			Op op = (Op) e;
			int count = 0;
			List<Expr> opExs = new ArrayList<Expr>();
			for (Expr e1 : op.getArg())
				count += abstractBody(e1, x, opExs, vars, replaced);
			if (count > 0) {
				exs.add(new Op(op.getGclName(), op.getLine(), opExs));
				return 1;
			} else {
				// Every argument returned 0 here, so exactly one entry per argument is removed.
				for (int i = op.getArity(); i > 0; i--) {
					replaced.remove(replaced.size() - 1);
					vars.remove(vars.size() - 1);
				}
				replaced.add(e);
				Var v1 = new Var("_V" + replaced.size(), op.getLine());
				vars.add(v1.getName());
				exs.add(v1);
				return 0;
			}
		} else if (e instanceof Qnt) {
			Qnt q = (Qnt) e;
			List<Expr> qExs = new ArrayList<Expr>();
			int count = abstractBody(q.getLo(), x, qExs, vars, replaced);
			if (q.getHi() != null) {
				count += abstractBody(q.getHi(), x, qExs, vars, replaced);
			}
			if (q.getVar() != null) {
				// The bound variable counts as dependent only inside the body, and copying leaves
				// the caller's list unchanged.
				x = new ArrayList<String>(x);
				x.add(q.getVar().getName());
			}
			count += abstractBody(q.getExp(), x, qExs, vars, replaced);
			if (count > 0) {
				// Rewritten parts are taken back from qExs in the order they were added: lo, hi,
				// then body.
				Expr newLo = qExs.remove(0);
				Expr newHi = q.getHi() == null ? null : qExs.remove(0);
				Expr newExp = qExs.remove(0);
				exs.add(new Qnt(q.getRange(), q.getOriExp(), q.getOp(), q.getLoOp(), q.getHiOp(), newLo, newHi, q.getVar(),
						newExp, q.getType(), q.getLine()));
				return 1;
			} else {
				// The entries of lo, the optional hi and the body are undone before the whole
				// quantifier is abstracted.
				replaced.remove(replaced.size() - 1);
				vars.remove(vars.size() - 1);
				if (q.getHi() != null) {
					replaced.remove(replaced.size() - 1);
					vars.remove(vars.size() - 1);
				}
				replaced.remove(replaced.size() - 1);
				vars.remove(vars.size() - 1);
				replaced.add(e);
				Var v1 = new Var("_V" + replaced.size(), q.getLine());
				vars.add(v1.getName());
				exs.add(v1);
				return 0;
			}
		} else if (e instanceof Int || e instanceof Bool || e instanceof Str || e instanceof Real) {
			replaced.add(e);
			Var v1 = new Var("_V" + replaced.size(), "");
			vars.add(v1.getName());
			exs.add(v1);
			return 0;
		} else {
			// Any other expression kind is kept unchanged and treated as dependent.
			exs.add(e);
			return 1;
		}
	}

	/**
	 * For each quantifier and element type, these tables give the identity value and the ACL2
	 * operator that DEFGCL-Q receives; for example, sigma over int uses + with 0.
	 */
	private static final Map<String, String> neutralValues = new HashMap<String, String>();
	private static final Map<String, String> operators = new HashMap<String, String>();
	static {
		neutralValues.put("forall_boolean", "T");
		operators.put("forall_boolean", "AND");
		neutralValues.put("exists_boolean", "NIL");
		operators.put("exists_boolean", "OR");
		neutralValues.put("sigma_int", "0");
		operators.put("sigma_int", "+");
		neutralValues.put("sigma_double", "0");
		operators.put("sigma_double", "+");
		neutralValues.put("sigma_String", "\"\"");
		operators.put("sigma_String", "GCL-STRING-APPEND");
		neutralValues.put("pi_int", "1");
		operators.put("pi_int", "*");
		neutralValues.put("pi_double", "1");
		operators.put("pi_double", "*");
	}

	/**
	 * A missing pair, or a quantifier without a type, yields marker text of the quantifier name,
	 * *_* and the type text instead of a table entry.
	 */
	private static String opName(Qnt e, Map<String, String> values) {
		Type ty = e.getType();
		if (ty == null)
			return e.getOp() + "*_*TY";
		String res = values.get(e.getOp() + "_" + ty.toString());
		if (res == null)
			return e.getOp() + "*_*" + ty.toString();
		return res;
	}

	/**
	 * Letters that distinguish quantifier kinds in generated names.
	 */
	private static final Map<String, String> qntLetter = new HashMap<String, String>();
	static {
		qntLetter.put("forall", "U");
		qntLetter.put("exists", "E");
		qntLetter.put("sigma", "S");
		qntLetter.put("pi", "p");
		qntLetter.put("max", "X");
		qntLetter.put("min", "N");
		qntLetter.put("first", "F");
		qntLetter.put("last", "L");
	}

	/*
	 * Create the definition of the quantifier in ACL2
	 */
	public static void defineQnt(Qnt q, String qntName, Map<String, Object> s) {
		IndentedBuffer buff;
		String qVar = q.getVar().getName();
		// Removing the bound variable from the caller's map also drops it from the arguments
		// mkExpr writes after this call, so definition parameters and call arguments stay in step.
		s.remove(qVar);
		if (!quantifiers.contains(qntName)) {
			// n counts the definitions made so far and numbers the DEFGCL forms; it is read before
			// qntName is added.
			int n = quantifiers.size();
			quantifiers.add(qntName);
			buff = new IndentedBuffer();
			// first and last are defined through a helper quantifier from defQnt, which is defined
			// first so its stubs come earlier. substring(6) strips the six-character
			// GCL-letter-dash prefix, leaving the helper's index.
			if ("first".equals(q.getOp()) || "last".equals(q.getOp())) {
				Qnt qdef = q.defQnt();
				String qdefName = qntFncName(qdef);
				defineQnt(qdef, qdefName, s);
				// The quantifier's text goes in a Lisp string, so its quotes and backslashes are escaped.
				buff.openLevel("(DEFGCL-FIRST ", " ", ")", "").addToken("\"" + qntLetter.get(q.getOp()) + "-" + n + "\"")
						.addToken("\"E-" + qdefName.substring(6) + "\"").addToken("\"" + q.toString(false).replaceAll("[\\\\\"]", "\\\\$0") + "\"");
			} else {
				// The GCL-Q-EX form gives the body as a function of the bound variable followed by
				// the Type-valued free variables. Translating the body first puts any stubs it
				// needs before this one.
				buff.openLevel("(GCL-Q-EX ", " ", ")", "").addToken("\"" + qntLetter.get(q.getOp()) + "-" + n + "\"");
				buff.openLevel("(", " ", ")", "()");
				buff.addToken(getAcl2Name(qVar));
				for (String v : s.keySet()) {
					Object o1 = s.get(v);
					if (o1 instanceof Type) {
						buff.addToken(getAcl2Name(v));
					}
				}
				buff.closeLevel();
				mkExpr(buff, q.getExp());
				buff.closeLevel();
				functionStubs.add(buff.toIndentedString());
				buff.init();
				// DEFGCL-Q then names the quantifier together with its source text, identity value
				// and operator.
				buff.openLevel("(DEFGCL-Q ", " ", ")", "").addToken("\"" + qntLetter.get(q.getOp()) + "-" + n + "\"")
						.addToken("\"" + q.toString(false).replaceAll("[\\\\\"]", "\\\\$0") + "\"");
				buff.addToken(opName(q, neutralValues)).addToken(opName(q, operators));
			}
			// Both branches end with the same parameters, taken from s in the order it yields
			// them, matching the arguments mkExpr writes at the call site.
			for (String v : s.keySet()) {
				Object o1 = s.get(v);
				if (o1 instanceof Type) {
					buff.addToken(getAcl2Name(v));
				}
			}
			buff.closeLevel();
			functionStubs.add(buff.toIndentedString());
			buff.init();
			// exists and forall each get one more definition over the same parameters.
			if ("exists".equals(q.getOp())) {
				buff.openLevel("(DEFGCL-EXISTS-Q ", " ", ")", "").addToken("\"E-" + n + "\"");
				for (String v : s.keySet()) {
					Object o1 = s.get(v);
					if (o1 instanceof Type) {
						buff.addToken(getAcl2Name(v));
					}
				}
				buff.closeLevel();
				functionStubs.add(buff.toIndentedString());
				buff.init();
			} else if ("forall".equals(q.getOp())) {
				buff.openLevel("(DEFGCL-FORALL-Q ", " ", ")", "").addToken("\"U-" + n + "\"");
				for (String v : s.keySet()) {
					Object o1 = s.get(v);
					if (o1 instanceof Type) {
						buff.addToken(getAcl2Name(v));
					}
				}
				buff.closeLevel();
				functionStubs.add(buff.toIndentedString());
				buff.init();
			}
		}
	}

	/*
	 * convert a GCL expression in a ACL2
	 */
	public static void mkExpr(IndentedBuffer buff, Expr e) {
		if (e instanceof Var) {
			Var v = (Var) e;
			String name = getAcl2Name(v.getName());
			// An indexed array reference becomes GCL-INT-AREFn with one index per level, so
			// a[i][j] gives (GCL-INT-AREF2 A I J).
			if (v.getArrayArgLevel() == 0) {
				buff.addToken(name);
			} else {
				int n = v.getArrayArgLevel();
				buff.openLevel("(GCL-INT-AREF" + n + " ", " ", ")", "").addToken(name);
				for (int i = 0; i < n; i++) {
					mkExpr(buff, v.getArrayArg(i));
				}
				buff.closeLevel();
			}
		} else if (e instanceof Op) {
			Op op = (Op) e;
			if ("length".equals(op.getGclName())) {
				// The second argument is cast to Int and holds a zero-based dimension number that
				// selects the 1-based length function: length(a, 0) gives (GCL-LENGTH1 A).
				buff.openLevel("(GCL-LENGTH" + (((Int) op.getArg(1)).getValue() + 1) + " ", " ", ")", "");
				mkExpr(buff, op.getArg(0));
				buff.closeLevel();
			} else if (op.getOp() == Expr.OP_CONJ || op.getOp() == Expr.OP_DISJ) {
				// Conjunctions and disjunctions are flattened into one n-ary form instead of
				// nested binary ones.
				List<Expr> args = new ArrayList<Expr>();
				flatOp(op.getOp(), op, args);
				buff.openLevel("(" + ACL2_OPERATOR[op.getOp()] + " ", " ", ")", "()");
				for (Iterator<Expr> it = args.iterator(); it.hasNext();) {
					mkExpr(buff, it.next());
				}
				buff.closeLevel();
			} else {
				String acl2Name = null;
				// Non-negative operator codes index ACL2_OPERATOR. Negative codes are user
				// functions, declared once by a defstub with one star per argument; for f of arity
				// 2 this gives (defstub F (* * ) => *).
				if (op.getOp() >= 0) {
					acl2Name = ACL2_OPERATOR[op.getOp()];
				} else {
					acl2Name = getAcl2Name(op.getGclName());
					if (!functions.contains(acl2Name)) {
						String s = "(defstub " + acl2Name + " (";
						for (int i = op.getArity(); i > 0; i--)
							s += "* ";
						functions.add(acl2Name);
						functionStubs.add(s + ") => *)");
					}
				}
				buff.openLevel("(" + acl2Name + " ", " ", ")", "");
				for (int i = 0; i < op.getArity(); i++) {
					mkExpr(buff, op.getArg(i));
				}
				buff.closeLevel();
			}
		} else if (e instanceof Int) {
			buff.addToken(((Int) e).getValue() + "");
		} else if (e instanceof Bool) {
			buff.addToken(((Bool) e).isPositive() ? "T" : "NIL");
		} else if (e instanceof Str) {
			// The mark ¿ stands for a backslash of the literal.
			buff.addToken(((Str) e).getValue().replace("¿", "\\"));
		} else if (e instanceof Real) {
			// ACL2 reads no floating point: the decimal value is written as a ratio, 2.5 as 25/10.
			java.math.BigDecimal d = java.math.BigDecimal.valueOf(((Real) e).getValue());
			// Only a non-positive scale takes the integer branch. 1.0E10 has negative scale and is
			// written as 10000000000, while 3.0 keeps scale 1 and becomes 30/10.
			buff.addToken(d.scale() > 0 ? d.unscaledValue() + "/" + java.math.BigInteger.TEN.pow(d.scale()) : d.toBigInteger() + "");
		} else if (e instanceof Qnt) {
			Qnt q = (Qnt) e;
			Map<String, Object> s = new HashMap<String, Object>();
			// Only the body's free variables are collected, because mkRange writes the range
			// bounds inline. defineQnt must run before the loop below, since it removes the bound
			// variable from s.
			q.getExp().freeVars(s);
			if (q.getHi() != null) {
				String qntName = qntFncName(q);
				defineQnt(q, qntName, s);
				buff.openLevel("(" + qntName + " ", " ", ")", "");
				mkRange(buff, q);
				for (String v : s.keySet()) {
					Object o = s.get(v);
					if (o instanceof Type) {
						buff.addToken(getAcl2Name(v));
					}
				}
				buff.closeLevel();
			} else {
				// Without an upper bound the quantifier is written as a fixed GCL-QNT2 form over
				// lo and the body, with no generated definition.
				buff.openLevel("(GCL-QNT2-" + q.getOp().toUpperCase() + " ", " ", ")", "");
				mkExpr(buff, q.getLo());
				mkExpr(buff, q.getExp());
				buff.closeLevel();
			}
		} else if (e instanceof QArray) {
			QArray q = (QArray) e;
			int n = q.getDim().length;
			buff.openLevel("(GCL-ARRAY" + n + " ", " ", ")", "");
			for (int i = 0; i < n; i++) {
				buff.addToken(getAcl2Name(q.getVar(i)));
				mkExpr(buff, q.getDim(i));
			}
			mkExpr(buff, q.getBody());
			buff.closeLevel();
		} else if (e instanceof Array) {
			Array a = (Array) e;
			Expr[] elems = a.getElement();
			int n = elems.length;
			buff.openLevel("(GCL-INTARRAYEXT ", " ", ")", "");
			for (int i = 0; i < n; i++) {
				mkExpr(buff, elems[i]);
			}
			buff.closeLevel();
		} else if (e instanceof ASubs) {
			// Updates apply before indexing. The replacements wrap the base array in GCL-INT-ASET,
			// and if the result is indexed, GCL-INT-AREF wraps that. An array a updated at i with
			// v and then read at j gives (GCL-INT-AREF1 (GCL-INT-ASET1 A I V) J).
			ASubs a = (ASubs) e;
			int n = a.getArrayArgLevel();
			int ni = a.getIndex().length;
			if (n > 0)
				buff.openLevel("(GCL-INT-AREF" + n + " ", " ", ")", "");
			if (ni > 0) {
				buff.openLevel("(GCL-INT-ASET" + ni + " ", " ", ")", "");
				mkExpr(buff, a.getExp());
				for (int i = 0; i < ni; i++) {
					mkExpr(buff, a.getIndex(i));
					mkExpr(buff, a.getRepl(i));
				}
				buff.closeLevel();
			} else {
				mkExpr(buff, a.getExp());
			}
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					mkExpr(buff, a.getArrayArg(i));
				}
				buff.closeLevel();
			}
		} else {
			// An expression with no translation becomes a Lisp comment, and the line break keeps
			// later tokens out of it.
			buff.addToken(";;**** " + e.toString());
			buff.breakLine();
		}
	}

	/*
	 * write a quantifier ranges.
	 * the lower bound is shifted by one unless it is inclusive, the upper bound unless it is exclusive
	 */
	public static void mkRange(IndentedBuffer buff, Qnt q) {
		// last uses GCL-RRANGE instead of GCL-RANGE. After the shifts the range is half-open: 0 ≤
		// i < n keeps 0 and n, while 0 < i ≤ n gives 0 + 1 and n + 1.
		buff.openLevel("last".equals(q.getOp()) ? "(GCL-RRANGE " : "(GCL-RANGE ", " ", ")", "");
		Expr lo = q.getLoOp() == Expr.OP_LE ? q.getLo() : Op.plus(q.getLo(), Int.ONE, q.getLine());
		mkExpr(buff, lo);
		Expr hi = q.getHiOp() == Expr.OP_LT ? q.getHi() : Op.plus(q.getHi(), Int.ONE, q.getLine());
		mkExpr(buff, hi);
		buff.closeLevel();
	}

}
