/*
 * Holds quest-related string tables. taskNames is filled at its declaration, while taskStatusNames
 * starts as null and receives its five entries from the static initializer. Java runs static field
 * initializers and static blocks once, in textual order, when the class is initialized, so a
 * reader going through the class sees the filled array. The static block also builds local arrays
 * of labels, numeric codes and unit strings that are scoped to that block.
 */
package app.game.data;

public final class QuestTexts {
    /**
     * Holds twelve entries and is public and not final, so other code can replace the whole array.
     */
    public static String[] taskNames = new String[]{"Nhi\u00ea\u0323m vu\u0323 chi\u0301nh", "Nhi\u00ea\u0323m vu\u0323 phu\u0323", "Nhi\u00ea\u0323m vu\u0323 phu\u0323 ba\u0309n", "Nhi\u00ea\u0323m vu\u0323 bang", "Nhi\u00ea\u0323m vu\u0323 qu\u00f4\u0301c gia", "Nhi\u00ea\u0323m vu\u0323 l\u00ea\u0303 h\u00f4\u0323i", "Nhi\u00ea\u0323m vu\u0323 pha\u0301i", "Nhi\u00ea\u0323m vu\u0323 cha\u0323y vo\u0300ng", "Nhi\u00ea\u0323m vu\u0323 gia t\u00f4\u0323c", "Nhi\u00ea\u0323m vu\u0323 hoa\u0323t \u0111\u00f4\u0323ng", "Cha\u0323y vo\u0300ng pha\u0301i", "Nhi\u00ea\u0323m vu\u0323 h\u0103\u0300ng nga\u0300y"};
    /**
     * This null initializer must stay above the static block. Static initialization runs top to
     * bottom, so the block's assignment lands after it. If the block came first, this null would
     * overwrite the five-entry array.
     */
    public static String[] taskStatusNames = null;

