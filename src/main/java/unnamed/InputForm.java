/*
 * Builds one MIDP input form whose fields, commands and submit behaviour are chosen by an integer
 * form type, then turns the user's entries into calls on the shared GameScreen controller and its
 * gameState. A constructor lays out text fields and choice groups for its type and registers this
 * object as command listener. commandAction later reads and trims every field, validates by form
 * type, writes results into controller or gameState fields or sends requests, and on success
 * usually ends with returnToMenu. In the filter form, itemStateChanged adds and removes nested
 * category groups and tracks them in categoryDepth, which commandAction reads back.
 */
package unnamed;

import app.game.data.Actions;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Serves as the listener for its own form commands, for the item command on the recent-names popup
 * and for item state changes. Every handler branches on formType, so a form type must use the same
 * number in the constructor and in each handler.
 */
public final class InputForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener {

    /**
     * Selects the layout in the constructors and the branch in every handler. A number matched by
     * no case gives a form with no input items and only the confirm and back commands.
     */
    private int formType = 0;

    /**
     * The six text fields are filled per form type and any may stay null. commandAction reads a
     * null field as "", and checkEmpty treats a null field as filled.
     */
    private TextField firstField;

    private TextField secondField;

    private TextField thirdField;

    private TextField fourthField;

    private TextField fifthField;

    private TextField sixthField;

    /**
     * Default submit command. Several form types replace it with another OK command before it is
     * added, and commandAction matches by identity against whatever instance this field holds at
     * that moment.
     */
    private Command confirmCommand = new Command("G\u01b0\u0309i", Command.OK, 0);

    private Command backCommand = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.CANCEL, 1);

    /**
     * Shared by all instances. A send from chat mode 6 stores 1 or 0 here from its checkbox, and
     * the next mode 6 form pre-checks that checkbox when the value is 1.
     */
    public static byte speakerSetting = 0;

    /**
     * Kiểm tra chuỗi chỉ gồm các ký tự trong allowedChars (chữ thường a-z và số 0-9)
     * */
    private boolean isAllowedChars(final String string) {
        // res is never changed, so the method returns true once every character has found a match,
        // and an empty string yields true.
        boolean res = true ;
        String str ;
        int i2 ;
        for (int i = 0; i < string.length() ; i++) {

            // Each character becomes a one-character String so it can be compared with equals
            // against the String entries of allowedChars. This costs a linear scan of up to 36
            // entries per character.
            str = string.substring(i,i+1) ;
            i2 = 0 ;
            for (int j=0 ; j < this.allowedChars.length ; j++) {
                if (str.equals(this.allowedChars[j])) {
                    i2 = 1 ;
                    break ;
                }
            }
            // The first character with no match ends the check with false, e.g. "ab_c" fails at
            // the underscore. Callers lowercase first, so "Abc1" passes.
            if (i2 == 0) {
                return false ;
            }
        }
        return res ;
    }

    /**
     * Holds the duration popup in the price form (15), the quality popup in the filter form (9),
     * or the speaker checkbox in chat mode 6.
     */
    private ChoiceGroup firstChoice;

    private ChoiceGroup availabilityChoice;

    /**
     * In the filter form categoryChoice sits at form index 5. subcategoryChoice, itemChoice and
     * detailChoice are appended after it at indices 6, 7 and 8 as the user drills down, and
     * removeItemsFrom sets them back to null.
     */
    private ChoiceGroup categoryChoice;

    private ChoiceGroup subcategoryChoice;

    private ChoiceGroup itemChoice;

    private ChoiceGroup detailChoice;

    /**
     * Popup of names from AudioPlayer.getRecentNames. It exists only in chat type 1, and only when
     * that list is non-null.
     */
    private ChoiceGroup friendChoice;

    private final GameScreen controller;

    /**
     * When true, leaving a type 1 chat form by back or by a successful send also calls
     * setScreen((short) 10, true) after returnToMenu.
     */
    private boolean returnOnBack;

    /**
     * The chat mode from the constructor's mode argument. It indexes Actions.channelNames for the
     * message label. 1 adds a recipient field and sends with channel byte 1, 6 adds the speaker
     * checkbox, and any other value is passed on as the channel byte itself.
     */
    private byte subMode;

    // Chỉ số 0: phân loại chính; các mục con lấy theo chỉ số đã chọn; từ 33 trở đi: loại giáp của "Phòng cụ"
    private final String[][] categoryOptions = {
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Trang bi\u0323",
                    "D\u01b0\u01a1\u0323c ph\u00e2\u0309m", "Nguy\u00ean li\u00ea\u0323u", "Nhi\u00ea\u0323m vu\u0323",
                    "Ba\u0301u v\u00e2\u0323t"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Vu\u0303 khi\u0301", "Pho\u0300ng cu\u0323",
                    "Trang s\u01b0\u0301c"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "D\u01b0\u01a1\u0323c thuy\u0309",
                    "D\u01b0\u01a1\u0323c t\u00ea\u0303"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Va\u0309i", "Da", "S\u0103\u0301t", "M\u00f4\u0323c",
                    "C\u01b0\u01a1\u0300ng hoa\u0301 v\u00e2\u0323t li\u00ea\u0323u",
                    "Nguy\u00ean li\u00ea\u0323u ba\u0309o tha\u0323ch",
                    "V\u00e2\u0323t li\u00ea\u0323u \u0111\u0103\u0323c bi\u00ea\u0323t"},
            null,
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Thu\u0301 c\u01b0\u01a1\u0303i", "Ba\u0309o tha\u0323ch",
                    "Cu\u00f4\u0301n tru\u0323c nh\u00e2\u0323p ma", "Phu\u0300 ki\u0303 n\u0103ng", "Th\u01a1\u0300i trang",
                    "Ba\u0309n ve\u0303", "Bao pha\u0301p ba\u0309o", "\u0110a\u0301 ki\u0303 n\u0103ng pha\u0301p ba\u0309o",
                    "Kha\u0301c"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "\u0110ao", "Ki\u00ea\u0301m", "Ri\u0300u",
                    "Pha\u0301p ki\u00ea\u0301m", "Qua\u0323t l\u00f4ng", "Pha\u0301p tr\u01b0\u01a1\u0323ng"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Mu\u0303", "A\u0301o tr\u00ean", "Qu\u00e2\u0300n",
                    "Gi\u00e2\u0300y", "H\u00f4\u0323 uy\u00ea\u0309n", "Y\u00eau \u0111a\u0301i", "Vai", "Phi phong"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Nh\u00e2\u0303n", "Trang s\u01b0\u0301c"},
            null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null,
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da",
                    "Gia\u0301p n\u0103\u0323ng"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da",
                    "Gia\u0301p n\u0103\u0323ng"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da",
                    "Gia\u0301p n\u0103\u0323ng"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da",
                    "Gia\u0301p n\u0103\u0323ng"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da",
                    "Gia\u0301p n\u0103\u0323ng"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da",
                    "Gia\u0301p n\u0103\u0323ng"},
            {"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da",
                    "Gia\u0301p n\u0103\u0323ng"},
            null, null, null, null, null, null, null, null };

    /**
     * Labels for availabilityChoice. Index 0 makes the filter submit clear gameState.dirty3, and
     * index 1 sets it.
     */
    private final String[] scopeOptions = {"Toa\u0300n b\u00f4\u0323", "\u0110u\u0301ng"};

    /**
     * Popup labels for the price form. The chosen label text, not its index, is stored in
     * itemIndex2[6].
     */
    public static final String[] durationLabels = {"12h", "24h", "48h"};

    /**
     * Parallel to durationLabels: 12h, 24h and 48h give 43200, 86400 and 172800 seconds. Both
     * arrays must keep the same length and order for an index to mean the same duration in each.
     */
    public static final int[] durationSeconds = {3600 * 12, 3600 * 24, 3600 * 48};
