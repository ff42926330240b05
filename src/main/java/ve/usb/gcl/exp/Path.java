package ve.usb.gcl.exp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.Component;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.gcl.cmp.ADT;
import ve.usb.util.Closure;

/**Representa el acceso a un campo de una expresión (expr.campo).
 */
public class Path extends Expr
{
	/** Expresión. */
    private Expr expr;
    // Línea donde ocurre la expresión en el código fuente
    private String line;

    // Argumentos para los campos arreglo
    private List<Expr> arrayArg;

    // El campo es un valor constante.
    private boolean constant;

    // Tipo del arreglo.
    private Type arrayType;

    private Var component;

    /**Construye un acceso al campo comp de la expresión expr.
     * @param expr - Expresión cuyo campo se accede.
     * @param comp - Campo accedido.
     * @param line - Línea de la expresión en el programa.
     */
    public Path(Expr expr, Var comp, String line)
    {
        this.expr = expr;
        this.component = comp;
        this.line = line;
    }
    
    /** Devuelve esta expresión en Java.
     */
    public String toJava(int nest, Map<String, Decl.TyKind> map)
    {
        return expr.toJava(nest, map) + "." + component.toJava(nest, map);
    }

    /** Devuelve esta expresión como cadena de texto.
     */
    public String toString()
        { return expr + "." + component.toString(); }

    /** Devuelve un valor booleano que determina si esta expresión es igual 
     * a o.
     * @param o Expresión a comparar
     */
    public boolean equals(Object o)
    {
        // instanceof is false for null; the source line is not compared.
        if(!(o instanceof Path))
            return false;
        else {
            Path e = (Path)o;
            return expr.equals(e.expr) && component.equals(e.component);
        }
    }

    /**Indica el tipo de this
     * @param operators <b>HashMap</b> <String, List<Signature>> con los 
     * operadores del componente. La llave es el nombre el operador; el 
     * valor es la s signaturas de las cuales se puede encargar el  
     * operador.
     * @param vars <b>HashMap</b> <String,Decl> con los tipos de las 
     * variables en el ámbito de esta expresión.
     * @param typeErrors Lista <b>String</b> con los errores debidos a las 
     * incompatibilidades de tipos.
     */
    public Type getType(Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars, List<String> typeErrors)
    {
    	// Each of the three failures records an error and yields WILDCARD_TYPE, so checking can
    	// continue past this path.
    	Type ty = expr.getType(operators, vars, typeErrors);
    	if(!(ty instanceof Type.Con))
    	{
    		typeErrors.add(Syntax.getString("msg.ADT.notADT").replaceFirst("__type__", ty.toString()).replaceFirst("__line__", line));
    		type = Type.WILDCARD_TYPE;
    		return type;
    	}
    	ADT.ADTDesc adtDesc = Component.getADTDescription(((Type.Con)ty).getName());

    	if(adtDesc == null)
    	{
    		typeErrors.add(Syntax.getString("msg.ADT.unknown").replaceFirst("__type__", ty.toString()).replaceFirst("__line__", line));
    		type = Type.WILDCARD_TYPE;
    		return type;
    	}

        Decl.TyKind tk = adtDesc.getField(component.getName());

    	if(tk == null)
    	{
    		typeErrors.add(Syntax.getString("msg.ADT.wrongField").replaceFirst("__name__", component.toString()).replaceFirst("__type__", adtDesc.getType().toString()).replaceFirst("__line__", line));
    		type = Type.WILDCARD_TYPE;
    		return type;
        }

        // The field is bound in a copy, so its name does not leak into the caller's scope.
        vars = new HashMap<String, Decl.TyKind>(vars);
        vars.put(component.getName(), tk);
        // The field is then typed like a variable looked up under its own name.
        type = component.getType(operators, vars, typeErrors);
        return type;
    }

