/*
 * Models an abstract data type or a concrete one. The constructor turns the parameter names into a
 * constructed type over type variables and copies fields, couplings and subprograms into arrays.
 * checkType builds the serializable ADTDesc and shares it with every subprogram. It also registers
 * a constructor plus =, !=, write, + and "=>,|" signatures for the type and for each type
 * parameter. toJava serializes that descriptor to a .adt file and then fills either the abstract
 * or the concrete class template. The concrete branch also records a constructor kind for the
 * type's name in the global map.
 */
package ve.usb.gcl.cmp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Component;
import ve.usb.gcl.Expr;
import ve.usb.gcl.Signature;
import ve.usb.gcl.SubProgram;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Cond;
import ve.usb.gcl.act.Decl;
import ve.usb.gcl.exp.ACopy;
import ve.usb.gcl.exp.Var;

/**
 * Tipo abstracto de datos.
 */
@SuppressWarnings("serial")
public class ADT extends Component {

  /**
   * @serial
   */
  private Cond.ADTInvCheck inv;
  
  /**
   * @serial
   */
  private Action[] action;

  /**
   * @serial
   */
  private Type type;

  /**
   * @serial
   */
  private Implements[] coupling;

  /**
   * @serial
   */
  private Decl[] field;

  /**
   * Descripción del tipo abstracto.
   * 
   * @serial
   */
  private ADTDesc adtDesc;

  /**
   * Expresiones que definen cómo se inicializarán los campos.
   * 
   * @see #getInits()
   */
  private Map<String, Decl> inits;

  /**
   * Same as the constructor below, and also keeps the actions as the body that toJava emits as a
   * main method for a concrete type.
   */
  public ADT(
    List<String> imports,
    boolean concrete,
    String name,
    List<String> arg,
    List<TyDef> typeDefinition,
    List<Decl> field,
    Cond.ADTInvCheck inv,
    List<Implements> coupling,
    List<SubProgram> subProgram,
    List<Action> action,
    int firstChar,
    int lastChar,
    String currFile) {
    this(
      imports,
      concrete,
      name,
      arg,
      typeDefinition,
      field,
      inv,
      coupling,
      subProgram,
      firstChar,
      lastChar,
      currFile);
    this.body = action;
  }

  public ADT(
    List<String> imports,
    boolean concrete,
    String name,
    List<String> arg,
    List<TyDef> typeDefinition,
    List<Decl> field,
    Cond.ADTInvCheck inv,
    List<Implements> coupling,
    List<SubProgram> subProgram,
    int firstChar,
    int lastChar,
    String currFile) {
    super(imports, name, typeDefinition, firstChar, lastChar, currFile);
    // A type not declared concrete is abstract; this flag picks the template used in toJava.
    this._abstract = !concrete;
    // Each parameter name becomes a type variable. For example, name Stack with arg [T] gives
    // Con("Stack", [TVar T]); a null arg list gives a type with no arguments.
    if (arg != null) {
      Type[] targ = new Type[arg.size()];
      for (int i = 0; i < arg.size(); i++)
        targ[i] = new Type.TVar(arg.get(i));
      type = new Type.Con(name, targ);
    } else
      type = new Type.Con(name, new Type[0]);
    tyKind = new Decl.TyKind(1, type);
    // Null lists for fields, couplings and subprograms become empty arrays, so the loops in toJava
    // and checkType never meet null.
    if (field != null) {
      this.field = new Decl[field.size()];
      field.toArray(this.field);
    } else
      this.field = new Decl[0];
    this.inv = inv;
    if (coupling != null) {
      this.coupling = new Implements[coupling.size()];
      coupling.toArray(this.coupling);
    } else
      this.coupling = new Implements[0];
    if (subProgram != null && subProgram.size() > 0) {
      this.subProgram = new SubProgram[subProgram.size()];
      subProgram.toArray(this.subProgram);
    } else
      this.subProgram = new SubProgram[0];
  }

