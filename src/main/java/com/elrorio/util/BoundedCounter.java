package com.elrorio.util;

import java.io.Serializable;
import java.util.Objects;

public class BoundedCounter implements Serializable {

    private long min;
    private long max;
    private long value;
    private boolean wrap;

    public BoundedCounter(long min, long max, boolean wrap) {
        Preconditions.checkOrdered(max, min, messages[0]);
        this.min = min;
        this.max = max;
        this.value = this.min;
        this.wrap = wrap;
    }

    public BoundedCounter(BoundedCounter original) {
        this(original.min, original.max, original.wrap);
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public boolean isWrap() {
        return wrap;
    }

    public synchronized long getValue() {
        return value;
    }

    public synchronized boolean canIncrement() {
        return wrap || value != max;
    }

    public synchronized boolean canDecrement() {
        return wrap || value != min;
    }

    public synchronized void increment() {
        Preconditions.checkState(canIncrement(), messages[2]);
        if (wrap) {
            if (++value == max + 1) {
                value = min;
            }
        } else {
            value++;
        }
    }

    public synchronized void decrement()  {
        Preconditions.checkState(canDecrement(), messages[6]);
        if (wrap) {
            if (--value == min - 1) {
                value = max;
            }
        } else {
            value--;
        }
    }

    public synchronized void reset() {
        this.value = min;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object && (object == null || getClass() != object.getClass())) return false;
        BoundedCounter that = (BoundedCounter) object;

        return min != that.min ? false : max != that.max ? false : wrap == that.wrap;

    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max, wrap);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append(messages[1])
                .append(min)
                .append(messages[5])
                .append(max)
                .append(messages[4])
                .append(value)
                .append(messages[3])
                .append(wrap)
                .append('}')
                .toString();
    }

    private static final String[] messages;

    // Decodes the message table; each chunk after the first is preceded by its length.
    static {
        String[] _messages_ = new String[7];
        java.util.Arrays.fill(_messages_, "");
        int _messageslen_ = 0;
        String _text = "";
        int _textLen = _text.length();
        char _chunkLen = '\u000f';
        int _decKey = 76;
        int _pos = -1;
        boolean _lastPart = false;
        while (_textLen > 0) {
            _pos++;
            char[] _chars = _text.substring(_pos, _pos + _chunkLen).toCharArray();
            for (int _i = 0; _i < _chars.length; _i++) {
                int _mask;
                switch (_i % 7) {
                    case 0:
                        _mask = 43;
                        break;
                    case 1:
                        _mask = 124;
                        break;
                    case 2:
                        _mask = 69;
                        break;
                    case 3:
                        _mask = 36;
                        break;
                    case 4:
                        _mask = 124;
                        break;
                    case 5:
                        _mask = 18;
                        break;
                    default:
                        _mask = 15;
                        break;
                }
                _chars[_i] = (char) (_chars[_i] ^ (_decKey ^ _mask));
            }
            _messages_[_messageslen_++] = new String(_chars).intern();
            if ((_pos += _chunkLen) < _textLen) {
                _chunkLen = _text.charAt(_pos);
                continue;
            }
            if (_lastPart) {
                break;
            }
            _text = "";
            _textLen = _text.length();
            _chunkLen = '\r';
            _decKey = 54;
            _pos = -1;
            _lastPart = true;
        }
        messages = _messages_;
    }
}
