package ve.usb.gcl.exp;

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
 * Genera el código Java que copia una variable de arreglo GCL en un arreglo
 * Java.
 */
public class ACopy extends Expr {

	/**
	 * nombre de la variable de arreglo.
	 */
	protected final String name;

	/**
	 * nombre del arreglo Java "donde se debe copiar".
	 */
	protected final String arrayName;

	/**
	 * línea donde está definida la variable.
	 */
	protected final String line;

	/**
	 * si la variable es de ADT o no.
	 */
	protected final Boolean fromADT;

	// ---------------------------------------------------------------

	/**
	 * Constructor de ACopy.
	 * 
	 * @param name
	 *            nombre de la variable.
	 * @param line
	 *            línea donde está definida.
	 */
	public ACopy(String name, String line) {
		this.name = name;
		this.arrayName = "__array"; // en este caso copia en arreglos sin
									// nombre.

		this.line = line;

		// Names starting with "GCL__ini" are emitted as written. Any other name gets the "GCL_"
		// prefix in the generated code (see the fromADT branches in toJava).
		if (this.name.startsWith("GCL__ini"))
			this.fromADT = false;
		else
			this.fromADT = true;
	}

	/**
	 * With an explicit target name the source is never treated as ADT, so its name is emitted
	 * unchanged.
	 */
	public ACopy(String name, String arrayName, String line) {
		this.name = name;
		this.arrayName = arrayName;

		this.line = line;
		this.fromADT = false;

	}

	// ---------------------------------------------------------------

	/**
	 * Construye en la lista de acciones pendientes el código que copia el
	 * arreglo GCL en un nuevo arreglo Java. Para ello, se obtiene el tipo de la
	 * variable del arreglo y se rellenan los patrones encargados de crear el
	 * código necesario.
	 */
	public String toJava(int nest, Map<String, Decl.TyKind> vars) {

		// The name must be declared in vars with an array type. The lookup result is used without
		// a null check.
		Decl.TyKind tyKind = vars.get(name);

		this.type = tyKind.getType();

		assert this.type instanceof Type.Array : "ACopy:Error de tipos debió ser verificado";
		Type.Array ty = (Type.Array) this.type;
		int lev = ty.getLevel();

		// patron general
		String pat = Syntax
				.getString(this.type.isGeneric() ? "pattern.aCopy.generic"
						: "pattern.aCopy")
						.replaceAll("\t", "\n" + Syntax.spaces(nest));

		// patron ciclo for
		String forPat = Syntax.getString("pattern.aCopy.for");

		// patron ciclo para determinar tamaño de dimensiones
		String dimPat = Syntax.getString("pattern.aCopy.dim").replaceAll("\t",
				"\n" + Syntax.spaces(nest));

		// patron ciclo para copiar en las dimensiones
		String bodyPat = Syntax.getString("pattern.aCopy.body").replaceAll(
				"\t",
				"\n" + Syntax.spaces(nest + 2 * lev));

		// patron para identificar en las diferentes dimensiones del ciclo.
		String iniPat = Syntax.getString("pattern.aCopy.if");

		// reemplazos
		String setS = "__rest__";
		String dims = "";
		String tyDims = "[]";
		String initS = "[__max" + count + "]";
		String assigS = "[__var" + count + "]";

		String forS = forPat.replaceAll("\t", "\n" + Syntax.spaces(nest))
				.replaceAll("__i__", count + "");

		// Each extra dimension adds one index and one nested loop. Example: count 4 and lev 2 give
		// initS "[__max4][__max5]", assigS "[__var4][__var5]", tyDims "[][]" and dims "[0]".
		for (int i = 1; i < lev; i++) {
			initS += "[__max" + (count + i) + "]";
			assigS += "[__var" + (count + i) + "]";
			tyDims += "[]";

			dims += "[0]";
			// The replacement puts back fresh "__i__" and "__dim__" placeholders, so the next pass
			// or the step after the loop fills the innermost one.
			dimPat = dimPat.replaceFirst("__i__", (count + i) + "")
					.replaceFirst("__dim__", "0, __max__i__ = __dim__");

			setS = setS
					.replaceFirst("__rest__", iniPat)
					.replaceAll("\t", "\n" + Syntax.spaces(nest + 2 * i))
					.replaceFirst("__prev__", (count + i - 1) + "")
					.replaceFirst("__next__", (count + i) + "")
					.replaceFirst("__var__", name).replaceFirst("__dims__",
							dims);

			// The new loop takes the place of "__step__" and carries its own "__step__", indented
			// two more spaces per level. The body fills the last one.
			forS = forS.replaceFirst("__step__", forPat.replaceAll(
					"\t",
					"\n" + Syntax.spaces(nest + 2 * i)).replaceAll(
					"__i__",
					(count + i) + ""));
		}
		// Drops the trailing placeholder. With a single dimension setS ends up empty.
		setS = setS.replaceFirst("__rest__", "");

		if (this.fromADT) {

		forS = forS.replaceFirst("__step__",
				bodyPat.replaceFirst("__vars__", assigS).replaceFirst(
						"__body__", "GCL_" + name + assigS));
		dimPat = dimPat.replaceFirst("__i__", count + "").replaceFirst(
				"__dim__", "GCL_" + name + ".length");
		}else{
			
			forS = forS.replaceFirst("__step__",
					bodyPat.replaceFirst("__vars__", assigS).replaceFirst(
							"__body__", name + assigS));
			dimPat = dimPat.replaceFirst("__i__", count + "").replaceFirst(
					"__dim__", name + ".length");
		}

		// The fragments are inserted first, so the replaceAll calls that follow also fill the
		// label, type and target name inside them.
		Action.addPendingAction(	pat
				.replaceFirst("__step__", forS)
				.replaceFirst("__dims__", dimPat + setS)
				.replaceAll("__typeName__", ty.getBase().toJava())
				.replaceAll("__tyDims__", tyDims)
				.replaceFirst("__init__", initS)
				.replaceAll("__label__", count + "").replaceAll(
						"__aName__",
						arrayName));

		// Reserves one suffix per dimension so the loop variables of a later copy do not clash.
		// Example: count 5 and lev 3 use suffixes 5, 6 and 7, leave count at 8 and return
		// "__array5".
		count += lev;

		// The returned name is always built from "__array", whatever arrayName holds.
		return "__array" + (count - lev);
	}

