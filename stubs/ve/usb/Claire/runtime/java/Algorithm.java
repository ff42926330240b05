// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

import java.io.IOException;
import java.util.Stack;

/** The LR parse driver and the lexer, for Language (V1) parsers; AlgorithmV2 reuses both. */
public class Algorithm {

    /** What the driver asks of a parser, V1 or V2. */
    interface Tables {
        int defaultReduce(int state);

        Symbol nextToken(int state) throws LexerException, IOException;

        int action(int state, int symbol);

        int goTo(int state, int symbol);

        int length(int rule);

        int leftHand(int rule);

        Symbol doAction(int rule, Stack<Symbol> values) throws Exception;
    }

    public static Symbol parse(Language lang, ClaireReader in, int initial)
        throws ParserException, LexerException, Exception
    {
        return parse(new Tables() {
            public int defaultReduce(int state) { return lang.yyDefaultReduce(state); }
            public Symbol nextToken(int state) throws LexerException, IOException {
                return lang.yyNextToken(state, in);
            }
            public int action(int state, int symbol) { return lang.yyGetAction(state, symbol); }
            public int goTo(int state, int symbol) { return lang.yyGetGoto(state, symbol); }
            public int length(int rule) { return lang.yyLength(rule); }
            public int leftHand(int rule) { return lang.yyLeftHand(rule); }
            public Symbol doAction(int rule, Stack<Symbol> values) throws Exception {
                return lang.yyDoAction(rule, values);
            }
        }, 0, initial);
    }

    /**
     * Parses from the start state initial. noDefault is what defaultReduce gives for a state
     * without a default reduction. The lookahead is kept across reductions. The parse is
     * accepted when the end of input is shifted, giving the symbol below it, or when a goal
     * rule (left-hand side of rule 0) is reduced, giving its value.
     */
    static Symbol parse(Tables t, int noDefault, int initial) throws Exception {
        Stack<Integer> states = new Stack<>();
        Stack<Symbol> values = new Stack<>();
        states.push(initial);
        int goal = t.leftHand(0);
        Symbol look = null;
        while (true) {
            int state = states.peek();
            int act = t.defaultReduce(state);
            if (act == noDefault) {
                if (look == null)
                    look = t.nextToken(state);
                act = t.action(state, look.symbol);
                if (act == 0)
                    throw new ParserException(look, state);
                if (act > 0) {
                    if (look.symbol == -1)
                        return values.peek();
                    states.push(act);
                    values.push(look);
                    look = null;
                    continue;
                }
            }
            int rule = -act, n = t.length(rule);
            Symbol sym = t.doAction(rule, values);
            sym.symbol = t.leftHand(rule);
            if (n > 0) {
                Symbol first = values.get(values.size() - n), last = values.peek();
                sym.setSpan(first.line, first.start, last.lineEnd, last.end);
            } else if (!values.isEmpty()) {     // empty: right after the previous symbol
                Symbol prev = values.peek();
                sym.setSpan(prev.lineEnd, prev.end + 1, prev.lineEnd, prev.end);
            } else {
                sym.setSpan(1, 1, 1, 0);
            }
            if (sym.symbol == goal)
                return sym;
            states.setSize(states.size() - n);
            values.setSize(values.size() - n);
            states.push(t.goTo(states.peek(), sym.symbol));
            values.push(sym);
        }
    }

    /**
     * The longest token lexState's DFA accepts at the reader's position, its text as value;
     * the chars read past it are given back. At the end of input: symbol -1 with empty text.
     */
    public static Symbol getToken(ClaireScanner scanner, int lexState, ClaireReader in)
        throws LexerException, IOException
    {
        StringBuilder text = new StringBuilder();
        int state = lexState, token = -1, length = 0, c;
        while ((c = in.read()) >= 0) {
            text.append((char) c);
            if (state < 0 || (state = scanner.yyTransition(0, state, (char) c)) < 0)
                break;
            int accepted = scanner.yyReduced(0, state);
            if (accepted >= 0) {
                token = accepted;
                length = text.length();
            }
        }
        if (text.length() > 0 && token < 0) {
            in.unread(text);
            throw new LexerException("no token matches '" + text.charAt(0) + "'", in.line, in.col);
        }
        in.unread(text.substring(length));
        String image = text.substring(0, length);
        Symbol sym = new ObjectSymbol(image);
        sym.symbol = token;
        sym.line = in.line;
        sym.col = in.col;
        sym.start = in.offset + 1;
        in.advance(image);
        sym.end = in.offset;
        sym.lineEnd = image.endsWith("\n") ? in.line - 1 : in.line;
        return sym;
    }
}
