package ve.usb.gcl;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Stack;
import ve.usb.Claire.runtime.java.AlgorithmV2;
import ve.usb.Claire.runtime.java.ClaireReaderV2;
import ve.usb.Claire.runtime.java.ClaireScannerV2;
import ve.usb.Claire.runtime.java.DataPool;
import ve.usb.Claire.runtime.java.DefaultValueSymbol;
import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.LanguageV2;
import ve.usb.Claire.runtime.java.LexerException;
import ve.usb.Claire.runtime.java.MemoryReader;
import ve.usb.Claire.runtime.java.ObjectSymbol;
import ve.usb.Claire.runtime.java.ParserException;
import ve.usb.Claire.runtime.java.Symbol;

/**
 * Semantic actions for the parser: each grammar rule number maps to the value its reduction leaves
 * on the stack.
 */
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
    static {
        // A later row wins, so "-" maps to the binary OP_MINUS.
        for (int i = 0; i < GCL_OPERATOR.length; i++) {
            operators.put(GCL_OPERATOR[i], i);
        }
    }
	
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


   private void addComment(String comment) {
       comments.add(comment);
   }

   /**
    * Returns the collected comments in insertion order and empties the list.
    */
   private String[] clearComments() {
       String[] res = new String[comments.size()];
       res = comments.toArray(res);
       comments.clear();
       return res;
   }


	public String getInputFile() {
		return inputFile;
	}
	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}


  /** Parses an expression from the input, starting in state 1.
    * @param in the input to parse the expression from.
    * @return the object built from the input.
    */

  public Object parse(ClaireReaderV2 in) throws ParserException, LexerException, Exception{
    return AlgorithmV2.parse(this,in,1).ObjectValue();
  }

  public Object parse(Reader in) throws ParserException, LexerException, Exception{
		  return AlgorithmV2.parse(this,new ClaireReaderV2(in),1).ObjectValue();
  }

  public Object parse1(ClaireReaderV2 in) throws ParserException, LexerException, Exception{
	  return AlgorithmV2.parse(this,in,1).ObjectValue();
  }

  public Object parse1(Reader in)  throws ParserException, LexerException, Exception{
	  return AlgorithmV2.parse(this,new ClaireReaderV2(in),1).ObjectValue();
  }

  public Symbol parse(ClaireReaderV2 in,int state) throws ParserException, LexerException, Exception{
	  return AlgorithmV2.parse(this,in,state);
  }

  
  /** The main routine for the Gcl parser. Parses the file named on the command line,
    * or standard input, starting in the state given by a numeric argument (1 by default).
    * On a syntax error it prints the context and the symbols that were expected.
    */

  public static void main(String args[]) throws Exception {
	  Gcl parser =  new Gcl ();
	  MemoryReader br = null;
	  try{
		  int initial = 1;
		  //find number
		  for (int i = 0 ; i< args.length ; i ++ ){
			  // Any argument that is not an integer is taken as a file name; if several appear,
			  // the last number and the last file win.
			  try{
				 initial = Integer.parseInt(args[i]);
			  }catch(NumberFormatException e){
				  br = new MemoryReader(new FileReader(args[i]));
			  }
		  }
		  
		  if(br == null){
			  br = new MemoryReader(new InputStreamReader(System.in));
		  }


      // The result is discarded, so this run only checks syntax.
      parser.parse(new ClaireReaderV2(br),initial);
	  }catch(LanguageException e){
		  String context = br.lastLines(3);
		  int linePos = e.col();
		  // The buffer is at least 100 chars and never shorter than the error column, so the
		  // blanking loop below always fits; column 7 gives 100, column 150 gives 150.
		  int size = (linePos< 100 ? 100 : linePos);
		  char [] buffer = new char [size];
		  int n = br.read(buffer);
		  String temp = n > 0 ? new String(buffer, 0, n) : "";
		  // Only the rest of the current line is appended; when the read text has no newline or
		  // starts with one, nothing is added.
		  size = temp.indexOf('\n');
		  if(size > 0){
			  context += temp.substring(0, size);
		  }
		  for( int i = 0 ; i < linePos ; i ++){
			  buffer[i] = ' ';
		  }
		  // Keeps column minus one blanks so the caret lands under the error column, e.g. column 5
		  // gives four spaces then "^".
		  temp = new String(buffer,0,linePos-1);
		  // Tabs become single spaces so the caret lines up with the printed context.
		  System.err.println('\n'+context.replaceAll("\\t", " "));
		  // Expected symbols come from the bundle named after this class, keyed "s" plus the
		  // state, e.g. state 12 reads "s12".
		  String s = ResourceBundle.getBundle(parser.getClass().getName()).getString("s"+e.getState());
		  System.err.println(temp + "^\n"+ "At line "+ e.line() + ", expexted one of the following symbols: "+ s);
	  }

  }

  public int yyGetAction(int state,int symbol) {
	    // Symbol -1 gets action 0 without reading the action row when the state's bit is clear.
	    if (symbol == -1 &&
	        !yyTable.getBit(1470,state))
	      return 0;
	    int index = yyTable.getInt(29475,state);
	    return yyTable.getShort(index,symbol);
	  }

  public int yyDefaultReduce(int state) {
    if (!yyTable.getBit(1557,state))
      return 1;
    return yyTable.getInt(29475, state);
  }


  public Symbol yyNextToken(int state, ClaireReaderV2 in)
	        throws LexerException,IOException {
	        try {
	          // Stored entries are one higher than the lexical state, hence the minus one.
	          return AlgorithmV2.getToken(this,yyTable.getShort(19258, state, 1297)-1, in);
	        }
	        /* Records the parser state in the lexer error before rethrowing it. */
	        catch( LexerException ex ){
	           // The error carries the state in which the token was requested.
	           ex.setState(state);
	            throw ex;
	        }
	    }

	  public int yyReduced(int syntacticState, int lexicalState) {
        // Each lexical state has two adjacent entries, a row index and its check value.
        int lexerIndex = yyTable.getInt(14792,lexicalState*2,736);
        int checkIndex = yyTable.getInt(14792,lexicalState*2 + 1,736);
	    return 
	    yyTable.getShort(lexerIndex,7,checkIndex) - 1;
	  }

  public int yyTransition(int syntacticState, int lexicalState,char nextChar) {
    int lexerIndex = yyTable.getInt(14792,lexicalState*2,736);
    int checkIndex = yyTable.getInt(14792,lexicalState*2 + 1,736);
    int domainIndex = yyTable.getInt(lexerIndex,0,checkIndex);
    int domainCheck = yyTable.getShort(lexerIndex,2,checkIndex);
    int domainSize = yyTable.getChar(lexerIndex,3,checkIndex);
    int category = yyTable.binarySearch(nextChar,domainIndex,domainSize,domainCheck);
    int rangeIndex = yyTable.getInt(lexerIndex,2,checkIndex);
    int rangeCheck = yyTable.getShort(lexerIndex,6,checkIndex);
    return 
    yyTable.getShort(rangeIndex,category,rangeCheck) - 1;
 }



	  public int yyGetGoto(int state,int symbol) {
	    int index = yyTable.getInt(32235,state);
	    return yyTable.getShort(index,symbol);
	  }

	  public int yyLength(int rule) {
	    return yyTable.getShort(390, rule);
	  }

	  public int yyLeftHand(int rule) {
	    return yyTable.getShort(0, rule);
	  }
	  

    /**
     * Runs the semantic action of the given grammar rule over the parser's
     * value stack and returns the resulting symbol.
     */
    public Symbol yyDoAction(
            int yyRule,
            Stack<Symbol> yyValueStack
    ) throws Exception {
        // Every case reads its right-hand-side values with elementAt(size() - k), where k counts
        // down from the top of the stack. For a rule with n symbols, size() - n is the first
        // symbol and size() - 1 is the last. With 10 entries and a three-symbol rule, the reads
        // hit indices 7, 8 and 9. The offsets are therefore tied to the length and order of each
        // grammar rule, and adding or removing a symbol shifts every offset in that rule's case.
        // This method only reads the stack and never pushes or pops. Each ObjectValue is cast to
        // the type its rule is expected to produce, so a symbol of another type at that depth
        // surfaces as a ClassCastException during the reduction.
        switch (yyRule) {
            case 2 -> {
                java.lang.String yyResult = null;
                // Yields a non-null String for rules 3 and 4 to concatenate onto.
                yyResult = "";
                return new ObjectSymbol(yyResult);
            }

            case 3 -> {
                java.lang.String yyResult = null;
                // Java string concatenation turns a null operand into the text "null". A null
                // value at either depth would therefore show up in the result rather than raise an
                // exception.
                yyResult
                        = ((String) yyValueStack.elementAt(
                                yyValueStack.size() - 2)
                                .ObjectValue()) + ((String) yyValueStack.elementAt(
                                yyValueStack.size() - 1)
                                .ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 4 -> {
                java.lang.String yyResult = null;
                // Same concatenation as rule 3, over three symbols in stack order from depth 3 to
                // depth 1.
                yyResult
                        = ((String) yyValueStack.elementAt(
                                yyValueStack.size() - 3)
                        .ObjectValue()) + ((String) yyValueStack.elementAt(
                                yyValueStack.size() - 2)
                        .ObjectValue()) + ((String) yyValueStack.elementAt(
                                yyValueStack.size() - 1)
                        .ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 5 -> {
                java.lang.Object yyResult = null;
                // The comment text is passed to addComment and is not kept in the tree. The symbol
                // returned for this rule holds null.
                addComment((String) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 9 -> {
                Expr yyResult = null;
                // Null marks an absent expression. Rules 124 and 125 test for it before building
                // an invariant check.
                yyResult = null;
                return new ObjectSymbol(yyResult);
            }

            case 10 -> {
                Expr yyResult = null;
                // The value at depth 3 is passed through unchanged, and the symbols on either side
                // of it are dropped. Rules 20, 24, 26, 30, 64 and 75 to 78 do the same.
                yyResult = (Expr)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 11 -> {
                ve.usb.gcl.Type yyResult = null;
                // Rules 11 to 15 return the element stored in Type.BASE_TYPE, not a new Type, so
                // every use of a rule refers to that same object.
                yyResult = ve.usb.gcl.Type.BASE_TYPE[4];
                return new ObjectSymbol(yyResult);
            }

            case 12 -> {
                ve.usb.gcl.Type yyResult = null;
                yyResult = ve.usb.gcl.Type.BASE_TYPE[3];
                return new ObjectSymbol(yyResult);
            }

            case 13 -> {
                ve.usb.gcl.Type yyResult = null;
                yyResult = ve.usb.gcl.Type.BASE_TYPE[2];
                return new ObjectSymbol(yyResult);
            }

            case 14 -> {
                ve.usb.gcl.Type yyResult = null;
                yyResult = ve.usb.gcl.Type.BASE_TYPE[1];
                return new ObjectSymbol(yyResult);
            }

            case 15 -> {
                ve.usb.gcl.Type yyResult = null;
                yyResult = ve.usb.gcl.Type.BASE_TYPE[0];
                return new ObjectSymbol(yyResult);
            }

            case 16 -> {
                ve.usb.gcl.Type yyResult = null;
                yyResult = (ve.usb.gcl.Type)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 17 -> {
                ve.usb.gcl.Type yyResult = null;
                // The dimension list comes from depth 4 and the element type from depth 1.
                yyResult = new ve.usb.gcl.Type.Array(
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (ve.usb.gcl.Type)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 18 -> {
                ve.usb.gcl.Type yyResult = null;
                // The name comes from depth 3 and the type arguments from depth 1.
                yyResult = new ve.usb.gcl.Type.Con(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 19 -> {
                ve.usb.gcl.Type yyResult = null;
                // The name comes from depth 2. No position is recorded.
                yyResult = new ve.usb.gcl.Type.TVar(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 20 -> {
                java.util.List<ve.usb.gcl.Type> yyResult = null;
                yyResult = (java.util.List<ve.usb.gcl.Type>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 21 -> {
                java.util.List<ve.usb.gcl.Type> yyResult = null;
                // A new list per reduction, because the following rules append to it in place.
                // Rules 27, 100, 109, 116, 119, 123, 138, 142, 149, 155, 172, 180 and 182 seed
                // their lists the same way.
                yyResult = new java.util.ArrayList<ve.usb.gcl.Type>();
                return new ObjectSymbol(yyResult);
            }

            case 22 -> {
                Syntax.Pair<ve.usb.gcl.Type, String> yyResult = null;
                // The second component is null when no name is given, while rule 23 takes a name
                // from depth 5.
                yyResult = new Syntax.Pair<ve.usb.gcl.Type, String>(
                        (ve.usb.gcl.Type)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        null);
                return new ObjectSymbol(yyResult);
            }

            case 23 -> {
                Syntax.Pair<ve.usb.gcl.Type, String> yyResult = null;
                yyResult = new Syntax.Pair<ve.usb.gcl.Type, String>(
                        (ve.usb.gcl.Type)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 5).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 24 -> {
                java.util.List yyResult = null;
                yyResult = (java.util.List)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 25 -> {
                java.util.List<java.lang.String> yyResult = null;
                yyResult = new java.util.ArrayList<java.lang.String>();
                // A list with exactly one element, the text at depth 2.
                yyResult.add(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 26 -> {
                java.util.List<java.lang.String> yyResult = null;
                yyResult = (java.util.List<java.lang.String>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 27 -> {
                java.util.List<java.lang.String> yyResult = null;
                yyResult = new java.util.ArrayList<java.lang.String>();
                return new ObjectSymbol(yyResult);
            }

            case 28 -> {
                Syntax.Pair<
                        java.util.List<SubProgram>,
                        java.util.List<Action>> yyResult
                        = null;
                // Both lists come from adjacent symbols, at depths 4 and 3.
                yyResult
                        = new Syntax.Pair<
                                java.util.List<SubProgram>,
                                java.util.List<Action>>(
                                        (java.util.List)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 4)
                                                .ObjectValue(),
                                        (java.util.List)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 3)
                                                .ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 29 -> {
                ve.usb.gcl.cmp.TyDef.Constructor yyResult = null;
                yyResult = new ve.usb.gcl.cmp.TyDef.Constructor(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 30 -> {
                Expr yyResult = null;
                yyResult = (Expr)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 31 -> {
                Expr yyResult = null;
                ve.usb.gcl.exp.Array a
                        = new ve.usb.gcl.exp.Array(
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue(),
                                (yyValueStack.elementAt(
                                        yyValueStack.size() - 5)
                                        .lineStart())
                                + ("")
                        );
                // setSet(true) is the only difference from rule 36, which builds the same Array
                // from the same offsets. The position comes from depth 5, the first symbol of the
                // rule.
                a.setSet(true);
                yyResult = a;
                return new ObjectSymbol(yyResult);
            }

            case 32 -> {
                Expr yyResult = null;
                // The position comes from depth 8, two symbols below the list it reads at depth 6.
                yyResult = new ve.usb.gcl.exp.Block(
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 8)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 33 -> {
                Expr yyResult = null;
                // The position comes from depth 8. The guard expression is at depth 6 and the case
                // list at depth 3.
                yyResult = new ve.usb.gcl.exp.IfCases(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 8)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 34 -> {
                Expr yyResult = null;
                ve.usb.gcl.exp.QArray a
                        = new ve.usb.gcl.exp.QArray(
                                (java.util.List)
                                        (((Syntax.Pair) yyValueStack.elementAt(
                                                yyValueStack.size() - 6).ObjectValue()).getX()),
                                (java.util.List)
                                        (((Syntax.Pair) yyValueStack.elementAt(
                                                yyValueStack.size() - 6).ObjectValue()).getY()),
                                (Expr)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue(),
                                (yyValueStack.elementAt(
                                        yyValueStack.size() - 8)
                                        .lineStart())
                                        + ("")
                        );
                // setSet(true) is the only difference from rule 35. Both read X and Y from the
                // same pair at depth 6 and the expression from depth 3.
                a.setSet(true);
                yyResult = a;
                return new ObjectSymbol(yyResult);
            }

            case 35 -> {
                Expr yyResult = null;
                // Same QArray as rule 34 but without the set flag. Both lists come from a single
                // pair, so X and Y must have been built together.
                yyResult = new ve.usb.gcl.exp.QArray(
                        (java.util.List)
                                (((Syntax.Pair) yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue()).getX()),
                        (java.util.List)
                                (((Syntax.Pair) yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue()).getY()),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 8)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 36 -> {
                Expr yyResult = null;
                // Same Array as rule 31, left without the set flag.
                yyResult = new ve.usb.gcl.exp.Array(
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 5)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 37 -> {
                Expr yyResult = null;
                // The quantifier text and the position both come from depth 9. Two lists come from
                // depths 7 and 4, and the body from depth 1.
                yyResult = new ve.usb.gcl.exp.Qnt(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 9).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 7).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 9)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 38 -> {
                Expr yyResult = null;
                // This Op constructor takes the code, then the position, then an operand array.
                // That order differs from the binary form used by rules 39 to 49. The three
                // operands come from depths 7, 4 and 1, and the position from depth 6.
                yyResult = new ve.usb.gcl.exp.Op(
                        25,
                        (yyValueStack.elementAt(yyValueStack.size() - 6)
                                .lineStart())
                        + (""),
                        new Expr[]{
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 7).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue()}
                );
                return new ObjectSymbol(yyResult);
            }

            case 39 -> {
                Expr yyResult = null;
                // The position comes from depth 3, the symbol between the operands, not from the
                // left operand at depth 4. Rules 40 to 43 read the same offsets and differ only in
                // the operator code.
                yyResult = new ve.usb.gcl.exp.Op(
                        17,
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 40 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        16,
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 41 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        15,
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 42 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        14,
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 43 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        13,
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 44 -> {
                Expr yyResult = null;
                // One-operand form of Op. The position comes from depth 3 and the operand from
                // depth 1, so the symbol at depth 2 is dropped.
                yyResult = new ve.usb.gcl.exp.Op(
                        12,
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""),
                        new Expr[]{
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue()}
                );
                return new ObjectSymbol(yyResult);
            }

            case 45 -> {
                Expr yyResult = null;
                // The operator code is computed from the text at depth 3, and the same symbol
                // supplies the position. The operands are at depths 4 and 1. Rules 46 to 49 are
                // identical and differ only in which grammar rule reduced.
                yyResult = new ve.usb.gcl.exp.Op(
                        operator((java.lang.String)
                                        yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue()),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 46 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        operator((java.lang.String)
                                        yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue()),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 47 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        operator((java.lang.String)
                                        yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue()),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 48 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        operator((java.lang.String)
                                        yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue()),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 49 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Op(
                        operator((java.lang.String)
                                        yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue()),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 50 -> {
                Expr yyResult = null;
                // Same one-operand layout as rule 44, with operator code 0.
                yyResult = new ve.usb.gcl.exp.Op(
                        0,
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""),
                        new Expr[]{
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue()}
                );
                return new ObjectSymbol(yyResult);
            }

            case 51 -> {
                Expr yyResult = null;
                // Witness has no position argument. It takes only the type at depth 1.
                yyResult = new ve.usb.gcl.exp.Witness(
                        (ve.usb.gcl.Type)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 52 -> {
                Expr yyResult = null;
                yyResult = (Expr)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 53 -> {
                Expr yyResult = null;
                // The raw token text at depth 2 is passed to the literal node as is. Rules 54, 55
                // and 68 to 70 do the same.
                yyResult = new ve.usb.gcl.exp.Str(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 54 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Real(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 55 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Int(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 56 -> {
                Expr yyResult = null;
                // Only the exact text "true" yields Bool.TRUE. Any other text, and null, yields
                // Bool.FALSE. Both results are the shared constants, not new objects.
                yyResult = ("true".equals((java.lang.String)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue())
                ? ve.usb.gcl.exp.Bool.TRUE : ve.usb.gcl.exp.Bool.FALSE);
                return new ObjectSymbol(yyResult);
            }

            case 57 -> {
                Expr yyResult = null;
                // Call form with an explicit receiver expression at depth 9 and the called name as
                // a Var at depth 6. The argument list comes from depth 3, and the position from
                // the receiver's symbol.
                yyResult = new ve.usb.gcl.exp.Op(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 9).ObjectValue(),
                        (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 9)
                                .lineStart())
                        + (""),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 58 -> {
                Expr yyResult = null;
                // The position comes from the left-hand expression at depth 4, not from the
                // separator between it and the Var.
                yyResult = new ve.usb.gcl.exp.Path(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 4)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 59 -> {
                Expr yyResult = null;
                // Same call form as rule 57 but with a null receiver. The position comes from the
                // Var at depth 6 because there is no receiver symbol.
                yyResult = new ve.usb.gcl.exp.Op(
                        null,
                        (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 6)
                                .lineStart())
                        + (""),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 60 -> {
                Expr yyResult = null;
                // The name and the position come from the same symbol at depth 2.
                yyResult = new ve.usb.gcl.exp.Var(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 2)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 61 -> {
                Expr yyResult = null;
                yyResult = (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 62 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Path(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 4)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 63 -> {
                Expr yyResult = null;
                yyResult = (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 64 -> {
                Expr yyResult = null;
                yyResult = (Expr)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 65 -> {
                Expr yyResult = null;
                // Op built from a plain String name at depth 7, not a Var, with the argument list
                // from depth 3.
                yyResult = new ve.usb.gcl.exp.Op(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 7).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 7)
                                .lineStart())
                        + (""),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 66 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Var(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 2)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 67 -> {
                Expr yyResult = null;
                // This Var is built from a position alone and receives no name.
                yyResult = new ve.usb.gcl.exp.Var(
                        (yyValueStack.elementAt(yyValueStack.size() - 2)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 68 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Str(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 69 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Real(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 70 -> {
                Expr yyResult = null;
                yyResult = new ve.usb.gcl.exp.Int(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 71 -> {
                Expr yyResult = null;
                // Same mapping as rule 56. Only the exact text "true" at depth 2 yields Bool.TRUE.
                yyResult = ("true".equals((java.lang.String)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue())
                ? ve.usb.gcl.exp.Bool.TRUE : ve.usb.gcl.exp.Bool.FALSE);
                return new ObjectSymbol(yyResult);
            }

            case 72 -> {
                ve.usb.gcl.exp.Var yyResult = null;
                // No new Var is created. addArrayExpr mutates the Var from depth 6, and that same
                // object is returned, so anything already holding the Var sees the added
                // expression.
                yyResult
                        = ((ve.usb.gcl.exp.Var) yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue());
                yyResult.addArrayExpr(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 73 -> {
                ve.usb.gcl.exp.Var yyResult = null;
                // The name from depth 4 gets the prefix "_ini_", so "x" becomes "_ini_x". This Var
                // never carries the bare name. Its position comes from the same symbol.
                yyResult = new ve.usb.gcl.exp.Var(
                        ("_ini_" + (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue()),
                        (yyValueStack.elementAt(yyValueStack.size() - 4)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 74 -> {
                ve.usb.gcl.exp.Var yyResult = null;
                yyResult = new ve.usb.gcl.exp.Var(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 2)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 75 -> {
                Expr yyResult = null;
                yyResult = (Expr)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 76 -> {
                Expr yyResult = null;
                yyResult = (Expr)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 77 -> {
                Expr yyResult = null;
                yyResult = (Expr)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 78 -> {
                java.util.List<Expr> yyResult = null;
                yyResult = (java.util.List<Expr>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 3).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 79 -> {
                Action.GuardExpr yyResult = null;
                // The position comes from depth 3, the separator between the guard at depth 4 and
                // the body at depth 1. Rules 80 and 81 read the same offsets.
                yyResult = new Action.GuardExpr(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 80 -> {
                Action.GuardClause yyResult = null;
                yyResult = new Action.GuardClause(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 81 -> {
                Action.GuardClause yyResult = null;
                yyResult = new Action.GuardClause(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                return new ObjectSymbol(yyResult);
            }

            case 82 -> {
                ve.usb.gcl.act.Cond yyResult = null;
                // The condition is read from depth 3, but the position comes from depth 9, the
                // first symbol of this longer rule.
                yyResult = new ve.usb.gcl.act.Cond(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 9)
                                .lineStart())
                        + (""));
                // Only this rule sets the invariant flag. Rule 83 builds the same kind of Cond
                // without it.
                yyResult.setInvariant(true);
                // The node takes whatever clearComments returns at this reduction. Reductions
                // happen bottom-up, so an inner statement calls clearComments before the construct
                // that encloses it. Comments gathered through addComment before that point go to
                // the first node that asks for them.
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 83 -> {
                ve.usb.gcl.act.Cond yyResult = null;
                // Same Cond as rule 82 without the invariant flag. The position comes from depth 5
                // in this shorter rule.
                yyResult = new ve.usb.gcl.act.Cond(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 5)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 84 -> {
                java.util.List yyResult = null;
                java.util.List l
                        = ((java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 3)
                                .ObjectValue());
                java.util.List l1
                        = ((java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 1)
                                .ObjectValue());
                // The action at depth 2 is placed between the two lists. l receives it first and
                // then every element of l1, so l ends up holding its old contents, the action, and
                // then l1 in that order. Only l is modified and returned. l1 is read but not
                // changed.
                l.add(((Action) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue()));
                l.addAll(l1);
                yyResult = l;
                return new ObjectSymbol(yyResult);
            }

            case 85 -> {
                Action yyResult = null;
                // The sequence wraps the list at depth 3 as it is, and the two symbols around it
                // are dropped.
                yyResult
                        = new ve.usb.gcl.act.Sequence(
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue());
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 86 -> {
                Action yyResult = null;
                // Call action with the receiver from depth 9 and the position taken there as well.
                // Rule 87 is the same without a receiver.
                yyResult = new ve.usb.gcl.act.Call(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 9).ObjectValue(),
                        (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 9)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 87 -> {
                Action yyResult = null;
                // Receiver passed as null, with the position taken from the Var at depth 6.
                yyResult = new ve.usb.gcl.act.Call(
                        null,
                        (ve.usb.gcl.exp.Var)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 6)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 88 -> {
                Action yyResult = null;
                // Only this DoCases form gets true and a pair from depth 9. Rule 91 passes false
                // and has no pair.
                yyResult = new ve.usb.gcl.act.DoCases(
                        true,
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (Syntax.Pair)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 9).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 9)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 89 -> {
                Action yyResult = null;
                // The pair comes from depth 6 and also supplies the position. The guarded list
                // comes from depth 3.
                yyResult = new ve.usb.gcl.act.Do(
                        (Syntax.Pair)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 6)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 90 -> {
                Action yyResult = null;
                // The position comes from depth 11, deeper than any value this rule reads, which
                // are at depths 9, 6 and 3.
                yyResult = new ve.usb.gcl.act.IfThen(
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 9).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 11)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 91 -> {
                Action yyResult = null;
                // DoCases without the pair argument. The position comes from depth 8, below the
                // expression at depth 6.
                yyResult = new ve.usb.gcl.act.DoCases(
                        false,
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 8)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 92 -> {
                Action yyResult = null;
                // The guard list comes from depth 3 and the position from depth 5.
                yyResult = new ve.usb.gcl.act.If(
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 5)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 93 -> {
                Action yyResult = null;
                // Both lists come from the same pair at depth 1, typically built by rule 145 or
                // 162, so they keep the alignment those rules set up. The position also comes from
                // depth 1.
                yyResult = new ve.usb.gcl.act.Assign(
                        (java.util.List)
                                ((Syntax.Pair) yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue())
                                        .getX(),
                        (java.util.List)
                                ((Syntax.Pair) yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue())
                                        .getY(),
                        (yyValueStack.elementAt(yyValueStack.size() - 1)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 94 -> {
                Action yyResult = null;
                // The list comes from depth 1 and the position from depth 3.
                yyResult = new ve.usb.gcl.act.Random(
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 3)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 95 -> {
                Action yyResult = null;
                // Skip receives the text at depth 2 and has no position argument.
                yyResult = new ve.usb.gcl.act.Skip(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue());
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 96 -> {
                Action yyResult = null;
                // TyKind code 0, which distinguishes this declaration from rule 97's code -1. The
                // type comes from depth 1, the names from depth 4 and the position from depth 6.
                yyResult = new ve.usb.gcl.act.Decl(
                        new ve.usb.gcl.act.Decl.TyKind(
                                0,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue()),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 6)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 97 -> {
                Action yyResult = null;
                // Same declaration as rule 96 with TyKind code -1.
                yyResult = new ve.usb.gcl.act.Decl(
                        new ve.usb.gcl.act.Decl.TyKind(
                                -1,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue()),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (yyValueStack.elementAt(yyValueStack.size() - 6)
                                .lineStart())
                        + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 98 -> {
                java.util.List<ve.usb.gcl.act.Decl> yyResult = null;
                // The new declaration is appended to the list from depth 7, which is mutated in
                // place and returned. Its comment is set before the append.
                yyResult = (java.util.List<ve.usb.gcl.act.Decl>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 7).ObjectValue();
                ve.usb.gcl.act.Decl d
                        = new ve.usb.gcl.act.Decl(
                                new ve.usb.gcl.act.Decl.TyKind(
                                        0,
                                        (ve.usb.gcl.Type)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 1)
                                                .ObjectValue()),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 4)
                                        .ObjectValue(),
                                (yyValueStack.elementAt(
                                        yyValueStack.size() - 6)
                                        .lineStart())
                                + (""));
                d.setComment(clearComments());
                yyResult.add(d);
                return new ObjectSymbol(yyResult);
            }

            case 99 -> {
                java.util.List<ve.usb.gcl.act.Decl> yyResult = null;
                // Same as rule 98 with TyKind code -1.
                yyResult = (java.util.List<ve.usb.gcl.act.Decl>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 7).ObjectValue();
                ve.usb.gcl.act.Decl d
                        = new ve.usb.gcl.act.Decl(
                                new ve.usb.gcl.act.Decl.TyKind(
                                        -1,
                                        (ve.usb.gcl.Type)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 1)
                                                .ObjectValue()),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 4)
                                        .ObjectValue(),
                                (yyValueStack.elementAt(
                                        yyValueStack.size() - 6)
                                        .lineStart())
                                + (""));
                d.setComment(clearComments());
                yyResult.add(d);
                return new ObjectSymbol(yyResult);
            }

            case 100 -> {
                java.util.List<ve.usb.gcl.act.Decl> yyResult = null;
                yyResult = new java.util.ArrayList<ve.usb.gcl.act.Decl>();
                return new ObjectSymbol(yyResult);
            }

            case 101 -> {
                Syntax.Pair<java.lang.String, Expr> yyResult
                        = null;
                // Rules 101 and 102 are identical and pair the text at depth 5 with the expression
                // at depth 1.
                yyResult
                        = new Syntax.Pair<java.lang.String, Expr>(
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 5)
                                        .ObjectValue(),
                                (Expr)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 102 -> {
                Syntax.Pair<java.lang.String, Expr> yyResult
                        = null;
                yyResult
                        = new Syntax.Pair<java.lang.String, Expr>(
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 5)
                                        .ObjectValue(),
                                (Expr)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 103 -> {
                SubProgram.FormalArg yyResult = null;
                // Passes false as the final argument, where rule 104 passes true. Rule 106 builds
                // exactly the same value.
                yyResult = new SubProgram.FormalArg(
                        new ve.usb.gcl.act.Decl.TyKind(
                                8,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue()),
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 5).ObjectValue(),
                        false);
                return new ObjectSymbol(yyResult);
            }

            case 104 -> {
                SubProgram.FormalArg yyResult = null;
                // TyKind code 10 and true as the final argument. Otherwise this matches rule 103.
                yyResult = new SubProgram.FormalArg(
                        new ve.usb.gcl.act.Decl.TyKind(
                                10,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue()),
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 5).ObjectValue(),
                        true);
                return new ObjectSymbol(yyResult);
            }

            case 105 -> {
                SubProgram.FormalArg yyResult = null;
                // TyKind code 9, with an Expr from depth 4 as the last argument and the name
                // deeper, at depth 8.
                yyResult = new SubProgram.FormalArg(
                        new ve.usb.gcl.act.Decl.TyKind(
                                9,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue()),
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 8).ObjectValue(),
                        (Expr)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 106 -> {
                SubProgram.FormalArg yyResult = null;
                // Identical to rule 103: code 8, name at depth 5, false.
                yyResult = new SubProgram.FormalArg(
                        new ve.usb.gcl.act.Decl.TyKind(
                                8,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue()),
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 5).ObjectValue(),
                        false);
                return new ObjectSymbol(yyResult);
            }

            case 107 -> {
                java.util.List<SubProgram> yyResult = null;
                // The list at depth 14 is the accumulator. The new procedure is appended to that
                // same object, which is then returned. The body comes from depth 1 as a Pair, and
                // the procedure receives null for its final list argument. The name and the
                // position are both taken from depth 12.
                yyResult
                        = (java.util.List<SubProgram>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 14).ObjectValue();
                SubProgram s
                        = new SubProgram.Procedure(
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 14)
                                        .ObjectValue() != null,
                                true,
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 12)
                                        .ObjectValue(),
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 10)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 4)
                                        .ObjectValue(),
                                (Syntax.Pair)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue(),
                                null,
                                (yyValueStack.elementAt(yyValueStack.size() - 12)
                                        .lineStart())
                                + (""));
                // The comment is attached before the procedure is appended, so it is already set
                // when the list moves up the stack.
                s.setComment(clearComments());
                yyResult.add(s);
                return new ObjectSymbol(yyResult);
            }

            case 108 -> {
                java.util.List<SubProgram> yyResult = null;
                ve.usb.gcl.act.Decl.TyKind ty
                        = new ve.usb.gcl.act.Decl.TyKind(
                                2,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 2)
                                        .ObjectValue());
                // Same accumulator pattern as rule 107, with the list at depth 17. The return type
                // is read from depth 2 because one more symbol follows it in this rule.
                yyResult
                        = (java.util.List<SubProgram>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 17).ObjectValue();
                // The function's name comes from depth 13, its arguments from depth 7 and its body
                // pair from depth 1. The position is taken from the accumulator's symbol at depth
                // 17, not from the name.
                SubProgram s
                        = new SubProgram.Function(
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 17)
                                        .ObjectValue() != null,
                                true,
                                ty,
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 13)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 7)
                                        .ObjectValue(),
                                (Syntax.Pair)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 1)
                                        .ObjectValue(),
                                null,
                                (yyValueStack.elementAt(
                                        yyValueStack.size() - 17)
                                        .lineStart())
                                + (""));
                s.setComment(clearComments());
                yyResult.add(s);
                return new ObjectSymbol(yyResult);
            }

            case 109 -> {
                java.util.List<SubProgram> yyResult = null;
                yyResult = new java.util.ArrayList<SubProgram>();
                return new ObjectSymbol(yyResult);
            }

            case 110 -> {
                SubProgram yyResult = null;
                // A standalone procedure receives false for both flags, where rule 107 sets them
                // from the accumulator and true. Its position comes from depth 17, the same symbol
                // as its name.
                yyResult
                        = new SubProgram.Procedure(
                                false,
                                false,
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 17)
                                        .ObjectValue(),
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 15)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 9)
                                        .ObjectValue(),
                                (Syntax.Pair)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 6)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue(),
                                (yyValueStack.elementAt(yyValueStack.size() - 17)
                                        .lineStart())
                                + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 111 -> {
                SubProgram yyResult = null;
                // The value is cast to SubProgram.Function even though the result is typed as
                // SubProgram. Any other subtype at depth 1 throws a ClassCastException.
                yyResult
                        = (SubProgram.Function)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1)
                                .ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 112 -> {
                SubProgram.Function yyResult = null;
                // The same TyKind instance goes both to the Function and to Return.addReturn, so
                // both see one object. Its type is read from depth 5, not depth 1.
                ve.usb.gcl.act.Decl.TyKind ty
                        = new ve.usb.gcl.act.Decl.TyKind(
                                2,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 5)
                                        .ObjectValue());
                // The expression handed to addReturn is unwrapped from the pair at depth 4. That
                // pair's Y must itself be a Pair, and the inner pair's X is cast to Expr. Rules
                // 169 and 170 build pairs of that shape, with either null or an Expr first. Here
                // addReturn receives a new empty list, where rule 113 passes the list from depth
                // 6.
                yyResult
                        = new SubProgram.Function(
                                false,
                                false,
                                ty,
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 16)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 10)
                                        .ObjectValue(),
                                (Syntax.Pair)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 4)
                                        .ObjectValue(),
                                ve.usb.gcl.act.Return.addReturn(
                                        ty,
                                        (java.lang.String)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size()
                                                        - 16)
                                                .ObjectValue(),
                                        new java.util.ArrayList<>(),
                                        (Expr)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 1)
                                                .ObjectValue(),
                                        (Expr)
                                                ((Syntax.Pair) ((Syntax.Pair) yyValueStack.elementAt(
                                                        yyValueStack.size() - 4)
                                                        .ObjectValue()).getY()).
                                                getX(),
                                        null,
                                        (yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                                .lineStart())
                                        + ("")
                                ),
                                (yyValueStack.elementAt(
                                        yyValueStack.size() - 18)
                                        .lineStart())
                                + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 113 -> {
                SubProgram.Function yyResult = null;
                // As in rule 112, one TyKind instance is shared by the Function and addReturn.
                // Here the type comes from depth 10, and the function name from depth 21 is used
                // twice.
                ve.usb.gcl.act.Decl.TyKind ty
                        = new ve.usb.gcl.act.Decl.TyKind(
                                2,
                                (ve.usb.gcl.Type)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 10)
                                        .ObjectValue());
                // Everything sits five positions deeper than in rule 112 because this rule is
                // longer. The pair at depth 9 supplies both the fourth argument and the nested
                // expression unwrapped for addReturn. The node's position comes from depth 23, the
                // first symbol of the rule.
                yyResult
                        = new SubProgram.Function(
                                false,
                                false,
                                ty,
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 21)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 15)
                                        .ObjectValue(),
                                (Syntax.Pair)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 9)
                                        .ObjectValue(),
                                ve.usb.gcl.act.Return.addReturn(
                                        ty,
                                        (java.lang.String)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size()
                                                        - 21)
                                                .ObjectValue(),
                                        (java.util.List)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 6)
                                                .ObjectValue(),
                                        (Expr)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 3)
                                                .ObjectValue(),
                                        (Expr)
                                                ((Syntax.Pair) ((Syntax.Pair) yyValueStack.elementAt(
                                                        yyValueStack.size() - 9)
                                                        .ObjectValue()).getY()).
                                                getX(),
                                        null,
                                        (yyValueStack.elementAt(
                                                yyValueStack.size() - 5)
                                                .lineStart())
                                        + ("")
                                ),
                                (yyValueStack.elementAt(
                                        yyValueStack.size() - 23)
                                        .lineStart())
                                + (""));
                yyResult.setComment(clearComments());
                return new ObjectSymbol(yyResult);
            }

            case 114 -> {
                java.util.List<SubProgram> yyResult = null;
                yyResult
                        = (java.util.List<SubProgram>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 6).ObjectValue();
                SubProgram s
                        = (SubProgram.Function)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3)
                                .ObjectValue();
                // The value at depth 3 is cast to SubProgram.Function, so any other SubProgram
                // there throws a ClassCastException. setSpec(true) is applied to it before it is
                // appended to the list from depth 6.
                s.setSpec(true);
                yyResult.add(s);
                return new ObjectSymbol(yyResult);
            }

            case 115 -> {
                java.util.List<SubProgram> yyResult = null;
                yyResult
                        = (java.util.List<SubProgram>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                // Appends the subprogram at depth 1 to the list at depth 2 in place. The two
                // symbols are adjacent, so there is no separator between them.
                yyResult.add(((SubProgram) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue()));
                return new ObjectSymbol(yyResult);
            }

            case 116 -> {
                java.util.List<SubProgram> yyResult = null;
                yyResult = new java.util.ArrayList<SubProgram>();
                return new ObjectSymbol(yyResult);
            }

            case 117 -> {
                ve.usb.gcl.cmp.TyDef yyResult = null;
                // The character span runs from charStart of depth 8 to charEnd of depth 1.
                // inputFile is read at this reduction, so it must hold the right file before
                // parsing reaches here.
                yyResult = new ve.usb.gcl.cmp.TyDef(
                        null,
                        false,
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 4).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        null,
                        null,
                        yyValueStack.elementAt(yyValueStack.size() - 8)
                                .charStart(),
                        yyValueStack.elementAt(yyValueStack.size() - 1)
                                .charEnd(),
                        inputFile
                );
                return new ObjectSymbol(yyResult);
            }

            case 118 -> {
                java.util.List<java.lang.String> yyResult = null;
                yyResult = (java.util.List<java.lang.String>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 119 -> {
                java.util.List<java.lang.String> yyResult = null;
                yyResult = new java.util.ArrayList<java.lang.String>();
                return new ObjectSymbol(yyResult);
            }

            case 120 -> {
                java.lang.String yyResult = null;
                // Passes the text at depth 2 through, and the symbol after it is dropped.
                yyResult
                        = (java.lang.String)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 121 -> {
                java.lang.String yyResult = null;
                // Null marks that the optional text is absent. Rules 140, 174 and 188 do the same
                // for their values.
                yyResult = null;
                return new ObjectSymbol(yyResult);
            }

            case 122 -> {
                java.util.List<ve.usb.gcl.cmp.ADT.Implements> yyResult = null;
                yyResult
                        = (java.util.List<ve.usb.gcl.cmp.ADT.Implements>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 10).ObjectValue();
                // The new Implements is appended to the list at depth 10, which is mutated in
                // place and returned.
                yyResult.add(
                        new ve.usb.gcl.cmp.ADT.Implements(
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 7)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue()));
                return new ObjectSymbol(yyResult);
            }

            case 123 -> {
                java.util.List<ve.usb.gcl.cmp.ADT.Implements> yyResult = null;
                yyResult
                        = new java.util.ArrayList<ve.usb.gcl.cmp.ADT.Implements>();
                return new ObjectSymbol(yyResult);
            }

            case 124 -> {
                Component yyResult = null;
                ve.usb.gcl.act.Cond.ADTInvCheck c = null;
                // An invariant check is built only when the expression at depth 6 is present. When
                // that expression is null, the ADT constructor receives null for the check. The
                // check's position is taken from the same symbol as its expression.
                c
                        = ((Expr) yyValueStack.elementAt(
                                yyValueStack.size() - 6).ObjectValue())
                        == null ? null
                                : new ve.usb.gcl.act.Cond.ADTInvCheck(
                                        (Expr)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 6)
                                                .ObjectValue(),
                                        (yyValueStack.elementAt(
                                                yyValueStack.size() - 6)
                                                .lineStart())
                                        + ("")
                                );
                // ADT receives true here and false in rule 125. Its span runs from depth 19 to
                // depth 2, and the symbol at depth 19 also supplies the package.
                yyResult
                        = new ve.usb.gcl.cmp.ADT(
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 18)
                                        .ObjectValue(),
                                true,
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 13)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 11)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 10)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 7)
                                        .ObjectValue(),
                                c,
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 5)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 4)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue(),
                                yyValueStack.elementAt(yyValueStack.size() - 19)
                                        .charStart(),
                                yyValueStack.elementAt(yyValueStack.size() - 2)
                                        .charEnd(),
                                inputFile
                        );
                // The package text is read from the same symbol that starts the span.
                yyResult.setPkg(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 19).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 125 -> {
                Component yyResult = null;
                ve.usb.gcl.act.Cond.ADTInvCheck c = null;
                c
                        = ((Expr) yyValueStack.elementAt(
                                yyValueStack.size() - 5).ObjectValue())
                        == null ? null
                                : new ve.usb.gcl.act.Cond.ADTInvCheck(
                                        (Expr)
                                                yyValueStack.elementAt(
                                                        yyValueStack.size() - 5)
                                                .ObjectValue(),
                                        (yyValueStack.elementAt(
                                                yyValueStack.size() - 5)
                                                .lineStart())
                                        + ("")
                                );
                // Passes null where rule 124 passes the list from depth 10. The invariant check is
                // built from depth 5 instead of depth 6.
                yyResult
                        = new ve.usb.gcl.cmp.ADT(
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 18)
                                        .ObjectValue(),
                                false,
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 11)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 9)
                                        .ObjectValue(),
                                null,
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 6)
                                        .ObjectValue(),
                                c,
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 4)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue(),
                                yyValueStack.elementAt(yyValueStack.size() - 19)
                                        .charStart(),
                                yyValueStack.elementAt(yyValueStack.size() - 2)
                                        .charEnd(),
                                inputFile
                        );
                // Abstract only when the text at depth 17 is exactly "spec". Null or any other
                // text gives false.
                yyResult.setAbstract(
                        "spec".equals((java.lang.String)
                                        yyValueStack.elementAt(
                                        yyValueStack.size() - 17).ObjectValue()
                        ));
                yyResult.setPkg(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 19).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 126 -> {
                Component yyResult = null;
                // This TyDef constructor takes its lists first and a Pair from depth 1. The span
                // runs from depth 12 to depth 1, and depth 12 also supplies the package.
                yyResult = new ve.usb.gcl.cmp.TyDef(
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 11)
                                .ObjectValue(),
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 8).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 6).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 3).ObjectValue(),
                        (java.util.List)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 2).ObjectValue(),
                        (Syntax.Pair)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 1).ObjectValue(),
                        yyValueStack.elementAt(yyValueStack.size() - 12)
                                .charStart(),
                        yyValueStack.elementAt(yyValueStack.size() - 1)
                                .charEnd(),
                        inputFile
                );
                yyResult.setPkg(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 12).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 127 -> {
                Component yyResult = null;
                // The span runs from depth 13 to depth 2. The comment is attached before the
                // package is set, and both come after construction.
                yyResult
                        = new ve.usb.gcl.cmp.Program(
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 12)
                                        .ObjectValue(),
                                (java.lang.String)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 9)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 7)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 4)
                                        .ObjectValue(),
                                (java.util.List)
                                        yyValueStack.elementAt(
                                                yyValueStack.size() - 3)
                                        .ObjectValue(),
                                yyValueStack.elementAt(yyValueStack.size() - 13)
                                        .charStart(),
                                yyValueStack.elementAt(yyValueStack.size() - 2)
                                        .charEnd(),
                                inputFile
                        );
                yyResult.setComment(clearComments());
                yyResult.setPkg(
                        (java.lang.String)
                                yyValueStack.elementAt(
                                        yyValueStack.size() - 13).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 128 -> {
                // toJavaFile is called for its effect. The symbol returned for this rule holds
                // null.
                java.lang.Object yyResult = null;
                (
                        (Component) yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue()
                )
                        .toJavaFile();
                return new ObjectSymbol(yyResult);
            }

            case 130 -> {
                java.util.List<Expr> yyResult = null;
                yyResult
                        = (java.util.List<Expr>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                // Appends in place with no separator, which is why the list is at depth 2. Rule
                // 181 does the same.
                yyResult.add(
                        (Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 131 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o = ((ve.usb.gcl.Type) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                // A value that is itself a List is spliced in element by element. Anything else,
                // including null, is appended as a single element. The list from depth 4 is
                // extended in place and returned, so one list object travels up through every
                // repetition of the rule. The same splice-or-append step recurs in every
                // list-building case below.
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 132 -> {
                java.util.List yyResult = null;
                // Starts a new list for the first element, using the same splice-or-append step as
                // rule 131. Later repetitions extend this object in place.
                yyResult = new java.util.ArrayList();
                java.lang.Object o = ((ve.usb.gcl.Type) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 133 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Syntax.Pair) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 134 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Syntax.Pair) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 135 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 5).ObjectValue();
                // The element is taken from depth 2, and the symbol after it is dropped. The list
                // sits at depth 5. Rules 136, 146, 147, 177 and 178 read the same way.
                java.lang.Object o
                        = ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 136 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 137 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 138 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                return new ObjectSymbol(yyResult);
            }

            case 139 -> {
                java.lang.Object yyResult = null;
                // The result is typed Object but holds the list at depth 1, or null when rule 140
                // reduces instead. Rule 187 behaves the same way.
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 140 -> {
                java.lang.Object yyResult = null;
                yyResult = null;
                return new ObjectSymbol(yyResult);
            }

            case 141 -> {
                java.util.List yyResult = null;
                yyResult = (java.util.List)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 142 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                return new ObjectSymbol(yyResult);
            }

            case 143 -> {
                java.util.List yyResult = null;
                // Collects guard expressions with the splice-or-append step. Rule 144 starts the
                // list.
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Action.GuardExpr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 144 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Action.GuardExpr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 145 -> {
                Syntax.Pair yyResult = null;
                // Names are appended to X while expressions are inserted at index 0 of Y, so the
                // two lists grow in opposite directions. If the pair below holds X=[b], Y=[e1] and
                // this step adds the name a and the expression e2, the result is X=[b, a] and
                // Y=[e2, e1]. The pair and both of its lists are mutated in place and passed up.
                // Changing one of the two adds without the other changes which name shares an
                // index with which expression.
                yyResult
                        = (Syntax.Pair) yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                ((java.util.List) yyResult.getX()).add(
                        ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 4).ObjectValue()));
                ((java.util.List) yyResult.getY()).add(
                        0,
                        ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue()));
                return new ObjectSymbol(yyResult);
            }

            case 146 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 5).ObjectValue();
                java.lang.Object o
                        = ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 147 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 148 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 149 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                return new ObjectSymbol(yyResult);
            }

            case 150 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 151 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 152 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                // The value is cast to List, so its elements are spliced in rather than nested.
                java.lang.Object o
                        = ((java.util.List) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 153 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((java.util.List) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 154 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                // The list is at depth 2 because a Cond follows it directly without a separator.
                java.lang.Object o
                        = ((ve.usb.gcl.act.Cond) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 155 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                return new ObjectSymbol(yyResult);
            }

            case 156 -> {
                java.util.List yyResult = null;
                // Collects guard clauses in place. Rules 160 and 161 mirror this pair of rules.
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Action.GuardClause) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 157 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Action.GuardClause) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 158 -> {
                Syntax.Pair yyResult = null;
                // Null first marks the absence of the leading expression. Rule 159 fills that slot
                // from depth 2. Rules 169 and 191 follow the same pattern.
                yyResult = new Syntax.Pair(
                        null,
                        yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 159 -> {
                Syntax.Pair yyResult = null;
                yyResult = new Syntax.Pair(
                        (Expr) yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue(),
                        yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 160 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Action.GuardClause) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 161 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Action.GuardClause) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 162 -> {
                Syntax.Pair yyResult = null;
                // Same opposite-direction build as rule 145, but X receives an expression here,
                // not a name. The expression at depth 3 goes to the end of X and the one at depth
                // 1 goes to the front of Y. The pair sits at depth 2 and is mutated in place.
                yyResult
                        = (Syntax.Pair) yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                ((java.util.List) yyResult.getX()).add(
                        ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 3).ObjectValue()));
                ((java.util.List) yyResult.getY()).add(
                        0,
                        ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue()));
                return new ObjectSymbol(yyResult);
            }

            case 163 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                // Collects Var nodes with the same splice-or-append step as rule 131, with the
                // list at depth 4.
                java.lang.Object o
                        = ((ve.usb.gcl.exp.Var) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 164 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((ve.usb.gcl.exp.Var) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 165 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Syntax.Pair) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 166 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Syntax.Pair) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 167 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Syntax.Pair) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 168 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Syntax.Pair) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 169 -> {
                Syntax.Pair yyResult = null;
                yyResult = new Syntax.Pair(
                        null,
                        (Syntax.Pair) yyValueStack.elementAt(
                                yyValueStack.size()
                                - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 170 -> {
                Syntax.Pair yyResult = null;
                yyResult = new Syntax.Pair(
                        (Expr) yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue(),
                        (Syntax.Pair) yyValueStack.elementAt(
                                yyValueStack.size()
                                - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 171 -> {
                java.util.List yyResult = null;
                yyResult = (java.util.List) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 172 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                return new ObjectSymbol(yyResult);
            }

            case 173 -> {
                java.lang.Object yyResult = null;
                yyResult = (java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 174 -> {
                java.lang.Object yyResult = null;
                yyResult = null;
                return new ObjectSymbol(yyResult);
            }

            case 175 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                // Collects constructors in place in the same way.
                java.lang.Object o
                        = ((ve.usb.gcl.cmp.TyDef.Constructor) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 176 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((ve.usb.gcl.cmp.TyDef.Constructor) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 177 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 5).ObjectValue();
                java.lang.Object o
                        = ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 178 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 2).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 179 -> {
                java.util.List<ve.usb.gcl.cmp.TyDef> yyResult = null;
                // Appends the TyDef at depth 1 to the list at depth 2 in place.
                yyResult
                        = (java.util.List<ve.usb.gcl.cmp.TyDef>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                yyResult.add(
                        (ve.usb.gcl.cmp.TyDef) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 180 -> {
                java.util.List<ve.usb.gcl.cmp.TyDef> yyResult = null;
                yyResult = new java.util.ArrayList<ve.usb.gcl.cmp.TyDef>();
                return new ObjectSymbol(yyResult);
            }

            case 181 -> {
                java.util.List<Expr> yyResult = null;
                yyResult
                        = (java.util.List<Expr>)
                                yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue();
                yyResult.add(
                        (Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 182 -> {
                java.util.List<Expr> yyResult = null;
                yyResult = new java.util.ArrayList<Expr>();
                return new ObjectSymbol(yyResult);
            }

            case 183 -> {
                Syntax.Pair yyResult = null;
                // Same append-to-X, prepend-to-Y build as rule 145. The name is at depth 6, the
                // pair at depth 4 and the expression at depth 3, so the pair sits between the two
                // values it receives.
                yyResult
                        = (Syntax.Pair) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                ((java.util.List) yyResult.getX()).add(
                        ((java.lang.String) yyValueStack.elementAt(
                        yyValueStack.size() - 6).ObjectValue()));
                ((java.util.List) yyResult.getY()).add(
                        0,
                        ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 3).ObjectValue()));
                return new ObjectSymbol(yyResult);
            }

            case 184 -> {
                Syntax.Pair yyResult = null;
                // Seeds the pair that rule 183 later mutates. Each reduction creates two new
                // lists, so no two assignment chains share the lists they fill.
                yyResult = new Syntax.Pair(
                        new java.util.ArrayList(),
                        new java.util.ArrayList());
                return new ObjectSymbol(yyResult);
            }

            case 185 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                java.lang.Object o
                        = ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 186 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 187 -> {
                java.lang.Object yyResult = null;
                yyResult = (java.util.List) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue();
                return new ObjectSymbol(yyResult);
            }

            case 188 -> {
                java.lang.Object yyResult = null;
                yyResult = null;
                return new ObjectSymbol(yyResult);
            }

            case 189 -> {
                Syntax.Pair yyResult = null;
                // Same build as rule 162, with expressions from depths 5 and 3 and the pair from
                // depth 4. The order of the two adds keeps X and Y aligned index by index, as
                // worked through at rule 145.
                yyResult
                        = (Syntax.Pair) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                ((java.util.List) yyResult.getX()).add(
                        ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 5).ObjectValue()));
                ((java.util.List) yyResult.getY()).add(
                        0,
                        ((Expr) yyValueStack.elementAt(
                        yyValueStack.size() - 3).ObjectValue()));
                return new ObjectSymbol(yyResult);
            }

            case 190 -> {
                Syntax.Pair yyResult = null;
                // Seeds the pair for rule 189 the same way rule 184 does, with two new lists per
                // reduction.
                yyResult = new Syntax.Pair(
                        new java.util.ArrayList(),
                        new java.util.ArrayList());
                return new ObjectSymbol(yyResult);
            }

            case 191 -> {
                Syntax.Pair yyResult = null;
                yyResult = new Syntax.Pair(
                        null,
                        yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 192 -> {
                Syntax.Pair yyResult = null;
                yyResult = new Syntax.Pair(
                        (Expr) yyValueStack.elementAt(
                                yyValueStack.size() - 2).ObjectValue(),
                        yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                return new ObjectSymbol(yyResult);
            }

            case 193 -> {
                java.util.List yyResult = null;
                yyResult
                        = (java.util.List) yyValueStack.elementAt(
                                yyValueStack.size() - 4).ObjectValue();
                // Collects formal arguments in place, with the list at depth 4 and the argument at
                // depth 1.
                java.lang.Object o
                        = ((SubProgram.FormalArg) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            case 194 -> {
                java.util.List yyResult = null;
                yyResult = new java.util.ArrayList();
                java.lang.Object o
                        = ((SubProgram.FormalArg) yyValueStack.elementAt(
                        yyValueStack.size() - 1).ObjectValue());
                if (o instanceof java.util.List)
                    yyResult.addAll(((java.util.List) o));
                else
                    yyResult.add(o);
                return new ObjectSymbol(yyResult);
            }

            // Rules with no case here, such as 1, 6 to 8 and 129, produce a DefaultValueSymbol
            // rather than an ObjectSymbol.
            default
                    -> {
                    }

        }
        return new DefaultValueSymbol();
    }

}
