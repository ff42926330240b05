package ve.usb.gcl.exp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Component;
import ve.usb.gcl.Definition;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Range;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;
import ve.usb.util.IndentedBuffer;

/**
 * Representacion de una cuantificacion.
 */
public class Qnt extends Expr{

  //::::::::::::::::::::::::::::::::::::::::::::
  //: Variables de instancia.
  //::::::::::::::::::::::::::::::::::::::::::::

  // Variable cuantificada.
  protected Var var;

  // Limite inferior.
  protected Expr lo;

  // Limite superior.
  protected Expr hi;

  // Operador limite inferior.
  protected int loOp;

  // Operador limite superior.
  protected int hiOp;

  // Operador que modela la cuantificacion.
  protected final String op;

  // Expresion.
  protected final Expr exp;

  // Numero de linea.
  protected final String line;

  // El range original.
  protected final Range range;

  // La expresion original.
  protected final Expr oriExp;

  // Indica si la expresion es constante.
  // Todos los hijos deben ser constantes.
  protected boolean constant = false;

  // Indica si la variable en efecto fue definida
  private boolean varDefined;

  // Indica las variables sin inicializacion
  private List nonInitedVars;

  //::::::::::::::::::::::::::::::::::::::::::::
  //: Constructor.
  //::::::::::::::::::::::::::::::::::::::::::::

  /**
   * Constructor para esta clase.
   *
   * @param op      La operaci&oacute;n.
   * @param vars    Las variables cuantificadas.
   * @param ranges  Los rangos.
   * @param expr    La expresi&oacute;n.
   * @param line  La l&iacute;nea del programa.
   */
  public Qnt(String op, List<String> vars, List<Expr> ranges, Expr expr, String line){
	  // The Range is given copies taken before the first range and the bound variable are removed
	  // from the caller's lists below. Those lists are changed by this constructor.
	  range = new Range(new ArrayList<String>(vars), new ArrayList<Expr>(ranges), line);
	  oriExp = expr;
	  // The first character of op is dropped and the rest lowercased, so op must not be empty.
	  // ranges must not be empty either, or remove(0) throws.
	  this.op = op.substring(1).toLowerCase();
	  lo = ranges.remove(0);
	  
	  // Recognises a first range of the form lo op1 x ∧ x op2 hi, with each op <= or <. For 0 <= i
	  // ∧ i < n this gives lo 0, var i and hi n. Any other shape leaves hi and var null and treats
	  // lo as a boolean range.
	  if (lo instanceof Op) {
		  Op e = (Op)lo;
		  // 13: conjuncion.
		  if (e.getOp() == OP_CONJ && e.getArity() == 2 &&
			  e.getArg(0) instanceof Op && e.getArg(1) instanceof Op) {
			  
			  Op e0 = (Op)e.getArg(0);
			  Op e1 = (Op)e.getArg(1);
			  Op e10 = e1;
			  
			  // x op1 (y op2 z)
			  // Quiero hacer: x op1 y
			  if (e1.getOp() == OP_CONJ && e1.getArity() == 2 && e1.getArg(0) instanceof Op) {
				  e10 = (Op)e1.getArg(0);
			  }
			  
			  // La primera parte debe tener algun op2 sobre y y z.
			  if (e0.isLE_or_LT() && e10.isLE_or_LT() && e0.getArg(1).equals(e10.getArg(0))) {
				  lo = e0.getArg(0);
				  loOp = e0.getOp();
				  
				  // When the second conjunct is itself a conjunction, the whole conjunct is put
				  // back at the front of the remaining ranges, so the nested quantifier handles
				  // the rest.
				  if (e10 != e1 && e1.getArg(1) instanceof Op) {
					  hi = ((Op)e1.getArg(1)).getHi(0);
					  ranges.add(0,e1);
				  }
				  else hi = e10.getArg(1);
				  
				  hiOp = e10.getOp();
				  // The middle operand must be a Var, or the cast throws out of the constructor.
				  var = (Var)e0.getArg(1);
				  
				  // Records whether the bound name was among the declared variables; getType
				  // reports it otherwise. It is then removed so nested quantifiers do not bind it
				  // again.
				  varDefined = vars.contains(var.getName());
				  vars.remove(var.getName());
			  }
		  }
	  }
	  
	  // Remaining ranges become a nested quantifier. The unprefixed op parameter is passed because
	  // the nested constructor strips the first character again. Only the innermost level keeps
	  // the leftover names as nonInitedVars.
	  if (ranges.size() > 0) {
		  nonInitedVars = null;
		  exp = new Qnt(op,vars,ranges,expr,line);
	  }
	  else {
		  nonInitedVars = vars;
		  exp = expr;
	  }
	  
	  this.line = line;      
  }

