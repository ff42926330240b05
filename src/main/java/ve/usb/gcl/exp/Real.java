/*
 * Represents a floating-point literal in the expression tree. The constructor parses the text once
 * into a double, and Java output, display, equality and replacement all use that value. Type
 * inference always yields the double type, and pattern checking also reports an error when the
 * expected type differs. The literal holds no variables or calls, so substitution always signals
 * no change and recursion checking does nothing.
 */
package ve.usb.gcl.exp;

import java.util.List;
import java.util.Map;

import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;

/** Clase que representa literales de punto flotante.
 * 
 *  extends {@link Expr}
 * 
 * 
 */
public class Real extends Expr {

	/** Valor del literal.
	 * 
	 */
	private final double value;
	
	/**
	 * Constructor.
	 * 
	 * @param val el valor del literal, en un string.
	 */
	public Real(String val) {
		// Malformed text makes Double.parseDouble throw NumberFormatException, so a bad literal
		// fails at construction.
		value = Double.parseDouble(val);
	}
	
	/** Retorna el valor del literal como un número de punto flotante.
	 * 
	 * 
	 * @return el valor del literal.
	 */
	public double getValue() {
		return value;
	}

	@Override
	public String toJava(int nest, Map<String,Decl.TyKind> map) {
		// String concatenation uses Java's double formatting, so 2 becomes "2.0" and 1e10 becomes
		// "1.0E10", both valid Java literals.
		return value + "";
	}

	@Override
	public String toString() {
		return value + " ";
	}

	@Override
	public boolean equals(Object o) {
	    try {
	        Real e = (Real) o;
	        // Uses primitive ==, so 0.0 equals -0.0 while NaN never equals itself; a non-Real
	        // argument fails the cast and yields false.
	        return value == e.value;
	    } catch (Exception ex) {
	        return false;
	    }
	}
	
	@Override
	public boolean isConst() {
	    return true;
	}

	@Override
	public Type getType(Map<String,List<Signature>> operators, Map<String,Decl.TyKind> vars, List<String> typeErrors) {
	    type = Type.DOUBLE_TYPE;
	    return type;
	}

	@Override
	public void checkPatternType(Type ty, Map<String,List<Signature>> operators, Map<String,Decl.TyKind> vars, List<String> typeErrors, String line) {
	    type = Type.DOUBLE_TYPE;
        if (!Type.DOUBLE_TYPE.equals(ty)) {
            typeErrors.add(Syntax.getString("msg.patError")
                            .replaceFirst("__pat__", toString())
                            .replaceFirst("__type__", ty.toString())
                            .replaceFirst("__line__", line));
        }
	}

	
	
	@Override
    public void checkRecursion(String fncName, Closure<String,String> calls) {
        return;
    }

    /** {@inheritDoc}
     */
    @Override
    public Expr subst(String[] var, Expr[] exp) throws IdentityException {
        // IdentityException tells the caller the literal is unchanged.
        throw IdentityException.I;
    }

    /** {@inheritDoc}
     */
    @Override
    public Expr repl(Expr term, Expr replacement) throws IdentityException {
        // Gives the replacement only for an equal literal and otherwise signals no change.
        if (equals(term)) {
            return replacement;
        } else {
            throw IdentityException.I;
        }
    }
    
}
