package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyStoreKeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.Pkcs8KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.OpenSshNewFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One test per reader family, on key files made here by ssh-keygen, puttygen and keytool. The
 * readers find their files by header lines and algorithm names that are lost strings: each test
 * shows how far its family gets.
 */
class KeyPairAssemblerTest {

    @TempDir
    Path dir;

    private Path run(String file, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return dir.resolve(file);
    }

    private Path sshKeygen(String file, String format) throws Exception {
        return run(file, "ssh-keygen", "-q", "-t", "rsa", "-b", "1024", "-N", "", "-m", format, "-f", file);
    }

    /** The key store reader (the store type given by the caller) restores the pair and refuses a wrong password. */
    @Test
    void keyStoreReaderRestoresPairAndRefusesWrongPassphrase() throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        byte[] store = Files.readAllBytes(run("k.p12", keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "1024",
                "-alias", "k", "-dname", "CN=k", "-storetype", KeyStore.getDefaultType(), "-keystore", "k.p12",
                "-storepass", "secret1", "-keypass", "secret1"));
        KeyStoreKeyPairFormat format = new KeyStoreKeyPairFormat(KeyStore.getDefaultType(), null);

        KeyPair pair = format.restoreKeyPair(store, "secret1");
        assertEquals(((RSAPublicKey) pair.getPublic()).getModulus(), ((RSAPrivateKey) pair.getPrivate()).getModulus());
        assertThrows(FormatException.class, () -> format.restoreKeyPair(store, "wrong12"));
    }

    /** OpenSSH traditional readers stop when built (their two cipher names are lost, so they clash); the assembler with them. */
    @Test
    void openSshReadersStopOnLostNames() throws Exception {
        byte[] newFormat = Files.readAllBytes(sshKeygen("new", "RFC4716"));
        assertThrows(IllegalArgumentException.class, com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat::new);
        assertThrows(IllegalArgumentException.class, KeyPairAssembler::new);
        assertThrows(FormatException.class, () -> new OpenSshNewFormat().restoreKeyPair(newFormat, ""));
    }

    /** PuTTY's reader stops on the lost field names; ssh.com's parses the file and stops at the cipher, whose names are lost. */
    @Test
    void puttyAndSshComReadersStopOnLostNames() throws Exception {
        sshKeygen("k", "PEM");
        byte[] ppk = Files.readAllBytes(run("k.ppk", "puttygen", "k", "-O", "private", "-o", "k.ppk"));
        byte[] sshcom = Files.readAllBytes(run("k.sshcom", "puttygen", "k", "-O", "private-sshcom", "-o", "k.sshcom"));

        assertThrows(FormatException.class, () -> new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat().restoreKeyPair(ppk, ""));
        FormatException e = assertThrows(FormatException.class,
                () -> new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat().restoreKeyPair(sshcom, ""));
        assertInstanceOf(FormatException.class, e.getCause(), "refused by the cipher lookup, after parsing");
        FormatException broken = assertThrows(FormatException.class,
                () -> new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat().restoreKeyPair(new byte[] {'x'}, ""));
        assertFalse(broken.getCause() instanceof FormatException);
    }

    /** The PKCS#8 reader reads the PEM and stops at the key factory, whose algorithm names are lost. */
    @Test
    void pkcs8ReaderStopsAtKeyFactory() throws Exception {
        byte[] pkcs8 = Files.readAllBytes(sshKeygen("p8", "PKCS8"));
        Throwable e = assertThrows(FormatException.class, () -> new Pkcs8KeyPairFormat().restoreKeyPair(pkcs8, ""));
        while (e.getCause() != null) {
            e = e.getCause();
        }
        assertInstanceOf(NoSuchAlgorithmException.class, e);
    }
}
