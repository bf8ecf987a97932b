package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * A STAND-IN for the game's server, NOT the real one: a small in-memory program that lets the
 * client be tried on this machine. It answers the login handshake (accounts 700..712, version
 * check 277 and the quick account 271, characters 20/18/16/22/303, game login 6, 625, map 32,
 * downloads 11, placement 10, settings 2/3, the in-game register 273, log out 253, the clock check
 * 1 asked in turn while in the world) from what the client has sent since it started: accounts,
 * characters and the player's place. Nothing is stored on disk; a restart forgets everything.
 * A session it has ended (a wrong clock answer) is answered 410 Gone.
 *
 * Transport (the client's Connection2): HTTP POST to /service/PowerServlet on 127.0.0.1.
 * Request body: a run of [short cmd][int length][payload]; reply body: a run of
 * [short cmd][fields] with no lengths; an empty request is a poll. The first reply carries a
 * "Session" header that the client sends back. Numbers are big-endian and strings are
 * DataOutputStream.writeUTF strings (the client's PacketBuffer).
 *
 * The jobs of the game are answered by the stand-in's area files beside this one (each an Area,
 * asked in turn for a command this class does not answer itself); each says at its top what it
 * answers. A session can be sent messages between its own requests (another player's chat, a
 * move seen on the map): they wait in its outbox and go out at the front of its next reply.
 *
 * Command ids of the project's own (no code of the client shows the real ones):
 *   700-712  account requests of AccountService (see account below)
 *   730      S->C [byte n, n x (short action, str label)]: the world's soft-key menu (screen 11), sent
 *            after each placement (World; GameSession.readWorldMenu)
 *   731      C->S [int 0]: an NPC row's action, asks the map list menu (World -> 330)
 *   732      C->S [bool confirmed, byte row, byte n, n bytes]: that list's choice (its message id)
 *   733      C->S [int 0]: an NPC row's action, asks the greeting form (World -> 310)
 *   734      C->S [byte ok, byte n, n x (byte type, int key, value), byte m, m bytes]: the form's answer
 *   735      C->S [byte kind, int id, int extra, byte answer]: the answer to the server's question (13)
 *   750      S->C [byte n, n x command: (bool true, short active id, short attack reach, byte k, k x (byte weapon
 *            kind, byte 0)) or (bool false, Item3 record)]: the player's commands (GameSession.readCommandList), at
 *            entry: the basic attack (Combat) and the studied meridian points (Pets)
 *   751      C->S [int run]: dialog 430 confirmed (GameSession.sendConfirmTarget): enter that run (Combat)
 *   720      C->S [int]: the server move asked for at NPC 9 (Around); answered with 217 [str address]
 *   800      C->S [int 0]: the world menu's "Bạn bè" row (GameScreen.handleEvent sends ids above 132 as they are); answered with the friend list (46) (Social)
 *   801      C->S [int 0]: the world menu's "Danh sách đen" row; answered with the blacklist (49) (Social)
 *   802      C->S [int 0]: the world menu's "Kẻ thù" row; answered with the enemy list (51) (Social)
 *   790      C->S [int activity id]: join an activity of the calendar (GameSession.joinActivity); 294 answers (Quests)
 *   794      C->S [int 0]: NPC 5's row "Hoạt động cá nhân": the calendar of kind 1 (294), where "Mở" joins (790) (Quests)
 *   791      C->S [int 0]: the next quiz question (NPC 5's row "Tra hoi"); 418 and 420 answer (Quests)
 *   792      C->S [int 0]: the salary records (NPC 5's row); 88 answers (Quests)
 *   793      C->S [int 0]: the salary detail (NPC 5's row); 89 answers (Quests)
 *   760      C->S [byte bag 0-4, 5 the storage chest]: two more slots for a fee (GameSession.sendSetMode and
 *            sendBagCommand; Items), answered with 178 (handleUnitUpdate)
 *   761      C->S [bool]: the bag's check box, player.optionEnabled (GameSession.sendOptions; Items), answered by 45
 *   762      C->S [short x, short y, byte slot, int target]: use the bag-4 item of slot at the player's tile, a seed
 *            is sown (GameSession.sendMove; Items), answered by 45 with what was done
 *   763      S->C [byte 1, byte n, n x (byte bag, byte slot, byte count), byte, int, str notice]: the item update
 *            (GameSession.handleBagUpdate), a potion used (Items)
 *   104      C->S [str family]: the guild's head invites a family by its name (GuildScreen2.invitePlayer, form 12);
 *            answered with 98, its head is asked with 98 (Guild)
 *   376      C->S [str player]: invite a player into the family (EditorCursor.addItem, form 20), under the id of
 *            its answer (readMemberEntry); the player is asked with 372 (Guild)
 *   830      C->S [int 0]: NPC 8's row "Tuyên chiến": the guild's head declares war; 473 tells both guilds (Guild)
 *   831      C->S [int 0]: NPC 8's row "Chiến trường": the war's battlefield, answered with 471 [byte 1, rows] (Guild)
 *   840      C->S [int 0]: NPC 10's row "Nạp thẻ": the recharge table (173, screen 3), whose options 8401-8406 come back
 *            with 240 and open a channel or records page (176) (Payment)
 *   841      C->S [str weibo account, str password]: bind Weibo (GameSession.bindWeibo, form 33); S->C 841 [byte 1 bound
 *            / 0 not, str account, str text] (GameSession.readWeiboBinding) (Payment)
 *   842      C->S [str code]: a gift code (GameSession.redeemCode, form 30); answered by 45 (Payment)
 *
 * Run (from the project root; port 8080 by default):
 *   javac -d stubs/target/classes stubs/src/main/java/stubs/*.java
 *   java -cp stubs/target/classes stubs.StandInServer [port]
 * and point the client at it with the MIDlet or system property Server-Address=127.0.0.1:port.
 */
public final class StandInServer implements HttpHandler {
    public static final String PATH = "/service/PowerServlet";

    // Texts the client itself shows for these cases (readLoginResult, readRegisterReply, CharacterScreen).
    static final String NO_ACCOUNT = "Ta\u0300i khoa\u0309n na\u0300y kh\u00f4ng t\u00f4\u0300n ta\u0323i";
    static final String BAD_PASSWORD = "T\u00ean ta\u0300i khoa\u0309n m\u00e2\u0323t kh\u00e2\u0309u sai";
    static final String ACCOUNT_TAKEN = "T\u00ean ta\u0300i khoa\u0309n \u0111a\u0303 co\u0301!";
    static final String BAD_ACCOUNT = "T\u00ean ta\u0300i khoa\u0309n kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323!";
    static final String REGISTERED = "\u0110\u0103ng ky\u0301 tha\u0300nh c\u00f4ng";
    static final String DELETE_FAILED = "Xoa\u0301 th\u00e2\u0301t ba\u0323i";
    static final String FROZEN = "Ta\u0300i khoa\u0309n \u0111a\u0303 bi\u0323 \u0111o\u0301ng b\u0103ng";
    static final String NO_PHONE = "Ch\u01b0a khoa\u0301 di \u0111\u00f4\u0323ng";
    static final String NO_MAIL = "Ch\u01b0a khoa\u0301 ho\u0300m th\u01b0";
    static final String SENT_TO = "M\u00e2\u0323t kh\u00e2\u0309u \u0111a\u0303 g\u01b0\u0309i \u0111\u00ea\u0301n ";
    // The stand-in's own short texts for the account forms.
    static final String DONE = "Tha\u0300nh c\u00f4ng";
    static final String WRONG_DATA = "Th\u00f4ng tin kh\u00f4ng \u0111u\u0301ng";
    static final String MAP_NAME = "La\u0300ng t\u00e2n thu\u0309";
    static final short START_MAP = 1, START_X = 20, START_Y = 20;
    static final int MAX_CHARACTERS = 4, MAX_NAME = 12;
    /** An icon's side in pixels, as the client's own (ui/box.png). */
    static final short ICON = 16;

    static final class Account {
        int id;
        String name, password, advanced = "", phone = "", mail = "", realName = "", idNumber = "";
        boolean idLocked; // frozen (711): no log-in until unfrozen (712)
        List<Player> players = new ArrayList<Player>();
    }

    static final class Player {
        int id, level = 1, exp, gold = 1000, hp = 100, mp = 50;
        Account owner;
        String name;
        byte sect, gender;
        short[] look;
        short map = START_MAP, x = START_X, y = START_Y;
        boolean mayRename; // a flagged character must take a new name (303) before it can enter (CharacterScreen): one created under a name of digits only
        long created = System.currentTimeMillis();
        Map<Integer, Byte> settings = new HashMap<Integer, Byte>(); // (group << 8 | key) -> value
    }

    static final class Session {
        Account account;
        Player player;
        /** The Host the client last called this session at (the server move's target is the other loopback name). */
        String host;
        /** The clock check: the mode awaited (0 none), the next one, when it is due, when the client last stamped its clock. */
        int clockAsked, clockNext = 2;
        long clockDue, clockStamped;
        /** Ended by the stand-in (a wrong clock answer): its requests are answered 410 Gone. */
        boolean ended;
        /** Messages for this session that wait for its next request. */
        final ByteArrayOutputStream outbox = new ByteArrayOutputStream();
        final DataOutputStream push = new DataOutputStream(outbox);
    }

    /** A part of the stand-in that answers the commands of some jobs. */
    interface Area {
        /** Answers cmd into out and returns true, or returns false when the command is not this area's. */
        boolean message(Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException;

        /** Called when the session's player has been placed in the world (after login or a map change): what the area sends then. */
        default void entered(Session s, DataOutputStream out) throws IOException {
        }
    }

    /**
     * An NPC of the stand-in's world and the rows of its talk menu (action id, label). World puts the
     * NPCs of the player's map on it (132) and answers talking to one (120) with its rows; the client
     * routes a chosen row through GameScreen.handleEvent by its action id. An area adds its NPC in its
     * constructor, with a row for each of its jobs:
     *   srv.npc(9, 24, 20, "...").row(action, label);
     * where action is the id that handleEvent routes to the job (gaps.tsv names them).
     */
    static final class Npc {
        int id;
        short map = START_MAP, x, y;
        String name;
        final List<Short> actions = new ArrayList<Short>();
        final List<String> labels = new ArrayList<String>();

        Npc row(int action, String label) {
            actions.add((short) action);
            labels.add(label);
            return this;
        }
    }

    /** An NPC of the start map at (x, y), added to npcs; its rows follow with row(action, label). */
    Npc npc(int id, int x, int y, String name) {
        Npc n = new Npc();
        n.id = id;
        n.x = (short) x;
        n.y = (short) y;
        n.name = name;
        npcs.add(n);
        return n;
    }

    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<Integer, Account> accountsById = new HashMap<Integer, Account>();
    final Map<Integer, Player> players = new HashMap<Integer, Player>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final List<Npc> npcs = new ArrayList<Npc>();
    /**
     * The world's soft-key menu (screen 11, both soft keys on the world screen): World sends its rows
     * after each placement (730). An area adds an entry in its constructor with
     * srv.menu.row(action, label), action being the id that GameScreen.handleEvent routes to the job.
     */
    final Npc menu = new Npc();
    final List<Area> areas = new ArrayList<Area>();
    /** The fight: HP/MP, experience and level of a player, with the replies that tell his client (Combat). */
    final Combat combat;
    final Social social;
    /** The families and guilds, whose members each other's chat reaches (Guild). */
    final Guild guild;
    private int nextAccount = 1, nextPlayer = 1001, nextSession = 1;
    /** The bags, the worn equipment and the money: give, take, count, gold (Items). */
    final Items items;

    final World world;
    /** The port this stand-in listens on. */
    int port;

    final Quests quests;
    final Pets pets;

    StandInServer() {
        // the area files, asked in this order
        areas.add(world = new World(this));
        areas.add(combat = new Combat(this));
        areas.add(items = new Items(this));
        areas.add(new Around(this));
        areas.add(pets = new Pets(this));
        areas.add(social = new Social(this));
        areas.add(guild = new Guild(this)); // before Quests: a 489 of a guild activity is Guild's
        areas.add(quests = new Quests(this)); // before Trade: a 240 on the office page is Quests'
        areas.add(new Trade(this));
        areas.add(0, new Payment(this)); // made last (its NPC and menu row come last), asked first: 635 [str], 633 on its page, 240 on its table
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer http = start(port);
        System.out.println("Stand-in game server (not the real one) on http://127.0.0.1:" + http.getAddress().getPort() + PATH);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) and returns it; tests stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer srv = new StandInServer();
        srv.port = http.getAddress().getPort();
        http.createContext(PATH, srv);
        http.start();
        return http;
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] in = readAll(ex.getRequestBody());
        String sid = ex.getRequestHeaders().getFirst("Session");
        byte[] reply;
        synchronized (this) {
            Session s = sid == null ? null : sessions.get(sid);
            if (s != null && s.ended) {
                ex.sendResponseHeaders(410, -1);
                ex.close();
                return;
            }
            int first = in.length >= 2 ? (in[0] & 0xff) << 8 | (in[1] & 0xff) : 0;
            if (s == null) {
                s = new Session();
                // account requests (AccountService) come without a session and get none
                if (first < 700 || first > 712) {
                    sid = "s" + nextSession++;
                    sessions.put(sid, s);
                }
            }
            s.host = ex.getRequestHeaders().getFirst("Host");
            byte[] answered = answer(s, in);
            s.outbox.write(answered);
            reply = s.outbox.toByteArray();
            s.outbox.reset();
        }
        if (sid != null) {
            ex.getResponseHeaders().set("Session", sid);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(reply);
            os.close();
        }
        ex.close();
    }

    /** Answers every message of one request body, in order. */
    byte[] answer(Session s, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        while (in.available() >= 6) {
            int cmd = in.readShort();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            DataInputStream p = new DataInputStream(new java.io.ByteArrayInputStream(payload));
            try {
                message(s, cmd, p, out);
            } catch (EOFException e) {
                System.out.println("short payload for cmd " + cmd + " (" + payload.length + " bytes)");
            }
        }
        if (s.player != null && !s.ended && s.clockAsked == 0 && System.currentTimeMillis() >= s.clockDue) {
            clockCheck(s, out, s.clockNext);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private void message(Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (cmd >= 700 && cmd <= 712) {
            account(cmd, in, out);
            return;
        }
        switch (cmd) {
            case 277: versionCheck(s, in, out); break;
            case 20: roster(s, out); break;
            case 18: templates(out); break;
            case 16: create(s, in, out); break;
            case 22: delete(s, in, out); break;
            case 303: rename(s, in, out); break;
            case 6: gameLogin(s, in, out); break;
            case 625: enterWorld(s, out); break;
            case 11: download(in, out); break;
            case 10: place(s, out); break;
            case 3: toggleSetting(s, in, out); break;
            case 133: moved(s, in); world.moved(s); social.moved(s); break;
            case 1: clockAnswer(s, in); break;
            case 273: registerInGame(s, in, out); break;
            case 253: // log out, nothing awaited
                System.out.println("log out: " + (s.player != null ? s.player.name : "(no player)"));
                world.left(s);
                s.player = null;
                break;
            default:
                for (Area area : areas) {
                    if (area.message(s, cmd, in, out)) {
                        return;
                    }
                }
                // A request the stand-in does not know: release the client's wait (45 [byte 1] is
                // "done, no message"), so it does not stall on its 400-frame timeout.
                System.out.println("unhandled cmd " + cmd + ", answered with 45");
                out.writeShort(45);
                out.writeByte(1);
        }
    }

    // ---- accounts (AccountService): reply [short cmd][byte 1 = done][str message] (+ [int id] after a done 700/701)

    private void account(int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        String name = in.readUTF();
        Account a = accounts.get(name);
        out.writeShort(cmd);
        if (cmd == 700 || cmd == 701) {
            String password = in.readUTF();
            if (cmd == 701 && a != null) {
                refuse(out, ACCOUNT_TAKEN);
            } else if (name.length() == 0) {
                refuse(out, BAD_ACCOUNT);
            } else if (password.length() == 0 || a != null && !a.password.equals(password)) {
                refuse(out, BAD_PASSWORD);
            } else if (a != null && a.idLocked) {
                refuse(out, FROZEN);
            } else {
                if (a == null) { // a log-in with a new name makes the account (AccountService.createAccount)
                    a = newAccount(name, password);
                }
                if (cmd == 701) {
                    a.realName = in.readUTF();
                }
                out.writeByte(1);
                out.writeUTF(cmd == 701 ? REGISTERED + " " + a.name : "");
                out.writeInt(a.id);
            }
            return;
        }
        if (a == null) {
            refuse(out, NO_ACCOUNT);
            return;
        }
        if (cmd == 705) { // recover the password [byte method: 0 by the bound phone, 1 by the bound mail]
            boolean byPhone = in.readByte() == 0;
            String to = byPhone ? a.phone : a.mail;
            if (to.length() == 0) {
                refuse(out, byPhone ? NO_PHONE : NO_MAIL);
            } else { // the stand-in sends nothing; it says where the password would go
                out.writeByte(1);
                out.writeUTF(SENT_TO + to);
            }
            return;
        }
        String b = in.readUTF();
        String wrong = WRONG_DATA;
        boolean ok;
        switch (cmd) {
            case 702: // [old, new, byte kind]
                if (ok = a.password.equals(b)) a.password = in.readUTF();
                wrong = BAD_PASSWORD;
                break;
            case 703: // [password, advanced]: once; 704 changes it
                if (ok = a.password.equals(b) && a.advanced.length() == 0) a.advanced = in.readUTF();
                break;
            case 704: // [old advanced, new advanced, byte kind]
                if (ok = a.advanced.length() > 0 && a.advanced.equals(b)) a.advanced = in.readUTF();
                break;
            case 706: // bind the phone [advanced, phone]
                if (ok = a.advanced.length() > 0 && a.advanced.equals(b)) a.phone = in.readUTF();
                break;
            case 707: // unbind the phone [advanced]
                if (ok = a.advanced.length() > 0 && a.advanced.equals(b) && a.phone.length() > 0) a.phone = "";
                break;
            case 708: // bind the mail [advanced, mail]
                if (ok = a.advanced.length() > 0 && a.advanced.equals(b)) a.mail = in.readUTF();
                break;
            case 709: // unbind the mail [advanced]
                if (ok = a.advanced.length() > 0 && a.advanced.equals(b) && a.mail.length() > 0) a.mail = "";
                break;
            case 710: { // real name and ID [password, name, id number, byte id kind, advanced]
                String realName = in.readUTF(), idNumber = in.readUTF();
                in.readByte();
                if (ok = a.password.equals(b) && a.advanced.length() > 0 && a.advanced.equals(in.readUTF())) {
                    a.realName = realName;
                    a.idNumber = idNumber;
                }
                break;
            }
            case 711: // freeze [id number]
            case 712: // unfreeze [id number]
                if (ok = a.idNumber.length() > 0 && a.idNumber.equals(b)) a.idLocked = cmd == 711;
                break;
            default:
                ok = false;
        }
        if (ok) {
            out.writeByte(1);
            out.writeUTF(DONE);
        } else {
            refuse(out, wrong);
        }
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.id = nextAccount++;
        a.name = name.length() > 0 ? name : "khach" + (1000 + a.id);
        a.password = password;
        accounts.put(a.name, a);
        accountsById.put(a.id, a);
        return a;
    }

    /**
     * 273 [str account, str password, str character name, str referrer, str extra]: the in-game
     * register (InputForm 16) gives the session's account (a quick one) its own name and password
     * and the character its name -> 273 [byte 1], or 251 bad account name, 253 account name taken,
     * 254 no password, 255 no character name, 252 character name taken or not allowed.
     */
    private void registerInGame(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        String name = in.readUTF(), password = in.readUTF(), nick = in.readUTF().trim();
        Account a = s.account, other = accounts.get(name);
        out.writeShort(273);
        if (a == null || name.length() < 6 || name.length() > 16 || !name.equals(name.toLowerCase()) || !nameAllowed(name)) {
            out.writeByte(251);
        } else if (other != null && other != a) {
            out.writeByte(253);
        } else if (password.length() == 0) {
            out.writeByte(254);
        } else if (nick.length() == 0) {
            out.writeByte(255);
        } else if (!nameAllowed(nick) || nameTaken(nick) && (s.player == null || !nick.equalsIgnoreCase(s.player.name))) {
            out.writeByte(252);
        } else {
            accounts.remove(a.name);
            a.name = name;
            a.password = password;
            accounts.put(name, a);
            if (s.player != null) {
                s.player.name = nick;
            }
            out.writeByte(1);
        }
    }

    private static void refuse(DataOutputStream out, String message) throws IOException {
        out.writeByte(0);
        out.writeUTF(message);
    }

    // ---- handshake

    /**
     * 277 [int clientId, 4 version bytes, int build, int account id, str password] -> [byte 1, byte 0
     * (up to date), byte cursor2] or [byte 0]. Account id 0 with a password is the quick register:
     * the stand-in makes an account with that password and a name of its own -> 271 [byte 1, int
     * account id, str password, int server number, str account name], and the client checks again.
     */
    private void versionCheck(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        in.readInt();
        in.readInt();
        int id = in.readInt();
        Account a = accountsById.get(id);
        String password = in.readUTF();
        if (a == null && id == 0 && password.length() > 0) {
            a = newAccount("", password);
            out.writeShort(271);
            out.writeByte(1);
            out.writeInt(a.id);
            out.writeUTF(a.password);
            out.writeInt(1);
            out.writeUTF(a.name);
            return;
        }
        out.writeShort(277);
        if (a == null || !a.password.equals(password)) {
            out.writeByte(0);
            return;
        }
        s.account = a;
        out.writeByte(1);
        out.writeByte(0);
        // cursor2 != 0 makes the client ask the advanced password before a delete
        out.writeByte(a.advanced.length() > 0 ? 1 : 0);
    }

    /** 20 [bool] -> [byte 1, byte n, n characters] or [byte 0]; asked from the world, the player leaves it. */
    private void roster(Session s, DataOutputStream out) throws IOException {
        world.left(s);
        s.player = null;
        out.writeShort(20);
        if (s.account == null) {
            out.writeByte(0);
            return;
        }
        out.writeByte(1);
        out.writeByte(s.account.players.size());
        for (Player p : s.account.players) {
            writeCharacter(out, p);
        }
    }

    /** One roster record (CharacterScreen.readCharacter): int id, str place, str name, byte sect, byte gender, short level, bool shown, look, bool must rename. */
    private static void writeCharacter(DataOutputStream out, Player p) throws IOException {
        out.writeInt(p.id);
        out.writeUTF(MAP_NAME);
        out.writeUTF(p.name);
        out.writeByte(p.sect);
        out.writeByte(p.gender);
        out.writeShort(p.level);
        out.writeBoolean(true);
        writeLook(out, p.look);
        out.writeBoolean(p.mayRename);
    }

    /** An appearance block (SkillData.readFrom): byte n, n part ids. */
    private static void writeLook(DataOutputStream out, short[] look) throws IOException {
        out.writeByte(look.length);
        for (short part : look) {
            out.writeShort(part);
        }
    }

    /** 18 [] -> creation templates (CharacterScreen.loadRosterFromPacket). */
    private static void templates(DataOutputStream out) throws IOException {
        out.writeShort(18);
        out.writeByte(1);
        out.writeByte(Parts.SECTS);
        for (int sect = 0; sect < Parts.SECTS; sect++) {
            out.writeBoolean(true);
            for (int gender = 0; gender < 2; gender++) {
                writeLook(out, Parts.look(sect, gender, Parts.styleId(gender, 0), Parts.styleId(gender, 0)));
            }
        }
        out.writeByte(0); // default sect
        for (int list = 0; list < 4; list++) { // hair of gender 0, 1, then face of gender 0, 1
            boolean face = list >= 2;
            int gender = list & 1;
            out.writeByte(Parts.STYLES);
            for (int i = 0; i < Parts.STYLES; i++) {
                int id = Parts.styleId(gender, i);
                out.writeShort(id);
                out.writeShort(face ? Parts.facePart(id) : Parts.hairPart(id));
                out.writeUTF("Ki\u00ea\u0309u " + (i + 1));
            }
        }
        out.writeUTF(""); // default name
    }

    /** 16 [str name, byte sect, byte gender, short hair id, short face id] -> [byte 1 + character], 4 name taken, 5 name not allowed, 0 failed. */
    private void create(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        String name = in.readUTF().trim();
        byte sect = in.readByte();
        byte gender = in.readByte();
        short hair = in.readShort();
        short face = in.readShort();
        out.writeShort(16);
        if (s.account == null || s.account.players.size() >= MAX_CHARACTERS || sect < 0 || sect >= Parts.SECTS || gender < 0 || gender > 1) {
            out.writeByte(0);
        } else if (!nameAllowed(name)) {
            out.writeByte(5);
        } else if (nameTaken(name)) {
            out.writeByte(4);
        } else {
            Player p = new Player();
            p.id = nextPlayer++;
            p.owner = s.account;
            p.name = name;
            p.sect = sect;
            p.gender = gender;
            p.look = Parts.look(sect, gender, hair, face);
            p.mayRename = name.matches("[0-9]+"); // the stand-in's rule: a name of digits only is to be renamed
            s.account.players.add(p);
            players.put(p.id, p);
            out.writeByte(1);
            writeCharacter(out, p);
        }
    }

    /** 22 [int id, str advanced password or ""] -> [byte 1] or [byte 0, str message]. */
    private void delete(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        Player p = owned(s, in.readInt());
        String password = in.readUTF();
        out.writeShort(22);
        if (p == null || (p.owner.advanced.length() > 0 && !p.owner.advanced.equals(password))) {
            refuse(out, DELETE_FAILED);
            return;
        }
        p.owner.players.remove(p);
        players.remove(p.id);
        out.writeByte(1);
    }

    /** 303 [int id, str name] of a flagged character -> [byte 1], -1 empty or too long, -2 not allowed (digits only again), -3 taken. */
    private void rename(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        Player p = owned(s, in.readInt());
        String name = in.readUTF().trim();
        out.writeShort(303);
        if (name.length() == 0 || name.length() > MAX_NAME) {
            out.writeByte(-1);
        } else if (p == null || !p.mayRename || !nameAllowed(name) || name.matches("[0-9]+")) {
            out.writeByte(-2);
        } else if (nameTaken(name) && !name.equalsIgnoreCase(p.name)) {
            out.writeByte(-3);
        } else {
            p.name = name;
            p.mayRename = false;
            out.writeByte(1);
        }
    }

    /** 6 [4 version bytes, int build, int account id, str password, int character id] -> 7 [byte 0 + player record] or 7 [byte 1 no account, 2 wrong password, 3 no character]. */
    private void gameLogin(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        in.readInt();
        Account a = accountsById.get(in.readInt());
        String password = in.readUTF();
        Player p = players.get(in.readInt());
        out.writeShort(7);
        if (a == null) {
            out.writeByte(1);
        } else if (!a.password.equals(password)) {
            out.writeByte(2);
        } else if (p == null || p.owner != a) {
            out.writeByte(3);
        } else {
            s.account = a;
            s.player = p;
            out.writeByte(0);
            writePlayer(out, p);
        }
    }

    /** The player record after 7's byte 0 (GameSession.readLoginResult), field by field. */
    private void writePlayer(DataOutputStream out, Player p) throws IOException {
        out.writeByte(p.sect); // class
        out.writeByte(p.gender); // sub class
        out.writeShort(Parts.bodyPart(p.sect, p.gender)); // avatar (body part)
        out.writeUTF(p.name);
        out.writeUTF(""); // title
        out.writeInt(p.gold);
        out.writeInt(0); // gems
        out.writeUTF(""); // guild
        out.writeInt(0); // honour
        out.writeInt(p.hp);
        out.writeInt(p.mp);
        out.writeByte(0); // quest flag list of slot 3: none
        out.writeByte(p.level); // unsigned byte
        if (p.level <= 30) { // low levels: an int, and three strings when it is below 262143
            out.writeInt(0);
            out.writeUTF("");
            out.writeUTF("");
            out.writeUTF("");
        }
        out.writeInt(p.exp);
        out.writeInt(100 * p.level); // experience to the next level
        out.writeLong(p.created);
        items.writeWorn(out, p);
        out.writeByte(0); // look (form)
        out.writeByte(0); // skills
        out.writeByte(0); // buffs
        out.writeUTF(""); // notices (empty keeps the client's own)
        out.writeUTF("");
        out.writeBoolean(false); // hidden
    }

    /** 625 [] -> 625 the guide (World), then 32 map [byte 1, short map, str, byte, str name, short n objects to download, n x object]. */
    private void enterWorld(Session s, DataOutputStream out) throws IOException {
        world.guide(s, out);
        if (s.player == null) {
            return;
        }
        out.writeShort(32);
        out.writeByte(1);
        out.writeShort(s.player.map);
        out.writeUTF("");
        out.writeByte(0);
        out.writeUTF(MAP_NAME);
        // the objects the map needs, which the client downloads (11) and keeps [short n, n x (byte
        // kind, short id, short)]: the icon packs (kind 3) of the icon groups (id / 1000) the screens
        // draw: group 5, which the player's skill list (mode 32, GameSession.buildSortedEntries)
        // reads, group 0 (the bar's functions, skills and goods), group 1 (the sect skills, Pets.skillId,
        // which the shortcut page's skills tab draws) and those of the ids of his items
        TreeSet<Integer> groups = new TreeSet<Integer>(Arrays.asList(0, 1, 5));
        Items.Bags held = items.of(s.player);
        for (Items.Item[] bag : held.bag) {
            for (Items.Item it : bag) {
                if (it != null) {
                    groups.add(it.uid / 1000);
                }
            }
        }
        for (Items.Item it : held.worn) {
            if (it != null) {
                groups.add(it.uid / 1000);
            }
        }
        out.writeShort(groups.size());
        for (int group : groups) {
            out.writeByte(3);
            out.writeShort(group);
            out.writeShort(0);
        }
    }

    /** 10 [] -> 10 placement [byte 1, bool false, short x, short y, title block], 2 settings table, 1 clock check. */
    private void place(Session s, DataOutputStream out) throws IOException {
        Player p = s.player;
        if (p == null) {
            out.writeShort(10);
            out.writeByte(0); // type 0: nothing changes
            return;
        }
        out.writeShort(10);
        out.writeByte(1);
        out.writeBoolean(false);
        out.writeShort(p.x);
        out.writeShort(p.y);
        // the title block (GameSession.readTitleAndCodes): [byte 1, str title, byte colour, int owner,
        // byte title id, byte] for a titled player; the stand-in gives no titles
        out.writeByte(0);
        out.writeShort(2);
        out.writeByte(p.settings.size());
        for (Map.Entry<Integer, Byte> e : p.settings.entrySet()) {
            out.writeByte(e.getKey() >> 8);
            out.writeByte(e.getKey() & 0xff);
            out.writeByte(e.getValue());
        }
        if (s.clockAsked == 0) {
            clockCheck(s, out, 2);
        }
        for (Area area : areas) {
            area.entered(s, out);
        }
    }

    // ---- the clock check (1), asked in turn while the player is in the world

    static final long CLOCK_EVERY = 2000L, CLOCK_SLACK = 5000L;

    /**
     * 1 [byte mode << 4] (low nibble: flags, 0 here): mode 2 the client stamps its clock and sends
     * the stamp, 1 it sends the time since its stamp, 3 its frame delay and frame flags (and
     * stamps again). Placement asks mode 2; then one every CLOCK_EVERY ms, 2, 1, 3, 2, ...
     */
    private static void clockCheck(Session s, DataOutputStream out, int mode) throws IOException {
        out.writeShort(1);
        out.writeByte(mode << 4);
        s.clockAsked = mode;
    }

    /**
     * 1 [byte mode; 1: long time since the stamp; 2: long stamp; 3: int frame delay, int frame
     * flags]. A time since the stamp that runs ahead of the stand-in's own by more than CLOCK_SLACK
     * (a clock made to run fast) ends the session; an answer to a mode not asked is not judged.
     */
    private void clockAnswer(Session s, DataInputStream in) throws IOException {
        int mode = in.readByte();
        long now = System.currentTimeMillis();
        if (mode != s.clockAsked) {
            return;
        }
        boolean ok = true;
        if (mode == 1) {
            ok = in.readLong() <= now - s.clockStamped + CLOCK_SLACK;
        } else {
            if (mode == 2) {
                in.readLong();
            } else {
                in.readInt();
                in.readInt();
            }
            s.clockStamped = now;
        }
        s.clockAsked = 0;
        s.clockNext = mode == 2 ? 1 : mode == 1 ? 3 : 2;
        s.clockDue = now + CLOCK_EVERY;
        if (!ok) {
            System.out.println("clock check " + mode + " failed: the session of " + (s.player != null ? s.player.name : "?") + " ends");
            s.ended = true;
            world.left(s);
            s.player = null;
        }
    }

    /** 3 [byte group, byte key] -> 3 [byte new value]: the setting is switched on or off, the difficulty steps on (Payment.next). */
    private static void toggleSetting(Session s, DataInputStream in, DataOutputStream out) throws IOException {
        int key = (in.readByte() & 0xff) << 8 | (in.readByte() & 0xff);
        byte value = 1;
        if (s.player != null) {
            Byte old = s.player.settings.get(key);
            value = Payment.next(key, old);
            s.player.settings.put(key, value);
        }
        out.writeShort(3);
        out.writeByte(value);
    }

    /** 133 [3 bytes of two 12-bit tile coordinates, byte facing, ...]: the player's place is kept. */
    private static void moved(Session s, DataInputStream in) throws IOException {
        int hi = in.readUnsignedByte();
        int x = in.readUnsignedByte();
        int y = in.readUnsignedByte();
        if (s.player != null) {
            s.player.x = (short) ((hi & 0x0f) << 8 | x);
            s.player.y = (short) ((hi & 0xf0) << 4 | y);
        }
    }

    /** 11 [byte mode, short n, n x (str "kind_id", short id)] -> one 11 chunk per object [byte 1, byte kind, short id, int size, short size, data]. */
    private static void download(DataInputStream in, DataOutputStream out) throws IOException {
        in.readByte();
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            short id = in.readShort();
            byte kind = Byte.parseByte(key.substring(0, key.indexOf('_')));
            // figure parts, monster bodies and icon packs are drawn by the stand-in; other kinds get an empty record (nothing to show)
            byte[] data = kind == 0 ? Parts.record(id) : kind == 1 ? Combat.sprite(id) : kind == 3 ? iconPack(id) : new byte[0];
            out.writeShort(11);
            out.writeByte(1);
            out.writeByte(kind);
            out.writeShort(id);
            out.writeInt(data.length);
            out.writeShort(data.length);
            out.write(data);
        }
    }

    /**
     * The icon pack of a group (data kind 3, the client's Effect): short n, n x (short id, x, y, w, h),
     * int PNG length + PNG. A blank placeholder: one blank sheet of one icon, cut for each id of the
     * group (group * 1000 up to group * 1000 + 999).
     */
    private static byte[] iconPack(int group) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(ICON, ICON, BufferedImage.TYPE_INT_ARGB), "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1000);
        for (int i = 0; i < 1000; i++) {
            short[] icon = {(short) (group * 1000 + i), 0, 0, ICON, ICON};
            for (short v : icon) {
                out.writeShort(v);
            }
        }
        out.writeInt(png.size());
        png.writeTo(out);
        return bytes.toByteArray();
    }

    // ---- helpers

    /** The session in the world as the player with this id, or null. */
    Session sessionOf(int playerId) {
        for (Session s : sessions.values()) {
            if (s.player != null && s.player.id == playerId) {
                return s;
            }
        }
        return null;
    }

    /** The sessions in the world on this map, but the one given. */
    List<Session> others(Session self, short map) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (s != self && s.player != null && s.player.map == map) {
                list.add(s);
            }
        }
        return list;
    }

    /** The NPC with this id, or null. */
    Npc npc(int id) {
        for (Npc n : npcs) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    private Player owned(Session s, int id) {
        Player p = players.get(id);
        return p != null && s.account != null && p.owner == s.account ? p : null;
    }

    private boolean nameTaken(String name) {
        for (Player p : players.values()) {
            if (p.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nameAllowed(String name) {
        if (name.length() == 0 || name.length() > MAX_NAME) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toByteArray();
    }
}
