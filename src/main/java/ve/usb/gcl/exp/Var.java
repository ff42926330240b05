package ve.usb.gcl.exp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.Definition;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;
import ve.usb.util.IndentedBuffer;

/** Clase que representa variables en GCL.
 * 
 *  extends {@link Expr}
 * 
 */
public class Var extends Expr {

	/**
	 * Nombre de la variable.
	 */
	protected final String name;

	/** Argumentos de la variable, si se trata de un arreglo.
	 *  Las posiciones son las expresiones que indican el índice
	 *  en cada dimensión.
	 *
	 */
	private List<Expr> arrayArg;
	
	/**
	 * Línea donde se encuentra la variable.
	 */
	protected final String line;
	
	/**
	 * Indica si se trata de una variable anónima.
	 */
	protected final boolean anonymous;  

	/**
	 * Indica si es una variable como tal o un const.
	 */
	protected boolean constant = false;  

	/**
	 * Tipo de la variable arreglo
	 */
    private Type arrayType;
	
	/**
	 * Construye una variable anonima.
	 * 
	 * @param line la línea donde se usa la variable.
	 */
	public Var(String line) {
		// An anonymous variable has the empty name and no indexes; getType reports it and toJava
		// asserts it is never generated.
		this(true, "", null, null, line);
	}
	
	/**
	 * Construye una variable con el nombre dado.
	 * 
	 * @param name el nombre de la variable.
	 * @param line la línea donde se encuentra la variable.
	 */
	public Var(String name, String line) {
		this(false, name, null, null, line);
	}

	/**
	 * @param name
	 * @param type
	 * @param line la línea donde se encuentra la variable.
	 */
	public Var(String name, Type type, String line) {
		this(false, name, null, type, line);
	}
	
	/**
	 * Construye una variable con el nombre dado y los índices de un arreglo.
	 * 
	 * @param name el nombre de la variable.
	 * @param arrayArgs los argumentos del nombre del arreglo.
	 * @param line la línea donde se encuentra la variable.
	 */
	public Var(String name,	List<Expr> arrayArgs, String line) {
		this(false, name, arrayArgs, null, line);
	}	
	
	/**
	 * Construye una variable con el nombre, los índices y el tipo dados.
	 */
	public Var(String name,	List<Expr> arrayArgs, Type type, String line) {
		this(false, name, arrayArgs, type, line);
	}	
	
	/**
	 * Construye una variable con el nombre dado.
	 * 
	 * @param anonymous indica si es una variable anonima.
	 * @param name el nombre de la variable.
	 * @param arrayArgs
	 * @param type
	 * @param line la línea donde se encuentra la variable.
	 */
	public Var(boolean anonymous, String name,	List<Expr> arrayArgs, Type type, String line) {
		this.anonymous = anonymous;
		this.name = name;
		// The list is stored as given, not copied; addArrayExpr later adds to that same list.
		this.arrayArg = arrayArgs;
		this.type = type;
		this.line = line;
	}	

	/** Retorna el nombre de la variable
	 * 
	 * @return El nombre de la variable.
	 */
	public String getName() {
		return name;
	}

    /** Retorna el argumento que va en la posición i.
     * 
     * @return El código del argumento
     */
    public Expr getArrayArg(int i) {
    	// Null when there are no indexes or i is out of range.
    	return arrayArg != null && 0 <= i && i < arrayArg.size()? arrayArg.get(i) : null;
    }
    
	/** Retorna el argumento del arreglo
	 * 
	 * @return El código del argumento
	 */
	public List<Expr> getArrayArg() {
		return arrayArg;
	}
    
	/** Retorna el número de índices del arreglo
	 * 
	 * @return El número de índices, o 0 si no es un arreglo.
	 */
	public int getArrayArgLevel() {
		return arrayArg == null? 0: arrayArg.size();
	}
    
	/** Retorna el código Java correspondiente
		 * 
		 * @param nest nivel de indentación
		 * @param vars
		 * 
		 * @return El código Java
		 */
	@Override
    public String toJava(int nest, Map<String,Decl.TyKind> vars) {
        // Requires name to have an entry in vars; without -ea the asserts are skipped and a
        // missing entry fails at tk.getKind().
        assert !anonymous: "Var -- Error interno -- no deber\u00eda haber variables an\u00f3nimas fuera de los patrones";
        String res = name;
        Decl.TyKind tk = vars.get(name);
        assert tk != null: "Var -- Error interno -- variable " + name + " sin tipo";
        // Kinds 2 and 6 get "_", kind 7 is qualified by its type, all others get "GCL_"; a kind 7
        // x of type T becomes T + "._x", without T's type arguments.
        if (tk.getKind() == 2 || tk.getKind() == 6) {
            res = "_" + res;
        } else if (tk.getKind() == 7) {
            res = ((Type.Con) tk.getType()).getName() + "._" + res;
        } else {
            res = "GCL_" + res;
        }
        // Each index is appended in order, generated one nesting step of 2 deeper.
        if (arrayArg != null) {
            for (Expr a: arrayArg) {
                res += "[" + a.toJava(nest + 2, vars) + "]";
            }
        }
		return res;
	}

	
	
