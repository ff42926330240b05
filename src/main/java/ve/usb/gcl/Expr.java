package ve.usb.gcl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.act.Decl;
import ve.usb.gcl.exp.Bool;
import ve.usb.gcl.exp.IdentityException;
import ve.usb.util.Closure;
import ve.usb.util.IndentedBuffer;

/** 
 * Base class of GCL and Java expressions.
 */  
public abstract class Expr extends Unit 
{

  /**
   * Operation identifies.
   */
  public static final int
    OP_LT       =  6,  //Integer <
    OP_LE       =  8,  //Integer <=
    OP_NE       = 11,  // Logical or Float or Integer !=
    OP_GT       =  7,  //Integer >
    OP_GE       =  9,  //Integer >=
    OP_EQ       = 10,  //Logical or Float or Integer ==    
    OP_CONJ     = 13,  // /\     
    OP_DISJ     = 14,  // \/
    OP_MINUS    =  5;  //Float or Integer -

  /**
   * Operator positions.
   */
  public static final int
  PREFIX  = 1,
  INFIX   = 2,
  POSTFIX = 3,
  NONFIX  = 4,
  SPECIAL = 5,
  MIXFIX  = 6;

  /**
   * Precedence table and related constants.
   * @field_type int
   */
  public static final int[][]
    GCL_PRECEDENCE = Gcl.GCL_PRECEDENCE,
    JAVA_PRECEDENCE = 
    {
      { 10           , PREFIX , 10   },      //  0
      {  0           , SPECIAL       },      //  1
      { 20           , INFIX , 20 , 19},     //  2
      { 20           , SPECIAL       },      //  3
      { 30           , INFIX , 30 , 29},     //  4
      { 30           , INFIX , 30 , 29},     //  5
      { 40           , INFIX , 39 , 40},     //  6 - OP_LT
      { 40           , INFIX , 39 , 40},     //  7 - OP_GT
      { 40           , INFIX , 39 , 40},     //  8 - OP_LE
      { 40           , INFIX , 39 , 40},     //  9 - OP_GE
      {  0           , SPECIAL       },      // 10 - OP_EQ
      {  0           , SPECIAL       },      // 11 - OP_NE
      { 10           , PREFIX , 10   },      // 12
      {200           , INFIX, 199 , 200},    // 13 - OP_CONJ
      {300           , INFIX , 299, 300},    // 14 - OP_DISJ
     {  0             , SPECIAL     },       // 15
     {  0             , SPECIAL     },       // 16
     {  0             , SPECIAL       },     // 17
     {  0             , SPECIAL       },     // 18
     {  0             , SPECIAL       },     // 19
     {  20            , SPECIAL       },     // 20
     {  0             , SPECIAL       },     // 21
     {  0             , SPECIAL       },     // 22
     {  0             , SPECIAL       },     // 23
     {  0             , SPECIAL       },     // 24
     { 60           , MIXFIX, -1,   0, 0},   // 25
    };
    
  /**
   * Each JAVA_PRECEDENCE row is indexed by operation code and read at these positions. SPECIAL
   * rows hold only two entries, so reading FIRST_ARG_PREC or SECOND_ARG_PREC on them throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int
    // operator precedence                                   
    OPERATOR_PREC    = 0,
    OPERATOR_POSITION= 1,
    // argument precedences
    FIRST_ARG_PREC   = 2, 
    SECOND_ARG_PREC  = 3,
    MAX_LEVEL = 1000;
  
  /**
   * Operator representation.
   * @field_type {@link String}
   */
  public static final String[]
    GCL_OPERATOR = Gcl.GCL_OPERATOR,
    JAVA_OPERATOR = 
    {
      "-"      , "pow"    , "*",
      "div"    , "+"      , "-",
      "<"      , ">"      , "<=",
      ">="     , "eq"     , "neq",
      "!"      , "&&"     , "||",
      "rimpl"  , "impl"   , "eq" ,
      "max"    , "min"    , "mod", "gcd", "ddiv", "dmax", "dmin",  
      "?,:",
    };

