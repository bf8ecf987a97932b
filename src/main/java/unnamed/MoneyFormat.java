package unnamed;

/** Money text (copper) for fees. */
public final class MoneyFormat {
    public static String format(long copper) {
        return Clock.format(copper);
    }
}
