package ve.usb.gcl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.exp.ASubs;
import ve.usb.gcl.exp.Array;
import ve.usb.gcl.exp.Bool;
import ve.usb.gcl.exp.Int;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.QArray;
import ve.usb.gcl.exp.Qnt;
import ve.usb.gcl.exp.Var;

/**
 * Methods to obtain the definition of expressions of the GCL/Java language.
 */
public class Definition
{
	/**
	 * Calculate the lemmas about an operation expression.
	 * @param e    The expression to get the lemmas. The arguments of <code>e</code>
	 *             should be cannonized. The precondition of the operation used in these
	 *             lemmas shall no contain nested array substitution expressions (of the
	 *             form <code>( a[i -> j] )[i]</code>).
	 * @param lemas for each operation expression contained in <code>e</code> for
	 *              which the postcondition exists an entry <code>lemas.put(o,l)</code> 
	 *              is added where <code>o</code> is the operation expression and
	 *              <code>l</code> is the lemma to add to Acl2.
	 */
	public static void expressionLemasOp(Op e, Map<Expr,Expr> lemas)
	{
		// The lemma has the form pre => post, with the postcondition instantiated on e itself as
		// result and on its arguments.
		int n = e.getArity();
		Signature.Precondition postS = e.getPostS();
		try
		{
			// Skipping keys already present avoids rebuilding a lemma for an expression that is
			// equal to one already processed; the arguments below are still visited.
			if (postS != null && ! lemas.containsKey(e))
			{
				Expr ant = Bool.TRUE;
				Signature.Precondition preS = e.getPreS();
				// When the precondition cannot be instantiated, the antecedent stays TRUE and the
				// postcondition becomes an unconditional lemma.
				try { if ( preS != null ) ant = preS.subst(e.getArg()); }
				catch (Exception ex) {}
				// Slot 0 holds the operation itself as the result value, and slots 1..n hold its
				// arguments. For example, for arity 2 the array is {e, arg0, arg1}.
				Expr[] exprs = new Expr[n+1];
				exprs[0] = e;
				for (int i = 0; i < n; i++) exprs[i+1] = e.getArg(i);
				Expr cons = postS.subst(exprs);
				lemas.put(e,Op.implication(ant,cons,e.getLine()));
			}
		}
		catch (Exception ex) {}
		// Arguments are visited even when no lemma was made for e or when building it threw an
		// exception.
		for (int i = 0; i < n; i++) expressionLemas(e.getArg(i), lemas);
	}

	/** Neutral values for quantifiers */
	private static Map<String,Expr> neutralValues = new HashMap<String,Expr>();
	/** Binary operation codes used to unfold each quantifier */
	private static Map<String,Integer> operators  = new HashMap<String,Integer>();
	/**
	 * Keys are built as operator name + "_" + type name. A quantifier or type without an entry
	 * gets a null neutral value here, and leftExtraction throws a NullPointerException.
	 */
	static
	{
		neutralValues.put("forall_boolean", Bool.TRUE);
		operators.put("forall_boolean", Expr.OP_CONJ);
		neutralValues.put("exists_boolean", Bool.FALSE);
		operators.put("exists_boolean", Expr.OP_DISJ);
		neutralValues.put("sigma_int", Int.ZERO);
		operators.put("sigma_int", Gcl.OP_PLUS);
		neutralValues.put("pi_int", Int.ONE);
		operators.put("pi_int", Gcl.OP_MULT);
	}

        /** Constructs an expression that represents an empty range */
	private static Expr emptyRange(Qnt e)
	{
		// n counts the bounds whose operator is not OP_LE. The range holds hi - lo + 1 - n values,
		// so it is empty when hi - lo <= n - 1: for n = 0 the result is hi < lo; for n = 1 it is
		// hi - lo <= 0; for n = 2 it is hi - lo <= 1.
		int  n    = (e.getLoOp() == Expr.OP_LE ? 0 : 1) +
		            (e.getHiOp() == Expr.OP_LE ? 0 : 1);
			    
		String line = e.getLine();
		if ( n == 0) { return Op.lt ( e.getHi(), e.getLo(), line); }
		else         { return Op.le (Op.minus(e.getHi(),e.getLo(),line), new Int((n-1)+""), line); }
	}

