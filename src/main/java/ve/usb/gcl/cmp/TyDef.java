package ve.usb.gcl.cmp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Component;
import ve.usb.gcl.Signature;
import ve.usb.gcl.SubProgram;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.Unit;
import ve.usb.gcl.act.Decl;

/**
 * A data type definition:<br>
 * <code>type a = a1 (t11,...,t1n) | ... | ak (tk1,...,tkn)</code>.
 */
public class TyDef extends Component {
  /** Arguments of the type. */
  protected final String arg[];
  /** Basis constructors of the data type. */
  protected final Constructor constructor[];
  /** Data type defined. */
  protected final Type type;
  /** Top level data type. */
  protected final boolean topLevel;
  
  /** A data type definition can be either local or global to a class. */
  public static final boolean LOCALDEF = false;
  
  /**
   * Creates a new data type definition.
   * @param imports list of name objects
   * @param name of the data type
   * @param args list of arguments of the data type
   * @param constructors list of constructors
   * @param tyDefs list of local data types
   * @param algorithms pair of local sub-programs and the associated body
   * @param firstChar character that delimits the start of this data type 
   *        definition within the input string.
   * @param lastChar character that delimits the end of this data type 
   *        definition within the input string.
   * @param inputFile input file where this type is defined
   */
  public TyDef (List<String> imports, String name,
                List<String> args, List<Constructor> constructors,
                List<TyDef> tyDefs,
                Syntax.Pair<List<SubProgram>, List<Action>> algorithms, 
                int firstChar, int lastChar, String inputFile) {
    // Definitions built through this constructor are always top level.
    this (imports, true, name, args, constructors, tyDefs, algorithms, firstChar, lastChar, inputFile);
  }
  
    /**
   * Creates a new data type definition.
   * @param imports list of name objects
   * @param topLevel if the type is defined at the top level
   * @param name of the data type
   * @param args list of arguments of the data type
   * @param constructors list of constructors
   * @param tyDefs list of local data types
   * @param algorithms pair of local sub-programs and the associated body
   * @param firstChar character that delimits the start of this data type 
   *        definition within the input string.
   * @param lastChar character that delimits the end of this data type 
   *        definition within the input string.
   * @param inputFile input file where this type is defined
   */
  public TyDef (List<String> imports, boolean topLevel, String name,
                List<String> args, List<Constructor> constructors,
                List<TyDef> tyDefs,
                Syntax.Pair<List<SubProgram>, List<Action>> algorithms, 
                int firstChar, int lastChar, String inputFile) {
    super (imports, name, tyDefs, firstChar, lastChar, inputFile);
    this.topLevel = topLevel;
    
    // A null or empty list gives an empty array, so later code can read arg.length without a null
    // check.
    if (args != null && args.size ()>0) {
      arg = new String[args.size ()];
      args.toArray (arg);
    } else 
      arg = new String[0];

    // Null args and an empty list both produce a constructed type with no arguments.
    if (args != null) {
      // Each argument name becomes a type variable, so "type T of (a,b)" gives T applied to the
      // variables a and b.
      Type [] targs = new Type[arg.length];
      for (int i=0; i<arg.length; i++)
        targs[i] = new Type.TVar (arg[i]);
        type = new Type.Con (name, targs);
    } else
      type = new Type.Con (name, new Type[0]);
    
    if (constructors != null && constructors.size ()>0) {
      constructor = new Constructor[constructors.size ()];
      constructors.toArray (constructor);
    } else
      constructor = new Constructor[0];
    
    // Without algorithms there are no sub-programs and body stays null, so toJava emits no main
    // part.
    if (algorithms != null) {
      List<SubProgram> subPrograms = algorithms.getX ();
      if (subPrograms != null && subPrograms.size ()>0) {
        subProgram = new SubProgram[subPrograms.size ()];
        subPrograms.toArray (subProgram);
      } else
        subProgram = new SubProgram[0];
      
      body = algorithms.getY ();
    } else {
      subProgram = new SubProgram[0];
      body = null;
    }

    // Set the component kind and type of the sub programs
    for (SubProgram sub : subProgram) {
        sub.setCmpKind (CMP_TYDEF);
        sub.setCmpType (type);
    }
    
    // Set the name of the data type that defines each one of the constructors
    for (Constructor cn : constructor) {
        cn.typeName = name;
        cn.type = type;
    }  
  }

