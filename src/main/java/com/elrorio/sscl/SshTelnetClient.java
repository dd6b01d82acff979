package com.elrorio.sscl;

import com.elrorio.inet.ssh.SshConnectedEvent;
import com.elrorio.inet.ssh.SshDataReceivedEvent;
import com.elrorio.inet.ssh.SshDisconnectedEvent;
import com.elrorio.inet.ssh.SshListener;
import com.elrorio.inet.ssh.SshSession;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.telnet.DoOptionEvent;
import com.elrorio.inet.telnet.DoSubOptionEvent;
import com.elrorio.inet.telnet.DontOptionEvent;
import com.elrorio.inet.telnet.TelnetConnectedEvent;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetDisconnectedEvent;
import com.elrorio.inet.telnet.TelnetListener;
import com.elrorio.inet.telnet.TelnetSession;
import com.elrorio.inet.telnet.WillOptionEvent;
import com.elrorio.inet.telnet.WontOptionEvent;
import com.elrorio.util.PasswordReader;
import com.elrorio.util.Time;
import com.elrorio.util.a.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Locale;

/**
 * SshTelnet client that implements the <tt>Visitor</tt> pattern. This client
 * walks each node of a parsed script visiting each node as it goes and
 * executing the node.
 */
public class SshTelnetClient implements Visitor, SshListener, TelnetListener {

  private Object session;

  private String user;
  private String password;
  private String host;
  private String privateKeyPath;
  private File workingDirectory = new File("");

  private String loginPrompt;
  private String passwordPrompt;
  private String shellPrompt;
  private String logFilePath;
  private String commandTerminator = strings[34];
  private int timeoutSeconds = 120;
  //seconds to wait for a response from the server
  private int responseTimeoutSeconds = 120;
  private PrintStream debugStream = System.out;
  private boolean debug = false;
  private int port = -1;
  private boolean useSsh = false;
  //maintain a variables collection - for macro-like substitution
  private Hashtable variables = new Hashtable();

  public void openTelnetSession() {
    TelnetSession session;
    if (port != -1)
      session = new TelnetSession(host, port);
    else
      session = new TelnetSession(host);

    //if no settings for loginPrompt etc. allow telnet session to use defaults
    if (shellPrompt != null)
      session.setShellPrompt(shellPrompt);
    if (loginPrompt != null)
      session.setLoginPrompt(loginPrompt);
    if (passwordPrompt != null)
      session.setPasswordPrompt(passwordPrompt);

    session.setCommandTerminator(commandTerminator);
    session.setDebug(debug);
    session.setDebugStream(debugStream);
    session.addTelnetListener(this);
    this.session = session;
    return;
  }

  public void createSshSession() {
    SshParameters sshParameters = new SshParameters(host, user, password);

    if (privateKeyPath != null)
      sshParameters.setPrivateKey(new File(privateKeyPath));
    if (port != -1)
      sshParameters.setPort(port);

    SshSession session;
    session = new SshSession(sshParameters);
    //allow ssh to use defaults
    if (shellPrompt != null)
      session.setShellPrompt(shellPrompt);
    session.setCommandTerminator(commandTerminator);

    session.setDebug(debug);
    session.setDebugStream(debugStream);
    session.addSshListener(this);

    this.session = session;
  }

  //creates a new SSH or Telnet session
 public void open() {
   session = null;

   if (useSsh) {
     createSshSession();
     return;
   }
   openTelnetSession();
 }

 @Override
 public Object visit(ParseNode node, Object arg) throws SSCLException {
   return null;
 }

 @Override
 public Object visit(ListNode listNode, Object arg) throws SSCLException {
   return null;
 }

 @Override
 public Object visit(ExprNode exprNode, Object arg) throws SSCLException {
   return null;
 }

 @Override
 public Object visit(ValueNode valueNode, Object arg) throws SSCLException {
   String value = expandVariables(valueNode.getLiteral());
   try {
     if (session instanceof TelnetSession)
       ( (TelnetSession) session).send(value, responseTimeoutSeconds * 1000);
     else if (session instanceof SshSession)
       ( (SshSession) session).send(value, responseTimeoutSeconds * 1000);

   }
   catch (Exception ex) {
     throw new SSCLException(strings[36] + value + strings[29] + ex.getMessage(),
                             ex);
   }
   return null;
 }

