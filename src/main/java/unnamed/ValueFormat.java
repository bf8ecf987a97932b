package unnamed;

/** Texts of money (copper) and premium currency amounts (0 ingots, 1 coupons). */
public final class ValueFormat {
    public static String formatMoney(long copper) {
        return Clock.format(copper);
    }

    public static String formatCurrency(int amount, int currency) {
        return Clock.format(amount, currency);
    }
}
