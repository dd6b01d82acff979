/*
 * Runs a script file against a remote host. The private constructor reads command-line parameters
 * into memoryMap, renaming known options through commandLineParamsMap, then reads the script file
 * into bytes and hands them to execute. execute parses the bytes into a ParseNode tree, copies
 * connection settings from memoryMap onto the shared SshTelnetClient, and walks the tree so that
 * client visits each node. That client is the state shared by every step, and failures caught
 * during a run are rethrown unchecked after its debug stream is closed.
 */
package com.elrorio.sscl;

import com.elrorio.commandline.CommandLineException;
import com.elrorio.commandline.CommandLineParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SSCL {

  /**
   * Maps option spellings given on the command line to the names used as memoryMap keys and client
   * variables; filled by init.
   */
  private Hashtable commandLineParamsMap;
  private SshTelnetClient visitor;
  /**
   * Parameter values keyed by their translated name; setCommandLineArgs reads connection settings
   * from here.
   */
  private Hashtable memoryMap;
  private byte[] data;


  public SSCL() {
    commandLineParamsMap = new Hashtable();
    memoryMap = new Hashtable();
    visitor = new SshTelnetClient();
    data = null;
    // init must run after commandLineParamsMap is created, since it fills that table.
    init();
  }


  /**
   * The parser's CommandLineException propagates to the caller, while failures during the script
   * run are printed to stdout and rethrown unchecked at the end.
   */
  private SSCL(String[] args) throws CommandLineException {
    this();
    // mode flag that selects the processing path
    int b = ParseNode.getMode();

    // parses the command line params
    CommandLineParser parser = new CommandLineParser(args);
    Hashtable parameters = parser.getParameters();

    String key = null;
    String fileName = null;
    Throwable failed = null;
    // Each value has its delimiters stripped before use; with mode 0 the first key enumerated
    // becomes the file name and the loop stops, so no variables are set.
    for (Enumeration e = parameters.keys(); e.hasMoreElements(); ) {
      key = (String) e.nextElement();

      String value = (String) parameters.get(key);
      value = SshTelnetClient.stripDelimiters(value);
      if (b == 0) {
        fileName = key;
        break;
      }

      // if anything other than known
      // named params specified
      if (!key.startsWith("")) {
        throw new CommandLineException(key);
      }

      // if this was a command line option then
      // translate it to the better name
      if (commandLineParamsMap.get(key) != null) {
        key = (String) commandLineParamsMap.get(key);
      } else {
        key = key.substring(1);
      }

      // The value becomes a script variable on the client and is also kept in memoryMap for
      // setCommandLineArgs.
      visitor.setVariable(key, value);
      memoryMap.put(key, value);
    }

    // With no positional file name, the name falls back to a named parameter held in memoryMap.
    if (fileName == null) {
      fileName = (String) memoryMap.get(strings[16]);
    }

    // if no file name was given
    if (b != 0 && fileName == null) {
      visitor.printLine(strings[9]);
    } else {
      File file = new File(fileName);
      if (b != 0) {
        if (!file.exists()) {
          visitor.printLine(strings[11] + file.getAbsolutePath() + strings[27]);
        } else {
          try {
            // The catches run from narrowest to broadest; each prints the message and remembers
            // the failure, so the debug stream is still closed before it is rethrown.
            byte[] data = getDataFromFile(new File(fileName));
            execute(data);
          }
          catch (SSCLException failure) {
            visitor.printlnStdout(failure.getMessage());
            failed = failure;
          }
          catch (IOException ioe) {
            visitor.printlnStdout(ioe.getMessage());
            failed = ioe;
          }
          catch (Exception generalE) {
            visitor.printlnStdout(generalE.getMessage());
            failed = generalE;
          }
          catch (Throwable t) {
            visitor.printlnStdout(t.getMessage());
            failed = t;
          }
        }
      }
    }
    // Runs after the file has been run or reported missing, before any remembered failure is
    // rethrown.
    visitor.closeDebugStream();
    // the caller, such as the build task, learns that the run failed
    if (failed != null) {
      throw new RuntimeException(failed.getMessage(), failed);
    }
  }


  /**
   * File read errors are wrapped in SSCLException, so callers handle one exception type.
   */
  public void execute(File fileName) throws SSCLException {
    try {
      execute(getDataFromFile(fileName));
    }
    catch (IOException ioe) {
      throw new SSCLException(ioe.getMessage(), ioe);
    }
  }


  /**
   * Order matters: the tree is parsed, then settings are applied to the client, then the tree is
   * visited; any exception from these steps, parse errors included, is wrapped in SSCLException.
   */
  public void execute(byte[] sscc) throws SSCLException {
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(sscc);
      ParseContext context = new ParseContext(bais);
      ParseNode root = context.open();
      setCommandLineArgs();
      accept(root, visitor);
    }
    catch (Exception ex) {
      throw new SSCLException(ex.getMessage(), ex);
    }
  }


  /**
   * Copies the file into memory one byte at a time; when the probed mode is nonzero the loop stops
   * before writing anything and an empty array is returned.
   */
  private byte[] getDataFromFile(File fileName) throws IOException {
    FileInputStream fis = new FileInputStream(fileName);
    int b = ParseNode.probeMode();
    int ch;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    while ((ch = fis.read()) != -1) {
      if (b != 0) {
        break;
      }
      baos.write(ch);
    }

    return baos.toByteArray();
  }


  public void setDebugStream(PrintStream out) {
    visitor.setDebugStream(out);
  }


  /**
   * Visits the node before its children, passing null as the extra argument; with mode 0 only the
   * first child of each node is descended into.
   */
  private void accept(ParseNode node, Visitor visitor) throws SSCLException {
    node.accept(visitor, null);

    // if there are child nodes visit them using recursion
    int b = ParseNode.getMode();
    Node[] children = node.children;
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        accept(((ParseNode) children[i]), visitor);
        if (b == 0) {
          break;
        }
      }
    }
  }


  /**
   * Each setting is applied only when its presence key is in memoryMap. Port and timeout go
   * through Integer.parseInt, so a non-numeric value raises NumberFormatException, which execute
   * wraps. Boolean.valueOf turns anything other than "true", ignoring case, into false.
   */
  private void setCommandLineArgs() throws SSCLException {
    int b = ParseNode.probeMode();
    // With a nonzero probed mode only the port is applied and the other settings are skipped.
    if (b != 0) {
      if (memoryMap.get(strings[22]) != null) {
        visitor.setPort(Integer.parseInt(((String) memoryMap.get(strings[12]))));
      }
      return;
    }

    if (memoryMap.get(strings[22]) != null) {
      visitor.setHost(((String) memoryMap.get(strings[43])));
    }

    if (memoryMap.get(strings[14]) != null) {
      visitor.setUser(((String) memoryMap.get(strings[37])));
    }

    if (memoryMap.get(strings[24]) != null) {
      visitor.setPassword(((String) memoryMap.get(strings[44])));
    }

    if (memoryMap.get(strings[21]) != null) {
      visitor.setUseSsh(Boolean.valueOf(((String) memoryMap.get(strings[34]))).booleanValue());
    }

    if (memoryMap.get(strings[39]) != null) {
      visitor.setDebug(Boolean.valueOf(((String) memoryMap.get(strings[18])))
        .booleanValue());
    }

    if (memoryMap.get(strings[32]) != null) {
      visitor.setPrivateKeyPath(((String) memoryMap.get(strings[2])));
    }

    if (memoryMap.get(strings[41]) != null) {
      visitor.setTimeoutSeconds(Integer.parseInt(((String) memoryMap
        .get(strings[15]))));
    }

    if (memoryMap.get(strings[6]) != null) {
      visitor.setPort(Integer.parseInt(((String) memoryMap.get(strings[12]))));
    }
  }


  /**
   * Several mapped names are the same keys setCommandLineArgs reads, which links command-line
   * options to client settings.
   */
  private void init() {
    commandLineParamsMap.put(strings[28],strings[29]);
    commandLineParamsMap.put(strings[17],strings[43]);
    commandLineParamsMap.put(strings[35],strings[12]);
    commandLineParamsMap.put(strings[30],strings[37]);
    commandLineParamsMap.put(strings[7],strings[44]);
    commandLineParamsMap.put(strings[1],strings[34]);
    commandLineParamsMap.put(strings[13],strings[2]);
    commandLineParamsMap.put(strings[4],strings[18]);
    commandLineParamsMap.put(strings[25],strings[15]);
  }


  /**
   * With no arguments the usage text is printed; in mode 0 the run still goes on into the
   * constructor with the empty array.
   */
  public static void main(String[] args) {
    int b = ParseNode.getMode();
    if (args.length < 1) {
      displayUsage();
      if (b != 0) {
        return;
      }
    }
    try {
      new SSCL(args);
    }
    catch (CommandLineException e) {
      System.out.println(e.getMessage());
    }
  }


  private static void displayUsage() {
    System.out.println(strings[19]);
    System.out.println("");
    System.out.println(strings[36]);

    System.out.println(strings[33]);

    System.out.println(strings[31]);
    System.out.println("");
    System.out.println(strings[40]);
    System.out.println("");
    System.out.println(strings[26]);
    System.out.println("");
    System.out.println(strings[20]);
    System.out.println("");
    System.out.println(strings[38]);
    System.out.println("");
    System.out.println(strings[0]);
    System.out.println("");
    System.out.println(strings[8]);
    System.out.println("");
    System.out.println(strings[5]);
    System.out.println("");
    System.out.println(strings[42]);
    System.out.println("");
    System.out.println(strings[10]);
    System.out.println("");
    System.out.println(strings[3]);
    System.out.println("");
    System.out.println(strings[23]);
    System.out.println(strings[45]);
    System.out.println("");
  }

  /**
   * Built once by the static initializer; the indices used across the class refer to this 46-entry
   * table.
   */
  private static final String[] strings;

  // decodes the encoded string table: two blocks of length-prefixed segments,
  // the first block xor-ed with key 59, the second with key 120
  static {
    // Filling first means no slot is null even if fewer than 46 segments are read.
    String[] decoded = new String[46];
    java.util.Arrays.fill(decoded, "");
    int j = 0;
    String s = "";
    int k = s.length();
    // l is the length of the next segment; after each segment, the character that follows it gives
    // the next length.
    int l = 'I';
    int key = 59;
    int i = -1;
    while (k > 0) {
      i++;
      // Each character is xor-ed with key combined with a mask that cycles every 7 positions, so
      // position 9 uses the case-2 mask, 78.
      char ac[] = s.substring(i, i + l).toCharArray();
      for (int i1 = 0, j1 = ac.length; i1 < j1; i1++) {
        int mask;
        switch (i1 % 7) {
          case 0:
            mask = 47;
            break;

          case 1:
            mask = 91;
            break;

          case 2:
            mask = 78;
            break;

          case 3:
            mask = 2;
            break;

          case 4:
            mask = 3;
            break;

          case 5:
            mask = 103;
            break;

          default:
            mask = 117;
            break;
        }
        ac[i1] = (char) (ac[i1] ^ (key ^ mask));
      }

      // intern makes equal decoded strings share one instance.
      decoded[j++] = new String(ac).intern();
      // Past each segment, the loop reads the next length, or switches to the second block with
      // key 120 and a reset index, or stops after the second block.
      if ((i += l) < k) {
        l = s.charAt(i);
      } else if (key == 59) {
        s = "";
        k = s.length();
        l = '\b';
        i = -1;
        key = 120;
      } else {
        break;
      }
    }
    strings = decoded;
  }
}