 @Override
 public Object visit(IdNode idNode, Object arg) throws SSCLException {
   String value = expandVariables(idNode.getKey());
   try {
     if (session instanceof TelnetSession)
       ( (TelnetSession) session).sendRaw(value);
     else if (session instanceof SshSession)
       ( (SshSession) session).sendRaw(value);

   }
   catch (Exception ex) {
     throw new SSCLException(strings[19] + value + strings[1] + ex.getMessage(),
                             ex);
   }

   return null;
 }

 @Override
 public Object visit(TokenNode tokenNode, Object arg) throws SSCLException {
   String value = expandVariables(tokenNode.getToken());
   try {
     if (session instanceof TelnetSession)
       ( (TelnetSession) session).sendNoWait(value);
     else if (session instanceof SshSession)
       ( (SshSession) session).sendNoWait(value);
   }
   catch (Exception ex) {
     throw new SSCLException(strings[36] + value + strings[29] + ex.getMessage(),
                             ex);
   }

   return null;
 }

 @Override
 public Object visit(SendWaitNode node, Object arg) throws SSCLException {
   String responseStr = expandVariables(node.getData());
   String value = expandVariables(node.getWaitFor());
   try {
     if (session instanceof TelnetSession)
       ( (TelnetSession) session).sendWait(responseStr, value,
                                           responseTimeoutSeconds * 1000);
     else if (session instanceof SshSession)
       ( (SshSession) session).sendWait(responseStr, value,
                                           responseTimeoutSeconds * 1000);
   }
   catch (Exception ex) {
     throw new SSCLException(strings[36] + responseStr + strings[29] +
                             ex.getMessage(), ex);
   }
   return null;
 }

 @Override
 public Object visit(PauseNode node, Object arg) throws SSCLException {
   Time time = Time.millis(node.getDelay());
   time.sleepSafe();
   return null;
 }

 @Override
 public Object visit(PromptNode node, Object arg) throws SSCLException {
   String key = null, value = null;
   try {
     //the prompt text can contain variable substitutions
     key = node.getKey();
     value = expandVariables(node.getValue());

     // one console reads standard input for every prompt, so no read-ahead is lost
     value = Console.getInstance().readLine(value);
     applyOption(key, value);
   }
   catch (Exception ex) {
     throw new SSCLException(ex.getMessage(), ex);
   }

   return null;
 }

 @Override
 public Object visit(PasswordPromptNode node,
                     Object arg) throws SSCLException {
   String key = null, value = null;
   try {
     //the prompt text can contain variable substitutions
     key = node.getKey();
     value = expandVariables(node.getValue());
     char passwd[] = PasswordReader.readPassword(System.in, value);
     applyOption(key, String.valueOf(passwd));
   }
   catch (Exception ex) {
     throw new SSCLException(ex.getMessage(), ex);
   }

   return null;
 }

 //sets an option to a value that can contain variable substitutions
 @Override
 public Object visit(AssignNode node, Object arg) throws SSCLException {
   try {
     String key = node.getKey();
     String value = expandVariables(node.getValue());
     applyOption(key, value);
   }
   catch (Exception ex) {
     throw new SSCLException(ex.getMessage(), ex);
   }

   return null;
 }

 @Override
 public Object visit(LocalSetCommand setNode,
                     java.lang.Object arg) throws SSCLException {
   String key = null, value = null;

   try {
     key = setNode.getKey();
     value = setNode.getValue();
     setVariable(key, value);
   }
   catch (Exception ex) {
     throw new SSCLException(ex.getMessage(), ex);
   }
   return null;
 }

 @Override
 public Object visit(VariableNode node, Object arg) throws SSCLException {
   String key = null, value = null;

   try {
     key = node.getKey();
     value = node.getValue();
     setVariable(key, value);
   }
   catch (Exception ex) {
     throw new SSCLException(ex.getMessage(), ex);
   }
   return null;
 }

