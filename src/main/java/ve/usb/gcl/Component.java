/*
 * Type-checks a translation unit's subprograms, checks them for recursion and turns the unit into
 * a Java source file. A static initializer fills the predefined operator table (signatures,
 * preconditions, quantifier neutral elements) and the starting variable environment, and
 * getOperators hands each check its own copy of that table. The constructor loads ADT descriptions
 * into the static dataTypeEnv. toJavaFile then calls hasTypeErrors, which adds imported operations
 * and runs checkType; checkType registers subprogram signatures, groups mutual recursion through
 * checkRecursion and checks bounds. Static state shared by all units is reset in toJavaFile's
 * finally block or emptied by the code* methods that emit it.
 */
package ve.usb.gcl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ve.usb.gcl.act.Cond;
import ve.usb.gcl.act.Decl;
import ve.usb.gcl.cmp.ADT;
import ve.usb.gcl.cmp.TyDef;
import ve.usb.gcl.exp.Bool;
import ve.usb.gcl.exp.Int;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.Real;
import ve.usb.gcl.exp.Str;
import ve.usb.gcl.exp.Var;
import ve.usb.util.Closure;

/**
 * This class never assigns body, subProgram or tyKind, so they must be set before checkType or
 * toJavaFile run; checkType walks subProgram without a null test.
 */
public abstract class Component extends Unit {


	public static final int CMP_PROGRAM = 0;

	public static final int CMP_TYDEF = 1;

	public static final int CMP_ADT = 2;


	/**
	 * Unit name; toJavaFile writes baseDir/<name>.java, and hasTypeErrors skips an imported ADT
	 * that has this same name.
	 */
	protected final String name;

	/**
	 * Top-level actions; checkType type-checks them last and skips them when null.
	 */
	protected List<Action> body;

	/**
	 * Subprograms in declaration order; positions maps each name back to its index here, and
	 * getOperations returns descriptors in this same order.
	 */
	protected SubProgram[] subProgram;

	/**
	 * Call relation built by checkRecursion; the grouping code reads get(f) as the set of
	 * subprograms f reaches through calls.
	 */
	protected Closure<String, String> recursiveCalls;

	/**
	 * Each set holds subprograms that all reach one another; every member is given the same Set
	 * object through setRecursionSet.
	 */
	protected List<Set<String>> mutualRecursionSets;
	/**
	 * When false, checkRecursion reports every abstract subprogram as an error.
	 */
	protected boolean _abstract = false;


	protected Decl.TyKind tyKind;

	// ADTs that are loaded and imported by every component
	protected static List<String> TADsPredefinidos = new ArrayList<String>();
	static {
		TADsPredefinidos.add("Set");
		TADsPredefinidos.add("Seq");
	}

	/**
	 * Subprogram whose body checkType is checking right now; null outside that loop.
	 */
	private static SubProgram actualSubProgram = null;

	public static int countC;


	/**
	 * Operation name to the imported ADT that declares it; filled by hasTypeErrors and emptied
	 * after each unit.
	 */
	public static Map<String, String> operatorPackages = new HashMap<String, String>();

	/**
	 * Helper method code by name; addMethod keeps the first code given for a name, and codeMethods
	 * emits and empties the map.
	 */
	protected final static Map<String, String> methods = new HashMap<String, String>();

	/**
	 * Assertion messages; a message's list index is the value addAssertMessage returned for it.
	 */
	protected static List<String> assertMessages = new ArrayList<String>();


	/**
	 * Names to import into the generated unit; addImport keeps them unique, and codeImports emits
	 * and empties the list.
	 */
	protected static List<String> imports = new ArrayList<String>();

	/**
	 * Bound expressions of recursive subprograms by name, stored in subProgramsToJava and read
	 * through getBound; switchBounds swaps the whole map.
	 */
	protected static Map<String, List<Expr>> bounds = new HashMap<String, List<Expr>>();

	/**
	 * Operator name to all of its overloads, filled through addSignature; each new overload must
	 * be compatible with those already listed.
	 */
	private static final Map<String, List<Signature>> predefinedOperators = new HashMap<String, List<Signature>>();

	/**
	 * Neutral element of a binary operator or quantifier, keyed by the name without any % prefix,
	 * then '.', then the type, as in "sigma.int".
	 */
	private static final Map<String, Expr> leftNeutralExpr = new HashMap<String, Expr>();

	private static final Map<String, Expr> rightNeutralExpr = new HashMap<String, Expr>();

	/**
	 * Starting variable environment: the MAX/MIN constants plus one entry per non-quantifier
	 * operator name; checks copy it instead of changing it.
	 */
	static final Map<String, Decl.TyKind> initEnv =
		new HashMap<String, Decl.TyKind>();

	protected final static Map<String, ADT.ADTDesc> initDataTypeEnv =
		new HashMap<String, ADT.ADTDesc>();

	/**
	 * ADT descriptions visible to the current unit, by ADT name; reset to a copy of
	 * initDataTypeEnv after each unit.
	 */
	protected static Map<String, ADT.ADTDesc> dataTypeEnv =
		new HashMap<String, ADT.ADTDesc>(initDataTypeEnv);



