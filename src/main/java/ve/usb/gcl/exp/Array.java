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
 * Un arreglo o un conjunto.
 * 
 * <pre>
 * b ::= [e_1, ..., e_n] | {e_1, ..., e_n}
 * </pre>
 */
public class Array extends Expr {

	/**
	 * elementos del arreglo.
	 */
	protected final Expr[] element;

	/**
	 * información sobre la línea donde este arreglo fue definido.
	 */
	protected final String line;

	/**
	 * determina si el arreglo es en realidad un Conjunto.
	 */
	private boolean set = false;

	/**
	 * nombre del tipo del arreglo en Java.
	 */
	protected final String typeName;

	// ---------------------------------------------------------------

	/**
	 * Constructor de Array.
	 * 
	 * @param element
	 *            la lista de elementos que forman el arreglo.
	 * @param type
	 *            el tipo del arreglo.
	 * @param line
	 *            línea donde se define el arreglo.
	 */
	public Array(List<Expr> element, Type type, String line) {

		// Elements are copied into a new array. A null or empty list gives a zero-length array.
		if (element != null && element.size() > 0) {
			this.element = new Expr[element.size()];
			element.toArray(this.element);
		} else {
			this.element = new Expr[0];
		}

		this.type = type;
		// typeName is not derived from the type in this constructor.
		this.typeName = "><type not provided, internal error><";
		this.line = line;
	}

	/**
	 * Constructor de Array.
	 * 
	 * @param element
	 *            la lista de elementos que forman el arreglo.
	 * @param typeName
	 *            el nombre del elemento en Java.
	 * @param line
	 *            línea donde se define el arreglo.
	 */
	public Array(List<Expr> element, String typeName, String line) {

		if (element != null && element.size() > 0) {
			this.element = new Expr[element.size()];
			element.toArray(this.element);
		} else {
			this.element = new Expr[0];
		}

		this.typeName = typeName;
		this.line = line;
	}

	// ---------------------------------------------------------------