	// ---------------------------------------------------------------

	public String toString() {
		return "ACopy...";
	}

	// ---------------------------------------------------------------

	@Override
	public boolean equals(Object o) {
		// An ACopy is never equal to anything, itself included.
		return false;
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve el nombre de la variable del arreglo GCL.
	 * 
	 * @return nombre de la variable.
	 */
	public String getName() {
		return this.name;
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve el nombre del arreglo Java donde debe copiarse el arreglo GCL.
	 * 
	 * @return nombre del arreglo Java.
	 */
	public String getArrayName() {
		return this.arrayName;
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve el tipo de la variable.
	 * 
	 * @param operators
	 *            lista de operadores del lenguaje construido
	 * @param vars
	 *            lista de variables
	 * @param typeErrors
	 *            lista de errores de tipos
	 * @return el tipo de la expresión
	 */
	public Type getType(Map<String, List<Signature>> operators,
			Map<String, Decl.TyKind> vars, List<String> typeErrors) {
		Decl.TyKind tyKind = vars.get(name);

		if (tyKind == null) {
			typeErrors.add(Syntax.getString("msg.varError").replaceFirst(
					"__name__", name).replaceFirst("__line__", line));
			this.type = Type.WILDCARD_TYPE;
			return this.type;
		}

		this.type = tyKind.getType();

		return this.type;
	}

	// ---------------------------------------------------------------

	/**
	 * Devuelve la línea donde está la variable que se copiará.
	 * 
	 * @return línea de la variable.
	 */
	public String getLine() {
		return this.line;
	}

	// ---------------------------------------------------------------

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

	// ---------------------------------------------------------------

	/**
	 * Reemplazando x por e, una variable libre, en ACopy.
	 * 
	 * @param x
	 *            nombre de la variable libre.
	 * @param e
	 *            expresión que reemplaza a x.
	 * @return ACopy.
	 * @exception IdentityException
	 *                si no es posible efectuar la sustitución.
	 */
	public Expr subst(String x[], Expr e[]) throws IdentityException {
		throw IdentityException.I;
	}

	// ---------------------------------------------------------------

	/**
	 * Reemplaza una subexpresión del llamado a la función por otra expresión.
	 * 
	 * @param t
	 *            expresión a ser evaluada.
	 * @param e
	 *            expresión que reemplaza a t.
	 * @return el llamado a la función resultante.
	 * @exception IdentityException
	 *                si la subexpresión no pudo ser reemplazada.
	 */
	public Expr repl(Expr t, Expr e) throws IdentityException {
		throw IdentityException.I;
	}
}
