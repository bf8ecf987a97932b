package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Item records from the server, read by GameSession's frame into the bags the bag screens show. */
public class ItemsTest {
    @BeforeClass
    public static void device() {
        // No server: the test hands the replies to the session's link itself.
        System.setProperty("Server-Address", "127.0.0.1:1");
        Headless.main(new String[]{"--rms", "memory"});
    }

    /** The fields every item record starts with (readItemEntry), after its type byte. */
    static void item(PacketBuffer p, int type, int id, String name) {
        p.writeByte(type);
        p.writeInt(id);
        p.writeString(name);
        p.writeShort(0);
        p.writeByte(-1);
        p.writeByte(1);
        p.writeByte(0x32);
        p.writeByte(10);
        p.writeByte(0);
        if (type == 0) {
            p.writeByte(0);
            p.writeByte(2);
            p.writeByte(0);
            p.writeByte(0);
            p.writeInt(500);
            p.writeByte(12);
            p.writeShort(id + 1000);
        } else if (type == 4) {
            p.writeBoolean(false);
            p.writeByte(1);
            p.writeByte(2);
            p.writeByte(7);
            p.writeByte(8);
        }
    }

    /** Hands the messages to the session as a server reply and runs one frame. */
    static void frame(GameSession session, PacketBuffer messages) {
        session.connection2.deliver(messages.toBytes());
        session.updateFrame();
    }

    @Test
    public void eachListFillsItsBagWithTheKindOfItsTypeByte() {
        GameSession session = new GameScreen().gameState;
        PacketBuffer p = new PacketBuffer();
        p.writeShort(27);                 // bag 0: capacity 4, one item at slot 2
        p.writeByte(4);
        p.writeByte(1);
        p.writeByte(2);
        item(p, 0, 11, "Kiếm");
        p.writeShort(29);                 // bag 1: capacity 3, one item of type 1 at index 1
        p.writeByte(3);
        p.writeByte(1);
        p.writeByte(1);
        item(p, 1, 12, "Sách");
        p.writeShort(33);                 // bag 4: capacity 2, one item of type 4 at index 0
        p.writeByte(2);
        p.writeByte(1);
        p.writeByte(0);
        item(p, 4, 13, "Giáp");
        frame(session, p);

        Inventory bags = session.inventory2;
        assertEquals(4, bags.getCapacity((byte) 0));
        assertEquals(1, bags.count);
        ItemInfo sword = (ItemInfo) bags.getItem((byte) 0, (byte) 2);
        assertEquals("Kiếm", sword.name);
        assertEquals(255, sword.quality);
        assertTrue(sword.bound);
        assertEquals(3, sword.grade);
        assertEquals(1011, sword.templateId);
        assertEquals(3, bags.getCapacity((byte) 1));
        assertEquals("Sách", ((ItemSkill) bags.getItem((byte) 1, (byte) 1)).name);
        assertEquals(8, ((Equipment) bags.getItem((byte) 4, (byte) 0)).enhancements[1]);
    }

    @Test
    public void changesPutRemoveAndEmptyBySlot() {
        GameSession session = new GameScreen().gameState;
        PacketBuffer p = new PacketBuffer();
        p.writeShort(27);                 // bag 0: capacity 3, item at slot 1
        p.writeByte(3);
        p.writeByte(1);
        p.writeByte(1);
        item(p, 0, 21, "A");
        p.writeShort(28);                 // changes: put B at slot 2, put C past the bag's end, remove slot 1
        p.writeByte(3);
        p.writeByte(0);
        p.writeByte(2);
        item(p, 0, 22, "B");
        p.writeByte(0);
        p.writeByte(3);
        item(p, 0, 23, "C");
        p.writeByte(2);
        p.writeByte(0);
        p.writeByte(1);
        frame(session, p);

        Inventory bags = session.inventory2;
        assertNull(bags.getItem((byte) 0, (byte) 1));
        assertEquals("B", bags.getItem((byte) 0, (byte) 2).name);
        assertEquals(2, bags.getItem((byte) 0, (byte) 2).slot);
        assertEquals(3, bags.getCapacity((byte) 0));
        assertEquals(1, bags.count);

        p.reset();
        p.writeShort(28);                 // a change of count: bag 0 slot 2 is used up
        p.writeByte(1);
        p.writeByte(1);
        p.writeByte(0);
        p.writeByte(2);
        p.writeByte(0);
        frame(session, p);
        assertNull(bags.getItem((byte) 0, (byte) 2));
        assertEquals(0, bags.count);
    }
}
