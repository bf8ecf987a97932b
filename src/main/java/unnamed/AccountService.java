package unnamed;

/**
 * The account operations of the title's forms (AuthForm). Each is one request to the game server
 * outside the game session (Connection2.request), made on its own thread:
 * 700 log in [str account, str password], 701 register [str account, str password, str name,
 * byte kind, str extra], 702 change password [str account, str old, str new, byte kind],
 * 703 set advanced password [str account, str password, str advanced], 704 change advanced
 * password [str account, str old, str new, byte kind], 705 recover the password [str account, byte
 * method: 0 by the bound phone, 1 by the bound mail], 706 bind phone [str account, str advanced,
 * str phone], 707 unbind the phone [str account, str advanced], 708 bind mail [str account, str
 * advanced, str mail], 709 unbind the mail [str account, str advanced], 710 real name and ID
 * [str account, str password, str name, str id number, byte id kind, str advanced], 711 freeze the
 * account [str account, str id number], 712 unfreeze it [str account, str id number].
 * Reply: [short cmd][byte result, 1 = done][str message], and after a done 700 or 701 [int account id].
 * A done log-in stores the account (Config.values 0..3) and enters the game; every other answer is shown.
 * A register without a name (the quick register) sends none of these: the game session asks the
 * server for a quick account with that password (277 without an account id, answered by 271).
 */
public final class AccountService implements Runnable {
    private int command;
    private byte[] payload;
    private String account;
    private String password;
    private boolean busy;

    public final String[] getSavedCredentials() {
        return Config.savedCredentials;
    }

    /** Logs in with the stored account; false when none is stored. */
    public final boolean login() {
        String a = Config.values[0];
        String p = Config.values[1];
        if (StringUtil.isEmpty(a) || StringUtil.isEmpty(p)) {
            return false;
        }
        this.createAccount(a, p);
        return true;
    }

    /** Log in (the server creates the account when it is new). */
    public final void createAccount(String account, String password) {
        PacketBuffer p = this.begin(account, password);
        p.writeString(account);
        p.writeString(password);
        this.post(700, p);
    }

    public final void register(String account, String password, String name, byte kind, String extra) {
        if (StringUtil.isEmpty(account)) {
            Config.values[0] = "";
            Config.values[1] = password;
            Config.values[2] = "0";
            Config.store.save();
            DialogManager.getInstance().enterGame();
            return;
        }
        PacketBuffer p = this.begin(account, password);
        p.writeString(account);
        p.writeString(password);
        p.writeString(name);
        p.writeByte(kind);
        p.writeString(extra);
        this.post(701, p);
    }

    public final void resetPassword(String account, String oldPassword, String newPassword, byte kind) {
        PacketBuffer p = this.begin(account, newPassword);
        p.writeString(account);
        p.writeString(oldPassword);
        p.writeString(newPassword);
        p.writeByte(kind);
        this.post(702, p);
    }

    public final void createHighPassword(String account, String password, String advanced) {
        this.post(703, this.strings(account, password, advanced));
    }

    public final void upgradePassword(String account, String oldAdvanced, String newAdvanced, byte kind) {
        PacketBuffer p = this.strings(account, oldAdvanced, newAdvanced);
        p.writeByte(kind);
        this.post(704, p);
    }

    public final void selectMethod(String account, byte method) {
        PacketBuffer p = this.begin(null, null);
        p.writeString(account);
        p.writeByte(method);
        this.post(705, p);
    }

    public final void bindPhone(String account, String advanced, String phone) {
        this.post(706, this.strings(account, advanced, phone));
    }

    public final void verifyAccount(String account, String code) {
        this.post(707, this.strings(account, code, null));
    }

    public final void bindMail(String account, String advanced, String mail) {
        this.post(708, this.strings(account, advanced, mail));
    }

    public final void recoverAccount(String account, String code) {
        this.post(709, this.strings(account, code, null));
    }

    public final void registerFull(String account, String password, String advanced, String name, byte idKind, String idNumber) {
        PacketBuffer p = this.strings(account, password, name);
        p.writeString(idNumber);
        p.writeByte(idKind);
        p.writeString(advanced);
        this.post(710, p);
    }

    public final void bindChapter(String account, String idNumber) {
        this.post(711, this.strings(account, idNumber, null));
    }

    public final void unbindChapter(String account, String idNumber) {
        this.post(712, this.strings(account, idNumber, null));
    }

    /** The form was left without sending: back to the title. */
    public final void cancel() {
        DialogManager.getInstance().showTitle();
    }

    /** A request is on its way; its answer will take the display. */
    final boolean isBusy() {
        return this.busy;
    }

    /** Called when the form closes; a request already sent keeps its own copy. */
    public final void releaseResources() {
        if (!this.busy) {
            this.payload = null;
        }
    }

    private PacketBuffer begin(String account, String password) {
        this.account = account;
        this.password = password;
        PacketBuffer p = new PacketBuffer();
        p.reset();
        return p;
    }

    private PacketBuffer strings(String a, String b, String c) {
        PacketBuffer p = this.begin(null, null);
        p.writeString(a);
        p.writeString(b);
        if (c != null) {
            p.writeString(c);
        }
        return p;
    }

    private synchronized void post(int cmd, PacketBuffer p) {
        if (this.busy) {
            return;
        }
        this.busy = true;
        this.command = cmd;
        this.payload = p.toBytes();
        new Thread(this).start();
    }

    public final void run() {
        int cmd = this.command;
        String a = this.account;
        String pw = this.password;
        PacketBuffer r = Connection2.request(cmd, this.payload);
        this.payload = null;
        // the answer takes the display, not the title coming back for the closed form (DialogManager.Title)
        Session.dirty = false;
        this.busy = false;
        DialogManager dm = DialogManager.getInstance();
        if (r == null || r.size < 3) {
            dm.alert("Kh\u00f4ng k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c ma\u0301y chu\u0309");
            return;
        }
        r.readShort();
        boolean done = r.readByte() == 1;
        String message = r.readString();
        if (done && (cmd == 700 || cmd == 701) && !StringUtil.isEmpty(a)) {
            Config.values[0] = a;
            Config.values[1] = pw;
            Config.values[2] = String.valueOf(r.readInt());
            Config.values[3] = "0";
            Config.savedCredentials[0] = a;
            Config.savedCredentials[1] = pw;
            Config.store.save();
            if (cmd == 700) {
                dm.enterGame();
                return;
            }
        } else if (done && cmd == 702 && a != null && a.equals(Config.values[0])) {
            Config.values[1] = pw;
            Config.savedCredentials[1] = pw;
            Config.store.save();
        }
        if (!StringUtil.isEmpty(message)) {
            dm.alert(message);
        } else {
            dm.showTitle();
        }
    }
}