 //sets a boolean, integer or string option depending on the form of the value
 @Override
 public Object visit(OptionNode node, Object arg) throws SSCLException {
   String key = node.getKey();
   String value = expandVariables(node.getValue());
   try {
     if (isTruthy(value))
       setBooleanOption(key, Boolean.valueOf(value).booleanValue());
     else if (isInteger(value))
       setIntOption(key, Integer.parseInt(value));
     else
       applyOption(key, value);
   }
   catch (Exception ex) {
     throw new SSCLException(ex.getMessage(), ex);
   }
   return null;
 }

 @Override
 public Object visit(StringNode node,
                     Object arg) throws SSCLException {
   String os = System.getProperty(strings[13]).toLowerCase(Locale.ENGLISH);
   boolean isWindows = os.startsWith(strings[21]);
   String exprStr = expandVariables(node.getCommand());
   String command;

   if (isWindows && !exprStr.startsWith(strings[3]))
     command = strings[38] + exprStr;
   else
     command = exprStr;
   try {
     Process p = Runtime.getRuntime().exec(command);
     BufferedReader is = new BufferedReader(new InputStreamReader(p.
         getInputStream()));
     BufferedReader err = new BufferedReader(new InputStreamReader(p.
         getErrorStream()));
     String msg = is.readLine();
     while (msg != null) {
       printLine(msg);
       msg = is.readLine();
     }

     msg = err.readLine();
     while (msg != null) {
       printLine(msg);
       msg = err.readLine();
     }

     p.waitFor();
   }
   catch (Exception e) {
     throw new SSCLException(strings[17] + node.getCommand()
                             + strings[7]
                             + e.getMessage(), e);

   }

   return null;
 }

 @Override
 public Object visit(TextNode node, Object arg) throws SSCLException {
   try {
     String msg = expandVariables(node.getText());
     printLine(msg);
   }
   catch (Exception ex) {
     throw new SSCLException(ex.getMessage(), ex);
   }
   return null;
 }

 @Override
 public Object visit(StmtNode node, Object arg) throws SSCLException {
   //creates the session, then connects it
   open();
   try {
     if (session instanceof TelnetSession)
       ( (TelnetSession) session).connect(user, password, timeoutSeconds * 1000);
     else if (session instanceof SshSession) {
       ( (SshSession) session).connect(timeoutSeconds * 1000);
     }
   }
   catch (Exception ex) {
     throw new SSCLException(strings[2] + ex.getMessage(), ex);
   }

   return null;
 }

 @Override
 public Object visit(BlockNode node, Object arg) throws SSCLException {
   try {
     if (session instanceof TelnetSession)
       ( (TelnetSession) session).disconnect();
     else if (session instanceof SshSession)
       ( (SshSession) session).disconnect();
   }
   catch (Exception ex) {
     throw new SSCLException(strings[25] + ex.getMessage(), ex);
   }

   return null;
 }

 //convenience method
 private String expandVariables(String input) {
   input = stripDelimiters(input);
   return substituteVariables(input);
 }

 /**
  * removes the delimiter that prefixes and suffixes a string literal
  *
  * @param input the string literal to strip
  * @return String - the string literal without its delimiters
  */
 public static String stripDelimiters(String input) {
   if (input == null)
     return null;
   if (!input.startsWith(""))
     return input;
   if (input.endsWith("")) {
     if (input.length() > 2) {
       return input.substring(1, input.length() - 1);
     }
     //empty literal
     return "";
   }

   return input;
 }

 /**
  * substitutes every variable reference within the input with the
  * variable's value
  *
  * @param input String - the string to substitute
  * @return String - the string with the substituted variables
  */

  public String substituteVariables(String input) {
   StringBuffer output = new StringBuffer();
   int startIndx = -1, endIndx = -1;

   if (input == null)
     return null;

   startIndx = input.indexOf(strings[6]);
   if (startIndx != -1) {
     endIndx = input.indexOf("", input.indexOf(strings[15]));
     if (endIndx != -1) {
       //go recursive to ensure that any multiple usages of substitution are
       //turned into their values
       output.append(input.substring(0, startIndx));
       output.append(getVariable(input.substring(startIndx + 2, endIndx)));
       output.append(input.substring(endIndx + 1));
       return substituteVariables(output.toString());
     }
   }
   output.append(input);
   return unescape(output.toString());
 }

