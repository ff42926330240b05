package ve.usb.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clase de utilidades generales para el uso del API.
 *
 */
public class Utils {

  /**
   * <p>Convierte una lista de strings a un solo un string separando cada uno usando un separador dado
   * @param l lista de strings a convertir
   * @param sep separador de string
   * @return el string resultante
   */
  public static String toString(List l, String sep) {
      // There is no start or end text, and a null or empty list gives "".
      return toString(l, "", sep, "", "");
  }

  /**
   * <p>Convierte una lista de strings a un solo un string separando cada uno usando un separador dado
   * con un inicio y fin en particular
   * @param l lista de strings a convertir
   * @param start inicio del String
   * @param sep separador de string
   * @param end final del string
   * @param empty string que debe retornar en caso de una lista vacia
   * @return el string resultante
   */
  public static String toString(List l, String start, String sep, String end, String empty) {
    // For a null or empty list, empty is returned alone, without start or end.
    if (l == null || l.size() == 0) {
      return empty;
    }

    StringBuffer res = new StringBuffer();

    for (Iterator it=l.iterator(); it.hasNext(); ) {
      // Every element gets sep in front, and the substring below cuts the first one off. A null
      // element is appended as "null".
      res.append(sep).append(it.next());
    }
    // For ["a","b","c"] with sep "; " the buffer holds "; a; b; c", which becomes "a; b; c". With
    // start "[" and end "]" the result is "[a; b; c]".
    return start+res.toString().substring(sep.length())+end;
  }


  /**
   * <p>Convierte una lista de strings a un solo un string separando cada uno usando un separador dado
   * @param l lista de strings a convertir
   * @param sep separador de string
   * @return el string resultante
   */
  public static String toString(Object[] l, String sep) {
      return toString(l, "", sep, "", "");
  }

  /**
   * <p>Convierte una lista de strings a un solo un string separando cada uno usando un separador dado
   * con un inicio y fin en particular
   * @param l lista de strings a convertir
   * @param start inicio del String
   * @param sep separador de string
   * @param end final del string
   * @param empty string que debe retornar en caso de una lista vacia
   * @return el string resultante
   */
  public static String toString(Object[] l, String start, String sep, String end, String empty) {
    if (l == null || l.length == 0) {
      return empty;
    }

    StringBuffer res = new StringBuffer();

    for (int i=0; i<l.length; i++) {
      // toString is called directly, so a null element throws NullPointerException, unlike the
      // List version.
      res.append(sep).append(l[i].toString());
    }
    return start+res.toString().substring(sep.length())+end;
  }

  /**
   * The values are appended to the caller's list, and that same list is returned so calls can be
   * chained.
   */
  public static List list(List<Object> res, Object a1) {
      res.add(a1);
      return res;
  }

  /**
   * Each call returns a new ArrayList holding the values in argument order.
   */
  public static List list(Object a1) {
      List<Object> res = new ArrayList<>();
      res.add(a1);
      return res;
  }
  
  public static List list(List<Object> res, Object a1, Object a2) {
      res.add(a1);
      res.add(a2);
      return res;
  }
      
  public static List list(Object a1, Object a2) {
      List<Object> res = new ArrayList<>();
      res.add(a1);
      res.add(a2);
      return res;
  }
  
  public static List list(List<Object> res, Object a1, Object a2, Object a3) {
      res.add(a1);
      res.add(a2);
      res.add(a3);
      return res;
  }
      
  public static List list(Object a1, Object a2, Object a3) {
      List<Object> res = new ArrayList<>();
      res.add(a1);
      res.add(a2);
      res.add(a3);
      return res;
  }
  
  public static List list(List<Object> res, Object a1, Object a2, Object a3, Object a4) {
      res.add(a1);
      res.add(a2);
      res.add(a3);
      res.add(a4);
      return res;
  }
      
  public static List list(Object a1, Object a2, Object a3, Object a4) {
      List<Object> res = new ArrayList<>();
      res.add(a1);
      res.add(a2);
      res.add(a3);
      res.add(a4);
      return res;
  }
  
  public static List list(List<Object> res, Object a1, Object a2, Object a3, Object a4, Object a5) {
      res.add(a1);
      res.add(a2);
      res.add(a3);
      res.add(a4);
      res.add(a5);
      return res;
  }
      
  public static List list(Object a1, Object a2, Object a3, Object a4, Object a5) {
      List<Object> res = new ArrayList<>();
      res.add(a1);
      res.add(a2);
      res.add(a3);
      res.add(a4);
      res.add(a5);
      return res;
  }
  
  public static List list(List<Object> res, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6) {
      res.add(a1);
      res.add(a2);
      res.add(a3);
      res.add(a4);
      res.add(a5);
      res.add(a6);
      return res;
  }
  
  public static List list(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6) {
      List<Object> res = new ArrayList<>();
      res.add(a1);
      res.add(a2);
      res.add(a3);
      res.add(a4);
      res.add(a5);
      res.add(a6);
      return res;
  }
}
