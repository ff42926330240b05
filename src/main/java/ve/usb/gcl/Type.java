package ve.usb.gcl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * GCL types abstraction.
 */
public
abstract
class Type implements Serializable {

    /**
     * Default GCL types
     */
    public static final Type INT_TYPE = new Base("int");
    public static final Type DOUBLE_TYPE = new Base("double");
    public static final Type BOOLEAN_TYPE = new Base("boolean");
    public static final Type STRING_TYPE = new Base("String");
    public static final Type SCREEN_TYPE = new Base("Screen");
    public static final Type SET_TYPE = new Base("java.util.Set");
    public static final Type VOID_TYPE = new Base("void");
    public static final Type WELLFOUNDED_TYPE = new Base("WellFounded");
    /**
     * Must stay below WELLFOUNDED_TYPE. Static fields initialize in textual order, so moving this
     * line up would build the array with a null base.
     */
    public static final Type WELLFOUNDED_ARRAY_TYPE =
                                        new Array(1, Type.WELLFOUNDED_TYPE);
    /**
     * Base, TVar and Con equality treat this wildcard as matching when it is on either side. Array
     * equality treats it as matching only when it is the argument.
     */
    public static final Type WILDCARD_TYPE = new Base("*");

    /**
     * Índices para los tipos por defecto
     */
    public static final int INT_VAL = 0,
                            DOUBLE_VAL = 1,
                            BOOLEAN_VAL = 2,
                            STRING_VAL = 3,
                            SCREEN_VAL = 4,
                            SET_VAL = 5,
                            VOID_VAL = 6;

    /**
     * Arreglo de tipos de GCL con los tipos por defecto
     */
    public static final Type[] BASE_TYPE =
                            { INT_TYPE, DOUBLE_TYPE, BOOLEAN_TYPE,
                              STRING_TYPE, SCREEN_TYPE, SET_TYPE, VOID_TYPE };

    /**
     * Devuelve el tipo como una cadena de caracteres en Java.
     *
     * @return el tipo es una cadena de caracteres.
     */
    public abstract String toJava();

    /**
     * Devuelve el arreglo de argumentos del tipo como cadena de caracteres.
     *
     * @param res buffer donde se coloca la respuesta.
     * @return un buffer con los argumentos de este tipo como cadena de
     * caracteres
     */
    public StringBuffer argsToJava(StringBuffer res) { return res; }
    

    /**
     * Unifica las variables de este tipo con el tipo {@code ty}, y agrega dicha
     * unificación en el contexto {@code sub}.
     *
     * @param ty tipo con el cual se debe unificar.
     * @param sub substitución donde se guarda la unificación.
     * @throws TypeException si ocurre algún error de unificación.
     */
    public abstract void filters(Type ty, Map<String, Type> sub)
                                                    throws TypeException;

    /**
     * Substituye las variables de tipo de este tipo por los tipos
     * correspondientes dados por el mapa fnMap.
     *
     * @param fnMap tabla de substitución de tipos a instanciar.
     * @return la substitución.
     */
    public abstract Type substituteType(Map<String, Type> fnMap);

    /**
     * Devuelve verdadero si y solo si algún sub-término de este tipo es una
     * variable de tipo.
     *
     * @return verdadero si el tipo es genérico.
     */
    public abstract boolean isGeneric();

    /**
     * Excepción lanzada por los métodos de tipos
     */
    public static class TypeException extends Exception {
        /**
         * Genera un objeto de tipo <code>TypeException</code>.
         */
        public TypeException() {
            super();
        }

        /**
         * Genera un objeto de tipo <code>TypeException</code> con el mensaje
         * dado por la cadena de caracteres msg.
         *
         * @param msg mensaje de la excepción
         */
        public TypeException(String msg) {
            super(msg);
        }
    }

    /**
     * Clase que representa un tipo predefinido (primitivo) en GCL.
     */
    public static
    class Base extends Type {

        /**
         * Nombre del tipo.
         */
        protected final String name;

        /**
         * Construye un tipo predefinido a partir de su nombre.
         */
        private Base(String n) { name = n; }

