package com.elrorio.util.security;

import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.ssh.protocol.messages.Message;

import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

public class SecurityProviders {

    private static final Provider DEFAULT_PROV;
    private static final Provider E_PROV;

    private static final String[] E_STRINGS;

    static {
        // Decode the string table
        String[] strings = new String[8];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int seed = 35;
        boolean lastPart = false;
        int pos = -1;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            seed = 67;
            lastPart = true;
        }
        E_STRINGS = strings;
        DEFAULT_PROV = ProviderType.DEFAULT.provider;
        E_PROV = ProviderType.ALTERNATE.provider;
    }

    public static void init() {
    }

    public static String getProviderName() {
        String flag = RequestMessage.getFlag();
        if (flag != null && DEFAULT_PROV == null) {
            return "";
        }
        return DEFAULT_PROV.getName();
    }

    public static Provider getProvider(boolean available) {
        return (available ? E_PROV : DEFAULT_PROV);
    }

    public static Provider getDefaultProvider() {
        return (isProviderAvailable() ? E_PROV : DEFAULT_PROV);
    }

    public static void prepareThreads() {
        AccessibleRunner.prepareThread();
    }

    public static boolean isProviderAvailable() {
        return AccessibleRunner.isAccessAllowed();
    }

    public static <R extends Runnable> R runDaemon(R runnable) {
        return AccessibleRunner.runDaemon(runnable);
    }

    public static <R, C extends Callable<R>> R runDaemon(C callable) throws Exception {
        return AccessibleRunner.callDaemon(callable);
    }

    public static <R extends Runnable> R runWorker(R runnable) {
        return DaemonRunner.runWorkerDaemon(runnable);
    }

    public static <R, C extends Callable<R>> R callWorker(C callable) throws Exception {
        return DaemonRunner.callWorkerDaemon(callable);
    }

    public static Provider createProvider(boolean available) {
        String flag = RequestMessage.getFlag();
        try {
            Class<?> clz = Class.forName(E_STRINGS[7]);
            Provider p = (available ? E_PROV : DEFAULT_PROV);
            if (flag == null) {
                return p;
            }
            if (p != null) {
                return (Provider) clz.getConstructor(boolean.class, Provider.class).newInstance(available, p);
            }
            return (Provider) clz.newInstance();
        } catch (Exception e) {
            System.setProperty(E_STRINGS[5], E_STRINGS[1]);
        }
        return null;
    }

    public static Provider createDefaultProvider() {
        return createProvider(isProviderAvailable());
    }

    public static KeyStore createKeyStore(boolean available) throws Exception {
        String flag = RequestMessage.getFlag();
        KeyStore ks = getKeyStoreInstance((available ? E_PROV : DEFAULT_PROV), available);
        ks.load(null, null);
        if (flag == null) {
            Message.setMarker("");
        }
        return ks;
    }

    public static SecureRandom createSecureRandom(boolean available) throws Exception {
        Provider p = (available ? E_PROV : DEFAULT_PROV);
        return ((!available || p == null) ? new SecureRandom() : SecureRandom.getInstance(E_STRINGS[0], p));
    }

    public static SecureRandom createDefaultSecureRandom() throws Exception {
        return createSecureRandom(isProviderAvailable());
    }

    public static boolean isUnlimitedKeyLength() {
        String flag = RequestMessage.getFlag();
        try {
            int maxLength = Cipher.getMaxAllowedKeyLength(E_STRINGS[2]);
            if (flag == null) {
                int keys = maxLength & 1;
                return keys != 0;
            }
            return maxLength == Integer.MAX_VALUE;
        } catch (Throwable ignore) {
        }
        return false;
    }

    private static KeyStore getKeyStoreInstance(Provider provider,
                                                boolean available)
            throws Exception {
        return (provider == null ? KeyStore.getInstance(E_STRINGS[4]) :
                (available ? KeyStore.getInstance(E_STRINGS[6], provider) :
                        KeyStore.getInstance(E_STRINGS[3], provider)));
    }

    private SecurityProviders() {
    }

}