  /**
   * Argument of this type.
   * @param index argument position.
   * @return return argument name at given index.
   */
  public String getArg (int index) {
    return arg[index];
  }
  
  /**
   * Argument of this type.
   * @return argument list.
   */
  public String[] getArg () {
    // Returns the internal array itself, so changes by the caller affect this definition.
    return arg;
  }
  
  /**
   * Constructor of the data type.
   * @param index constructor position.
   * @return data constructor.
   */
  public Constructor getConstructor (int index) {
    return constructor[index];
  }
  
  /**
   * List of constructors of the data type.
   * @return list of constructors.
   */
  public Constructor[] getConstructor () {
    // Returns the internal array itself, so changes by the caller affect this definition.
    return constructor;
  }
  
  /**
   * Generates the textual intermediate representation for the data type.
   * @return intermediate representation of a data type definition.
   */
  @Override
  public String toString () {
    StringBuffer res = new StringBuffer ();
    res.append ("type ").append (name);
    // Case 1 falls through into case 0 on purpose: [a] gives "type T of a = ", [] gives "type T =
    // ", [a,b] gives "type T of (a,b) = ".
    switch (arg.length) {
      case 1: 
        res.append (" of ").append (arg[0]);
      case 0: 
        res.append (" = "); 
        break;
      default: 
        res.append (" of (").append (arg[0]);
        for (int i=1; i<arg.length; i++)
          res.append (',').append (arg[i]);
        res.append (") = ");
        break;
    }
    
    // Constructors are joined with " | ", e.g. "Nil | Cons (int,T)"; with none, nothing follows "
    // = ".
    switch (constructor.length) {
      case 0: 
        break;
      case 1: 
        res.append (constructor[0]);
        break;
      default:
        res.append (constructor[0]);
        for (int i=1; i<constructor.length; i++)
          res.append (" | ").append (constructor[i]);
        break;
    }
    
    // The sub-program block is written only when there is at least one sub-program.
    if (subProgram.length>0) {
      res.append ("\n|[\n");
      for (SubProgram sub : subProgram)
        res.append (sub).append ('\n');
      res.append ("]|");
    }
    return res.toString ();
  }
  
  /**
   * Generates the Java code for the data type.
   * @param nest nesting level (for indentation).
   * @param map association between names and declarations.
   * @param braces whether blocks must be surrounded by braces.
   * @return java code of a data type definition.
   */
  @Override
  public String toJava (int nest, Map<String, Decl.TyKind> map, boolean braces) {
    String constants = "";
    Type[] targ = new Type[arg.length];
    for (int i=0; i<arg.length; i++)
      targ[i] = new Type.TVar (arg[i]);
    Type ty =  new Type.Con (name, targ);
    ty.argsToJava (new StringBuffer ()).toString ();
    
    // A top-level type works on a copy, so the constructor names it adds stay out of the caller's
    // map; a local type adds them to the map it was given.
    if (topLevel)
      // To localize the scope of nested data type names
      map = new HashMap<String, Decl.TyKind> (map);
    
    // Constructor entries must be in the map before the constructors, nested types and
    // sub-programs below are generated, because that code is generated with this map.
    for (Constructor cn : constructor) {
      // A constructor without arguments also gets a generated constant and a map entry under its
      // name prefixed with "_".
      if (cn.getArg ().length == 0) {
        constants += Syntax.getString ("pattern.tyDef.constant")
          .replaceAll ("__cons__", cn.getName ());
        map.put ("_"+cn.getName (), new Decl.TyKind (-1, ty));
      }
      map.put (cn.getName (), new Decl.ConstrKind (ty, cn.getArgName ()));
    }
    
    String subClassesS = Syntax.toJava (nest, constructor, "", "", "", "", 
                                        map, false);    
    // Nested types are indented two levels deeper than this definition.
    String types  = Syntax.toJava (nest+2, tyDefs, "\n", "\n", "", "", 
                                   map, false);
    String subProgramS = subProgramsToJava (nest, map, false);    
    String main = "";
    if (body != null) {
      main = Syntax.getString ("pattern.tyDef.main")
        .replaceFirst ("__body__", Matcher.quoteReplacement (Action.toJava (body, nest+4, map, true)))
        .replaceAll ("__name__", name);
    }
    String pat =
      (topLevel ? Syntax.getString ("pattern.tyDef")
       .replaceFirst ("__version__", Syntax.getString("gcl.version"))
       .replaceFirst ("__pkg__", getPkg ())
       .replaceFirst ("__imports__", codeImports ()) :
       // Local types cannot have import or visibility modifiers
       Syntax.getString ("pattern.tyDef.local"))
      .replaceAll ("\t", "\n"+Syntax.spaces(nest))
      .replaceFirst ("__constants__", Matcher.quoteReplacement (constants))
      .replaceFirst ("__name__", ty.toJava ())
      .replaceFirst ("__subClasses__", Matcher.quoteReplacement (subClassesS))
      .replaceFirst ("__types__", Matcher.quoteReplacement (types))
      .replaceFirst ("__functions__", Matcher.quoteReplacement (subProgramS))
      .replaceFirst ("__methods__", Matcher.quoteReplacement (main + codeMethods ()))
      .replaceFirst ("__messages__", codeAssertMessages ())
      .replace ('\u00bf', '\\');
    return pat;
  }