	static {
		// Any incompatible pair among these signatures throws TypeException, which prints the
		// trace and ends the process with status 1, so the compiler only starts with the full
		// table.
		try {
			// One-argument signatures: unary minus on int and on double.
			addSignature("-", new Signature(Type.INT_TYPE, Type.INT_TYPE));
			addSignature("-", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));

			// Power needs B > 0, or B = 0 with A != 0: 2^3 and 2^0 satisfy it, while 0^0 and 2^-1
			// violate the precondition.
			addSignature("^",
				new Signature(Type.INT_TYPE,
					new Signature.Precondition(
						new String[] {"A","B"} ,
						Op.disjunction(
							new Op(Expr.OP_GT,
								new Var("B", ""),
									Int.ZERO, ""),
							Op.conjunction(
								new Op(Expr.OP_EQ,
									new Var("B", ""),
											Int.ZERO, ""),
								new Op(Expr.OP_NE,
									new Var("A", ""),
												Int.ZERO, ""),
								""),
								""))
					,
					null, null,
					Type.INT_TYPE, Type.INT_TYPE)

			);


			// Both sides of int multiplication have neutral 1, since 1*x and x*1 both equal x.
			addSignature("*", new Signature(Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			leftNeutralExpr.put("*.int", Int.ONE);
			rightNeutralExpr.put("*.int", Int.ONE);
			addSignature("*", new Signature(Type.DOUBLE_TYPE, Type.INT_TYPE, Type.DOUBLE_TYPE));
			addSignature("*", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.INT_TYPE));
			addSignature("*", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));

			// Integer division needs a nonzero divisor B; naming both arguments lets the
			// precondition refer to them by position.
			addSignature("div", new Signature(Type.INT_TYPE,
				new Signature.Precondition(
					new String[] {"A","B"} ,
					new Op(Expr.OP_NE,
						new Var("B", ""),
							Int.ZERO, "")),
							null, null,
				Type.INT_TYPE, Type.INT_TYPE));
			addSignature("/", new Signature(Type.DOUBLE_TYPE, Type.INT_TYPE, Type.DOUBLE_TYPE));
			addSignature("/", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.INT_TYPE));
			addSignature("/", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("max", new Signature(Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("max", new Signature(Type.DOUBLE_TYPE, Type.INT_TYPE, Type.DOUBLE_TYPE));
			addSignature("max", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.INT_TYPE));
			addSignature("max", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("min", new Signature(Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("min", new Signature(Type.DOUBLE_TYPE, Type.INT_TYPE, Type.DOUBLE_TYPE));
			addSignature("min", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.INT_TYPE));
			addSignature("min", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("mod", new Signature(Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));

			// gcd needs both arguments strictly positive, so gcd(0, 5) violates the precondition.
			addSignature("gcd", new Signature(Type.INT_TYPE,
				new Signature.Precondition(
					new String[] {"A" , "B"} ,
					Op.conjunction(
						new Op(Expr.OP_GT,
							new Var("A", ""),
							Int.ZERO, "") ,
							new Op(Expr.OP_GT,
								new Var("B", ""),
								Int.ZERO, ""), "")),
							null, null,
				Type.INT_TYPE, Type.INT_TYPE));


			addSignature("abs", new Signature(Type.INT_TYPE, Type.INT_TYPE));
			addSignature("abs", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("+", new Signature(Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			leftNeutralExpr.put("+.int", Int.ZERO);
			rightNeutralExpr.put("+.int", Int.ZERO);
			addSignature("+", new Signature(Type.DOUBLE_TYPE, Type.INT_TYPE, Type.DOUBLE_TYPE));
			addSignature("+", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.INT_TYPE));
			addSignature("+", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			// Only a right neutral is set for int subtraction: x - 0 = x, but 0 - x is -x, not x.
			addSignature("-", new Signature(Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			rightNeutralExpr.put("-.int", Int.ZERO);
			addSignature("-", new Signature(Type.DOUBLE_TYPE, Type.INT_TYPE, Type.DOUBLE_TYPE));
			addSignature("-", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.INT_TYPE));
			addSignature("-", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			// Comparisons are overloaded per operand type, and strings are ordered with <, >, <=
			// and >=.
			addSignature("<", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("<", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("<", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.BOOLEAN_TYPE));
			addSignature("<", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.BOOLEAN_TYPE));
			addSignature("<", new Signature(Type.BOOLEAN_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature(">", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature(">", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature(">", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.BOOLEAN_TYPE));
			addSignature(">", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.BOOLEAN_TYPE));
			addSignature(">", new Signature(Type.BOOLEAN_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("<=", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("<=", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("<=", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.BOOLEAN_TYPE));
			addSignature("<=", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.BOOLEAN_TYPE));
			addSignature("<=", new Signature(Type.BOOLEAN_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature(">=", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature(">=", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature(">=", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.BOOLEAN_TYPE));
			addSignature(">=", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.BOOLEAN_TYPE));
			addSignature(">=", new Signature(Type.BOOLEAN_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));

			addSignature("length", new Signature(Type.INT_TYPE, Type.STRING_TYPE));
			addSignature("GT", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("lexGT",
				new Signature(Type.BOOLEAN_TYPE, Type.WELLFOUNDED_ARRAY_TYPE, Type.WELLFOUNDED_ARRAY_TYPE));
			addSignature("Int", new Signature(Type.WELLFOUNDED_TYPE, Type.INT_TYPE));
			addSignature("!=", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("!=", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("!", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			addSignature("/\\\\", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			addSignature("\\\\/", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			addSignature("==", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			addSignature("==>", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			addSignature("<==", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			// The operator named "=>,|" takes a boolean and two values of one type and returns
			// that type, for boolean, int, double and String.
			addSignature("=>,|", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			addSignature("=>,|", new Signature(Type.INT_TYPE, Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("=>,|",
				new Signature(Type.DOUBLE_TYPE, Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			addSignature("=>,|",
				new Signature(Type.STRING_TYPE, Type.BOOLEAN_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));

			// Screen operations with a VOID result become procedures in initEnv below; the rest
			// become functions.
			addSignature("newScreen", new Signature(Type.SCREEN_TYPE, Type.STRING_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("hasLines", new Signature(Type.BOOLEAN_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE,
				Type.INT_TYPE, Type.INT_TYPE));
			addSignature("hasCircles", new Signature(Type.BOOLEAN_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE,
				Type.INT_TYPE, Type.INT_TYPE));
			addSignature("hasTexts", new Signature(Type.BOOLEAN_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("hasFilledCircle", new Signature(Type.BOOLEAN_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE,
				Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("addFilledCircle", new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE,
				Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("addLine",
				new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("addColoredLine",
				new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE,
					Type.INT_TYPE));
			addSignature("addCircle",
				new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("addText",
				new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.STRING_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("eraseLines",
				new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("eraseCircles",
				new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("eraseTexts", new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("eraseAll", new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE));
			addSignature("isEmpty", new Signature(Type.BOOLEAN_TYPE, Type.SCREEN_TYPE));
			addSignature("isVisible", new Signature(Type.BOOLEAN_TYPE, Type.SCREEN_TYPE));
			addSignature("show", new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE));
			addSignature("hide", new Signature(Type.VOID_TYPE, Type.SCREEN_TYPE));
			addSignature("readString", new Signature(Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("readInt", new Signature(Type.INT_TYPE, Type.STRING_TYPE));
			addSignature("intOfString", new Signature(Type.INT_TYPE, Type.STRING_TYPE));
			addSignature("readDouble", new Signature(Type.DOUBLE_TYPE, Type.STRING_TYPE));
			addSignature("doubleOfString", new Signature(Type.DOUBLE_TYPE, Type.STRING_TYPE));
			// readIntArray returns a one-dimensional int array and requires size >= 0;
			// readIntMatrix below returns a two-dimensional one and requires m >= 0 and n >= 0.
			addSignature("readIntArray", new Signature(new Type.Array(1, Type.INT_TYPE),
				new Signature.Precondition(
					new String[] {"s" , "size" } ,
					new Op(Expr.OP_GE, new Var("size", ""), Int.ZERO, ""))
					,
					null, null,
				Type.STRING_TYPE, Type.INT_TYPE));
			addSignature("readIntMatrix", new Signature(new Type.Array(2, Type.INT_TYPE),
				new Signature.Precondition(
					new String[] {"s" , "m" , "n" }
					,
						Op.conjunction(
							new Op(Expr.OP_LE, Int.ZERO, new Var("m", ""), ""),
							new Op(Expr.OP_LE, Int.ZERO, new Var("n", ""), ""), ""))
							,
							null, null,
				Type.STRING_TYPE, Type.INT_TYPE, Type.INT_TYPE));


			// String concatenation accepts a String on either side, with a String, int, double or
			// boolean on the other.
			addSignature("+", new Signature(Type.STRING_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("+", new Signature(Type.STRING_TYPE, Type.INT_TYPE, Type.STRING_TYPE));
			addSignature("+", new Signature(Type.STRING_TYPE, Type.STRING_TYPE, Type.INT_TYPE));
			addSignature("+", new Signature(Type.STRING_TYPE, Type.DOUBLE_TYPE, Type.STRING_TYPE));
			addSignature("+", new Signature(Type.STRING_TYPE, Type.STRING_TYPE, Type.DOUBLE_TYPE));
			addSignature("+", new Signature(Type.STRING_TYPE, Type.BOOLEAN_TYPE, Type.STRING_TYPE));
			addSignature("+", new Signature(Type.STRING_TYPE, Type.STRING_TYPE, Type.BOOLEAN_TYPE));

			addSignature("=", new Signature(Type.BOOLEAN_TYPE, Type.INT_TYPE, Type.INT_TYPE));
			addSignature("=", new Signature(Type.BOOLEAN_TYPE, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			// Equality on strings goes through eq and ne; = is declared only for int, double and
			// sets, and != only for int and double.
			addSignature("eq", new Signature(Type.BOOLEAN_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("ne", new Signature(Type.BOOLEAN_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("=", new Signature(Type.BOOLEAN_TYPE, Type.SET_TYPE, Type.SET_TYPE));
			addSignature("substring", new Signature(Type.STRING_TYPE, Type.STRING_TYPE, Type.INT_TYPE, Type.INT_TYPE));

			addSignature("abrirArchivoLeyendolo", new Signature(Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("abrirArchivoAnexandole", new Signature(Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("abrirArchivoCreandolo", new Signature(Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("leerLineaDeArchivo", new Signature(Type.STRING_TYPE, Type.STRING_TYPE));
			addSignature("cerrarArchivo", new Signature(Type.VOID_TYPE, Type.STRING_TYPE));
			addSignature("escribirLineaEnArchivo", new Signature(Type.VOID_TYPE, Type.STRING_TYPE, Type.STRING_TYPE));

			// Quantifier signatures carry a % prefix that their neutral keys drop, so %forall uses
			// "forall.boolean" with true and %exists uses false.
			addSignature("%forall", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			leftNeutralExpr.put("forall.boolean", Bool.TRUE);
			rightNeutralExpr.put("forall.boolean", Bool.TRUE);
			addSignature("%exists", new Signature(Type.BOOLEAN_TYPE, Type.BOOLEAN_TYPE));
			leftNeutralExpr.put("exists.boolean", Bool.FALSE);
			rightNeutralExpr.put("exists.boolean", Bool.FALSE);
			addSignature("%sigma", new Signature(Type.INT_TYPE, Type.INT_TYPE));
			leftNeutralExpr.put("sigma.int", Int.ZERO);
			rightNeutralExpr.put("sigma.int", Int.ZERO);
			addSignature("%sigma", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			leftNeutralExpr.put("sigma.double", new Real("0.0"));
			rightNeutralExpr.put("sigma.double", new Real("0.0"));
			addSignature("%sigma", new Signature(Type.STRING_TYPE, Type.STRING_TYPE));
			leftNeutralExpr.put("sigma.String", new Str("\"\""));
			rightNeutralExpr.put("sigma.String", new Str("\"\""));
			addSignature("%pi", new Signature(Type.INT_TYPE, Type.INT_TYPE));
			leftNeutralExpr.put("pi.int", Int.ONE);
			rightNeutralExpr.put("pi.int", Int.ONE);
			addSignature("%pi", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			leftNeutralExpr.put("pi.double", new Real("1.0"));
			rightNeutralExpr.put("pi.double", new Real("1.0"));
			// %count over booleans starts from 0, while %first and %last start from MIN_INT and
			// MAX_INT, which initEnv declares below.
			addSignature("%count", new Signature(Type.INT_TYPE, Type.BOOLEAN_TYPE));
			leftNeutralExpr.put("count.int", Int.ZERO);
			rightNeutralExpr.put("count.int", Int.ZERO);
			addSignature("%first", new Signature(Type.INT_TYPE, Type.BOOLEAN_TYPE));
			leftNeutralExpr.put("first.int", new Var("MIN_INT", ""));
			rightNeutralExpr.put("first.int", new Var("MIN_INT", ""));
			addSignature("%last", new Signature(Type.INT_TYPE, Type.BOOLEAN_TYPE));
			leftNeutralExpr.put("last.int", new Var("MAX_INT", ""));
			rightNeutralExpr.put("last.int", new Var("MAX_INT", ""));
			// %max starts from the smallest value and %min from the largest, so max(MIN_INT, x) =
			// x and min(MAX_INT, x) = x for every int x.
			addSignature("%max", new Signature(Type.INT_TYPE, Type.INT_TYPE));
			leftNeutralExpr.put("max.int", new Var("MIN_INT", ""));
			rightNeutralExpr.put("max.int", new Var("MIN_INT", ""));
			addSignature("%max", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			leftNeutralExpr.put("max.double", new Var("MIN_DOUBLE", ""));
			rightNeutralExpr.put("max.double", new Var("MIN_DOUBLE", ""));
			addSignature("%min", new Signature(Type.INT_TYPE, Type.INT_TYPE));
			leftNeutralExpr.put("min.int", new Var("MAX_INT", ""));
			rightNeutralExpr.put("min.int", new Var("MAX_INT", ""));
			addSignature("%min", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));
			leftNeutralExpr.put("min.double", new Var("MAX_DOUBLE", ""));
			rightNeutralExpr.put("min.double", new Var("MAX_DOUBLE", ""));
			// %set builds a set from ints and %union joins sets; neither has a neutral element
			// registered.
			addSignature("%set", new Signature(Type.SET_TYPE, Type.INT_TYPE));
			addSignature("%union", new Signature(Type.SET_TYPE, Type.SET_TYPE));
			addSignature("write", new Signature(Type.VOID_TYPE, Type.STRING_TYPE));
			addSignature("write", new Signature(Type.VOID_TYPE, Type.INT_TYPE));
			addSignature("write", new Signature(Type.VOID_TYPE, Type.DOUBLE_TYPE));
			addSignature("write", new Signature(Type.VOID_TYPE, Type.BOOLEAN_TYPE));
			addSignature("writeIntArray", new Signature(Type.VOID_TYPE, new Type.Array(1, Type.INT_TYPE)));
			addSignature("toInt", new Signature(Type.INT_TYPE, Type.DOUBLE_TYPE));
			addSignature("toDouble", new Signature(Type.DOUBLE_TYPE, Type.INT_TYPE));
			addSignature("sqrt", new Signature(Type.DOUBLE_TYPE, Type.DOUBLE_TYPE));

			// length takes arrays of one to three dimensions of any element type, with or without
			// an extra int argument; lengths returns a one-dimensional int array.
			addSignature("length", new Signature(Type.INT_TYPE, new Type.Array(1, Type.WILDCARD_TYPE), Type.INT_TYPE));
			addSignature("length", new Signature(Type.INT_TYPE, new Type.Array(2, Type.WILDCARD_TYPE), Type.INT_TYPE));
			addSignature("length", new Signature(Type.INT_TYPE, new Type.Array(3, Type.WILDCARD_TYPE), Type.INT_TYPE));
			addSignature("lengths", new Signature(new Type.Array(1, Type.INT_TYPE), new Type.Array(1, Type.WILDCARD_TYPE)));
			addSignature("length", new Signature(Type.INT_TYPE, new Type.Array(2, Type.WILDCARD_TYPE)));
			addSignature("lengths", new Signature(new Type.Array(1, Type.INT_TYPE), new Type.Array(2, Type.WILDCARD_TYPE)));
			addSignature("length", new Signature(Type.INT_TYPE, new Type.Array(3, Type.WILDCARD_TYPE)));
			addSignature("lengths", new Signature(new Type.Array(1, Type.INT_TYPE), new Type.Array(3, Type.WILDCARD_TYPE)));

		} catch (ve.usb.gcl.Type.TypeException te) {
			te.printStackTrace(System.err);
			System.exit(1);
		}

		// MAX_INT and MIN_INT share one int entry, and the two double limits share another.
		Decl.TyKind tk = new Decl.TyKind(-1, Type.INT_TYPE);
		Decl.TyKind ptk = new Decl.ProcKind(4, -1);
		initEnv.put("MAX_INT", tk);
		initEnv.put("MIN_INT", tk);
		tk = new Decl.TyKind(-1, Type.DOUBLE_TYPE);
		initEnv.put("MAX_DOUBLE", tk);
		initEnv.put("MIN_DOUBLE", tk);
		// From here on, tk is the entry given to every function-like operator name.
		tk = new Decl.TyKind(4, Type.VOID_TYPE);

		// register each predefined operator once as procedure or as function; quantifiers are skipped
		for (Map.Entry<String, List<Signature>> entry : predefinedOperators.entrySet()) {
			// Scanning stops at the first repeat of a kind: for write, the second VOID overload
			// breaks out after the first put. Names starting with % break at their first non-VOID
			// signature, and every quantifier signature is non-VOID, so no quantifier enters
			// initEnv. If a name had both kinds, the later put would replace the earlier entry.
			boolean isFnc = false;
			boolean isProc = false;
			for (Signature sig : entry.getValue()) {
				if (sig.getType() == Type.VOID_TYPE) {
					if (isProc)
						break;
					isProc = true;
					initEnv.put(entry.getKey(), ptk);
				} else {
					if (isFnc || entry.getKey().startsWith("%"))
						break;
					isFnc = true;
					initEnv.put(entry.getKey(), tk);
				}
			}
		}
	}

	/**
	 * Type definitions of the unit; checkType checks each one before any subprogram and skips them
	 * when null.
	 */
	protected final List<TyDef> tyDefs;
	private String pkg;
	private int firstChar;
	private int lastChar;
	private String inputFile;



	/**
	 * Loads the descriptions of the predefined ADTs, then of each import, into the static
	 * dataTypeEnv and adds every name to the import list. A missing or unreadable description
	 * prints an error naming the ADT but does not stop construction, and the name is still
	 * imported. The version check uses assert, so it runs only when the JVM enables assertions.
	 */
	public Component(List<String> imports, String name, List<TyDef> tyDefs,
		int firstChar, int lastChar, String inputFile) {
		this.name = name;
		this.tyDefs = tyDefs;
		for (String adt : TADsPredefinidos) {
			try {
				// Predefined descriptions are resources read from beside ve.usb.util.tads.Set, one
				// per name, such as Seq.adt.
				ObjectInputStream oIn = adtInput(ve.usb.util.tads.Set.class.getResourceAsStream(adt + ".adt"));
				String version = (String) oIn.readObject();
				assert (version.equals(Syntax.getString("gcl.adt.version")));
				// Each description holds a version string followed by the ADTDesc object, and they
				// must be read in that order.
				ADT.ADTDesc adtDesc = (ADT.ADTDesc) oIn.readObject();
				oIn.close();
				dataTypeEnv.put(adtDesc.getName(), adtDesc);
			} catch (Exception e) {
				System.err.println(Syntax.getString("msg.ADT.unknownDesc").replaceFirst("__type__", adt));
			}
			addImport(adt);
		}
		if (imports != null) {
			for (String adt : imports) {
				// Only the text after the last dot names the file: a.b.Stack is read from
				// baseDir/Stack.adt and imported as Stack.
				if (adt.lastIndexOf('.') >= 0)
					adt = adt.substring(adt.lastIndexOf('.') + 1);
				try (FileInputStream fIn = new FileInputStream(Syntax.baseDir + File.separatorChar + adt + ".adt");
					ObjectInputStream oIn = adtInput(fIn)) {
					String version = (String) oIn.readObject();
					assert (version.equals(Syntax.getString("gcl.adt.version")));
					ADT.ADTDesc adtDesc = (ADT.ADTDesc) oIn.readObject();
					dataTypeEnv.put(adtDesc.getName(), adtDesc);
				} catch (Exception e) {
					System.err.println(Syntax.getString("msg.ADT.unknownDesc")
						.replaceFirst("__type__", adt));
				}
				addImport(adt);
			}
		}
		this.firstChar = firstChar;
		this.lastChar = lastChar;
		this.inputFile = inputFile;
	}

	// ADT descriptions only hold classes of the compiler and the Java core library
	private static ObjectInputStream adtInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Array class names are unwrapped before the test: "[Ljava.lang.String;" counts
				// one '[' and leaves java.lang.String, and "[I" leaves the single letter I, a
				// primitive array. Any other base outside ve.usb. and java. raises
				// InvalidClassException, which the constructor catches and reports as an unknown
				// description.
				String cls = desc.getName();
				int i = 0;
				while (i < cls.length() && cls.charAt(i) == '[')
					i++;
				String base = cls.substring(i);
				if (i > 0 && base.startsWith("L") && base.endsWith(";"))
					base = base.substring(1, base.length() - 1);
				boolean primitiveArray = i > 0 && base.length() == 1;
				if (!primitiveArray && !base.startsWith("ve.usb.") && !base.startsWith("java."))
					throw new InvalidClassException(cls, "unexpected class in ADT description");
				return super.resolveClass(desc);
			}
		};
	}


	public String getName() {
		return name;
	}

	public Closure<String, String> getRecursiveCalls() {
		return recursiveCalls;
	}

	public List<Set<String>> getMutualRecursionSets() {
		return mutualRecursionSets;
	}

	public Set<String> getNonRecursive() {
		return nonRecursive;
	}

	public Map<String, Integer> getPositions() {
		return positions;
	}

	public List<TyDef> getTyDefs() {
		return tyDefs;
	}

	public Decl.TyKind getTyKind() {
		return tyKind;
	}

	/**
	 * Returns the package declaration for the generated file, e.g. "package a.b;" for a.b, or an
	 * empty string when no package was set.
	 */
	public String getPkg() {
		return (pkg == null) ? "" : "package " + pkg + ";";
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}



	public List<Action> getBody() {
		return body;
	}


	/**
	 * An index outside subProgram throws ArrayIndexOutOfBoundsException.
	 */
	public SubProgram getSubProgram(int index) {
		return subProgram[index];
	}

	public SubProgram[] getSubProgram() {
		return subProgram;
	}

	public static SubProgram getActualSubProgram() {
		return actualSubProgram;
	}


	public boolean isAbstract() {
		return _abstract;
	}

	public void setAbstract(boolean a) {
		_abstract = a;
	}


	/**
	 * Builds the call relation of all subprograms, reports abstract subprograms in a non-abstract
	 * unit, and splits the names into nonRecursive ones and mutual recursion sets. fncNames is
	 * emptied as names are placed, and subProgramMap must hold every recursive name. Example: A
	 * calls B, B calls A, C calls itself and D calls A; the result is the sets {A, B} and {C},
	 * with D non-recursive.
	 */
	public void checkRecursion(Set<String> fncNames, Map<String, SubProgram> subProgramMap, List<String> errors) {
		assert subProgram != null : "CheckRecursion of no subprograms";

		recursiveCalls = new Closure<String, String>(fncNames);
		Closure<String, String> assertionCalls = new Closure<String, String>(fncNames);

		for (SubProgram sub : subProgram) {
			if ((!_abstract) && sub.isAbstract())
				errors.add(Syntax.getString("msg.abstract").replaceFirst("__line__", sub.getLine()));

			sub.checkRecursion(recursiveCalls, assertionCalls);

		}

		// The grouping below treats get(f) as everything f reaches through calls, so f is
		// recursive when that set contains f itself.
		recursiveCalls.transitivelyClose();


		for (String r : assertionCalls.keySet())
			assertionCalls.get(r);

		// group the recursive subprograms into sets of mutually recursive ones
		Set<String> equiv;
		String f1;
		mutualRecursionSets = new ArrayList<Set<String>>();
		// Each pass takes an unplaced name; a recursive one starts a new set that gathers every f2
		// both reachable from f1 and reaching back to it, and those members leave fncNames so they
		// are not grouped again.
		while (!fncNames.isEmpty()) {
			f1 = fncNames.iterator().next();
			fncNames.remove(f1);

			if (!recursiveCalls.get(f1).contains(f1)) {
				nonRecursive.add(f1);
				continue;
			}
			equiv = new HashSet<String>();
			equiv.add(f1);
			// All members receive the same equiv object, so names added later in this pass are
			// seen by each member.
			subProgramMap.get(f1).setRecursionSet(equiv);

			for (String f2 : recursiveCalls.get(f1)) {
				if (fncNames.contains(f2) && recursiveCalls.get(f2).contains(f1)) {
					equiv.add(f2);

					fncNames.remove(f2);

					subProgramMap.get(f2).setRecursionSet(equiv);
				}
			}
			mutualRecursionSets.add(equiv);
		}
	}


	/**
	 * Checks type definitions, subprogram conditions, signatures, recursion, bounds, subprogram
	 * bodies and finally the body, in that order, appending messages to typeErrors instead of
	 * throwing. It also fills positions and nonRecursive and adds every accepted subprogram
	 * signature to operators.
	 */
	public void checkType(Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars, List<String> typeErrors) {
		if (tyDefs != null) {
			for (TyDef td : tyDefs)
				td.checkType(operators, vars, typeErrors);
		}

		Set<String> subPrograms = new HashSet<String>();
		Map<String, SubProgram> subProgramMap = new HashMap<String, SubProgram>();


		for (SubProgram sub : subProgram)
			sub.checkConditionsType(operators, vars, typeErrors);

		// Registering all signatures before any body is checked lets a body call a subprogram
		// declared after it; a signature that conflicts with an existing overload is reported as a
		// double definition, and its name stays out of the recursion check.
		for (int i = 0; i < subProgram.length; i++) {
			SubProgram f = subProgram[i];
			String name = f.getName();
			positions.put(name, i);
			try {
				Signature sig = f.getSignature();
				extend(operators, name, sig);
				subPrograms.add(name);
				subProgramMap.put(name, f);
			} catch (Exception e) {
				typeErrors.add(Syntax.getString("msg.fnError.doubleDef")
					.replaceFirst("__line__", f.getLine())
					.replaceFirst("__name__", name));
			}
		}


		checkRecursion(subPrograms, subProgramMap, typeErrors);

		// bounds are only meaningful for recursive subprograms
		for (String fncName : nonRecursive) {
			SubProgram sub = subProgram[positions.get(fncName).intValue()];
			if ((sub.getBound() != null) && (!sub.getBound().isEmpty())) {
				System.err.println(Syntax.getString("msg.bound.ignored").replaceFirst("__line__", sub.getLine()).replaceFirst("__name__", fncName));
				// The signature is fetched again after the bound is cleared and swapped into
				// operators in place of the equal old entry, so operators holds the object
				// returned afterwards.
				sub.clearBound();
				Signature sig = sub.getSignature();
				fixSignature(operators, fncName, sig);

			}
		}

		Iterator iter;
		for (int i = 0; i < subProgram.length; i++) {
			// The active recursion set is the mutual recursion set that holds this subprogram, or
			// null when it is not recursive.
			SubProgram.setActualRecursionSet(null);
			for (iter = mutualRecursionSets.iterator(); iter.hasNext(); ) {
				Set<String> functions = (Set<String>) iter.next();
				if (functions.contains(subProgram[i].getName()))
					SubProgram.setActualRecursionSet(functions);
			}

			// Set before each body check so code checking that body can read it through
			// getActualSubProgram; both statics are cleared after the loop.
			actualSubProgram = subProgram[i];

			actualSubProgram.checkType(this, operators, vars, typeErrors);
		}
		SubProgram.setActualRecursionSet(null);
		actualSubProgram = null;

		// all subprograms of a mutual recursion set need bounds of the same types
		for (Set<String> functions : mutualRecursionSets) {
			List types = null;
			for (String fncName : functions) {
				SubProgram sub =
					subProgram[positions.get(fncName).intValue()];
				// Each member needs a non-empty bound, and each bound's types must equal those of
				// the first bounded member met; with bounds typed [int] and [int, int], the second
				// member checked triggers the same-type message.
				if ((sub.getBound() != null) &&
					(!sub.getBound().isEmpty()))
					if (types == null)
						types = sub.getBoundTypes();
					else
						if (!types.equals(sub.getBoundTypes()))
							typeErrors.add(Syntax.getString("msg.bound.sameType")
								.replaceFirst("__names__", functions.toString()));
						else;
				else
					typeErrors.add(Syntax.getString("msg.bound.missing")
						.replaceFirst("__line__", sub.getLine())
						.replaceFirst("__name__", fncName));
			}
		}
		if (body != null)
			Action.checkType(body, operators, vars, typeErrors);
	}

	/**
	 * Type-checks a standalone expression against the predefined operators, the initial
	 * environment and the given free variables, then returns any pending actions followed by the
	 * Java expression, placed between the markers __preExpr__ and __postExpr.
	 */
	public static String compileExpr(Expr e, Map<String, Decl.TyKind> freeVarType) {
		List<String> typeErrors = new ArrayList<String>();
		Map<String, List<Signature>> operators = getOperators();

		Map<String, Decl.TyKind> vars = new HashMap<String, Decl.TyKind>(initEnv);
		if (freeVarType != null)
			vars.putAll(freeVarType);
		e.getType(operators, vars, typeErrors);
		String eS = e.toJava(2, vars);
		String pendingS = Action.getPendingActions();
		return pendingS + "__preExpr__" + eS + "__postExpr";
	}

	/**
	 * Writes baseDir/<name>.java when the unit has no type errors, compiles it on request, then
	 * generates obligations. Whether it writes, refuses or fails, the finally block resets the
	 * static bounds, pending actions, operator packages and ADT descriptions, so the next unit
	 * starts from the predefined state. Exceptions are printed, not rethrown.
	 */
	public final void toJavaFile() {
		try {
			Syntax.unitCount += 1;
			Syntax.unitList.add(getName());
			Expr.count = 0;

			File file = new File(Syntax.baseDir + File.separatorChar + name + ".java");
			// The type check runs before toJava and fills positions, nonRecursive and the
			// recursion sets.
			if (hasTypeErrors()) {
				System.err.println(file.getAbsoluteFile().getAbsolutePath()
					+ Syntax.getString("msg.notSaved"));
				return;
			}

			Map<String, Decl.TyKind> variables = new HashMap<String, Decl.TyKind>(initEnv);
			String res = toJava(2, variables, false);
			PrintStream out = new PrintStream(new FileOutputStream(file));
			out.println(res);
			out.close();
			Syntax.successCount += 1;
			Syntax.successList.add(getName());
			System.err.println(file.getAbsoluteFile().getAbsolutePath()
				+ Syntax.getString("msg.saved"));
			if (Syntax.shouldCompileJava()) {
				Syntax.javac(file);
				System.err.println(file.getAbsoluteFile().getAbsolutePath()
					+ Syntax.getString("msg.compiled"));
			}
			// Obligations are generated after the file is written, whether or not javac ran.
			Obligation.generate(this);

		} catch (Exception e) {
			e.printStackTrace(System.err);
			return;
		} finally {
			bounds.clear();
			Action.reset();
			operatorPackages.clear();
			dataTypeEnv = new HashMap<String, ADT.ADTDesc>(initDataTypeEnv);
		}
	}

	/**
	 * Declares every subprogram name in vars before emitting any of them, so each subprogram's
	 * code can refer to all the others; functions share one entry, and each procedure gets a
	 * ProcKind with its result position. A subprogram with a non-empty bound also stores it in the
	 * static bounds map and gets an int variable named boundOf_<name>.
	 */
	public String subProgramsToJava(int nest, Map<String, Decl.TyKind> vars, boolean unused) {
		StringBuffer res = new StringBuffer();
		Decl.TyKind fnctk = new Decl.TyKind(2, Type.VOID_TYPE);
		Decl.TyKind ptk = new Decl.TyKind(2, Type.INT_TYPE);
		for (SubProgram sub : subProgram) {
			String fncName = sub.getName();

			if (sub instanceof SubProgram.Function) {
				vars.put(fncName, fnctk);
			}
			else {
				Decl.TyKind proctk = new Decl.ProcKind(((SubProgram.Procedure) sub).getResultPos());
				vars.put(fncName, proctk);
			}
			if (sub.getBound() != null) {
				List<Expr> bound = sub.getBound();
				if (!bound.isEmpty()) {
					bounds.put(fncName, bound);
					vars.put("boundOf_" + fncName, ptk);
				}
			}
		}

		return Syntax.toJava(nest, subProgram, "", "", "", "", vars, unused);

	}


	/**
	 * Runs checkType on a fresh copy of the operator table, extended with the non-method
	 * operations of each imported ADT, prints every message and returns true when there was any.
	 * Because the table comes from getOperators, predefinedOperators is unchanged;
	 * operatorPackages records which ADT each imported operation came from.
	 */
	public boolean hasTypeErrors() {
		List<String> typeErrors = new ArrayList<String>();
		Map<String, List<Signature>> operators = getOperators();

		Map<String, Decl.TyKind> vars = new HashMap<String, Decl.TyKind>(initEnv);
		for (String adtName : imports) {
			ADT.ADTDesc adtDesc = getADTDescription(adtName);
			// A unit does not import its own description, e.g. Seq.gcl read beside Seq.adt.
			if (adtDesc != null && !adtName.equals(name)) {
				for (OperationDesc ope : adtDesc.getOperation()) {
					if (ope.getSubKind() != SubProgram.SUB_METH) {
						Component.extend(operators, ope.getName(), ope.getSig(), typeErrors);
						Component.operatorPackages.put(ope.getName(), adtName);
					}
				}
			}
		}

		checkType(operators, vars, typeErrors);
		if (typeErrors.size() > 0) {
			System.err.println(Syntax.getString("msg.hasErrors"));
			for (Object err : typeErrors.toArray()) {
				// Each '?' in a message is printed as a backslash.
				System.err.println(err.toString().replace('?', '\\'));
			}
			return true;
		}
		return false;
	}

	/**
	 * Keeps only the first occurrence of a name, so imports stay in first-added order.
	 */
	public static void addImport(String name) {
		if (!imports.contains(name))
			imports.add(name);
	}

	/**
	 * The static import list is emptied once emitted; addImport skips names already listed. The
	 * predefined ADTs are the classes beside ve.usb.util.tads.Set; Java cannot import a simple name,
	 * which stands for a class of the unit's own package.
	 */
	protected static String codeImports() {
		StringBuffer res = new StringBuffer();
		for (String imp : imports)
			if (TADsPredefinidos.contains(imp))
				res.append("import ").append(ve.usb.util.tads.Set.class.getPackage().getName())
					.append('.').append(imp).append(";\n");
			else if (imp.indexOf('.') >= 0)
				res.append("import ").append(imp).append(";\n");
		imports.clear();
		return res.toString();
	}

	/**
	 * A later call with the same name is ignored, so the first code stays.
	 */
	public static void addMethod(String name, String code) {
		if (methods.get(name) == null)
			methods.put(name, code);
	}

	/**
	 * Methods are emitted in HashMap order, not in the order they were added, and the map is
	 * emptied afterwards.
	 */
	protected static String codeMethods() {
		String res = "";
		for (String met : methods.values())
			res += met;
		methods.clear();
		return res;
	}

	/**
	 * Returns the new message's index: 0 for the first message after the list was last emitted.
	 */
	public static int addAssertMessage(String message) {
		assertMessages.add(message);
		return assertMessages.size() - 1;
	}

	protected static String codeAssertMessages() {
		int n = assertMessages.size();
		// With no messages, no __msg field is emitted at all.
		if (n == 0)
			return "";
		StringBuffer res = new StringBuffer("  private final static String[] __msg = new String[] {\n    ");
		// Each message becomes one array element in order, matching the index from
		// addAssertMessage. The pattern matches a single backslash and the replacement writes
		// four, so a\b is emitted as a\\\\b; a $ is emitted as \$. The unit's replaceFirst then
		// leaves a\\b and $.
		for (int i = 0; i < n; i++) {
			if (i > 0)
				res.append(",\n    ");
			// escape backslashes so they survive in the generated source
			res.append(assertMessages.get(i).replaceAll("\\\\", "\\\\\\\\\\\\\\\\").replace("$", "\\$"));
		}
		res.append("\n  };\n");
		assertMessages.clear();
		return res.toString();
	}


	public static List<Expr> getBound(String name) {
		return bounds.get(name);
	}


	/**
	 * Installs b as the current bounds map and returns the previous map, which a caller can pass
	 * back to restore it.
	 */
	public static Map<String, List<Expr>> switchBounds(Map<String, List<Expr>> b) {
		Map<String, List<Expr>> res = bounds;
		bounds = b;
		return res;
	}

	/**
	 * qnt is a key like "sigma.int"; the result is null when no neutral is registered, as for
	 * "-.int" on the left.
	 */
	public static Expr getLeftNeutral(String qnt) {
		return leftNeutralExpr.get(qnt);
	}

	public static Expr getRightNeutral(String qnt) {
		return rightNeutralExpr.get(qnt);
	}

	/**
	 * Each name's overload list is copied, so extending the result leaves predefinedOperators
	 * unchanged; the Signature objects themselves are shared.
	 */
	public static Map<String, List<Signature>> getOperators() {
		Map<String, List<Signature>> res = new HashMap<String, List<Signature>>();
		for (Map.Entry<String, List<Signature>> e : predefinedOperators.entrySet())
			res.put(e.getKey(), new ArrayList<Signature>(e.getValue()));
		return res;
	}

	public static void addSignature(String name, Signature sig) throws ve.usb.gcl.Type.TypeException {
		extend(predefinedOperators, name, sig);
	}


	/**
	 * Reports an incompatible overload by appending its message to typErrors instead of throwing;
	 * that signature is then not added.
	 */
	public static void extend(Map<String, List<Signature>> operators,
		String name, Signature sig, List<String> typErrors) {
		try {
			extend(operators, name, sig);
		} catch (Type.TypeException te) {
			typErrors.add(te.getMessage());
		}
	}

	/**
	 * A new signature is added only if it is compatible with every existing overload of the name,
	 * and the first incompatible one aborts with a message naming both; a name with no overloads
	 * gets a fresh list.
	 */
	private static void extend(Map<String, List<Signature>> operators, String name, Signature sig) throws ve.usb.gcl.Type.TypeException {
		Iterator iter;
		List<Signature> sigs = operators.get(name);
		if (sigs != null) {
			Signature oldSig;
			for (iter= sigs.iterator(); iter.hasNext(); ){
				oldSig= (Signature) iter.next();
				if (!sig.isCompatibleWith(oldSig))
					throw new ve.usb.gcl.Type.TypeException(Syntax.prop.getString("msg.incompatible.sig").replaceFirst("__sig__", sig.toString())
						.replaceFirst("__oldSig__", oldSig.toString())
						.replaceFirst("__name__", name));
			}
		}
		else {
			sigs = new ArrayList<Signature>();
			operators.put(name, sigs);
		}
		sigs.add(sig);
	}

	/**
	 * Swaps the first overload equal to sig for sig itself; removing through the iterator and
	 * returning right after the add keeps the loop from touching the changed list. An unknown name
	 * or a missing equal overload changes nothing.
	 */
	private static void fixSignature(Map<String, List<Signature>> operators, String name, Signature sig) {
		Iterator iter;
		List<Signature> sigs = operators.get(name);
		if (sigs != null)
			for (iter= sigs.iterator(); iter.hasNext(); ){
				Signature oldSig= (Signature) iter.next();
				if (sig.equals(oldSig)) {
					iter.remove();
					sigs.add(sig);
					return;
				}
			}
	}

	/**
	 * Null when no description of that name was loaded for the current unit.
	 */
	public static ADT.ADTDesc getADTDescription(String name) {
		return dataTypeEnv.get(name);
	}

	/**
	 * Names of subprograms that cannot reach themselves, filled by checkRecursion.
	 */
	protected final Set<String> nonRecursive = new HashSet<String>();

	/**
	 * Subprogram name to its index in subProgram, filled by checkType.
	 */
	protected final Map<String, Integer> positions =
		new HashMap<String, Integer>();


	/**
	 * Builds an ADT's operation descriptors from subProgram in order, first tagging each
	 * subprogram with the ADT's type. Subprograms of kind SUB_METH are cast to Procedure and given
	 * the initial declarations and the invariant check.
	 */
	public OperationDesc[] getOperations(Type type, Map<String, Decl> inits, Cond.ADTInvCheck inv) {
		int n = subProgram.length;
		OperationDesc[] operation = new OperationDesc[n];
		for (int i = 0; i < n; i++) {
			SubProgram sub = subProgram[i];
			sub.setComponentType(type);
			if (sub.getSubKind() == SubProgram.SUB_METH) {
				SubProgram.Procedure p = (SubProgram.Procedure) sub;
				p.setInits(inits);
				p.setInv(inv);
			}
			operation[i] = new OperationDesc(sub.getName(), sub.getSubKind(), sub.getSignature());
		}
		return operation;
	}


	/**
	 * Serializable record of one operation's name, kind and signature; ADT descriptions hold
	 * these, and hasTypeErrors adds each non-method one to the operator table.
	 */
	public static class OperationDesc implements Serializable {

		private String name;

		private int subKind;

		private Signature sig;

		public OperationDesc(String name, int k, Signature sig) {
			this.name = name;
			subKind = k;
			this.sig = sig;
		}

		public String getName() {
			return name;
		}

		public int getSubKind() {
			return subKind;
		}

		public Signature getSig() {
			return sig;
		}
	}



	public int getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(int firstChar) {
		this.firstChar = firstChar;
	}

	public int getLastChar() {
		return lastChar;
	}

	public void setLastChar(int lastChar) {
		this.lastChar = lastChar;
	}

	public String getInputFile() {
		return inputFile;
	}

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}
}
