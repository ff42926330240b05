package ve.usb.gcl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import ve.usb.gcl.act.Assign;
import ve.usb.gcl.act.Call;
import ve.usb.gcl.act.Cond;
import ve.usb.gcl.act.Decl;
import ve.usb.gcl.act.Do;
import ve.usb.gcl.act.If;
import ve.usb.gcl.act.IfThen;
import ve.usb.gcl.act.Return;
import ve.usb.gcl.act.Sequence;
import ve.usb.gcl.act.Skip;
import ve.usb.gcl.exp.ASubs;
import ve.usb.gcl.exp.Bool;
import ve.usb.gcl.exp.Int;
import ve.usb.gcl.exp.Op;
import ve.usb.gcl.exp.Var;
import ve.usb.util.IndentedBuffer;

/**
 * Clase Obligation - Obligaciones de la prueba.
 */
public class Obligation {

  /**
   * Marca de la obligación.
   */
  private final String tag;

  /**
   * Obligación asociada.
   */
  private Expr obligation;

  /**
   * Nombre del fichero input.
   */
  private static String filename;

  /**
   * Constructor.
   *
   * @param tag Marca de la obligación.
   * @param obligation Obligación asociada.
   */
  public Obligation(String tag, Expr obligation) {
    super();
    this.tag = tag;
    this.obligation = obligation;
  }

  /**
   * Obtiene la marca de la obligación.
   *
   * @return Marca de la obligación.
   */
  public String getTag() {
    return this.tag;
  }

  /**
   * Obtiene la obligación.
   *
   * @return La obligación.
   */
  public Expr getObligation() {
    return this.obligation;
  }

  /**
   * Devuelve la obligación resultante de sustituir las expresiones indicadas.
   *
   * @param repl Las expresiones a reemplazar.
   */
  public void replace(Map<Expr, Expr> repl) {
    // If the substitution throws, the obligation is left exactly as it was.
    try {
      this.obligation = this.obligation.repl(repl);
    } catch (Exception e) {
      // En caso de que la obligación no se deba reemplazar, no se hace nada.
    }
  }

  /**
   * Imprime como comentario en el PrintStream dado el código input que se pasa
   * por parámetro al método.
   *
   * @param out PrintStream donde se explicita el input.
   * @param inputFile Archivo input de gacela correspondiente.
   * @param lineStart Caracteres que van al principio de cada línea.
   * @param firstChar Caracter inicial del input.
   * @param lastChar Caracter final del input.
   */
  public static void includeInput(PrintStream out, String inputFile,
      String lineStart, int firstChar, int lastChar) {
    // Se obtiene el input de la componente.
    try (FileReader in = new FileReader(inputFile)) {
      // firstChar is 1-based, so skipping firstChar - 1 characters leaves the reader on the first
      // character of the component.
      in.skip(firstChar - 1);
      LineNumberReader lineReader = new LineNumberReader(in);

      // Number of characters still to print; firstChar 10 and lastChar 39 give 30.
      int size = lastChar - firstChar + 1;

      out.println(lineStart + Syntax.getString("msg.obligations.acl2macros.start"));
      do {
        String line = lineReader.readLine();
        // Each line read uses up its own length plus one character for its line end.
        size -= (1 + line.length());
        // On the last line, size holds the overshoot and is used to cut the line: 5 left before
        // reading a 10-character line gives size -6, and the first 5 characters are printed (the
        // line end counted above is not part of the range).
        if (size < 0) {
          line = line.substring(0, line.length() + size + 1);
        }

        out.println(lineStart + line);
      } while (size > 0);
    }
    catch (Exception ex) {
      // Any failure while reading ends here, and only a one-line reference to the file and
      // character range is printed.
      out.println(lineStart + "Archivo " + inputFile
              + " entre caracteres " + firstChar
              + " y " + lastChar);
    }
  }

