package ve.usb.gcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import ve.usb.Claire.runtime.java.ClaireScannerV2;
import ve.usb.Claire.runtime.java.DataPool;
import ve.usb.Claire.runtime.java.LanguageV2;

public class Gcl implements LanguageV2, ClaireScannerV2 {
	/**
	 * Each OP_ value is a row index into both GCL_PRECEDENCE and GCL_OPERATOR, so all three must
	 * keep the same order. OP_UMINUS and OP_MINUS share the text "-" and differ only by index.
	 */
	public static final int OP_UMINUS = 0; 
	public static final int OP_POW = 1;
	public static final int OP_MULT = 2;
	public static final int OP_DIV = 3;
	public static final int OP_PLUS = 4;
	public static final int OP_MINUS = 5;
	public static final int OP_LT = 6;
	public static final int OP_GT = 7;
	public static final int OP_LE = 8;
	public static final int OP_GE = 9;
	public static final int OP_EQ = 10;
	public static final int OP_NE = 11;
	public static final int OP_NEG = 12;
	public static final int OP_CONJ = 13;
	public static final int OP_DISJ = 14;
	public static final int OP_RIMP = 15;
	public static final int OP_IMPL = 16;
	public static final int OP_EQUIV = 17;
	public static final int OP_MAX = 18;
	public static final int OP_MIN = 19;
	public static final int OP_MOD = 20;
	public static final int OP_GCD = 21;
	public static final int OP_DDIV = 22;
	public static final int OP_DMAX = 23;
	public static final int OP_DMIN = 24;
	public static final int OP_COND = 25;
	
	public static final int PREFIX = 1;
	public static final int INFIX = 2;
	public static final int POSTFIX = 3;
	public static final int NONFIX = 4;
	public static final int SPECIAL = 5;
	public static final int MIXFIX = 6;
	
	/**
	 * A row holds the level, the fixity, then one bound per operand: PREFIX has one, INFIX two,
	 * MIXFIX three. Smaller levels bind tighter. In infix rows the bounds differ by one, e.g. + is
	 * 30 left and 29 right, while < is 39 left and 40 right.
	 */
	public static final int[][] GCL_PRECEDENCE = {
		{ 10, PREFIX, 10 }, // Highest precedence

		{ 15, INFIX, 15, 14 }, // ^
		{ 20, INFIX, 20, 19 }, // *
		{ 20, INFIX, 20, 19 }, // div

		{ 30, INFIX, 30, 29 }, // +
		{ 30, INFIX, 30, 29 }, // -

		{ 40, INFIX, 39, 40 }, // <
		{ 40, INFIX, 39, 40 }, // >
		{ 40, INFIX, 39, 40 }, // <=
		{ 40, INFIX, 39, 40 }, // >=

		{ 50, INFIX, 49, 50 }, // =
		{ 50, INFIX, 49, 50 }, // !=

		{ 100, PREFIX, 100 },  // not

		{ 200, INFIX, 199, 200 }, // /\
		{ 300, INFIX, 299, 300 }, // \/
		{ 400, INFIX, 399, 400 }, // <==
		{ 400, INFIX, 399, 400 }, // ==>
		{ 500, INFIX, 499, 500 }, // ==

		{ 20, INFIX, 20, 19 }, // max
		{ 20, INFIX, 20, 19 }, // min
		{ 20, INFIX, 20, 19 }, // mod
		{ 20, INFIX, 20, 19 }, // gcd
		{ 20, INFIX, 20, 19 }, // /
		{ 20, INFIX, 20, 19 }, // dmax	
		{ 20, INFIX, 20, 19 }, // dmin
		
		{ 600, MIXFIX, 599, 600, 600 }  // Lowest precedence
	};
	public static final String[] GCL_OPERATOR = {
        "-", "^", "*", "div", "+", "-", "<", ">", "<=", ">=", "=", "!=", "!", "/\\\\", 	// 0..13  
        "\\\\/", "<==", "==>", "==", "max", "min", "mod", "gcd", "/", "dmax", "dmin", 	// 14..24	
        "=>,|", // 25  
	};
	
    private static Map<String,Integer> operators = new HashMap<String,Integer>();
	
	/**
	 * op must already be a key of operators, or unboxing the null lookup throws
	 * NullPointerException.
	 */
	private static int operator(String op) {
		return operators.get(op).intValue();
	}

	private List<String> comments = new ArrayList<String>();

	private String inputFile;
	 
    private static final String[] yyRawTable;
    private static final String[] yyCheckTable;
    private static final DataPool yyTable;
}
