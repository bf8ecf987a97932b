/*
 * Builds one account input screen for each numeric mode, checks what the user types, and passes it
 * to AccountService. The constructor uses mode to choose which text fields, notice text and popup
 * choice to create and append. Most modes prefill the username from Config.savedCredentials.
 * commandAction uses the same mode to pick a chain of checks and one service call. The checks
 * cover non-empty fields, the characters accepted by isAlphanumeric, minimum lengths and matching
 * field pairs. A failed check shows a timed Alert. A success or the back command ends in close,
 * which releases service resources, sets Session.dirty and drops every reference the form holds.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Every mode the constructor recognises registers this form as its own CommandListener, so
 * commandAction receives both commands. The form never registers itself as an ItemStateListener.
 */
public final class AuthForm extends Form implements CommandListener, ItemStateListener {
    /**
     * Only the mode 6 branch of commandAction reads this menu, to switch its screen. close sets it
     * back to null.
     */
    private SecurityMenu owner = null;
    /**
     * Receives the checked input, and in mode 4 also supplies the prefilled credentials. It
     * becomes null in close, so every service call must happen before close runs.
     */
    private AccountService accountService = null;
    /**
     * Command type 4 is Command.OK, with priority 1. commandAction tells the two commands apart by
     * reference, not by label.
     */
    private Command acceptCommand;
    /**
     * Command type 3 is Command.CANCEL, with priority 1.
     */
    private Command backCommand;
    /**
     * The account name in every mode except 18, which never creates it. Its maxSize is 16, so
     * entries can never be longer than 16 characters.
     */
    private TextField usernameField;
    /**
     * The second input. What it holds depends on mode. In modes 27 and 30 its maxSize is 18 and
     * its value goes to bindChapter or unbindChapter. In modes 5, 9 and 29 it is the second
     * argument of resetPassword or upgradePassword.
     */
    private TextField passwordField;
    /**
     * In mode 4 it is compared with passwordField. In modes 5, 9, 22, 24, 28 and 29 it is compared
     * with extraField. Its maxSize is 11 in mode 22 and 50 in mode 24. In mode 18 it is the only
     * field commandAction reads.
     */
    private TextField confirmField;
    /**
     * In modes 5, 9, 22, 24, 28 and 29 it only confirms confirmField and is never sent to the
     * service. In mode 26 its own value is the fourth argument of registerFull.
     */
    private TextField extraField;
    /**
     * commandAction reads it only in mode 26, as the last argument of registerFull. Its maxSize is
     * 18 rather than 16.
     */
    private TextField chapterCodeField;
    /**
     * Fixed explanatory text, appended in modes 4, 5, 7, 9 and 18. Nothing ever reads it back.
     */
    private StringItem noticeItem;
    /**
     * A popup list (Choice.POPUP is 4). Mode 21 passes the selected index as it is, and mode 26
     * passes the index plus one.
     */
    private ChoiceGroup choiceGroup;
    /**
     * Set once in the constructor. It picks both the layout and the commandAction branch, so a new
     * mode needs a matching case in each.
     */
    private byte mode;
    /**
     * 36 one-character strings, a to z and then 0 to 9, all lowercase. isAlphanumeric matches
     * against this list exactly, which is why every caller lowercases its input first.
     */
    private String[] allowedChars = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * Builds the form for the given mode under the given title. Most modes read
     * Config.savedCredentials[0], and mode 3 also reads index 1, so that array must be long
     * enough. TextField throws IllegalArgumentException when the initial text is longer than
     * maxSize, so a saved value over 16 characters makes construction fail.
     */
    public AuthForm(AccountService accountService, SecurityMenu owner, byte mode, String title) {
        super(title);
        this.mode = mode;
        this.owner = owner;
        this.accountService = accountService;
        // Created before the switch, so it exists in every mode. Only the recognised cases add it
        // to the form.
        this.backCommand = new Command("Tr\u01a1\u0309 v\u00ea\u0300", 3, 1);
        // Only an alias. Every assignment below sets fields on this same object.
        AuthForm form = this;
        switch(this.mode) {
            // Both username and password are prefilled from Config.savedCredentials, indexes 0 and
            // 1. Constraint 0 is TextField.ANY, which every field in this constructor uses.
            case 3:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", Config.savedCredentials[1], 16, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // This mode reads its prefill from accountService.getSavedCredentials(), which must
            // return at least two entries. Entry 1 fills both password fields, so a saved password
            // passes the equality check in commandAction without being retyped.
            case 4: {
                String[] saved = form.accountService.getSavedCredentials();
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", saved[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", saved[1], 16, 0);
                form.confirmField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u:", saved[1], 16, 0);
                form.extraField = new TextField("\u0110i\u00ea\u0300n t\u00ean th\u00e2\u0323t:", "", 16, 0);
                // In this mode the notice is appended after the inputs. In modes 5, 7 and 9 it is
                // appended before them.
                form.noticeItem = new StringItem("Thuy\u00ea\u0301t minh:", "Ha\u0303y xa\u0301c nh\u00e2\u0323n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u, chi\u0309 do 6~16 ch\u01b0\u0303 va\u0300 ch\u01b0\u0303 s\u00f4\u0301 ta\u0323o tha\u0300nh.");
                form.chapterCodeField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n:", "", 18, 0);
                String[] choices = new String[]{"Ch\u01b0\u0301ng minh th\u01b0", "The\u0309 qu\u00e2n \u0111\u00f4\u0323i", "H\u00f4\u0323 chi\u00ea\u0301u"};
                // Type 4 is Choice.POPUP. The null image array gives text-only entries.
                form.choiceGroup = new ChoiceGroup("Cho\u0323n loa\u0323i ch\u01b0\u0301ng nh\u00e2\u0323n", 4, choices, null);
                // Four items are appended. commandAction in mode 4 reads only the username,
                // password and confirmation fields.
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.noticeItem);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            }
            // Only the username is prefilled. passwordField, confirmField and extraField start
            // empty and must all be filled before commandAction calls resetPassword.
            case 5:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cu\u0303:", "", 16, 0);
                form.confirmField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, 0);
                form.extraField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, 0);
                form.noticeItem = new StringItem("Thuy\u00ea\u0301t minh:", "Ha\u0303y xa\u0301c nh\u00e2\u0323n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u, chi\u0309 do 6~16 ch\u01b0\u0303 va\u0300 ch\u01b0\u0303 s\u00f4\u0301 ta\u0323o tha\u0300nh.");

                // Appending the notice first places it above the four inputs.
                form.append((Item)form.noticeItem);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                // break has the same effect as return here, because nothing follows the switch in
                // the constructor.
                break;
            // Same field shape as mode 5. commandAction handles mode 9 together with mode 29,
            // which calls upgradePassword with (byte)1.
            case 9:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p cu\u0303:", "", 16, 0);
                form.confirmField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i:", "", 16, 0);
                form.extraField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i", "", 16, 0);
                form.noticeItem = new StringItem("Thuy\u00ea\u0301t minh:", "Ha\u0303y xa\u0301c nh\u00e2\u0323n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u, chi\u0309 do 6~16 ch\u01b0\u0303 va\u0300 ch\u01b0\u0303 s\u00f4\u0301 ta\u0323o tha\u0300nh. Ha\u0303y nh\u01a1\u0301 ki\u0303 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i, n\u00ea\u0301u qu\u00ean se\u0303 kh\u00f4ng th\u00ea\u0309 l\u00e2\u0301y la\u0323i \u0111\u01b0\u01a1\u0323c.");
                form.append((Item)form.noticeItem);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // For this mode commandAction calls no service method. It only checks the two fields,
            // closes, and switches the owner menu's screen.
            case 6:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", "", 16, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // commandAction has no branch for mode 7, so pressing accept changes nothing. Only the
            // back command acts on this layout.
            case 7:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Ta\u0300i khoa\u0309n (B\u0103\u0301t bu\u00f4\u0323c):", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("M\u00e2\u0323t kh\u00e2\u0309u (B\u0103\u0301t bu\u00f4\u0323c):", "", 16, 0);
                form.confirmField = new TextField("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p (B\u0103\u0301t bu\u00f4\u0323c):", "", 16, 0);
                form.extraField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p (B\u0103\u0301t bu\u00f4\u0323c):", "", 16, 0);
                form.noticeItem = new StringItem("Thuy\u00ea\u0301t minh:", "M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p du\u0300ng \u0111\u00ea\u0309 \u0111o\u0301ng b\u0103ng ta\u0300i khoa\u0309n, ti\u0300m la\u0323i m\u00e2\u0323t kh\u00e2\u0309u, thi\u00ea\u0301t l\u00e2\u0323p la\u0323i khoa\u0301 di \u0111\u00f4\u0323ng.. Ha\u0303y nh\u01a1\u0301 ki\u0303, n\u00ea\u0301u qu\u00ean se\u0303 kh\u00f4ng th\u00ea\u0309 l\u00e2\u0301y la\u0323i \u0111\u01b0\u01a1\u0323c.");
                form.append((Item)form.noticeItem);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // Four inputs and no notice. commandAction requires confirmField to equal extraField
            // and passwordField to differ from them.
            case 28:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", "", 16, 0);
                form.confirmField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                form.extraField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);

                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // Same shape as mode 28, but commandAction sends these values to upgradePassword, not
            // createHighPassword.
            case 29:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p cu\u0303:", "", 16, 0);
                form.confirmField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i:", "", 16, 0);
                form.extraField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i:", "", 16, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // passwordField gets maxSize 18 here, and its value is passed to unbindChapter.
            case 30:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n:", "", 18, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                break;
            // No username field is created, so the mode 18 branch of commandAction never touches
            // usernameField. It passes an empty string in that position to register.
            case 18: {
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                // TextField.ANY equals 0, so these fields have the same constraint as the other
                // modes.
                form.confirmField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u:", "", 16, TextField.ANY);
                form.extraField = new TextField("\u0110i\u00ea\u0300n t\u00ean th\u00e2\u0323t:", "", 16, TextField.ANY);
                form.noticeItem = new StringItem("Thuy\u00ea\u0301t minh:", "H\u00e3y x\u00e1c nh\u1eadn m\u1eadt m\u00e3, ch\u1ec9 \u0111\u01b0\u1ee3c d\u00f9ng 6 \u0111\u1ebfn 16 k\u00fd t\u1ef1");
                form.chapterCodeField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n:", "", 18, TextField.ANY);
                String[] choices = new String[]{"Ch\u01b0\u0301ng minh th\u01b0", "The\u0309 qu\u00e2n \u0111\u00f4\u0323i", "H\u00f4\u0323 chi\u00ea\u0301u"};
                form.choiceGroup = new ChoiceGroup("Cho\u0323n loa\u0323i ch\u01b0\u0301ng nh\u00e2\u0323n", 4, choices, null);

                form.append((Item)form.confirmField);
                form.append((Item)form.noticeItem);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            }
            // Two choices, so the selected index passed to selectMethod is 0 or 1.
            case 21: {
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                String[] choices = new String[]{"Di \u0111\u00f4\u0323ng", "Th\u01b0"};
                form.choiceGroup = new ChoiceGroup("Ca\u0301ch th\u01b0\u0301c ti\u0300m la\u0323i", 4, choices, null);
                form.append((Item)form.usernameField);
                form.append((Item)form.choiceGroup);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            }
            // The two phone fields have maxSize 11, which matches the exact length of 11 that
            // commandAction requires.
            case 22:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                form.confirmField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 di \u0111\u00f4\u0323ng:", "", 11, 0);
                form.extraField = new TextField("Xa\u0301c nh\u00e2\u0323n s\u00f4\u0301 di \u0111\u00f4\u0323ng:", "", 11, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // Two inputs. commandAction checks only that both are non-empty before calling
            // verifyAccount.
            case 23:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // The mail pair allows up to 50 characters. commandAction applies no character check
            // to these fields.
            case 24:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                form.confirmField = new TextField("Nh\u00e2\u0323p mail:", "", 50, 0);
                form.extraField = new TextField("Xa\u0301c nh\u00e2\u0323n mail:", "", 50, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // Same layout as mode 23, but the values go to recoverAccount.
            case 25:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // Same layout as mode 30, but the values go to bindChapter.
            case 27:
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n:", "", 18, 0);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            // The only mode that appends choiceGroup and chapterCodeField next to four text
            // fields. commandAction reads all six items in this mode.
            case 26: {
                form.acceptCommand = new Command("Xa\u0301c nh\u00e2\u0323n", 4, 1);
                form.usernameField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", Config.savedCredentials[0], 16, 0);
                form.passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", "", 16, 0);
                form.confirmField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, 0);
                form.extraField = new TextField("\u0110i\u00ea\u0300n t\u00ean th\u00e2\u0323t:", "", 16, 0);
                form.chapterCodeField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n:", "", 18, 0);
                String[] choices = new String[]{"Ch\u01b0\u0301ng minh th\u01b0", "The\u0309 qu\u00e2n \u0111\u00f4\u0323i", "H\u00f4\u0323 chi\u00ea\u0301u"};
                form.choiceGroup = new ChoiceGroup("Cho\u0323n loa\u0323i ch\u01b0\u0301ng nh\u00e2\u0323n", 4, choices, null);
                form.append((Item)form.usernameField);
                form.append((Item)form.passwordField);
                form.append((Item)form.confirmField);
                form.append((Item)form.extraField);
                form.append((Item)form.choiceGroup);
                form.append((Item)form.chapterCodeField);
                form.addCommand(form.acceptCommand);
                form.addCommand(form.backCommand);
                form.setCommandListener(form);
                return;
            }
            // An unknown mode appends no items and adds no commands or listener. The form shows
            // only its title, and commandAction is never called for it.
            default:
                break;
        }
    }

    /**
     * Dispatches first on which command fired, then on mode. Within a mode the checks run in a
     * fixed order, so the first failure decides which alert appears. After close both command
     * fields are null, so any later event matches neither branch and does nothing.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command == this.acceptCommand) {
            // Mode 3 checks in this order: trimmed non-empty, character check, length of at least
            // 6, then createAccount. For example, "user1" with "secret9" passes the character
            // check but fails on length, because 5 is less than 6.
            if(this.mode == 3) {
                // trim is used only in this emptiness test. "   " trims to "" and is rejected
                // here. "ab cdef" passes here but fails the character check, because a space is
                // not in allowedChars.
                if(!this.usernameField.getString().trim().equals("") && !this.passwordField.getString().trim().equals("")) {
                    // Lowercasing lets uppercase letters pass the check. The values sent to the
                    // service keep the case the user typed.
                    if(this.isAlphanumeric(this.usernameField.getString().toLowerCase()) && this.isAlphanumeric(this.passwordField.getString().toLowerCase())) {
                        // Only the lower bound is tested. The fields' maxSize of 16 already
                        // enforces the upper bound.
                        if(this.usernameField.getString().length() >= 6 && this.passwordField.getString().length() >= 6) {
                            // The service is called before close, because close sets
                            // accountService to null.
                            this.accountService.createAccount(this.usernameField.getString(), this.passwordField.getString());
                            this.close();
                        } else {
                            // An alert returns to this form once it times out, so the user can
                            // correct the entry and press accept again.
                            showAlert("\u0110\u00f4\u0323 da\u0300i t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u la\u0300 6\uff5e16", 2000);
                        }
                    } else {
                        showAlert("Ky\u0301 t\u01b0\u0323 sai, t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 du\u0300ng ch\u01b0\u0303 va\u0300 s\u00f4\u0301.", 2000);
                    }
                } else {
                    showAlert("T\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                }
            } else if(this.mode == 4) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("") || this.confirmField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u tr\u00f4\u0301ng", 2000);
                    return;
                }

                // Compared without trim and with case kept, so "abc123" and "abc123 " do not
                // match.
                if(!this.passwordField.getString().equals(this.confirmField.getString())) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng tru\u0300ng.", 2000);
                    return;
                }

                // Only username and password are checked here. confirmField already equals
                // passwordField exactly, so it needs no separate check.
                if(this.isAlphanumeric(this.usernameField.getString().toLowerCase()) && this.isAlphanumeric(this.passwordField.getString().toLowerCase())) {
                    if(this.usernameField.getString().length() >= 6 && this.passwordField.getString().length() >= 6) {
                        // The last three arguments are fixed: an empty string, (byte)0 and another
                        // empty string.
                        this.accountService.register(this.usernameField.getString(), this.passwordField.getString(), "", (byte)0, "");
                        this.close();
                    } else {
                        showAlert("\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u la\u0300 6\uff5e16", 2000);
                    }
                } else {
                    showAlert("Ky\u0301 t\u01b0\u0323 sai, ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 co\u0301 ch\u01b0\u0303 va\u0300 s\u00f4\u0301 ti\u00ea\u0301ng anh.", 2000);
                }
            } else if(this.mode == 18) {
                if(this.confirmField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(!this.isAlphanumeric(this.confirmField.getString().toLowerCase())) {
                    showAlert("K\u00fd t\u1ef1 kh\u00f4ng \u0111\u00fang,pass ch\u1ec9 \u0111\u01b0\u1ee3c d\u00f9ng ch\u1eef s\u1ed1 v\u00e0 k\u00fd t\u1ef1 kh\u00f4ng d\u1ea5u", 2000);
                    return;
                }

                if(this.confirmField.getString().length() < 6) {
                    showAlert("Pass c\u00f3 \u0111\u1ed9 d\u00e0i 6 \u0111\u1ebfn 16 k\u00fd t\u1ef1", 2000);
                    return;
                }

                // Passes an empty username, because this layout has no username field.
                this.accountService.register("", this.confirmField.getString(), "", (byte)0, "");
                this.close();
            } else if(this.mode == 5) {
                // All four fields must be non-empty after trim before any other check runs.
                if(!this.usernameField.getString().trim().equals("") && !this.passwordField.getString().trim().equals("") && !this.confirmField.getString().trim().equals("") && !this.extraField.getString().trim().equals("")) {
                    // The match is tested before the character rules. "Abc123" against "abc123"
                    // gives a mismatch alert even though both would pass after lowercasing.
                    if(!this.confirmField.getString().equals(this.extraField.getString())) {
                        showAlert("M\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng tru\u0300ng!", 2000);
                        return;
                    }

                    if(this.isAlphanumeric(this.usernameField.getString().toLowerCase()) && this.isAlphanumeric(this.passwordField.getString().toLowerCase()) && this.isAlphanumeric(this.confirmField.getString().toLowerCase()) && this.isAlphanumeric(this.extraField.getString().toLowerCase())) {
                        // extraField needs no length test, because it has just been shown equal to
                        // confirmField.
                        if(this.usernameField.getString().length() >= 6 && this.confirmField.getString().length() >= 6 && this.passwordField.getString().length() >= 6) {
                            // The trailing (byte)0 is what separates this call from the mode 9 and
                            // 29 path, which passes (byte)1 to upgradePassword.
                            this.accountService.resetPassword(this.usernameField.getString(), this.passwordField.getString(), this.confirmField.getString(), (byte)0);
                            this.close();
                        } else {
                            showAlert("\u0110\u00f4\u0323 da\u0300i t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u la\u0300 6\uff5e16", 2000);
                        }
                    } else {
                        showAlert("Ky\u0301 t\u01b0\u0323 sai, t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 du\u0300ng ch\u01b0\u0303 va\u0300 s\u00f4\u0301.", 2000);
                    }
                } else {
                    showAlert("T\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                }
            } else if(this.mode == 6) {
                // close() clears the owner reference, so keep it for the screen switch below
                SecurityMenu menu = this.owner;
                if(!this.usernameField.getString().trim().equals("") && !this.passwordField.getString().trim().equals("")) {
                    if(this.isAlphanumeric(this.usernameField.getString().toLowerCase()) && this.isAlphanumeric(this.passwordField.getString().toLowerCase())) {
                        // On success this mode calls only close. No service method receives the
                        // values.
                        if(this.usernameField.getString().length() >= 6 && this.passwordField.getString().length() >= 6) {
                            this.close();
                        } else {
                            showAlert("\u0110\u00f4\u0323 da\u0300i t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u la\u0300 6\uff5e16", 2000);
                        }
                    } else {
                        showAlert("Ky\u0301 t\u01b0\u0323 sai, t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 du\u0300ng ch\u01b0\u0303 va\u0300 s\u00f4\u0301.", 2000);
                    }
                } else {
                    showAlert("T\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                }
                // Reached after every outcome of the checks above, including those that only
                // showed an alert. The owner menu's screen therefore switches to 1, using the
                // menu's own state, every time accept is pressed in mode 6.
                menu.screenId = 1;
                menu.setScreen((byte)1, menu.state);
                return;
            } else if(this.mode == 28) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.confirmField.getString().trim().equals("")) {
                    showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", 2000);
                    return;
                }

                if(this.extraField.getString().trim().equals("")) {
                    showAlert("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", 2000);
                    return;
                }

                if(this.isAlphanumeric(this.usernameField.getString().toLowerCase()) && this.isAlphanumeric(this.passwordField.getString().toLowerCase()) && this.isAlphanumeric(this.confirmField.getString().toLowerCase()) && this.isAlphanumeric(this.extraField.getString().toLowerCase())) {
                    if(this.usernameField.getString().length() >= 6 && this.passwordField.getString().length() >= 6 && this.confirmField.getString().length() >= 6 && this.extraField.getString().length() >= 6) {
                        // Case matters here. "Abc123" and "abc123" both pass the lowercase
                        // character check but fail this comparison.
                        if(!this.confirmField.getString().equals(this.extraField.getString())) {
                            showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng tru\u0300ng.", 2000);
                            return;
                        }

                        // Because confirmField and extraField were just shown equal, comparing
                        // with extraField is the same as comparing with confirmField. For example,
                        // password "abc123" with both other fields "abc123" is rejected here.
                        if(this.passwordField.getString().equals(this.extraField.getString())) {
                            showAlert("M\u00e2\u0323t kh\u00e2\u0309u va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng \u0111\u01b0\u01a1\u0323c tru\u0300ng nhau.", 2000);
                            return;
                        }

                        // extraField is not sent. It only serves as the confirmation checked
                        // above.
                        this.accountService.createHighPassword(this.usernameField.getString(), this.passwordField.getString(), this.confirmField.getString());
                        this.close();
                    } else {
                        showAlert("T\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u da\u0300i 6~16.", 2000);
                    }
                } else {
                    showAlert("Ky\u0301 t\u01b0\u0323 sai, t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 du\u0300ng ch\u01b0\u0303 va\u0300 s\u00f4\u0301.", 2000);
                }
            } else if(this.mode == 29 || this.mode == 9) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u cu\u0303 tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.confirmField.getString().trim().equals("")) {
                    showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i", 2000);
                    return;
                }

                if(this.extraField.getString().trim().equals("")) {
                    showAlert("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i", 2000);
                    return;
                }

                if(!this.confirmField.getString().equals(this.extraField.getString())) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng tru\u0300ng!", 2000);
                    return;
                }

                if(this.isAlphanumeric(this.usernameField.getString().toLowerCase()) && this.isAlphanumeric(this.passwordField.getString().toLowerCase()) && this.isAlphanumeric(this.confirmField.getString().toLowerCase()) && this.isAlphanumeric(this.extraField.getString().toLowerCase())) {
                    if(this.usernameField.getString().length() >= 6 && this.confirmField.getString().length() >= 6 && this.passwordField.getString().length() >= 6) {
                        // Sends (byte)1 as the last argument. extraField's value is not passed on.
                        this.accountService.upgradePassword(this.usernameField.getString(), this.passwordField.getString(), this.confirmField.getString(), (byte)1);
                        this.close();
                    } else {
                        showAlert("Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u da\u0300i 6\uff5e16", 2000);
                    }
                } else {
                    showAlert("Ky\u0301 t\u01b0\u0323 sai, ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 co\u0301 ch\u01b0\u0303 va\u0300 s\u00f4\u0301 ti\u00ea\u0301ng anh.", 2000);
                }
            } else if(this.mode == 21) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                // The index is 0 or 1 for the two entries and fits in a byte without loss.
                this.accountService.selectMethod(this.usernameField.getString(), (byte)this.choiceGroup.getSelectedIndex());
                this.close();
            } else if(this.mode == 22) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                    return;
                }

                // No trim here, unlike the other checks. A field of spaces passes this test and is
                // then judged by the length and match checks below.
                if(this.confirmField.getString().equals("")) {
                    showAlert("S\u00f4\u0301 di \u0111\u00f4\u0323ng kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.extraField.getString().equals("")) {
                    showAlert("Xa\u0301c nh\u00e2\u0323n s\u00f4\u0301 di \u0111\u00f4\u0323ng", 2000);
                    return;
                }

                // The untrimmed length must be exactly 11. Since maxSize is also 11, this rejects
                // anything shorter, for example a 10-character entry.
                if(this.confirmField.getString().length() != 11) {
                    showAlert("S\u00f4\u0301 di \u0111\u00f4\u0323ng kh\u00f4ng \u0111u\u0301ng", 2000);
                    return;
                }

                // The pair is compared after trimming both sides, but the length test above
                // already used the untrimmed confirmField.
                if(!this.confirmField.getString().trim().equals(this.extraField.getString().trim())) {
                    showAlert("S\u00f4\u0301 di \u0111\u00f4\u0323ng kh\u00f4ng tru\u0300ng", 2000);
                    return;
                }

                // The character and length rules apply only to username and passwordField. The
                // phone pair gets no character check.
                if(this.isAlphanumeric(this.usernameField.getString().toLowerCase()) && this.isAlphanumeric(this.passwordField.getString().toLowerCase())) {
                    if(this.usernameField.getString().length() >= 6 && this.passwordField.getString().length() >= 6) {
                        // Only confirmField is sent. extraField served just to confirm it.
                        this.accountService.bindPhone(this.usernameField.getString(), this.passwordField.getString(), this.confirmField.getString());
                        this.close();
                    } else {
                        showAlert("Ta\u0300i khoa\u0309n, m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p da\u0300i 6\uff5e16", 2000);
                    }
                } else {
                    showAlert("Ky\u0301 t\u01b0\u0323 sai, ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p chi\u0309 co\u0301 ch\u01b0\u0303 va\u0300 s\u00f4\u0301 ti\u00ea\u0301ng anh.", 2000);
                }
            } else if(this.mode == 23) {
                // Mode 23 checks only that both fields are non-empty. There is no character or
                // length rule.
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p cu\u0309a ta\u0300i khoa\u0309n", 2000);
                    return;
                }

                this.accountService.verifyAccount(this.usernameField.getString(), this.passwordField.getString());
                this.close();
            } else if(this.mode == 24) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(!this.confirmField.getString().trim().equals("") && !this.extraField.getString().trim().equals("")) {
                    if(this.usernameField.getString().length() >= 6 && this.passwordField.getString().length() >= 6) {
                        if(!this.confirmField.getString().trim().equals(this.extraField.getString().trim())) {
                            showAlert("Ho\u0300m th\u01b0 nh\u00e2\u0323p kh\u00f4ng tru\u0300ng.", 2000);
                            return;
                        }

                        // confirmField is sent untrimmed, even though the match test above
                        // compared trimmed values.
                        this.accountService.bindMail(this.usernameField.getString(), this.passwordField.getString(), this.confirmField.getString());
                        this.close();
                    } else {
                        showAlert("\u0110\u00f4\u0323 da\u0300i t\u00ean ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u la\u0300 6\uff5e16", 2000);
                    }
                } else {
                    showAlert("Ho\u0300m th\u01b0 kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                }
            } else if(this.mode == 25) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                    return;
                }

                this.accountService.recoverAccount(this.usernameField.getString(), this.passwordField.getString());
                this.close();
            }  else if(this.mode == 26) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.confirmField.getString().trim().equals("")) {
                    showAlert("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.extraField.getString().trim().equals("")) {
                    showAlert("Nh\u00e2\u0323p t\u00ean th\u00e2\u0323t", 2000);
                    return;
                }

                if(this.chapterCodeField.getString().trim().equals("")) {
                    showAlert("S\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                    return;
                }

                // getSelectedIndex is zero-based and is shifted by one. The first entry is sent as
                // 1 and the third as 3.
                this.accountService.registerFull(this.usernameField.getString(), this.passwordField.getString(), this.confirmField.getString(), this.extraField.getString(), (byte)(this.choiceGroup.getSelectedIndex() + 1), this.chapterCodeField.getString());
                this.close();
            } else if(this.mode == 27) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n khoa\u0301 ta\u0300i khoa\u0309n", 2000);
                    return;
                }

                this.accountService.bindChapter(this.usernameField.getString(), this.passwordField.getString());
                this.close();
            } else if(this.mode == 30) {
                if(this.usernameField.getString().trim().equals("")) {
                    showAlert("Ta\u0300i khoa\u0309n kh\u00f4ng \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                    return;
                }

                if(this.passwordField.getString().trim().equals("")) {
                    showAlert("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n khoa\u0301 ta\u0300i khoa\u0309n", 2000);
                    return;
                }

                this.accountService.unbindChapter(this.usernameField.getString(), this.passwordField.getString());
                this.close();
            }
        } else if(command == this.backCommand) {
            this.accountService.cancel();
            this.close();
        }

    }

    /**
     * Required by ItemStateListener and left empty. Field contents are read only when a command
     * fires.
     */
    public final void itemStateChanged(Item item) {
    }

    /**
     * Ends the form's use of its collaborators. The order matters: releaseResources needs
     * accountService, and the nulling that follows removes it. The method does not change the
     * displayed screen itself.
     */
    private void close() {
        this.accountService.releaseResources();
        // Sets the shared static Session.dirty flag, which other code can read.
        Session.dirty = true;
        // Every reference below is nulled, so commandAction can no longer match a command and no
        // field can be read again.
        this.owner = null;
        AuthForm form = this;
        form.accountService = null;
        form.acceptCommand = null;
        form.backCommand = null;
        form.usernameField = null;
        form.passwordField = null;
        form.confirmField = null;
        form.extraField = null;
        form.chapterCodeField = null;
        form.noticeItem = null;
        form.choiceGroup = null;
        // allowedChars is also cleared, so isAlphanumeric must not be called after close.
        form.allowedChars = null;
    }

    /**
     * Returns true only when every character, taken as a one-character string, equals an entry in
     * allowedChars. An empty string returns true, so callers test for emptiness first. The match
     * is case-sensitive, so "Ab1" fails unless the caller lowercases it. "ab_12" fails because '_'
     * is not in the list.
     */
    private boolean isAlphanumeric(String text) {
        boolean valid = true;

        for(int i = 0; i < text.length(); ++i) {
            // substring(i, i + 1) yields one character as a String, so it can be compared with
            // equals against the String entries.
            String ch = text.substring(i, i + 1);
            boolean found = false;

            // A linear scan over the 36 entries. It stops at the first match for this character.
            for(int j = 0; j < this.allowedChars.length; ++j) {
                if(ch.equals(this.allowedChars[j])) {
                    found = true;
                    break;
                }
            }

            // Once valid is false it stays false. The loop keeps scanning the rest of the text,
            // but the result cannot change back.
            if(!found) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Shows a message over the current screen with an empty title. The timeout is in milliseconds,
     * so 2000 shows it for two seconds. When an Alert is passed to Display.setCurrent, the display
     * returns afterwards to the screen that was current before it.
     */
    private static void showAlert(String message, int duration) {
        Alert alert = new Alert("");
        alert.setString(message);
        alert.setTimeout(duration);
        // Gets the Display through GameMIDlet.getInstance(), so that instance must exist when a
        // check fails.
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent((Displayable)alert);
    }
}
