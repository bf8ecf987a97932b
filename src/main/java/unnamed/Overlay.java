package unnamed;

/** What the session draws over the map (no content of its own yet). */
public class Overlay {
}