	/** Constructs the left expansion of the quantified expression. */
	private static Expr leftExtraction(String qntName, Expr e0, Qnt e)
	{
		// Boolean quantifiers are compared with OP_EQUIV instead of OP_EQ.
		int    eqOp   = (Type.BOOLEAN_TYPE.equals(e.getType()) ? Gcl.OP_EQUIV : Expr.OP_EQ),
		       qntOp  = operators.get(e.getOp() + "_" + e.getType().toString()).intValue();
		String line   = e.getLine();
		Expr   loPlus = Op.plus ( e.getLo(), Int.ONE, line);
		// The first element is the body with the bound variable set to lo when the lower operator
		// is OP_LE, and to lo+1 otherwise. The recursive call always continues from lo+1.
		Expr   leftElement = e.getExp().substitute (
		                     		  new String[]{e.getVar().getName()},
		                     		  new Expr[]  {e.getLoOp() == Expr.OP_LE ? e.getLo() : loPlus});
		return Op.binOp ( eqOp,
		                  e0,
		                  Op.binOp ( qntOp,
		                          leftElement,
		                          new Op(qntName, line, new Expr[] {loPlus, e.getHi()}),
		                          e.getType(),
		                          line),
		                  Type.BOOLEAN_TYPE,
		                  line);	
	}


	/** Neutral values for the recursive definitions of quantifiers */
	protected static Expr neutralValue(Qnt e) { return neutralValues.get(e.getOp()+"_"+e.getType().toString()); }

	/**
	 * Calculate the lemmas about a quantified expression.
	 * @param e    The expression to get the lemmas. The arguments of <code>e</code>
	 *             should be cannonized.
	 * @param lemas for each quantified expression contained in <code>e</code>,
	 *              an entry <code>lemas.put(o,l)</code> is added where <code>o</code>
	 *              is the quantified expression and <code>l</code> is the lemma
	 *              to add to Acl2.
	 */
	public static void expressionLemasQnt(Qnt e, Map<Expr,Expr> lemas)
	{
            // The sub-expressions get their lemmas before the quantifier's own lemma is built.
            Expr  lo  = e.getLo(),
			 hi  = e.getHi(),
			 exp = e.getExp();
			 
		expressionLemas(lo,  lemas);
		expressionLemas(exp, lemas);
		// Only bounded quantifiers get a lemma and a replacement. With a null hi, only lo and the
		// body are visited.
		if (hi != null)
		{
			expressionLemas(hi,  lemas);
			Expr   emptyRange = emptyRange(e);
	                String line = e.getLine (),
				   qntName    = Acl2.qntFncName(e);
			Expr   qntFnc     = new Op(qntName, line, new Expr[] {e.getLo(), e.getHi()});
			// The lemma says that an empty range yields the neutral value and that a nonempty
			// range unfolds one element from the left.
			lemas.put ( e,
				    Op.conjunction (				  
				           Op.implication (
				                  emptyRange,
				                  Op.eq(qntFnc, neutralValue(e), line),
				                  line),
				           Op.implication (
				                  Op.neg ( emptyRange, line),				              
				                  leftExtraction(qntName, qntFnc, e),
				                   line),
				           line));
			// The quantifier is queued to be replaced by the function call that the lemma
			// describes.
			Action.addPendingBlockReplacement(e,qntFnc);
		}
	}

	/**
	 * Calculate the lemmas about an expression.
	 * @param e    The expression to get the lemmas. The arguments of <code>e</code>
	 *             should be cannonized. The precondition of the operation used in these
	 *             lemmas shall no contain nested array substitution expressions (of the
	 *             form <code>( a[i -> j] )[i]</code>).
	 * @param lemas for each operation expression contained in <code>e</code> for
	 *              which the postcondition exists an entry <code>lemas.put(o,l)</code> 
	 *              is added where <code>o</code> is the operation expression and
	 *              <code>l</code> is the lemma to add to Acl2.
	 * @see #expressionLemasOp(Op,Map)
	 */
	public static void expressionLemas(Expr expr, Map<Expr,Expr> lemas)
	{
		// Each kind of expression only forwards to its sub-expressions. Kinds not listed here add
		// no lemma.
		if ( expr instanceof Op ) { expressionLemasOp((Op)expr, lemas); }
		else
		{
			// A quantifier reached here adds only the lemmas of its bounds and body. Its own
			// unfolding lemma comes only from expressionLemasQnt.
			if ( expr instanceof Qnt )
			{
				Qnt    e   = (Qnt) expr;
				expressionLemas( e.getLo(), lemas);
				if (e.getHi() != null) expressionLemas( e.getHi() , lemas);
				expressionLemas( e.getExp(), lemas);
			}
			else
			{
				if ( expr instanceof QArray )
				{
					QArray e   = (QArray) expr;
					expressionLemas(e.getBody(), lemas);
					// Dimensions are visited from the last to the first.
					for (int i = e.getDim().length-1 ; i >= 0; i--)
						expressionLemas(e.getDim(i), lemas);
				}
				else
				{
					if ( expr instanceof Array )
					{
						Array e = (Array) expr;
						int n  = e.getElement().length;
						for ( int i = 0; i < n; i++ )
							expressionLemas(e.getElement(i), lemas);
					}
					else
					{
						if ( expr instanceof ASubs )
						{
							ASubs e = (ASubs) expr;
							expressionLemas(e.getExp(), lemas);
							int n = e.getIndex().length;
							for ( int i = 0; i < n; i++)
							{
								expressionLemas(e.getIndex(i) , lemas);
								expressionLemas(e.getRepl(i)  , lemas);
							}
							// Array arguments are visited only up to getArrayArgLevel(), which may
							// be less than the stored list.
							n = e.getArrayArgLevel();
							if (n > 0)
								for ( int i = 0; i < n; i++)
									expressionLemas(e.getArrayArg(i) , lemas);
						}
					}
				}
			}
		}
	}