 /**
  * sets the value of a variable
  * @param key String - the name of the variable
  * @param value String - the value of the variable
  */
 public void setVariable(String key, String value) {
   variables.put(key, value);
 }

 /**
  * returns the value of a macro-like variable
  *
  * @param key String - the name of the variable
  * @return String - the value of the variable
  */
 public String getVariable(String key) {
   return (String) variables.get(key);
 }

 // Unescape the string: \n expands to new line, \r expands to return,
 // \t expands to tab; \" and \\ are escapes too. A backslash before any
 // other character is kept.
 /**
  * unescape all special characters in a string
  *
  * @param str String - the string to unescape
  * @return String - the unescaped string
  */
 public static String unescape(String str) {
   StringBuffer sbuff = new StringBuffer(str.length());

   for (int i = 0; i < str.length(); ++i) {
     try {
       if (str.charAt(i) == '\\') {
         if (str.charAt(i + 1) == '"') {
           sbuff.append("");
           ++i;
         }
         else if (str.charAt(i + 1) == 't') {
           sbuff.append("\t");
           ++i;
         }
         else if (str.charAt(i + 1) == 'r') {
           sbuff.append("\r");
           ++i;
         }
         else if (str.charAt(i + 1) == 'n') {
           sbuff.append("\n");
           ++i;
         }
         else if (str.charAt(i + 1) == '\\') {
           sbuff.append("");
           ++i;
         }
         else {
           sbuff.append(str.charAt(i));
         }
       }
       else {
         sbuff.append(str.charAt(i));
       }

     }
     catch (IndexOutOfBoundsException ex) {
       break;
     }
   }
   return sbuff.toString();
 }

 private void applyOption(String key, String value) throws SSCLException {
   if (key.equals(strings[31]))
     setHost(value);
   else if (key.equals(strings[32]))
     setUser(value);
   else if (key.equals(strings[16]))
     setPassword(value);
   else if (key.equals(strings[0]))
     setLogFilePath(value);
   else if (key.equals(strings[30]))
     setPrivateKeyPath(value);
   else if (key.equals(strings[39]))
     setShellPrompt(value);
   else if (key.equals(strings[14]))
     setLoginPrompt(value);
   else if (key.equals(strings[22]))
     setPasswordPrompt(value);
   else if (key.equals(strings[5]))
     setCommandTerminator(value);

   setVariable(key, value);
 }

 private void setBooleanOption(String key, boolean bool) throws SSCLException {
   if (key.equals(strings[4]))
     setUseSsh(bool);
   else if (key.equals(strings[40]))
     setDebug(bool);
   setVariable(key, new Boolean(bool).toString());
 }

 public void setIntOption(String key, int number) {
   if (key.equals(strings[41]))
     setPort(number);
   else if (key.equals(strings[18]))
     setTimeoutSeconds(number);
   else if (key.equals(strings[26]))
     setResponseTimeoutSeconds(number);

   setVariable(key, Integer.toString(number));
 }

  public void printLine(String str) {
   if (debug == false)
     return;
   debugStream.println(str);
 }

 public void printlnStdout(String str) {
   debugStream.println(str);
 }

 /**
  * sets the server host name or ip address
  * @param host String - the host name or address of the server
  */
 public void setHost(String host) {
   this.host = host;
 }

 /**
  * opens a log file
  * @param logFileName  String - the system file name to open/create
  * @throws SSCLException
  */
 public void setLogFilePath(String logFileName) throws SSCLException {
   this.logFilePath = logFileName;
   File logFile = new File(logFilePath);
   FileOutputStream fos = null;

   try {
     fos = new FileOutputStream(new File(logFilePath));
   }
   catch (IOException ex) {
     if (logFile.getAbsoluteFile().getParentFile().mkdirs() == false)
       throw new SSCLException(strings[33] +
                               logFile.getAbsolutePath());
     // the missing folders are made now: open the file in them
     setLogFilePath(logFileName);
     return;
   }
   //set the debugstream after we've created the log file
   setDebugStream(new PrintStream(fos));
 }

