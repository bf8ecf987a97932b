package unnamed;

/** Bit tests on actor flag bytes; lookCommand is the look-refresh request LookUpdater sends. */
public final class BitFlags {
    public static int lookCommand = 1;

    public static boolean has(int bit, int flags) {
        return (flags >> bit & 1) != 0;
    }
}
