/*
 * Static runtime helpers for compiled programs: integer arithmetic with preconditions checked by
 * assertions, console and file input and output, drawing through a Screen, equality over values,
 * arrays and sets, array shape queries, and well-founded ordering tests. Two pieces of state are
 * shared. __endOfInput is set by every line read, from the console or from a file, and __readInt
 * and __readDouble check it after a failed parse. The files map links the open methods, which
 * store a stream under a random id, to the line reader, the line writer and the close method,
 * which look the stream up by that id.
 */
package ve.usb.util;

public class GclLib {
  
  /**
   * Multiplies A by itself B times, starting from 1, so __pow(2,10) runs ten times and gives 1024.
   * When B is zero or below, the loop does not run and the result is 1. A result past the int
   * range wraps around without warning.
   */
  public static int __pow(int A, int B) {
    assert (B>0 || (B==0 && A!=0)) : "En la funci\u00f3n pow la precondici\u00f3n B>0 \\/ (B==0 /\\ A!=0) no se cumple.";
    int r=1;
    for (int x=0; x<B; x++) {
      r*=A;
    }
    return r;
  }
  
  public static int __max(int x, int y) {
    return (x<=y) ? y : x;
  }
  
  public static double __max(double x, double y) {
    return (x<=y) ? y : x;
  }
  
  public static int __min(int x, int y) {
    return (x<=y) ? x : y;
  }
  
  public static double __min(double x, double y) {
    return (x<=y) ? x : y;
  }

  /**
   * Subtraction form of Euclid's algorithm: the larger value is reduced by the smaller until they
   * are equal. For 12 and 18: y becomes 6, then x becomes 6, and the result is 6. Both values must
   * be positive, because a zero is never subtracted away and the loop would not stop.
   */
  public static int __gcd(int A, int B) {
    int x=A, y=B;
    assert (A>0 && B>0);
    while(true){
      if (x>y) x-=y;
      else if (y>x) y-=x;
      else break;
    }
    return x;
  }
  
  /**
   * Built from __div, so that a == __div(a,b)*b + __mod(a,b) always holds. For -7 mod 3, the
   * quotient is -3 and the result is -7+9 = 2. For -7 mod -3, the quotient is 3 and the result is
   * again 2.
   */
  public static int __mod(int a, int b) {
    return a-__div(a,b)*b;
  }
  
  // Division whose remainder (see __mod) is never negative
  public static int __div(int a, int b) {
    assert (b!=0) : "En a div b, la condici\u00f3n  {b != 0 } no se cumple.";
    int q;
    // Java's / truncates toward zero, which already gives a remainder in [0,|b|) when a is
    // nonnegative or the division is exact. For a negative a, the quotient is moved one step away
    // from the truncated value. For a=-7, b=3: -(7/3)-1 = -3. For a=-7, b=-3: -(7/-3)+1 = 3.
    if (a>=0 || a%b==0) q=a/b;
    else if (b<0) q=-(-a/b)+1;
    else q=-(-a/b)-1;
    return q;
  }

  public static int __abs(int a) {
    return (a>=0 ? a : -a);
  }
  public static double __abs(double a) {
    return (a>=0 ? a : -a);
  }
  
  /**
   * Collects bytes until whitespace or end of input, and turns each byte directly into one char,
   * unlike the line reader, which decodes in the default charset. The whitespace that ends the
   * word is consumed and not returned, so leading whitespace yields an empty string at once. An
   * I/O error ends the word with what was read so far.
   */
  public static String __readWord() {
    StringBuffer r = new StringBuffer();
    boolean done = false;
    while (!done) {
      try {
        int ch = System.in.read();
        if(ch<0 || Character.isWhitespace((char) ch)) {
          done=true;
        } else {
          r.append( (char) ch);
        }
      } catch (java.io.IOException e) {
        done = true;
      }
    }
    return r.toString();
  }
  