  /**
   * Genera las obligaciones de la prueba de la componente dada como parámetro.
   *
   * @param cmp Componente.
   */
  public static void generate(Component cmp)
          throws Exception {
    // Configuración de la generación de las OP para la implementación.
    boolean generateObligations    = Syntax.shouldGenerateObligations();
    // filename is static and reset for every component, so each component writes its own .obl and
    // .lisp files under Syntax.baseDir.
    boolean generateAcl2Obligations = Syntax.shouldGenerateACL2Obligations();
    boolean verifyAcl2Obligations  = Syntax.shouldVerifyACL2Obligations();

    // Variables que se iicializan en cada componente para no confundir las
    // vars de distintos archivos.
    filename = cmp.getName();
    if (generateObligations ||
        generateAcl2Obligations ||
        verifyAcl2Obligations) {
      File oblFile  = new File( Syntax.baseDir + File.separatorChar + filename + ".obl" );
      File acl2File = new File( Syntax.baseDir + File.separatorChar + filename + ".lisp" );

      // Asegura inicializacion.
      Acl2.functions.clear();
      // The Acl2 tables are static and shared across components; they are cleared so names from an
      // earlier component do not leak into this file.
      Acl2.quantifiers.clear();
      Acl2.qntFunctions.clear();
      Acl2.vars.clear();

      List<Obligation> obligations = new ArrayList<>();
      List<Obligation> splitObls = new ArrayList<>();
      int countC = 0;

      // Obligaciones generadas por las funciones de alto orden.
      for (SubProgram sp : cmp.getSubProgram()) {
        // Subprogram obligations are collected first; the main-body obligation is later inserted
        // ahead of them.
        sp.wip(obligations);
      }

      List<Action> body = cmp.getBody();
      if (body != null) // No hay cuerpo en las definiciones de los TAD.
      {
        // Genera la conjuncion de obligaciones.  Para ello, procesa la lista
        // de acciones en orden inverso para ir construyendo la wip.
        Expr Q = Bool.TRUE;

        // The wip is computed backwards, from the last action to the first, starting from the
        // postcondition TRUE.
        for (int i = body.size() - 1; i >= 0; i--) {
          Action a = body.get(i);
          Q = wip(a, Q, obligations);
        }
        // The main obligation always goes to the front of the list.
        obligations.add(0, new Obligation(Syntax.getString("tag.main"), Q));
      }
      PrintStream out = null;
      PrintStream acl2Out = null;

      if (generateObligations) {
        // Text output is one block comment for the header and input, and a second one that stays
        // open until every obligation is printed.
        out = new PrintStream( new FileOutputStream( oblFile ) );

        // Generando cabecera donde se intercalan obligaciones y componente.
        out.println( " /* " + Syntax.getString("gcl.version").replaceAll("\\\\t", "\n") );

        out.println( " /* " + Syntax.getString("msg.obligations.warn") + " */" );

        includeInput( out, cmp.getInputFile(),
                "  ", cmp.getFirstChar(), cmp.getLastChar() );
        out.println( "  */" );
        out.println( " /* " + Syntax.getString("msg.obligations") );
      } // if generateObligations
      // Si las obligaciones ACL2 se van a generar, se asignan los PrintStream
      // correspondientes.
      if (generateAcl2Obligations) {
        acl2Out = new PrintStream(new FileOutputStream( acl2File ));

        // Generando macros globales para toda la componente.
        acl2Out.println( ";; " + Syntax.getString("gcl.version").replaceAll("\\\\t", "\n") );
        acl2Out.println( ";; " + Syntax.getString("msg.obligations.warn") );

        includeInput( acl2Out, cmp.getInputFile(),
                ";; ", cmp.getFirstChar(), cmp.getLastChar() );

        acl2Out.println( ";; " + Syntax.getString("msg.obligations") );
        // Se le indica a ACL2 que no imprima las respuestas para todos los
        // eventos.
        acl2Out.println( Syntax.getString("msg.obligations.acl2nooutput") );
        // Se generan las macros base.
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros") );
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.theorems") );
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.boolean") );
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.integer") );
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.string") );
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.qnt") );
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.array1") );
        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.array2") );

        acl2Out.println( Syntax.getString("msg.obligations.acl2macros.header") );
      } // if generateAcl2Obligations

      IndentedBuffer buff = new IndentedBuffer();
      for (Obligation o : obligations) {
        // Splitting numbers each piece through the global Syntax.obligationSerial, so ids keep
        // growing across components.
        o.split(splitObls);
      }
      Map<Expr,Expr> lemas = new HashMap<Expr,Expr>();

      for (Obligation o : splitObls) {
        Expr e = o.getObligation();
        Map<String,Object> s = new TreeMap<String,Object>();
        e.freeVars(s);

        // Lemmas for this obligation become its antecedent: lemmas L1, L2 give (L2 ∧ (L1 ∧ TRUE))
        // ⇒ e. The order follows HashMap iteration.
        Definition.expressionLemas(e,lemas);
        if (lemas.size() > 0) {
          Expr ant = Bool.TRUE;
          for (Expr lem : lemas.values()) {
            ant = Op.conjunction(lem,ant,"");
          }
          e = Op.implication(ant,e,"");

          // The map is emptied so lemmas never carry over to the next obligation.
          lemas.clear();
        }

        // Layout is "[vars :: expression]", with vars written as "name:type" or "name=value".
        buff.openLevel("[", " :: ", "]", "");
        {
          if (!s.isEmpty()) {
            buff.openLevel("", ", ", "", "");
            {
              for (String v : new TreeSet<String>(s.keySet())) {
                Object ob = s.get(v);
                // ":" is used when the value is a Type and "=" otherwise; a null value prints as
                // "null".
                buff.openLevel("", ob instanceof Type ? ":" : "=", "", "");
                buff.addToken(v);
                buff.addToken(ob == null ? "null" : ob.toString());
                buff.closeLevel();
              }
            }
            buff.closeLevel();
          }
        }
        String sOb = e.toIndentedString(buff).closeLevel().toIndentedString();
        // "¿¿" must be turned into a backslash before single "¿" marks are removed, otherwise both
        // marks of a pair would be erased.
        sOb = sOb.replaceAll("¿¿", "\\\\");
        sOb = sOb.replaceAll("¿", "");

        // The buffer is reset here because Acl2.mkThm reuses it for the theorem text.
        buff.init();
        if (generateObligations) {
          out.println( "  * " + o.getTag() );
          // Continuation lines keep the " * " prefix so the obligation stays inside the open
          // comment.
          out.println( "  * " + sOb.replaceAll("\n", "\n  * ") );
        } // if generateObligations

        // Una vez generada la representación indentada de la obligación se
        // genera el output en el formato apropiado.
        // Generación a formato ACL2.
        if (generateAcl2Obligations) {
          // mkThm writes the theorem into buff and may queue auxiliary definitions in
          // Acl2.functionStubs.
          Acl2.mkThm(buff, s, e);

          // Se imprimen las definiciones de funciones auxiliares necesarias.
          if (!Acl2.functionStubs.isEmpty()) {
            acl2Out.println( "\n\n;; " + Syntax.getString("tag.intro") + o.getTag() );

            // The stubs are drained so each one is printed once, before the theorem that needs it.
            do {
              acl2Out.println(Acl2.functionStubs.remove(0));
            } while (!Acl2.functionStubs.isEmpty());
          }

          acl2Out.println( "\n\n;; " + Syntax.getString("tag.userIntro") + o.getTag() );

          // La obligación.
          acl2Out.println( "\n\n;; " + o.getTag() );

          // Every line of the readable form is prefixed with ";;" so ACL2 reads it as a comment.
          sOb = sOb.replaceAll("\n", "\n;; ") ;

          acl2Out.println( ";; " + sOb );
          acl2Out.println( buff.toIndentedString() + "\n" );

          buff.init();
        } // if generateAcl2Obligations
      }
      if (generateObligations) {
        // Closes the comment opened after the header.
        out.println( "  */" );
        out.close();
      } // if generateObligations

      if (generateAcl2Obligations) {
        acl2Out.println("\n");
        acl2Out.close();
      } // if generateAcl2Obligations

      // Si se impone su verificación (de momento llamarán a un script de perl)
      // para hacer eso.
      if (verifyAcl2Obligations) {
        // Llama al script.
        String tmp = null;
        // Only IOException is handled; any other exception propagates to the caller.
        try {
          // The script path is relative, so it is looked up in the process working directory.
          String command = "./gacela-acl2.pl " + acl2File.getAbsoluteFile().getAbsolutePath();

          System.err.println(Syntax.getString("msg.ACL2.exec"));

          // Standard error is merged into standard output, so the script never blocks on a full
          // error pipe while standard output is read.
          Process p = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();

          BufferedReader stdInput = new BufferedReader(new
                  InputStreamReader(p.getInputStream()));

          // The merged output is echoed to System.err as it comes; the error stream is then empty.
          while ((tmp = stdInput.readLine()) != null) {
            System.err.println(tmp);
          }

          BufferedReader stdError = new BufferedReader(new
                  InputStreamReader(p.getErrorStream()));

          while ((tmp = stdError.readLine()) != null) {
            System.err.println(tmp);
          }
        } catch (IOException e) {
          System.err.println("Error al invocar perl...");
          e.printStackTrace();
        }
      } // if verifyAcl2Obligations
    }
  }

