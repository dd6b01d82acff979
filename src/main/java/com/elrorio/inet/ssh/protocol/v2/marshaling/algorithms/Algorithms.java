/*
 * Holds the result of SSH key-exchange negotiation: one algorithm name for each of the ten KEXINIT
 * name-lists, namely key exchange, host key, and per-direction encryption, MAC, compression and
 * language. algorithmsFor pairs the client and server SshMsgKexInit lists slot by slot through
 * findCommon and hands the ten results to the constructor. The eight algorithm slots are required,
 * so a slot with no match aborts with Algorithms$CommonAlgorithmsNotFoundException; the two
 * language slots are optional and may end up as an empty name. toString labels each field with
 * entries from STRINGS, a table filled once at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Preconditions;

import java.util.Iterator;
import java.util.List;

public class Algorithms {

    private static final String[] STRINGS;

    static {
        // Two packed tables of length-prefixed segments, each XOR-decoded with its own key
        String[] strings = new String[10];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int length = ""
                .length();
        // Length of the first segment; each later length is read from the character just after the
        // previous segment.
        int segmentLength = '\u001d';
        // Key for the first table; the second pass sets 35.
        int xorKey = 30;
        int position = -1;
        boolean secondPass = false;

        while (length > 0) {
            // position starts at -1, so this increment lands on 0 for the first segment and
            // afterwards skips the length character.
            position++;
            char[] segment = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < segment.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 34;
                }

                // The per-index mask cycles with period 7 and is combined with the current pass's
                // key.
                segment[index] = (char) (segment[index] ^ (xorKey ^ mask));
            }

            // Segments fill slots in decoding order across both tables, so the second table
            // continues at the index where the first stopped; the array has ten slots.
            strings[count++] = (new String(segment)).intern();

            // Characters left after this segment mean another length prefix follows; otherwise the
            // current table is finished.
            if ((position += segmentLength) < length) {
                segmentLength = packed.charAt(position);
                continue;
            }

            if (secondPass) {
                break;
            }

            // Switch to the second table with its own first length and key; resetting position to
            // -1 repeats the first-segment start.
            secondPass = true;
            packed = "";
            length = ""
                    .length();
            segmentLength = '\u001d';
            xorKey = 35;
            position = -1;
        }

        STRINGS = strings;
    }

    public final String keyExchange;
    public final String serverHostKey;

    public final String encryptionClientToServer;
    public final String encryptionServerToClient;

    public final String macClientToServer;
    public final String macServerToClient;

    public final String compressionClientToServer;
    public final String compressionServerToClient;

    public final String languageClientToServer;
    public final String languageServerToClient;

    /**
     * Slots are negotiated in field order, each from the same-named list in both messages; the
     * first required slot without a match throws, and later slots are not examined.
     */
    public static Algorithms algorithmsFor(SshMsgKexInit clientKexInit, SshMsgKexInit serverKexInit)
            throws Algorithms$CommonAlgorithmsNotFoundException {
        String keyExchange = findCommon(clientKexInit.kexAlgorithms, serverKexInit.kexAlgorithms, true);
        String serverHostKey = findCommon(
                clientKexInit.serverHostKeyAlgorithms,
                serverKexInit.serverHostKeyAlgorithms, true);
        String encryptionClientToServer = findCommon(
                clientKexInit.encryptionAlgorithmsClientToServer,
                serverKexInit.encryptionAlgorithmsClientToServer, true);
        String encryptionServerToClient = findCommon(
                clientKexInit.encryptionAlgorithmsServerToClient,
                serverKexInit.encryptionAlgorithmsServerToClient, true);
        String macClientToServer = findCommon(
                clientKexInit.macAlgorithmsClientToServer,
                serverKexInit.macAlgorithmsClientToServer, true);
        String macServerToClient = findCommon(
                clientKexInit.macAlgorithmsServerToClient,
                serverKexInit.macAlgorithmsServerToClient, true);
        String compressionClientToServer = findCommon(
                clientKexInit.compressionAlgorithmsClientToServer,
                serverKexInit.compressionAlgorithmsClientToServer, true);
        String compressionServerToClient = findCommon(
                clientKexInit.compressionAlgorithmsServerToClient,
                serverKexInit.compressionAlgorithmsServerToClient, true);
        // required is false here, so no common language gives an empty name instead of an
        // exception.
        String languageClientToServer = findCommon(
                clientKexInit.languagesClientToServer,
                serverKexInit.languagesClientToServer, false);
        String languageServerToClient = findCommon(
                clientKexInit.languagesServerToClient,
                serverKexInit.languagesServerToClient, false);

        return new Algorithms(
                keyExchange,
                serverHostKey,
                encryptionClientToServer,
                encryptionServerToClient,
                macClientToServer, macServerToClient,
                compressionClientToServer, compressionServerToClient,
                languageClientToServer, languageServerToClient);
    }

    /**
     * While Mac$OperationException.getEnabled() returns false, walks the client list in order and
     * returns the first name the server list also contains, so client preference decides: client
     * [b, a] against server [a, b] yields b. If none matches, including when the client list is
     * empty, it throws when required is true and returns an empty string otherwise.
     */
    private static String findCommon(
            List<String> clientAlgorithms, List<String> serverAlgorithms, boolean required)
            throws Algorithms$CommonAlgorithmsNotFoundException {
        boolean enabled = Mac$OperationException.getEnabled();
        Iterator iterator = clientAlgorithms.iterator();

        boolean anyFound;
        while (true) {
            if (iterator.hasNext()) {
                String algorithm = (String) iterator.next();
                // List.contains compares with equals, so names must match exactly, case included.
                anyFound = serverAlgorithms.contains(algorithm);
                if (enabled) {
                    break;
                }

                if (anyFound) {
                    return algorithm;
                }

                continue;
            }

            // No client name matched; anyFound now carries whether that absence is an error.
            anyFound = required;
            break;
        }

        if (anyFound) {
            throw new Algorithms$CommonAlgorithmsNotFoundException();
        } else {
            return "";
        }
    }

    /**
     * Each name passes through Preconditions.checkNotNull before it is stored; an empty string is
     * not null, which is how an unmatched language slot gets kept.
     */
    public Algorithms(
            String keyExchange,
            String serverHostKey,
            String encryptionClientToServer,
            String encryptionServerToClient,
            String macClientToServer, String macServerToClient,
            String compressionClientToServer, String compressionServerToClient,
            String languageClientToServer, String languageServerToClient) {

        Preconditions.checkNotNull(keyExchange);
        this.keyExchange = keyExchange;

        Preconditions.checkNotNull(serverHostKey);
        this.serverHostKey = serverHostKey;

        Preconditions.checkNotNull(encryptionClientToServer);
        this.encryptionClientToServer = encryptionClientToServer;

        Preconditions.checkNotNull(encryptionServerToClient);
        this.encryptionServerToClient = encryptionServerToClient;

        Preconditions.checkNotNull(macClientToServer);
        this.macClientToServer = macClientToServer;

        Preconditions.checkNotNull(macServerToClient);
        this.macServerToClient = macServerToClient;

        Preconditions.checkNotNull(compressionClientToServer);
        this.compressionClientToServer = compressionClientToServer;

        Preconditions.checkNotNull(compressionServerToClient);
        this.compressionServerToClient = compressionServerToClient;

        Preconditions.checkNotNull(languageClientToServer);
        this.languageClientToServer = languageClientToServer;

        Preconditions.checkNotNull(languageServerToClient);
        this.languageServerToClient = languageServerToClient;
    }

    @Override
    public String toString() {
        // STRINGS indices follow the table layout rather than field order; each label precedes its
        // value and a quote closes it, so changing either table means rechecking these indices.
        return STRINGS[2] + keyExchange + '\'' +
               STRINGS[1] + serverHostKey + '\'' +
               STRINGS[6] + encryptionClientToServer + '\'' +
               STRINGS[7] + encryptionServerToClient + '\'' +
               STRINGS[3] + macClientToServer + '\'' +
               STRINGS[4] + macServerToClient + '\'' +
               STRINGS[8] + compressionClientToServer + '\'' +
               STRINGS[0] + compressionServerToClient + '\'' +
               STRINGS[9] + languageClientToServer + '\'' +
               STRINGS[5] + languageServerToClient + '\'' +
               '}';
    }
}
