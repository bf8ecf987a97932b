package unnamed;

/** Feature (skill slot id) switches the server may turn off; true = refused. */
public final class FeatureConfig {
    public static boolean[] disabled = new boolean[1024];
}
