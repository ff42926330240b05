package ve.usb.gcl.exp;

import java.util.List;
import java.util.Map;

import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;

/**Representa expresiones que son valores númericos enteros.
*/
public class Int extends Expr
{
    /**Elemento 0, Identidad para la suma*/
    public static final Int ZERO = new Int("0");
    
    /**Elemento 1 */
    public static final Int ONE = new Int("1");

    /**Valor entero */
    private final int value;

    /**
     * Always a literal. Integer.decode fixed the value at construction, so "0x1F" and "017" print
     * as 31 and 15; text outside the int range, such as "2147483648", throws
     * NumberFormatException.
     */
    public boolean isConst()
        { return true; }
        
    /**Construye un entero a partir de la cadena val (decimal, hexadecimal u octal). */
    public Int(String val)
        { value = Integer.decode(val); }

    /**Devuelve el valor entero de <b>this</b>
     */
    public int getValue()
        { return value; }

    /**Devuelve esta exepresión en Java.
     */
    public String toJava(int nest, Map<String, Decl.TyKind> map)
        { return value + ""; }

    /**Devuelve esta expresión en Java como <b>String</b>.
     */
    public String toString()
        { return value + ""; }

    /**Decide si esta expresión es igual que <b>o</b> .
     * @param o Expresión a comparar
     */
    public boolean equals(Object o)
    {
        // Null fails on the field read and a non-Int on the cast; both exceptions are caught and
        // give false.
        try {
            Int e = (Int)o;
            return value == e.value;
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
        // Always int; the maps are not read and no error is added.
        type = Type.INT_TYPE;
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
        // The type becomes int before the comparison, so it is set even when an error is recorded.
        type = Type.INT_TYPE;
        if(!Type.INT_TYPE.equals(ty)) {
            typeErrors.add(Syntax.getString("msg.patError").
                replaceFirst("__pat__", toString()).replaceFirst("__type__", ty.toString()).replaceFirst("__line__", line));
        }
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
     * A literal has no variables, so substitution always reports it unchanged.
     */
    public Expr subst(String[]var, Expr[]exp)
        throws IdentityException
        { throw IdentityException.I; }

    public Expr repl(Expr term, Expr replacement)
        throws IdentityException
    {
        // Equality is by numeric value, so a term built from "0x10" matches one built from "16".
        if(equals(term))
            return replacement;
        else
            throw IdentityException.I;
    }
}