	/**
	 * Reemplaza cada índice por una variable auxiliar _idxN y agrega
	 * la expresión original del índice a idx.
	 */
	@Override
	public Expr simplifyIndexes(List<Expr> idx) {
		if (arrayArg == null) {
			return this;
		}
		List<Expr> newArrayArg = new ArrayList<>();
		for (Expr a: arrayArg) {
			// The name is taken from idx.size() before the index is added, so numbering continues
			// across calls sharing idx: with one entry already in idx, a[i][j] becomes
			// a[_idx1][_idx2] and idx gains i and j.
			newArrayArg.add(new Var("_idx" + idx.size(), Type.INT_TYPE, line));
			idx.add(a);
		}
		// The new Var leaves type and arrayType unset, so both are copied by hand.
		Var v = new Var(name, newArrayArg, line);
		v.type = type;
		v.arrayType = arrayType;
		return v;
	}
	
	/** Retorna el nombre de la variable.
	 * 
	 * @return El nombre de la variable.
	 */
	private String getGclName() {
		// For example "_ini_x" is shown as "x'".
		return name.startsWith("_ini_")? name.substring(5) + "'": name; // Si la variable es una auxiliar generada por la palabra reservada ini, simplemente quitar _ini_ del principio, y agregar '.
	}

	
	/** Retorna la representación de la variable con sus índices.
	 * 
	 * @return la representación de la variable
	 */
    @Override
	public String toString() {
	    String res = getGclName();
	    if (arrayArg != null) {
            for (Expr a: arrayArg) {
	            res += "[" + a + "]";
	        }
	    }
		return res;
	}
	
	/** Retorna la representación de la variable indentada.
	 * 
	 * @return la representación de la variable
	 */
	@Override
	public IndentedBuffer toIndentedString(IndentedBuffer buff) {
        return toIndentedString(buff, arrayArg, getGclName() + "[","][", "]", getGclName());
	}
	
    /** Agregar una dimensión al arreglo
     * 
     * @param arg la expresión con el índice
     */
    public void addArrayExpr(Expr arg) {
        // Created on first use, so a Var built without indexes becomes indexed here.
        if (arrayArg == null) {
            arrayArg = new ArrayList<>();
        }
        arrayArg.add(arg);
    }

    /** Retorna la línea donde está la variable.
     * 
     * @return la línea donde está la variable
     */
    public String getLine() {
    	return line;
    }


	@Override
	public boolean equals(Object o) {
	    try {
	    	Var v = (Var) o;
	    	// Only name and indexes are compared; type, line and anonymity are ignored, so two
	    	// anonymous Vars without indexes are equal. A null or non-Var argument gives false
	    	// through the catch.
	    	if (!name.equals(v.name)) return false;
	    	if (getArrayArgLevel() != v.getArrayArgLevel()) return false;
	    	for (int i = getArrayArgLevel()-1; i >= 0; i--) {
	    		if (!getArrayArg(i).equals(v.getArrayArg(i))) {
	    			return false;
	    		}
	    	}
	    	return true;
    	} catch (Exception ex) {
    		return false;
    	}
	}

