package com.elrorio.crypto;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.LittleEndian;
import com.elrorio.util.Preconditions;
import com.elrorio.util.PrimitiveCodec;

/**
 * This is a stateful {@link Digest} implementation for the MD5
 * (Message Digest 5) hash algorithm as defined in RFC 1321.
 * <p>
 * An instance of this class is able to digest arbitrary size data
 * input. However Md5Digest is not thread safe.
 */
public class Md5Digest implements Digest {


    /**
     * Creates a new <code>Md5Digest</code> instance initialized
     * with a brand new {@link Md5Core} instance.
     *
     * @return fully initialized new <code>Md5Digest</code> instance.
     */
    public static Md5Digest create() {
        return new Md5Digest(new Md5Core());
    }


    /**
     * Constructs new MD5 message digester. The instance will be fully
     * initialized and prepared for either {@link #update} calls or
     * {@link #digest} calls.
     *
     * @param state instance of MD5 core processor.
     */
    public Md5Digest(Md5Core state) {
        Preconditions.checkNotNull(state);
        this.state = state;
        this.buffer = new Md5Buffer(this.state);
    }

    /**
     * Convenience constructor equivalent to passing new
     * <code>Md5Core()</code> instance as argument.
     */
    public Md5Digest() {
        this(new Md5Core());
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }


    @Override
    public Digest reset() {
        buffer.reset();
        state.reset();
        return this;
    }

    @Override
    public Digest update(byte value) {
        buffer.update(value);
        return this;
    }

    @Override
    public Digest update(byte[] data) {
        return update(data, 0, data.length);
    }

    @Override
    public Digest update(byte[] data, int offset, int length) {
        buffer.update(data, offset, length);
        return this;
    }

    @Override
    public byte[] digest() {
        buffer.finish();
        String tag = MessageDigestAdapter.getTag();
        byte[] result = new byte[DIGEST_LENGTH];
        byteWriter.writeInt(state.getStateA(), result, 0);
        byteWriter.writeInt(state.getStateB(), result, 4);
        byteWriter.writeInt(state.getStateC(), result, 8);
        byteWriter.writeInt(state.getStateD(), result, 12);
        this.reset();
        if (Message.getMarker() == null)
            MessageDigestAdapter.setTag("");
        return result;
    }

    @Override
    public byte[] digest(byte[] data) {
        return digest(data, 0, data.length);
    }

    @Override
    public byte[] digest(byte[] data, int offset, int length) {
        update(data, offset, length);
        return digest();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(STRINGS[0])
                .append(state)
                .append(STRINGS[1])
                .append(buffer)
                .append('}');
        return builder.toString();
    }
    private final Md5Core state;
    private final Md5Buffer buffer;
    private static final int DIGEST_LENGTH = 16;
    private static final PrimitiveCodec byteWriter;
    private static final String[] STRINGS;

    static {
        String[] t = new String[2];
        java.util.Arrays.fill(t, "");
        unpack("", '\u000f', 37, t, 0);
        STRINGS = t;
        byteWriter = new LittleEndian();
    }

    /**
     * Splits packed text into chunks, each but the first led by its length,
     * and unmasks every chunk into <code>target</code> starting at <code>index</code>.
     *
     * @return the index after the last stored string.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = (length > 0 ? packed.substring(position, position + chunkLength) : "").toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length)
                return index;
            chunkLength = packed.charAt(position);
            position++;
        }
    }
}
