package ve.usb.gcl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ve.usb.gcl.act.Decl;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.Var;

/**
 * Clase Range.
 */
public class Range extends Unit {

  /**
   * Variables inicializadas en el rango.
   */
  protected final List<String> vars;

  /**
   * Numero de linea.
   */
  protected final String line;

  /**
   * Literal que encierra el rango.
   */
  private Range body;

  /**
   * Expresión del rango.
   */
  private List<Expr> ranges;

  /**
   * Constructor de la clase.
   *
   * @param vars Variables inicializadas en el rango.
   * @param ranges Expresión.
   * @param line Numero de linea.
   */
  public Range(List<String> vars, List<Expr> ranges, String line) {
    this.ranges = ranges;
    this.vars = vars;
    this.line = line;
  }

  /**
   * Genera el código Java correspondiente al expresión.
   *
   * @param nest Nivel de anidamiento.
   * @param known Variables conocidas. Este método si esta variable se
   * modifica.
   * @param semicolon Coloca punto y coma final.
   * @return Siempre null; un rango no genera código Java.
   */
  @Override
  public String toJava(int nest, Map<String, Decl.TyKind> known, boolean semicolon) {
    // A range produces no Java code of its own.
    return null;
  }

  /**
   * Verifica los tipos de la expresión.
   *
   * @param operators Conjunto de operadores definidos.
   * @param knownVars Conjunto de variables ya conocidas.
   * @param typeErrors Indica si hay algún error de tipado.
   * @param line Numero de linea.
   */
  public void checkType(Map<String, List<Signature>> operators,
          Map<String, Decl.TyKind> knownVars,
          List<String> typeErrors, String line) {
    // Collects every variable bound by the chained comparisons.
    TreeSet<String> bindVars = new TreeSet<String>();

    // Procesa los rangos de variables.
    for (Expr r : ranges) {
      checkRangeType(r, bindVars, operators, knownVars, typeErrors, line);
    }

    // Verifica las variables declaradas.
    if (!(new TreeSet<String>(vars).equals(bindVars))) {
      // The declared variables must match the bound ones as sets; order and duplicates do not
      // matter. Declaring i and j while binding only i is an error.
      typeErrors.add(Syntax.getString("msg.range.varError").
              replaceFirst("__defVars__",
              Syntax.toString(bindVars.iterator(), ", ")).
              replaceFirst("__boundVars__",
              Syntax.toString(vars, ", ")).
              replaceFirst("__line__", line));
    }
  }

  /**
   * Verifica los tipos de los rangos de enteros.
   *
   * @param range Rango a analizar.
   * @param bindVars Conjunto de variables ya inicializadas.
   * @param operators Conjunto de operadores definidos.
   * @param knownVars Conjunto de variables ya conocidas.
   * @param typeErrors Indica si hay algún error de tipado.
   * @param line Numero de linea.
   */
  private void checkRangeType(Expr range, Set<String> bindVars,
          Map<String, List<Signature>> operators, Map<String, Decl.TyKind> knownVars,
          List<String> typeErrors, String line) {
    // OP_LT y OP_LE son los operadores de comparación que encadenan un rango.
    if (range instanceof Op && (((Op) range).getOp() == Expr.OP_LT ||
                                ((Op) range).getOp() == Expr.OP_LE)) 
    {
      ((Op) range).getArg(0).checkIntType(operators, knownVars, typeErrors, line);

      // A chain "lo op v1 op v2 op hi" is nested to the right: each inner Op whose first argument
      // is a Var binds that variable.
      Expr e1 = ((Op) range).getArg(1);
      Expr e2;

      while (e1 instanceof Op && (((Op) e1).getOp() == Expr.OP_LT || 
                                  ((Op) e1).getOp() == Expr.OP_LE) && 
             ((Op) e1).getArg(0) instanceof Var) 
      {
        // Acumular las variables que se están definiendo.
        String v = ((Var) ((Op) e1).getArg(0)).getName();
        e2 = ((Op) e1).getArg(1);
        bindVars.add(v);
        Decl.TyKind tk = knownVars.get(v);
        // knownVars is changed in place: the variable is registered as int and stays known after
        // the check.
        knownVars.put(v, new Decl.TyKind(1, Type.INT_TYPE));
        // The variable was known before this range, so it is reported as defined twice.
        if (tk != null) {
          typeErrors.add(Syntax.getString("msg.varError.doubleDef").
                  replaceFirst("__name__", v).
                  replaceFirst("__line__", line));
        }

        e1 = e2; 
      }

      // What remains after the last bound variable is the upper end, and it must be an int.
      e1.checkIntType(operators, knownVars, typeErrors, line);
    } else {
      // Any range that is not such a chain must be a boolean filter.
      range.checkBooleanType(operators, knownVars, typeErrors, line);
    }
  }

  /**
   * Devuelve las variables inicializadas en el rango.
   *
   * @return Las variables del rango.
   */
  public List<String> getVars() {
    return this.vars;
  }

  /**
   * Devuelve el numero de linea correspondiente a la expresión.
   *
   * @return El numero de linea.
   */
  public String getLine() {
    return this.line;
  }

  /**
   * Devuelve el literal que contiene el rango.
   *
   * @return Devuelve el literal.
   */
  public Range getBody() {
    return this.body;
  }

  /**
   * Devuelve la expresión que encierra el rango.
   *
   * @return La expresión.
   */
  public List<Expr> getRanges() {
    return this.ranges;
  }
}
