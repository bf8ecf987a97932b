package unnamed;

/**
 * The one buffer for incoming and outgoing payloads (also called Packet, OutputPacket, PacketWriter).
 * Wire format, fixed here and shared with the stand-in server: numbers are big-endian two's
 * complement (byte 1, short 2, int 4, long 8 bytes, as java.io.DataOutputStream writes them); a
 * boolean is one byte, 0 = false, anything else = true; a string is a 2-byte unsigned length
 * followed by that many bytes of modified UTF-8, as DataOutputStream.writeUTF writes it.
 * Special readers: readLength/readCount read a short, readFlag/readOk a boolean, readValue a
 * string, readUnsigned an unsigned byte, readUnsignedInt an int taken as unsigned, skip/skipField
 * pass over one byte; readVarInt reads one signed byte, or the marker byte -128 followed by an int.
 * Incoming data is wrapped with setData/the byte[] constructor and read from position 0 up to size;
 * outgoing payloads are written after reset()/clear() and taken with toBytes().
 */
public class PacketBuffer {
    public byte[] data;
    public int size;
    public int pos;

    public PacketBuffer() {
        this.data = new byte[256];
    }

    public PacketBuffer(byte[] bytes) {
        setData(bytes, bytes == null ? 0 : bytes.length);
    }

    /** Wraps received bytes for reading from the start. */
    public void setData(byte[] bytes, int length) {
        this.data = bytes == null ? new byte[16] : bytes;
        this.size = bytes == null ? 0 : length;
        this.pos = 0;
    }

    public void setData(byte[] bytes) {
        setData(bytes, bytes == null ? 0 : bytes.length);
    }

    public int position() {
        return this.pos;
    }

    public void reset() {
        this.size = 0;
        this.pos = 0;
    }

    public void clear() {
        reset();
    }

    // ---- reading ----

    public byte readByte() {
        return this.data[this.pos++];
    }

    public int readUnsignedByte() {
        return this.data[this.pos++] & 0xff;
    }

    public int readUnsigned() {
        return readUnsignedByte();
    }

    public boolean readBoolean() {
        return this.data[this.pos++] != 0;
    }

    public boolean readFlag() {
        return readBoolean();
    }

    public boolean readOk() {
        return readBoolean();
    }

    public short readShort() {
        int v = ((this.data[this.pos] & 0xff) << 8) | (this.data[this.pos + 1] & 0xff);
        this.pos += 2;
        return (short) v;
    }

    public int readUnsignedShort() {
        return readShort() & 0xffff;
    }

    /** A list length: short. */
    public int readLength() {
        return readShort();
    }

    /** An item count: short. */
    public int readCount() {
        return readShort();
    }

    public int readInt() {
        byte[] d = this.data;
        int p = this.pos;
        this.pos += 4;
        return ((d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
    }

    public long readUnsignedInt() {
        return readInt() & 0xffffffffL;
    }

    public int readVarInt() {
        byte b = readByte();
        return b == -128 ? readInt() : b;
    }

    public long readLong() {
        long hi = readInt() & 0xffffffffL;
        long lo = readInt() & 0xffffffffL;
        return (hi << 32) | lo;
    }

    public String readString() {
        int len = readUnsignedShort();
        int end = this.pos + len;
        char[] out = new char[len];
        int n = 0;
        byte[] d = this.data;
        while (this.pos < end) {
            int c = d[this.pos++] & 0xff;
            if (c < 0x80) {
                out[n++] = (char) c;
            } else if ((c & 0xe0) == 0xc0) {
                out[n++] = (char) (((c & 0x1f) << 6) | (d[this.pos++] & 0x3f));
            } else {
                out[n++] = (char) (((c & 0x0f) << 12) | ((d[this.pos] & 0x3f) << 6) | (d[this.pos + 1] & 0x3f));
                this.pos += 2;
            }
        }
        this.pos = end;
        return new String(out, 0, n);
    }

    /** A text value field (e.g. a title): a string. */
    public String readValue() {
        return readString();
    }

    /** Skips one byte that the reader does not use. */
    public void skip() {
        this.pos++;
    }

    /** Skips one unused byte field. */
    public void skipField() {
        this.pos++;
    }

    public void readInto(byte[] dst, int offset, short length) {
        System.arraycopy(this.data, this.pos, dst, offset, length);
        this.pos += length;
    }

    // ---- writing ----

    private void ensure(int extra) {
        if (this.size + extra > this.data.length) {
            byte[] grown = new byte[Math.max(this.data.length * 2, this.size + extra + 16)];
            System.arraycopy(this.data, 0, grown, 0, this.size);
            this.data = grown;
        }
    }

    public void writeByte(int v) {
        ensure(1);
        this.data[this.size++] = (byte) v;
    }

    public void writeBoolean(boolean v) {
        writeByte(v ? 1 : 0);
    }

    public void writeShort(int v) {
        ensure(2);
        this.data[this.size++] = (byte) (v >> 8);
        this.data[this.size++] = (byte) v;
    }

    public void writeInt(int v) {
        ensure(4);
        this.data[this.size++] = (byte) (v >> 24);
        this.data[this.size++] = (byte) (v >> 16);
        this.data[this.size++] = (byte) (v >> 8);
        this.data[this.size++] = (byte) v;
    }

    public void writeLong(long v) {
        writeInt((int) (v >> 32));
        writeInt((int) v);
    }

    public void writeString(String s) {
        int len = s.length();
        int bytes = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            bytes += (c >= 1 && c < 0x80) ? 1 : (c < 0x800 ? 2 : 3);
        }
        writeShort(bytes);
        ensure(bytes);
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c >= 1 && c < 0x80) {
                this.data[this.size++] = (byte) c;
            } else if (c < 0x800) {
                this.data[this.size++] = (byte) (0xc0 | (c >> 6));
                this.data[this.size++] = (byte) (0x80 | (c & 0x3f));
            } else {
                this.data[this.size++] = (byte) (0xe0 | (c >> 12));
                this.data[this.size++] = (byte) (0x80 | ((c >> 6) & 0x3f));
                this.data[this.size++] = (byte) (0x80 | (c & 0x3f));
            }
        }
    }

    // write(x)/add(x): the width follows the Java type of x.
    public void write(byte v) {
        writeByte(v);
    }

    public void write(short v) {
        writeShort(v);
    }

    public void write(int v) {
        writeInt(v);
    }

    public void write(long v) {
        writeLong(v);
    }

    public void write(boolean v) {
        writeBoolean(v);
    }

    public void write(String s) {
        writeString(s);
    }

    public void add(byte v) {
        writeByte(v);
    }

    public void add(short v) {
        writeShort(v);
    }

    public void add(int v) {
        writeInt(v);
    }

    public void add(long v) {
        writeLong(v);
    }

    public void add(String s) {
        writeString(s);
    }

    /** The payload written so far. */
    public byte[] toBytes() {
        byte[] out = new byte[this.size];
        System.arraycopy(this.data, 0, out, 0, this.size);
        return out;
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    public byte[] build() {
        return toBytes();
    }

    public byte[] getData() {
        return toBytes();
    }
}
