package ve.usb.gcl.exp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;
import ve.usb.util.IndentedBuffer;

/**
 * Representacion de una expresion de array 
 * cuantificado.
 */
public class QArray extends Expr{

	// Dimensiones del arreglo.
	protected final Expr[] dim;

	// Nombre de la variable ligada.
	protected final String[] var;

	// Expresion.
	protected final Expr body;


	// Numero de linea.
	private String line;

	// Indica si el arreglo tiene el SET :Boolean
	private boolean set;


	//::::::::::::::::::::::::::::::::::::::::::::
	//: Constructor.
	//::::::::::::::::::::::::::::::::::::::::::::
	public QArray(List<String> vars, List <Expr> dims, Expr body, String line) {
		// A null or empty list gives a zero-length array, so dim is never null and the loops below
		// need no null check.
		if (dims != null && dims.size() > 0){
			dim = new Expr[dims.size()];
			dims.toArray(dim);
		}
		else dim = new Expr[0];

		// toJava and def index var[i] for every i below dim.length, so there must be at least as
		// many variables as dimensions.
		if (vars != null && vars.size() > 0){
			var = new String[vars.size()];
			vars.toArray(var);
		}
		else var = new String[0];

		this.body = body;
		this.line = line;
	}

	/**
	 * Constructor privado.
	 */
	private QArray(String[] var, Expr[] dim, Expr body, Type type, String line){
		// The arrays are stored as given, not copied; subst and repl pass this instance's var
		// array, so both expressions share it.
		this.var = var;
		this.dim = dim;
		this.body = body;
		this.type = type;
		this.line = line;
	}

	//:::::::::::::::::::::::::::::::::::::::::::::::::::::
	//: Metodos para preparar fuente java.
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::


	/**
	 * Define el fuente java que corresponde a la
	 * expresion.
	 *
	 * @param nest
	 *      Indica el n&iacute;el de anidamiento.
	 * @param map El mapa que asocia nombres de
	 * variables ligadas con su nombre de chequeo
	 * de tipos.
	 */
	public String toJava(int nest,Map<String,Decl.TyKind>  map){
		// Each tab in a pattern becomes a newline indented to the nest level.
		String pat = Syntax.getString("pattern.qArray").
		replaceAll("\t","\n" + Syntax.spaces(nest));

		String forPat = Syntax.getString("pattern.qArray.for").
		replaceAll("\t","\n" + Syntax.spaces(nest));

		String dimPat = Syntax.getString("pattern.qArray.dim").
		replaceAll("\t","\n" + Syntax.spaces(nest));

		String bodyPat = Syntax.getString("pattern.qArray.body").
		replaceAll("\t","\n" + Syntax.spaces(nest));


		String dimS = "";
		String initS = "";
		String varS = "";
		String tyDims = "";

		String[] max = new String[dim.length];

		Decl.TyKind tkInt = new Decl.TyKind(1, Type.INT_TYPE);
		// Bound variables go into a copy of the map, so they are visible only while the body is
		// translated and the caller's map is not changed.
		Map<String,Decl.TyKind>  newMap = new HashMap<String,Decl.TyKind> (map);
		
		// Dimensions are walked last to first, and initS and varS are built in that same reversed
		// order, so allocation and access stay aligned. With dims (a, b), vars (i, j) and count at
		// 5: initS is "[__max5][__max6]" with __max5 holding b, and varS is "[GCL_j][GCL_i]".
		for (int i = dim.length - 1; i >= 0; i--) {

			// Gets one "[]" per dimension, so two dimensions give "[][]".
			tyDims += "[]";
			max[i] = "__max" + count++;
			// The dimension is translated with the outer map, so it cannot refer to the array's
			// own bound variables.
			dimS += dimPat.replaceFirst("__max__", max[i]).
			replaceFirst("__dim__", Matcher.quoteReplacement(dim[i].toJava(nest,map)));


			initS += "[" + max[i] +"]";
			varS += "[" + "GCL_" + var[i] + "]";

			newMap.put(var[i], tkInt);

			// Se prepara el for para inicializar la variable.

			pat = pat.replaceAll("__step__", forPat.replaceAll("__var__", "GCL_" + var[i]).
			replaceFirst("__max__", max[i]));


		}

		// One label is shared by the array pattern and the body pattern, so the returned "__array"
		// name matches the variable the generated code declares.
		String labelS =  count++ + "";

		// type must already be a Type.Array, set by getType or the private constructor. A generic
		// base type is allocated as an Object array and cast.
		pat = pat.replaceFirst("__dims__", Matcher.quoteReplacement(dimS)).
		replaceAll("__aType__", type.isGeneric() ? "(__typeName____tyDims__)new Object":"new __typeName__"). 
		replaceAll("__tyDims__",tyDims).
		replaceAll("__typeName__",((Type.Array)type).getBase().toJava()).
		replaceFirst("__label__", labelS).
		replaceFirst("__init__", initS);




		// Se prepara la sustitucion.
		String pref =  Action.getPendingActions();
		// Actions pending before this point stay in pref and go ahead of the whole array code.
		// Actions produced while translating the body are read just after and placed inside the
		// innermost step.
		String bodyS =  body.toJava(nest + 2,newMap);

		pat =  pat.replaceFirst("__step__", 
				Matcher.quoteReplacement(Action.getPendingActions() +

				bodyPat.replaceFirst("__label__", labelS).
				replaceFirst("__vars__",varS).
				replaceFirst("__body__",Matcher.quoteReplacement(bodyS))));



		// The generated code is queued as a pending action, and the expression itself stands for
		// the name of the array it fills.
		Action.addPendingAction(pref + pat);
		return "__array"+ labelS;
	}

