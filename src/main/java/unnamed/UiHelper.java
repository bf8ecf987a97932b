package unnamed;

/** Helper object held in Config.uiHelper (no members are read yet). */
public final class UiHelper {
}