  /**
   * Check that applications of operators and constructors belonging to the 
   * data type are applied to pattern of the right type.
   * @param operators list of operators with their profile.
   * @param vars defined variables and their type
   * @param typeErrors list of type errors.
   */
  @Override
  public void checkType (Map<String, List<Signature>> operators, 
                         Map<String,Decl.TyKind> vars, List<String> typeErrors) {
    // Each constructor becomes an operator that takes its field types and yields this type.
    for (Constructor cn : constructor)
      extend (operators, cn.getName (), cn.getSignature (), typeErrors);
    // Predefined equality and difference relations are extended for the
    // new data type.
    extend (operators, "=", 
            new Signature (Type.BOOLEAN_TYPE, type, type), typeErrors);
    extend (operators, "!=", 
            new Signature (Type.BOOLEAN_TYPE, type, type), typeErrors);
    // write and string concatenation in either order are added so values of the type can be
    // printed and appended to strings.
    extend (operators, "write", new Signature (Type.VOID_TYPE, type), typeErrors);
    extend (operators, "+", 
            new Signature (Type.STRING_TYPE, type, Type.STRING_TYPE), typeErrors);
    extend (operators, "+", 
            new Signature (Type.STRING_TYPE, Type.STRING_TYPE, type), typeErrors);
    // Comparison operator GT for the type
    extend (operators, "GT", 
            new Signature (Type.BOOLEAN_TYPE, type, type), typeErrors);
    // The operator named "=>,|" takes a boolean and two values of this type and yields this type.
    extend (operators, "=>,|", 
            new Signature (type, Type.BOOLEAN_TYPE, type, type), typeErrors);
    // Runs after the extensions so that the checks in the superclass see the new operators.
    super.checkType (operators, vars, typeErrors);
  }
  
  /**
   * Type of the data type.
   * @return constructed type.
   */
  public Type getType () {
    return type;
  }
    
  /**
   * Returns whether this is a top level definition.
   * @return whether this is a top level definition.
   */
  public boolean isTopLevel () {
    return topLevel;
  }

  /**
   * Data constructor.
   */
  public static class Constructor extends Unit {
    /** Name of the constructor. */
    protected final String name;
    /** Arguments of the constructor. */
    protected final Type[] arg;
    /** Name of the data type that declares this constructor. */
    private String typeName;
    /** Element of the type defined by the constructor. */
    protected Type type;
    /** Name of the fields. */
    protected final String[] argName;
    