        /**
         * regresa el nombre del tipo.
         */
        public String getName() { return name; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toString()
         */
        public String toString() { return name; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toJava()
         */
        public String toJava() { return name; }

        /**
         * Decide si los dos tipos (este tipo y ty) son iguales.
         *
         * @param ty el tipo con el cual esta comparando
         * @return boolean indicando la igualdad
         */
        public boolean equals(Object ty) {
            // The wildcard matches any type here, including non-Base types, so equality is not
            // limited to base names.
            if(this == WILDCARD_TYPE || ty == WILDCARD_TYPE)
                return true;
            if(!(ty instanceof Base)) return false;
            return name.equals(((Base)ty).name);
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#filters(ve.usb.gcl.Type, java.util.Map)
         */
        public void filters(Type ty, Map<String, Type> sub) throws TypeException {
            // Unifying a base type never binds anything in sub. It passes only when equals holds,
            // wildcard included, and otherwise throws an exception with no message.
            if(this.equals(ty)) return;
            throw new TypeException();
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#substituteType(java.util.Map)
         */
        public Type substituteType(Map<String, Type> typeEnv) { return this; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#isGeneric()
         */
        public boolean isGeneric() { return false; }

    } // end of </code>Type.Base<code>


    /**
     * Clase para representar las variables de tipos de GCL.
     */
    public static
    class TVar extends Type {

        /**
         * Nombre del tipo.
         */
        protected final String name;

        /**
         * Constructor a partir de un nombre.
         */
        public TVar(String n) { name = n; }

        /**
         * regresa el nombre del tipo.
         */
        public String getName() { return name; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toString()
         */
        public String toString() { return name; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toJava()
         */
        public String toJava() { return name; }

        /**
         * Contador para generar nombres nuevos de variables de tipo.
         */
        private static int count = 0;

        /**
         * @return el nuevo nombre generado
         */
        public static TVar mkTVar(){ return new TVar("__T" + count++); }

        /**
         * Decide si los dos tipos (este tipo y ty) son iguales.
         *
         * @param ty el tipo con el cual se esta comparando
         * @return boolean indicando la igualdad
         */
        public boolean equals(Object ty) {
            if(this == WILDCARD_TYPE || ty == WILDCARD_TYPE)
                return true;
            if(!(ty instanceof TVar)) return false;
            return name.equals(((TVar)ty).name);
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#filters(ve.usb.gcl.Type, java.util.Map)
         */
        public void filters(Type ty, Map<String, Type> typeEnv)
                                                    throws TypeException {
            // A variable that already equals ty, by name or through the wildcard, adds no binding.
            if(this.equals(ty)) return;
            // The first binding wins. Once T is bound to int, matching T against int passes and
            // matching it against double throws. The earlier binding is never replaced.
            Type t = typeEnv.get(name);
            if(t != null) {
                if(t.equals(ty)) return;
                throw new TypeException();
            }
            // No hay substitución previa de {name} ==> {name = ty;}
            typeEnv.put(name, ty);
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#substituteType(java.util.Map)
         */
        public Type substituteType(Map<String, Type> typeEnv) {
            // Lookup goes one level only. A binding that is itself a variable, or contains one, is
            // returned as is and not substituted further. An unbound variable returns this same
            // object.
            Type t = typeEnv.get(name);
            return t != null ? t : this;
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#isGeneric()
         */
        public boolean isGeneric() { return true; }

    } // end of </code>Type.TVar<code>


    /**
     * Clase para representar los tipos preconstruidos en GCL.
     */
    public
    static class Con extends Type {

        /**
         * Nombre del tipo.
         */
        protected final String name;
        /**
         * Argumentos del tipo.
         */
        protected final Type[] arg;

        /**
         * Constructor a partir de un nombre y la lista de argumentos del tipo.
         */
        public Con(String n, List<Type> args) {
            // A null or empty list gives a zero-length argument array, so this constructor never
            // leaves arg null.
            name = n;
            if(args != null && args.size() > 0) {
                arg = new Type[args.size()];
                args.toArray(arg);
            } else arg = new Type[0];
        }
        /**
         * Keeps the caller's array itself, so later changes to that array change this type too.
         */
        public Con(String n, Type[] a) { name = n; arg = a; }

        /**
         * regresa el nombre del tipo.
         */
        public String getName() { return name; }
        /**
         * Retorna el i-ésimo argumento de esta instancia del tipo.
         */
        public Type getArg(int i){ return arg[i]; }
        /**
         * Devuelve la colección de argumentos de este tipo.
         */
        public Type[] getArg(){ return arg; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toString()
         */
        public String toString() {
            // Display form. Name Map with arguments int and String gives "Map(int,String)"; with
            // no arguments it is just "Map".
            StringBuffer res = new StringBuffer().append(name);
            switch(arg.length){
                case 0:
                    break;
                case 1:
                    res.append('(').append(arg[0].toString()).append(')');
                    break;
                default:
                    res.append('(').append(arg[0].toString());
                    for(int i = 1; i < arg.length; i++)
                        res.append(',').append(arg[i].toString());
                    res.append(')');
                    break;
            }
            return res.toString();
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toJava()
         */
        public String toJava() {
            // Same shape in Java generic syntax: the example above becomes "Map<Integer,String>".
            StringBuffer res = new StringBuffer().append(name);
            return argsToJava(res).toString();
        }

        /**
         * Devuelve una cadena con los argumentos del tipo
         */
        public StringBuffer argsToJava(StringBuffer res) {
            // Appends to the given buffer and returns that same buffer. Zero arguments leave it
            // unchanged.
            switch(arg.length){
                case 0: break;
                case 1: res.append('<').append(argToJava(arg[0])).append('>');
                        break;
                default:
                    res.append('<').append(argToJava(arg[0]));
                    for(int i = 1; i < arg.length; i++)
                        res.append(',').append(argToJava(arg[i]));
                    res.append('>');
                    break;
            }
            return res;
        }

        /**
         * Java type arguments cannot be primitive: int, double and boolean are written as their
         * wrapper classes.
         */
        private static String argToJava(Type t) {
            return t.equals(INT_TYPE) ? "Integer" : t.equals(DOUBLE_TYPE) ? "Double"
                 : t.equals(BOOLEAN_TYPE) ? "Boolean" : t.toJava();
        }

        /**
         * Decide si los dos tipos (este tipo y ty) son iguales.
         *
         * @param ty el tipo con el cual se esta comparando.
         * @return boolean indicando la igualdad.
         */
        public boolean equals(Object ty) {
            int i;
            if(this == WILDCARD_TYPE || ty == WILDCARD_TYPE)
                return true;
            if(!(ty instanceof Con)) return false;
            Con t = (Con)ty;
            // Name and arity must match before arguments are compared. Each argument uses its own
            // equals, so a wildcard argument matches anything.
            if(!(this.name.equals(t.name) && this.arg.length == t.arg.length))
                return false;
            for(i = arg.length - 1; i >= 0; i--)
                if(!this.arg[i].equals(t.arg[i])) return false;
            return true;
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#filters(ve.usb.gcl.Type, java.util.Map)
         */
        public void filters(Type ty, Map<String, Type> typeEnv)
                                                    throws TypeException {
            int i;
            // Unlike equals, a wildcard ty is rejected here, because the wildcard is a Base, not a
            // Con.
            if(!(ty instanceof Con))
                throw new TypeException();
            Con t = (Con)ty;
            if(!(this.name.equals(t.name) && this.arg.length == t.arg.length))
                throw new TypeException();
            // Arguments are unified last to first into the shared map. If one fails, the bindings
            // already made for the later arguments stay in typeEnv.
            for(i = arg.length - 1; i >= 0; i--)
                this.arg[i].filters(t.arg[i], typeEnv);
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#substituteType(java.util.Map)
         */
        public Type substituteType(Map<String, Type> typeEnv) {
            int i, n = arg.length;

            // Always returns a new Con, even when no argument changes.
            Type[] newArg = new Type[n];
            for(i = n - 1; i >= 0; i--)
                newArg[i] = arg[i].substituteType(typeEnv);
            return new Con(name, newArg);
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#isGeneric()
         */
        public boolean isGeneric() {
            // Generic if any argument is generic. Zero arguments give false.
            for(int i = arg.length - 1; i >= 0; i--)
                if(arg[i].isGeneric()) return true;
            return false;
        }

    } // end of </code>Type.Con<code>


    /**
     * Clase para representar los tipos arreglo en GCL.
     */
    public
    static class Array extends Type {

        /**
         * Dimensión del arreglo.
         */
        protected final int level;
        /**
         * Tipo base del arreglo.
         */
        protected final Type base;
        /**
         * Argumentos del tipo (tamaños del arreglo)
         */
        protected final Expr[] arg;

        /**
         * Constructor a partir de la lista de niveles de anidamiento del
         * arreglo y el tipo de los elementos.
         */
        public Array(List<Expr> newArg, Type eltTy) {
            // Level is the number of size entries. The assert runs only with assertions enabled;
            // otherwise an empty list yields a zero-level array.
            level = newArg.size(); // Al menos un elemento
            assert level > 0 : "Type.Array Error interno. tipo mal formado";
            arg = new Expr[level];
            newArg.toArray(arg);
            base = eltTy;
            // The warning is printed once if any size is non-null. A size list shown as "[3, 4]"
            // is printed as "[3][4]".
            Iterator i = newArg.iterator();
            while (i.hasNext()) {
                if (i.next() != null) {
                    System.err.print(
                        Syntax.getString("msg.warnings.array").
                        replaceAll("__elems__", newArg.toString()).
                        replaceAll(", ", "]["));
                    break;
                }
            }
        }

        /**
         * Constructor que deja los tamaños como nulos.
         */
        public Array(int l, Type eltTy) {
            // All size entries start null.
            level = l; // Al menos un elemento
            assert level > 0 : "Type.Array Error interno. tipo mal formado";
            arg = new Expr[level];
            base = eltTy;
        }

        /**
         * @return devuelve la dimensión del arreglo.
         */
        public int getLevel() { return level; }

        /**
         * @return devuelve el tipo base del arreglo.
         */
        public Type getBase() { return base; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toString()
         */
        public String toString() {
            String res = "";
            // Only constant sizes are shown. Sizes 3 and unknown over int give "array[3][] of
            // int".
            for(int i = 0; i < level; i++) {
                Expr e = arg[i];
                res += e != null && e.isConst() ? "[" + e.toString() + "]"
                                                : "[]";
            }
            return "array" + res + " of " + base;
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#toJava()
         */
        public String toJava() {
            // Sizes are dropped in Java. Level 2 over int gives "int[][]".
            StringBuffer res = new StringBuffer().append(base.toJava());
            for(int i = 0; i < level; i++)
                res.append("[]");
            return res.toString();
        }

        /**
         * Decide si los dos tipos (este tipo y ty) son iguales.
         *
         * @param ty el tipo con el cual se esta comparando.
         * @return boolean indicando la igualdad.
         */
        public boolean equals(Object ty) {
            // Only a wildcard argument matches here. Size expressions are ignored; only base and
            // level are compared.
            if(ty == WILDCARD_TYPE) return true;
            if(!(ty instanceof Array)) return false;
            Array t = (Array)ty;
            if(this.base.equals(t.base) && this.level == t.level)
                return true;
            return false;
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#filters(ve.usb.gcl.Type, java.util.Map)
         */
        public void filters(Type ty, Map<String, Type> typeEnv)
                                                    throws TypeException {
            if(!(ty instanceof Array))
                throw new TypeException();
            Array t = (Array)ty;
            // Levels must match exactly and sizes are not compared. The wildcard is rejected as ty
            // because it is not an Array.
            if(this.level == t.level)
                this.base.filters(t.base, typeEnv);
            else throw new TypeException();
        }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#substituteType(java.util.Map)
         */
        public Type substituteType(Map<String, Type> typeEnv) {
            // The copy uses the size-less constructor, so size expressions are not carried into
            // the substituted type.
            return new Array(level, base.substituteType(typeEnv));
        }

        /**
         * Retorna el {@code i}-ésimo argumento de esta instancia de arreglo.
         */
        public Expr getArg(int i){ return arg[i]; }
        /**
         * Devuelve la colección de argumentos de este arreglo.
         */
        public Expr[] getArg(){ return arg; }

        /*
         * (non-Javadoc)
         * @see ve.usb.gcl.Type#isGeneric()
         */
        public boolean isGeneric(){ return base.isGeneric(); }

    } // end of </code>Type.Array<code>
}