	//:::::::::::::::::::::::::::::::::::::::::::::::::::::
	//: Metodos para impresion de mensaje de error.
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::

	/**
	 *  Retorna una representacion en <code>String</code>
	 * de la expresion.
	 */
	public String toString() {
		return "%[" + 
		Syntax.toString(var, ", ") + 
		":" + 
		Syntax.toString(dim, ", " ) 
		+ ":" +
		body + "]%";
	}

	public IndentedBuffer toIndentedString(IndentedBuffer buff)
	{
		// Prints the same "%[vars : dims : body]%" shape as toString, with each part on its own
		// level.
		buff.openLevel("%[", " : ", "]%", "");
		buff.openLevel("", ", ", "", "");
		for (int i = 0; i < var.length; i++) 
			buff.addToken(var[i]);
		buff.closeLevel();

		buff.openLevel("", ", ", "", "");
		for (int i = 0; i < dim.length; i++) 
			dim[i].toIndentedString(buff);
		buff.closeLevel();

		body.toIndentedString(buff);
		buff.closeLevel();

		return buff;


	}
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::
	//: Metodos de acceso.
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::

	/**
	 * Retorna la dimension especificada.
	 */
	public Expr getDim(int index){ 
		return dim[index]; 
	}

	/**
	 * Retorna las dimensiones del arreglo.
	 */
	public Expr[] getDim(){ 
		// Returns the internal array, so changing it changes this expression.
		return dim; 
	}

	/**
	 * Retorna la variable <code>index</code>-esima
	 * de ligada.
	 */
	public String getVar(int index){ 
		return var[index]; 
	}

	/**
	 * Retorna las variables ligadas.
	 */
	public String[] getVar(){ 
		return var; 
	}

	/**
	 * Retorna la expresion.
	 */
	public Expr getBody(){ 
		return body; 
	}


	//::::::::::::::::::::::::::::::::::::::::::::::::::::
	//: Implementacion de metodos abstractos.
	//::::::::::::::::::::::::::::::::::::::::::::::::::::

	/**
	 * Determina si este objeto es igual al
	 * <code>obj</code> especificado.
	 */
	public boolean equals(Object o){
		try {
			// A non-QArray argument throws the cast exception and a null one fails on e.dim. Both
			// are caught and give false. Type and line are not compared.
			QArray e = (QArray)o;
			
			if (dim.length != e.dim.length) return false;
			for (int i = dim.length-1; i >= 0; i--)
				if (!dim[i].equals(e.dim[i]))
					return false;
			
			if (var.length != e.var.length) return false;
			for (int i = var.length-1; i >= 0; i--)
				if (!var[i].equals(e.var[i]))
					return false;
			
			if (!body.equals(e.body)) return false;
			return true;
		}
		catch (Exception ex){ return false; }
	}

	/**
	 * Retorna el tipo de la expresion: un arreglo con
	 * tantas dimensiones como tenga la expresion y cuya
	 * base es el tipo del cuerpo. Deja el indicador de
	 * error en la tira especificada en el caso que haya
	 * encontrado algun error.
	 * Este metodo tambien verifica chequeo de tipos.
	 *
	 * @param ops
	 *    El mapa de operaciones visibles por esta expresion.
	 * @param vars
	 *    El mapa de variables visibles por esta expresion.
	 * @param errs
	 *    La tira donde se almacenan errores.
	 */
	public Type getType(Map<String, List<Signature>> ops, 
			Map<String,Decl.TyKind> vars,
			List<String> errs){


		// Dimensions are checked against the outer variables before the bound names are added, so
		// they cannot use them.
		for (int i = 0; i < dim.length; i++)
			dim[i].checkIntType(ops, vars, errs,line);

		vars = new HashMap<String,Decl.TyKind> (vars);

		Decl.TyKind tk = new Decl.TyKind(-1, Type.INT_TYPE);

		for (int i = 0; i < var.length; i++){

			// A name that is already visible, from outside or earlier in this list, is reported as
			// defined twice. It is still added, so checking goes on.
			if ( vars.get(var[i]) != null)
				errs.add(Syntax.
						getString("msg.varError.doubleDef").
						replaceFirst("__line__", line).
						replaceFirst("__name__", var[i]));

			vars.put(var[i],tk);
		}

		// The number of dimensions comes from dim.length, and the base type is the body's type
		// checked with the bound variables in scope.
		type = new Type.Array(dim.length,
				body.getType(ops, vars, errs)); 
		return type;
	}
	//::::::::::::::::::::::::::::::::::::::::::::::::::::
	//: Metodos para otras operaciones.
	//::::::::::::::::::::::::::::::::::::::::::::::::::::