  /**
   *  Constructor con todos los campos.
   */
  public Qnt(Range range, Expr oriExp, String op, int loOp, int hiOp, Expr lo, 
             Expr hi, Var var, Expr exp, Type type, String line){
    // varDefined stays false and nonInitedVars stays null here; only the parsing constructor sets
    // them.
    this.range = range;
    this.oriExp = oriExp;
    this.op = op;
    this.loOp = loOp;
    this.hiOp = hiOp;
    this.lo = lo;
    this.hi = hi;
    this.exp = exp;
    this.var = var;
    this.type = type;
    this.line = line;
  }

  //::::::::::::::::::::::::::::::::::::::::::::
  //: Metodos para el acceso.
  //::::::::::::::::::::::::::::::::::::::::::::

  /**
   * Define una cuantificacion existencial con el mismo range
   * y la misma expresion.
   */
  public Qnt defQnt() { 
    // Shares the bounds, variable and body with this instance, but the op is "exists" and the type
    // is boolean.
    return new Qnt(range, oriExp, "exists", 
                   loOp, hiOp, lo, hi, var, exp, Type.BOOLEAN_TYPE, line); 
  }

  /**
   * Retorna la variable.
   */
  public Var getVar(){ return var; }

  /**
   * Retorna el limite inferior.
   */
  public Expr getLo(){ return lo; }

  /**
   * Retorna el limite superior.
   */
  public Expr getHi(){ return hi;} 

  public int getLoOp(){ return loOp; }

  public int getHiOp(){ return hiOp; }

  public String getOp(){ return op; }

  public Expr getExp(){ return exp; }

  /**
   * Retorna la linea de programa.
   */
  public String getLine(){ return line; }

  /**
   * Retorna el fuente Java que modela el limite
   * inferior. 
   *
   * @param nest
   * Indica el nivel de anidamiento.
   * @param 
   * map El mapa que asocia nombres de
   * variables ligadas con su nombre de chequeo
   * de tipos.
   */
  private String lowerValue(int nest,Map<String,Decl.TyKind>  map){
    // 6: menor estricto.
    if (loOp == OP_LT)
      return Op.plus(lo, Int.ONE, line).toJava(30, nest,map);
    // A strict lower bound starts at lo + 1, so 0 < i starts at 1.
    return lo.toJava(nest,map);
  }

  /**
   * Retorna el fuente Java que modela el limite
   * superior.
   *
   * @param nest
   * Indica el nivel de anidamiento.
   * @param map El mapa que asocia nombres de
   * variables ligadas con su nombre de chequeo
   * de tipos.
   */
  private String higherValue(int nest,Map<String,Decl.TyKind>  map){
    // 6: menor estricto.
    if (hiOp == OP_LT)
      return Op.minus(hi, Int.ONE, line).toJava(30, nest,map);
    // A strict upper bound ends at hi - 1, so i < n ends at n - 1. The generated loop uses
    // inclusive bounds.
    return hi.toJava(nest,map);
  }

  //:::::::::::::::::::::::::::::::::::::::::::::::::::::
  //: Metodos para impresion.
  //:::::::::::::::::::::::::::::::::::::::::::::::::::::