    static {
        // Eleven rows, each holding the same four values 10, 10, 3, 10.
        short[][] stateEntries = new short[][]{new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}, new short[]{10, 10, 3, 10}};
        // Holds 23 entries. Indices 2 and 9 hold identical text, so mapping a label back to an
        // index cannot tell those two apart.
        String[] actionLabels = new String[]{"No\u0301i chuy\u00ea\u0323n", "Sa\u0301t qua\u0301i", "Thu th\u00e2\u0323p", "G\u01b0\u0309i", "Ti\u0300m", "\u0110\u01b0a cho", "Pha\u0301 huy\u0309", "H\u00f4\u0323 t\u00f4\u0301ng", "Th\u0103ng c\u00e2\u0301p", "Thu th\u00e2\u0323p", "Thao ta\u0301c h\u00ea\u0323 th\u00f4\u0301ng", "Cha\u0323y th\u01b0\u01a1ng", "Nhi\u00ea\u0323m vu\u0323 ho\u0309i \u0111a\u0301p", "\u0110oa\u0300n \u0111\u00f4\u0323i h\u00f4\u0323 t\u00f4\u0301ng", "Ho\u0323c ki\u0303 n\u0103ng", "Ng\u00e2\u0303u nhi\u00ean sa\u0301t qua\u0301i", "Ti\u0301nh toa\u0301n thu th\u00e2\u0323p", "Bang sa\u0301t qua\u0301i", "Ti\u0301nh toa\u0301n thu th\u00e2\u0323p bang", "Gia t\u00f4\u0323c sa\u0301t qua\u0301i", "Gia t\u00f4\u0323c thu th\u00e2\u0323p", "Ti\u0300m t\u00f4\u0309 \u0111\u00f4\u0323i", "S\u01b0\u0323 ki\u00ea\u0323n \u0111a\u0323t \u0111\u01b0\u01a1\u0323c"};
        // Holds 28 entries, with no parallel code array alongside them.
        String[] descriptions = new String[]{"T\u0103ng \u0111i\u00ea\u0309m ki\u0303 n\u0103ng thi\u00ean t\u01b0", "T\u01b0\u0323 \u0111\u00f4\u0323ng chi\u00ea\u0301n \u0111\u00e2\u0301u", "H\u01b0\u01a1\u0301ng d\u00e2\u0303n nhi\u00ea\u0323m vu\u0323, NPC d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng", "Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t", "Ki\u00ea\u0309m tra hoa\u0323t \u0111\u00f4\u0323ng m\u01a1\u0301i", "Tra\u0323ng tha\u0301i t\u00f4\u0309 \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n", "Ba\u0301i s\u01b0", "Nh\u00e2\u0323p bang", "G\u01b0\u0309i th\u01b0", "K\u00eanh chat", "Trang bi\u0323", "Khoa\u0301 h\u00f4\u0300i sinh", "Di\u0323ch tra\u0323m", "S\u01b0\u0309a ch\u01b0\u0303a", "NPC tri\u0323 li\u00ea\u0323u", "Nh\u00e2\u0323n l\u00ea\u0303 kim", "\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", "Chi\u0309 d\u00e2\u0303n ch\u01b0\u0301c n\u0103ng ha\u0300ng \u0111\u00e2\u0301u gia\u0301", "Ch\u00ea\u0301 ta\u0323o 1 trang bi\u0323", "C\u01b0\u01a1\u0300ng hoa\u0301 m\u00f4\u0303i 1 trang bi\u0323", "S\u01b0\u0309 du\u0323ng kho", "S\u01b0\u0309 du\u0323ng v\u00e2\u0323t ph\u00e2\u0309m", "S\u01b0\u0309 du\u0323ng tinh ki\u00ea\u0323n", "Thi\u00ea\u0301t l\u00e2\u0323p s\u00f4\u0301 di \u0111\u00f4\u0323ng", "L\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", "Th\u0103ng c\u00e2\u0301p thu\u00e2\u0300n thu\u0301 thu\u00e2\u0323t", "Hoa\u0300n tha\u0300nh nhi\u00ea\u0323m vu\u0323 chi\u0309 \u0111i\u0323nh"};
        // buttonLabels, targetNames, hintTexts and groupNames hold 2, 4, 2 and 5 entries
        // respectively.
        String[] buttonLabels = new String[]{"M\u01a1\u0309", "Hoa\u0300n tha\u0300nh"};
        String[] targetNames = new String[]{"Nho\u0301m tinh linh", "NPC chi\u0309 \u0111i\u0323nh", "Ng\u01b0\u01a1\u0300i ch\u01a1i", "L\u00f4\u0303i"};
        String[] hintTexts = new String[]{"Ba\u0309n \u0111\u00f4\u0300 chi\u0309 \u0111i\u0323nh", "S\u00f4\u0301 li\u00ea\u0323u t\u01b0\u0323 \u0111i\u0323nh nghi\u0303a"};
        String[] groupNames = new String[]{"KH\u00f4ng", "Thu\u00f4\u0323c v\u00ea\u0300 ng\u01b0\u01a1\u0300i", "\u0110\u00f4\u0323i", "Bang pha\u0301i", "Qu\u00f4\u0301c ti\u0323ch"};
        // Holds 26 entries, the same count as GameLabels.statLabels.
        String[] statNames = new String[]{"Ti\u00ea\u0300n", "L\u00ea\u0303 kim", "Xu", "C\u00f4ng tra\u0323ng qu\u00f4\u0301c gia", "C\u00f4\u0301ng hi\u00ea\u0301n bang", "V\u00e2\u0323t ph\u00e2\u0309m", "Tinh linh", "BUFF", "Danh hi\u00ea\u0323u", "Kinh nghi\u00ea\u0323m", "V\u00f4\u0301n bang", "Danh vo\u0323ng", "Tu vi", "Nh\u00e2n duy\u00ean", "C\u00f4\u0301ng hi\u00ea\u0301n gia t\u00f4\u0323c", "V\u00f4\u0301n gia t\u00f4\u0323c", "\u0110a\u0300o ly\u0301", "Tha\u0300nh t\u01b0\u0323u", "C\u01b0\u01a1\u0300ng hoa\u0301", "Ng\u00e2n phi\u00ea\u0301u", "Ph\u00f4\u0300n vinh", "Tinh l\u01b0\u0323c", "Nghi\u0303a hi\u00ea\u0323p", "\u0110i\u1ec3m PK", "\u0110i\u00ea\u0309m chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng", "Nho\u0301m r\u01a1i"};
        // Every code is at most 10, which is below the lengths of statNames (26) and rewardUnits
        // (20). So each code indexes both arrays; code 4, for example, selects the fifth entry of
        // each.
        byte[] rewardCodes = new byte[]{0, 1, 3, 4, 9, 10};
        // Holds 20 entries, six fewer than statNames. Slots 8 and 15 to 19 are empty strings.
        String[] rewardUnits = new String[]{"\u0110\u00f4\u0300ng", "Ba\u0323c la\u0301", "Ba\u0323c xu", "\u0110i\u00ea\u0309m", "\u0110i\u00ea\u0309m", "Ca\u0301i", "Ca\u0301i", "Ca\u0301i", "", "\u0110i\u00ea\u0309m", "\u0110i\u00ea\u0309m", "\u0110i\u00ea\u0309m", "\u0110i\u00ea\u0309m", "\u0110i\u00ea\u0309m", "\u0110i\u00ea\u0309m", "", "", "", "", ""};
        // Holds five entries, assigned here rather than at the declaration. Indices 0 to 4 are
        // valid once class initialization has finished.
        taskStatusNames = new String[]{"Ch\u01b0a xong", "Hoa\u0300n tha\u0300nh", "\u0110a\u0303 n\u00f4\u0323p", "Th\u00e2\u0301t ba\u0323i", "Huy\u0309"};
    }
}
