package ve.usb.gcl;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import ve.usb.Claire.runtime.java.AlgorithmV2;
import ve.usb.Claire.runtime.java.ClaireReaderV2;
import ve.usb.Claire.runtime.java.ClaireScannerV2;
import ve.usb.Claire.runtime.java.DataPool;
import ve.usb.Claire.runtime.java.LanguageException;
import ve.usb.Claire.runtime.java.LanguageV2;
import ve.usb.Claire.runtime.java.LexerException;
import ve.usb.Claire.runtime.java.MemoryReader;
import ve.usb.Claire.runtime.java.ParserException;
import ve.usb.Claire.runtime.java.Symbol;

public class Gcl implements LanguageV2, ClaireScannerV2  {

   private List<String> comments = new ArrayList<String>();

   private void addComment(String comment) {
       comments.add(comment);
   }

   /**
    * Returns the collected comments in insertion order and empties the list.
    */
   private String[] clearComments() {
       String[] res = new String[comments.size()];
       res = comments.toArray(res);
       comments.clear();
       return res;
   }

	private String inputFile;

	public String getInputFile() {
		return inputFile;
	}
	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}


  /** Parses an expression from the input, starting in state 1.
    * @param in the input to parse the expression from.
    * @return the object built from the input.
    */

  public Object parse(ClaireReaderV2 in) throws ParserException, LexerException, Exception{
    return AlgorithmV2.parse(this,in,1).ObjectValue();
  }

  public Object parse(Reader in) throws ParserException, LexerException, Exception{
		  return AlgorithmV2.parse(this,new ClaireReaderV2(in),1).ObjectValue();
  }

  public Object parse1(ClaireReaderV2 in) throws ParserException, LexerException, Exception{
	  return AlgorithmV2.parse(this,in,1).ObjectValue();
  }

  public Object parse1(Reader in)  throws ParserException, LexerException, Exception{
	  return AlgorithmV2.parse(this,new ClaireReaderV2(in),1).ObjectValue();
  }

  public Symbol parse(ClaireReaderV2 in,int state) throws ParserException, LexerException, Exception{
	  return AlgorithmV2.parse(this,in,state);
  }

  
  /** The main routine for the Gcl parser. Parses the file named on the command line,
    * or standard input, starting in the state given by a numeric argument (1 by default).
    * On a syntax error it prints the context and the symbols that were expected.
    */

  public static void main(String args[]) throws Exception {
	  Gcl parser =  new Gcl ();
	  MemoryReader br = null;
	  try{
		  int initial = 1;
		  //find number
		  for (int i = 0 ; i< args.length ; i ++ ){
			  // Any argument that is not an integer is taken as a file name; if several appear,
			  // the last number and the last file win.
			  try{
				 initial = Integer.parseInt(args[i]);
			  }catch(NumberFormatException e){
				  br = new MemoryReader(new FileReader(args[i]));
			  }
		  }
		  
		  if(br == null){
			  br = new MemoryReader(new InputStreamReader(System.in));
		  }


      // The result is discarded, so this run only checks syntax.
      parser.parse(new ClaireReaderV2(br),initial);
	  }catch(LanguageException e){
		  String context = br.lastLines(3);
		  int linePos = e.col();
		  // The buffer is at least 100 chars and never shorter than the error column, so the
		  // blanking loop below always fits; column 7 gives 100, column 150 gives 150.
		  int size = (linePos< 100 ? 100 : linePos);
		  char [] buffer = new char [size];
		  int n = br.read(buffer);
		  String temp = n > 0 ? new String(buffer, 0, n) : "";
		  // Only the rest of the current line is appended; when the read text has no newline or
		  // starts with one, nothing is added.
		  size = temp.indexOf('\n');
		  if(size > 0){
			  context += temp.substring(0, size);
		  }
		  for( int i = 0 ; i < linePos ; i ++){
			  buffer[i] = ' ';
		  }
		  // Keeps column minus one blanks so the caret lands under the error column, e.g. column 5
		  // gives four spaces then "^".
		  temp = new String(buffer,0,linePos-1);
		  // Tabs become single spaces so the caret lines up with the printed context.
		  System.err.println('\n'+context.replaceAll("\\t", " "));
		  // Expected symbols come from the bundle named after this class, keyed "s" plus the
		  // state, e.g. state 12 reads "s12".
		  String s = ResourceBundle.getBundle(parser.getClass().getName()).getString("s"+e.getState());
		  System.err.println(temp + "^\n"+ "At line "+ e.line() + ", expexted one of the following symbols: "+ s);
	  }

  }

  public int yyGetAction(int state,int symbol) {
	    // Symbol -1 gets action 0 without reading the action row when the state's bit is clear.
	    if (symbol == -1 &&
	        !yyTable.getBit(1470,state))
	      return 0;
	    int index = yyTable.getInt(29475,state);
	    return yyTable.getShort(index,symbol);
	  }

  public int yyDefaultReduce(int state) {
    if (!yyTable.getBit(1557,state))
      return 1;
    return yyTable.getInt(29475, state);
  }


  public Symbol yyNextToken(int state, ClaireReaderV2 in)
	        throws LexerException,IOException {
	        try {
	          // Stored entries are one higher than the lexical state, hence the minus one.
	          return AlgorithmV2.getToken(this,yyTable.getShort(19258, state, 1297)-1, in);
	        }
	        /* Records the parser state in the lexer error before rethrowing it. */
	        catch( LexerException ex ){
	           // The error carries the state in which the token was requested.
	           ex.setState(state);
	            throw ex;
	        }
	    }

	  public int yyReduced(int syntacticState, int lexicalState) {
        // Each lexical state has two adjacent entries, a row index and its check value.
        int lexerIndex = yyTable.getInt(14792,lexicalState*2,736);
        int checkIndex = yyTable.getInt(14792,lexicalState*2 + 1,736);
	    return 
	    yyTable.getShort(lexerIndex,7,checkIndex) - 1;
	  }

  public int yyTransition(int syntacticState, int lexicalState,char nextChar) {
    int lexerIndex = yyTable.getInt(14792,lexicalState*2,736);
    int checkIndex = yyTable.getInt(14792,lexicalState*2 + 1,736);
    int domainIndex = yyTable.getInt(lexerIndex,0,checkIndex);
    int domainCheck = yyTable.getShort(lexerIndex,2,checkIndex);
    int domainSize = yyTable.getChar(lexerIndex,3,checkIndex);
    int category = yyTable.binarySearch(nextChar,domainIndex,domainSize,domainCheck);
    int rangeIndex = yyTable.getInt(lexerIndex,2,checkIndex);
    int rangeCheck = yyTable.getShort(lexerIndex,6,checkIndex);
    return 
    yyTable.getShort(rangeIndex,category,rangeCheck) - 1;
 }



	  public int yyGetGoto(int state,int symbol) {
	    int index = yyTable.getInt(32235,state);
	    return yyTable.getShort(index,symbol);
	  }

	  public int yyLength(int rule) {
	    return yyTable.getShort(390, rule);
	  }

	  public int yyLeftHand(int rule) {
	    return yyTable.getShort(0, rule);
	  }
	  
	  private static final DataPool yyTable;
	}