  /**
   * Retorna la expresion. 
   * 
   *
   * @param nest
   * Indica el nivel de anidamiento.
   *
   * @param map El mapa que asocia nombres de
   * variables ligadas con su nombre de chequeo
   * de tipos.
   */
 public String toJava(int nest,Map<String,Decl.TyKind>  map){
    String pref0 = Action.getPendingActions();
    String pat = null;

    String label =  count++ + "";
    String opName = op + "." + type.toString();

    try {
      String qtype = type.toString();

      // Keys are op plus "." plus the type's string. A missing key throws and ends up in the catch
      // below, which prints msg.q.undef and returns a placeholder.
      String neutral = Syntax.getString("pattern.qnt.neutral." + opName);
      
      if (hi != null) {

                // Cuantificacion normal.

        Map<String,Decl.TyKind>  newMap = 
          new HashMap<String,Decl.TyKind> (map);
        // The bound variable is added only to the body's map. The bounds are translated with the
        // outer map.
        newMap.put(var.getName(), new Decl.TyKind(6, Type.INT_TYPE));
      

        String exit = Syntax.getString("pattern.qnt.exit." + opName);

        String varS = var.toJava(nest + 2,newMap);
        
        try {
          // Falls back to the generic "pattern.qnt" when no pattern is defined for this op and
          // type.
          pat = Syntax.getString("pattern.qnt." + opName);
        }  catch (Exception ex){
             pat = Syntax.getString("pattern.qnt");
        }

        pat = pat.
          replaceAll("__neutral__", neutral).
          replaceAll("__exit__", exit).
          replaceAll("__oVar__", var.getName()).
          replaceAll("__var__",varS).
          replaceAll("__lo__",Matcher.quoteReplacement(lowerValue(nest + 2,map))).
          replaceAll("__hi__",Matcher.quoteReplacement(higherValue(nest + 2,map))).
          replaceAll("__exp__",exp.toString());

        String step = 
          Syntax.getString("pattern.qnt.step." + opName).
          replaceAll("__quantifier__", op).
          replaceAll("__label__", label).
          replaceFirst("__var__",varS).
          replaceAll("\t","\n" + Syntax.spaces(nest));


        // The body is translated before pending actions are read again, so the actions it produces
        // go inside the loop step.
        String expS = exp.toJava(nest + 2,newMap);

        pat = pat.replaceAll("__step__", 
          Matcher.quoteReplacement(Action.getPendingActions() + step)).
          replaceAll("\t","\n" + Syntax.spaces(nest));

        pat = pat.replaceFirst("__expr__",Matcher.quoteReplacement(expS));

      }
      else {

        // Rango booleano sin variable cuantificada.
 
        String expS = exp.toJava(nest + 2,map);
        String pref = Action.getPendingActions();

        // With a boolean range, the body runs only when lo holds. Actions pending from the body go
        // into __prefix__.
        pat = Syntax.getString("pattern.qnt.if").
          replaceAll("\t","\n" + Syntax.spaces(nest)).
          replaceAll("__neutral__", neutral).
          replaceFirst("__exp__", Matcher.quoteReplacement(lo.toJava(nest + 2,map))).
          replaceFirst("__prefix__",Matcher.quoteReplacement(pref)).
          replaceFirst("__step__",Matcher.quoteReplacement(expS));
      }

      pat = pat.replaceAll("__quantifier__", op).
                replaceAll("__label__", label).
                replaceAll("__qtype__",qtype);

      Action.addPendingAction(pref0 + pat);
      // The quantifier stands for the generated variable "__" + op + label.
      return "__" + op + label;
    }catch (Exception e){
      System.err.println(Syntax.getString("msg.q.undef").
                            replaceFirst("__name__", op).
                            replaceFirst("__line__", line));
      return "><bogus><";
    }
  }

  /**
   * Retorna una representacion <code>String</code>
   * de la expresion.
   */
  public String toString() { return toString(true); }

  /**
   * With includeRange false, only ":" is printed in place of the bounds.
   */
  public String toString(boolean includeRange) {
    if (hi != null) {
      return "(%" + op + " " +         // Nombre.
        var + ":" +
        (includeRange ? lo.toString() + 
                        opToString(loOp) +
                        var +
                        opToString(hiOp) +
                        hi.toString() +
                        (exp instanceof Qnt && ((Qnt)exp).var == null ? ", ":": ")
                      : ":") +
        exp.toString(600) +
        ")";
    }
    else return lo.toString() +
                (exp instanceof Qnt && ((Qnt)exp).var == null ? ", ": ": ") + exp.toString(600);
  }

  // 8: menor o igual.
  private static String opToString(int op){ return op == OP_LE ? "<=":"<";}

