package unnamed;

/** Map tiles are Config.tileSize pixels square; a tile's pixel position is its centre. */
public final class TileCoder {
    public static int tileToPixelX(int tileX) {
        return tileX * Config.tileSize + (Config.tileSize >> 1);
    }

    public static int tileToPixelY(int tileY) {
        return tileY * Config.tileSize + (Config.tileSize >> 1);
    }
}