  /**
   * Negates a comparison code. For example, OP_LT (6) becomes OP_GE (9). Codes that are not
   * comparisons come back unchanged.
   */
  public static int negComparator(int op)
  {
        int res = op;
        switch(op)
        {
             case OP_LT: res = OP_GE; break;
             case OP_GT: res = OP_LE; break;
             case OP_LE: res = OP_GT; break;
             case OP_GE: res = OP_LT; break;
             case OP_EQ: res = OP_NE; break;
             case OP_NE: res = OP_EQ; break;
        }
        return res;
  }
 

  /**
   * The range 6..9 covers only the ordering comparisons. OP_EQ (10) and OP_NE (11) are excluded.
   */
  public static boolean isComparator(int op)
  { return OP_LT <= op && op <= OP_GE; }


 /**
 * Tables that combine pairs of comparison operators.
 */
  public static int[][][] cmpOperate = 
    { {
          { OP_LT,     0, OP_LT,     0,     0, OP_LT }, 
          {     0, OP_GT,     0, OP_GT,     0, OP_GT },
          { OP_LT,     0, OP_LE, OP_EQ, OP_EQ, OP_LT },
          {     0, OP_GT, OP_EQ, OP_GE, OP_EQ, OP_GT },
          {     0,     0, OP_EQ, OP_EQ, OP_EQ,     0 }, 
          { OP_LT, OP_GT, OP_LT, OP_GT,     0, OP_NE }
        },
      {
        { OP_LT, OP_NE, OP_LE,   100, OP_LE, OP_NE }, 
        { OP_NE, OP_GT,   100, OP_GE, OP_GE, OP_NE },
        { OP_LE,   100, OP_LE,   100, OP_LE,   100 },
        {   100, OP_GE,   100, OP_GE, OP_GE,   100 },
        { OP_LE, OP_GE, OP_LE, OP_GE, OP_EQ,   100 }, 
        { OP_NE, OP_NE,   100,   100,   100, OP_NE }
      }
    };

  
 /**
  *  Checks whether the given operation is associative and commutative
  *  @param op The operation to check
  *  @return <code>true</code> if the operation is AC.
**/
  public static boolean isACOp(int op)
  {
    return op == Gcl.OP_PLUS || 
           op == Gcl.OP_MULT ||
           op == OP_CONJ ||
           op == OP_DISJ ||
           op == Gcl.OP_EQUIV ||
           op == Gcl.OP_MAX ||
           op == Gcl.OP_MIN;
  } // isACOp
  
  /**
   * Test wether the operation is an equality or difference of values
   */
  public static boolean isEqualOp(int op)
  {
     return OP_EQ == op || OP_NE == op;
  } // isEqualOp

  /**
   * Test whether an equality of values implies the corresponding operation
   * on these values.
   * @param op   Operation to check.
   * @return    <code>true</code> if and only if A op B is implied by A = B
   */
  public static boolean isImpliedByEquals(int op)
  {
      return op == OP_EQ  || 
             op == OP_LE  || 
             op == OP_GE  || 
             op == Gcl.OP_RIMP ||
             op == Gcl.OP_IMPL ||
             op == Gcl.OP_EQUIV ;
  } // isImpliedByEquals

  /**
   * Test whether an equality of values implies the negation of the corresponding
   * operation on these values.
   * @param op   Operation to check.
   * @return    <code>true</code> if and only if if the negation of (A op B)
   *            is implied by A = B
   */
  public static boolean isNegatedByEquals(int op)
  {
      return op == OP_LT  || 
             op == OP_GT  || 
             op == OP_NE  ; 
  } // isNegatedByEquals

 public static boolean isIdempotentOp(int op)
  { return op == OP_CONJ || op == OP_DISJ ||
           op == Gcl.OP_MAX || op == Gcl.OP_MIN || op == Gcl.OP_GCD;
  }

  public static boolean isAdder(int op)
  { return Gcl.OP_PLUS == op || OP_MINUS == op; }

 /** 
  * Constructs a Java representation of the expression. 
  * @param withBraces if true and it is possible (for example, is a array block) 
  * with braces
  */
  public String toJava(int nest, Map<String,Decl.TyKind> m, boolean withBraces) 
  {
    // By default withBraces is ignored. Subclasses that can print braces override this method.
    return toJava(nest, m);
  }
  
