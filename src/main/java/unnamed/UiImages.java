package unnamed;

import javax.microedition.lcdui.Image;

/** Outfit images (plain and glowing, eight slots) and the full-set badge, loaded while an outfit is active. */
public final class UiImages {
    public static Image fullBadge;
    public static Image[] glowOutfits = new Image[8];
    public static Image[] outfits = new Image[8];
}