 /**
  * sets the debug stream to the passed in stream
  * @param stream PrintStream - stream used for output display from debugmessages
  */
 public void setDebugStream(PrintStream stream) {
   this.debugStream = stream;
   if (session != null) {
     if (session instanceof TelnetSession)
       ( (TelnetSession) session).setDebugStream(debugStream);
     else if (session instanceof SshSession)
       ( (SshSession) session).setDebugStream(debugStream);
   }
 }

 /**
  * sets the server user name for login
  * @param userName the username
  */
 public void setUser(String userName) {
   this.user = userName;
 }

 /**
  * sets the server password for login
  * @param password  the password
  */
 public void setPassword(String password) {
   this.password = password;
 }

 /**
  * sets the path of the private key file used for SSH login
  * @param privKey the private key file path
  * @throws SSCLException if the file does not exist
  */
 public void setPrivateKeyPath(String privKey) throws SSCLException {
   File privateKeyFile = new File(privKey);
   if (privateKeyFile.exists() == false)
     throw new SSCLException(strings[20] +
                             privateKeyFile.getAbsolutePath() +
                             strings[12]);

   this.privateKeyPath = privKey;
 }

 /**
  * decides whether or not to use SSH (or Telnet)
  * @param useSsh true - use SSH
  */
 public void setUseSsh(boolean useSsh) throws SSCLException {
   if (useSsh) {
     String jreVersion = System.getProperty(strings[27]);

     if (jreVersion.startsWith(strings[35]) ||
         jreVersion.startsWith(strings[11]) ||
         jreVersion.startsWith(strings[8]) ||
         jreVersion.startsWith(strings[10]) ||
         jreVersion.startsWith(strings[23]))
     {
       throw new SSCLException(strings[28] +
                               jreVersion + strings[24]);
     }
   }

   this.useSsh = useSsh;
 }

 /**
  * sets the session to debug on or off
  * @param debug boolean - true to debug
  */
 public void setDebug(boolean debug) {
   this.debug = debug;
   try {
     if (session != null) {
       if (session instanceof TelnetSession)
         ( (TelnetSession) session).setDebug(debug);
       else if (session instanceof SshSession)
         ( (SshSession) session).setDebug(debug);
     }
   }
   catch (Exception ex) {
     ex.printStackTrace();
   }
 }

 /**
  * sets the connection port
  *
  * @param port the host port number to connect on.
  */
 public void setPort(int port) {
   this.port = port;
 }

 private boolean isInteger(String str) {
   try {
     Integer.parseInt(str);
   } catch (Exception ex) {
     return false;
   }
   return true;
 }

 private boolean isTruthy(String str) {
   if (str == null)
     return false;
   if (str.equals(strings[9]))
     return true;
   if (str.equals(strings[37]))
     return true;
   return false;
 }

 // -----------------------------------------------------------------------
 // Getters

 /**
  * returns true if debug is set
  *
  * @return boolean
  */
 public boolean isDebug() {
   return debug;
 }

 /**
  * returns the debug stream
  *
  * @return PrintStream
  */
 public PrintStream getDebugStream() {
   return debugStream;
 }

 /**
  * returns the server host name or IP address
  *
  * @return String
  */
 public String getHost() {
   return host;
 }

 /**
  * returns the working directory for files on the host file system
  *
  * @return File
  */
 public File getWorkingDirectory() {
   return workingDirectory;
 }

 /**
  * returns the log file used for log messages
  * @return String
  */
 public String getLogFilePath() {
   return logFilePath;
 }

 /**
  * returns the server's login prompt
  * @return String
  */
 public String getLoginPrompt() {
   return loginPrompt;
 }

 /**
  * returns the server's password for login
  * @return String
  */
 public String getPassword() {
   return password;
 }

 public String getPasswordPrompt() {
   return passwordPrompt;
 }

 /**
  * returns the host connection port
  * @return int
  */
 public int getPort() {
   return port;
 }

 public String getPrivateKeyPath() {
   return privateKeyPath;
 }

 public boolean isUseSsh() {
   return useSsh;
 }

 public String getShellPrompt() {
   return shellPrompt;
 }

 public int getTimeoutSeconds() {
   return timeoutSeconds;
 }

 public String getUserName() {
   return user;
 }

 public Hashtable getVariables() {
   return variables;
 }

