/*
 * Static lookup tables for game display data: string arrays of labels and names, integer palettes,
 * an index remapping table, a blank grid template and small byte constants. Callers index the
 * arrays directly. getLabel is the only lookup that checks bounds. Several arrays and all byte
 * constants are not final, so any reassignment is seen by every reader.
 */
package app.game.data;

public final class GameLabels extends Actions {
    /**
     * Six blocks of two rows by three columns with every cell set to -1, so valid indices are
     * emptyGrid[0..5][0..1][0..2].
     */
    public static final short[][][] emptyGrid = {
            {{-1,-1,-1},{-1,-1,-1}},
            {{-1,-1,-1},{-1,-1,-1}},
            {{-1,-1,-1},{-1,-1,-1}},
            {{-1,-1,-1},{-1,-1,-1}},
            {{-1,-1,-1},{-1,-1,-1}},
            {{-1,-1,-1},{-1,-1,-1}},
    };

    /**
     * colorPalette and colorPaletteAlt both have nine entries, so any index from 0 to 8 is valid
     * in either.
     */
    public static final int[] colorPalette = new int[]{16777215, 65280, 44783, 15466636, 16745472, 1168332, 8259019, 16580352, 16711680};
    public static final int[] colorPaletteAlt = new int[]{13087385, 45824, 28893, 11600043, 12797184, 1871212, 4133755, 13672203, 10232354};
    /**
     * Maps inputs 0..15 to outputs. Inputs 6 and 7 swap places. Inputs 8 and 9 both give 8, inputs
     * 12 to 14 give 10, and input 15 gives 12. No input gives 11.
     */
    public static final byte[] indexMap = new byte[]{0, 1, 2, 3, 4, 5, 7, 6, 8, 8, 9, 9, 10, 10, 10, 12};

    /**
     * Checks the index against the labels array inherited from Actions, returning an empty string
     * instead of throwing. Because byte is signed, a raw value of 200 arrives as -56 and also
     * yields the empty string.
     */
    public static String getLabel(byte index) {
        if (index < 0 || index >= labels.length) {
            return "";
        }

        return labels[index];
    }

    public static boolean isFlagSet(byte flag) {
        return false;
    }

    public static String[] battleModeNames = new String[]{"Phu\u0323 ba\u0309n", "Chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng", "\u0110\u00e2\u0301u tr\u01b0\u01a1\u0300ng", "Bang chi\u00ea\u0301n", "Qu\u00f4\u0301c chi\u00ea\u0301n"};
    /**
     * titleNames and textColors both have eight entries, so any index from 0 to 7 is valid in
     * both.
     */
    public static final String[] titleNames = new String[]{"Huy\u00ea\u0301t ha\u0309i th\u00e2m h\u00e2\u0323n", "Thuy\u0309 hoa\u0309 b\u00e2\u0301t dung", "Hi\u0300nh \u0111\u00f4\u0300ng ma\u0323ch l\u00f4\u0323 ", "Bi\u0300nh thuy\u0309 t\u01b0\u01a1ng phu\u0300ng", "Thanh nha\u0303n h\u01b0\u0303u gia", "T\u01b0\u01a1ng ki\u00ea\u0301n h\u00e2\u0323n va\u0303n", "Tu\u0301c nhi\u00ean kh\u01a1\u0309i ki\u0301nh", "Ngu\u0303 th\u00ea\u0309 \u0111\u00e2\u0300u \u0111i\u0323a"};
    public static final int[] textColors = new int[]{16711680, 8597760, 16777215, 16777215, 16777215, 1301831, 1301831, 16771584};
    /**
     * Has 26 entries, the same count as QuestTexts.statNames.
     */
    public static String[] statLabels = new String[]{"Ti\u00ea\u0300n:", "L\u00ea\u0303 kim:", "Xu:", "C\u00f4ng tra\u0323ng:", "C\u00f4\u0301ng hi\u00ea\u0301n bang:", "V\u00e2\u0323t ph\u00e2\u0309m:", "Giang h\u00f4\u0300 ky\u0300 ng\u00f4\u0323:", "Tra\u0323ng tha\u0301i:", "Danh hi\u00ea\u0323u:", "Kinh nghi\u00ea\u0323m:", "V\u00f4\u0301n bang:", "Danh vo\u0323ng:", "Tu vi:", "Nh\u00e2n duy\u00ean:", "C\u00f4\u0301ng hi\u00ea\u0301n gia t\u00f4\u0323c:", "V\u00f4\u0301n gia t\u00f4\u0323c:", "\u0110i\u00ea\u0309m \u0111a\u0300o ly\u0301:", "Tha\u0300nh t\u01b0\u0323u:", "C\u01b0\u01a1\u0300ng hoa\u0301 v\u00e2\u0323t ph\u00e2\u0309m:", "Ng\u00e2n phi\u00ea\u0301u:", "Ph\u00f4\u0300n vinh:", "Tinh l\u01b0\u0323c", "Nghi\u0303a hi\u00ea\u0323p", "\u0110i\u1ec3m PK", "\u0110i\u00ea\u0309m chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng", "Nho\u0301m r\u01a1i"};
    /**
     * These values are 0, 1 and 2, but they are not final, so they are not compile-time constants
     * and cannot serve as switch case labels.
     */
    public static byte kindNone = 0;
    public static byte kindSingle = 1;
    public static byte kindDouble = 2;
    /**
     * Slot 0 is empty, so the nine named entries sit at indices 1 to 9.
     */
    public static String[] ordinalNames = new String[]{"", "\u0110a\u0323i", "Nhi\u0323", "Tam", "T\u01b0\u0301", "Ngu\u0303", "Lu\u0323c", "Th\u00e2\u0301t", "Ba\u0301t", "C\u01b0\u0309u"};
    public static String[] masterTitles = new String[]{"S\u01b0 phu\u0323", "S\u01b0 huynh", "S\u01b0 ti\u0309", "S\u01b0 \u0111\u00ea\u0323", "S\u01b0 mu\u00f4\u0323i", "Ba\u0309n th\u00e2n", "\u0110\u00f4\u0300 \u0111\u00ea\u0323"};
    public static String[] beastNames = new String[]{"Thi\u00ean vu\u0303", "Linh thu\u0301", "Ha\u0303n thu\u0301", "Tr\u00e2n thu\u0301", "Thu\u00e2\u0303n gia\u0301p", "Huy\u00ea\u0300n xa\u0301c", "L\u01b0\u01a1\u0303ng th\u00ea", "A\u0309o \u0111\u00f4\u0323c", "T\u00e2\u0323t t\u00f4\u0301c"};
    /**
     * stateIdle through stateFailed take the values 0 to 3 and are mutable like the kind values.
     */
    public static byte stateIdle = 0;
    public static byte stateActive = 1;
    public static byte stateDone = 2;
    public static byte stateFailed = 3;
}