  /**
   * Descarte de obligaciones demostradas por ACL2; de momento solo construye
   * la ruta del fichero ACL2 de la componente.
   *
   * @param perlOutput Salida del script
   */
  private void eliminateObligation(String perlOutput) {
    File acl2File  = new File( Syntax.baseDir + File.separatorChar + filename + ".lisp" );
  }

  /**
   * Parte la obligación actual en subobligaciones, para lo cual se basa en la
   * estatregia WIP.
   *
   * @param res Lista donde se colocan las obligaciones resultantes de la
   * partición de la obligación actual.
   */
  public void split(List<Obligation> res) {
    // Zero pieces drops the obligation, one keeps it whole, and more gives one obligation per
    // piece.
    List<Expr> s = new ArrayList<Expr>();
    obligation.split(s);

    int i, n = s.size();

    switch (n) {
      case 0:

        // Obligación ya probada. Se descarta
        break;

      case 1:
        // Obligación simple. No se subdivide.
        Syntax.obligationSerial++;
        res.add(new Obligation(tag + " id=" + Syntax.obligationSerial, s.iterator().next()));
        break;

      default:
        // Obligación compuesta de n conjuntos de cláusulas separadas. Todas
        // las cláusulas comparten la antecedencia.
        i = 1;
        // All pieces share one serial. The tag loses its last character: tag "Inv." with 3 pieces
        // gives "Inv - 1/3. id=7", "Inv - 2/3. id=7" and "Inv - 3/3. id=7".
        Syntax.obligationSerial++;
        for (Iterator it = s.iterator(); it.hasNext();) {
          res.add(new Obligation(tag.substring(0, tag.length() - 1) +
                  " - " + i + "/" + n + "." + " id="+Syntax.obligationSerial, (Expr) it.next()));
          i++;
        }
        break;
    }
  }