  /**
   * Retorna una representacion <code>IndentedBuffer</code>
   * de la expresion.
   *
   * @param buff el buffer donde se acumula la cadena. 
   */
 public IndentedBuffer toIndentedString(IndentedBuffer buff){
    if (hi != null) {
      buff.openLevel("(%" + op + " ", " : ", ")", "").
        addToken(var.toString()).openLevel("", " ", "", "");
      lo.toIndentedString(buff).
      addToken(opToString(loOp)).
      addToken(var.toString()).
      addToken(opToString(hiOp));
      
      hi.toIndentedString(buff);

      return exp instanceof Qnt && ((Qnt)exp).var == null ? 
             exp.toIndentedString(buff, 600).closeLevel() : 
             exp.toIndentedString(buff.closeLevel(), 600).closeLevel();
    }
    else 
      return exp.toIndentedString(lo.toIndentedString(buff.addToken(",")).closeLevel(), 600);
  }

  //::::::::::::::::::::::::::::::::::::::::::::::
  //: Comparacion de expresiones.
  //::::::::::::::::::::::::::::::::::::::::::::::

  /**
   * Determina si este objeto es igual al
   * <code>obj</code> especificado.
   */
  public boolean equals(Object obj){
    try {
      Qnt e = (Qnt)obj;

      if (hiOp != e.hiOp || loOp != e.loOp ||
          !op.equals(e.op) ||
          !var.equals(e.var) ||
          !lo.equals(e.lo) ||
          !exp.equals(e.exp)) return false;
      
      // hi may be null on both sides, and then the two are equal. A null hi against a non-null one
      // makes them unequal.
      if (hi != null) if (e.hi != null && hi.equals(e.hi)) return true;
        else return false;
      else if (e.hi == null) return true;
  
      return false;
    }
    catch (Exception ex){ return false; }
  }

  public boolean isConst(){ return constant; }

  //::::::::::::::::::::::::::::::::::::::::::::::
  //: Obtener tipo de la expresion.
  //::::::::::::::::::::::::::::::::::::::::::::::

  /**
   * Retorna el tipo de la expresion segun la
   * firma del cuantificador. Deja el indicador de
   * error en la tira especificada en el caso que el
   * elemento no sea valido.
   *
   * @param ops
   *    El mapa de operaciones visibles por esta expresion.
   * @param vars
   *    El mapa de variables visibles por esta expresion.
   * @param errs
   *    La tira donde se almacenan errores.
   */
 
 public Type getType(Map<String,List<Signature>>  ops,
             Map<String,Decl.TyKind>  vars,List<String> errs) {
    // Si es operacion enumerada y son rangos debe tener una variable
    // definida.

//Verifica los rangos.
    vars = new HashMap<String,Decl.TyKind> (vars);
    boolean c = true;

    // Reports a bound variable that was not among the declared variables.
    if (var != null && !varDefined)     errs.add(Syntax.getString("msg.varError").
                     replaceFirst("__line__",line).
                     replaceFirst("__name__",var.getName()));
    
    // Names with no recognised range are reported once and then typed as int, so later checks do
    // not report them again.
    if (nonInitedVars != null && nonInitedVars.size() > 0) {
    	errs.add(Syntax.getString("msg.varNonInitialized").
                replaceFirst("__line__",line).
                replaceFirst("__names__",Syntax.toString(nonInitedVars,",")));
    	
    	for (Iterator it = nonInitedVars.iterator(); it.hasNext(); ) {
    		String v = (String)it.next();
    		vars.put(v, new Decl.TyKind(-1, Type.INT_TYPE));
    	}
    }
    
    // Bounds are checked before the bound variable is added, so they cannot use it.
    if (hi != null) {
      lo.checkIntType(ops, vars, errs, line);
      c &= lo.isConst();

      hi.checkIntType(ops, vars, errs, line);
      c &= hi.isConst();

      if (vars.get(var.getName()) != null)
        errs.add(Syntax.
        getString("msg.varError.doubleDef").
        replaceFirst("__line__", line).
        replaceFirst("__name__", var.getName()));

      vars.put(var.getName(), new Decl.TyKind(-1, Type.INT_TYPE));
    }
    else {
      lo.checkBooleanType(ops, vars, errs, line);
      c &= lo.isConst();
    }

    Type vType = exp.getType(ops,vars,errs);
    c &= exp.isConst();
    // The quantifier counts as constant only when its bounds and body are all constant.
    constant = c;

    
    // Signatures are looked up under "%" + op.
    List signatures = ops.get("%" + op);

    if (signatures == null)
      errs.add(Syntax.getString("msg.q.undef").
                 replaceFirst("__name__",op).
                 replaceFirst("__line__",line));
    else {
      //Debe buscar la operacion que se aplica a la cuantificacion
      // es decir %+ (+, int) o %forall (forall, boolean).
      Signature sig = new Signature(Type.WILDCARD_TYPE,vType);
      for (Iterator it = signatures.iterator(); it.hasNext(); ){
        Signature sig1 = (Signature)it.next();
        if (!sig.isCompatibleWith(sig1)) 
          return (type = sig1.getType());
      }
      
      errs.add(Syntax.getString("msg.q.wrongExpType").
                 replaceFirst("__name__",op).
                 replaceFirst("__line__",line).
                 replaceFirst("__type__",vType.toString()));
    }
    // When no signature is found, the type is the wildcard and the error is already recorded.
    return type =  Type.WILDCARD_TYPE;
  }