  /**
   * Constructs a Java representation of the expression. 
   * @param nest The nesting level.
   * @param m  A map from identifier to declared variables.
   */
  public abstract String toJava(int nest, Map<String,Decl.TyKind> m);


  /**
   * Syntactic equality test.
   */
  public abstract boolean equals(Object e);
  
  /** Test if this expression is a constant */
  public boolean isConst() { return false; }


  /** Precedence level of this expression in Java */
  public int getJavaLevel()
  { return 0; }

  /** 
   * Constructs a Java representation of the expression sub-expression. It is prarenthesized
   * if <code>level</code> is lower than the Java level of this expression.
   * @param level The precedence level allowed for the sub-expression.
   */
  public String toJava(int level, int nest, Map<String,Decl.TyKind> m)
  {
    // The sub-expression is parenthesized only when the allowed level is below its own level. With
    // the default level 0, a level of 0 or more never adds parentheses.
    if (level >= getJavaLevel())
      return toJava(nest, m);
     else
       return "(" + toJava(nest, m) + ")";
  } //  toJava(int, int, Map m)
  
  /** Precedence level of this expression in GCL */
  public int getGclLevel()
  { return 0; }
  
  /** 
   * Simplifies <code>this</code> expression given the array index expressions.
   * @param idx   List of array index expressions.
   * @return the simplified expression or <code>this</code> if no index
   *      can be simplified.
   **/       
  public Expr simplifyIndexes(List<Expr> idx)
  { return this; }

  /** 
   * Constructs a string representation of the expression. 
   */
  public abstract String toString();

  /** 
   * Constructs a string representation of the expression. If 
   * its level exceeds <code>level</code> it is prarenthesized.
   */
  public String toString(int level)
  {
    // The rule is the same as in toJava: parentheses are added only when level < getGclLevel().
    if (level >= getGclLevel())
      return toString();
     else
       return "(" + toString() + ")";
  } // toString(int)    

  public IndentedBuffer toIndentedString(IndentedBuffer b)
  { return b.addToken(toString()); }

  public IndentedBuffer toIndentedString(IndentedBuffer b, int level)
  {
    if (level >= getGclLevel())
      return toIndentedString(b);
     else
     {
       // The parentheses open a nested level of the buffer, so the sub-expression is laid out
       // inside them.
       b.openLevel("(", "", ")", "");
       return toIndentedString(b).closeLevel();
     }
  } // toIndentedString(IndentedBuffer, int)    


  public static IndentedBuffer toIndentedString(IndentedBuffer b, Expr[] as, String pref, String sep, String post, String nullToken)
  {
    // A null array still opens and closes an empty level.
    b.openLevel(pref, sep, post, nullToken);
    if (as != null)
      for (Expr a : as)
         a.toIndentedString(b);
    b.closeLevel();
    return b;
  }
  public static IndentedBuffer toIndentedString(IndentedBuffer b, List<Expr> as, String pref, String sep, String post, String nullToken)
  {
    b.openLevel(pref, sep, post, nullToken);
    if (as != null)
      for (Expr a : as)
         a.toIndentedString(b);
    b.closeLevel();
    return b;
  }

  /**
  * Static calls to <code>checkRecursion</code> method. 
  */
  public static void checkRecursion(Expr[] expr,String fncName,Closure<String,String> calls)
  {
     // A null array or a null element throws a NullPointerException.
     for (Expr e : expr)
        e.checkRecursion(fncName, calls);
  } 
  public static void checkRecursion(List<Expr> expr,String fncName,Closure<String,String> calls)
  {
     for (Expr e : expr)
        e.checkRecursion(fncName, calls);
  }
 /** 
  * Checks the recursions: collects the calls from operations or from declared functions.
  */
  public abstract void checkRecursion(String fncName, Closure<String,String> calls);
  
  /**
   * Counter for the names of temporaries (_ifExp<n>, ...). Component.toJavaFile resets it for
   * each unit.
   */
  public static int count = 0;

