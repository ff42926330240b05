package ve.usb.gcl;

import java.io.Serializable;
import java.util.Map;

import ve.usb.gcl.act.Decl;

/**
 * Base of every node the parser builds: actions, expressions, components, subprograms, ranges and
 * constructors. It is Serializable because ADT descriptions, which hold declarations and
 * expressions, are written to .adt files.
 */
public abstract class Unit implements Serializable {

  /**
   * Comments the parser attached to this node. Null means none, and prints as "".
   */
  protected String[] comment;

  public void setComment(String[] c) {
    comment = c;
  }

  /**
   * Returns the Java code of this node.
   *
   * @param nest nesting level of the code to produce.
   * @param map names visible here and their kinds.
   * @param braces whether the caller wants the code enclosed in braces.
   */
  public abstract String toJava(int nest, Map<String, Decl.TyKind> map,
      boolean braces);
}
