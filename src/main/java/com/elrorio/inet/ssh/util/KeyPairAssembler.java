package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyStoreKeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.Pkcs8KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.OpenSshNewFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;
import com.elrorio.util.Checks;
import com.elrorio.util.Exceptions;
import com.elrorio.util.security.SecurityProviders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairAssembler {

    private static final int BUFFER_SIZE = 128;
    private final List formats = new ArrayList();
    private static final String[] messages;

    public KeyPairAssembler() {
        this.addFormat(new RSAFormat());
        this.addFormat(new DSAFormat());
        this.addFormat(new OpenSshNewFormat());
        this.addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
        this.addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
        this.addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
        this.addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
        this.addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
        this.addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
        this.addFormat(new Pkcs8KeyPairFormat());
        this.addFormat(new KeyStoreKeyPairFormat(messages[0], null));
        this.addFormat(new KeyStoreKeyPairFormat(messages[2], SecurityProviders.getDefaultProvider()));
    }

    public boolean containsFormat(KeyPairFormat format) {
        Checks.checkNotNull(format);
        return this.formats.contains(format);
    }

    public void addFormat(KeyPairFormat format) {
        Checks.checkArgument(!this.containsFormat(format), messages[3]);
        this.formats.add(format);
    }

    public void removeFormat(KeyPairFormat format) {
        this.formats.remove(format);
    }

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        Checks.checkNotNull(data);
        boolean inactive = SshHostKeys.Entry.isActive();
        Checks.checkNotNull(passphrase);

        // Each registered format is tried in turn; the last failure is reported.
        FormatException e = null;
        Iterator iterator = this.formats.iterator();
        do {
            Object next = iterator;
            if (!inactive) {
                if (!iterator.hasNext()) {
                    break;
                }
                next = iterator.next();
            }
            KeyPairFormat format = (KeyPairFormat) next;
            try {
                return format.restoreKeyPair(data, passphrase);
            } catch (FormatException formatError) {
                e = formatError;
            } catch (Exception error) {
                e = new FormatException(Exceptions.messageOf(error), error);
            }
        } while (!inactive);

        if (!inactive && e == null) {
            e = new FormatException(messages[1]);
        }
        throw e;
    }

    public KeyPair restoreKeyPair(InputStream inputStream, String passphrase) throws FormatException, IOException {
        Checks.checkNotNull(inputStream);
        Checks.checkNotNull(passphrase);
        boolean active = SshHostKeys.Entry.isInactive();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];

        int read = inputStream.read(buffer);
        while (read != -1) {
            baos.write(buffer, 0, read);
            read = inputStream.read(buffer);
            if (!active) {
                break;
            }
        }

        return this.restoreKeyPair(baos.toByteArray(), passphrase);
    }

    public KeyPair restoreKeyPair(File file, String passphrase) throws IOException {
        InputStream inputStream = Files.newInputStream(file.toPath());
        boolean active = SshHostKeys.Entry.isInactive();
        KeyPair pair;
        try {
            pair = this.restoreKeyPair(inputStream, passphrase);
        } catch (Throwable e) {
            try {
                inputStream.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
                if (!active) {
                    inputStream.close();
                }
            }
            throw e;
        }
        inputStream.close();
        return pair;
    }

    public KeyPair restoreKeyPair(String data, String passphrase) throws FormatException {
        return this.restoreKeyPair(data.getBytes(StandardCharsets.UTF_8), passphrase);
    }

    // Decodes the string table used for format names and error messages.
    static {
        String[] strings = new String[4];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        outer:
        while (true) {
            int key = 4;
            offset++;
            String chunk = data.isEmpty() ? "" : data.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 97;
                            break;
                        case 1:
                            mask = 8;
                            break;
                        case 2:
                            mask = 118;
                            break;
                        case 3:
                            mask = 22;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 22;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (pass) {
                    case 0:
                        strings[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        messages = strings;
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0006';
                        offset = -1;
                        break;
                }
                key = 115;
                offset++;
                chunk = data.isEmpty() ? "" : data.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }
}
