package unnamed;

/** A message dialog waiting for the player's answer: its text, type (the reply code) and arguments. */
public class Dialog {
    public String text;
    public int type;
    public int value;
    public int arg1;
    public int arg2;
    public byte arg3;
    public int count;
    public byte kind;
    public int targetId;

    public Dialog(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }
}
