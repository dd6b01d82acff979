package com.elrorio.sscl;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class ShellAgentTask extends Task {
    private static final String[] strings;

    // strings are stored as xor-masked segments in two blocks, each segment behind its length
    static {
        String[] decoded = new String[15];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\u0002';
        int offset = -1;
        int key = 111;
        boolean secondBlock = false;
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = '\u0002';
            offset = -1;
            key = 125;
            secondBlock = true;
        }
        strings = decoded;
    }

    private String scriptFile;
    private String hostname;
    private String username;
    private String password;
    private String keyFile;
    private boolean secure;
    private String logFile;
    private boolean debug;
    private int port;
    private int timeout;

    public ShellAgentTask() {
        this.debug = true;
    }

    public void execute() {
        Vector args = new Vector();
        if (scriptFile != null) {
            File f = new File(scriptFile);
            if (!f.exists()) {
                throw new RuntimeException(strings[14] + scriptFile + strings[1]);
            }
            else {
                args.add(strings[8]);
                args.add(scriptFile);
            }
        }
        else {
            throw new RuntimeException(strings[11]);
        }

        if (hostname != null) {
            args.add(strings[12]);
            args.add(hostname);
        }

        if (username != null) {
            args.add(strings[7]);
            args.add(username);
        }

        if (password != null) {
            args.add(strings[0]);
            args.add(password);
        }

        if (secure) {
            args.add(strings[5]);
            args.add(strings[3]);
        }

        if (keyFile != null) {
            args.add(strings[2]);
            args.add(keyFile);
        }

        if (logFile != null) {
            args.add(strings[10]);
            args.add(logFile);
        }

        if (!debug) {
            args.add(strings[4]);
            args.add(strings[6]);
        }

        if (timeout != 0) {
            args.add(strings[13]);
            args.add(timeout + "");
        }

        if (port != 0) {
            args.add(strings[9]);
            args.add(port + "");
        }

        String taskArgs[] = new String[args.size()];
        for (int i = 0; i < taskArgs.length; i++) {
            taskArgs[i] = (String) args.get(i);
        }

        try {
            SSCL.main(taskArgs);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setScriptFile(String scriptFile) {
        this.scriptFile = scriptFile;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getHostname() {
        return hostname;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getUsername() {
        return username;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