  /**
   * Re-prompts until a line parses. Surrounding spaces are trimmed first. At end of input an
   * unparsable line yields 0, as the other readers yield what they got.
   */
  public static double __readDouble(String prompt) {
    while (true) {
      __printPrompt(prompt);
      try {
        return Double.valueOf(__readString().trim()).doubleValue();
      } catch (NumberFormatException e) {
        // The flag was set by the read just made, so an exhausted stream returns here instead of
        // prompting forever.
        if (__endOfInput) return 0;
        System.out.println("Not a floating point number. Please try again!");
      }
    }
  }
  
  /**
   * Double.valueOf itself ignores surrounding whitespace. On failure, a message is printed and 0
   * is returned, so a bad string and the input "0" look the same to the caller.
   */
  public static double __doubleOfString(String s) {
    try {
      return Double.valueOf(s).doubleValue();
    } catch (NumberFormatException e) {
      System.out.println("Not a double!");
      return 0;
    }
  }
  
  public static int __readInt(String prompt) {
    while (true) {
      __printPrompt(prompt);
      try {
        // Integer.valueOf accepts an optional sign. Digits that overflow int throw
        // NumberFormatException, which leads to a new prompt, like any other bad text.
        return Integer.valueOf(__readString().trim()).intValue();
      } catch (NumberFormatException e) {
        if (__endOfInput) return 0;
        System.out.println("Not an integer. Please try again!");
      }
    }
  }
  
  /**
   * Unlike __readInt, nothing is trimmed here, so " 5" is rejected, a message is printed and 0 is
   * returned.
   */
  public static int __intOfString(String s) {
    try {
      return Integer.valueOf(s).intValue();
    } catch (NumberFormatException e) {
      System.out.println("Not an integer!");
      return 0;
    }
  }
  
  private static String __readString() {
    return __readString(System.in);
  }
  
  /**
   * Whether the last line read ended at end of input (or at an I/O error) instead of at '\n'.
   */
  private static boolean __endOfInput;
  
  /**
   * Reads one line byte by byte, up to '\n' or end of input, and decodes it in the default
   * charset. The '\n' is not kept and '\r' is dropped, so CRLF lines read the same as LF lines.
   * An I/O error ends the line with what was read so far.
   */
  private static String __readString(java.io.InputStream is) {
    // Bytes are buffered and decoded together at the end, so a character that spans several bytes
    // is rebuilt whole.
    java.io.ByteArrayOutputStream r = new java.io.ByteArrayOutputStream();
    boolean done = false;
    while (!done) {
      try {
        int ch = is.read();
        // A line ended by '\n' clears the flag, so the flag always describes only the most recent
        // line. An empty stream gives "" with the flag set.
        if (ch<0 || ((char)ch) == '\n') { done=true; __endOfInput = ch<0; }
        else if ( ((char)ch) != '\r' ) r.write(ch);
      } catch (java.io.IOException e) {
        done = true;
        __endOfInput = true;
      }
    }
    return r.toString();
  }
  
  public static String __readString(String prompt) {
    __printPrompt(prompt);
    return __readString(System.in);
  }
  
  /**
   * The prompt is followed by one space. The flush makes it appear before the blocking read, since
   * print without a newline may stay buffered.
   */
  public static void __printPrompt(String prompt) {
    System.out.print(prompt+" ");
    System.out.flush();
  }
  
  /**
   * Each element gets its own prompt with the index added: prompt "a" with size 2 asks "a[0]",
   * then "a[1]". A size of 0 returns an empty array without asking anything.
   */
  public static int[] __readIntArray(String prompt, int size) {
    assert(size>=0) : "En la función readIntArray, la condición size>0 no se cumple";
    int[] res = new int[size];
    for (int i=0; i<size; i++) {
      res[i]=__readInt(prompt+"["+i+"]");
    }
    return res;
  }
  