  public String toJava(
    int nest,
    Map<String, Decl.TyKind> global,
    boolean toplevel) {
    // Archivo asociado
    try {
      // The .adt file holds two objects, the version string and then adtDesc. Any failure is
      // printed to stderr and code generation goes on.
      ObjectOutputStream oOut =
        new ObjectOutputStream(
          new FileOutputStream(
            Syntax.baseDir + File.separatorChar + name + ".adt"));
      oOut.writeObject(Syntax.getString("gcl.adt.version"));
      oOut.writeObject(adtDesc);
      oOut.close();
    } catch (Exception e) {
      e.printStackTrace(System.err);
    } // try
    // The abstract template gets only the type definitions and the subprograms at nest + 2. The
    // imports, methods and messages slots are filled with the empty string.
    if (_abstract) {
      String types =
        Syntax.toJava(nest, tyDefs, "\n", "\n", "", "", global, false);
      String functions = subProgramsToJava(nest + 2, global, false);
      String res =
        Syntax
          .getString("pattern.dt.abstract")
          .replaceFirst("__pkg__", getPkg())
          .replaceFirst(
            "__version__",
            Syntax
              .getString("gcl.version")
              .replaceAll(
                "\\\\t",
                  "\n" + Syntax.spaces(nest)))
          .replaceAll(
            "\\\\t",
              "\n" + Syntax.spaces(nest))
          .replaceFirst("__imports__", "")
          .replaceAll("__name__", type.toJava())
          .replaceFirst("__types__", Matcher.quoteReplacement(types))
          .replaceFirst("__functions__", Matcher.quoteReplacement(functions))
          .replaceFirst("__methods__", "")
          .replaceFirst("__messages__", "") 
          .replace('¿','\\');
      // Every ¿ in the filled template becomes a backslash before the comment is appended.
      return res + Syntax.toString(comment, "\n");
    } else {
      // The loop below builds, for each field variable in declaration order, its Java field,
      // constructor parameter, assignment, equality test and string part.
      String fields = "", params = "",
        inits = "", eqFields = "", writeFields = "";
      String eqBasePat = Syntax.getString("pattern.tyDef.equals.base");
      String eqObjPat = Syntax.getString("pattern.tyDef.equals.obj");
      String eqPat = Syntax.getString("pattern.tyDef.equals");
      String writePat = Syntax.getString("pattern.tyDef.write");
      boolean first = true;
      List<String> names = new ArrayList<String>();
      // Worked example for type P with fields x, y of type int. params becomes "final int x, final
      // int y", and inits gets one "this.GCL_x = x;" line per variable. writeFields becomes "P(" +
      // GCL_x + ", " + GCL_y + ")", which prints P(1, 2).
      for (Decl d : field) {
        Type t = d.getTyKind().getType();
        fields += d.toJava(nest + 2, global, false);
        String paramTypes = "final " + t.toJava() + " ", var[] = d.getVar();
        for (String s : var) {
          names.add(s);
          // Array fields are printed through GclLib.arrayToString; all other fields are
          // concatenated directly.
          String wf =
            t instanceof Type.Array ?
              "GclLib.arrayToString (GCL_" + s + ")" : "GCL_" + s;
          // first adds the "Name(" prefix and the equals preamble exactly once and keeps a comma
          // from leading the parameter list.
          if (first) {
            writeFields += "\"" + this.name + "(\"+" + wf;
            eqFields += Syntax.getString("pattern.tyDef.equals.ini");
            first = false;
          } else {
            params += ", ";
            writeFields += " + \", \"+" + wf;
          } // if
          params += paramTypes + s;
          inits += "\t    this.GCL_" + s + " = " + s + ";\n";
          // The int, boolean and double type objects are compared by identity to pick the base
          // pattern; every other field type uses the object pattern.
          eqFields += (t == Type.INT_TYPE ||
                       t == Type.BOOLEAN_TYPE ||
                       t == Type.DOUBLE_TYPE ? eqBasePat : eqObjPat)
                        .replaceAll("__fld__", "GCL_" + s);
        } // for
      } // for
      // A type with no fields prints as its bare name; otherwise the closing parenthesis is
      // appended.
      writeFields += (first ? "\"" + this.name + "\"" : "+\")\"");
      // The constructor kind, carrying the field names in parameter order, is put into global
      // before the type definitions, the invariant and the subprograms are generated.
      global.put(
        this.name,
        new Decl.ConstrKind(type, names.toArray(new String[names.size()])));
      String types =
        Syntax.toJava(nest, tyDefs, "\n", "\n", "", "", global, false);
      // The invariant's code is appended after the field assignments and fills the __inits__ slot
      // with them.
      String inv = this.inv.toJava(nest, global, false);
      String functions = subProgramsToJava(nest, global, false);
      // Only the constructor that takes actions sets body; without it the main slot is left empty.
      String main =
        (body == null) ? // sin cuerpo
          "" :
          Syntax
            .getString("pattern.program.main")
            .replaceAll("\\\\t", "\n" + Syntax.spaces(nest))
            .replaceAll("__name__", ((Type.Con) type).getName())
            .replaceFirst(
              "__body__", 
              Matcher.quoteReplacement(Action.toJava(body, nest + 4, global, true)));
      // __name__ receives type.toJava() while __constr__ receives the plain name. Generated code
      // placed into slots through quoteReplacement keeps any $ or \ literal.
      String res =
        Syntax
          .getString("pattern.dt.concrete")
          .replaceFirst("__pkg__", getPkg())
          .replaceFirst(
            "__version__",
            Syntax
              .getString("gcl.version")
              .replaceAll(
                "\\\\t",
                  "\n" + Syntax.spaces(nest)))
          .replaceAll(
            "\\\\t",
              "\n" + Syntax.spaces(nest))
          .replaceFirst("__imports__", "")
          .replaceFirst("__main__", Matcher.quoteReplacement(main))             
          .replaceAll("__name__", type.toJava())
          .replaceAll("__constr__", this.name)
          .replaceFirst("__interfaces__", "")
          .replaceFirst("__types__", Matcher.quoteReplacement(types))
          .replaceFirst("__fields__", fields)
          .replaceFirst("__params__", params)
          .replaceFirst("__inits__", Matcher.quoteReplacement(inits + inv))
          .replaceFirst("__functions__", Matcher.quoteReplacement(functions))
          .replaceFirst(
            "__methods__",
            eqPat.replaceFirst("__fields__", eqFields).replaceAll("__cons__",
              this.name)
              + writePat.replaceFirst("__string__", writeFields))
          .replaceFirst("__messages__", codeAssertMessages()) 
          .replace('¿','\\');
      return res + Syntax.toString(comment, "\n");
    } // if
  }