	/**
	 * Retorna la linea donde se debe notificar el error.
	 */
	public String getLine(){ return line; }


	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::
	//:  Metodos para calcular la ecuacion de recursion
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::
	/**
	 * Verifica si esta expresion tiene una llamada
	 * recursiva al metodo especificado y dejo un
	 * rastro en <code>calls</code>.
	 */
	public void checkRecursion(String fncName, Closure<String,String> calls)
	{
		checkRecursion(dim, fncName, calls);
		body.checkRecursion(fncName, calls);
	}

	//::::::::::::::::::::::::::::::::::::::::::::::::::::
	//:                  Metodos para VC
	//::::::::::::::::::::::::::::::::::::::::::::::::::::

	/**
	 * Se hace done todas las ocurrencias de las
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
		Expr newBody = null;		

		// Sustituyo las dimensiones.
		Expr[] newDim = new Expr[dim.length];
		// The loop covers only the try just below it. The body's try runs once, after the loop.
		for (int i = dim.length - 1; i >= 0; i--)
			try {
				// Any exception from a child, IdentityException included, means "unchanged" and
				// keeps the original child. Only the bound names are kept as they are.
				newDim[i] = dim[i].subst(vars,exps);
				changed = true;
			}
			catch(Exception ex){
				newDim[i] = dim[i]; 
			}

			try {
				newBody = body.subst(vars,exps);
				changed = true;
			}
			catch(Exception ex){
				newBody = body; 
			}

			// A new array is built if at least one part changed. Otherwise the shared
			// IdentityException.I is thrown.
			if (changed) 
				return new QArray(var, newDim, newBody, type,line);
			throw IdentityException.I;
	}

	/**
	 * Reemplaza todas las ocurrencias de
	 * <code>term</code> por <code>replacement</code>.
	 *
	 * @param term La expresion a reemplazar.
	 * @param replacement La expresion por la cual se reemplaza.
	 * @return la nueva expresion luego de hacer el reemplazo.
	 * @throws IdentityException si el reemplazo no
	 * produce cambios.
	 */
	public Expr repl(Expr term, Expr replacement)
	throws IdentityException{
		// A match on the whole expression replaces it before any part is visited.
		if (equals(term)) return replacement;

		boolean changed = false;
		Expr newBody = null;

		// Reemplazo en las dimensiones.
		Expr[] newDim = new Expr[dim.length];
		for (int i = dim.length - 1; i >= 0; i--)
			try {
				newDim[i] = dim[i].repl(term,replacement);
				changed = true;
			}
			catch(Exception ex){
				newDim[i] = dim[i];
			}

			try {
				newBody = body.repl(term,replacement);
				changed = true;
			}
			catch(Exception ex){
				newBody = body;
			}

			if (changed)
				return new QArray(var, newDim, newBody, type,line);
			throw IdentityException.I;
	}

	//::::::::::::::::::::::::::::::::::::::::::::::::::::
	//:                  Metodos para obligaciones de prueba
	//::::::::::::::::::::::::::::::::::::::::::::::::::::

	/**
	 * Define la obligacion de prueba asociada a esta
	 * expresion.
	 */
	public Expr def()
	{
		Expr e = Bool.TRUE;
		Expr z = Int.ZERO;
		
		// Construyo una expresion cuya obl. de prueba es el cuerpo del arreglo.
		Expr b = body.def();
		Map<String,Object> fv = new HashMap<String,Object>();
		b.freeVars(fv);
		
		// Each dimension must be defined and non-negative. For %[i : n : a[i]]% this adds def(n) ∧
		// 0 <= n.
		for (int i = 0; i < dim.length; i++) {
			// Las dimensiones deben ser no-negativas.
			e = Op.conjunction(e, Op.conjunction(dim[i].def(), 
												 Op.le(z, dim[i], line), line), line);
		}
		
		// Verifico si alguna de las variables del array esta en las vars libres del cuerpo.
		boolean hasBoundedVar = false;
		// The forall is added only when the body's obligation uses a bound variable. Otherwise the
		// obligation is conjoined directly.
		for (String name : var) {
			if (fv.get(name) != null) {
				hasBoundedVar = true;
				break;
			}
		}
		
		if (hasBoundedVar) {
			// El indice de cada dimension debe ser no-negativo y menor que ella.
			List<String> vars = new ArrayList<String>();
			List<Expr> ranges = new ArrayList<Expr>();
			// Builds one range 0 <= v < dim[i] per variable, last dimension first. The example
			// above gives forall i with 0 <= i < n : def(a[i]).
			for (int i = dim.length - 1; i >= 0; i--) {
				Var v = new Var(var[i],"");
				vars.add(var[i]);
				ranges.add(Op.conjunction(Op.le(z, v, line),
										  Op.lt(v, dim[i], line)
										  , line));
			}
			e = Op.conjunction(e, Op.forall(vars,ranges,b), line);
		}
		else e = Op.conjunction(e, b, line);
		return e;
	}


	public boolean isSet(){
		return set;
	}

	public void setSet(boolean bol){
		set = bol;
	}



}