    /**
     * Creates a new data constructor.
     * @param name of the constructor.
     * @param args list of arguments of the constructor.
     */
    public Constructor (String name, List<Syntax.Pair<Type, String>> args) {
      this.name = name;
      if (args != null) {
        arg = new Type[args.size ()];
        argName = new String [args.size ()];
        // Unnamed fields are named after their position: an unnamed second field becomes "__fld1".
        for (int i=args.size ()-1; i>=0; i--) {
          Syntax.Pair<Type, String> p = args.get (i);
          arg[i] = p.getX ();
          argName[i] = p.getY ();
          if (argName[i] == null)
            argName[i] = "__fld"+i;
        }
      } else {
        // A null list gives a constructor with no fields.
        arg = new Type[0];
        argName = new String [0];
      }
    }

    /**
     * Constructor name.
     * @return the name of this constructor.
     */
    public String getName () {
      return name;
    }
    
    /**
     * Constructor argument type at the i-th position.
     * @param index argument position.
     * @return type of the argument.
     */
    public Type getArg (int index) {
      return arg[index];
    }
    
    /**
     * Constructor arguments.
     * @return list of arguments of this constructor.
     */
    public Type[] getArg () {
      return arg;
    }
    
    /**
     * Generates the textual intermediate representation for the constructor.
     * @return intermediate representation of the constructor.
     */
    @Override
    public String toString () {
      StringBuffer res = new StringBuffer ();
      res.append (name);
      if (arg.length>0) {
        res.append (" (").append (arg[0]);
        for (int i=1; i<arg.length; i++)
          res.append (',').append (arg[i]);
        res.append (")");
      }
      return res.toString ();
    }
    
    /**
     * Generates the Java code of the constructor.
     * @param nest nesting level (for indentation).
     * @param map association between names and declarations.
     * @param braces whether blocks must be surrounded by braces.
     * @return code of the constructor.
     */
    @Override
    public String toJava (int nest, Map<String, Decl.TyKind> map, boolean braces) {
      String fields = "";
      String params = "";
      String inits = "";
      
      String eqFields = "";
      String writeFields = "";
      String containsFields = "";
      String eqBasePat = Syntax.getString ("pattern.tyDef.equals.base");
      String eqObjPat = Syntax.getString ("pattern.tyDef.equals.obj");
      String eqPat = Syntax.getString ("pattern.tyDef.equals");
      String writePat = Syntax.getString ("pattern.tyDef.write");
      String containsPat = Syntax.getString ("pattern.tyDef.contains");
      
      for (int i=0; i<arg.length; i++) {
        Type ty = arg[i];
        // Array fields are printed through GclLib.arrayToString, other fields by their own string
        // form.
        String wf = ty instanceof Type.Array ? 
                 "GclLib.arrayToString (" + argName[i] + ")" :
                 argName[i];
        
        // The first field opens the printed text with the constructor name and the equality text
        // with the "equals.ini" pattern; later fields are preceded by ", " in both print and
        // parameter list.
        if (i>0) {
          writeFields += " + \", \"+" + wf;
          params += ", ";
        } else {
          // For C with fields x and y this builds "C(" + x + ", " + y + ")", printing for example
          // "C(1, 2)".
          writeFields += "\""+name+"(\"+" + wf;
          eqFields += Syntax.getString ("pattern.tyDef.equals.ini");
        }
        
        // Only fields of this same type, or arrays whose base is this type, are searched by
        // contains.
        if (ty.equals (type)) {
          // Each entry starts with "||", so the contains pattern must supply the left operand.
          containsFields += "|| " + argName[i] + ".contains (o)"; 
        } else if (ty instanceof Type.Array && ((Type.Array) ty).getBase ().equals (type)) {
          containsFields += "|| GclLib.arrayContains (" + argName[i] + ", o)";
        }
        
        fields += "\t  final protected "+ty.toJava () + " " + argName[i] + ";\n";
        params += "final "+ty.toJava () + " "+argName[i];
        inits += "\t    this." +argName[i] + " = " + argName[i]+";\n";

        // Only int, boolean and double use the base equality pattern; these are reference
        // comparisons against the shared Type constants, and every other field uses the object
        // pattern.
        eqFields += (ty == Type.INT_TYPE || ty == Type.BOOLEAN_TYPE||
                     ty == Type.DOUBLE_TYPE
                    ? eqBasePat : eqObjPat)
          .replaceAll ("__fld__",argName[i]);
      }
      // A constructor without fields prints just its name, e.g. "Nil".
      writeFields += (arg.length==0 ? "\""+name+"\"" : "+\")\"");
      String targPat = type.argsToJava (new StringBuffer ()).toString ();
      String pat = Syntax.getString ("pattern.tyDef.constr")
        .replaceAll ("\t", "\n"+Syntax.spaces(nest))
        .replaceAll ("__cons__", name)
        .replaceAll ("__targ__", targPat)
        .replaceFirst ("__type__", typeName)
        .replaceFirst ("__fields__", fields)
        .replaceFirst ("__params__", params)
        .replaceFirst ("__inits__", inits)
        .replaceFirst ("__methods__", eqPat
           .replaceFirst ("__fields__", eqFields)
           .replaceAll ("__cons__", name)+
           containsPat.replaceFirst ("__or__", containsFields) +
           writePat.replaceFirst ("__string__", writeFields))
        ;

      return pat + Syntax.toString (comment, "\n");
    }

