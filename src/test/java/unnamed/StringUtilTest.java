package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilTest {
    @Test
    public void emptyAndBlank() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
        assertTrue(StringUtil.isBlank(" "));
        assertFalse(StringUtil.isBlank("a"));
    }

    @Test
    public void splitReplaceConcat() {
        assertArrayEquals(new String[]{"a", "", "b"}, StringUtil.split("a\n\nb", "\n"));
        assertArrayEquals(new String[]{"p1", "p2"}, StringUtil.split("p1[$newline$][$newline$]p2", "[$newline$][$newline$]"));
        assertEquals("Hi Lan, Lan", StringUtil.replace("Hi #N, #N", "#N", "Lan"));
        assertArrayEquals(new String[]{"a", "b", "c"}, StringUtil.concat(new String[]{"a"}, new String[]{"b", "c"}));
    }

    @Test
    public void numbers() {
        assertEquals("1.5", StringUtil.formatDecimal(15, 1));
        assertEquals("-0.05", StringUtil.formatDecimal(-5, 2));
        assertEquals("12", StringUtil.formatNumber(12, 0));
        assertEquals("50.00%", StringUtil.formatNumber(5000, 2, (byte) 1));
        assertEquals("7", StringUtil.format(-7, 1, 0));
        assertEquals("2.5", StringUtil.formatStat(25, 10, 1));
    }

    @Test
    public void moneyAndDurations() {
        assertEquals("1 va\u0300ng 20 ba\u0323c 5 \u0111\u00f4\u0300ng", Clock.format(12005L));
        assertEquals("0 \u0111\u00f4\u0300ng", Clock.formatCoins(0L));
        assertEquals("3 ba\u0323c", Clock.formatMoney(300L));
        assertEquals("1 gi\u01a1\u0300 1 phu\u0301t 1 gi\u00e2y", Clock.formatDuration(3661));
        assertEquals(42, Clock.parseNumber(" 42"));
        assertEquals(0, Clock.parseNumber("x"));
        assertEquals("1,2,3", Clock.encodeKey(new short[]{1, 2, 3}));
        assertEquals(3, Clock.cycleIndex(0, 4, -1));
        assertEquals(0, Clock.cycleIndex(3, 4, -2));
        assertEquals(2, Clock.getCategory(25));
        assertEquals(5, Clock.getSubType(25));
    }
}
