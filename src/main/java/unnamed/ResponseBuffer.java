package unnamed;

import java.util.Vector;

/**
 * A list of action states read from a packet (a byte count, then each ActionState); also reused to
 * collect the targets a slot's action is aimed at.
 */
public class ResponseBuffer {
    public byte kind;
    public Vector entries = new Vector();

    public ResponseBuffer(byte kind) {
        this.kind = kind;
    }

    public void clear() {
        this.entries.removeAllElements();
    }

    public void parse(PacketBuffer reader) {
        this.entries.removeAllElements();
        int count = reader.readByte();
        for (int i = 0; i < count; i++) {
            ActionState state = new ActionState();
            state.read(reader);
            this.entries.addElement(state);
        }
    }

    /** The action at index, or null when there is none. */
    public ActionState getAction(byte index) {
        return index >= 0 && index < this.entries.size() ? (ActionState) this.entries.elementAt(index) : null;
    }
}
