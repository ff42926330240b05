/*
 * Represents the skip or abort action by its keyword. Skip emits no Java, any other keyword emits
 * the abort pattern, and both checks do nothing.
 */
package ve.usb.gcl.act;

import java.util.List;
import java.util.Map;

import ve.usb.gcl.Action;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.util.Closure;

/**
 * Acción 'abort' o 'skip'.
 */
@SuppressWarnings("serial")
public class Skip extends Action {

  /**
   * @serial
   *
   */
     private String kind;

  /**
   * Crea una acción 'abort' o 'skip'.
   */
  public Skip(String kind) {
    this.kind = kind;
  }

  /**
   * toJava.
   */
  public String toJava(
    int nest,
    Map<String, Decl.TyKind> global,
    boolean toplevel) {
    // Any kind other than exactly "skip" is emitted as abort. Tabs in the pattern become a newline
    // plus nest spaces. A skip returns the empty string alone, without its comment.
    return kind.equals("skip") ?
      "" :
      Syntax
        .getString("pattern.abort")
        .replaceAll("\t", "\n" + Syntax.spaces(nest))
          + Syntax.toString(comment, "\n");
  }

  public String toString() {
    return kind;
  }

  public String getKind() {
    return kind;
  }

  /**
   * The keyword has no operands, so there is nothing to type-check or to scan for recursive calls.
   */
  @Override
  public void checkType(
    Map<String, List<Signature>> global,
    Map<String, Decl.TyKind> frame,
    List<String> errors) {
  }

  @Override
  public void checkRecursion(
    String fncName,
    Closure<String, String> recursiveCalls,
    Closure<String, String> assertionCalls) {
  }

}
