/*
 * Wraps a file handle, kept as the string identifier that GclLib returns, together with an access
 * mode and an open flag. The factories crear, anexar and leer open a named file for output, append
 * or input and record whether an identifier came back. leerLinea, escribirLinea and cerrar check
 * the mode and open state with assertions whose messages come from __msg, and cerrar clears the
 * flag. _Archivo writes a line to a file, closes it, reopens it for reading and prints that line.
 */
package ve.usb.util;

public class Archivo {
     /**
      * Access modes as separate subclasses; equality is by subclass, so any two Input instances
      * are equal.
      */
     public abstract static class Kind implements WellFounded {
public abstract boolean contains (WellFounded o);
/**
 * Strict containment; since each subclass here defines contains as equals, this is false for all
 * three modes.
 */
public boolean greater (WellFounded o) {
    return (this.contains (o) && !this.equals (o));
}
public static Input _Input = new Input ();
public static class Input extends Kind {
    public boolean equals (Object o) {
        if (o == null || !(o instanceof Kind.Input)) return false;
        return true;
    }
    public boolean contains (WellFounded o) {
        return this.equals (o);
    }
    public String toString () {
        String res = "Input";
        return res;
    }
}
public static Output _Output = new Output ();
public static class Output extends Kind {
    public boolean equals (Object o) {
        if (o == null || !(o instanceof Kind.Output)) return false;
        return true;
    }
    public boolean contains (WellFounded o) {
        return this.equals (o);
    }
    public String toString () {
        String res = "Output";
        return res;
    }
}
public static Append _Append = new Append ();
public static class Append extends Kind {
    public boolean equals (Object o) {
        if (o == null || !(o instanceof Kind.Append)) return false;
        return true;
    }
    public boolean contains (WellFounded o) {
        return this.equals (o);
    }
    public String toString () {
        String res = "Append";
        return res;
    }
}
}

final Kind kind;
boolean abierto;
String idArchivo;


private Archivo (Kind kind, boolean abierto, String idArchivo) {
    this.kind = kind;
    this.abierto = abierto;
    this.idArchivo = idArchivo;
}

public static Archivo crear (String nombre) {
    String id = ve.usb.util.GclLib.__abrirArchivoCreandolo (nombre);
    // An empty identifier means the open failed, and the object is still returned but marked not
    // open, so check estaAbierto before use.
    boolean abrio = id.length () != 0;
    Archivo _crear = new Archivo (Kind._Output, abrio, id);
    return _crear;
} 

public static Archivo anexar (String nombre) {
    String id = ve.usb.util.GclLib.__abrirArchivoAnexandole (nombre);
    boolean abrio = id.length () != 0;
    Archivo _anexar = new Archivo (Kind._Append, abrio, id);
    return _anexar;
} 
    
public static Archivo leer (String nombre) {
    String id = ve.usb.util.GclLib.__abrirArchivoLeyendolo (nombre);
    boolean abrio = !"".equals (id);
    Archivo _leer = new Archivo (Kind._Input, abrio, id);
    return _leer;
} 

public static boolean estaAbierto (Archivo a) {
    boolean _estaAbierto = a.abierto;
    return _estaAbierto;
} 

public String leerLinea (String __linea) {
    
    String linea = "";
    // This check runs only when Java assertions are enabled; otherwise the read proceeds whatever
    // the mode or state.
    assert ((ve.usb.util.GclLib.__eq (kind, Archivo.Kind._Input) && abierto)) : __msg [0];


    
        linea = ve.usb.util.GclLib.__leerLineaDeArchivo (idArchivo);

    
	
	String _leerLinea = linea;
    return _leerLinea;
}
    
public void escribirLinea (String linea) {
    boolean _ini_abierto = abierto;
    String _ini_idArchivo = idArchivo;
    // Writing is allowed in Output or Append mode, and only while the file is open.
    assert ((ve.usb.util.GclLib.__eq (kind, Archivo.Kind._Output) || ve.usb.util.GclLib.__eq (kind, Archivo.Kind._Append)) && abierto) : __msg [1];

    
        {
ve.usb.util.GclLib.__escribirLineaEnArchivo (idArchivo, linea);
}
    
}

public void cerrar () {
    boolean _ini_abierto = abierto;
    String _ini_idArchivo = idArchivo;
    assert (abierto) : __msg [3];


    
        // Cleared before the close call while the identifier is kept, so a second cerrar fails its
        // precondition when assertions are on.
        abierto = false;
        {
ve.usb.util.GclLib.__cerrarArchivo (idArchivo);
}
    assert (!abierto) : __msg [2];


    
}

/**
 * Equal when mode, open flag and identifier all match, so closing an Archivo changes what it
 * equals.
 */
public boolean equals (Object o) {
   if (o == null || !(o instanceof Archivo)) return false;
   Archivo _Archivo = (Archivo) o;
   if (!this.kind.equals (_Archivo.kind)) return false;
   if (this.abierto != _Archivo.abierto) return false;
   if (!this.idArchivo.equals (_Archivo.idArchivo)) return false;
   return true;
}
public String toString () {
    String res = "Archivo(" + this.kind + ", " + this.abierto + ", " + this.idArchivo + ")";
    return res;
}


/**
 * On an assertion failure, prints the message and waits for one byte of input; System.exit in
 * finally ends the process in every case.
 */
public static void main (java.lang.String[] args) {
    try{
        _Archivo ();
    }
    catch (AssertionError __ae) {
        System.out.println (__ae.getMessage ());
        System.out.print ("Escriba una línea para terminar :");
        try { System.in.read (); } catch (Exception __e) {}
    }
    catch (Exception __e) { __e.printStackTrace (); }
    finally { System.exit (0); }
    
}


public static void _Archivo () {
    Archivo a = Archivo.crear ("a.txt");
    a.escribirLinea ("aaaaaaaaaaaaa"); 
    a.cerrar ();
    System.out.println ("OK");
    Archivo b = Archivo.leer ("a.txt"); 
    String linea = "";
    linea = b.leerLinea (linea);
    System.out.println (linea);
    b.cerrar ();
}


private static final String[] __msg = new String[]{
 "En la línea 52, \nla precondición {kind = Input /\\ abierto} \nno se cumple.",
 "En la línea 56, \nla precondición {(kind = Output \\/ kind = Append) /\\ abierto} \nno se cumple.",
 "En la línea 60, \nla postcondición {! abierto} \nno se cumple.",
 "En la línea 62, los guardias son incompletos."
};

}
