package unnamed;

/**
 * An item grid of the store layout (kind 13): the mall's goods (GameSession.cards) or the bag
 * beside them, with a detail text kept per slot. The mall's keys (GameScreen.handleShopKeys) ask
 * the focused grid for its slot and good.
 */
public class ShopPanel extends Editor {
    public String[] details = new String[0];

    public void setItems(Object[] items) {
        super.setItems(items);
        this.details = new String[this.slots.length];
    }

    public final byte getSelectedIndex() {
        return this.cursor;
    }

    /** The chosen good, or null where the slot holds none of the mall's goods (the bag grid). */
    public final ShopItem getSelectedItem() {
        Item3 item = getItem();
        return item instanceof ShopItem ? (ShopItem) item : null;
    }
}
