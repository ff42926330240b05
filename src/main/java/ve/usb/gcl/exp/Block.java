package ve.usb.gcl.exp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.Action;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;
import ve.usb.util.Closure;

/**
 * Un bloque es una lista de variables locales que denotan expresiones que son
 * calculadas previo a la evaluación de una expresión lógica como la guardia de
 * una estructura de control.
 * 
 * <pre>
 * repeat (a > 2) |[int e := b + 1; void f := test(a)
 *       >> a > e]|
 *    do a := a - 1 od
 * 
 * repeat (a > 2) decl int e := b + 1; void f := test(a) >> a > e end
 *    do a := a - 1 od
 * </pre>
 */
public class Block extends Expr {

	/**
	 * secuencia con las reglas.
	 */
	protected final List<Action> seq;

	/**
	 * expresión a evaluar.
	 */
	protected final Expr expr;

	/**
	 * Linea del programa donde se encuentra ésta expresión.
	 */
	protected final String line;

	/**
	 * Construye un bloque.
	 * 
	 * @param seq
	 *            secuencia de acciones del bloque.
	 * @param expr
	 *            expresión a evaluar.
	 * @param line
	 *            línea del código donde está.
	 */
	public Block(List<Action> seq, Expr expr, String line) {
		this.seq = seq;
		this.expr = expr;

		this.line = line;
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
	}

	/**
	 * Devuelve el tipo en lenguaje GCL de la expresión del bloque. La
	 * secuencia y la expresión se verifican con las variables vivas tratadas
	 * como constantes.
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
		Map<String, Decl.TyKind> constants = new HashMap<String, Decl.TyKind>();
		Decl.TyKind tk;
		for (Map.Entry<String, Decl.TyKind> entry : vars.entrySet()) {
			tk = entry.getValue();
			// Every entry whose kind is neither -1 nor 7 is re-entered with kind -1 and the same
			// type. Entries of kind -1 or 7 are kept as they are. The work is done on a copy, so
			// vars itself is left unchanged.
			if (tk.getKind() != -1
					&& tk.getKind() != 7) {
				constants.put(entry.getKey(), new Decl.TyKind(-1,
						tk.getType()));
			} else {
				constants.put(entry.getKey(), tk);
			}
		}

		// The sequence and the expression are both checked against the copied map, never against
		// vars.
		Action.checkType(seq, operators, constants, typeErrors);
		this.type = expr.getType(operators, constants, typeErrors);

		return this.type;
	}

	/**
	 * Devuelve el código JavaTM para un bloque. Agrega el código de la
	 * secuencia de acciones a las acciones pendientes y devuelve el código de
	 * la expresión.
	 * 
	 * @param nest
	 *            profundad de anidamiento del código (para el buen formato).
	 * @param map
	 *            información de las variables actualmente vivas
	 */
	public String toJava(int nest, Map<String, Decl.TyKind> map) {
		// The sequence's code goes to the pending-action list, indented two spaces deeper. Only
		// the expression's code is returned as the value.
		Action.addPendingAction(Action.toJava(seq, nest + 2, map, true));
		return this.expr.toJava(nest, map);
	}

	/**
	 * Obtiene el código GCL de este bloque. Primero escribe todas las acciones
	 * de la secuencia separadas por punto y comas, luego agrega el signo de
	 * separación ('<tt>&gt;&gt;</tt>') y la expresión.
	 * 
	 * @return código GCL de este bloque.
	 */
	public String toString() {
		// Actions are joined with ";" between the "|[" and "]|" delimiters, followed by " >> " and
		// the expression.
		return "|[" + Syntax.toString(seq, ";") + " >> " + this.expr + "]|";
	}

	/**
	 * Compara por igualdad exacta.
	 * 
	 * @param o
	 *            otra expresión para ser comparada.
	 * @return {@code true} si las dos expresiones son lo mismos.
	 */
	public boolean equals(Object o) {
		if (o != null && o instanceof Block) {
			Block b = (Block) o;
			// Equal when both action lists are equal element by element and the expressions are
			// equal. The line is ignored.
			return this.seq.equals(b.seq) && this.expr.equals(b.expr);
		}
		return false;
	}

	/**
	 * Devuelve la secuencia de reglas que tiene el bloque.
	 * 
	 * @return la secuencia de reglas que tiene el bloque.
	 */
	public List<Action> getSeq() {
		return this.seq;
	}

	/**
	 * Devuelve la expresión contenida en el bloque.
	 * 
	 * @return la expresión contenida en el bloque.
	 */
	public Expr getExpr() {
		return this.expr;
	}

	/**
	 * Devuelve la línea de ésta expresión.
	 * 
	 * @return la línea donde se encuentra ésta expresión.
	 */
	public String getLine() {
		return this.line;
	}

	/**
	 * Reemplazando x por e, una variable libre, en el bloque.
	 * 
	 * @param x
	 *            nombre de la variable libre.
	 * @param e
	 *            expresión que reemplaza a x.
	 * @return una expresión para el bloque.
	 * @throws IdentityException
	 *             si no es posible efectuar la sustitución.
	 */
	public Expr subst(String x[], Expr e[]) throws IdentityException {
		// A block never takes part in substitution or replacement, and callers keep it unchanged.
		throw IdentityException.I;
	}

	/**
	 * Reemplaza una subexpresión del bloque por otra expresión.
	 * 
	 * @param t
	 *            expresión a ser evaluada.
	 * @param p
	 *            expresión que reemplaza a t.
	 * @return la expresión resultante al reemplazar la subexpresión por otra.
	 * @exception IdentityException
	 *                si la subexpresión no pudo ser reemplazada.
	 */
	public Expr repl(Expr t, Expr p) throws IdentityException {
		// There is no equality check against t here, so even a block equal to t is not replaced by
		// p.
		throw IdentityException.I;
	}
}
