package ve.usb.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Esta clase permite crear listas indentadas
 */
public class IndentedBuffer{

    /**
     * These defaults are static, so they are shared by every buffer. The setters affect only
     * levels created afterwards, because each Level copies the defaults in its constructor.
     */
    private static int defaultWidth = 80;
    private static int defaultIndent = 1;
    
    //Nivel superior
    private Level initLevel;

    private int actualDepth = 0;
    private List<Structure> contents;
    private Stack<Structure> stack = new Stack<>();

    public IndentedBuffer(){
        init();
    }
    
    /**
     * Inicializa el buffer
     */
    public void init(){
        stack.clear();
        contents=null;
        actualDepth=0;
    }
    
    /**
     * Abre un nuevo nivel de indentacion
     */
    public IndentedBuffer openLevel(String left, 
                                  String sep, 
                                  String right,
                                  String empty){
        Level level = new Level(left, sep, right, empty);
        stack.push(level);
        if (contents==null) {
            initLevel=level;
            // The first level is pushed twice so that closing the outermost level still leaves it
            // on the stack as the current level.
            stack.push(level);
            contents = level.contents;
        } else {
            contents.add(level);
            contents=level.contents;
        }
        return this;
    }
    
    /**
     * Cierra el ultimo nivel
     */
    public IndentedBuffer closeLevel(){
        stack.pop();
        Level level = (Level) stack.peek();
        contents = level==null ? null : level.contents;
        return this;
    }
    
    /**
     * Agregar un token al buffer
     * @param token contenido del token a agregar
     */
    public IndentedBuffer addToken(String token){
        // Adding before any openLevel creates a root level with empty delimiters, so plain tokens
        // print with nothing around or between them.
        if (stack.isEmpty()){
            initLevel=new Level("","","","");
            stack.push(initLevel);
            contents=initLevel.contents;
        }
        contents.add(new Token(token));
        return this;
    }
    
    /**
     * Agregar un token al buffer
     * @param token contenido del token a agregar
     */
    public IndentedBuffer addToken(int token){
        if (stack.isEmpty()){
            initLevel=new Level("","","","");
            stack.push(initLevel);
            contents=initLevel.contents;
        }
        contents.add(new Token(token+""));
        return this;
    }
    
    /**
     * Agrega un salto de linea en este nivel
     */
    public IndentedBuffer breakLine(){
        if (stack.isEmpty()){
            initLevel=new Level("","","","");
            stack.push(initLevel);
            contents=initLevel.contents;
        }
        contents.add(new Break());
        return this;
    }

    /**
     * Retorna una representacion del buffer en una sola linea
     */
    @Override
    public String toString(){
        StringBuffer res = new StringBuffer();
        // initLevel is set only by openLevel or by the first add; before them the buffer is empty.
        if (initLevel!=null) initLevel.flat(res);
        return res.toString();
    }
    

    /**
     * Retorna una representacion del buffer de manera indentada
     */
    public String toIndentedString(){
        StringBuffer res = new StringBuffer();
        // Every rendering starts at column 0.
        actualDepth=0;
        if (initLevel!=null) initLevel.indent(0, res);
        return res.toString();
    }
    
    private static String spaces="                                                                                ";
    public static String spaces(int len){
        String res="";
        while (len>spaces.length()){
            res+=spaces;
            len-=spaces.length();
        }
        // Whole 80-space chunks are added first, then the rest. For example, 170 gives 80, 80 and
        // 10 spaces. A negative length makes substring throw.
        res+=spaces.substring(0,len);
        return res;
    }

    /**
     * Retorna el ancho maximo predeterminado por defecto para los Levels
     */
    public int getDefaultWidth() {
        return defaultWidth;
    }

    /**
     * Modifica el ancho maximo predeterminado por defecto para los Levels
     */
    public void setDefaultWidth(int width) {
        IndentedBuffer.defaultWidth = width;
    }
    
    /**
     * Retorna el indent predeterminado por defecto para los Levels
     */
    public int getDefaultIndent() {
        return defaultIndent;
    }

    /**
     * Modifica el indent predeterminado por defecto para los Levels
     */
    public void setDefaultIndent(int indent) {
        IndentedBuffer.defaultIndent = indent;
    }
    
    /**
    * Nivel de indentacion.
    * - El buffer puede ser distribuido en una sola linea siempre y cuando
    *   este dentro del width
    * - Si no cabe en una sola linea el final de cada parte es concatenado con
    *   el sep
    * - Si en una misma parte el comienzo/final de la parte no cabe en la misma
    *   linea, entonces es realizado un salto de linea de manera recursiva y
    *   su contenido es distribuido bajo la nueva indentación.  
    */
    public abstract class Structure {
        
        protected boolean changedLine=false;
        public abstract void flat(StringBuffer res);
        public abstract boolean indent(int depth, StringBuffer res);
        public abstract int getLength();
        public boolean insert(String data, int depth, int width, StringBuffer res){
            // This local shadows the field, so the return value says only whether this call
            // wrapped.
            boolean changedLine=false;
            // Wraps before the data when it would pass the width, then continues at the given
            // depth. The column counter belongs to the buffer, so all structures of one buffer
            // share it.
            if (actualDepth+data.length()>width){
                d("c");
                res.append('\n').append(spaces(depth));
                changedLine=true;
                actualDepth=depth;
            }
            res.append(data);
            actualDepth+=data.length();
            return changedLine;
        }
    }
    
