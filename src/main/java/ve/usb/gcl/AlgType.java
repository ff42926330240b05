package ve.usb.gcl;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ve.usb.Claire.runtime.java.Algorithm;
import ve.usb.Claire.runtime.java.ClaireReader;
import ve.usb.Claire.runtime.java.ClaireScanner;
import ve.usb.Claire.runtime.java.DataPool;
import ve.usb.Claire.runtime.java.DefaultValueSymbol;
import ve.usb.Claire.runtime.java.Language;
import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.LexerException;
import ve.usb.Claire.runtime.java.ObjectSymbol;
import ve.usb.Claire.runtime.java.ParserException;
import ve.usb.Claire.runtime.java.Symbol;

public class AlgType implements Language, ClaireScanner {

public static class Term {
		
		protected final String name;
		protected final List args;

		public Term(String name, List args) {
			this.name = name;
			this.args = args;
		}
		
		public String getName() {
			return name;
		}

		public List	getArgs() {
			return args;
		}
}

  
  public Term parse(ClaireReader in)
    throws ParserException, LexerException, Exception
  {
    return (Term) Algorithm.parse(this, in, 0).ObjectValue();
  }
  
  public Term parse(Reader in)
    throws ParserException, LexerException, Exception
  {
    return (Term) Algorithm.parse(this, new ClaireReader(in), 0).ObjectValue();
  }
  
  public Term parse0(ClaireReader in)
    throws ParserException, LexerException, Exception
  {
    return (Term) Algorithm.parse(this, in, 0).ObjectValue();
  }
  
  public Term parse0(Reader in)
    throws ParserException, LexerException, Exception
  {
    return (Term) Algorithm.parse(this, new ClaireReader(in), 0).ObjectValue();
  }
  
  public Symbol parse(ClaireReader in, int state)
    throws ParserException, LexerException, Exception
  {
    return Algorithm.parse(this, in, state);
  }
  
  public static void main(String[] args)
    throws Exception
  {
    try {
      AlgType parser = new AlgType();
      
      int       initial = 0;
      Reader    in = new InputStreamReader(System.in);
      /*
       * Each command line argument is either a number giving the initial
       * state or the name of a file to read from. Without a file, standard
       * input is read; without a number, the initial state is 0.
       */
      for ( int i = 0; i < args.length; i++ ) {
        try {
          initial = Integer.parseInt(args[i]);
        } catch ( NumberFormatException nfe ) {
          in = new FileReader(args[i]);
        }
      }
      parser.parse(new ClaireReader(in), initial);
    } catch (LanguageException ex) {
      System.err.println(ex.getMessage());
    }
  }
  