	/**
	 * Constructor de Array.
	 * 
	 * @param element
	 *            la lista de elementos que forman el arreglo.
	 * @param line
	 *            línea donde se define el arreglo.
	 */
	public Array(List<Expr> element, String line) {
		// Without a type name the element type name is "int".
		this(element, "int", line);
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve la expresión que está en la posición <index>.
	 * 
	 * @param index
	 *            posición del elemento.
	 * @return la expresión que está en la posición <index>.
	 */
	public Expr getElement(int index) {
		return element[index];
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve los elementos que forman el arreglo.
	 * 
	 * @return lista de elementos.
	 */
	public Expr[] getElement() {
		return element;
	}

	/**
	 * El equivalente en JavaTM del arreglo, es otro arreglo JavaTM, o un
	 * conjunto de JavaTM si es un conjunto GCL. Para obtener el código del
	 * arreglo, se irán colocando los elementos separados por una coma entre sí.
	 * 
	 * @param nest
	 *            profundad de anidamiento del código (para el buen formato).
	 * @param map
	 *            información de las variables actualmente vivas
	 */
	public String toJava(int nest, Map<String, Decl.TyKind> map) {
		if (this.set) {
			// A set becomes a call to GclLib.__create over an int array of its members.
			return Syntax.toJava(nest, this.element,
					"GclLib.__create(new int[] {", ",", "})",
					"__create(new int[] {})", map, false);
		} else {
			// Uses this.type, which only the type-taking constructor or getType sets. typeName
			// plays no part here.
			return Syntax.toJava(nest, this.element, "new " + this.type.toJava() + " {", ",",
					"}", "{}", map, false);
		}
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve la representación del arreglo en GCL se encierran los elementos
	 * entre corchetes.
	 * 
	 * @return una representación del arreglo en notación GCL.
	 */
	public String toString() {
		return this.set ? Syntax.toString(element, "{", ",", "}", "{}")
				: Syntax.toString(element, "[", ",", "]", "[]");
	}

	// ---------------------------------------------------------------

	/**
	 * En la secuencia de caracteres colocados en un buffer con indentación de
	 * expresiones, agrega el arreglo GCL escrito con corchetes.
	 * 
	 * @param buff
	 *            el buffer donde se irá construyendo la string con los nuevos
	 *            caracteres.
	 * 
	 * @return la secuencia de caracteres colocada en un buffer con indentación
	 *         de expresiones con la representación del arreglo.
	 */
	public IndentedBuffer toIndentedString(IndentedBuffer buff) {
		if (this.set) {
			buff.openLevel("{", ", ", "}", "{}");
		} else {
			buff.openLevel("[", ", ", "]", "[]");
		}

		for (Expr e : element)
			e.toIndentedString(buff);

		buff.closeLevel();

		return buff;
	}

	// ---------------------------------------------------------------

	/**
	 * Compara por igualdad exacta.
	 * 
	 * @param o
	 *            otra expresión para ser comparada.
	 * @return {@code true} si las dos expresiones son lo mismos.
	 */
	public boolean equals(Object o) {
		try {
			// Ignores the set flag and the type, so [1,2] and {1,2} compare equal. A null or
			// non-Array argument gives false through the catch.
			Array e = (Array) o;

			if (element.length != e.element.length)
				return false;

			for (int i = element.length - 1; i >= 0; i--) {
				if (!element[i].equals(e.element[i]))
					return false;
			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve el tipo en lenguaje GCL del arreglo. Si el arreglo es un
	 * conjunto, el tipo es un Conjunto.
	 * 
	 * @param operators
	 *            lista de los operadores básicos existentes.
	 * @param vars
	 *            lista de las variables definidas en la función.
	 * @param typeErrors
	 *            lista de los errores de tipos.
	 * @return el tipo de la expresión.
	 */
	public Type getType(Map<String, List<Signature>> operators,
			Map<String, Decl.TyKind> vars, List<String> typeErrors) {

		if (this.set) {
			// Set members must be int, and the result is SET_TYPE whatever the elements are.
			for (Expr e : element)
				e.checkIntType(operators, vars, typeErrors, line);

			this.type = Type.SET_TYPE;
		} else {
			this.type = Type.WILDCARD_TYPE;

			// The first element fixes the element type, and every element, the first included, is
			// checked against it. An empty array keeps WILDCARD_TYPE, so [] types as Array(1,
			// WILDCARD_TYPE).
			if (element.length > 0)
				this.type = element[0].getType(operators, vars, typeErrors);

			for (Expr e : element)
				e.checkType(this.type, operators, vars, typeErrors, line);

			// Nesting raises the level instead of wrapping the type. Elements of type Array(1,
			// int) give Array(2, int), as in [[1,2],[3]].
			if (this.type instanceof Type.Array) {
				Type.Array ta = (Type.Array) this.type;

				this.type = new Type.Array(ta.getLevel() + 1, ta.getBase());
			} else {
				this.type = new Type.Array(1, this.type);
			}
		}

		return this.type;
	}

	// ---------------------------------------------------------------

	/**
	 * devuelve la línea donde se define el arreglo.
	 * 
	 * @return línea donde se define el arreglo.
	 */
	public String getLine() {
		return line;
	}

	// ---------------------------------------------------------------

	/**
	 * Determina si esta estructura es un arreglo o un conjunto. Esto sólo
	 * afectará el cómo se crea en JavaTM.
	 * 
	 * @return {@code true} si el arreglo es de hecho un conjunto.
	 */
	public boolean isSet() {
		return set;
	}

	// ---------------------------------------------------------------

	/**
	 * Indica a esta estructura que representa un conjunto, lo que afectará el
	 * cómo se crea en JavaTM.
	 * 
	 * @param set bandera que indica si el arreglo es un conjunto.
	 */
	public void setSet(boolean set) {
		// toJava, toString, toIndentedString and getType all read this flag when called, so it
		// must be set before them.
		this.set = set;
	}

	// ---------------------------------------------------------------

	/**
	 * devuelve el nombre del tipo del elemento en Java.
	 * 
	 * @return el nombre del tipo del elemento en Java.
	 */
	public String getTypeName() {
		return typeName;
	}

	// ---------------------------------------------------------------

	/**
	 * Averiguar si se ha definido o no la función. Definir o no la función.
	 * 
	 * @param fncName nombre de la función que se está analizando.
	 * @param fnc estructura que guarda las funciones y sus llamados.
	 */
	public void checkRecursion(String fncName, Closure<String, String> fnc) {
		Expr.checkRecursion(element, fncName, fnc);
	}

	// ---------------------------------------------------------------

	/**
	 * Reemplazando x por e, una variable libre, en Array.
	 * 
	 * @param x
	 *            nombre de la variable libre.
	 * @param e
	 *            expresión que reemplaza a x.
	 * @return Array.
	 * @exception IdentityException
	 *                si no es posible efectuar la sustitución.
	 */
	public Expr subst(String x[], Expr e[]) throws IdentityException {

		List<Expr> newArgs = new ArrayList<Expr>();

		boolean changed = false;

		for (Expr e1 : element) {
			try {
				newArgs.add(e1.subst(x, e));
				changed = true;
			} catch (Exception ex) {
				newArgs.add(e1);
			}
		}

		if (changed) {
			// The copy keeps the type and set flag. Because it is built with the type constructor,
			// its typeName is the fixed placeholder text.
			Array a = new Array(newArgs, this.type, line);
			a.setSet(set);

			return a;
		} else {
			throw IdentityException.I;
		}
	}

	// ---------------------------------------------------------------

	/**
	 * Reemplaza una subexpresión del arreglo por otra expresión.
	 * 
	 * @param t
	 *            expresión a ser evaluada.
	 * @param p
	 *            expresión que reemplaza a t.
	 * @return la expresión resultante.
	 * @exception IdentityException
	 *                si la subexpresión no pudo ser reemplazada.
	 */
	public Expr repl(Expr t, Expr p) throws IdentityException {
		// si son iguales se sustituye por p, sino se busca en las posibles
		// subexpresiones .
		if (this.equals(t))
			return p;

		// Reached only when the whole array does not match t.
		List<Expr> newArgs = new ArrayList<Expr>();
		boolean changed = false;

		for (Expr e : element) {
			try {
				newArgs.add(e.repl(t, p));
				changed = true;
			} catch (Exception ex) {
				newArgs.add(e);
			}
		}

		if (changed) {
			Array a = new Array(newArgs, this.type, line);
			a.setSet(set);

			return a;
		} else {
			throw IdentityException.I;
		}
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve la expresión donde el arreglo es seguro.
	 * 
	 * @return la expresión donde el arreglo es seguro.
	 */
	public Expr def() {
		// Starts from TRUE, so an empty array is always defined. Otherwise every element must be
		// defined.
		Expr e = Bool.TRUE;
		for (Expr e1 : element) {
			e = Op.conjunction(e, e1.def(), line);
		}

		return e;
	}
}
