package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A mail of the mailbox list: id, kind, title and text, and its flags (read/hidden, locked,
 * marked/signed, selected, owned, has an attachment, waiting for its body). The list icons are
 * cut from /ui/email_icon.png (8x8 each: attachment, mark, lock).
 */
public class Record {
    public static Image attachmentIcon;
    public static Image flagIcon;
    public static Image markedIcon;
    public static Image lockIcon;
    public static Image lockedIcon;

    static {
        try {
            Image sheet = Image.createImage("/ui/email_icon.png");
            attachmentIcon = Image.createImage(sheet, 0, 0, 8, 8, 0);
            flagIcon = markedIcon = Image.createImage(sheet, 8, 0, 8, 8, 0);
            lockIcon = lockedIcon = Image.createImage(sheet, 16, 0, 8, 8, 0);
        } catch (Exception e) {
            attachmentIcon = flagIcon = markedIcon = lockIcon = lockedIcon = Image.createImage(8, 8);
        }
    }

    public int id;
    public byte kind;
    public String title = "";
    public String text = "";
    public String label = "";
    public boolean hidden;
    public boolean locked;
    public boolean owned;
    public boolean selected;
    public boolean signed;
    public boolean pending;
    public boolean hasAttachment;
}
