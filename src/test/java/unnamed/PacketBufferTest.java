package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class PacketBufferTest {
    private static final String VIET = "Xa\u0301c nh\u00e2\u0323n \u0111\u00f4\u0300ng";

    @Test
    public void writesWhatDataOutputStreamWrites() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(-3);
        out.writeShort(-2);
        out.writeInt(0x12345678);
        out.writeLong(-5L);
        out.writeBoolean(true);
        out.writeUTF(VIET);
        out.writeUTF("");

        PacketBuffer p = new PacketBuffer();
        p.reset();
        p.writeByte(-3);
        p.writeShort(-2);
        p.writeInt(0x12345678);
        p.writeLong(-5L);
        p.writeBoolean(true);
        p.writeString(VIET);
        p.writeString("");
        assertArrayEquals(bytes.toByteArray(), p.toBytes());
    }

    @Test
    public void writeTakesItsWidthFromTheJavaType() {
        PacketBuffer p = new PacketBuffer();
        p.write((byte) 1);
        p.write((short) 2);
        p.write(3);
        p.write(4L);
        p.write(true);
        p.write("a");
        assertEquals(1 + 2 + 4 + 8 + 1 + 3, p.toByteArray().length);
        p.clear();
        assertEquals(0, p.build().length);
    }

    @Test
    public void readsARunOfMessages() {
        PacketBuffer out = new PacketBuffer();
        out.writeShort(7);
        out.writeByte(0);
        out.writeString(VIET);
        out.writeShort(625);
        out.writeBoolean(false);
        out.writeLong(1234567890123L);
        out.writeShort(0xFFFF);

        PacketBuffer in = new PacketBuffer();
        in.setData(out.getData(), out.size);
        assertEquals(7, in.readShort());
        assertEquals(0, in.readByte());
        assertEquals(VIET, in.readString());
        assertEquals(625, in.readShort());
        assertFalse(in.readBoolean());
        assertEquals(1234567890123L, in.readLong());
        assertEquals(0xFFFF, in.readUnsignedShort());
        assertEquals(in.size, in.position());
    }

    @Test
    public void specialisedReaders() {
        PacketBuffer out = new PacketBuffer();
        out.writeByte(-1);
        out.writeByte(-128);
        out.writeInt(100000);
        out.writeInt(-1);
        out.writeByte(200);
        out.writeByte(9);
        out.writeByte(4);
        out.writeString("t");

        PacketBuffer in = new PacketBuffer(out.toBytes());
        assertEquals(-1, in.readVarInt());
        assertEquals(100000, in.readVarInt());
        assertEquals(4294967295L, in.readUnsignedInt());
        assertEquals(200, in.readUnsignedByte());
        in.skip();
        byte[] dst = new byte[3];
        in.readInto(dst, 2, (short) 1);
        assertEquals(4, dst[2]);
        assertEquals("t", in.readValue());
    }
}
