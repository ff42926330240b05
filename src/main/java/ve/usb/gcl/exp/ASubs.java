package ve.usb.gcl.exp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;
import ve.usb.util.IndentedBuffer;

/**
 * Una asignación sobre una lista de arreglos anidada.
 */
public class ASubs extends Expr {

	/**
	 * la línea del programa donde aparece esta sustitución.
	 */
	private String line;

	/**
	 * expresión que funciona como el nombre de un arreglo anidado.
	 */
	private Expr exp;

	/**
	 * valores a sustituir en la casilla indicada.
	 */
	private Expr[] repl;

	/**
	 * casilla donde se hará la sustitución..
	 */
	private Expr[] index;

	/**
	 * Extra access indices applied after the update. Null means none, and getArrayArgLevel then
	 * returns 0.
	 */
	private List<Expr> arrayArg;

	private Type arrayType;

	/**
	 * Construye una acción que sustituye varias posiciones de una lista de
	 * arreglos anidados a la vez.
	 */
	public ASubs(Expr exp, Expr[] index, Expr[] repl, String line) {
		// index and repl are parallel: repl[i] goes to position index[i]. This is checked only
		// when assertions are enabled.
		assert index != null && repl != null && index.length == repl.length : "Internal error: Wrong ASubs";

		this.exp = exp;
		this.index = index;
		this.repl = repl;

		this.line = line;
	}

	/**
	 * Construye una acción que sustituye varias posiciones de una lista de
	 * arreglos anidados a la vez asignando el tipo.
	 */
	public ASubs(Expr exp, Expr[] index, Expr[] repl, Type type,
			Type arrayType, String line) {
		this(exp, index, repl, line);

		this.type = type;
		this.arrayType = arrayType;
	}

	/**
	 * Construye una acción que sustituye una posición en un lista de arreglo.
	 */
	public ASubs(Expr exp, Expr index, Expr repl, Type type, Type arrayType,
			String line) {
		this(exp, new Expr[] { index }, new Expr[] { repl }, line);

		this.type = type;
		this.arrayType = arrayType;
	}

	/**
	 * Crea un ASubs a partir de otro proporcionando los primeros indices.
	 */
	public ASubs(ASubs a, List<Expr> arrayArg) {
		// Shares the index and repl arrays of a, and only arrayArg is replaced.
		this(a.exp, a.index, a.repl, a.line);

		this.arrayArg = arrayArg;
		this.type = a.type;
		this.arrayType = a.arrayType;
	}

	/**
	 * Construye una expresión que accede a un elemento de un array por medio de
	 * los indices.
	 * 
	 */
	public ASubs(Expr base, List<Expr> arrayArg, Type type, String line) {
		// A pure access with no updated positions. The array type is inherited only from a Var or
		// ASubs base and stays null otherwise.
		this(base, new Expr[0], new Expr[0], line);

		this.arrayArg = arrayArg;
		this.type = type;
		if (base instanceof Var) {
			this.arrayType = ((Var) base).getArrayType();
		} else if (base instanceof ASubs) {
			this.arrayType = ((ASubs) base).getArrayType();
		}
	}

	/**
	 * Construye una acción que sustituye varias posiciones de una lista de
	 * arreglos anidados a la vez asignando el tipo.
	 */
	public ASubs(Expr exp, int[] index, Expr[] repl, Type type,
			Type arrayType, String line) {
		assert index != null && repl != null && index.length == repl.length : "Internal error: Wrong ASubs";

		this.exp = exp;

		// Integer positions are wrapped as Int literals so the rest of the class sees only
		// expressions.
		this.index = new Expr[index.length];
		for (int i = 0; i < index.length; i++) {
			this.index[i] = new Int(index[i] + "");
		}

		this.repl = repl;

		this.line = line;

		this.type = type;
		this.arrayType = arrayType;
	}

	/**
	 * Construye una asignación con dimensiones fijas y variables.
	 */
	public ASubs(Expr exp, Expr[] index, Expr[] repl, List<Expr> arrayArg,
			Type type, Type arrayType, String line) {
		this(exp, index, repl, type, arrayType, line);

		this.arrayArg = arrayArg;
	}

