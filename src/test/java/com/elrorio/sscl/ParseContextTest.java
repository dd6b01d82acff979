/*
 * Parses SSCL scripts from strings through ParseContext and checks the tree that open returns.
 * parse wraps the script in a UTF-8 byte stream for each call, so every test starts a new parse.
 * One test checks that each statement becomes one child of the script root in source order, with
 * its arguments kept as written; the others check that a bad character or an unterminated string
 * gives a ScriptError, and that a misplaced token fails while its TraceableException is being
 * built.
 */
package com.elrorio.sscl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ParseContextTest {

  static ParseNode parse(String script) throws Exception {
    return new ParseContext(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8))).open();
  }

  @Test
  void statementsBecomeChildrenInScriptOrder() throws Exception {
    // 17 lines: a comment and a blank line give no node, so 15 statements remain.
    ParseNode root = parse("# login\nset tries 3\n\nset verbose false\npause 2\n"
        + "prompt name \"Name: \"\nsendwait \"ls \\\"x\\\"\" \"$ \"\nexec \"date\"\nconnect\ndisconnect\n"
        + "send \"a\"\nsendraw \"b\"\nsendnowait \"c\"\npassword pw \"Pass: \"\nassign who \"me\"\n"
        + "option echo \"true\"\nprint \"done\"");
    assertEquals("script", root.toString());
    assertEquals(15, root.count());
    String[] kinds = new String[15];
    for (int i = 0; i < 15; i++) {
      kinds[i] = root.getChildAt(i).toString();
      // Each child links back to the root, so the tree can be walked both ways.
      assertEquals(root, root.getChildAt(i).getParent());
    }
    assertEquals("[set, set, pause, prompt, sendwait, exec, connect, disconnect, send, sendraw, sendnowait, "
        + "password, assign, option, print]", Arrays.toString(kinds));
    // The same keyword set yields a LocalSetCommand for the value 3 and a VariableNode for false.
    LocalSetCommand count = (LocalSetCommand) root.getChildAt(0);
    assertEquals("tries", count.getKey());
    assertEquals("3", count.getValue());
    VariableNode flag = (VariableNode) root.getChildAt(1);
    assertEquals("verbose", flag.getKey());
    assertEquals("false", flag.getValue());
    // The pause count 2 becomes a delay of 2000, seconds times 1000.
    assertEquals(2000, ((PauseNode) root.getChildAt(2)).getDelay());
    PromptNode prompt = (PromptNode) root.getChildAt(3);
    assertEquals("name", prompt.getKey());
    // Quoted arguments keep their quotes.
    assertEquals("\"Name: \"", prompt.getValue());
    SendWaitNode sendWait = (SendWaitNode) root.getChildAt(4);
    // Escaped quotes stay escaped, backslashes included.
    assertEquals("\"ls \\\"x\\\"\"", sendWait.getData());
    assertEquals("\"$ \"", sendWait.getWaitFor());
    assertEquals("\"date\"", ((StringNode) root.getChildAt(5)).getCommand());
    assertTrue(root.getChildAt(6) instanceof StmtNode);
    assertTrue(root.getChildAt(7) instanceof BlockNode);
    assertEquals("\"a\"", ((ValueNode) root.getChildAt(8)).getLiteral());
    assertEquals("\"b\"", ((IdNode) root.getChildAt(9)).getKey());
    assertEquals("\"c\"", ((TokenNode) root.getChildAt(10)).getToken());
    PasswordPromptNode password = (PasswordPromptNode) root.getChildAt(11);
    assertEquals("pw", password.getKey());
    assertEquals("\"Pass: \"", password.getValue());
    AssignNode assign = (AssignNode) root.getChildAt(12);
    assertEquals("who", assign.getKey());
    assertEquals("\"me\"", assign.getValue());
    OptionNode option = (OptionNode) root.getChildAt(13);
    assertEquals("echo", option.getKey());
    assertEquals("\"true\"", option.getValue());
    assertEquals("\"done\"", ((TextNode) root.getChildAt(14)).getText());
    // Only a blank line and a comment give an empty root.
    assertEquals(0, parse("\n# nothing\n").count());
  }

  @Test
  void badCharacterIsALexicalErrorAtItsPosition() {
    // the words of the message are lost; line 2 and column 9 lead it, then the character and its code
    ScriptError error = assertThrows(ScriptError.class, () -> parse("connect\nset x 1 @\n"));
    assertTrue(error.getMessage().startsWith("29@64"), error.getMessage());
    // an unterminated string ends at the line's end
    error = assertThrows(ScriptError.class, () -> parse("print \"abc\nconnect"));
    assertTrue(error.getMessage().startsWith("111"), error.getMessage());
  }

  @Test
  void misplacedTokenIsASyntaxError() {
    // TraceableException is raised, but its constructor reads the line separator under a lost
    // property name, and System.getProperty refuses the empty name: the report stops there
    for (String script : new String[] {"pause\n", "pause 1 2\n", "set x \"y\"\n", "connect disconnect\n", "login\n"}) {
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> parse(script), script);
      // A TraceableException frame in the trace shows the failure came from building that
      // exception, not from the parser itself.
      assertTrue(Arrays.stream(e.getStackTrace())
          .anyMatch(f -> f.getClassName().equals(TraceableException.class.getName())), script);
    }
  }
}
