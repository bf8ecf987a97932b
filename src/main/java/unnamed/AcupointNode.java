package unnamed;

/**
 * A meridian point with its cost per studied level; special points need all points before them
 * (or a golden needle) instead of a listed one.
 */
public class AcupointNode extends MeridianNode {
    public int[] costs = new int[0];
    public boolean special;
}
