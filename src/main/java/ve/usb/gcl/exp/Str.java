/*
 * Represents a string literal in the expression tree. Each backslash in the source text is swapped
 * for '¿' when the literal is built, and that stored text is used as the literal's value and
 * emitted unchanged as Java code. Type inference always yields the string type, and pattern
 * checking also reports an error when the expected type differs. Substitution always signals no
 * change, and replacement succeeds only for an equal literal.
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

/** Clase que representa literales para cadenas.
 * 
 *  extends {@link Expr}
 * 
 * 
 */
public class Str extends Expr {

	/** Valor de la cadena.
	 * 
	 */
	private final String value;
	
	/**
	 * Constructor.
	 * 
	 * @param val el valor del literal, en un string.
	 */
	public Str(String val) {
		// Every backslash is replaced, so getValue and toJava never return a backslash.
		this.value = val.replace('\\', '¿');
	}

	
	/**
	 * Retorna el valor del literal.
	 * 
	 * @return el valor del literal.
	 */
	public String getValue() {
		return value;
	}
	
	@Override
	public String toJava(int nest, Map<String,Decl.TyKind> vars) {
		return value;
	}

	@Override
	public String toString() {
		// Drops the last character of value and wraps the rest, e.g. value "ab" (with quotes)
		// gives ¿"ab¿".
		return "¿" + value.substring(0, value.length() - 1) + "¿\"";
	}

	@Override
	public boolean equals(Object o) {
	    try {
	    	Str e = (Str) o;
	    	// A non-Str argument fails the cast and the exception is caught, giving false.
	    	return value.equals(e.value);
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
	    type = Type.STRING_TYPE;
	    return type;
	}

	@Override
	public void checkPatternType(Type ty, Map<String,List<Signature>> operators, Map<String,Decl.TyKind> vars, List<String> typeErrors, String line) {
	    type = Type.STRING_TYPE;
	    if (!Type.STRING_TYPE.equals(ty)) {
	        // replaceFirst treats $ in the replacement as a group reference, so each $ in the
	        // pattern text is escaped first.
	        typeErrors.add(Syntax.getString("msg.patError")
	                        .replaceFirst("__pat__", toString().replace("$", "\\$"))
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
		throw IdentityException.I;
	}

	/** {@inheritDoc}
	 */
	@Override
	public Expr repl(Expr term, Expr replacement) throws IdentityException {
		if (equals(term)) {
			return replacement;
		} else {
			throw IdentityException.I;
		}
	}

	
}