  /**
   * Repeats each declaration's type once per variable, matching the constructor's parameter order.
   * For example, fields x, y: int and b: boolean give [int, int, boolean].
   */
  private List<Type> fieldTypeList() {
    List<Type> l = new ArrayList<Type>();
    for (Decl d : field) {
      Type t = d.getTyKind().getType();
      int nj = d.getVar().length;
      for (int j = 0; j < nj; j++)
        l.add(t);
    }
    return l;
  }

  @Override
  public void checkType(
    Map<String, List<Signature>> global,
    Map<String, Decl.TyKind> frame,
    List<String> errors) {
    // Operations are collected from the type, the field initialisers and the invariant, and then
    // stored in the descriptor.
    Component.OperationDesc[] operation = getOperations(type, getInits(), inv);
    adtDesc =
      new ADTDesc(
        _abstract,
        name,
        tyKind,
        field,
        inv.getPred(),
        coupling,
        operation);
    // Each subprogram is tagged with the ADT kind, this type and the shared descriptor before
    // super.checkType checks them.
    for (SubProgram s : subProgram) {
      s.setCmpKind(CMP_ADT); // subprograma de un tipo abstracto
      s.setCmpType(type);
      s.setAdtDesc(adtDesc);
    } // for
    // The constructor signature is keyed by the type's name and takes one argument per field
    // variable.
    extend(
      global,
      name,
      new Signature(type, fieldTypeList(), true),
      errors);
    extend(
      global,
      "=",
      new Signature(Type.BOOLEAN_TYPE, type, type),
      errors);
    extend(
      global,
      "!=",
      new Signature(Type.BOOLEAN_TYPE, type, type),
      errors);
    extend(
      global,
      "write",
      new Signature(Type.VOID_TYPE, type),
      errors);
    extend(
      global,
      "+",
      new Signature(Type.STRING_TYPE, type, Type.STRING_TYPE),
      errors);
    extend(
      global,
      "+",
      new Signature(Type.STRING_TYPE, Type.STRING_TYPE, type),
      errors);
    // The single key "=>,|" types a conditional: a boolean guard and two branches of the same type
    // give a result of that type.
    extend(
      global,
      "=>,|",
      new Signature(type, Type.BOOLEAN_TYPE, type, type),
      errors);
    // oper =, !=, write, +, =>, | para cada parametro de tipo
    Type arg[] = ((Type.Con) type).getArg();
    // Each type variable gets the same operators, so code inside the type can compare, print and
    // concatenate values of its parameters.
    for (Type t : arg) {
      extend(
        global,
        "=",
        new Signature(Type.BOOLEAN_TYPE, t, t),
        errors);
      extend(
        global,
        "!=",
        new Signature(Type.BOOLEAN_TYPE, t, t),
        errors);
      extend(
        global,
        "write",
        new Signature(Type.VOID_TYPE, t),
        errors);
      extend(
        global,
        "+",
        new Signature(Type.STRING_TYPE, t, Type.STRING_TYPE),
        errors);
      extend(
        global,
        "+",
        new Signature(Type.STRING_TYPE, Type.STRING_TYPE, t),
        errors);
      extend(
        global,
        "=>,|",
        new Signature(t, Type.BOOLEAN_TYPE, t, t),
        errors);
    }
    // Fields are checked against the outer frame, and the descriptor is put into dataTypeEnv
    // before the inherited check runs.
    Action.checkType(field, global, frame, errors);
    dataTypeEnv.put(name, adtDesc);
    super.checkType(global, frame, errors);
    // The invariant is checked last, after the fields and subprograms.
    if (inv != null)
      inv.checkType(global, frame, errors);
  }

