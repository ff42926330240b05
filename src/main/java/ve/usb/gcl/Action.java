/*
 * Action is the abstract base for statements that can be translated to Java, checked for recursion
 * and checked for types; subclasses implement those three operations, and static helpers apply
 * them over arrays or lists in order. Static fields hold pending code text, hypotheses and
 * expression replacements shared by every action, and reset empties them so a later compilation
 * starts without leftovers. The two nested guard classes pair a guard expression with either a
 * single expression or a body, keeping a source line string for each.
 */
package ve.usb.gcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ve.usb.gcl.act.Decl;
import ve.usb.gcl.act.Sequence;
import ve.usb.util.Closure;

public abstract class Action extends Unit {
  private static StringBuffer pendingActions = new StringBuffer();
  private static List<Expr> pendingHipothesis = new ArrayList<Expr>();
  private static Map<Expr, Expr> pendingBlockReplacements = new HashMap<Expr, Expr>();
  /**
   * Set to the size of the map installed by setPendingBlockReplacements and set back to zero by
   * reset.
   */
  private static int pendingBlockReplacementCount = 0;

  @Override
  public abstract String toJava(int nest, Map<String, Decl.TyKind> vars,
      boolean braces);

  @Override
  public abstract String toString();

  public static void addPendingAction(Object code) {
    pendingActions.append(code);
  }

  public static String getPendingActions() {
    // Read-and-clear: after addPendingAction("a") and addPendingAction("b") this returns "ab" and
    // empties the buffer, so a second call returns nothing new until more code is appended.
    String res = pendingActions.toString();
    pendingActions.setLength(0);
    return res;
  }

  public static void addPendingBlockReplacement(Expr e, Expr replacement) {
    // Keyed by the expression, so adding a second replacement for an equal key overwrites the
    // first.
    pendingBlockReplacements.put(e, replacement);
  }

  public static Map<Expr, Expr> getPendingBlockReplacements() {
    // Hands out the live shared map, so changes made by the caller change the pending state
    // directly.
    return pendingBlockReplacements;
  }

  public static void setPendingBlockReplacements(Map<Expr, Expr> map) {
    // The caller's map becomes the shared instance itself, so a later reset clears that same map
    // in place.
    pendingBlockReplacements = map;
    pendingBlockReplacementCount = map.size();
  }

  /**
   * Resets the state of this class. Useful to get a clean state after a
   * compilation.
   */
  public static void reset() {
    pendingBlockReplacementCount = 0;
    // Cleared rather than replaced, so a map installed by setPendingBlockReplacements is emptied
    // too.
    pendingBlockReplacements.clear();
    pendingActions.setLength(0);
    pendingHipothesis.clear();
  }

  /**
   * Each action is rendered at the same nesting level, in list order, with braces passed as false.
   */
  public static String toJava(List<Action> seq, int nest,
      Map<String, Decl.TyKind> vars, boolean braces) {
    StringBuffer buff = new StringBuffer();
    for (Action a : seq)
      buff.append(a.toJava(nest, vars, false));
    return buff.toString();
  }

  public static void checkRecursion(Action[] act, String fncName,
      Closure<String, String> recursiveCalls,
      Closure<String, String> assertionCalls) {
    // Nothing is returned; any findings come only from what each action does with the two
    // closures.
    for (Action a : act)
      a.checkRecursion(fncName, recursiveCalls, assertionCalls);
  }

  public static void checkRecursion(List<Action> acts, String fncName,
      Closure<String, String> recursiveCalls,
      Closure<String, String> assertionCalls) {
    for (Action a : acts)
      a.checkRecursion(fncName, recursiveCalls, assertionCalls);
  }

  public abstract void checkRecursion(String fncName,
      Closure<String, String> recursiveCalls,
      Closure<String, String> assertionCalls);

  public abstract void checkType(Map<String, List<Signature>> operators,
      Map<String, Decl.TyKind> vars, List<String> typeErrors);

  public static void checkType(Action[] act,
      Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars,
      List<String> typeErrors) {
    for (Action a : act)
      a.checkType(operators, vars, typeErrors);
  }

  public static void checkType(List<Action> acts,
      Map<String, List<Signature>> operators, Map<String, Decl.TyKind> vars,
      List<String> typeErrors) {
    // Every action shares the same vars map and typeErrors list, so errors from all actions
    // collect in one list in order.
    for (Action a : acts)
      a.checkType(operators, vars, typeErrors);
  }

  public static class GuardExpr {
    protected final Expr guard;
    protected final String line;
    protected final Expr expr;

    public GuardExpr(Expr guard, Expr expr, String line) {
      this.guard = guard;
      this.expr = expr;
      this.line = line;
    }

    public Expr getGuard() {
      return guard;
    }

    public String getLine() {
      return line;
    }

    public Expr getExpr() {
      return expr;
    }

    @Override
    public String toString() {
      return guard + " -> " + expr;
    }
  }

  public static class GuardClause {
    protected final Expr guard;
    protected final String line;
    protected final Action body;

    public GuardClause(Expr guard, List<Action> body, String line) {
      this.guard = guard;
      // Wrapping the list in a Sequence lets getBody return one Action however many statements the
      // clause holds.
      this.body = new Sequence(body);
      this.line = line;
    }

    public Expr getGuard() {
      return guard;
    }

    @Override
    public String toString() {
      return guard + " -> " + body;
    }

    public String getLine() {
      return line;
    }

    public Action getBody() {
      return body;
    }
  }
}