  /**
   * This field is null until setType is called or a subclass assigns it. getType() returns it as
   * it is.
   */
  protected Type type;
  public void setType(Type ty) { type = ty; }

  /**
   * Constructs this expression type.
   * @param operators The map from operators to their type signatures.
	 * @param vars      The map from variables to their types and their kinds.
   * @param typeErrors The type-checking errors found.
   * @return constructed type
   */
  public abstract Type getType(
        Map<String,List<Signature>> operators,
        Map<String,Decl.TyKind> vars,
        List<String> typeErrors);

  /**
   * Checks this expression match a type pattern.
   * @param ty      The expected type (a type pattern).
   * @param operators The map from operators to their type signatures.
	 * @param vars      The map from variables to their types and their kinds.
   * @param typeErrors The type-checking errors found.
   * @param line      The place in the source where <code>this</code> expression occurs.
   **/
   public void checkPatternType(Type ty,
                                 Map<String,List<Signature>> operators,
	                             Map<String,Decl.TyKind> vars,
                                 List<String> typeErrors, String line)
  {}

  /**
   * Checks this expression type.
   * @param ty0     The expected type.
   * @param operators The map from operators to their type signatures.
	 * @param vars      The map from variables to their types and their kinds.
   * @param typeErrors The type-checking errors found.
   * @param line      The place in the source where <code>this</code> expression occurs.
   **/
  public void checkType(Type ty0,
                        Map<String,List<Signature>> operators,
	                     Map<String,Decl.TyKind> vars,
                        List<String> typeErrors, String line)
  {
      // getType records its own errors in typeErrors before the comparison below.
      Type ty = getType(operators, vars, typeErrors);
      try
      {
         Map<String,Type> sub = new HashMap<String,Type>();
	 // filters may bind type variables of ty into sub. These bindings are applied before the
	 // comparison, so a pattern match counts as equal.
	 ty.filters(ty0,sub);            
         if (sub.size() > 0) ty = ty.substituteType(sub);
      }
      catch(Type.TypeException te) { }

      // A TypeException from filters is ignored, and the unchanged type is compared and reported
      // here.
      if (! ty0.equals(ty))
         typeErrors.add(Syntax.prop.getString("msg.tyError")
                          .replaceFirst("__line__"   , line)
                          .replaceFirst("__tyOther__",ty0.toString())
                          .replaceFirst("__tyExpr__" ,ty.toString())
                          .replaceFirst("__expr__"   ,toString()));
  }
  
  /**
   * Calls to <code>checkType</code> with <code>Type.INT_TYPE</code>.
   * @see #checkType(Type, Map, Map, List<String>, String)
   */
  public void checkIntType (Map<String,List<Signature>> operators,
	 	            Map<String,Decl.TyKind> vars,
                            List<String> typeErrors, String line)
  { checkType(Type.INT_TYPE, operators, vars, typeErrors, line); }


  /**
   * Calls to <code>checkType</code> with <code>Type.DOUBLE_TYPE</code>.
   * @see #checkType(Type, Map, Map, List<String>, String)
   */
  public void checkDoubleType (Map<String,List<Signature>> operators,
	 	            Map<String,Decl.TyKind> vars,
                            List<String> typeErrors, String line)
  { checkType(Type.DOUBLE_TYPE, operators, vars, typeErrors, line); }


  /**
   * Calls to <code>checkType</code> with <code>Type.BOOLEAN_TYPE</code>.
   * @see #checkType(Type, Map, Map, List<String>, String)
   */
  public void checkBooleanType (Map<String,List<Signature>> operators,
	 	            Map<String,Decl.TyKind> vars,
                            List<String> typeErrors, String line)
  { checkType(Type.BOOLEAN_TYPE, operators, vars, typeErrors, line); }
  

  /**
   * Test if this expression represents a "left-side" variable.
   * @param vars      The map from variables to their types and their kinds.
   * @param typeErrors The type-checking errors found.
  */
  public boolean isAssignable(Map<String,Decl.TyKind> vars,List<String> typeErrors)
  {
     // By default, expressions cannot be assigned to.
     return false;
   } // isAssignable