    public class Level extends Structure{
        
        private String left, // Inicio
               sep,  // Separador de objetos
               right,// Final
               empty;// En caso de recibir una lista vacía
        
        private List<Structure> contents = new ArrayList<>();
        private int width, indent, length=-1;

        public Level(String left, String sep, String right, String empty) {
            // Null delimiters become empty strings, so output and length code never see null.
            this.left = left==null ? "" : left;
            this.sep = sep==null ? "" : sep;
            this.right = right==null ? "" : right;
            this.empty = empty==null ? "" : empty;
            this.width = defaultWidth;
            this.indent = defaultIndent;
        }

        @Override
        public void flat(StringBuffer res) {
            int size = contents.size();
            if (size==0) {
                if (empty!=null) res.append(empty);
                return;
            }
            res.append(left);
            for (int i=0;i<size;i++){
                if (i!=0 && sep!=null){
                    res.append(sep);
                }
                Structure str = contents.get(i);
                str.flat(res);
            }
            res.append(right);
        }
        
        @Override
        public int getLength(){
            // The length is computed on the first call and then reused, because indent asks for it
            // twice.
            if (length>=0) return length;
            length=0;
            int size = contents.size();
            if (size==0) {
                if (empty!=null) length+=empty.length();
            } else{
                length= left.length();
                for (int i=0;i<size;i++){
                    if (i!=0 && sep!=null){
                        length+=sep.length();
                    }
                    Structure str = contents.get(i);
                    length+=str.getLength();
                }
                length+=right.length();
            }
            return length;
        }

        @Override
        public boolean indent(int depth, StringBuffer res) {
            d("[");
            int size = contents.size();
            if (size==0){
                insert(empty, depth, width, res);
                d("]");
                return changedLine;
            }
            // Single-line layout is used only if the whole level fits from the current column. For
            // example, at column 70 a level of length 12 gives 82, which is more than 80, so it is
            // broken.
            if (actualDepth+getLength()<=width) {// si cabe
                flat(res);
                actualDepth+=getLength();
            } else {
                boolean lastStrChangedLine=false;
                changedLine|=insert(left, depth, width, res);
                // Contents are laid out one indent step deeper than the left delimiter. The step
                // is restored before the right delimiter is written.
                depth+=indent;
                for (int i=0;i<size;i++){
                    if (i!=0) { // agregando separador
                        res.append(sep);
                        actualDepth+=sep.length();
                        if (lastStrChangedLine) {
                            d("b");
                            res.append('\n').append(spaces(depth));
                            actualDepth=depth;
                        }
                    } 
                    Structure str = contents.get(i);
                    int len = str.getLength();
                    if (actualDepth+len>width){
                        d("a");
                        // Skips the line break when output is already at the indentation column,
                        // which avoids an empty line.
                        if (actualDepth>depth) {
                            res.append('\n').append(spaces(depth));
                            actualDepth=depth;
                        }
                        // Only an element longer than the whole width makes the next separator
                        // start a new line.
                        lastStrChangedLine=len>width;
                        changedLine=true;
                        str.indent(depth, res);
                    } else {
                        str.flat(res);
                        actualDepth+=len;
                        lastStrChangedLine=false;
                    }
                }
                depth-=indent;
                changedLine|=insert(right, depth, width, res);
            }
            d("]");
            return changedLine;
        }

        public String getLeft() {
            return left;
        }

        public String getSep() {
            return sep;
        }

        public String getRight() {
            return right;
        }

        public String getEmpty() {
            return empty;
        }
        
        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getIndent() {
            return indent;
        }

        public void setIndent(int indent) {
            this.indent = indent;
        }
        

        
    }

    /**
    * Salto de linea.
    * - Automáticamente realizada por llenado del buffer al exceder el ancho
    *   y en este caso es realizado a nivel de token y no de Level
    * - Es realizado automaticamente al agregar un Break 
    * - Las demás operaciones son ignoradas
    */
    public class Break extends Structure{

        public Break() {
        }

        @Override
        public void flat(StringBuffer res) {
            res.append('\n');
        }

        @Override
        public int getLength() {
            // Reports the default width so that, with the default width, any preceding text makes
            // the fit test fail. For example, column 3 plus 80 is greater than 80, which forces
            // the enclosing level out of single-line layout.
            return defaultWidth;//Siempre cambio de línea
        }

        @Override
        public boolean indent(int depth, StringBuffer res) {
            // The next line starts at the level's indentation.
            res.append('\n').append(spaces(depth));
            actualDepth=depth;
            changedLine=true;
            return changedLine;
        }
        
    }

    /**
     * Token: el elemento mas pequeño, no puede ser dividido
     *
     */
    public class Token extends Structure{

        private String text;

        public Token(String text) {
            this.text = text;
        }
        
        @Override
        public void flat(StringBuffer res) {
            res.append(text);
        }

        @Override
        public boolean indent(int depth, StringBuffer res) {
            // Tokens are never split. A token longer than the width is written whole.
            d(actualDepth+".");
            res.append(text);
            actualDepth+=text.length();
            return changedLine;
        }

        @Override
        public int getLength() {
            return text.length();
        }

        public String getText() {
            return text;
        }
    
    }
    
    
    /**
     * When true, d prints trace markers for wraps and level boundaries to standard output.
     */
    public final static boolean DEBUG=false;
    private static void d(String s){
        if (DEBUG) System.out.print(s);
    }
}