    /**
     * Name of the data type where this constructor is declared.
     * @return name of the data type.
     */
    public String getTypeName () {
      return typeName;
    }
    
    /**
     * Constructor as a function signature.
     * @return generated signature.
     */
    public Signature getSignature () {
      List<Type> sArgs = new ArrayList<> ();
      for (Type ty : arg)
        sArgs.add (ty);
      // The result type is whatever the enclosing TyDef assigned, and null before that.
      return new Signature (getType(), sArgs);
    }

    /**
     * Obtain the type defined by this constructor.
     * @return type defined by this constructor.
     */
    public Type getType () {
      return type;
    }

    /**
     * Set the type defined by this constructor.
     * @param type type defined by this constructor.
     */
    protected void setType (Type type) {
      this.type = type;
    }
    
    /**
     * Name of the field at the indicated position.
     * @param index position of the field.
     * @return name of the field.
     */
    public String getArgName (int index) {
      return argName[index];
    }
    
    /**
     * List of names of the fields.
     * @return list of names of the fields.
     */
    public String[] getArgName () {
      return argName;
    }
  }
    
  /**
   * Extended description of a data type.
   */
  public static final class CDTDesc implements Serializable {
    /** List of constructor names. */
    private String[] conName;
    /** List of constructor signatures. */
    private Signature[] conSig;
    /** Specification of the operations defined for the data type:
        GT, =>, etc. */
    private Component.OperationDesc[] operation;

    /**
     * Returns the name of the constructor located at the indicated position.
     * @param index position of the constructor.
     * @return name of the constructor.
     */
    public String getConName (int index) {
      return conName[index];
    }
    
    /**
     * Returns the list of constructor names.
     * @return list of constructor names.
     */
    public String[] getConName () {
      return conName;
    }
    
    /**
     * Returns the signature of the constructor located at the indicated 
     * position.
     * @param index position of the constructor.
     * @return signature of the constructor.
     */
    public Signature getConSig (int index) {
      return conSig[index];
    }
    
    /**
     * Returns the list of signatures of the constructor.
     * @return list of constructor signatures.
     */
    public Signature[] getConSig () {
      return conSig;
    }
    
    /**
     * Returns the operation located at the indicated position.
     * @param index position of the operation.
     * @return operation located at the indicated position.
     */
    public Component.OperationDesc getOperation (int index) {
      return operation[index];
    }

    /**
     * Returns the operation with the indicated name.
     * @param name name of the desired operation.
     * @return found operation or <code>null</code> if that name is not found.
     */
    public Signature getOperation (String name) {
      // The first operation with a matching name wins, and a null name throws
      // NullPointerException.
      for (Component.OperationDesc od: operation) 
        if (name.equals (od.getName ()))
          return od.getSig ();
      return null;
    }
    
    /**
     * Returns all the operations defined for the data type.
     * @return all the operations defined for the data type.
     */
    public Component.OperationDesc[] getOperation () {
      return operation;
    }
  }
}