  public Cond.ADTInvCheck getInv() {
    return inv;
  }

  public Action getAction(int i) {
    return action[i];
  }

  public Action[] getAction() {
    return action;
  }

  public Type getType() {
    return type;
  }

  public Implements getCoupling(int i) {
    return coupling[i];
  }

  public Implements[] getCoupling() {
    return coupling;
  }

  public Decl getField(int i) {
    return field[i];
  }

  public Decl[] getField() {
    return field;
  }

  public ADTDesc getADTDesc() {
    return adtDesc;
  }

  /**
   * The map is built on first use and then cached. Each field variable s whose kind is not -1 maps
   * to a new declaration of kind -1 named "_ini_" + s and set from s. For example, x: int gives
   * "x" mapped to _ini_x = x.
   */
  public Map<String, Decl> getInits() {
    if (inits == null) {
      inits = new HashMap<String, Decl>();
      for (Decl d : field) {
        Decl.TyKind tk = d.getTyKind();
        if (tk.getKind() != -1) {
          d.getVar();
          String line = d.getLine();
          for (String s: d.getVar())
            inits.put(
              s,
              new Decl(
                new Decl.TyKind(-1, tk.getType()),
                new Syntax.Pair(
                  "_ini_" + s,
                  tk.getType() instanceof Type.Array ?
                    (Expr) new ACopy(s, line) :
                    (Expr) new Var(s, line)),
                line));
        } // if
      } // for
    } // if
    return inits;
  }

  /**
   * Cláusula que especifica una equivalencia.
   */
  public static class Implements implements Serializable {

    /**
     * @serial
     */
    private String name;

    /**
     * @serial
     */
    private List equivalences;

    /**
     * The name and the raw equivalence list are stored exactly as given.
     */
    public Implements(String name, List equivalences) {
      this.name = name;
      this.equivalences = equivalences;
    }

    public String getName() {
      return name;
    }

    public List getEquivalences() {
      return equivalences;
    }
  }

  /**
   * Descripción de un tipo abstracto.
   */
  public static class ADTDesc implements Serializable {
    
    /**
     * @serial
     */
    private boolean _abstract;

    /**
     * @serial
     */
    private String name;

    /**
     * @serial
     */
    private Type type;

    /**
     * @serial
     */
    private Decl[] field;

    /**
     * @serial
     */
    private Expr inv;

    /**
     * @serial
     */
    private Implements[] coupling;

    /**
     * @serial
     */
    private Component.OperationDesc[] operation;
    
    /**
     * @serial
     */
    private Decl.TyKind tyKind;
    
    /**
     * The descriptor's type is taken from tyKind rather than passed in separately.
     */
    public ADTDesc(
      boolean _abstract,
      String name,
      Decl.TyKind tyKind,
      Decl[] field,
      Expr inv,
      Implements[] coupling,
      Component.OperationDesc[] operation) {
      this._abstract = _abstract;
      this.name = name;
      this.tyKind = tyKind;
      this.type = tyKind.getType();
      this.field = field;
      this.inv = inv;
      this.coupling = coupling;
      this.operation = operation;
    }

    public String getName() {
      return name;
    }

    public Type getType() {
      return type;
    }

    public Decl getField(int i) {
      return field[i];
    }

    public Decl[] getField() {
      return field;
    }

    /**
     * Returns the kind of the first declaration listing the name, or null when no field has it.
     */
    public Decl.TyKind getField(String name) {
      for (Decl d : field)
        for (String s: d.getVar())
          if (name.equals(s))
            return d.getTyKind();
      return null;
    }

    public Expr getInv() {
      return inv;
    }

    public boolean isAbstract() {
      return _abstract;
    }

    public Implements getCoupling(int i) {
      return coupling[i];
    }

    public Implements[] getCoupling() {
      return coupling;
    }

    public Component.OperationDesc getOperation(int i) {
      return operation[i];
    }

    /**
     * Returns the signature of the first operation with the given name, or null when none matches.
     */
    public Signature getOperation(String name) {
      for (Component.OperationDesc od : operation)
        if (name.equals(od.getName()))
          return od.getSig();
      return null;
    }

    public Component.OperationDesc[] getOperation() {
      return operation;
    }

    public Decl.TyKind getTyKind() {
      return tyKind;
    }
  }

}
