package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen text box of the character screen. Mode 0 asks for a character name (renaming or
 * creating), mode 1 for the password that confirms deleting the selected character. OK sends the
 * delete (22) or rename (303) request, or keeps the new character's name; both commands go back to
 * the game canvas.
 */
public class InputDialog extends TextBox implements CommandListener {
    public CharacterScreen owner;
    public boolean renaming;
    public byte mode;
    private final Command ok = new Command("\u0110\u00f4\u0300ng y\u0301", Command.OK, 1);
    private final Command back = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.BACK, 2);

    public InputDialog(CharacterScreen owner, String text, boolean renaming, byte mode, String title) {
        super(title, text == null ? "" : text, 16, mode == 1 ? TextField.PASSWORD : TextField.ANY);
        this.owner = owner;
        this.renaming = renaming;
        this.mode = mode;
        addCommand(ok);
        addCommand(back);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == ok) {
            String s = getString();
            if (mode == 1) {
                SkillData ch = owner.getSelectedCharacter();
                if (ch != null) CharacterScreen.forwardSendDelete(owner, ch.id, s);
            } else if (renaming) {
                // the list's rename option: the new name goes to the server (303) for the selected character, and mode 9 waits for its reply
                SkillData ch = owner.getSelectedCharacter();
                if (ch != null) {
                    owner.setMode((byte) 9, (byte) 7);
                    owner.world.send_text(s, ch.id);
                }
            } else {
                owner.characterName = s; // the name of the character being created (mode 8)
            }
        }
        owner.returnToMap();
    }
}
