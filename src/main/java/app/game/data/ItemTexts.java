package app.game.data;

/** Names of the item categories, by category index. */
public final class ItemTexts {
    public static Object[] categoryNames = {"Trang bi\u0323", "D\u01b0\u01a1\u0323c ph\u00e2\u0309m", "Nguy\u00ean li\u00ea\u0323u", "Nhi\u00ea\u0323m vu\u0323", "Ba\u0309o tha\u0323ch", "Kha\u0301c"};
}
