package com.elrorio.sscl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The script parser, written by hand on the JavaCC-style support classes: StackFrame is the token,
 * NodeStack builds the tree, TraceableException reports a syntax error and ScriptError a lexical one.
 * <p>
 * A script holds one statement a line; blank lines and text from {@code #} to the end of a line are
 * skipped. A STRING is written between double quotes and keeps them (the visitor strips them); a
 * backslash escapes the next character. NAME is a letter or underscore followed by letters, digits
 * or underscores; NUMBER is decimal digits.
 * <pre>
 * connect                      open the Telnet or SSH session and log in
 * disconnect                   close it
 * send STRING                  send a line and wait for the shell prompt
 * sendraw STRING               send the text as it is
 * sendnowait STRING            send a line without waiting
 * sendwait STRING STRING       send a line and wait for the second text
 * pause NUMBER                 wait NUMBER seconds
 * prompt NAME STRING           show STRING, read a line from the console into option NAME
 * password NAME STRING         the same with the echo masked
 * assign NAME STRING           set option NAME to the text
 * option NAME STRING           set option NAME to a boolean, number or text, after its form
 * set NAME true|false|NUMBER   set variable NAME
 * exec STRING                  run a local command and print its output
 * print STRING                 print the text
 * </pre>
 * A token's {@code top} and {@code left} are the line and column where it begins (both from 1).
 */
public class ParseContext {

    static final int EOF = 0, EOL = 1, CONNECT = 2, DISCONNECT = 3, SEND = 4, SENDRAW = 5, SENDNOWAIT = 6,
        SENDWAIT = 7, PAUSE = 8, PROMPT = 9, PASSWORD = 10, ASSIGN = 11, SET = 12, OPTION = 13, EXEC = 14,
        PRINT = 15, TRUE = 16, FALSE = 17, NUMBER = 18, STRING = 19, NAME = 20;

    /** Token images by kind, as TraceableException shows them; keywords run from CONNECT to FALSE. */
    static final String[] tokenImage = {
        "<EOF>", "<EOL>", "\"connect\"", "\"disconnect\"", "\"send\"", "\"sendraw\"", "\"sendnowait\"",
        "\"sendwait\"", "\"pause\"", "\"prompt\"", "\"password\"", "\"assign\"", "\"set\"", "\"option\"",
        "\"exec\"", "\"print\"", "\"true\"", "\"false\"", "<NUMBER>", "<STRING>", "<NAME>"
    };

    /** Node kinds: indexes into NameTable.names. */
    static final int SCRIPT_NODE = 0, CONNECT_NODE = 1, DISCONNECT_NODE = 2, SEND_NODE = 3, SENDRAW_NODE = 4,
        SENDNOWAIT_NODE = 5, SENDWAIT_NODE = 6, PAUSE_NODE = 7, PROMPT_NODE = 8, PASSWORD_NODE = 9,
        ASSIGN_NODE = 10, FLAG_NODE = 11, NUMBER_NODE = 12, OPTION_NODE = 13, EXEC_NODE = 14, PRINT_NODE = 15;

    private final InputStream input;
    private final NodeStack tree = new NodeStack();
    private StackFrame token = StackFrame.create(0);

    // the character reader: the whole script, the next position and its line and column
    private String text;
    private int pos;
    private int line = 1;
    private int column = 1;

    public ParseContext(InputStream input) {
        this.input = input;
    }

    /**
     * Parses the whole script and returns its root, whose children are the statements in script order.
     */
    public ParseNode open() throws TraceableException, IOException {
        text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
        ParseNode root = new ParseNode(this, SCRIPT_NODE);
        tree.mark(root);
        while (peek() != EOF) {
            if (peek() != EOL) {
                statement();
            }
            expect(EOL, EOF);
        }
        tree.unwindFlagged(root, true);
        return (ParseNode) tree.first();
    }

    private void statement() throws TraceableException {
        StackFrame keyword = expect(CONNECT, DISCONNECT, SEND, SENDRAW, SENDNOWAIT, SENDWAIT, PAUSE, PROMPT,
            PASSWORD, ASSIGN, SET, OPTION, EXEC, PRINT);
        switch (keyword.kind) {
            case CONNECT:
                add(new StmtNode(this, CONNECT_NODE));
                break;
            case DISCONNECT:
                add(new BlockNode(this, DISCONNECT_NODE));
                break;
            case SEND: {
                ValueNode node = new ValueNode(this, SEND_NODE);
                node.setLiteral(expect(STRING).label);
                add(node);
                break;
            }
            case SENDRAW: {
                IdNode node = new IdNode(this, SENDRAW_NODE);
                node.setKey(expect(STRING).label);
                add(node);
                break;
            }
            case SENDNOWAIT: {
                TokenNode node = new TokenNode(this, SENDNOWAIT_NODE);
                node.setToken(expect(STRING).label);
                add(node);
                break;
            }
            case SENDWAIT: {
                SendWaitNode node = new SendWaitNode(this, SENDWAIT_NODE);
                node.setPath(expect(STRING).label);
                node.setAlias(expect(STRING).label);
                add(node);
                break;
            }
            case PAUSE: {
                PauseNode node = new PauseNode(this, PAUSE_NODE);
                node.setMillis(Integer.parseInt(expect(NUMBER).label));
                add(node);
                break;
            }
            case PROMPT: {
                PromptNode node = new PromptNode(this, PROMPT_NODE);
                node.setFirst(expect(NAME).label);
                node.setSecond(expect(STRING).label);
                add(node);
                break;
            }
            case PASSWORD: {
                PasswordPromptNode node = new PasswordPromptNode(this, PASSWORD_NODE);
                node.setTag(expect(NAME).label);
                node.setLabel(expect(STRING).label);
                add(node);
                break;
            }
            case ASSIGN: {
                AssignNode node = new AssignNode(this, ASSIGN_NODE);
                node.setName(expect(NAME).label);
                node.setValue(expect(STRING).label);
                add(node);
                break;
            }
            case SET: {
                String name = expect(NAME).label;
                StackFrame value = expect(TRUE, FALSE, NUMBER);
                if (value.kind == NUMBER) {
                    LocalSetCommand node = new LocalSetCommand(this, NUMBER_NODE);
                    node.setKey(name);
                    node.setCount(Integer.parseInt(value.label));
                    add(node);
                } else {
                    VariableNode node = new VariableNode(this, FLAG_NODE);
                    node.setName(name);
                    node.setEnabled(value.kind == TRUE);
                    add(node);
                }
                break;
            }
            case OPTION: {
                OptionNode node = new OptionNode(this, OPTION_NODE);
                node.setTitle(expect(NAME).label);
                node.setBody(expect(STRING).label);
                add(node);
                break;
            }
            case EXEC: {
                StringNode node = new StringNode(this, EXEC_NODE);
                node.setValue(expect(STRING).label);
                add(node);
                break;
            }
            default: {
                TextNode node = new TextNode(this, PRINT_NODE);
                node.setText(expect(STRING).label);
                add(node);
            }
        }
    }

    // a statement node is a leaf: its scope opens and closes with no children
    private void add(Node node) {
        tree.mark(node);
        tree.unwind(node, 0);
    }

    private int peek() {
        if (token.next == null) {
            token.next = nextToken();
        }
        return token.next.kind;
    }

    // consumes the next token if it is one of the kinds, else reports the kinds that were expected
    private StackFrame expect(int... kinds) throws TraceableException {
        int next = peek();
        for (int kind : kinds) {
            if (kind == next) {
                token = token.next;
                return token;
            }
        }
        int[][] expected = new int[kinds.length][];
        for (int i = 0; i < kinds.length; i++) {
            expected[i] = new int[] {kinds[i]};
        }
        throw new TraceableException(token, expected, tokenImage);
    }

    // the token manager
    private StackFrame nextToken() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '#') {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    advance();
                }
            } else if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
                advance();
            } else {
                break;
            }
        }
        StackFrame frame = StackFrame.create(0);
        frame.top = line;
        frame.left = column;
        int start = pos;
        if (pos == text.length()) {
            frame.kind = EOF;
        } else if (text.charAt(pos) == '\n') {
            advance();
            frame.kind = EOL;
        } else if (text.charAt(pos) == '"') {
            advance();
            while (true) {
                if (pos == text.length() || text.charAt(pos) == '\n') {
                    throw lexicalError(start);
                }
                char c = text.charAt(pos);
                advance();
                if (c == '"') {
                    break;
                }
                if (c == '\\' && pos < text.length() && text.charAt(pos) != '\n') {
                    advance();
                }
            }
            frame.kind = STRING;
        } else if (Character.isDigit(text.charAt(pos))) {
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                advance();
            }
            frame.kind = NUMBER;
        } else if (Character.isLetter(text.charAt(pos)) || text.charAt(pos) == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                advance();
            }
            frame.kind = NAME;
            for (int kind = CONNECT; kind <= FALSE; kind++) {
                if (tokenImage[kind].equals('"' + text.substring(start, pos) + '"')) {
                    frame.kind = kind;
                }
            }
        } else {
            throw lexicalError(start);
        }
        frame.label = text.substring(start, pos);
        return frame;
    }

    private void advance() {
        if (text.charAt(pos++) == '\n') {
            line++;
            column = 1;
        } else {
            column++;
        }
    }

    // the first int is the lexical state (there is one); the message shows the line and column
    private ScriptError lexicalError(int start) {
        boolean atEnd = pos == text.length();
        char c = atEnd ? 0 : text.charAt(pos);
        return new ScriptError(atEnd, 0, line, column, text.substring(start, pos), c, ScriptError.CODE_NONE);
    }
}