	/**
	 * No genera código JavaTM para la sustitución sobre una lista de arreglos.
	 * 
	 * @param nest
	 *            la cantidad de espacios de indentación para el código.
	 * @param decl
	 *            la lista de las declaraciones de variables.
	 * @return una cadena vacía.
	 */
	public String toJava(int nest, Map<String, Decl.TyKind> decl) {
		// This node emits no Java code of its own.
		return "";
	}

	/**
	 * Devuelve la notación GCL de la sustitución sobre una secuencia.
	 * 
	 * @return la notación GCL de la sustitución sobre una secuencia.
	 */
	public String toString() {
		// Prints for example "a[1:x, 2:y][i]": the updates in one bracket, then one bracket per
		// access index.
		StringBuffer buff = new StringBuffer();

		buff.append(exp.toString());
		if (index.length > 0) {
			buff.append('[');
			for (int i = 0; i < index.length; i++) {
				if (i > 0)
					buff.append(", ");
				buff.append(index[i]).append(':').append(repl[i]);
			}
			buff.append("]");
		}

		if (this.arrayArg != null) {
			for (Expr arg : this.arrayArg)
				buff.append("[").append(arg.toString()).append("]");
		}

		return buff.toString();
	}

	/**
	 * En la secuencia de caracteres colocados en un buffer con indentación de
	 * expresiones, agrega la notación GCL de la sustitución sobre una lista de
	 * arreglos.
	 * 
	 * @param buff
	 *            el buffer donde se irá construyendo la string con los nuevos
	 *            caracteres.
	 * 
	 * @return la secuencia de caracteres colocada en un buffer con indentación
	 *         de expresiones con la notación GCL de la sustitución sobre una
	 *         lista de arreglos.
	 */
	public IndentedBuffer toIndentedString(IndentedBuffer buff) {
		buff.openLevel("", "", "", "");

		exp.toIndentedString(buff);
		if (index.length > 0) {
			buff.openLevel("[", ", ", "]", "");
			for (int i = 0; i < index.length; i++) {
				buff.openLevel("", ":", "", "");
				index[i].toIndentedString(buff);
				repl[i].toIndentedString(buff).closeLevel();
			}
			buff.closeLevel();
		}
		if (this.arrayArg != null) {
			toIndentedString(buff, this.arrayArg, "[", "][", "]", "");
		}
		return buff.closeLevel();
	}

