/*
 * Represents a block of actions kept in a fixed array. It emits Java by asking each inner action
 * for its own code two spaces deeper. It runs type and recursion checks by passing the whole array
 * to the static helpers inherited from Action.
 */
package ve.usb.gcl.act;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.Action;
import ve.usb.gcl.Signature;
import ve.usb.gcl.Syntax;
import ve.usb.util.Closure;

/**
 * Bloque de acciones.
 */
@SuppressWarnings("serial")
public class Sequence extends Action {

  /**
   * @serial
   *
   */
  private final Action[] action;

  /**
   * Crea un bloque de acciones.
   */
  public Sequence(List<Action> action) {
    // A null list and an empty list both give an empty array, so later loops over the block never
    // meet null.
    if (action != null && action.size() > 0) {
      this.action = new Action[action.size()];
      action.toArray(this.action);
    } else
      this.action = new Action[0];
  }

  /**
   * toJava.
   */
  @Override
  public String toJava(
    int nest,
    Map<String, Decl.TyKind> global,
    boolean toplevel) {
    StringBuffer res = new StringBuffer();
    // At top level the block is emitted without braces; when nested it opens a brace on a new line
    // at the current indentation.
    if (toplevel)
      res.append('\n');
    else
      res.append('\n').append(Syntax.spaces(nest)).append("{\n");
    // Inner actions get nest + 2 and toplevel false, so a nested block adds its own braces one
    // level deeper.
    for (int i = 0; i < action.length; i++)
      res.append(action[i].toJava(nest + 2, global, false));
    res.append(Syntax.spaces(nest));
    if (!toplevel)
      res.append("}\n");
    // The block's comment is appended after the closing brace.
    res.append(Syntax.toString(comment, "\n"));
    return res.toString();
  }

  public String toString() {
    // The actions are joined with ";", so a three-action block prints as a;b;c.
    return Syntax.toString(action, ";");
  }

  public Action getAction(int i) {
    return action[i];
  }

  public Action[] getAction() {
    return action;
  }

  /**
   * The copied frame keeps names declared inside the block out of the caller's frame.
   */
  @Override
  public void checkType(
    Map<String, List<Signature>> global,
    Map<String, Decl.TyKind> frame,
    List<String> errors) {
    // frame local a un bloque
    checkType(action, global, new HashMap(frame), errors);
  }

  @Override
  public void checkRecursion(
    String fncName,
    Closure<String, String> recursiveCalls,
    Closure<String, String> assertionCalls) {
    checkRecursion(action, fncName, recursiveCalls, assertionCalls);
  }

}