	@Override
	public boolean isConst() {
	    return constant;
	}

	
	@Override
    public Type getType(Map<String,List<Signature>> operators, Map<String,Decl.TyKind> vars, List<String> typeErrors) {
	    // The error is recorded but checking goes on.
	    if (anonymous) {
	        typeErrors.add(Syntax.getString("msg.varError.anon")
	                .replaceFirst("__line__", line));
	    }
		if (arrayArg != null) {
			for (Expr a: arrayArg) { 
				a.checkIntType(operators, vars, typeErrors, line);
			}
		}
        Decl.TyKind tk = vars.get(name);
        if (tk == null) {
            // A name absent from vars takes the type of the first operator signature that the
            // zero-argument wildcard signature is not compatible with; if none qualifies, the
            // undefined-variable error follows and the type is the wildcard.
            List signatures = operators.get(name);
            if (signatures != null) {
                Signature sig = new Signature(Type.WILDCARD_TYPE, new ArrayList());
                for (Iterator it = signatures.iterator(); it.hasNext();) {
                    Signature sig1 = (Signature) it.next();
                    if (!sig.isCompatibleWith(sig1)) {
                        type = sig1.getType();
                        return type;
                    }
                }
            } 
            typeErrors.add(Syntax.getString("msg.varError")
                            .replaceFirst("__line__", line)
                            .replaceFirst("__name__", toString()));
            type = Type.WILDCARD_TYPE;
            return type;
        }
		type = tk.getType();
        // Kinds 7, -1 and 8 make the variable constant; isAssignable rejects the same kinds.
        constant = (tk.getKind() == 7 || tk.getKind() == -1 || tk.getKind() == 8);
		if (arrayArg != null && type instanceof Type.Array) {
	        // arrayType keeps the full array type while type becomes the base; a[i] on a level-2
	        // array reports a level error but is still typed as the base.
	        arrayType = type;
			Type.Array ty = (Type.Array) type;
			if (arrayArg.size() != ty.getLevel()) {
		        typeErrors.add(Syntax.getString("msg.varError.ArrayLev")
		                        .replaceFirst("__line__", line)
		                        .replaceFirst("__var__", toString()));
			}
			type = ty.getBase();
		}
		return type;
	}
	
	@Override
    public void checkPatternType(Type ty, Map<String,List<Signature>> operators, Map<String,Decl.TyKind> vars, List<String> typeErrors, String line) {
	    // Anonymous variables accept any pattern type without touching vars.
	    if (!anonymous) {
            List sigs = operators.get(name);
            if (sigs == null) { 
                Decl.TyKind tk = vars.get(name);
                if (tk == null) {
                    // A fresh name is bound in vars as kind 1 with the pattern type, so this check
                    // changes vars.
                    vars.put(name, new Decl.TyKind(1, ty));
                    type = ty;
                    return;
                } else {
                    typeErrors.add(Syntax.getString("msg.varError.doubleDef")
                                    .replaceFirst("__name__", name)
                                    .replaceFirst("__line__", line));
		    		// A repeated name is reported, then rebound to the newest type, and the
		    		// pattern gets the wildcard type.
		    		vars.put(name, new Decl.TyKind(1, ty));
                    type = Type.WILDCARD_TYPE;
                    return;
                }
            } else {
                // An operator name in a pattern must have a single signature with the expected
                // type and no arguments.
                assert sigs.size() == 1: "expr.Op. Error interno. Constructor doblemente definido.";
                Signature sig = (Signature) sigs.get(0);
                // A generic constructor is instantiated at the type of the matched expression.
                Map<String, Type> sub = new HashMap<String, Type>();
                try {
                    sig.getType().filters(ty, sub);
                    sig = sig.substituteType(sub);
                } catch (Type.TypeException te) { }
                if (!ty.equals(sig.getType())) {
                    typeErrors.add(Syntax.getString("msg.tyError")
                                    .replaceFirst("__line__", line)
                                    .replaceFirst("__tyExpr__", ty.toString())
                                    .replaceFirst("__tyOther__", sig.getType().toString())
                                    .replaceFirst("__expr__", toString()));
                    type = Type.WILDCARD_TYPE;
                    return;
                } else if (sig.getArgs().size() > 0) {
	                typeErrors.add(Syntax.getString("msg.patError.wrongArgs")
                                    .replaceFirst("__line__", line)
                                    .replaceFirst("__cons__", name)
	                                .replaceFirst("__pat__", toString()));	
                    type = Type.WILDCARD_TYPE;
                    return;
                }
            }
	    }
        type = ty;
	}

	/** Notifica si una variable puede utilizarse como lugar en
	 * una sentencia de asignación, verificando que exista.  
	 * 
	 * @return true si es compatible.
	 */
	@Override
	public boolean isAssignable(Map<String, Decl.TyKind> vars, List<String> typeErrors) {
		if (anonymous) {
			return false;
		}
		Decl.TyKind tk = vars.get(name);
		// Names not in vars and kinds -1, 7 and 8 can never be assigned.
		if (tk == null || tk.getKind() == -1 || tk.getKind() == 7 || tk.getKind() == 8) {	
			return false;
		} 
		if (tk.getType() instanceof Type.Array) {
			// An array needs one index per level: for a level-2 array a[i][j] passes, a[i] and a
			// fail. A non-array passes only without indexes.
			return ((Type.Array) tk.getType()).getLevel() == getArrayArgLevel();
		}
		return getArrayArgLevel() == 0;
	}
	
	@Override
	public void checkRecursion(String fncName, Closure<String,String> calls) {
		if (arrayArg != null) {
			Expr.checkRecursion(arrayArg, fncName, calls);
		}
	}
	

