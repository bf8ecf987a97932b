/*
 * Builds a MIDP form from a server packet of text labels, multiple and exclusive choice groups,
 * and text fields, then answers the request when the user picks OK or Cancel. load reads the
 * request id, flag bits, command labels, items and a trailing list of default bytes. commandAction
 * serializes each group's selections and each non-empty text field into a reply buffer. The flag
 * byte decides, for each command, whether the reply is sent through the host session and which bit
 * goes with it; after a completed OK or Cancel the host returns to the menu.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class OptionsForm extends Form implements CommandListener
{

    /**
     * Read from the packet and passed back unchanged in sendResponse.
     */
    private short requestId = 0;

    /**
     * Bytes read after the items and written back unchanged at the end of every reply.
     */
    private byte[] defaultValues;

    private Command okCommand;

    private Command cancelCommand;

    private StringItem label;

    /**
     * All three tables key their items by the decimal string of the item's int id, which is parsed
     * back to an int when the reply is written.
     */
    private Hashtable textFields = new Hashtable();

    private Hashtable multiChoiceGroups = new Hashtable();

    private Hashtable singleChoiceGroups = new Hashtable();

    int pendingIndex;

    int pendingCount;

    private PacketBuffer reply = new PacketBuffer();

    private GameSession host;

    private String okLabel;

    private String cancelLabel;

    /**
     * Bit 0 and bit 1 are the last sendResponse argument for OK and for Cancel; bit 2 and bit 3
     * decide whether OK and Cancel send at all. For example, flags 5 sends on OK with argument 1
     * and sends nothing on Cancel.
     */
    private byte flags;

    /**
     * load must run before the commands are added because it creates them; a command whose label
     * is empty is created but never shown.
     */
    public OptionsForm(String title, PacketBuffer data, GameSession host) {
        super(title);
        this.host = host;
        this.load(data);
        if (!StringUtil.isEmpty(this.okLabel)) {
            this.addCommand(this.okCommand);
        }
        if (!StringUtil.isEmpty(this.cancelLabel)) {
            this.addCommand(this.cancelCommand);
        }
        this.setCommandListener(this);
    }

    private void load(PacketBuffer pb)
    {
        this.requestId = pb.readShort();
        this.flags = pb.readByte();
        this.okLabel = pb.readString();
        // Type 4 is Command.OK and type 3 is Command.CANCEL, with priorities 0 and 1.
        this.okCommand = new Command(this.okLabel, 4, 0);
        this.cancelLabel = pb.readString();
        this.cancelCommand = new Command(this.cancelLabel, 3, 1);
        byte elementCount = pb.readByte();
        for (byte i = 0; i < elementCount; i = (byte)(i + 1)) {
            byte elementType;
            if ((elementType = pb.readByte()) == 0) {
                // Type 0 adds read-only text; only the last such item stays referenced by label.
                this.label = new StringItem(" ", pb.readString());
                this.append(this.label);
                continue;
            }
            if (elementType == 1) {
                int key = pb.readInt();
                String lbl = pb.readString();
                byte optionCount = pb.readByte();
                String[] options = new String[optionCount];
                for (byte j = 0; j < optionCount; j = (byte)(j + 1))
                    options[j] = pb.readString();
                // Choice type 2 is ChoiceGroup.MULTIPLE; below, type 1 is EXCLUSIVE.
                ChoiceGroup cg = new ChoiceGroup(lbl, 2, options, null);
                this.multiChoiceGroups.put(String.valueOf(key), cg);
                this.append(cg);
                continue;
            }
            if (elementType == 2) {
                int key = pb.readInt();
                String lbl = pb.readString();
                byte optionCount = pb.readByte();
                String[] options = new String[optionCount];
                for (byte j = 0; j < optionCount; j = (byte)(j + 1))
                    options[j] = pb.readString();
                ChoiceGroup cg = new ChoiceGroup(lbl, 1, options, null);
                this.singleChoiceGroups.put(String.valueOf(key), cg);
                this.append(cg);
                continue;
            }
            if (elementType == 3) {
                int key = pb.readInt();
                String lbl = pb.readString();
                int inputMode = pb.readInt();
                String defaultText = pb.readString();
                byte maxLength = pb.readByte();
                // inputMode is used as the TextField constraints and maxLength as its maximum
                // size, both exactly as sent.
                TextField tf = new TextField(lbl, defaultText, maxLength, inputMode);
                this.textFields.put(String.valueOf(key), tf);
                this.append(tf);
            }
        }

        byte defaultCount = pb.readByte();
        this.defaultValues = new byte[defaultCount];
        for (byte i = 0; i < defaultCount; i = (byte)(i + 1))
            this.defaultValues[i] = pb.readByte();
    }

    public final void commandAction(Command command, Displayable disp)
    {
        // Any other command is ignored; the buffer is cleared so that each press builds a fresh
        // reply beginning with 1 for OK or 0 for Cancel.
        if ((command == this.okCommand) || (command == this.cancelCommand)) {
            this.reply.reset();
            if (command == this.okCommand)
                this.reply.writeByte((byte)1);
            else if (command == this.cancelCommand) {
                this.reply.writeByte((byte)0);
            }
            // The entry count leaves out empty text fields because they are never written: with 2
            // groups and 3 fields, one of them empty, the count is 4.
            int emptyCount = 0;
            for (Enumeration e = this.textFields.elements(); e.hasMoreElements();) {
                if (((TextField)e.nextElement()).getString().equals("")) {
                    emptyCount++;
                }
            }
            this.reply.writeByte((byte)(this.multiChoiceGroups.size() + this.singleChoiceGroups.size() + this.textFields
                    .size() - emptyCount));
            if (this.multiChoiceGroups.size() > 0) {
                // Entries follow Hashtable enumeration order, not form order, so each one carries
                // a type tag and its key; tag 1 is followed by the number of selected indices and
                // then each index.
                Enumeration keys = this.multiChoiceGroups.keys();
                while (keys.hasMoreElements()) {
                    String key;
                    ChoiceGroup cg = (ChoiceGroup)this.multiChoiceGroups.get(key = (String)keys.nextElement());
                    this.reply.writeByte((byte)1);
                    this.reply.writeInt(Integer.parseInt(key));
                    boolean[] selFlags = new boolean[cg.size()];
                    cg.getSelectedFlags(selFlags);
                    int selCount = 0;
                    for (int i = 0; i < selFlags.length; i++) {
                        if (selFlags[i]) {
                            selCount++;
                        }
                    }
                    this.reply.writeInt(selCount);
                    for (int i = 0; i < selFlags.length; i++)
                        if (selFlags[i])
                            this.reply.writeInt(i);
                }
            }
            if (this.singleChoiceGroups.size() > 0) {
                Enumeration keys = this.singleChoiceGroups.keys();
                while (keys.hasMoreElements()) {
                    String key;
                    ChoiceGroup cg = (ChoiceGroup)this.singleChoiceGroups.get(key = (String)keys.nextElement());
                    // Tag 2 carries the single selected index.
                    this.reply.writeByte((byte)2);
                    this.reply.writeInt(Integer.parseInt(key));
                    this.reply.writeInt(cg.getSelectedIndex());
                }
            }
            if (this.textFields.size() > 0) {
                Enumeration keys = this.textFields.keys();
                while (keys.hasMoreElements()) {
                    String key;
                    TextField tf = (TextField)this.textFields.get(key = (String)keys.nextElement());
                    // An empty field blocks OK with an alert and returns before anything is sent
                    // or the menu is left; on Cancel the field is simply skipped.
                    if (tf.getString().equals("")) {
                        if (command == this.okCommand) {
                            this.host.gameData.showAlert("B\u0103\u0301t bu\u00f4\u0323c nh\u00e2\u0323p!", 2500);
                            return;
                        }
                        continue;
                    }
                    // Tag 3 carries the typed text.
                    this.reply.writeByte((byte)3);
                    this.reply.writeInt(Integer.parseInt(key));
                    this.reply.writeString(tf.getString());
                }
            }

            this.reply.writeByte((byte)this.defaultValues.length);
            for (byte i = 0; i < this.defaultValues.length; i = (byte)(i + 1))
                this.reply.writeByte(this.defaultValues[i]);
            if (command == this.okCommand) {
                // Bit 2 gates sending on OK and bit 0 is passed along; the menu is restored even
                // when nothing is sent.
                if ((this.flags >> 2 & 0x1) == 1) {
                    this.host.sendResponse(this.requestId, this.reply.toByteArray(),
                            this.flags & 0x1);
                }
                this.host.gameData.returnToMenu();
            } else if (command == this.cancelCommand) {
                // Cancel uses bit 3 as its gate and passes bit 1 as the value.
                if ((this.flags >> 3 & 0x1) == 1) {
                    this.host.sendResponse(this.requestId, this.reply.toByteArray(),
                            this.flags >> 1 & 0x1);
                }
                this.host.gameData.returnToMenu();
            }
        }
    }
}