	/**
	 * Compara por igualdad de forma.
	 * 
	 * @param o
	 *            otra expresión para ser comparada.
	 * @return {@code true} si las dos expresiones son de la misma forma.
	 */
	public boolean equals(Object o) {
		try {
			// A null or non-ASubs argument ends in the catch and yields false.
			ASubs e = (ASubs) o;

			if (!this.exp.equals(e.exp))
				return false;

			if (index.length != e.index.length)
				return false;
			for (int i = index.length - 1; i >= 0; i--) {
				if (!index[i].equals(e.index[i]))
					return false;
			}

			if (repl.length != e.repl.length)
				return false;
			for (int i = repl.length - 1; i >= 0; i--) {
				if (!repl[i].equals(e.repl[i]))
					return false;
			}

			if (this.getArrayArgLevel() != e.getArrayArgLevel())
				return false;
			for (int i = this.getArrayArgLevel() - 1; i >= 0; i--) {
				if (!this.getArrayArg(i).equals(e.getArrayArg(i)))
					return false;
			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Devuelve el tipo de la secuencia.
	 * 
	 * @param operators
	 *            lista de los operadores básicos existentes
	 * @param vars
	 *            lista de las variables definidas en la función
	 * @param typeErrors
	 *            errores de tipo
	 * @return el tipo de la secuencia
	 */
	public Type getType(Map<String, List<Signature>> operators,
			Map<String, Decl.TyKind> vars, List<String> typeErrors) {
		// The result is the type of the base, not of its elements. When the base is not an array,
		// the error is recorded and the first replacement's type serves as the element type for
		// checking the rest.
		type = exp.getType(operators, vars, typeErrors);
		Type ty = null;
		if (!(type instanceof Type.Array)) {
			typeErrors.add(Syntax.getString("msg.expShouldBeArray")
					.replaceFirst("__line__", line).replaceFirst("__exp__",
							exp.toString()));
		} else {
			ty = ((Type.Array) type).getBase();
		}

		for (int i = 0; i < repl.length; i++) {
			index[i].checkType(Type.INT_TYPE, operators, vars, typeErrors, line);
			if (ty == null) {
				ty = repl[i].getType(operators, vars, typeErrors);
			} else {
				repl[i].checkType(ty, operators, vars, typeErrors, line);
			}
		}

		if (this.arrayArg != null) {
			for (Expr arg : this.arrayArg)
				arg.checkIntType(operators, vars, typeErrors, line);
		}

		return type;
	}

	/**
	 * Devuelve la línea donde aparece la sustitución.
	 * 
	 * @return la línea donde aparece la sustitución.
	 */
	public String getLine() {
		return line;
	}

	/**
	 * Averiguar si se ha definido o no la función. Definir o no la función.
	 * 
	 * @param fncName
	 *            nombre de la función que se está analizando.
	 * @param fnc
	 *            estructura que guarda las funciones y sus llamados.
	 */
	public void checkRecursion(String fncName, Closure<String, String> fnc) {
		exp.checkRecursion(fncName, fnc);
		Expr.checkRecursion(index, fncName, fnc);
		Expr.checkRecursion(repl, fncName, fnc);
		if (this.arrayArg != null)
			Expr.checkRecursion(this.arrayArg, fncName, fnc);
	}

	/**
	 * Reemplazando x por e.
	 * 
	 * @param x
	 *            lista de nombres de las variables que serán sustituidas
	 *            simultáneamente.
	 * @param e
	 *            lista de expresiones que reemplazarán las variables que
	 *            denotan.
	 * @return la acción sustituyendo la variable en su cuerpo e hijos.
	 * @exception IdentityException
	 *                si no es posible sustituir ninguna variable.
	 */
	public Expr subst(String x[], Expr[] e) throws IdentityException {
		Expr newExp = null;

		Expr[] newRepl = new Expr[this.repl.length];
		Expr[] newIndex = new Expr[this.index.length];

		boolean changed = false;
		try {
			newExp = this.exp.subst(x, e);
			changed = true;
		} catch (Exception ex) {
			newExp = this.exp;
		}
		// Any child that substitutes marks the whole node changed, and the others are reused as
		// they are. Failures in exp, index or repl are caught as any Exception, while arrayArg
		// entries catch only IdentityException.
		for (int i = this.repl.length - 1; i >= 0; i--) {
			try {
				newIndex[i] = this.index[i].subst(x, e);
				changed = true;
			} catch (Exception ex) {
				newIndex[i] = this.index[i];
			}
			try {
				newRepl[i] = this.repl[i].subst(x, e);
				changed = true;
			} catch (Exception ex) {
				newRepl[i] = this.repl[i];
			}
		}

		List<Expr> args = null;
		if (this.arrayArg != null) {
			args = new ArrayList<Expr>();

			for (Expr e1 : this.arrayArg) {
				try {
					e1 = e1.subst(x, e);
					changed = true;
				} catch (IdentityException ex) {
				}
				args.add(e1);
			}
		}

		// Throws IdentityException only when no child changed, so the caller keeps this node.
		if (changed)
			return new ASubs(newExp, newIndex, newRepl, args, this.type,
					this.arrayType, this.line);
		else
			throw IdentityException.I;
	}

	/**
	 * Reemplaza una subexpresión en la acción por otra expresión.
	 * 
	 * @param t
	 *            expresión a ser evaluada.
	 * @param p
	 *            expresión que reemplaza a t en las expresiones hijas.
	 * @return la acción resultante de reemplazar una expresión por otra.
	 * @exception IdentityException
	 *                si la subexpresión no pudo ser reemplazada.
	 */
	public Expr repl(Expr t, Expr p) throws IdentityException {
		// si son iguales se sustituye por p, sino se busca en las posibles
		// subexpresiones .
		if (this.equals(t))
			return p;

		// Reached only when this node as a whole does not match t, since a full match has already
		// returned p.
		Expr newExp = null;

		Expr[] newRepl = new Expr[this.repl.length];
		Expr[] newIndex = new Expr[this.index.length];

		boolean changed = false;
		try {
			newExp = this.exp.repl(t, p);
			changed = true;
		} catch (Exception ex) {
			newExp = this.exp;
		}
		for (int i = this.repl.length - 1; i >= 0; i--) {
			try {
				newIndex[i] = this.index[i].repl(t, p);
				changed = true;
			} catch (Exception ex) {
				newIndex[i] = this.index[i];
			}
			try {
				newRepl[i] = this.repl[i].repl(t, p);
				changed = true;
			} catch (Exception ex) {
				newRepl[i] = this.repl[i];
			}
		}

		List<Expr> args = null;
		if (this.arrayArg != null) {
			args = new ArrayList<Expr>();

			for (Expr e1 : this.arrayArg) {
				try {
					e1 = e1.repl(t, p);
					changed = true;
				} catch (IdentityException ex) {
				}
				args.add(e1);
			}
		}

		if (changed)
			return new ASubs(newExp, newIndex, newRepl, args, this.type,
					this.arrayType, this.line);
		else
			throw IdentityException.I;
	}

	/**
	 * Devuelve la lista de variables libres para las acciones.
	 * 
	 * @param vars
	 *            lista de variables libres que existen en la acción con sus
	 *            tipos correspondientes (se devuelve en este parametro).
	 */
	public void freeVars(Map<String, Object> vars) {
		exp.freeVars(vars);

		Type ty = this.type;

		if (this.arrayArg != null) {
			if (this.arrayType != null) {
				ty = this.arrayType;
				// Size expressions of the declared array type count as free variables of the
				// access.
				Expr tyArgs[] = ((Type.Array) ty).getArg();

				if (tyArgs != null) {
					for (Expr ta : tyArgs) {
						if (ta != null)
							ta.freeVars(vars);
					}
				}
			} else {
				ty = new Type.Array(this.arrayArg.size(), ty);
			}

			for (Expr e : this.arrayArg)
				e.freeVars(vars);
		}

		for (int i = index.length - 1; i >= 0; i--) {
			index[i].freeVars(vars);
			repl[i].freeVars(vars);
		}
	}

	/**
	 * Devuelve la expresión donde la secuencia es segura.
	 * 
	 * @return la expresión donde la secuencia es segura.
	 */
	public Expr def() {
		// Holds when the base is defined, the updated positions are pairwise distinct, every new
		// value is defined and every access index is defined and in range. Example: indices i, j,
		// k add i != j, i != k and j != k.
		Expr e = exp.def();
		Expr z = Int.ZERO;
		for (int i = 0; i < index.length - 1; i++) {
			for (int j = i + 1; j < index.length; j++) {
				e = Op.conjunction(e, Op.neq(index[i], index[j], line), line);
			}

		}

		for (Expr r : repl) {
			e = Op.conjunction(e, r.def(), line);
		}

		int n = this.getArrayArgLevel();
		for (int i = 0; i < n; i++) {
			Expr b = this.getArrayArg(i);
			Expr c = null;

			// The upper bound is the i-th size of the declared array type. Without one, the length
			// of this expression at dimension i is used. Example: declared sizes (n, m) and access
			// indices a, b add 0 <= a < n and 0 <= b < m.
			if (arrayType != null && this.arrayType instanceof Type.Array) {
				c = ((Type.Array) this.arrayType).getArg(i);
			} else {
				c = Op.length(this, i);
			}

			e = Op.conjunction(
					e,
					Op.conjunction(
							this.getArrayArg(i).def(),
							Op.conjunction(Op.le(Int.ZERO, b, line), Op.lt(b,
									c, line), line), line), line);
		}

		return e;
	}

	/**
	 * Devuelve la expresión donde la secuencia es usada.
	 * 
	 * @return la expresión donde se usará la secuencia.
	 */
	public Expr getExp() {
		return exp;
	}

	public Expr getRepl(int index) {
		return repl[index];
	}

	public Expr[] getRepl() {
		return repl;
	}

	public Expr getIndex(int index) {
		return this.index[index];
	}

	public Expr[] getIndex() {
		return this.index;
	}

	public Expr getArrayArg(int index) {
		// A missing or out-of-range index gives null instead of throwing.
		return this.arrayArg == null || 0 > index || index >= this.arrayArg.size() ? null
				: this.arrayArg.get(index);
	}

	public int getArrayArgLevel() {
		return this.arrayArg == null ? 0 : this.arrayArg.size();
	}

	public Type getArrayType() {
		return this.arrayType;
	}

}