	/** Indica si la variable es anónima.
	 * 
	 * @return true si es anónima, false en otro caso.
	 */
	public boolean isAnonymous() {
		return anonymous;
	}
	
	/**
	 * Aplica los índices args a la expresión e: si es una variable se
	 * construye una variable indexada, si no, un acceso a arreglo.
	 */
	public Expr simplifyVar(Expr e, List<Expr> args, Type type, String line) {
		if (e instanceof Var) {
			Var v = (Var) e;
			// Only the name of e is kept; its own indexes are dropped and the type is left unset.
			return new Var(v.getName(), args, line);
		}
		return new ASubs(e, args, type, line);
	}

	
    /** {@inheritDoc}
     */
    @Override
    public Expr subst(String[] var, Expr[] exp) throws IdentityException {
		if (arrayArg == null) {
	        // Scanning from the end stops at the first match, so the last matching entry in var
	        // wins.
	        for (int i = var.length-1; i >= 0; i--) {
	            if (name.equals(var[i])) {
	                return exp[i];
	            }
	        }
		} else {
			List<Expr> args = new ArrayList<>();
			boolean changed = false;
			Expr a = null;
	        // This scan does not stop at a match, so the earliest matching entry in var wins.
	        for (int i = var.length-1; i >= 0; i--) {
	            if (name.equals(var[i])) {
	                a = exp[i];
	            }
	        }
			// Indexes are substituted whether or not the name itself is replaced.
			for (Expr e: arrayArg) {
				try {
					e = e.subst(var, exp);
					changed = true;
				} catch (IdentityException ex) {}
				args.add(e);
			}
			if (a != null) {
				return simplifyVar(a, args, type, line);
			} else if (changed && a == null) {
				Var v = new Var(anonymous, name, args, type, line);
				v.arrayType = arrayType;
				return v;
			}
		}
        // Reached only when neither the name nor any index changed.
        throw IdentityException.I;
    }

    /** {@inheritDoc}
     */
	@Override
    public Expr def() {
	    return Definition.defVar(this);
	}
    
    /** {@inheritDoc}
     */
    @Override
    public Expr repl(Expr term, Expr replacement) throws IdentityException {
        // The whole variable is matched first; after that only the indexes can change, never the
        // name.
        if (equals(term)) {
            return replacement;
        } else if (arrayArg != null) {
			List<Expr> args = new ArrayList<>();
			boolean changed = false;
			for (Expr e: arrayArg) {
				try {
					e = e.repl(term, replacement);
					changed = true;
				} catch (IdentityException ex) {}
				args.add(e);
			}
			if (changed) {
				Var v = new Var(anonymous, name, args, type, line);
				v.arrayType = arrayType;
				return v;
			}
        }
        throw IdentityException.I;
    }
    
    /** {@inheritDoc}
     */
    @Override
    public void freeVars(Map<String,Object> vars) {
        // Anonymous variables have an empty name and are skipped; a name already present keeps its
        // first entry.
        if (name.length() != 0 && vars.get(name) == null) {
        	Type ty = type;
        	if (arrayArg != null && arrayType != null) {
        		// An indexed array is recorded with one level per index, so a[i][j] over int gives
        		// new Type.Array(2, int type).
        		ty = new Type.Array(arrayArg.size(), ty);
        	}
            vars.put(name, ty);
        }
        if (arrayArg != null) {
            for (Expr a: arrayArg) {
                a.freeVars(vars);
            }
        }
    }

	/**
	 * @return el tipo arreglo de la variable, si es un arreglo indexado.
	 */
	public Type getArrayType() {
		return arrayType;
	}

	/** Clase que representa variables especiales que reemplazan construcciones
	 * en el código.
	 *
	 */
	public static class SpecVar extends Var {

		/** Expresión que es el reemplazo de esta variable especial.
		 * 
		 */
		protected final Expr value;
		
		
		/**
		 * @param name el nombre de la variable especial.
		 * @param value la expresión que reemplaza.
		 */
		public SpecVar(String name, Expr value) {
			// Built with an empty line and no indexes.
			super(name, "");
			this.value = value;
		}

		/**
		 * @return la expresión que reemplaza esta variable especial.
		 */
		public Expr getValue() {
			return value;
		}

		/** { @inheritDoc }
	     */
	    @Override
	    public void freeVars(Map<String,Object> vars) {
	        if (vars.get(name) == null) {
	            // The map gets the replacement expression instead of a type, so its values may be
	            // Types or Exprs; indexes are not visited.
	            vars.put(name, value); 
	        }
	    }
	}
	
}