  //:::::::::::::::::::::::::::::::::::::::::::::::::::::::
  //:  Metodos para calcular la ecuacion de recursion
  //:::::::::::::::::::::::::::::::::::::::::::::::::::::::
  /**
   * Verifica si esta expresion tiene una llamada
   * recursiva al metodo especificado y dejo un
   * rastro en <code>calls</code>.
   */
  public void checkRecursion(String fncName, Closure<String,String>  calls) {
      exp.checkRecursion(fncName, calls);
      if (hi != null) hi.checkRecursion(fncName, calls);
      // lo is checked for null, unlike subst, repl and freeVars, which use it directly.
      if (lo != null) lo.checkRecursion(fncName, calls);
  }

  //::::::::::::::::::::::::::::::::::::::::::::::::::::
  //:                  Metodos para VC
  //::::::::::::::::::::::::::::::::::::::::::::::::::::

  public Range getRange() {
    return range;
  }

  public Expr getOriExp() {
    return oriExp;
  }


  /**
   * Se hace todas las ocurrencias de las
   * <code>vars</code> por las correspondientes
   * <code>exps</code> dentro de esta expresion.
   * 
   * @param vars Las variables con las cuales se
   * desea hacer la sustitucion. Estos objetos
   * deben ser del tipo <code>String</code>.
   * @param exps  Los objetos por los cuales se 
   * hara la sustitucion. Cada <code>exps[i]</code>
   * tendrá la <code>vars[i]</code>.
   * @return la nueva expresion luego de hacer la sustitucion.
	* @throws IdentityException si la substitucion no
     * produce cambios.
   */
  public Expr subst(String[] vars, Expr[] exps)
	throws IdentityException{
	  boolean changed = false;
	  Expr newLo = null, newHi = null, newExp = null;
	  
	  // Any exception from a part means "unchanged" and keeps that part. The bound variable itself
	  // is never substituted.
	  try { newLo = lo.subst(vars,exps); changed = true; }
	  catch(Exception ex){ newLo = lo; }

	  try { newExp = exp.subst(vars,exps); changed = true; }
	  catch(Exception ex){ newExp = exp; }

	  if (hi != null) {

		  try { newHi = hi.subst(vars,exps); changed = true; }
		  catch(Exception ex){ newHi = hi; }
	  }

	  // The result goes through simplifyQnt, so bounds that became constants can collapse the
	  // quantifier.
	  if (changed) return simplifyQnt(range, oriExp, op, loOp, hiOp, 
										 newLo, newHi, var, newExp, type,line);
	  throw IdentityException.I;
  }
  