  /**
   * Devuelve la representación en cadena de la Obligación.
   *
   * @return La representación en cadena de la Obligación.
   */
  @Override
  public String toString() {
    return tag + "\n[" + obligation.toString() + "]";
  }

  /**
   * Las acciones son WIP sensibles. Se definen las acciones sobre las
   * correspindientes WIP.  La WIP de cada acción establece la condición que
   * debe cumplirse antes de dicha acción para que la postcondicón especificada
   * post sea definitivamente verdadera después de ella. Para diseñar el método
   * se requiere que la WIP se realice hacia atrás puesto que el invariante en
   * particular se dice depende del asercional siguiente.
   *
   * @param act Acción a ser analizada.
   * @param Q Es la postcondición a agregar en la parte de afecto de la acción.
   * @param obligations Es un parámetro de salida y dentro del mismo se
   * acumulan las obligaciones generadas por los métodos.
   */
  public static Expr wip(Action act, Expr Q, List<Obligation> obligations) {
    // Each branch returns the precondition for act given Q. Obligations added at index 0 end up
    // before those already collected.
    if (act instanceof Assign) {
      // Asignación.  De forma general, Q/..Ei../.. Vi:.. Podrían ser varias.
      Assign a = (Assign) act;
      String line = a.getLine();

      // e = la conjuncion de la razón de diseño de todas las Ei.
      Expr e1 = Bool.TRUE;

      Expr[] expr = a.getExpr();

      int n = expr.length;
      Expr[] newExpr = new Expr[n];
      String[] vName = new String[n];

      for (int i = 0; i < n; i++) {
        // Sustitución de llamada a función de alto orden.
        Expr ex = expr[i];
        Expr v = a.getVar(i);

        // An assignment to a one-index array element a[i] := E is rewritten as a := ASubs(a, i,
        // E), so Q is substituted on the array name.
        if (v instanceof Var && ((Var)v).getArrayArgLevel() == 1) {
          vName[i] = ((Var)v).getName();
          Var v1 = (Var)v;

          ex = new ASubs(new Var(v1.getName(), v1.getArrayType(), line),
                  v1.getArrayArg(0),
                  ex,
                  v1.getType(),
                  v1.getArrayType(),
                  line);
        } else {
          // Any other target is substituted by its string form.
          vName[i] = v.toString();
        }

        // Sumar la razon de diseño de cada uno de las asignaciones.
        e1 = Op.conjunction(e1, ex.def(), line);
        // All targets are substituted in a single call, together with the conjunction of the
        // definedness of every right-hand side.
        newExpr[i] = ex;
      }

      // return Q/Vi /Ei / V1,..Vi,.Vn / E1..Ei..En
      return Op.conjunction(e1, Q.substitute(vName, newExpr), line);
    } else if (act instanceof Call) {
      // Llamada a función. Se exige la razón de diseño de los argumentos, la
      // cota y la precondición del subprograma; la postcondición pasa a ser
      // antecedente de Q.

      Call c = (Call) act;
      Expr e = Bool.TRUE;

      Expr[] arg = c.getArg();
      int n = arg.length;
      String line = c.getLine();

      // for que suma las razones de  diseno.
      for (Expr a : arg) {
        e = Op.conjunction(e, a.def(), line);
      }

      try {
        // The actuals must keep the bound within 0 ≤ b < bound; if the substitution fails, the
        // requirement becomes FALSE.
        if (c.getBoundS() != null) {
          Expr b = c.getBoundS().subst(arg);

          e = Op.conjunction(e,
                  Op.conjunction(Op.le(Int.ZERO, b, line),
                  Op.lt(b, c.getBoundS().getExp(), line), line), line);
        }
      }
      catch (Exception ex) {
        e = Bool.FALSE;
      }

      try {
        if (c.getPreS() != null) {
          e = Op.conjunction(e, c.getPreS().subst(arg), line);
        }
      }
      catch (Exception ex) {
        // If the precondition cannot be substituted, it is required unsubstituted.
        e = Op.conjunction(e, c.getPreS().getExp(), line);
      }

      try {
        // r = PreS/P[V1]/1..Pi[Vi]/i
        if (c.getPostS() != null) {
          // The fresh variable "_" + name stands for the result and is passed as an extra last
          // actual. The argument at getResultPos(), which must be a Var, is replaced in Q by that
          // variable.
          if (c.getResultPos() >= 0) {
            // Obtiene la version de etiquetado del resultado de la función.
            Expr[] values = new Expr[arg.length + 1];
            values[arg.length] = new Var("_" + c.getName(), line);
            for (int i = arg.length - 1; i >= 0; i--) {
              values[i] = arg[i];
            }
            Expr e1 = c.getPostS().subst(values);

            // Q/Q[x1,y1,..]/x1,y1,..
            Q = Op.implication(e1,
                    Q.subst(new String[] {
                              ((Var) arg[c.getResultPos()]).getName()},
                    new Expr[] {
                              values[arg.length]
                            }),
                    line);
          } else {
            Q = Op.implication(c.getPostS().subst(arg), Q, line);
          }
        }
      }
      catch (Exception ex) {
        // If the postcondition cannot be substituted, it is assumed unsubstituted.
        Q = Op.implication(c.getPostS().getExp(), Q, line);
      }

      return Op.conjunction(e, Q, line);
    } else if (act instanceof Cond) {
      // Asercional pred.  Como no existe proximo proximo invariante, el
      // WIP(S,Q) = r / Q                  S :: pred
      Cond a = (Cond) act;
      String line = a.getLine();
      Expr pred = a.getPred();
      // An assertion adds the obligation pred ⇒ Q and cuts the wip: the result is def(pred) ∧
      // pred, and Q no longer appears in it.
      obligations.add(0,
              new Obligation(Syntax.getString("tag.cond").
              replaceFirst("__line__", line),
              Op.implication(pred, Q, line)));
      // WIP(S,Q) = r / R                  S :: pre R
      return Op.conjunction(pred.def(), pred, line);
    } else if (act instanceof Decl) {
      // WIP(S,Q) = WIP(S1,r / Q/V:E) & r / E = V    S :: var V=E
      Decl a = (Decl) act;
      String line = a.getLine();

      // Extrae las variables declaradas.
      String[] var = a.getVar();
      Expr[] expr = a.getExpr();

      // The result is the definedness of the initial values ∧ Q with each declared variable
      // replaced by its value.
      Expr e1 = Bool.TRUE;

      Decl.TyKind tyKind = a.getTyKind();
      for (Expr ex : expr) {
        e1 = Op.conjunction(e1, ex.def(), line);

        // Every array dimension must be nonnegative. Constant dimensions are queued as
        // replacements length(ex, j) → dimension, which are applied when the enclosing Sequence
        // finishes.
        if (tyKind.getType() instanceof Type.Array) {
          Type.Array ty = (Type.Array)tyKind.getType();

          for (int j=0; j<ty.getLevel(); j++) {
            Expr e2 = ty.getArg(j);
            if (e2 != null) {
              // El bloque puede ir de 0 hasta (e2-1)
              Expr e3 = Op.length(ex, j);
              e1 = Op.conjunction(e1, Op.le(Int.ZERO, e2, line), line);

              // Marca que se encontro una declaración de rango constante
              // para bloques, por lo tanto se debe aplicar la sustitución
              // length(var,i) -> e2 en las obligaciones generadas
              // en la sucesión.
              if (e2.isConst()) {
                Action.addPendingBlockReplacement(e3,e2);
              }
            }
          }
        }
      }

      // Sustitución de cada variable del bloque por su expresión
      return Op.conjunction(e1, Q.substitute(var, expr), line);
    } else if (act instanceof Skip) {
      // Asercional skip. WIP(S,Q) = Q
      return "skip".equals(((Skip) act).getKind()) ? Q : Bool.FALSE;
    } else if (act instanceof Return) {
      // Comando Return.
      Return a = (Return) act;
      Cond post = a.getPost();
      Expr value = a.getValue();
      String fnName = a.getFnName();
      String line = a.getLine();
      // The incoming Q is discarded; the return's own postcondition (or TRUE) is used, with the
      // function name replaced by the returned value.
      Q = post != null ? post.getPred() : Bool.TRUE;

      return Op.conjunction(value.def(), Q.substitute(new String[] {fnName},
              new Expr[] {value}), line);
    } else if (act instanceof Do) {
      // Comando Do.
      // Extrae el invariante
      Do a = (Do) act;
      String line = a.getLine();
      Expr defs = Bool.TRUE;
      // A loop without invariant is taken to have the invariant TRUE.
      Expr inv = a.getInv() == null ? Bool.TRUE : a.getInv();
      // The exit condition starts from the raw invariant, before definedness is added.
      Expr guardNeg = inv;
      inv = Op.conjunction(inv.def(), inv, line);
      List bound = a.getBound();
      Action.GuardClause[] clause = a.getClause();
      // Component.countC is static, so every Do gets a distinct _C name that stands for the bound
      // before the body runs.
      String varC = "_C" + (Component.countC++);

      // Conjunción de la razón de diseño de las guardas.
      for (Action.GuardClause guard : clause) {
        Expr B = guard.getGuard();

        // defs = Conjuncion de las razones de diseno de las guardas.
        defs = Op.conjunction(defs, B.def(), line);
      }

      for (Action.GuardClause guard : clause) {
        Expr B = guard.getGuard();
        Action A = guard.getBody();

        // Va generando la negación de las guardas.
        guardNeg = Op.conjunction(guardNeg, Op.neg(B, line), line);

        // Decreciente.
        Expr v = new Var(varC, "");

        // Suponiendo unica función de cota del do; sin cota no se exige su decrecimiento.
        Expr b = bound == null || bound.isEmpty() ? null : (Expr) bound.get(0);

        // Inv / B ...
        Expr ant = Op.conjunction(inv, B, line);

        // Inv / Razon de diseno de la F decreciente / 0 <= F, F < _C
        Expr cons = b == null ? inv : Op.conjunction(inv, Op.conjunction(b.def(),
                Op.conjunction(Op.le(Int.ZERO, b, line),
                Op.lt(b, v, line), line), line), line);

        // ojo con esta cuenta
        String[] vl = new String[] {varC};
        // Only bound.get(0) is used.
        Expr[] el = new Expr[] {b};
        // n first holds the list size and then becomes the number of obligations this guard added.
        int n = obligations.size();

        // Per guard: Inv ∧ B ⇒ wip(body, Inv ∧ def(b) ∧ 0 ≤ b < _C).
        obligations.add(0,
                new Obligation(Syntax.getString("tag.inv").
                replaceFirst("__line__", line),
                Op.implication(ant, wip(A, cons,
                obligations), line)));

        // Substitución de variables.
        n = obligations.size() - n;
        // In the first n obligations, _C is replaced by the bound expression b.
        for (int j = 0; j < n; j++) {
          Obligation o = obligations.get(j);
          Expr e = o.getObligation().substitute(vl, el);
          obligations.set(j, new Obligation(o.getTag(), e));
        }
      }

      // Exit obligation: Inv ∧ ¬B1 ∧ … ∧ ¬Bn ⇒ Q.
      obligations.add(0,
              new Obligation(Syntax.getString("tag.exit").
              replaceFirst("__line__", line),
              Op.implication(guardNeg, Q, line)));

      // Obligación de la razón de diseño de las guardas.
      if (defs != null) {
        // Inserted last, so the guard-definedness obligation comes first, then exit, then the
        // per-guard ones. The loop's wip is the invariant with its definedness.
        obligations.add(0,
                new Obligation(Syntax.getString("tag.guards").
                replaceFirst("__line__", line),
                Op.implication(inv, defs, line)));
      }
      // Se devuelve la wip.
      return inv;

    } else if (act instanceof If) {
      // Comando If.
      If a = (If) act;
      String line = a.getLine();
      Action.GuardClause[] clause = a.getClause();

      // Razón de diseño del If.
      Expr e1 = Bool.TRUE;

      // WIP(S,Q) =
      // P1/Q   ..  Pi/Q     /r/ Q /
      // /r / A1..Ai.. An
      Expr e2 = e1; // r/Q.
      // The disjunction starts from FALSE, so an If with no clauses has wip FALSE.
      Expr e3 = Bool.FALSE; // Generar A1 v A2 v ...v An.

      for (Action.GuardClause guard : clause) {
        Expr B = guard.getGuard().def();
        e1 = Op.conjunction(e1, B, line);
      }

      for (Action.GuardClause guard : clause) {
        Expr B = guard.getGuard();
        String line2 = guard.getLine();
        Action A = guard.getBody();
        Expr exp2 = Op.implication(B,
                wip(A, Q, obligations), line2);
        e2 = Op.conjunction(e2, exp2, line2);
        e3 = Op.disjunction(e3, B, line2);
      }

      // Result is defs ∧ (B1 ∨ … ∨ Bn) ∧ (B1 ⇒ wip(A1,Q)) ∧ … ∧ (Bn ⇒ wip(An,Q)).
      e1 = Op.conjunction(e1, e3, line);
      e1 = Op.conjunction(e1, e2, line);

      return e1;
    } else if (act instanceof Sequence) {
      // Comando Sequence.
      Sequence a = (Sequence) act;
      Action[] action = a.getAction();
      // The outer map is saved and a copy is installed, so Decls inside the sequence add only to
      // the copy.
      Map<Expr,Expr> rep = Action.getPendingBlockReplacements();
      List<Obligation> ob = new ArrayList<Obligation>();

      // Genera un nuevo mapa de sustituciones. La sustitución no se aplica
      // hasta el final.  Dado que en las obligaciones se pueden colocar
      // las dimensiones de los arrays con variables (bordes de arrays), no
      // se pueden colocar las sustituciones hasta el final una vez que todas
      // las obligaciones de la sucesión hallan sido generadas.
      // El mapa se establece en la clase Action, de forma que todas hereden
      // la estructura transparentemente.
      Action.setPendingBlockReplacements(new HashMap<Expr,Expr>(rep));

      // Obligations from the sequence collect in ob so the replacements can be applied to them
      // alone.
      for (int i = action.length - 1; i >= 0; i--) {
        Q = wip(action[i], Q, ob);
      }

      // Al final se realizan las sustituciones para las obligaciones generadas
      // en la sucesión.
      for (Obligation o : ob) {
        o.replace(Action.getPendingBlockReplacements());
      }

      // Al final se realiza la sustitución para la pre condición generada.
      try {
        // A failed replacement on the wip leaves it unchanged.
        Q = Q.repl(Action.getPendingBlockReplacements());
      } catch (Exception ex) {
        // Si hubo alguna excepción dejamos las cosas como están.
      }

      // Al salir del bloque de la sucesión se devuelve el mapa al estado
      // anterior.
      obligations.addAll(0, ob);
      // Inner obligations go in front of the outer ones, as every other action puts its own, so an
      // enclosing Do finds them among its first ones; the outer map is restored so inner
      // replacements do not leak.
      Action.setPendingBlockReplacements(rep);

    } else if (act instanceof IfThen) {
      // Comando IfThen.
      IfThen a = (IfThen) act;
      // Result is def(E) ∧ (E ⇒ wip(S1,Q)) ∧ (¬E ⇒ wip(S2,Q)).
      Expr expr = a.getExpr();
      Action posCase = a.getPosCase();
      Action negCase = a.getNegCase();
      String line = a.getLine();

      // e/(E => WIP(S1,Q) y (not E) => WIP(S2,Q))
      return Op.conjunction(expr.def(),
              Op.conjunction(Op.implication(expr, wip(posCase, Q,
              obligations), line),
              Op.implication(Op.neg(expr, line),
              wip(negCase, Q, obligations),
              line),
              line),
              line);

    } else {
      // Otras acciones.
      return Q;
    }

    // Reached only by Sequence, which returns its replaced Q.
    return Q;
  }
}