  public int yyGetAction(int state, int symbol) {
    if ( symbol == -1 && !yyTable.getBit(189, state) )
      return 0;
    int offset = yyTable.getInt(2798,state);
    return yyTable.getShort(offset, symbol);
  }
  public int yyDefaultReduce(int state) {
    if ( !yyTable.getBit(194, state) )
      return 0;
    return yyTable.getInt(2798, state);
  }
public Symbol yyNextToken(int state, ClaireReader in)
    throws LexerException, IOException
  {
    try{
    return Algorithm.getToken(this, yyTable.getShort(2649, state, 180)-1, in);
        }
      catch( LexerException ex ) {
        ex.setState( state );
        throw ex;
      }
  }
  public int yyReduced(int syntacticState, int lexicalState) {
    int lexerIndex = yyTable.getInt(1902, lexicalState*2, 85);
    int checkIndex = yyTable.getInt(1902, lexicalState*2+1, 85);
    return yyTable.getShort(lexerIndex, 7, checkIndex)-1;
  }
  public int yyTransition(int syntacticState, int lexicalState, char nextChar) {
    int lexerIndex = yyTable.getInt(1902, lexicalState*2, 85);
    int checkIndex = yyTable.getInt(1902, lexicalState*2+1, 85);
    int domainIndex = yyTable.getInt(lexerIndex, 0, checkIndex);
    int domainCheck = yyTable.getShort(lexerIndex, 2, checkIndex);
    int domainSize = yyTable.getChar(lexerIndex, 3, checkIndex);
    int category = yyTable.binarySearch(nextChar, domainIndex, domainSize, domainCheck);
    int rangeIndex = yyTable.getInt(lexerIndex, 2, checkIndex);
    int rangeCheck = yyTable.getShort(lexerIndex, 6, checkIndex);
    return yyTable.getShort(rangeIndex, category, rangeCheck)-1;
  }
  public int yyGetGoto(int state, int symbol) {
    int offset = yyTable.getInt(2934,state);
    return yyTable.getShort(offset, symbol);
  }
  public int yyLength(int rule) {
    return yyTable.getShort(28, rule);
  }
  public int yyLeftHand(int rule) {
    return yyTable.getShort(0, rule);
  }
  public Symbol yyDoAction(int yyRule, Stack yyValueStack)
    throws Exception
  {
    switch ( yyRule ) {
      case 10:
        {
          List yyResult = null;
          yyResult = (List) ((Symbol) yyValueStack.elementAt(yyValueStack.size()-3)).ObjectValue();
          return new ObjectSymbol(yyResult);
        }
      case 11:
        {
          List yyResult = null;
          yyResult = new ArrayList<>();
          return new ObjectSymbol(yyResult);
        }
      case 12:
        {
          Term yyResult = null;
          yyResult = new Term((String) ((Symbol) yyValueStack.elementAt(yyValueStack.size()-3)).ObjectValue(),
                              (List) ((Symbol) yyValueStack.elementAt(yyValueStack.size()-1)).ObjectValue());
          return new ObjectSymbol(yyResult);
        }
      case 13:
        {
          List yyResult = null;
          yyResult = new ArrayList<>();
          Object o = (Term) ((Symbol) yyValueStack.elementAt(yyValueStack.size()-1)).ObjectValue();
          if ( o instanceof List ) {
            yyResult.addAll((List) o);
          } else {
            yyResult.add(o);
          }
          return new ObjectSymbol(yyResult);
        }
      default:
        return new DefaultValueSymbol();
    }
  }
  private static final String[] yyRawTable = { 
"\u000f\0\u000f\0\r\0\r\0\u000e\0\t\0\t\0\t\0\f\0\f\0\u0010\0\u0010\0\0\0\u000b\0\u0003\0\0\0\0\0\u0002\0\u0003\0\u0001\0\u0001\0\u0001\0\0\0\u0002\0\u0005\0\0\0\u0003\0\u0001\0\tI\u000bF\fI\u000eF I!F/C0<AFS:TF[\u0014aZb\u0015cWd\u0007eFfRgNhFi'jFm\\nFo\u001cp\u001fqFrKs5t\u0011uFv/wQxF{8H--\u0007\u0002#\u001b7G-F\t\u000b0F:\u0002AF[S_F`VaFi6jFm&nFo\u008bp\0{\u00160\u000e:\u0086A\0[\u001a_\u0004`FaSdFeSfFgSuFv\n{F\u00a7\n\0F\u0016\u0013\u000eF\u00b00\0:\u001aA\u0004[F_\0`Fa\0cFd\0gFh2oFp7{F\u00cc_\0F\u00160\u000e:\u00d1A\0[\u001a_\u0004`Fa\0bFi\0jFu\0v4{F\u00ed\n\0F \u0004\rF\u00f60\0:$A\u0004[F_F`FaFbFiFj\u000eoFp1{F-[\bF\u0010\u0001\0F \"\rF\u0015\u0001\u00000$:\u0004AF[\0_F`\0aFe\0fFo\npF{8\0F9\u0001-F\u0003^\fF<\u0001\u00000*:\u0004AF[\0_F`\0aFo\0pFr\u000bsF{\u0019\0F^\u0001-F\u0005\u0010\fFa\u0001\u00000*:\u0004AF[\0_F`\0a",
"Ff\0gFn\noF{;\0F\u0083\u0001\0F\0B\fF\u0086\u0001\u00000*:\u0004AF[\0_F`\0aFo\0pFuXvF{.\0F\u00a8\u0001\0F\0\u0003\fF\u00ab\u0001\u00000*:\u0004AF[\0_F`\0aFc\0dFt3uF{0\0F\u00cd\u0001\0F\0*\fF\u00d0\u0001\u00000*:\u0004A\0[I_I`IaItIuIv\u0016wG{\u00f2\u0001C0\0:\fA\u00b0[F_*`Fa\0bFc\0rFs\f{F\0P\0F\f\u0002\0F\0\u0005\fF\u0011\u0002\u00000*:\u0004A\0[I_\0`Ia\0bIi\0j\u0016{3\u0002C\0\u0006\0\u000b\0\u0015\u0001\0\t2\u000b\u0004\fF\u000e\0 F!\0(F)\0*1/F0S\u0002\u0016\0\u0006\0\u000b\0\u00f7\u0001\u000005:0A:[A_[`_a`eafr{s\u0002{0\u0017:\nA\u00b0[\0_:`\u0004a\0u\0v\0{\u0089\u0002\0\0\u0017\0\n\0\u001f\u000180::\u0004A\b[7_\0`Ea\0n\0o\0{\u00a7\u0002\0\0\u0017\0\n\0#\u0001\u00000::\u0004A*[+_/`0a\0l\0m\0{\u00c5\u0002\0\0\u0017\0\n\0\u001f\u0001\u00000::\u0004A\0[\0_\0`\0a\0o\0p\0{\u00e3\u0002\0\0\u0017\0\n\0\u0017\u0001\u00000::\u0004A\0[\0_\0`\0a\0d\0e\0{\u0001\u0003\0\0\u0017\0\n\0H\u0001\u00000",
"::\u0004A\0[\0_\0`\0a\0s\0t\0{\u001f\u0003\0\0\u0017\0\n\0\u00b8\u00e3\u0002\0:\u0017\u0004\n\0m\u0001\u00000::\u0004AF[\0_F`\0aFg\0h%{F\u0003\u00000\u0017:\nA\u00b0[\0_:`\u0004a\0x\0y\0{\\\u0003\0\0\u0017\0\n\0\u00b0\u00a7\u0002\0:\u0017\u0004\n\0\u0092\u0001\0\0:\0\u0004v\u0002\0\0\u0017\0\n\0\u00b8v\u0002\0:\u0017\u0004\n\0\u00b7\u0001\u00000::\u0004A\0[\0_\0`\0a\0t\0u\0{\u009b\u0003\0\0\u0017\0\n\0\u00b0\u00e3\u0002\0:\u0017\u0004\n\0\u00dc\u0001\u00000::\u0004A\0[\0_\0`\0a\0m\0n\0{\u00c2\u0003\u00000\u0017:\nA\u00b0[\0_:`\u0004a\0b\0c\0{\u00d8\u0003\0\0\u0017\0\n\0\u001d\u0002\0\0:\0\u0004v\u0002\0\0\u0017\0\n\0\u001f\u0001\u00000::\u0004AF[\0_F`\0aFc\0dF{$\0F\u0005\u0004\0F\u0017,\nF\b\u0004\0\u001a:F\u0004\u00a7\u0002\0\0\u0017\0\n\0a\u0001\0\0:\0\u0004\u009b\u0003\u0015\0\u0017\0\n\0\u0010\u0004\u0015\0:\0\u0004v\u0002\0F\u0017\0\nF\u00b0\u0013\0F:\0\u0004F\0\u001d\0F\u0089\u0002\0F\u0017Y\nFI\u00040F:\bAF[)_F`\taFi=jF{f\u0004\0\0\u0017\0\n\0Q\u0004\0\t:\u000b\u0004\f\0\u000e\0 \0!\0(\0)\0/\u00000\u0084\u0004\0\0\u0017\0\n\08\u0002f\u0004?\0\u0017\0\n\0Y\u0004\u00000::\u0004",
"A\0[\0_\0`\0a\0p\0q\0{\u00ac\u0004\0\0\u0017\0\n\0\u00b0\u00a7\u0002\0:\u0017\u0004\n\0\u001b\u0001\0\0:\0\u0004v\u0002\0\0\u0017\0\n\0]\u0004\0\0:\0\u0004\u00a7\u0002\0\0\u0017\0\n\0\u00b0s\u0002\0:\u0017\u0004\n\0a\u0004\0\0:\0\u0004v\u0002\0F\u0017\0\nFe\u0004\0F:\0\u0004F\0E\0F\u00c5\u0002\0F\u0017U\nF\u00ff\u0004\u00000::\u0004A\0[\0_\0`\0a\0k\0l\0{\u001d\u0005\0F\u0017\0\nF\u0007\u0005\0F:\0\u0004F\0J\0Fv\u0002\0F\u0017>\nF1\u0005\0\t:\u000b\u0004\f\0\u000e\0 \0!\0)\0*\0/\u00060O\u0005\u0006\0\u0017\0\n\0\u00f9\u0001F0?:FA\0[F_\0`FaLyFz\0{m\u0005\0\0\u0017\0\n\0\u00b0s\u0002\0:\u0017\u0004\n\09\u0005\0\0:\0\u0004s\u0002\0\0\u0017\0\n\0\u0017\u0001\0\0:f\u0004\0\0\u0017\0\n\0\u001d\u0002\0\0:\0\u0004\u0001\u0003\0\0\u0017\0\n\0j\u0005\0\0:\0\u0004\u001f\u0003\0F\u0017\0\nF\u001f\u0001\0F:\0\u0004F\0\u001a\0F\u00e3\u0002\0F\u0017\u0017\nF\u00c4\u0005\u0004\0:\u0017\u0004\n\0\u001b\u0001\0\0:\0\u0004v\u0002\0\0\u0017\0\n\0\u00cc\u0005\u00000::\u0004AF[\0_F`\0aFh\0iF{A\0F\u00fa\u0005\0F\u0017-\nF\u00fd\u0005\0\0:f\u0004\0\0\u0017\0\n\0\u0005\u0006\u00000::\u0004A\0[\0_\0`\0a\0v\0w\0{(\u0006\0F\u0017",
"\0\nF\u00b0\0\0F:\0\u0004F\0#\0F\u00e3\u0002\0F\u0017]\nF<\u0006\0\u000f:F\u0004\u00c5\u0002\0F\u0017\0\nFD\u0006\0F:\0\u0004F\0\r\0F\u00a7\u0002\0F\u0017\u001e\nF_\u0006\0\0:\0\u0004\u0001\u0003\0\0\u0017\0\n\0\u00b0s\u0002\0:\u0017\u0004\nFg\u0006\0F:\0\u0004F\u0089\u0002\0F\u0017!\nF\u008f\u0006\u00000::\u0004A\0[\0_\0`\0a\0f\0g\0{\u00a5\u0006\u00000\u0017:\nA\u00b0[\0_:`\u0004a\0b\0{\u00bb\u0006\0\0!\0\t\09\u00bb\u0006\0B!\u0004\t\0V\u0002\0\0B\0\u0004\u00bb\u0006\0\0!\0\t\0I\u0003\0\0B\0\u0004\u00bb\u0006\0\0!\0\t\0\u0018\u0004\0\0B\0\u0004\u00bb\u0006\0\0!\0\t\0L\u0006\u00000B:\u0004A\0[\0_\0`\na\u000b{\r\u0007\u000e\u00ca\u0002\0\b\0\u0086\u0004\0\u008cE\0\u0004F\u0018\u0007\u00fe\u00ff\u0007\0\u0004\0\u00b4_\u0002\0J\b\u0006\u0003D\u0003\u0002\0\u0019L\u0002\0\u00a1\u0004a\u0002A\0\u0019\u00ca\u0002\0\u0084\u0019_\u0002AM\u0019D\u0002A\u00a4\u0019\0\u0002A\u00a1\u0004\0\0A\0\t\u00ca\u0002\0\0\u0019\0\u0002\0`\u0005\u0086\u0002\b\0=\0\u0006\0s\u00f5\u00ff\0S\u0011\0\0\u009c\u0002\0\0(\0\0\0\u00ba\u0002\0\0(\0\0\0\u00d8\u0002\0\0(\0\0\0{\0\0\0S\0\0\0\u00a2\0\0\0\u001e\0\0\0\u00f6\u0002\0\0(\0\0\0\u0014\u0003\0\0(\0\0\0\u001c\u0007\0\u00000\0\0\u00002\u0003\0\0=\0\0\0;\u0003\0\0(\0\0\0Y\u0003",
"\0\0=\0\0\0o\u0003\0\0=\0\0\0x\u0003\0\0(\0\0\0\u0087\u0003\0\0=\0\0\0\u0090\u0003\0\0(\0\0\0}\0\0\0\u0012\0\0\0\u00ae\u0003\0\0=\0\0\0<\u0007\0\0M\0\0\0\u00b7\u0003\0\0(\0\0\0t\0\0\0S\0\0\0\u00cc\u0006\0\0=\0\0\0F\u0007\0\0O\0\0\0S\u0001\0\0.\0\u00f8\u00ff\u00d5\u0003\u00f8\u00ff=\0\u00f8\u00ff\u0003\0\u0004\0\u001f\0\0\0\u00c3\0\0\0\u001e\0\0\0\u00eb\u0003\0\0(\0\0\0\u00d5\u0006\0\0(\0\0\0x\u0001\0\0.\0\0\u00005\u0007\0\08\0\0\0\u00fa\u0003\0\0(\0\0\0\u001b\u0004\0\0(\0\0\0*\u0004\0\0(\0\0\09\u0004\0\0(\0\0\0H\u0004\0\0=\0\0\0\\\u0004\0\08\0\0\0\u009d\u0001\0\0.\0\0\0K\u0007\0\0O\0\0\0y\u0004\0\0(\0\0\0\u00c2\u0001\0\0.\0\0\0\u0097\u0004\0\08\0\0\0\u00a1\u0004\0\0(\0\0\0\u00bf\u0004\0\0=\0\0\0\u00c8\u0004\0\0(\0\0\0\u00e4\u0006\0\0(\0\0\0\u00d7\u0004\0\0(\0\0\0\u00e6\u0004\0\0=\0\0\0\u00ef\u0004\0\0(\0\0\0\u00fe\u0004\0\0(\0\0\0\u0012\u0005\0\0(\0\0\u00000\u0005\0\0(\0\0\0H\u0002\0\0(\0\0\0D\u0005\0\0(\0\0\0\u00e8\0\0\0\u001e\0\0\0b\u0005\0\08\0\0\0\u00e7\u0001\0\0.\0\0\0\t\u0002\0\u00000\0\0\0\u0080\u0005\0\0=\0\0\0\u0089\u0005\0\0(\0\0\0\u0098\u0005\0\0(\0\0\0\u001e\u0001",
"\0\0S\0\0\0P\u0007\0\0O\0\0\0\u00a5\u0005\0\0(\0\0\0\u00b4\u0005\0\0(\0\0\0\u001f\u0007\0\u00000\0\0\0\u00a6\u0002\0\0\u0012\0\0\0\u00c3\u0005\0\0(\0\0\0\u001c\u0007\0\0H\0\0\0I\u0001\0\0S\0\0\0~\0\0\0\u0014\0\0\0n\u0001\0\0S\0\0\0\u00f3\u0006\0\0(\0\0\0\u0002\u0007\0\0(\0\0\0\u00d7\u0005\0\0(\0\0\0h\u0002\0\08\0\0\0\u00e0\u0005\0\0(\0\0\0U\u0007\0\0Q\0\0\0\u00ef\u0005\0\0(\0\0\0\u0010\u0006\0\0(\0\0\0\u0007\u0001\0\0\u001e\0\0\0,\u0007\0\0H\0\0\0d\u0007\0\08\0\0\0\u001d\u0006\0\0(\0\0\0;\u0006\0\0=\0\0\0O\u0006\0\0(\0\0\0^\u0006\0\0(\0\0\0r\u0006\0\0(\0\0\0(\u0002\0\0.\0\0\0\u0081\u0006\0\0=\0\0\0.\u0001\0\0(\0\0\0\u008a\u0006\0\0(\0\0\0\u009a\u0006\0\u0012(\0\0\u0012\u00b8\u0006\0\0=H\0\0\0T\0\0\0+\u001b\0\u00f5\u00ff\0\0\0+\0@\0\0\0\u0017\0\u0012\0H\0\u0018\0M\0\u0006\0D\0M\0 \0D\0\0\0\u0012\0H\0\u0018\09\0T\09\0(\r\0\r\0\0\0\u000e\0\b\0\u0006\0\u0006\0\u00f8\u00ff\u00f8\u00ff\0\0\u0003\0\u0004\0\u001f\0\u0017\0\u0002\0\0\0\b\0\u0005\0\u0006\0\u0006\0\u0002\0\u0019\0\0\0\u0012\0\u001a\0\u0006\0\u0006\0\u0019\0\u0002\0\0\0\b\0\u001c\0\u0006\0\u0006\0 \0 \0\0\0\u001a\0\b\0\u0006\0\u0006\u00006\b",
"\0\0\u00ff\u00ff\u00ff\u00ff6\b\0\0\u00f9\u00ff\u00ff\u00ff\u00fa\u00ff\u00ff\u00ff\u0004\0\0\0\u00fb\u00ff\u00ff\u00ff \u0007\0\0\u00f7\u00ff\u00ff\u00ff6\b\0\0\u0002\0\0\0\u00fd\u00ff\u00ff\u00ff\u00fc\u00ff\u00ff\u00ff6\b\0\0y\u0007\0\0\0\0\0\0\u00f4\u00ff\u00ff\u00ff6\b\0\0\u00a4\t\0\0f\u0002\0\0\u00a8\n\0\0\u00f3\u00ff\u00ff\u00ff6\b\0\0\u00a8\n\0\0j\n\0\u00006\b\0\0\u00f6\u00ff\u00ff\u00ff6\b\0\0\u00a4\t\0\0\u009e\u0007\0\0\u00a8\n\0\0 \u0007\0\0\u00a8\n\0\0\u0002\0\0\0\u00a6\n\0\0\0\0\0\0X\u0007\0\0\0\0\0\0\0\0\0\0\u00c4\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\u008a\n\0\0\0\0\0\0\0\0\0\0\0\0\0\0\u008c\n\0\0\u00f4\u00ff\u00ff\u00ff\0\0\0\0\0\0\0\0\u00b2\n\0\0;\u0004\0\0\0\0\0\0g\n\0\0\0\0\0\0\u00b4\n\0\0\u00a4\n\0\0\u00f4\u00ff\u00ff\u00ff\u00c0\n\0\0\0\0\0\0\u00c2\n\0\0C\u0004\0\0\0\0\0\0\u00ce\n\0\0C\u0002\0\0\u00d0\n\0\0\0\0\0\0" };
  private static final String[] yyCheckTable = { 
"UUUUUUUU\u0015DDTTUUUU\u0015A\u0011Q\u0011UUU\u0005DDU\u0005QQUUU\u0001DDU\u0001SSDDU\0CSC\u0011DD\u0015DD\u0011S\u0013DD\u0005SQDD\u0004DD\u0001DD\0CQ\u0011\u0001\u0014Q\u0013S\u0011QS\0P\u0013\u0011\u0013\u0013\u0013\u0011\u0011\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0011\u0013\u0013\u0013\u0011\u0013\u0013\u0013\u0013\0\u0011\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0011\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0011\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0013\u0011D\u0004\u0014TQEU\u0005\0f@\u0002\0Z\u0099!\u0004\0" }; 
  private static final DataPool yyTable = new DataPool( yyRawTable, yyCheckTable, false);  
}
