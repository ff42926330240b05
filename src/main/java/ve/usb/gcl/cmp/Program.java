/*
 * Represents a top-level program. The constructor copies its subprograms into an array, tags each
 * with the program kind and a constructed type named after the program, and keeps the actions as
 * the body. checkType reports every subprogram that is not a function or a procedure and then runs
 * Component's checks. toJava fills the program template with either a main method or an empty
 * description, then with the type definitions, subprograms and assertion messages.
 */
package ve.usb.gcl.cmp;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import ve.usb.gcl.Action;
import ve.usb.gcl.Component;
import ve.usb.gcl.Signature;
import ve.usb.gcl.SubProgram;
import ve.usb.gcl.Syntax;
import ve.usb.gcl.Type;
import ve.usb.gcl.act.Decl;

/**
 * Programa.
 */
@SuppressWarnings("serial")
public class Program extends Component {

  /**
   * Crea un programa.
   */
  public Program(
  	List<String> imports,
    String name,
    List<TyDef> typeDefinition,
    List<SubProgram> subProgram,
    List<Action> action,
    int firstChar,
    int lastChar,
    String currFile) {
    super(imports, name, typeDefinition, firstChar, lastChar, currFile);
    // A null or empty list gives an empty array, so the tagging loop and checkType never meet
    // null.
    if (subProgram != null && subProgram.size() > 0) {
      this.subProgram = new SubProgram[subProgram.size()];
      subProgram.toArray(this.subProgram);
    } else
      this.subProgram = new SubProgram[0];
    // The tags are set as soon as the program is built. The type has the program's name and no
    // arguments.
    for(SubProgram s: this.subProgram) {
      s.setCmpKind(CMP_PROGRAM); // subprograma de un programa
      s.setCmpType(new Type.Con(name, new Type[0]));
    }
    this.body = action;
  }

  public String toString() {
    return "program " + name + " " + super.toString();
  }

  public String toJava(
    int nest,
    Map<String, Decl.TyKind> global,
    boolean toplevel) {
    String types = Syntax.toJava(nest, tyDefs, "\n", "\n", "", "", global, false);
    String functions = subProgramsToJava(nest, global, false);
    // The version text has its tabs expanded at the current indentation before it is inserted.
    String res =
      Syntax.getString("pattern.program").replaceFirst("__pkg__", getPkg()).replaceFirst(
        "__version__",
        Syntax.getString("gcl.version").replaceAll("\\\\t",
        "\n" + Syntax.spaces(nest)));
    // An abstract program gets the description pattern with an empty description instead of main.
    // Otherwise the body is emitted at nest + 4 as a top-level block. It is quoted once for each
    // replaceFirst it passes through, so $ and \ survive both.
    if (_abstract)
      res =
        res.replaceFirst(
          "__main__",
          Syntax.getString("pattern.program.desc").replaceFirst("__desc__", ""));
    else
      res =
        res.replaceFirst(
          "__main__",
          Matcher.quoteReplacement(Syntax
            .getString("pattern.program.main")
            .replaceAll("\\\\t", "\n" + Syntax.spaces(nest))
            .replaceFirst("__body__", Matcher.quoteReplacement(Action.toJava(body, nest + 4, global, true)))));
    // Tabs still left in the template become a newline plus indentation, and ¿ becomes a backslash
    // after every slot is filled.
    res =
      res
        .replaceFirst("__exitMsg__", Syntax.getString("msg.exit"))
        .replaceFirst("__absClass__", _abstract ? "abstract " : "")
        .replaceAll("\\\\t", "\n" + Syntax.spaces(nest))
        .replaceAll("__name__", name)
        .replaceFirst("__types__", Matcher.quoteReplacement(types))
        .replaceFirst("__functions__", Matcher.quoteReplacement(functions))
        .replaceFirst("__methods__", "")
        .replaceFirst("__imports__", "")
        .replaceFirst("__messages__", codeAssertMessages())
        .replace('¿','\\');
    return res + Syntax.toString(comment, "\n");
  }

  @Override
  public void checkType(
    Map<String, List<Signature>> global,
    Map<String, Decl.TyKind> frame,
    List<String> errors) {
    // Chequear que solo hayan subprogramas Proc o Fun
    for(SubProgram s: subProgram) {
      int k = s.getSubKind();
      // Each subprogram that is neither a function nor a procedure adds one error, and checking goes on.
      if(k != SubProgram.SUB_FUN && k != SubProgram.SUB_PROC)
        errors.add(
          Syntax
            .getString("msg.onlyProcsandFuns")
            .replaceAll("__name__", s.getName())
            .replaceAll("__line__", s.getLine()));
    }
    // Subprogram kind errors do not stop the inherited checks.
    super.checkType(global, frame, errors);
  }

}