	/**
	* Se hace todas las ocurrencias de
	* <code>term</code> por <code>replacement</code>.
	* 
	* @param term El apunte de la expresion por el cual se
	* har&aacute; el reemplazo.
	* @param replacement El objeto por los cuales se 
	* har&acute; el reemplazo.
	* @return la nueva expresion luego de hacer el reemplazo.
	* @throws IdentityException si el reemplazo no
	* produce cambios.
	*/
	public Expr repl(Expr term, Expr replacement)
	throws IdentityException{
	
	    if (equals(term)) return replacement;
		
	    boolean changed = false;
		Expr newLo = null, newHi = null, newExp = null;
		
		try { newLo = lo.repl(term,replacement); changed = true; }
		catch(Exception ex){ newLo = lo; }
	
		try { newExp = exp.repl(term,replacement); changed = true; }
		catch(Exception ex){ newExp = exp; }
	
		if (hi != null) {
	
			try { newHi = hi.repl(term,replacement); changed = true; }
			catch(Exception ex){ newHi = hi; }
		}
	
		if (changed) return simplifyQnt(range, oriExp, op, loOp, hiOp, 
										 newLo, newHi, var, newExp, type,line);
		throw IdentityException.I;
	}

  /**
   * Retorna la negacion de la expresion.
   */
 public Expr negate() { 
    // Any op other than forall becomes forall. The type stays the same.
    String newOp = op.equals("forall") ? "exists":"forall";
    return simplifyQnt(range, oriExp, newOp, loOp, hiOp, lo, hi, var, Op.neg(exp, line), type,line);
  }

  /**
   * Simplifica la cuantificacion. Si el
   * rango de la cuantificacion es vacio
   * retorna el neutro izquierdo del cuantificador.
   */
public static Expr simplifyQnt(Range range, Expr oriExp, 
                                 String op, int loOp, int hiOp, 
                                 Expr lo, Expr hi, Var var, Expr exp, 
                                 Type type, String line){
    // A constant true boolean range leaves just the body. A false one gives the left neutral when
    // one is registered.
    if (hi == null && lo instanceof Bool) {
    	if (((Bool)lo).isPositive()) return exp; 
    	else {
	       	Expr e = Component.getLeftNeutral(op + "." + type.toString());
    		if (e != null) return e;
    	}
    }
    
    // d counts strict bounds, so the range is empty when m + d > n. For 0 <= i < 0, 1 > 0 means
    // empty. For 0 <= i <= 0, one value remains. For 3 < i < 4, 5 > 4 means empty.
    if (hi != null && hi instanceof Int && lo instanceof Int) {
    	int m = ((Int)lo).getValue();
    	int n = ((Int)hi).getValue();
    	// 6: menor estricto.
    	int d = (loOp == OP_LT ? 1 : 0) + (hiOp == OP_LT ? 1 : 0);
    	
    	if (m + d > n) {
         	// When no neutral is registered, the quantifier is kept.
         	Expr e = Component.getLeftNeutral(op + "." + type.toString());
        	if (e != null) return e;
        }
    }
    

    // Cuerpo constante: forall de TRUE es TRUE y exists de FALSE es FALSE.
    if ("forall".equals(op) && exp.equals(Bool.TRUE))
    	return Bool.TRUE;
    if ("exists".equals(op) && exp.equals(Bool.FALSE))
    	return Bool.FALSE;

    return new Qnt(range, oriExp, op, loOp, hiOp, lo, hi, var, exp, type,line);
  }

  /**
   * Inserta las variables libres de
   * la expresion.
   *
   * @param vars
   *  La tabla donde se insertaran
   *  las variables.
   */
  public void freeVars(Map<String,Object> vars)
  {
    // Bounds are outside the binding, so their variables are added directly. Only the body loses
    // the bound name.
    lo.freeVars(vars);
    if (hi != null) {
      hi.freeVars(vars);
      Map<String,Object> vs = new HashMap<String,Object>();
      exp.freeVars(vs);

      vs.remove(var.getName());
      vars.putAll(vs);
    }
    else exp.freeVars(vars);
  }

  public boolean isSameQnt(Qnt e)
  {
	  try {
		  // Compares only op, variable and body; bounds are ignored. Any exception, such as a null
		  // var, gives false.
		  if (!op.equals(e.op) ||
			  !var.equals(e.var) ||
			  !exp.equals(e.exp)) return false;
	  }
	  catch (Exception ex) { return false; }
	  
	  return true;
  }

  public Expr def()
	{
		return  Definition.defQnt(this);
	}

	public boolean isVarDefined()
	{
		return varDefined;
	}
	
	public List getNonInitedVars()
	{
		return nonInitedVars;
	}
}