/**
 * Các ký tự được chấp nhận
 * */
    private String[] allowedChars = { "a", "b","c","d","e","f","g","h","i","j","k","l","m","n","o",
    "p","q","r","s","t","u","v","w","x","y","z","0","1","2","3","4","5","6","7","8","9"};

    /**
     * Static, so every form shares one instance. It is attached only to friendChoice, and
     * commandAction(Command, Item) recognises it by identity.
     */
    private static final Command itemConfirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.ITEM, 1);

    /**
     * Chat-only commands, added instead of confirmCommand for form types 1 and 2. Because all
     * three have type CANCEL, commandAction tells them apart by identity, not by command type.
     */
    private Command emoteCommand = new Command("Bi\u00ea\u0309u ca\u0309m", Command.CANCEL, 1);
    private Command inventoryCommand = new Command("Tu\u0301 trang", Command.CANCEL, 1);
    private Command sendCommand = new Command("G\u01b0\u0309i", Command.CANCEL, 0);

    /**
     * Counts how many nested filter groups the user has actually changed: 0 after a top-level
     * change, then 1, 2 or 3 after changing the subcategory, item or detail group. A group that
     * was appended but never changed does not raise it, so commandAction does not record that
     * group's default selection.
     */
    private int categoryDepth;

    /**
     * Builds the forms that need item-state events: the price form (15), the filter form (9) and
     * the two forms that split one amount over two numeric fields (22, 28).
     */
    public InputForm(final String title, final GameScreen controller, final int formType) {

        super(title);

        this.controller = controller;
        this.formType = formType;

        switch (formType) {

            case 15: {
                // Each price is split into two numeric fields, and submit computes the first times
                // 100 plus the second. Limits of 4 and 2 digits keep 9999 * 100 + 99 well inside
                // int. thirdField is not created here, and its itemIndex2 slot is always "0".
                this.firstField = new TextField("Gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m (Va\u0300ng)", "", 4, TextField.NUMERIC);
                this.secondField = new TextField("Gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m (Ba\u0323c)", "", 2, TextField.NUMERIC);
                this.fourthField = new TextField("M\u00f4\u0323t gia\u0301 (Va\u0300ng)", "", 4, TextField.NUMERIC);
                this.fifthField = new TextField("M\u00f4\u0323t gia\u0301 (Ba\u0323c)", "", 2, TextField.NUMERIC);
                this.sixthField = new TextField("S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "", 2, TextField.NUMERIC);
                // Reuses durationLabels, so a popup index lines up with durationSeconds.
                this.firstChoice = new ChoiceGroup("Th\u01a1\u0300i gian", ChoiceGroup.POPUP, durationLabels,
                        null);
                append(this.firstField);
                append(this.secondField);
                append(this.fourthField);
                append(this.fifthField);
                append(this.sixthField);
                append(this.firstChoice);

                break;
            }
            case 9: {

                // The name field allows 7 characters and the two level fields 3 digits each. On
                // submit the levels are limited to 60, with the maximum not below the minimum.
                this.firstField = new TextField("T\u00ean:", "", 7, TextField.ANY);
                this.secondField = new TextField("C\u00e2\u0301p nho\u0309 nh\u00e2\u0301t", "", 3, TextField.NUMERIC);
                this.thirdField = new TextField("C\u00e2\u0301p cao nh\u00e2\u0301t", "", 3, TextField.NUMERIC);
                this.firstChoice = new ChoiceGroup("Ch\u00e2\u0301t l\u01b0\u01a1\u0323ng", ChoiceGroup.POPUP,
                        Actions.qualityNames, null);

                this.availabilityChoice = new ChoiceGroup("Kha\u0309 du\u0323ng", ChoiceGroup.POPUP,
                        this.scopeOptions, null);
                // Items are appended in a fixed order that puts categoryChoice at index 5.
                // removeItemsFrom depends on that order to delete the nested groups at indices 6
                // to 8.
                this.categoryChoice = new ChoiceGroup("Ph\u00e2n loa\u0323i", ChoiceGroup.POPUP,
                        this.categoryOptions[0], null);
                append(this.firstField);
                append(this.secondField);
                append(this.thirdField);
                append(this.firstChoice);

                append(this.availabilityChoice);

                append(this.categoryChoice);
            }
                break;
            case 22: {
                // The first field allows six digits and the second two. Submit combines them as
                // first * 100 + second.
                this.firstField = new TextField("Va\u0323ng:", "", 6, TextField.NUMERIC);
                this.secondField = new TextField("Ba\u0323c:", "", 2, TextField.NUMERIC);
                append(this.firstField);
                append(this.secondField);
                // The replacement happens before the addCommand call after the switch, so the
                // relabelled command is both the one shown and the one commandAction compares
                // against.
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);

                break;
            }
            case 28: {
                this.firstField = new TextField("Va\u0323ng:", "", 6, TextField.NUMERIC);
                this.secondField = new TextField("Ba\u0323c:", "", 2, TextField.NUMERIC);
                append(this.firstField);
                append(this.secondField);
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);

                break;
            }
            default:
                break;
        }

        // Runs after the switch so that any confirmCommand replaced above is the instance added.
        this.addCommand(this.confirmCommand);
        this.addCommand(this.backCommand);
        // Only this constructor registers the item state listener, which the filter form needs for
        // its category cascade.
        this.setItemStateListener(this);

        this.setCommandListener(this);
        this.controller.soundOn = false;

    }

    /**
     * Builds the text-entry forms under a fixed prompt title that some cases change with setTitle.
     * defaultText is used only by the chat recipient fields, and mode is kept as subMode.
     */
    public InputForm(final int formType, final boolean returnOnBack, final String defaultText, final GameScreen controller,
            final int mode) {

        super("Nh\u00e2\u0323p");

        this.formType = formType;
        this.controller = controller;
        this.returnOnBack = returnOnBack;
        this.subMode = (byte) mode;

        switch (this.formType) {

            case 1:
                {

                    // A saved draft in GameScreen.commandLog takes priority. When none is stored,
                    // the channel name from gameState pre-fills the message.
                    String text = StringUtil.isEmpty(GameScreen.commandLog)
                        ? this.controller.gameState.channelName : GameScreen.commandLog;

                    // Cut to 50 characters because the message field is created with maximum size
                    // 50, and a MIDP TextField rejects initial text longer than its maximum.
                    if (text.length() > 50) {
                        text = text.substring(0, 50);
                    }

                    // mode indexes Actions.channelNames directly, so it must be a valid index into
                    // that array.
                    String str = Actions.channelNames[mode] + ":";

                    if (mode == 1) {
                        this.firstField = new TextField("G\u01b0\u0309i cho:", defaultText, 6, TextField.ANY);
                        this.secondField = new TextField(str, text, 50, TextField.ANY);
                        append(this.firstField);
                        append(this.secondField);
                    } else if (mode == 6) {
                        this.secondField = new TextField(str, text, 50, TextField.ANY);
                        this.firstChoice = new ChoiceGroup("Cho\u0323n loa", ChoiceGroup.MULTIPLE,
                            new String[] {"S\u01b0\u0309 du\u0323ng loa nho\u0309"}, null);
                        // Restores the choice made at the last mode 6 send by pre-checking the
                        // single checkbox when speakerSetting is 1.
                        this.firstChoice.setSelectedIndex(0, speakerSetting == 1);
                        append(this.secondField);
                        append(this.firstChoice);
                    } else {
                        this.secondField = new TextField(str, text, 50, TextField.ANY);
                        append(this.secondField);
                    }

                    // A null result means no popup. Otherwise the popup carries
                    // itemConfirmCommand, whose handler copies the chosen name into secondField.
                    String[] friends = AudioPlayer.getInstance().getRecentNames();

                    if (friends != null) {

                        this.friendChoice = new ChoiceGroup("G\u01b0\u0309i g\u00e2\u0300n \u0111\u00e2y",
                            ChoiceGroup.POPUP, friends, null);
                        this.friendChoice.addCommand(itemConfirmCommand);
                        this.friendChoice.setItemCommandListener(this);
                        append(this.friendChoice);
                    }

                }
                break;

            case 2:
                {
                    String text = GameScreen.commandLog;

                    if (text.length() > 50) {
                        text = text.substring(0, 50);
                    }

                    // The recipient is shown but not editable, so this form always sends to the
                    // target passed in as defaultText.
                    this.firstField = new TextField("G\u01b0\u0309i cho:", defaultText, 6, TextField.UNEDITABLE);
                    this.secondField = new TextField("Nh\u00e2\u0323p tin:", text, 50, TextField.ANY);
                    append(this.firstField);
                    append(this.secondField);
                }
                break;

            case 8:

                // The three fields are pre-filled from controller.nameText, characterName and
                // bodyText. The confirm handler writes these values back, so a reopened form shows
                // the last submitted values.
                this.firstField = new TextField("Ti\u00eau \u0111\u00ea\u0300:", controller.nameText, 60, TextField.ANY);
                this.secondField = new TextField("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:", controller.characterName, 12, TextField.ANY);
                this.thirdField = new TextField("N\u00f4\u0323i dung:", controller.bodyText, 150, TextField.ANY);
                append(this.firstField);
                append(this.secondField);
                append(this.thirdField);
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);

                break;

            case 3:
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng t\u00f4\u0309 \u0111\u00f4\u0323i:",
                        null, 12, TextField.ANY);
                append(this.firstField);

                break;

            case 20 :
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i", "", 20, TextField.ANY);
                append(this.firstField);
                break;
            case 5:
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i mu\u00f4\u0301n th\u00eam:",
                        null, 12, TextField.ANY);
                append(this.firstField);
                break;
            case 6:
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i mu\u00f4\u0301n th\u00eam va\u0300o danh sa\u0301ch \u0111en:",
                        null, 12, TextField.ANY);
                append(this.firstField);
                break;

            case 16 : {
                setTitle("\u0110\u0103ng ky\u0301");
                StringItem item = new StringItem("Thuy\u00ea\u0301t minh:",
                        "Nh\u00e2\u0323p th\u00f4ng tin \u0111\u0103ng ky\u0301 (Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u b\u0103\u0301t bu\u00f4\u0323c 6-16 ch\u01b0\u0303 ho\u0103\u0323c s\u00f4\u0301 ti\u00ea\u0301ng anh)");
                // Constraint 0 is TextField.ANY. Each value is a gameState value followed by
                // Config.defaultSuffix. The 16-character maximum is the only upper length bound,
                // because the confirm handler checks just the minimum of 6.
                this.firstField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:",
                        controller.gameState.userName + Config.defaultSuffix, 16, 0);
                this.secondField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:",
                        controller.gameState.password + Config.defaultSuffix, 16, 0);
                this.thirdField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u:",
                        controller.gameState.password + Config.defaultSuffix, 16, 0);
                this.fourthField = new TextField("Nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t:",
                        controller.gameState.nickname + Config.defaultSuffix, 16, 0);
                this.fifthField = new TextField("Nh\u00e2\u0323p ng\u01b0\u01a1\u0300i ti\u00ea\u0301n c\u01b0\u0301 (Kh\u00f4ng b\u0103\u0301t bu\u00f4\u0323c): ",
                        "", 12, 0);

                append(item);
                append(this.firstField);
                append(this.secondField);
                append(this.thirdField);
                append(this.fourthField);
                append(this.fifthField);
                break;
            }
            case 17 : {
                setTitle("Thi\u00ea\u0301t l\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p");

                StringItem item = new StringItem("Thuy\u00ea\u0301t minh:",
                        "\u0110e\u0309 ba\u0309o v\u00ea\u0323 ta\u0300i khoa\u0309n cu\u0309a ba\u0323n, ha\u0303y \u0111i\u00ea\u0300n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p, du\u0300ng \u0111\u00ea\u0309 \u0111\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u, ti\u0300m la\u0323i m\u00e2\u0323t kh\u00e2\u0309u, thi\u00ea\u0301t l\u00e2\u0323p la\u0323i s\u00f4\u0301 di \u0111\u00f4\u0323ng. M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p co\u0301 th\u00ea\u0309 thay \u0111\u00f4\u0309i, nh\u01b0ng m\u00e2\u0301t thi\u0300 kh\u00f4ng th\u00ea\u0309 ti\u0300m la\u0323i!");
                // Both fields take up to 16 characters. The confirm handler requires them to
                // match, use only letters and digits, and reach at least 6 characters.
                this.firstField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                this.secondField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                append(item);
                append(this.firstField);
                append(this.secondField);
            }
            break;
            case 7: {
                // The maximum sizes of 2 and 1 are the only length limits. The confirm handler has
                // no case for type 7, so these values are not read there.
                this.firstField = new TextField("Nh\u00e2\u0323p 2 ch\u01b0\u0303 \u0111\u00e2\u0300u t\u00ean k\u00ea\u0301t nghi\u0303a:",
                        null, 2, TextField.ANY);
                this.secondField = new TextField("Nh\u00e2\u0323p 1 ch\u01b0\u0303 sau t\u00ean k\u00ea\u0301t nghi\u0303a:",
                        null, 1, TextField.ANY);
                append(this.firstField);
                append(this.secondField);
                break;

            }
            case 11:
                // The recipient is fixed and not editable. The type 11 confirm path sends this
                // text as the target.
                this.firstField = new TextField("G\u01b0\u0309i cho:", "GM", 12, TextField.UNEDITABLE);
                this.secondField = new TextField("Nh\u00e2\u0323p tin:", null, 50, TextField.ANY);
                append(this.firstField);
                append(this.secondField);
                break;
            case 13 : {
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean bang:", "", 6, TextField.ANY);

                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                append(this.firstField);

                break;
            }
            case 14 : {
                this.firstField = new TextField("Nh\u00e2\u0323p d\u00e2\u0301u hi\u00ea\u0323u bang:", "", 1, TextField.ANY);

                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                append(this.firstField);

                break;
            }
            case 18 : {
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean gia t\u00f4\u0323c:", "", 6, TextField.ANY);

                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                append(this.firstField);

                break;
            }
            case 21 : {
                setTitle("T\u00ean thu\u0301 nu\u00f4i");
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean thu\u0301 nu\u00f4i:", "", 6, TextField.ANY);

                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                append(this.firstField);

                break;
            }
            case 10 : {
                this.firstField = new TextField("Nh\u0103\u0301n tin bang: (Nhi\u00ea\u0300u nh\u00e2\u0301t 50 ch\u01b0\u0303)",
                        "", 50, TextField.ANY);
                append(this.firstField);
                break;
            }
            case 19 : {
                this.firstField = new TextField("Nh\u0103\u0301n tin gia t\u00f4\u0323c: (Nhi\u00ea\u0300u nh\u00e2\u0301t 50 ch\u01b0\u0303)",
                        "", 50, TextField.ANY);
                append(this.firstField);
                break;
            }

            case 30 : {
                this.firstField = new TextField("Nh\u00e2\u0323p da\u0303y s\u00f4\u0301 nh\u00e2\u0323n th\u01b0\u01a1\u0309ng",
                        "", 20, TextField.ANY);
                append(this.firstField);
                break;
            }
            case 12:

                {
                    this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean gia t\u00f4\u0323c", "", 20, TextField.ANY);
                    append(this.firstField);
                }
                break;

            case 34: {
                this.firstField = new TextField("Nh\u00e2\u0323p v\u00f4\u0301n \u0111\u0103\u0323t c\u01b0\u01a1\u0323c (\u0110\u01a1n vi\u0323 va\u0300ng):",
                        "", 6, TextField.NUMERIC);
                append(this.firstField);
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                break;
            }
            case 35 : {
                this.firstField = new TextField("S\u00f4\u0301 l\u00e2\u0300n auto", "", 2, TextField.NUMERIC);
                append(this.firstField);
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                break;

            }
            case 33 : {
                setTitle("Khoa\u0301 weibo");
                this.firstField = new TextField("Ta\u0300i khoa\u0309n weibo:", "", 30, TextField.ANY);
                this.secondField = new TextField("M\u00e2\u0323t kh\u00e2\u0309u weibo:", "", 16, TextField.ANY);
                append(this.firstField);
                append(this.secondField);

                append(new StringItem("",
                        "T\u00ean t\u00e0i kho\u00e0n kh\u00f4ng \u0111\u01b0\u1ee3c d\u00f9ng ti\u1ebfng H\u00e1n,ch\u1ec9 c\u00f3 th\u1ec3 d\u00f9ng email c\u1ee7a Xinlangweibo.N\u1ebfu b\u1ea1n d\u00f9ngT\u00fay giang h\u1ed3\u0110\u0103ng k\u00fd tr\u00ean Xinlangweibo,t\u00ean t\u00e0i kho\u1ea3n l\u00e0 s\u1ed1 di \u0111\u1ed9ng c\u1ee7a b\u1ea1n,pass l\u00e0 6 s\u1ed1 cu\u1ed1i trong d\u00e3y sdt."));

                break;
            }
            case 32:

                this.firstField = new TextField("", "",  20, TextField.ANY);
                append(this.firstField);
                setTitle("Nh\u00e2\u0323p \u0111a\u0301p a\u0301n");
                break;

            case 31 :{
                // Up to nine digits, so any entered bid fits in int. The info items show
                // siegeBid's minPrice, lastBid and availableFunds, the same values the confirm
                // handler checks the bid against.
                this.firstField = new TextField("Nh\u00e2\u0323p gia\u0301 ca\u0323nh tranh", "", 9, TextField.NUMERIC);
                StringItem detailItem = new StringItem("Chi ti\u00ea\u0301t ca\u0323nh tranh:",
                        "Ca\u0323nh tranh quy\u00ea\u0300n c\u00f4ng tha\u0300nh a\u0301p du\u0323ng hi\u0300nh th\u01b0\u0301c ba\u0309o m\u00e2\u0323t, kh\u00f4ng th\u00ea\u0309 ki\u00ea\u0309m tra gia\u0301 cu\u0309a bang pha\u0301i kha\u0301c, gia\u0301 cu\u0309a t\u00e2\u0301t ca\u0309 ca\u0301c bang pha\u0301i se\u0303 c\u00f4ng b\u00f4\u0301 sau khi k\u00ea\u0301t thu\u0301c ca\u0323nh tranh.");
                StringItem minPriceItem = new StringItem("", "Gia\u0301 gi\u01a1\u0301i \u0111i\u00ea\u0309m:"
                        + this.controller.gameState.siegeBid.minPrice);
                StringItem fundsItem = new StringItem("", "V\u00f4\u0301n bang co\u0301 th\u00ea\u0309 du\u0300ng:"
                        + this.controller.gameState.siegeBid.availableFunds);
                StringItem lastBidItem = new StringItem("", "V\u00f4\u0301n bang \u0111\u0103\u0323t l\u00e2\u0300n tr\u01b0\u01a1\u0301c:"
                        + this.controller.gameState.siegeBid.lastBid);

                append(this.firstField);
                append(minPriceItem);
                append(lastBidItem);
                append(fundsItem);

                append(detailItem);

            }
            break;
            default:
                break;
        }


        // Chat forms get the emote, inventory, send and back commands in place of confirm. The
        // extra StringItem is appended after all fields, so it ends up below the recent-names
        // popup.
        if (this.formType == 1 || this.formType == 2) {

            append(new StringItem("",
                "Co\u0301 th\u00ea\u0309 g\u01b0\u0309i v\u00e2\u0323t ph\u00e2\u0309m l\u00ean k\u00eanh chat, chi\u0309 c\u00e2\u0300n nh\u00e2\u0323p \u201c/bag\u201d + s\u00f4\u0301 sau: ? s\u00f4\u0301 bao ha\u0300nh trang, ! vi\u0323 tri\u0301 v\u00e2\u0323t ph\u00e2\u0309m. Vi\u0301 du\u0323: \u201c/bag105\u201d la\u0300 v\u00e2\u0323t ph\u00e2\u0309m \u00f4 s\u00f4\u0301 5 trong bao vu\u0303 khi\u0301 (S\u00f4\u0301 th\u01b0\u0301 th\u01b0\u0323 ha\u0300nh trang: 1 trang bi\u0323, 2 d\u01b0\u01a1\u0323c ph\u00e2\u0309m, 3 v\u00e2\u0323t li\u00ea\u0323u, 4 nhi\u00ea\u0323m vu\u0323, 5 ba\u0301u v\u00e2\u0323t), nh\u00e2\u0323p \u201c/Toa\u0323 \u0111\u00f4\u0323\u201d ho\u0103\u0323c \u201c/zb\u201d co\u0301 th\u00ea\u0309 g\u01b0\u0309i toa\u0323 \u0111\u00f4\u0323 \u0111\u00ea\u0301n k\u00eanh chat."));

            this.addCommand(this.emoteCommand);
            this.addCommand(this.inventoryCommand);
            this.addCommand(this.sendCommand);
            this.addCommand(this.backCommand);
        } else {
            this.addCommand(this.confirmCommand);
            this.addCommand(this.backCommand);
        }

        // Every form built by this constructor has this object as its command listener. It does
        // not register as item state listener.
        this.setCommandListener(this);
        this.controller.soundOn = false;
    }

    /**
     * Clears the given field first, if there is one, then asks the controller to show the alert
     * with duration 2000. Passing null leaves every field untouched, which callers use when they
     * clear several fields themselves.
     */
    private void showErrorAndClear(String errorMsg, TextField field) {
        if(field != null) {
            field.setString("");
        }
        this.controller.showAlert(errorMsg, 2000);
    }

    /**
     * Returns the value of a non-negative decimal string and -1 for empty, non-numeric,
     * overflowing or negative input, so 0 is a valid result and -1 is the only failure sign.
     * Examples: "12" gives 12, "0" gives 0, "-3" gives -1, "1a" gives -1, and "99999999999"
     * overflows int and gives -1.
     */
    private static int parsePositiveInt(String value) {
        int parsed = -1;
        if (!StringUtil.isEmpty(value)) {
            try {
                if (Integer.parseInt(value) >= 0) {
                    parsed = Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {}
        }
        return parsed;
    }

     /**
      * Alerts, clears the field and returns true when the field exists and is empty. A null field
      * returns false and counts as filled. Callers chain it with && so only the first empty field
      * is reported.
      */
     private boolean checkEmpty(TextField field, String errorMsg) {
        if (field != null && StringUtil.isEmpty(field.getString())) {
            showErrorAndClear(errorMsg, field);
            return true;
        }
        return false;
     }

     /**
      * Compares the untrimmed field text exactly with blockedValue, which callers set to the
      * player's own name. A copy with extra spaces or different case is therefore not blocked.
      */
     private boolean checkEqualsAndWarn(TextField field, String blockedValue, String warningMsg) {
        if (field.getString().equals(blockedValue)) {
            showErrorAndClear(warningMsg, field);
            return true;
        }
        return false;
     }

    /**
     * Xử lý sự kiện khi nhấn các nút lệnh (Commands) trên toàn bộ InputForm.
     * Bao gồm các chức năng: Gửi tin nhắn, đặt giá bán đấu giá, ghi danh, tạo bang phái,...
     *
     * @param c Command chứa lệnh vừa được gọi (Gửi, Biểu cảm, Túi đồ, Trở về...)
     * @param d Displayable đang hiển thị
     */
    public final void commandAction(Command c, Displayable d) {

        // Trimmed copies of all six fields, with "" for absent fields. Most branches use these
        // copies, but some pass the untrimmed getString() instead.
        String field1Val = "",
             field2Val = "",
             field3Val = "",
             field4Val = "",
             field5Val = "",
             field6Val = "";

        if (firstField != null) {
            String str = firstField.getString();
            field1Val = str != null ? str.trim() : "";
        }

        if (secondField != null) {
            String str = secondField.getString();
            field2Val = str != null ? str.trim() : "";
        }

        if (thirdField != null) {
            String str = thirdField.getString();
            field3Val = str != null ? str.trim() : "";
        }

        if (fourthField != null) {
            String str = fourthField.getString();
            field4Val = str != null ? str.trim() : "";
        }

        if (fifthField != null) {
            String str = fifthField.getString();
            field5Val = str != null ? str.trim() : "";
        }

        if (sixthField != null) {
            String str = sixthField.getString();
            field6Val = str != null ? str.trim() : "";
        }

        final String msgPleaseEnter = "Ha\u0303y nh\u00e2\u0323p!";
        final String msgNoContent = "Nh\u00e2\u0323p n\u00f4\u0323i dung g\u01b0\u0309i!";
        final String msgNoTarget = "Nh\u00e2\u0323p \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng g\u01b0\u0309i!";

        // Confirm branch. Each form type validates in a fixed order and returns or breaks at the
        // first failure. Only a complete pass sends data and closes the form.
        if (c == this.confirmCommand) {

            final String msgNotZero = "Kh\u00f4ng th\u00ea\u0309 la\u0300 0, nh\u00e2\u0323p la\u0323i!";
            final String msgInvalidLength = "Ki\u0301 t\u01b0\u0323 phi pha\u0301p! Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 la\u0300 ch\u01b0\u0303 va\u0300 s\u00f4\u0301 ti\u00ea\u0301ng anh";
            final String msgPwdMismatch = "M\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111u\u0301ng!";
            final String msgNotNegative = "Xa\u0301c nh\u00e2\u0323n va\u0300ng ho\u0103\u0323c ba\u0323c nh\u00e2\u0323p va\u0300o l\u01a1\u0301n h\u01a1n 0!";
            final String msgMoneyNotEnough = "Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!";

            switch (this.formType) {
                case 30 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {
                        // Passes the raw field text, not the trimmed copy, to redeemCode.
                        this.controller.gameState.redeemCode(this.firstField.getString());
                        this.controller.returnToMenu();
                    }
                break;
                }

                case 6: {

                    // Rejects an empty name and the player's own name before adding the trimmed
                    // name to the blacklist.
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)
                        && !this.checkEqualsAndWarn(this.firstField, ((PlayerStats) this.controller.gameState.player).name,
                            "Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300o danh sa\u0301ch \u0111en")) {

                        this.controller.gameState.addToBlacklist(true, field1Val);
                        this.controller.returnToMenu();
                    }
                    break;
                }

                case 16 : {
                    final String msgEnterAccount = "Nh\u00e2\u0323p ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u!";
                    // Checks run in order: account and password filled, character name filled,
                    // password equal to its confirmation, account and password made only of
                    // letters and digits after lowercasing, both at least 6 characters. For
                    // example, account "abc12" with a valid matching password fails only the last
                    // step, and both fields are cleared.
                    if (!this.checkEmpty(this.firstField, msgEnterAccount) && !this.checkEmpty(this.secondField,
                        msgEnterAccount)) {
                        if (!this.checkEmpty(this.fourthField, "Nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t!")) {
                            if (!field2Val.equals(field3Val)) {

                                this.secondField.setString("");
                                this.thirdField.setString("");
                                this.showErrorAndClear(msgPwdMismatch, (TextField) null);

                             } else if (isAllowedChars(field1Val.toLowerCase())
                             && isAllowedChars(field2Val.toLowerCase()))
                            {
                                if (field1Val.length() >= 6 && field2Val.length() >= 6) {
                                    // field5Val is the optional last field and may be "" here. The
                                    // fifth argument is always "".
                                    this.controller.gameState.register(field1Val, field2Val, field4Val, field5Val, "");
                                    this.controller.returnToMenu();
                                } else {
                                    this.firstField.setString("");
                                    this.secondField.setString("");
                                    this.showErrorAndClear("Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u pha\u0309i h\u01a1n 6 ch\u01b0\u0303",
                                        (TextField) null);
                                }
                            } else {
                                this.firstField.setString("");
                                this.secondField.setString("");
                                this.showErrorAndClear(msgInvalidLength, (TextField) null);
                            }
                        }
                    }
                    break;
                }

                case 17 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter) && !this.checkEmpty(this.secondField,
                        msgPleaseEnter)) {
                        // A mismatch clears both fields and returns before the character and
                        // length checks.
                        if (!field1Val.equals(field2Val)) {
                            this.firstField.setString("");
                            this.secondField.setString("");
                            this.showErrorAndClear(msgPwdMismatch, (TextField) null);
                            return;
                        }

                        if (isAllowedChars(field1Val.toLowerCase()) &&
                        isAllowedChars(field2Val.toLowerCase())) {
                            // Lengths of 6 to 16 pass. The upper bound comes from the fields'
                            // maximum size of 16.
                            if (field1Val.length() >= 6 && field2Val.length() >= 6) {

                                this.controller.gameState.setSecondPassword(field1Val, "");
                                this.controller.returnToMenu();
                            } else {
                                this.firstField.setString("");
                                this.secondField.setString("");
                                this.showErrorAndClear("M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6~16 t\u01b0\u0300", (TextField) null);
                            }
                        } else {
                            this.firstField.setString("");
                            this.secondField.setString("");
                            this.showErrorAndClear(msgInvalidLength, (TextField) null);
                        }
                    }
                    break;
                }

                case 8:

                    // Requires all three fields, then rejects the player's own name as recipient.
                    // The chain stops at the first failing check, so only one alert appears.
                    if (!this.checkEmpty(this.firstField, "Nh\u00e2\u0323p ti\u00eau \u0111\u00ea\u0300!")
                        && !this.checkEmpty(this.secondField, "Nh\u00e2\u0323p ng\u01b0\u01a1\u0300i nh\u00e2\u0323n!")
                        && !this.checkEmpty(this.thirdField, "Nh\u00e2\u0323p n\u00f4\u0323i dung!")
                        && !this.checkEqualsAndWarn(this.secondField, ((PlayerStats) this.controller.gameState.player).name,
                            "Kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i th\u01b0 cho ba\u0309n th\u00e2n!")) {

                        // The controller fields are written before sendMail, which runs without
                        // arguments. They also pre-fill the next type 8 form.
                        this.controller.nameText = field1Val;
                        this.controller.characterName = field2Val;

                        this.controller.bodyText = field3Val;

                        this.controller.sendMail();

                        this.controller.returnToMenu();
                    }
                    break;
                case 33: {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter) &&
                        !this.checkEmpty(this.secondField, msgPleaseEnter)) {
                        // Sends the untrimmed texts of both fields.
                        this.controller.gameState.bindWeibo(this.firstField.getString(), this.secondField.getString());
                        this.controller.returnToMenu();
                    }
                }
                break;
                case 10 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        // The text is stored on actionPanel first because sendGuildNotice takes no
                        // argument.
                        this.controller.gameState.actionPanel.guildNews = field1Val;
                        this.controller.gameState.actionPanel.sendGuildNotice();
                        this.controller.returnToMenu();

                    }
                }
                break;
                case 19 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        // Same order as type 10: the text goes into itemPanel.notice before
                        // sendFamilyNotice, which takes no argument.
                        this.controller.gameState.itemPanel.notice = field1Val;
                        this.controller.gameState.itemPanel.sendFamilyNotice();

                        this.controller.returnToMenu();

                    }
                }
                    break;
                case 34 : {
                    // Parsed before the empty check. An empty field would give -1, but checkEmpty
                    // reports it first.
                    int betGold = parsePositiveInt(field1Val);
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        if (betGold == -1) {
                            this.showErrorAndClear(msgNotNegative, this.firstField);
                            return;
                        }

                        if (betGold == -1) {
                            field1Val = "0";
                        }

                        // The entered number is scaled by 100 before comparing with player.money.
                        // For example, 25 becomes 2500 and is refused when money is 2499.
                        int betAmount = parsePositiveInt(field1Val) * 100;
                        if (betAmount > this.controller.gameState.player.money) {
                            this.showErrorAndClear(msgMoneyNotEnough, (TextField) null);

                        } else {
                            // Sends the scaled amount together with mapPanel.selectedIndex and the
                            // player's x.
                            this.controller.gameState.mapPanel.sendRequest(
                                this.controller.gameState.mapPanel.selectedIndex, betAmount,
                                ((PlayerStats) this.controller.gameState.player).x);
                            this.controller.returnToMenu();
                        }

                    }
                    break;
                }
                case 35 : {
                    int autoCount = parsePositiveInt(field1Val);
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {
                        if (autoCount == -1) {
                            this.showErrorAndClear(msgNotNegative, this.firstField);
                            return;
                        }

                        // The field allows two digits, so autoCount is 0 to 99 and survives the
                        // byte cast. The count is set before startAuto is called.
                        this.controller.gameState.player.setAutoCount((byte) autoCount);
                        this.controller.gameState.player.startAuto();
                        this.controller.returnToMenu();

                    }
                    break;
                }

                case 32:

                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        // Sends the trimmed answer with the two fixed byte arguments 1 and 4.
                        this.controller.gameState.sendAnswer((byte) 1, (byte) 4, field1Val);
                        this.controller.returnToMenu();
                    }

                break;
                case 21 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        // Passes the untrimmed text to setPetName.
                        this.controller.gameState.setPetName(this.firstField.getString());
                        this.controller.returnToMenu();

                    }
                }
                    break;
                case 20 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        // Sends the trimmed name to itemPanel.invitePlayer. Type 12 below does the
                        // same through actionPanel.
                        this.controller.gameState.itemPanel.invitePlayer(field1Val);

                        this.controller.returnToMenu();
                    }
                }
                    break;
                case 12 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        this.controller.gameState.actionPanel.invitePlayer(field1Val);

                        this.controller.returnToMenu();
                    }
                }
                break;
                case 13 : {
                    // Only stores the name on actionPanel viewed as an EditorCursor. No request is
                    // sent from this form.
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        ((EditorCursor) this.controller.gameState.actionPanel).inputText = field1Val;
                        this.controller.returnToMenu();

                    }
                    break;
                }
                case 14 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        // Stores the trimmed text as actionPanel.ownerName without sending
                        // anything.
                        this.controller.gameState.actionPanel.ownerName = field1Val;

                        this.controller.returnToMenu();

                    }
                }
                    break;
                case 18 : {
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        ((EditorCursor) this.controller.gameState.itemPanel).inputText = field1Val;
                        this.controller.returnToMenu();

                    }
                }
                    break;
                case 9:

                    // fields[0] is written before any level check, so an early return below still
                    // leaves the new name stored.
                    this.controller.gameState.fields[0] = field1Val;
                    String maxLevelError = "C\u00e2\u0301p qua\u0301 l\u01a1\u0301n, nh\u00e2\u0323p la\u0323i!";
                    String maxLevelLessThanMin = "Nh\u00e2\u0323p c\u00e2\u0301p l\u01a1\u0301n nh\u00e2\u0301t nho\u0309 h\u01a1n c\u00e2\u0301p nho\u0309 nh\u00e2\u0301t, nh\u00e2\u0323p la\u0323i!";

                    // An empty minimum stores "-1". Otherwise the value must parse to 0 through
                    // 60: "75" alerts and clears the field, and "-5" parses to -1 and gets the
                    // not-zero alert.
                    if (!this.checkEmpty(this.secondField, msgPleaseEnter)) {

                        int minLv = parsePositiveInt(field2Val);

                        if (minLv == -1) {
                            this.showErrorAndClear(msgNotZero, this.secondField);
                            return;
                        } else if (minLv > 60) {
                            this.showErrorAndClear(maxLevelError, (TextField) null);
                            this.secondField.setString("");
                            return;
                        } else {

                            this.controller.gameState.fields[1] = field2Val;
                        }
                    } else {
                        this.controller.gameState.fields[1] = "-1";
                    }

                    // The maximum follows the same rules as the minimum, plus an ordering check
                    // against the minimum.
                    if (!this.checkEmpty(this.thirdField, msgPleaseEnter)) {

                        int maxLv = parsePositiveInt(field3Val);

                        if (maxLv == -1) {
                            this.showErrorAndClear(msgNotZero, this.thirdField);
                            return;
                        } else if (maxLv > 60) {
                            this.showErrorAndClear(maxLevelError, this.thirdField);
                            return;
                        } else if (maxLv < parsePositiveInt(field2Val)) {
                            this.showErrorAndClear(maxLevelLessThanMin, this.thirdField);
                            return;
                        } else {
                            this.controller.gameState.fields[2] = field3Val;
                        }
                    } else {
                        this.controller.gameState.fields[2] = "-1";
                    }

                    // Quality is stored twice, as the label text in fields[3] and as the index in
                    // fieldBytes[4].
                    this.controller.gameState.fields[3] = this.firstChoice
                        .getString(this.firstChoice.getSelectedIndex());

                    this.controller.gameState.fieldBytes[4] = (byte) this.firstChoice.getSelectedIndex();

                    if (this.availabilityChoice.getSelectedIndex() == 0) {

                        this.controller.gameState.dirty3 = false;

                    } else {
                        this.controller.gameState.dirty3 = true;
                    }

                    // The top category label goes to fields[4] and its index to fieldBytes[0].
                    // Both are read even when the first entry is selected.
                    this.controller.gameState.fields[4] = this.categoryChoice
                        .getString(this.categoryChoice.getSelectedIndex());

                    this.controller.gameState.fieldBytes[0] = (byte) this.categoryChoice.getSelectedIndex();

                    // Nested groups are read only up to categoryDepth. The string slots beyond it
                    // are set to "", but the matching fieldBytes entries keep whatever they held
                    // before.
                    if (this.categoryDepth >= 1) {

                        this.controller.gameState.fields[5] = this.subcategoryChoice
                            .getString(this.subcategoryChoice.getSelectedIndex());
                        this.controller.gameState.fieldBytes[1] = (byte) this.subcategoryChoice.getSelectedIndex();

                        if (this.categoryDepth >= 2) {

                            this.controller.gameState.fields[6] = this.itemChoice
                                .getString(this.itemChoice.getSelectedIndex());
                            this.controller.gameState.fieldBytes[2] = (byte) this.itemChoice.getSelectedIndex();

                            if (this.categoryDepth >= 3) {

                                this.controller.gameState.fields[7] = this.detailChoice
                                    .getString(this.detailChoice.getSelectedIndex());
                                this.controller.gameState.fieldBytes[3] = (byte) this.detailChoice.getSelectedIndex();
                            } else {
                                this.controller.gameState.fields[7] = "";
                            }
                        } else {
                            this.controller.gameState.fields[6] = "";
                            this.controller.gameState.fields[7] = "";
                        }
                    } else {
                        this.controller.gameState.fields[5] = "";
                        this.controller.gameState.fields[6] = "";
                        this.controller.gameState.fields[7] = "";
                    }

                    // resetSelection2 runs only after every field and byte slot has been written.
                    this.controller.gameState.resetSelection2();
                    this.controller.returnToMenu();

                    break;
                case 15: {
                    // Each price or quantity field follows one pattern: empty stores "0", a parse
                    // failure alerts and returns, and otherwise the trimmed text goes into its
                    // itemIndex2 slot. Slots 2 and 5 are always "0", and slot 6 holds the duration
                    // label.
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {

                        if (parsePositiveInt(field1Val) == -1) {
                            this.showErrorAndClear(msgNotZero, this.firstField);
                            return;
                        } else {

                           this.controller.gameState.itemIndex2[0] = this.firstField.getString().trim();
                        }
                    } else {

                        this.controller.gameState.itemIndex2[0] = "0";
                    }

                    if (!this.checkEmpty(this.secondField, msgPleaseEnter)) {

                        if (parsePositiveInt(field2Val) == -1) {
                            this.showErrorAndClear(msgNotZero, this.secondField);
                            return;
                        } else {

                            this.controller.gameState.itemIndex2[1] = this.secondField.getString().trim();
                        }
                    } else {
                        this.controller.gameState.itemIndex2[1] = "0";
                    }

                    this.controller.gameState.itemIndex2[2] = "0";

                    if (!this.checkEmpty(this.fourthField, msgPleaseEnter)) {

                        if (parsePositiveInt(field4Val) == -1) {
                            this.showErrorAndClear(msgNotZero, this.fourthField);
                            return;
                        } else {

                            this.controller.gameState.itemIndex2[3] = this.fourthField.getString().trim();
                        }
                    } else {
                        this.controller.gameState.itemIndex2[3] = "0";
                    }

                    if (!this.checkEmpty(this.fifthField, msgPleaseEnter)) {

                        if (parsePositiveInt(field5Val) == -1) {
                            this.showErrorAndClear(msgNotZero, this.fifthField);
                            return;
                        } else {

                            this.controller.gameState.itemIndex2[4] = this.fifthField.getString().trim();
                        }
                    } else {
                        this.controller.gameState.itemIndex2[4] = "0";
                    }

                    this.controller.gameState.itemIndex2[5] = "0";
                    this.controller.gameState.itemIndex2[6] = this.firstChoice
                        .getString(this.firstChoice.getSelectedIndex());

                    if (!this.checkEmpty(this.sixthField, msgPleaseEnter)) {

                        if (parsePositiveInt(field6Val) == -1) {
                            this.showErrorAndClear(msgNotZero, this.sixthField);
                            return;
                        } else {

                            this.controller.gameState.itemIndex2[7] = this.sixthField.getString().trim();
                        }
                    } else {

                        this.controller.gameState.itemIndex2[7] = "0";
                    }

                    // Both prices are first field * 100 + second field: 5 and 20 give startPrice
                    // 520, and 10 and 0 give one_price 1000. Integer.parseInt cannot fail here
                    // because each slot either passed parsePositiveInt or is "0".
                    int startPrice = (Integer.parseInt(this.controller.gameState.itemIndex2[0]) * 100)
                        + Integer.parseInt(this.controller.gameState.itemIndex2[1]);
                    int one_price = (Integer.parseInt(this.controller.gameState.itemIndex2[3]) * 100)
                                    + Integer.parseInt(this.controller.gameState.itemIndex2[4]);

                    // Leaving every price field empty or zero is refused.
                    if (one_price == 0 && startPrice == 0) {

                        this.showErrorAndClear("Nh\u00e2\u0323p gia\u0301!", (TextField) null);

                        return;
                    }

                    // A zero one_price is accepted with any startPrice. Otherwise it must exceed
                    // startPrice, so 1000 over 520 passes and 520 over 520 is refused. Accepted
                    // prices go into the InfoPanel menu items found by ids 3 and 4.
                    if (one_price > startPrice || one_price == 0) {

                        ((InfoPanel) this.controller.menu.findItem((byte) 3)).value = startPrice;
                        ((InfoPanel) this.controller.menu.findItem((byte) 4)).value = one_price;
                        this.controller.returnToMenu();

                    } else {
                        this.showErrorAndClear("M\u00f4\u0323t gia\u0301 kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n gia\u0301 ca\u0323nh tranh, nh\u00e2\u0323p la\u0323i!",
                            (TextField) null);
                        return;
                    }

                    break;
                }
                case 31 : {

                    // Checks run in order: available funds, last bid, minimum price. With funds
                    // 5000, lastBid 1200 and minPrice 1000, 6000 is refused for funds, 1100 for
                    // being below the last bid, and 1500 is placed.
                    int price = parsePositiveInt(field1Val);
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)) {
                        if (price == -1) {
                            this.showErrorAndClear(msgNotNegative, this.firstField);
                            return;
                        }

                        InfoMation dialog2 = this.controller.gameState.siegeBid;

                        if (price > dialog2.availableFunds) {
                            this.showErrorAndClear(msgMoneyNotEnough, this.firstField);

                        } else if (price < dialog2.lastBid) {
                            this.showErrorAndClear("Nho\u0309 h\u01a1n gia\u0301 ca\u0323nh tranh l\u00e2\u0300n tr\u01b0\u01a1\u0301c",
                                this.firstField);

                        } else if (price < dialog2.minPrice) {
                            this.showErrorAndClear("Nho\u0309 h\u01a1n gia\u0301 ca\u0323nh tranh th\u00e2\u0301p nh\u00e2\u0301t",
                                this.firstField);

                        } else {
                            dialog2.placeBid(price);

                            this.controller.returnToMenu();

                        }
                    }
                }

                break;
                case 22: {
                    int goldValue = parsePositiveInt(field1Val);
                    int silverValue = parsePositiveInt(field2Val);
                    // Only two empty fields end the branch. checkEmpty still alerts and clears an
                    // empty first field when the second is filled. When the first is filled, the
                    // second is not checked here.
                    if (this.checkEmpty(this.firstField, msgPleaseEnter) && this.checkEmpty(this.secondField, msgPleaseEnter)) {
                        break;
                    }
                    // -1 from both fields is refused. A single -1 is read as 0, so 3 with an empty
                    // second field gives 300, and 3 with 50 gives 350.
                    if (goldValue == -1 && silverValue == -1) {
                        this.showErrorAndClear(msgNotNegative, this.firstField);
                        return;
                    }
                    if (goldValue == -1) {
                        field1Val = "0";
                    } else if (silverValue == -1) {
                        field2Val = "0";
                    }
                    int total = parsePositiveInt(field1Val) * 100 + parsePositiveInt(field2Val);
                    if (total > this.controller.gameState.player.money) {
                        this.showErrorAndClear(msgMoneyNotEnough, (TextField) null);
                        return;
                    }
                    // The total is kept on the controller and also shown as the value of panel 6.
                    this.controller.moneyAmount = total;
                    this.controller.panelAt(6).value = this.controller.moneyAmount;
                    this.controller.returnToMenu();
                    break;
                }
                case 28: {
                    int goldValue = parsePositiveInt(field1Val);
                    int silverValue = parsePositiveInt(field2Val);
                    if (this.checkEmpty(this.firstField, msgPleaseEnter) && this.checkEmpty(this.secondField, msgPleaseEnter)) {
                        break;
                    }
                    if (goldValue == -1 && silverValue == -1) {
                        this.showErrorAndClear(msgNotNegative, this.firstField);
                        return;
                    }
                    if (goldValue == -1) {
                        field1Val = "0";
                    } else if (silverValue == -1) {
                        field2Val = "0";
                    }
                    // Rebuilds the previously offered amount from the stored inputs as
                    // moneyInputs[0] * 100 + [1] + [2], treating empty entries as 0.
                    long previousAmount = 0L;
                    if (!StringUtil.isEmpty(this.controller.moneyInputs[0])) {
                        previousAmount = Long.parseLong(this.controller.moneyInputs[0]) * 100L;
                    }
                    if (!StringUtil.isEmpty(this.controller.moneyInputs[1])) {
                        previousAmount += Long.parseLong(this.controller.moneyInputs[1]);
                    }
                    if (!StringUtil.isEmpty(this.controller.moneyInputs[2])) {
                        previousAmount += Long.parseLong(this.controller.moneyInputs[2]);
                    }
                    // Computed in int and then widened to long. The six-digit and two-digit limits
                    // keep it below 100,000,000.
                    long amount = parsePositiveInt(field1Val) * 100 + parsePositiveInt(field2Val);
                    if (amount > this.controller.gameState.player.money) {
                        this.secondField.setString("");
                        this.showErrorAndClear(msgMoneyNotEnough, this.firstField);
                        return;
                    }
                    // Without an active trade nothing is stored or sent and the form just closes.
                    // With one, ownerId takes the amount and the inputs are remembered. A bank
                    // request goes out only when the amount differs from previousAmount; otherwise
                    // only refreshMoney runs.
                    if (this.controller.gameState.activeTrade != null) {
                        this.controller.gameState.activeTrade.ownerId = amount;
                        this.controller.moneyInputs[0] = field1Val;
                        this.controller.moneyInputs[1] = field2Val;
                        if (previousAmount != amount) {
                            this.controller.gameState.sendBankRequest((byte) 0, (byte) 0, amount, false, (byte) 0);
                        } else {
                            this.controller.refreshMoney();
                        }
                    }
                    this.controller.returnToMenu();
                    break;
                }
                case 3:

                    // Same pattern as the blacklist: an empty name and the player's own name are
                    // refused before inviteToTeam.
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)
                        && !this.checkEqualsAndWarn(this.firstField, ((PlayerStats) this.controller.gameState.player).name,
                            "Kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i ba\u0309n th\u00e2n t\u00f4\u0309 \u0111\u00f4\u0323i!")) {

                        this.controller.gameState.inviteToTeam(field1Val);

                        this.controller.returnToMenu();
                    }

                    break;
                case 5:

                    // Rejects an empty name and the player's own name before addFriend with the
                    // trimmed name.
                    if (!this.checkEmpty(this.firstField, msgPleaseEnter)
                        && !this.checkEqualsAndWarn(this.firstField, ((PlayerStats) this.controller.gameState.player).name,
                            "Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300 danh sa\u0301ch ba\u0323n")) {
                        this.controller.gameState.addFriend(true, field1Val);
                        this.controller.returnToMenu();
                    }

                    break;
                case 11:
                    // Contact GM: the line goes to the fixed receiver "GM" (570 [name, text]).
                    if (!this.checkEmpty(this.secondField, msgNoContent)) {
                        this.controller.gameState.sendWhisper(field1Val, field2Val);
                        this.controller.returnToMenu();
                    }
                    break;
                case 2:

                    if (!this.checkEmpty(this.firstField, msgNoContent)
                        && !this.checkEmpty(this.secondField, msgNoTarget)) {
                        this.controller.gameState.sendMessage((byte) 1, field2Val, field1Val,
                            this.controller.selectedId);

                        this.controller.returnToMenu();
                    }

                    break;
                default:
                    break;
            }
        } else if (c == this.backCommand) {

            // Back behaves by type. Chat type 1 goes on to screen 10 when returnOnBack is set,
            // registration (16) always does, and every other type calls dispatchKeyCommand before
            // returnToMenu.
            switch (this.formType) {
                case 1:
                    this.controller.returnToMenu();
                    if (this.returnOnBack) {
                        this.controller.setScreen((short) 10, true);
                    }
                    break;
                case 16: {

                    this.controller.returnToMenu();
                    this.controller.setScreen((short) 10, true);
                    break;
                }
                default:
                    this.controller.dispatchKeyCommand();
                    this.controller.returnToMenu();
            }
        } else {

            if (c == this.emoteCommand) {

                // Saves the chat draft before leaving. For private chats the recipient goes into
                // GameScreen.basePath, and formType and subMode go into depth and pathIndex. The
                // text goes into commandLog, which the chat constructor reads to pre-fill the next
                // form.
                if ((this.formType == 2) || (this.formType == 1 && this.subMode == 1)) {

                    GameScreen.basePath = field1Val;
                }

                GameScreen.depth = this.formType;
                GameScreen.pathIndex = this.subMode;

                // A text longer than 50 characters would be cut to its first 44.
                if (field2Val.length() > 50) {
                    field2Val = field2Val.substring(0, 44);
                }

                GameScreen.commandLog = field2Val;

                this.controller.pause();
                this.controller.returnToMenu();

            } else if (c == this.inventoryCommand) {

                // Saves the draft the same way as the emote path, then calls activate and
                // showMainMenu before returnToMenu.
                if ((this.formType == 2) || (this.formType == 1 && this.subMode == 1)) {

                    GameScreen.basePath = field1Val;
                }

                GameScreen.pathIndex = this.subMode;

                if (field2Val.length() > 50) {
                    field2Val = field2Val.substring(0, 44);
                }

                GameScreen.commandLog = field2Val;

                GameScreen.depth = this.formType;

                this.controller.activate();
                this.controller.showMainMenu();
                this.controller.returnToMenu();

            } else if (c == this.sendCommand) {

                switch (this.formType) {

                    case 2:

                        // Message text is required. An empty recipient raises the alert and skips
                        // sendMessage, yet resetSession still runs and the form closes.
                        if (!this.checkEmpty(this.secondField, msgNoContent)) {

                            if (!this.checkEmpty(this.firstField, msgNoTarget)) {
                                this.controller.gameState.sendMessage((byte) 1, field2Val, this.firstField.getString(),
                                    this.controller.selectedId);
                            }

                            GameScreen.resetSession();
                            this.controller.dispatchKeyCommand();
                            this.controller.returnToMenu();
                        }

                        break;
                    case 1:

                        if (!this.checkEmpty(this.secondField, msgNoContent)) {

                            // Private mode sends with channel byte 1 and the trimmed recipient.
                            // The other modes send with subMode as the channel byte and no
                            // recipient.
                            if (this.subMode == 1) {

                                if (!this.checkEmpty(this.firstField, msgNoTarget)) {
                                    this.controller.gameState.sendMessage((byte) 1, field2Val, field1Val, 0);
                                }
                            } else {

                                if (this.subMode == 6) {

                                    // The checkbox state is saved into speakerSetting before
                                    // sending, so the next mode 6 form starts with the same
                                    // choice.
                                    boolean useSmallSpeaker = this.firstChoice.isSelected(0);

                                    speakerSetting = useSmallSpeaker ? (byte) 1 : (byte) 0;
                                }

                                this.controller.gameState.sendMessage(this.subMode, field2Val, null, 0);
                            }

                            GameScreen.resetSession();
                            this.controller.returnToMenu();

                            // After a successful send, returnOnBack leads on to screen 10,
                            // matching the back path for type 1.
                            if (this.returnOnBack) {
                                this.controller.setScreen((short) 10, true);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

        }

    }

    /**
     * Xử lý sự kiện khi người dùng thay đổi lựa chọn trên ChoiceGroup (ItemStateListener):
     * chọn người nhận gần đây, hoặc chọn phân loại trong bộ lọc tìm kiếm vật phẩm
     * (mỗi cấp phân loại thêm một ChoiceGroup con)
     *
     * @param c Item (ChoiceGroup) vừa bị người dùng đổi lựa chọn
     */
    public final void itemStateChanged(Item c) {

        switch (this.formType) {

            case 1:
                String destination;
                // Copies the selected name into the recipient field. This only runs when item
                // state events reach this form.
                if (c == this.friendChoice) {
                    destination = this.friendChoice.getString(this.friendChoice.getSelectedIndex());

                    this.firstField.setString(destination);
                }

                break;

            case 9:

                if (c == this.categoryChoice) {

                    // A top-level change first removes items 6 to 8 and resets categoryDepth to 0.
                    // A subcategory group is appended only when the row has a list and is not the
                    // shared first entry. For example, top index 4 has a null list and index 0 is
                    // that first entry, so neither adds a group.
                    int selectedCategory = this.categoryChoice.getSelectedIndex();
                    String selectedStr = this.categoryChoice.getString(selectedCategory);

                    removeItemsFrom( 5, 3);
                    this.categoryDepth = 0;
                    if ((this.categoryOptions[selectedCategory] != null)
                        && (!selectedStr.equals("Kh\u00f4ng gi\u01a1\u0301i ha\u0323n"))) {
                        this.subcategoryChoice = new ChoiceGroup(selectedStr, ChoiceGroup.POPUP,
                            this.categoryOptions[selectedCategory], null);

                        append(this.subcategoryChoice);

                        return;
                    }

                } else if (c == this.subcategoryChoice) {

                    // A subcategory change removes items 7 and 8 and sets the depth to 1 before
                    // deciding whether to add an item group.
                    int selectedSubIdx = this.subcategoryChoice.getSelectedIndex();
                    String selectedSubStr = this.subcategoryChoice.getString(selectedSubIdx);

                    removeItemsFrom( 6, 2);

                    this.categoryDepth = 1;
                    // Only equipment has a further list. The equipment lists follow the top-level
                    // rows, so the sub index is added to the last top-level row. If that entry is
                    // null, no item group is added.
                    int mappedIdx = this.categoryOptions[0].length - 1 + selectedSubIdx;

                    // categoryOptions[0] has 6 entries, so mappedIdx is 5 + selectedSubIdx. Under
                    // top index 1, subcategory rows 1, 2 and 3 open lists 6, 7 and 8. Row 0 would
                    // give 5, but it is the shared first entry and is skipped.
                    if ((this.categoryChoice.getSelectedIndex() == 1) && (this.categoryOptions[mappedIdx] != null)
                        && (!selectedSubStr.equals("Kh\u00f4ng gi\u01a1\u0301i ha\u0323n"))) {
                        this.itemChoice = new ChoiceGroup(selectedSubStr, ChoiceGroup.POPUP,
                            this.categoryOptions[mappedIdx], null);

                        append(this.itemChoice);

                        return;
                    }

                } else if (c == this.itemChoice) {

                    int finalIdx = this.itemChoice.getSelectedIndex();
                    String finalStr = this.itemChoice.getString(finalIdx);

                    removeItemsFrom( 7, 1);

                    this.categoryDepth = 2;
                    // A detail group appears only when the item group's label equals the text of
                    // subcategory row 2 (the list at index 7) and the row is not the first entry.
                    // finalIdx 1 to 6 maps to lists 34 to 39. Rows 7 and 8 map to 40 and 41, which
                    // are null, so no group is added.
                    if ((this.itemChoice.getLabel().equals("Pho\u0300ng cu\u0323"))
                        && (!finalStr.equals("Kh\u00f4ng gi\u01a1\u0301i ha\u0323n"))
                        && (this.categoryOptions[finalIdx + 33] != null)) {

                        this.detailChoice = new ChoiceGroup(finalStr, ChoiceGroup.POPUP,
                            this.categoryOptions[finalIdx + 33], null);

                        append(this.detailChoice);

                        return;
                    }

                } else if (c == this.detailChoice) {

                    // The detail group is the deepest level, so only the depth changes here.
                    this.categoryDepth = 3;

                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Xóa các item trong form từ vị trí 'offset + count' lùi về 'offset + 1'
     * Dùng khi người dùng thay đổi phân loại lọc đấu giá để bỏ các ChoiceGroup con cũ
     *
     * @param offset  Vị trí ngay trước item đầu tiên bị xóa
     * @param count   Số lượng phần tử cần xóa liên tiếp
     */
    private void removeItemsFrom(int offset, int count) {

        // Deletes from the highest index down, so each deletion cannot shift a position still to
        // be deleted. Indices at or beyond size() are skipped, so fewer nested groups than count
        // are handled without error.
        for (int i = offset + count; i > offset; i--) {
            if (i < this.size()) {
                this.delete(i);
            }
        }
        // Counts match depth from offset 5 upward: 3 drops all three nested references, 2 drops
        // item and detail, and 1 drops only detail, matching the calls in itemStateChanged.
        if (offset >= 5) {
            if (this.subcategoryChoice != null) {
                if (count >= 3) {
                    this.subcategoryChoice = null;
                }
            }
            if (this.itemChoice != null) {
                if (count >= 2) {
                    this.itemChoice = null;
                }
            }
            if (this.detailChoice != null) {
                if (count >= 1) {
                    this.detailChoice = null;
                }
            }
        }

        System.gc();
    }

    /**
     * Xử lý sự kiện khi người dùng gọi lệnh trên từng mục (Item) riêng biệt,
     * cụ thể là nút 'Xác nhận' trên ChoiceGroup danh sách gửi gần đây
     *
     * @param c Command vừa được gọi
     * @param d Item (ChoiceGroup) đang bị tác động
     */
    public final void commandAction(Command c, Item d) {
        // Only chat forms react. Choosing the confirm item command on the recent-names popup
        // copies the selected name into secondField and asks the Display of the GameMIDlet
        // instance to move focus to that field.
        switch (formType) {
            case 1:

                if (c == itemConfirmCommand) {

                    if (d == friendChoice) {

                        secondField.setString(friendChoice.getString(friendChoice.getSelectedIndex()));

                        Display.getDisplay(GameMIDlet.getInstance())
                            .setCurrentItem(secondField);
                    }
                }
                break;
            default:
                break;
        }
    }

}
