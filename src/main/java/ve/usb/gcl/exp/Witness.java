package ve.usb.gcl.exp;

import java.util.List;
import java.util.Map;

import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;

/** Clase que representa testigos de un tipo.
 * 
 *  extends {@link Expr}
 * 
 * 
 */
public class Witness extends Expr {

    /** Tipo del cual es testigo la expresión.
     * 
     */
    private Type tyExpr;
    
    /**
     * Constructor.
     * 
     * @param tyExpr el tipo del cual es testigo la expresión
     */
    public Witness(Type tyExpr) {
        this.tyExpr = tyExpr;
    }

	@Override
	public boolean isConst() {
	    return true;
	}

	@Override
	public String toJava(int nest, Map<String,Decl.TyKind> vars) {
		// Every witness is generated as Java null, whatever its type.
		return "null";
	}

	@Override
	public String toString() {
	    return "witness of " + tyExpr;
	}

	@Override
	public boolean equals(Object o) {
	    try {
	    	Witness e = (Witness) o;
	    	// Equality is by type only; a null tyExpr or a non-Witness argument gives false
	    	// through the catch, so such a witness is not equal even to itself.
	    	return tyExpr.equals(e.tyExpr);
    	} catch (Exception ex) {
    		return false;
    	}
	}

	@Override
    public Type getType(Map<String,List<Signature>> operators, Map<String,Decl.TyKind> vars, List<String> typeErrors) {
	    type = tyExpr;
	    return type;
	}

	/**
	 * Accepts any pattern type: it records no type and reports no error.
	 */
	@Override
	public void checkPatternType(Type ty, Map<String,List<Signature>> operators, Map<String,Decl.TyKind> vars, List<String> typeErrors, String line) {
	}
	
	@Override
    public void checkRecursion(String fncName, Closure<String,String> calls) {
        return;
    }

	/** {@inheritDoc}
	 */
	@Override
	public Expr subst(String[] var, Expr[] exp) throws IdentityException {
		// A witness holds no variables, so substitution never changes it.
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

    /** Retorna el tipo del cual es testigo la expresión.
     * 
     * @return el tipo del cual es testigo la expresión
     */
	public Type getTyExpr() {
		return tyExpr;
	}

	
}
