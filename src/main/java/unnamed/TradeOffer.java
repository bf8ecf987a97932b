package unnamed;

import java.util.Hashtable;

/**
 * The running trade with another player: the partner, six slots of own offered items (with the
 * bag slot each came from and its icon), six slots of the partner's items and the money offered.
 * myItems and items are the same array as ownItems, partnerItems the same as theirItems.
 */
public class TradeOffer {
    public GameSession session;
    public String partnerName = "";
    public short partnerLevel;
    public int partnerId;
    public long ownerId;
    public final Item3[] ownItems = new Item3[6];
    public final Item3[] myItems = ownItems;
    public final Item3[] items = ownItems;
    public final byte[] ownSlots = new byte[6];
    public final Hashtable ownIcons = new Hashtable();
    public final Item3[] theirItems = new Item3[6];
    public final Item3[] partnerItems = theirItems;

    public TradeOffer(GameSession session) {
        this.session = session;
    }

    public void addTheirItem(Item3 item, byte slot) {
        this.theirItems[slot] = item;
    }

    /** Takes the own item in trade slot back into the bag it came from. */
    public void add(byte slot) {
        if (slot < 0 || slot >= 6 || this.ownItems[slot] == null) {
            return;
        }
        restore(slot);
        this.ownItems[slot] = null;
    }

    /** The bag item keeps its size while it is offered (the bag's grid only marks what is offered): only a slot that no longer holds it gets it back. */
    private void restore(int i) {
        Item3 item = this.ownItems[i];
        Inventory inventory = this.session.inventory2;
        Item3 held = inventory.getItem(item.type, this.ownSlots[i]);
        if (held == null || held.id != item.id) {
            inventory.putItem(item, this.ownSlots[i]);
        }
    }

    /** Returns every own offered item to the bag (a trade that failed). */
    public void restoreItems() {
        for (int i = 0; i < 6; i++) {
            if (this.ownItems[i] != null) {
                restore(i);
            }
        }
    }

    /** Empties both sides and the money offered. */
    public void clear() {
        for (int i = 0; i < 6; i++) {
            this.ownItems[i] = null;
            this.theirItems[i] = null;
            this.ownSlots[i] = -1;
        }
        this.ownIcons.clear();
        this.ownerId = 0;
    }
}
