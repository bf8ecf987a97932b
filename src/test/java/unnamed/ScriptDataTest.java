package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class ScriptDataTest {
    @Test
    public void loadReadsFlagsTablesAndRows() throws Exception {
        ScriptData data = new ScriptData();
        data.load(new ByteArrayInputStream(new byte[]{0x11, 2, 7, 2, 1, 9, 2, 3, 4, 8, 0}));
        assertTrue(data.enabled);
        assertTrue(data.compressed);
        assertEquals(2, data.tableCount);
        assertArrayEquals(new byte[]{7, 8}, data.header);
        assertEquals(2, data.tables[0].length);
        assertArrayEquals(new byte[]{9}, data.tables[0][0]);
        assertArrayEquals(new byte[]{3, 4}, data.tables[0][1]);
        assertEquals(0, data.tables[1].length);
    }

    @Test
    public void flagsWithoutBitsAreOff() throws Exception {
        ScriptData data = new ScriptData();
        data.load(new ByteArrayInputStream(new byte[]{0x0E, 0}));
        assertFalse(data.enabled);
        assertFalse(data.compressed);
        assertEquals(0, data.tables.length);
    }

    @Test(expected = NegativeArraySizeException.class)
    public void truncatedStreamFails() throws Exception {
        new ScriptData().load(new ByteArrayInputStream(new byte[]{1, 1, 5, 2, 1, 9}));
    }
}
