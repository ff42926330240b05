package ve.usb.gcl.exp;

import java.util.List;
import java.util.Map;

import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;

/**Representa una expresión booleana para ser usada en las sentencias de 
 * selección y repetición
 */
public class Bool extends Expr
{
    /**Valor de verdad true, elemento neutro para AND*/
    public static final Bool TRUE = new Bool(true);
    
    /**Valor de verdad false, elemento neutro para OR*/
    public static final Bool FALSE = new Bool(false);

    /**Signo */
    private final boolean positive;

    @Override
    public boolean isConst()
        { return true; }

    /**Construye una expresión booleana a partir de la componente. 
     * No se especifica ningún operador.
     * @param positive Valor del booleano
     */
    private Bool(boolean positive)
    {
        // The constructor is private, so TRUE and FALSE are the only instances and mk always
        // returns one of them.
        this.positive = positive;
    }

    /** Devuelve el objeto Bool con el valor de verdad positive
     * @param e Valor de verdad
     */
    public static Bool mk(boolean e)
        { return e ? Bool.TRUE : Bool.FALSE; }

    /**Devuelve el signo podra saber si <b>this</b> es positivo.
     */
    public boolean isPositive()
        { return positive; }

    /**Devuelve esta exepresión en Java.
     */
    public String toJava(int nest, Map<String, Decl.TyKind> map)
        { return positive ? "true" : "false"; }

    /**Devuelve esta expresión en Java como <b>String</b>.
     */
    public String toString()
        { return positive ? "true" : "false"; }

    /**Devuelve <b>true</b> si esta expresión es igual que <b>o</b> .
     * @param o Expresión a comparar
     */
    public boolean equals(Object o)
    {
        // A null argument makes the field read throw inside the try, and a non-Bool fails the
        // cast; both exceptions are caught and give false.
        try {
            Bool e = (Bool)o;
            return positive == e.positive;
        } catch (Exception ex) {
            return false;
        }
    }

    /**Indica el tipo de <b>this</b>. Se guarda este valor en el campo <b>
     * type</b> .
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
        // Always boolean; the maps are not read and no error is added.
        type = Type.BOOLEAN_TYPE;
        return type;
    }
    
    /** Decide si el tipo de este patrón es compatible con ty; si no lo es,
     * agrega un error a typeErrors.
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
        // The type is set to boolean even when ty differs, so later passes still see a type after
        // the error is recorded.
        type = Type.BOOLEAN_TYPE;
        if(!Type.BOOLEAN_TYPE.equals(ty))
            typeErrors.add(Syntax.getString("msg.patError").replaceFirst("__pat__", toString()).replaceFirst("__type__", ty.toString()).replaceFirst("__line__", line));
    }
    
    /** Verifica recursivamente que no haya llamadas recursivas en esta expresión
     * a la función fncName.
     * @param fncName Nombre de la función a comparar.
     * @param calls Cierre transitivo de las llamadas entre funciones.
     */
    public void checkRecursion(String fncName, Closure<String, String> calls)
    {
        // Este caso es trivial.
        // No hay recursión
    }

    /**
     * A literal has no variables, so substitution never changes it; the shared exception signals
     * that.
     */
    public Expr subst(String[]var, Expr[]exp)
        throws IdentityException
        { throw IdentityException.I; }

    /**Agrega este objeto a la secuencia s si su valor es false.
     * @param s Secuencia a la que se agrega <b>this</b> .
     */
    public void split(List<Expr> s)
    {
        // A true value is dropped, so splitting TRUE leaves s unchanged, while FALSE is appended.
        if(!positive)
            s.add(this);
    }
    
    public Expr repl(Expr term, Expr replacement)
        throws IdentityException
    {
        // Equality is by truth value, so only a term equal to this literal is replaced; any other
        // term throws the shared exception.
        if(equals(term))
            return replacement;
        else
            throw IdentityException.I;
    }
}