	/** Definition of an operation */
	public static Expr defOp(Op exp)
	{
		// The definition starts as TRUE and is strengthened by conjunction, so an operation with
		// no arguments, bound or precondition is always defined.
		Expr    e0  = Bool.TRUE;
		Expr[]  arg = exp.getArg();
		String line = exp.getLine();
		// conditional expression
		if (exp.getOp() == Gcl.OP_COND)
		{
			// The condition must be defined. Each branch needs to be defined only when it is
			// selected.
			e0 = arg[0].def();
			e0 = Op.conjunction(e0,
			                    Op.conjunction(
			                         Op.implication ( arg[0]           , arg[1].def(), line),
			                         Op.implication ( Op.neg(arg[0],line), arg[2].def(), line),
			                         line),
			                    line);
			return e0;
		}
		else if (exp.getOp() == Gcl.OP_IMPL)
		{
			// The second argument needs to be defined only when the first argument holds.
			e0 = arg[0].def();
			e0 = Op.conjunction ( e0 , Op.implication ( arg[0], arg[1].def(), line), line);
			return e0;
		}
		// An ordinary operation is defined when all of its arguments are defined.
		for ( Expr a: arg) e0 = Op.conjunction ( e0, a.def(), line);
		
		// If there is a bound for the operation add the corresponding bound
		// condition. An error while evaluating this bound makes the definition false.
		try{
			// The bound value b must satisfy 0 <= b < boundS.getExp(). Any exception here makes
			// the whole definition FALSE.
			Signature.Precondition boundS = exp.getBoundS();
			if ( boundS != null )
			{
				Expr b = boundS.subst(arg);
				e0 = Op.conjunction ( e0, Op.conjunction (Op.le(Int.ZERO, b, line), Op.lt(b,boundS.getExp(),line), line), line);
			}
		}
		catch(Exception e)
		{ e0 = Bool.FALSE; }

		// If there is a precondition for the operation add the precondition.
		try{
			// Unlike the bound, a precondition that fails to instantiate is left out and does not
			// make the definition false.
			Signature.Precondition preS = exp.getPreS();
			if ( preS != null ) e0 = Op.conjunction(e0,preS.subst(arg),line);
		}
		catch(Exception e) {}

		return e0;
	}

	/** Definition of a variable */
	public static Expr defVar(Var exp)
	{
		List<Expr> arrayArg = exp.getArrayArg();
		if ( arrayArg == null  ) return Bool.TRUE;
		else
		{
			// Each index level i requires the index to be defined and to satisfy 0 <= index <
			// length(name, i).
			int    n  = exp.getArrayArgLevel();
			Expr   e = Bool.TRUE;
			String line = exp.getLine();
			for ( int i = 0; i < n; i++)
			{
				Expr b = exp.getArrayArg(i),
				     c = Op.length(exp.getName(),i);
				e = Op.conjunction(
				          e,
				          Op.conjunction(
				                  b.def(),
				                  Op.conjunction(
				                      Op.le(Int.ZERO,b,line),
				                      Op.lt(b,c,line),
				                      line),
				                  line),
				          line);
			}
			return e;
		}
	}

	/**
	 * The definition of a quantifier requires its bounds to be defined. The body's definition is
	 * not included.
	 */
	public static Expr defQnt(Qnt exp)
	{
		Expr    lo   = exp.getLo(),
		        hi   = exp.getHi(),
		            P    = lo.def();
		String line = exp.getLine();
		if ( hi != null) P = Op.conjunction ( P , hi.def(), line );
		// Only these four quantifiers add their own definedness condition.
		if ("max".equals(exp.getOp()) || "min".equals(exp.getOp()) ||
		    "first".equals(exp.getOp()) || "last".equals(exp.getOp())
		   )
		   P = Op.conjunction ( P , exp.defQnt(), line );
		return P;
	}
	
	/** Whether quantifiers are transformed into function calls (disabled). */
	private static final boolean
            TRASNFORM_QNT_TO_FNC = false;
}