    /**	Decide si la expresion es asignable.	*/
	public boolean isAssignable(Map<String, Decl.TyKind> vars, List<String> typeErrors)
	{
		// expr.getType() must already hold a Type.Con from getType; any other value fails the
		// cast.
		ADT.ADTDesc adtDesc = Component.getADTDescription(((Type.Con)expr.getType()).getName());

		if(adtDesc == null)
		{
			typeErrors.add(Syntax.getString("msg.ADT.unknown").replaceFirst("__type__", ((Type.Con)expr.getType()).getName()).replaceFirst("__line__", line));
			// An unknown ADT records an error and still returns true.
			return true;
		}

		Decl.TyKind tk = adtDesc.getField(component.getName());
		// As in getType, the field is bound in a copy, so its name does not leak into the caller's
		// scope.
		vars = new HashMap<String, Decl.TyKind>(vars);
		vars.put(component.getName(), tk);

		return component.isAssignable(vars, typeErrors);
	}

    /** Decide si el tipo de este patrón es compatible con ty. No se debe
     * llamar para un acceso a campo.
     * @param ty <b>Type</b> esperado.
     * @param operators <b>HashMap</b> <String, List<Signature>> con las 
     * operaciones reconocidas por ese componente. 
     * @param vars <b>HashMap</b> <String,Decl> con los tipos de las variables
     * definidas en el componente.
     * @param typeErrors Lista con los errores de tipos.
     * @param line Línea del patrón en el código fuente.
    */
    public void checkPatternType(Type ty, Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars, List<String> typeErrors, String line)
    {
        // Only fails when assertions are enabled; otherwise the call does nothing.
        assert false : "Este m\u00e9todo no se deber\u00eda llamar";
    }

    /** Verifica recursivamente que no haya llamadas recursivas en esta expresión
     * a la función fncName.
     * @param fncName Nombre de la función a comparar.
     * @param calls Cierre transitivo de las llamadas entre funciones.
     */
    public void checkRecursion(String fncName, Closure<String, String> calls)
    {
        // No se verifica recursión en los accesos a campos.
    }
    
    public Expr subst(String[]var, Expr[]exp)
        throws IdentityException
        { throw IdentityException.I; }
    
    /**Agrega este objeto a la secuencia s .
     * @param s Secuencia a la que se agrega <b>this</b> .
     */
    public void split(List<Expr> s)
        { s.add(this); }

    /**
     * Only the whole path is matched; expr and the field are not searched for term.
     */
    public Expr repl(Expr term, Expr replacement)
        throws IdentityException
    {
        if(equals(term))
            return replacement;
        else
            throw IdentityException.I;
    }

    /**
     * Collects free variables from the object expression and the field's indexes; the field name
     * itself is not a variable.
     */
    public void freeVars(Map<String, Object> vars)
    {
    	expr.freeVars(vars);
    	if (component.getArrayArg() != null)
    		for (Expr a : component.getArrayArg())
    			a.freeVars(vars);
    }

    /**Devuelve la componente expr de Path. */
    public Expr getExpr()
        { return expr; }

    /** Devuelve el numero de línea donde ocurrió el Path. */
    public String getLine()
        { return line; }

    /**	Obtiene el i-esimo argumento del arreglo.	*/
    public Expr getArrayArg(int i)
    {
    	// No arguments or an index outside 0..size-1 gives null, not an exception.
    	return (arrayArg == null || i < 0 || i >= arrayArg.size()) ? null : arrayArg.get(i);
    }

    public List<Expr> getArrayArg()
    	{ return arrayArg; }

    /**
     * Zero when there are no array arguments.
     */
    public int getArrayArgLevel()
    	{ return arrayArg == null ? 0 : arrayArg.size(); }

    /** Indica si la expresion es una constante. */
    public boolean isCons()
    	{ return constant; }

    /**	Devuelve el tipo del arreglo.	*/
    public Type getArrayType()
    	{ return arrayType; }

    public Var getComponent()
        { return component; }

    /**
     * equals, toString and toJava use the new component from then on.
     */
    public void setComponent(Var comp)
        { component = comp; }
}