  /**
   * Substitute free occurrences of a set of variables in this expression for other
   * expressions.<br>
   * @param var  The variables to be substituted.
   * @param exp  The expressions to be substituted for the variables.
   * @return     The result of substituting free variables by their expressions or
   *             <code>this</code> if an exception was thrown.
   * @see IdentityException
   * @see Expr#subst(String[],Expr[])
   */
  public Expr substitute(String[] var, Expr[] exp)
  {
    // Any exception, not only IdentityException, makes the result this unchanged expression.
    try {return subst(var,exp);} catch (Exception e) {return this;}
  } // substitute


  /**
   * Substituted free occurrences of a set of variables in this expression for other
   * expressions.<br>
   * @param var  The variables to be substituted.
   * @param exp  The expressions to be substituted for the variables.
   * @return     The result of substituting free variables by their expressions.
   * @throw IdentityException The substitution
   *          of <code>exp</code> is <i>not</i> performed (non nessessary)
   */
  public abstract Expr subst(String[] var, Expr[] exp)
    throws IdentityException;



  /**
  * Replace free occurrence of <code>term</code> by <code>replacement</code>.
  * @return     The result of replacing free variables by their expressions or
  *             <code>this</code> if an exception was thrown.
  * @see IdentityException
  * @see Expr#repl(Expr,Expr)
  */
 public Expr replace(Expr term, Expr replacement)
 {
   // Any exception, not only IdentityException, makes the result this unchanged expression.
   try 
   {return repl(term, replacement);} catch (Exception e) {return this;}
 } // replace

 /**
  * Replace free occurrence of <code>term</code> by <code>replacement</code>.
  * @return     The result of replacing free variables by their expressions.
  * @throw IdentityException The substitution
  *          of <code>exp</code> is <i>not</i> performed (non nessessary)
  */
  public abstract Expr repl(Expr term, Expr replacement)
   throws IdentityException;

 /**
  * Replace the keys of <code>replacement</code> map by its correspondent
  * values. It is simulated by succesive calls to 
  * <code>repl(Expr,Expr)</code>
  * @return     The result of replacing the keys by their values.
  * @throw IdentityException If no replacement was done 
  * 
  */
 public Expr repl(Map<Expr,Expr> replacements) 
   throws IdentityException   
 {
    // The entries are applied one after another to the accumulating result, in the map's iteration
    // order. That order matters when one replacement produces a term matched by another.
    boolean           changed = false;
    Expr              e       = this;
    
    if ( 0 < replacements.size() ) 
      for (Map.Entry<Expr,Expr> entry : replacements.entrySet())
        {
           Expr term, replacement;
           term        = entry.getKey();
           replacement = entry.getValue();
           try
           {
              // A failing entry is skipped. The replacements that already succeeded are kept.
              e = e.repl(term,replacement);
              changed = true;
           }
           catch(Exception ex)
           { }
        }
    // IdentityException.I is thrown when no entry succeeded, and also when the map is empty.
    if (changed)
       return e;
    else
       throw IdentityException.I;
 
 } // repl 
  
  /**
   * Constructs the definition of this expression as an expression.
   **/
  public Expr def()
  { return Bool.TRUE; }
  
  /** Return the type of the expression */
  public Type getType() { return type; }

  /**
   * Splits the expresion into its logic components.
   * @param s   The list where the components are added.
   */
  public void split(List<Expr> s)
  { s.add(this); }
 
  /** Calculate the list of the free variables (uninterpreted) recurssively.
   * @param vars the list of the free varilables.
   * @remark The instances of this method must fill <code>vars</code> with the free variables of the expression. 
   */ 
  public void freeVars(Map<String,Object> vars)
  { return; }
  
  /**
   * Collects the operands of a flattened operator, adding this expression
   * if it is not already present.
   */
  public void flatOp(int op, List<Expr> r)
  {
    // Duplicates are detected with syntactic equals, so each operand appears at most once in r.
    if (r.contains(this)) 
      return;
    else
      r.add(this);
  }
} // Expr