 /**
  * sets the working directory for the files on the server file system
  *
  * @param workingFile File - the working directory
  */
 public void setWorkingDirectory(File workingFile) {
   this.workingDirectory = workingFile;
 }

 /**
  * sets the shell prompt for Ssh and Telnet
  *
  * @param shellPrompt
  */
 public void setShellPrompt(String shellPrompt) {
   this.shellPrompt = shellPrompt;
 }

 /**
  * sets the password prompt used for telnet sessions
  *
  * @param promptStr String value
  */
 public void setPasswordPrompt(String promptStr) {
   this.passwordPrompt = promptStr;
 }

 public void setCommandTerminator(String commandTerminator) {
   this.commandTerminator = commandTerminator;
 }

 /**
  * Set the login prompt used for telnet sessions
  *
  * @param loginPrompt
  */
 public void setLoginPrompt(String loginPrompt) {
   this.loginPrompt = loginPrompt;
 }

 /**
  * Sets the timeout used when connecting
  *
  * @param timeoutSeconds the timeout in seconds
  */
 public void setTimeoutSeconds(int timeoutSeconds) {
   this.timeoutSeconds = timeoutSeconds;
 }

 public void setResponseTimeoutSeconds(int responseTimeoutSeconds) {
   this.responseTimeoutSeconds = responseTimeoutSeconds;
 }

 public int getResponseTimeoutSeconds() {
   return responseTimeoutSeconds;
 }

 public void closeDebugStream() {
   if (debugStream == System.out)
     return;
   debugStream.close();
 }

 @Override
 public void connected(SshConnectedEvent event) {}

 //in debug mode the session itself writes to the debug stream
 @Override
 public void dataReceived(SshDataReceivedEvent event) {
   if (debug)
     return;
   debugStream.print(event.getData());
 }

 @Override
 public void disconnected(SshDisconnectedEvent event) {}

 @Override
 public void connected(TelnetConnectedEvent event) {}

 @Override
 public void disconnected(TelnetDisconnectedEvent event) {}

 @Override
 public void doOption(DoOptionEvent event) {
 }

 @Override
 public void dontOption(DontOptionEvent event) {
 }

 @Override
 public void willOption(WillOptionEvent event) {
 }

 @Override
 public void wontOption(WontOptionEvent event) {
 }

 @Override
 public void doSubOption(DoSubOptionEvent event) {
 }

 //in debug mode the session itself writes to the debug stream
 @Override
 public void dataReceived(TelnetDataReceivedEvent event) {
   if (debug)
     return;
   debugStream.print(event.getData());
 }

 private static final String strings[];

 //decodes the string table
 static {
   String table[] = new String[42];
   java.util.Arrays.fill(table, "");
   int count = 0;
   String packed = "";
   int packedLength = packed.length();
   char chunkLength = 0x07;
   int pos = -1;
 outer_loop:
   while (packedLength > 0)
   {
     int key = 0x07;
     pos++;
     String chunk = packed.substring(pos, pos + chunkLength);
     int stage = -1;
     while (true)
     {
       char cseq[] = chunk.toCharArray();
       for (int xi = 0; xi < cseq.length; xi++)
       {
         int xc;
         switch(xi % 7)
         {
            case 0:  xc= 0x75; break;
            case 1:  xc= 0x7f; break;
            case 2:  xc= 0x7c; break;
            case 3:  xc= 0x0a; break;
            case 4:  xc= 0x70; break;
            case 5:  xc= 0x17; break;
            default: xc= 0x09; break;
         }
         cseq[xi] = (char)(cseq[xi] ^ (key ^ xc));
       }
       table[count++] = new String(cseq).intern();
       pos += chunkLength;
       if (pos < packedLength)
       {
         chunkLength = packed.charAt(pos);
         if (stage != 0)
           continue outer_loop;
       }
       else if (stage == 0)
         break outer_loop;
       else
       {
         //the second packed part starts with a chunk of length 5
         packed = "";
         packedLength = packed.length();
         chunkLength = 0x05;
         pos = -1;
       }
       key = 0x59;
       pos++;
       chunk = packed.substring(pos, pos + chunkLength);
       stage = 0;
     }
   }
   strings = table;
  }

}