  /**
   * Fills the matrix row by row, prompting "p[0][0]", "p[0][1]" and so on, each through __readInt.
   */
  public static int[][] __readIntMatrix(String prompt, int m, int n) {
    assert((m>=0) && (n>=0)) : "En la función readIntArray, la condición m>=0 /\\ n>=0 no se cumple";
    int[][] res = new int[m][n];
    for (int i=0; i<m; i++) {
      for (int j=0; j<n; j++) {
        res[i][j]=__readInt(prompt+"["+i+"]["+j+"]");
      }
    }
    return res;
  }
  
  /**
   * m is inclusive and n is exclusive, so ("hello",1,3) gives "el".
   */
  public static String __substring(String s, int m, int n) {
    assert(s!=null && 0<=m && m<=n && n<=s.length()) : "Argumentos inválidos para la función substring";
    return s.substring(m,n);
  }

  /**
   * Maps an id returned by an open method to its stream: an InputStream for files opened for
   * reading and a PrintStream for files opened for writing. __cerrarArchivo removes the entry.
   */
  private static java.util.Map<String,Object> files = new java.util.HashMap<String,Object>();
  
  /**
   * The id is the text of a Math.random() value. If opening fails, the stack trace is printed,
   * nothing is stored and "" is returned.
   */
  public static String __abrirArchivoLeyendolo(String file) {
    String id = "";
    try {
      java.io.File f = new java.io.File(file);
      java.io.InputStream in = new java.io.FileInputStream(f);
      id = Math.random()+"";
      files.put(id, in);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return id;
  }

  /**
   * Opens with append=false, so an existing file is truncated.
   */
  public static String __abrirArchivoCreandolo(String file) {
    String id = "";
    try {
      java.io.File f = new java.io.File(file);
      java.io.PrintStream fw = new java.io.PrintStream(new java.io.FileOutputStream(f, false));
      id = Math.random()+"";
      files.put(id, fw);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return id;
  }

  /**
   * Opens with append=true, so new lines go after the file's current content.
   */
  public static String __abrirArchivoAnexandole(String file) {
    String id = "";
    try {
      java.io.File f = new java.io.File(file);
      java.io.PrintStream fw = new java.io.PrintStream(new java.io.FileOutputStream(f, true));
      id = Math.random()+"";
      files.put(id, fw);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return id;
  }

  /**
   * Closes the stream according to its type. An unknown id matches neither branch, so the remove
   * does nothing. If close throws, the remove is skipped and the entry stays in the map.
   */
  public static void __cerrarArchivo(String id) {
    try {
      Object o = files.get(id);
      if (o instanceof java.io.InputStream) {
        ((java.io.InputStream)o).close();     
      } else if (o instanceof java.io.PrintStream) {
        ((java.io.PrintStream)o).close();
      }
      files.remove(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }  

  /**
   * Uses the same line reader as the console, so reading a file also updates __endOfInput. For an
   * unknown id, the null stream throws inside the reader. That exception is caught here, and "" is
   * returned.
   */
  public static String __leerLineaDeArchivo(String id) {
    try {
      java.io.InputStream in = (java.io.InputStream)files.get(id);
      return GclLib.__readString(in);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * An unknown id gives a null stream, and a reading id fails the cast. In both cases the
   * exception is caught, its trace is printed and nothing is written.
   */
  public static void __escribirLineaEnArchivo(String id, String linea) {
    try {
      java.io.PrintStream out = (java.io.PrintStream)files.get(id);
      out.println(linea);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int[] __intArray(int size) {
    assert(size>=0) : "En la funci\u00f3n ntArray, la condici\u00f3n size>0 no se cumple";
    return new int[size];
  }
  
  public static Screen __newScreen(String title, int w, int h) {
    return new Screen(title, w, h);
  }
  
  /**
   * Like the other Screen mutators here, this delegates to the Screen and returns the same object,
   * so calls can be chained.
   */
  public static Screen __addCircle(Screen scr, int x, int y, int r) {
    scr.dibujarCirculo(x, y, r);
    return scr;
  }
  
  /**
   * java.awt.Color(int) reads the low 24 bits as 0xRRGGBB and is always opaque.
   */
  public static Screen __addFilledCircle(Screen scr, int x, int y, int r, int c) {
    scr.dibujarCirculoRelleno(x, y, r, new java.awt.Color(c));
    return scr;
  }
  
  public static Screen __addLine(Screen scr, int x1, int y1, int x2, int y2) {
    scr.dibujarLinea(x1, y1, x2, y2);
    return scr;
  }
  
  public static Screen __addColoredLine(Screen scr, int x1, int y1, int x2, int y2, int col) {
    scr.dibujarLineaColoreada(x1, y1, x2, y2, new java.awt.Color(col));
    return scr;
  }

  public static Screen __eraseCircles(Screen scr, int xi, int yi, int xf, int yf) {
    scr.borrarCirculos(xi, yi, xf, yf);
    return scr;
  }
  
  public static Screen __eraseLines(Screen scr, int xi, int yi, int xf, int yf) {
    scr.borrarLineas(xi, yi, xf, yf);
    return scr;
  }

  public static Screen __eraseAll(Screen scr) {
    scr.Borrar();
    return scr;
  }
  
  public static Screen __addText(Screen scr, String text, int x, int y) {
    scr.dibujarTexto(text, x, y);
    return scr;
  }
  
  public static boolean __hasLines(Screen scr, int xi, int yi, int xf, int yf) {
    return scr.tieneLineas(xi, yi, xf, yf);
  }

  public static boolean __hasCircles(Screen scr, int xi, int yi, int xf, int yf) {
    return scr.tieneCirculos(xi, yi, xf, yf);
  }
  
  public static boolean __isEmpty(Screen scr) {
    return scr.estaVacia();    
  }
    
  public static boolean __hasFilledCircle(Screen scr, int x, int y, int r, int col) {
    return scr.hayCirculoRelleno(x, y, r, new java.awt.Color(col));
  }
  
  public static Screen __eraseTexts(Screen scr, int x, int y) {
    scr.borrarTextos(x, y);
    return scr;
  }

  public static boolean __hasTexts(Screen scr, int x, int y) {
    return scr.hayTextos(x, y);
  }
  
  public static boolean __isVisible(Screen scr) {
    return scr.isVisible();
  }
  
  public static Screen __show(Screen scr) {
    scr.setVisible(true);
    return scr;
  }
  
  public static Screen __hide(Screen scr) {
    scr.setVisible(false);
    return scr;
  }
  
  public static boolean __eq(int x, int y) {
    return x == y;
  }

  /**
   * Primitive ==, so NaN is never equal to itself, and 0.0 equals -0.0.
   */
  public static boolean __eq(double x, double y) {
    return x == y;
  }

  public static boolean __eq(boolean x, boolean y) {
    return x == y;
  }

  public static boolean __neq(int x, int y) {
    return x != y;
  }

  public static boolean __neq(double x, double y) {
    return x != y;
  }

  public static boolean __neq(boolean x, boolean y) {
    return x != y;
  }

  /**
   * Two nulls are equal, and one null is not. Otherwise arrays of equal length are compared
   * element by element from the last index down, stopping at the first difference.
   */
  public static boolean __eqIA(int[] x, int[] y) {
    if (x==null&&y==null) return true;
    else if (x==null||y==null) return false; 
    if (x.length != y.length) return false;
    for (int i = x.length-1; i>=0; i--) {
      if (x[i] != y[i]) return false;
    }
    return true;
  }
  
  public static boolean __eqDA(double[] x, double[] y) {
    if (x==null&&y==null) return true;
    else if (x==null||y==null) return false; 
    if (x.length != y.length) return false;
    for (int i = x.length-1; i>=0; i--) {
      if (x[i] != y[i]) return false;
    }
    return true;
  }
  
  public static boolean __eqBA(boolean[] x, boolean[] y) {
    if (x==null&&y==null) return true;
    else if (x==null||y==null) return false; 
    if (x.length != y.length) return false;
    for (int i = x.length-1; i>=0; i--) {
      if (x[i] != y[i]) return false;
    }
    return true;
  }
  
  /**
   * Each pair of elements goes through __eq(Object,Object), so nested arrays are compared by
   * content rather than by reference.
   */
  public static boolean __eqOA(Object[] x, Object[] y) {
    if (x==null&&y==null) return true;
    else if (x==null||y==null) return false; 
    if (x.length != y.length) return false;
    for (int i = x.length-1; i>=0; i--) {
      if (!__eq(x[i],y[i]))  return false;
    }
    return true;
  }
  
  /**
   * Dispatches on the runtime array types of both arguments. Mismatched kinds, such as int[]
   * against double[], fall through to equals, which for arrays compares references.
   */
  public static boolean __eq(Object x, Object y) {
    if (x instanceof int[] && y instanceof int[]) 
      return __eqIA((int[])x,(int[])y);
    else if (x instanceof double[] && y instanceof double[]) 
      return __eqDA((double[])x,(double[])y);
    else if (x instanceof boolean[] && y instanceof boolean[]) 
      return __eqBA((boolean[])x,(boolean[])y);
    else if (x instanceof Object[] && y instanceof Object[]) 
      return __eqOA((Object[])x,(Object[])y);
    else return x.equals(y); 
  }
  
  public static boolean __neq(Object x, Object y) {
    if (x instanceof int[] && y instanceof int[]) 
      return !__eqIA((int[])x,(int[])y);
    else if (x instanceof double[] && y instanceof double[]) 
      return !__eqDA((double[])x,(double[])y);
    else if (x instanceof boolean[] && y instanceof boolean[]) 
      return !__eqBA((boolean[])x,(boolean[])y);
    else if (x instanceof Object[] && y instanceof Object[]) 
      return !__eqOA((Object[])x,(Object[])y);
    else return !x.equals(y); 
  }
  
  /**
   * Each set operation copies x into a new HashSet before changing it, so neither argument is
   * modified.
   */
  public static java.util.Set<Object> __union(java.util.Set<Object> x, java.util.Set<Object> y) {
    java.util.Set<Object> s = new java.util.HashSet<Object>(x);
    s.addAll(y);
    return s;
  }
  
  public static java.util.Set<Object> __intersect(java.util.Set<Object> x, java.util.Set<Object> y) {
    java.util.Set<Object> s = new java.util.HashSet<Object>(x);
    s.retainAll(y);
    return s;
  }
  
  /**
   * Set difference, x minus y: {1,2,3} and {2} give {1,3}.
   */
  public static java.util.Set<Object> __complement(java.util.Set<Object> x, java.util.Set<Object> y) {
    java.util.Set<Object> s = new java.util.HashSet<Object>(x);
    s.removeAll(y);
    return s;
  }

  /**
   * Boxes x as an Integer, so it matches only Integer elements. A set holding the Double 1.0 does
   * not contain 1.
   */
  public static boolean __member(int x, java.util.Set y) {
    return y.contains(new Integer(x));
  }
  
  /**
   * True when x is a subset of y. An empty x always gives true.
   */
  public static boolean __subseteq(java.util.Set<Object> x, java.util.Set<Object> y) {
    return y.containsAll(x);
 }

  /**
   * Duplicate values collapse into a single element of the set.
   */
  public static java.util.Set<Integer> __create(int[] element) {
    java.util.Set<Integer> s = new java.util.HashSet<Integer>();
    for (int i=0; i<element.length; i++)
      s.add(element[i]);
    return s;
  }
  
  public static java.util.Set<Boolean> __create(boolean[] element) {
    java.util.Set<Boolean> s = new java.util.HashSet<Boolean>();
    for (int i=0; i<element.length; i++)
      s.add(element[i]);
    return s;
  }
  
  public static java.util.Set<Double> __create(double[] element) {
    java.util.Set<Double> s = new java.util.HashSet<Double>();
    for (int i=0; i<element.length; i++)
      s.add(element[i]);
    return s;
  }
  
  public static java.util.Set<Object> __create(Object[] element) {
    java.util.Set<Object> s = new java.util.HashSet<Object>();
    for (int i=0; i<element.length; i++)
      s.add(element[i]);
    return s;
  }
  
  /**
   * Prints [1, 2, 3] with elements separated by ", ". An empty array prints [].
   */
  public static void __writeIntArray(int[] array) {
    String res = "";
    int size = array.length;
    switch (size) {
      case 0: 
        break;
      default: 
        res+=array[0];
        for (int i=1; i<size; i++)
          res+= ", "+ array[i];
        break;
    }
    System.out.println("[" + res + "]");
  }
  
  /**
   * A null array gives "[]", the same as an empty one.
   */
  public static String arrayToString(int[] array) {
    StringBuffer buf = new StringBuffer();
    buf.append('[');
    if (array != null && array.length>0) {
      for (int i=0; i<array.length; i++) {
        if (i>0) buf.append(", ");
        buf.append(array[i]);
      }
    }
    buf.append(']');
    return buf.toString();
  }

  public static String arrayToString(boolean[] array) {
    StringBuffer buf = new StringBuffer();
    buf.append('[');
    if (array != null && array.length>0) {
      for (int i=0; i<array.length; i++) {
        if (i>0) buf.append(", ");
        buf.append(array[i]);
      }
    }
    buf.append(']');
    return buf.toString();
  }
  
  public static String arrayToString(double[] array) {
    StringBuffer buf = new StringBuffer();
    buf.append('[');
    if (array != null && array.length>0) {
      for (int i=0; i<array.length; i++) {
        if (i>0) buf.append(", ");
        buf.append(array[i]);
      }
    }
    buf.append(']');
    return buf.toString();
  }
  
  /**
   * The element kind is taken from array[0] alone, and every element is cast to that kind. An
   * int[][] holding {1,2} and {3} gives "[[1, 2], [3]]". If array[0] is not an array, elements are
   * appended with their toString.
   */
  public static String arrayToString(Object[] array) {
    StringBuffer buf = new StringBuffer();
    buf.append('[');
    if (array != null && array.length>0) {
      if (array[0] instanceof Object[]) {
        for (int i=0; i<array.length; i++) {
          if (i>0) buf.append(", ");
          buf.append(arrayToString((Object[])array[i]));
        }
      } else if (array[0] instanceof int[]) {
        for (int i=0; i<array.length; i++) {
          if (i>0) buf.append(", ");
          buf.append(arrayToString((int[])array[i]));
        }
      } else if (array[0] instanceof boolean[]) {
        for (int i=0; i<array.length; i++) {
          if (i>0) buf.append(", ");
          buf.append(arrayToString((boolean[])array[i]));
        }
      } else if (array[0] instanceof double[]) {
        for (int i=0; i<array.length; i++) {
          if (i>0) buf.append(", ");
          buf.append(arrayToString((double[])array[i]));
        }
      } else {
        for (int i=0; i<array.length; i++) {
          if (i>0) buf.append(", ");
          buf.append(array[i]);
        }
      }
    }
    buf.append(']');
    return buf.toString();
  }
  
  public static int length(int[] array) {
    return array.length;
  }
  
  public static int length(boolean[] array) {
    return array.length;
  }
  
  public static int length(double[] array) {
    return array.length;
  }
  
  public static int length(Object[] array) {
    return array.length;
  }
  
  public static int dims(int[] array) {
    return 1;
  }
  
  public static int dims(boolean[] array) {
    return 1;
  }
  
  public static int dims(double[] array) {
    return 1;
  }
  
  /**
   * Counts nesting in the array's own class, not in its contents. An int[][] gives 2, while an
   * Object[] holding an int[] gives 1.
   */
  public static int dims(Object[] array) {
    if (array==null) return 0;
    Class cl = array.getClass();
    int i=0;
    while (cl.isArray()) {
      i++;
      cl = cl.getComponentType();
    }
    return i;
  }

  public static int[] __lengths(int[] array) {
    if (array==null) return new int[0];
    return new int[] { array.length };
  }
  
  public static int[] __lengths(boolean[] array) {
    if (array==null) return new int[0];
    return new int[] { array.length };
  }
  
  public static int[] __lengths(double[] array) {
    if (array==null) return new int[0];
    return new int[] { array.length };
  }
  
  /**
   * Walks down through each first element, recording one length per dimension. For int[2][3]:
   * res[0]=2, then array[0] is an int[], so res[1]=3. For String[2][3], the second step reaches a
   * String and returns [2,3]. An empty level stops the walk and leaves the later entries as 0.
   * Ragged rows are not reflected.
   */
  public static int[] __lengths(Object[] array) {  
    int[] res = new int[dims(array)];
    for (int i=0; i<res.length; ++i) {
      if (array==null || array.length==0) return res;
      res[i] = array.length;
      if (array[0] instanceof Object[]) array = (Object[])array[0];
      else {
        if (array[0] instanceof int[]) res[i+1] = ((int[])array[0]).length;
        else if (array[0] instanceof boolean[]) res[i+1] = ((boolean[])array[0]).length;
        else if (array[0] instanceof double[]) res[i+1] = ((double[])array[0]).length;
        return res;
      }
    }
    return res;
  }
  
  public static int __length(int[] array, int n) {
    assert 0 == n : "value " + n + " out of range.";
    return array.length;
  }
  
  public static int __length(boolean[] array, int n) {
    assert 0 == n : "value " + n + " out of range.";
    return array.length;
  }
  
  public static int __length(double[] array, int n) {
    assert 0 == n : "value " + n + " out of range.";
    return array.length;
  }
  
  /**
   * n must index a dimension found by __lengths, so n=1 on an int[2][3] gives 3.
   */
  public static int __length(Object[] array, int n) {
    int[] dims = __lengths(array);
    assert 0 <= n && n < dims.length : "value " + n + " out of range.";
    return dims[n];
  }
  
  /**
   * True if any element contains o, according to WellFounded.contains.
   */
  public static boolean arrayContains(WellFounded[] array, WellFounded o) {
    if (array == null) return false;
    int len = array.length;
    for (int i=0; i<len; i++) {
      if (array[i].contains(o) ) return true;
    }
    return false;
  }
  
  /**
   * Chooses the recursion from the kind of array[0]. An array whose elements are neither
   * WellFounded[] nor Object[] gives false.
   */
  public static boolean arrayContains(Object[] array, WellFounded o) {
    if (array == null || array.length==0) return false;
    int len = array.length;
    if (array[0] instanceof WellFounded[]) {
      for (int i=0; i<len; i++) {
        if (arrayContains((WellFounded[])array[i], o)) return true;
      }
    } else if (array[0] instanceof Object[]) {
      for (int i=0; i<len; i++) {
        if (arrayContains((Object[])array[i], o)) return true;
      }
    }
    return false;
  }
  
  /**
   * String.compareTo orders by UTF-16 code units, so "Z" comes before "a".
   */
  public static boolean __gt(String a, String b) {
    return a.compareTo(b) > 0; 
  } 
  public static boolean __lt(String a, String b) {
    return a.compareTo(b) < 0; 
  } 
  public static boolean __ge(String a, String b) {
    return a.compareTo(b) >= 0; 
  } 
  public static boolean __le(String a, String b) {
    return a.compareTo(b) <= 0; 
  } 
  public static boolean __eq(String a, String b) {
    return 0 == a.compareTo(b); 
  } 
  public static boolean __ne(String a, String b) {
    return 0 != a.compareTo(b); 
  } 
  public static int __length(String a) {
    return a.length(); 
  } 
  
  /**
   * Requires a strict decrease toward a bound of 0: (5,3) is true, (3,-1) is false.
   * __Integer.contains uses the same rule.
   */
  public static boolean __GT(int x, int y) {
    return x > y && y >= 0;
  }
  
  public static boolean __GE(WellFounded x, WellFounded y) {
    return x.contains( y );
  }
  
  public static boolean __GT(WellFounded x, WellFounded y) {
    return x.contains( y ) && ! x.equals( y );
  }
  
  /**
   * The first position where w1 is greater decides true. The first position where the values
   * differ without w1 being greater decides false. Using __Int values, [4,0] against [3,9] is true
   * at index 0, and [3,5] against [3,7] is false at index 1.
   */
  public static boolean __lexGT(WellFounded[] l1, WellFounded[] l2) {
    assert l1 != null && l2 != null && l1.length == l2.length : "__lex precondition";
    for(int i = 0; i < l1.length; i++) {
      WellFounded w1 = l1[i];
      WellFounded w2 = l2[i];
      if ( __GT( w1, w2 ) ) return true;
      else if ( !w1.equals( w2 ) ) return false;
    }
    // the two arrays are equal
    return false;
  }

  /**
   * Wraps an int so that plain integers can be used where WellFounded values are expected.
   * contains is the strict test i > j with j >= 0, and equals compares the wrapped values.
   */
  private static class __Integer implements WellFounded {

    protected final int i;

    public __Integer(int i) {
      this.i = i;
    }

    public boolean contains( WellFounded y ) {
      assert y != null && y instanceof __Integer;
      int j = ((__Integer) y).i;
      return i > j && j >= 0;
    }

    public boolean equals( Object o ) {
      assert o != null && o instanceof __Integer;
      __Integer y = (__Integer) o;
      return i == y.i;
    }

    public int getI() {
      return i;
    }
  }

  public static WellFounded __Int( int x ) {
    return new __Integer( x );
  }

 /**
  * Unboxes each element, which must be an Integer, or the cast fails. A null array gives null.
  */
 public static int[] __toIA(Object[] pa) {
    if (pa==null) return null;
    int[] res = new int[pa.length];
    for (int i=pa.length-1; i>=0; --i)
      res[i] = ((Integer)pa[i]).intValue();
    return res;
  }
  
  public static boolean[] __toBA(Object[] pa) {
    if (pa==null) return null;
    boolean[] res = new boolean[pa.length];
    for (int i=pa.length-1; i>=0; --i)
      res[i] = ((Boolean)pa[i]).booleanValue();
    return res;
  }
  
  public static double[] __toDA(Object[] pa) {
    if (pa==null) return null;
    double[] res = new double[pa.length];
    for (int i=pa.length-1; i>=0; --i)
      res[i] = ((Double)pa[i]).doubleValue();
    return res;
  }
  
  /**
   * The generic overloads box a primitive into an Object, and the matching ...OfGen methods unbox
   * it again, asserting that the box is of the expected type.
   */
  public static Object generic(int x) {
    return new Integer(x);
  }
  
  public static int intOfGen(Object x) {
    assert x instanceof Integer;
    return ((Integer)x).intValue();
  }
  
  public static Object generic(boolean x) {
    return new Boolean(x);
  }
  
  public static boolean boolOfGen(Object x) {
    assert x instanceof Boolean;
    return ((Boolean)x).booleanValue();
  }
  
  public static Object generic(double x) {
    return new Double(x);
  }
  
  public static double doubleOfGen(Object x) {
    assert x instanceof Double;
    return ((Double)x).doubleValue();
  }
}
