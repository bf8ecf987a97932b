package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A part of the STAND-IN game server, NOT the real one: the fight. It keeps the monsters of the
 * start map (their HP, level and place), each player's HP, MP, experience and level, his shortcut
 * bar and revive point, the duels and the runs (dungeon, battlefield, arena) under way, and answers:
 *   136        an attack or a skill on a monster or a duel's opponent: the hits (137), HP and MP
 *              (140), into and out of combat (69), experience and level (286), loot (72), the
 *              monster's death and return (132); a player killed gets the death box (73)
 *   207        a skill or bar item of the other kinds: refused (207 [text]) but for the stand-in's skills
 *              and a usable bag-4 item on the bar (type 3), which is used (Items.useFromBar)
 *   40         the dead player's choice: revived (40, 140, placement 10), or asked first (40 [-2])
 *   72         the loot question's answer: the item into the bag (srv.items)
 *   34, 44     the shortcut bar: changed and kept (a potion while the bag holds it, a sect skill the
 *              player has learned), and sent at entry
 *   66         the revive point bound where the player stands
 *   114        a duel asked, refused or accepted (114, 115), fought (137, 116) and won (117)
 *   95, 12     the run list (mode 69) and entering a run alone or as a team; 751 (the project's own)
 *              enters one from dialog 430; the result table at its end (534)
 *   750        (the project's own, at entry) the player's commands: the basic attack and the
 *              studied meridian points (Pets)
 * Other areas change a player's HP/MP and experience through vitals and experience (the server's
 * field combat), which send the replies that tell the client.
 */
final class Combat implements StandInServer.Area {
    // The client's own texts for these refusals (GameSession.canPerform), and the stand-in's own.
    static final String NO_MP = "N\u00f4\u0323i l\u01b0\u0323c kh\u00f4ng \u0111u\u0309";
    static final String NOT_IN_COMBAT = "Chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng s\u01b0\u0309 du\u0323ng!";
    static final String NOT_NOW = "Kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng";
    static final String REVIVE_POINT = "V\u00ea\u0300 \u0111i\u00ea\u0309m h\u00f4\u0300i sinh";
    static final String REVIVE_HERE = "H\u00f4\u0300i sinh ta\u0323i ch\u00f4\u0303";
    static final int REVIVE_GOLD = 50;
    // the money it takes is in đồng (281, as the client shows it): the question and the refusal name that
    static final String ASK_GOLD = "T\u00f4\u0301n " + REVIVE_GOLD + " \u0111\u00f4\u0300ng, \u0111\u00f4\u0300ng y\u0301?";
    static final String NO_GOLD = "Kh\u00f4ng \u0111u\u0309 " + REVIVE_GOLD + " \u0111\u00f4\u0300ng";
    static final String BAG_FULL = "Ha\u0300nh trang \u0111\u00e2\u0300y";
    static final String NPC_NAME = "Vo\u0303 s\u01b0";
    static final String RUN_LIST = "Phu\u0323 ba\u0309n, chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng";
    static final String BIND_REVIVE = "Kho\u0301a \u0111i\u00ea\u0309m h\u00f4\u0300i sinh";
    static final String SHORTCUTS = "Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t";
    static final String BASIC_ATTACK = "\u0110a\u0301nh th\u01b0\u01a1\u0300ng";
    static final String LEVEL_LOW = "C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!";
    static final String NO_TEAM = "Ba\u0323n ch\u01b0a va\u0300o \u0111\u00f4\u0323i";
    static final String IN_RUN = "Ba\u0323n \u0111ang trong pho\u0309 ba\u0309n";
    static final String ENTERED = "Va\u0300o ";
    static final String ROW_KILLS = "Ha\u0323 gu\u0323c";
    static final String ROW_DAMAGE = "Sa\u0301t th\u01b0\u01a1ng";
    /** How long a run lasts before it ends in a draw. */
    static final long RUN_MS = 60000L;
    static final int FIRST_MONSTER = 100000;
    /** How far (tiles) duelists may go from where their duel began, and the seconds they have to come back. */
    static final int DUEL_RANGE = 6, DUEL_WARNING = 5;
    /** The duel screen's "get ready" count (about a second each) before the fight. */
    static final int DUEL_COUNTDOWN = 3;
    /** How near (pixels) a target must be for the basic attack: the next tile, also across a corner. */
    static final short ATTACK_REACH = 20;
    static final long RETURN_MS = 8000L;
    /** The monsters' body sprites (data kind 1) the stand-in draws. */
    static final short FIRST_BODY = 900;
    private static final int[] BODY_COLORS = {0xd8d0c0, 0x707880, 0xd08020, 0xc8b060};

    /** A monster the stand-in keeps: where it stands, its HP and its strength. */
    static final class Monster {
        int id, level, hp, maxHp, attack, defence, exp, drop;
        short map = StandInServer.START_MAP, x, y, body;
        String name;
        /** The run (dungeon, battlefield, arena) this monster guards, or null for the map's own. */
        Run run;

        Monster(int id, String name, int level, int maxHp, int attack, int defence, int exp, int body, int x, int y) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.hp = this.maxHp = maxHp;
            this.attack = attack;
            this.defence = defence;
            this.exp = exp;
            this.body = (short) (FIRST_BODY + body);
            this.x = (short) x;
            this.y = (short) y;
        }
    }

    /** A skill of the stand-in's table (slot type 0, used through 136): its check flags, cost and strength. */
    static final class Skill {
        final int id, flags, targetKind, range, mana, cooldown, power, heal;

        Skill(int id, int flags, int targetKind, int range, int mana, int cooldown, int power, int heal) {
            this.id = id;
            this.flags = flags;
            this.targetKind = targetKind;
            this.range = range;
            this.mana = mana;
            this.cooldown = cooldown;
            this.power = power;
            this.heal = heal;
        }
    }

    /** What the fight keeps of a player: in combat or dead, his shortcut bar (21 slots: type, id), his revive point. */
    static final class Fighter {
        boolean inCombat, dead;
        final byte[] slotType = new byte[21];
        final int[] slotId = new int[21];
        short reviveMap = StandInServer.START_MAP, reviveX = StandInServer.START_X, reviveY = StandInServer.START_Y;

        Fighter() {
            java.util.Arrays.fill(slotType, (byte) -1);
            // The one bar of a character, kept here for all areas: a new character's (keys 1-8 are
            // slots 5-12) holds each area's function key on its own key: keys 1 and 2 the pets' and
            // the meridians' (GameSession.executeSkill 17, 19), key 3 the strike, key 4 the team
            // panel (11), key 5 the step through the players on screen (13), key 6 the quest list
            // (0), keys 7 and 8 the bag (9) and the attribute page (8). The player's changes (34)
            // are kept, and the bar goes out at entry (44) from this record alone.
            int[][] bar = {{5, 4, 17}, {6, 4, 19}, {7, 0, 1}, {8, 4, 11}, {9, 4, 13}, {10, 4, 0}, {11, 4, 9}, {12, 4, 8}};
            for (int[] b : bar) {
                slotType[b[0]] = (byte) b[1];
                slotId[b[0]] = b[2];
            }
        }
    }

    /**
     * The basic attack (slot type 2, put on a key by the shortcut settings); the strike (x2, 30 MP,
     * 3 s to cool down, reach 40 pixels); the rest (peace only, on oneself: +30 HP and MP).
     */
    static final Skill[] SKILLS = {new Skill(0, 0, 1, ATTACK_REACH, 0, 0, 1, 0), new Skill(1, 0, 1, 40, 30, 3000, 2, 0),
            new Skill(2, 1 | 2, 0, 0, 0, 5000, 0, 30)};
    /** What the record of a potion on the bar (slot type 1, used through 131) says: on oneself, free, no cooldown. */
    static final Skill BAR_ITEM = new Skill(0, 0, 0, 0, 0, 0, 0, 0);

    /** A duel between two players: asked (challenger a, challenged b), then fought around the place where it began. */
    static final class Duel {
        final StandInServer.Player a, b;
        boolean fighting;
        short x, y;
        long warnedAt;

        Duel(StandInServer.Player a, StandInServer.Player b) {
            this.a = a;
            this.b = b;
        }

        StandInServer.Player other(StandInServer.Player p) {
            return p == a ? b : a;
        }
    }

    /**
     * A run of the list (mode 69) the stand-in holds: its kind, id, name, the requirement text the
     * client shows and the level it needs, and the guardian that is fought in it (name, level, HP,
     * attack, defence, body).
     */
    static final class RunKind {
        final int kind, id, level, guardLevel, guardHp, guardAttack, guardDefence, guardBody;
        final String name, requirement, guard;

        RunKind(int kind, int id, String name, String requirement, int level, String guard, int guardLevel, int guardHp,
                int guardAttack, int guardDefence, int guardBody) {
            this.kind = kind;
            this.id = id;
            this.name = name;
            this.requirement = requirement;
            this.level = level;
            this.guard = guard;
            this.guardLevel = guardLevel;
            this.guardHp = guardHp;
            this.guardAttack = guardAttack;
            this.guardDefence = guardDefence;
            this.guardBody = guardBody;
        }
    }

    /** The wolves' cave (alone or as a team), the battlefield (level 3) and the arena. */
    static final RunKind[] RUNS = {
        new RunKind(1, 1, "Phu\u0323 ba\u0309n: Hang so\u0301i", "", 1, "So\u0301i \u0111\u00e2\u0300u \u0111a\u0300n", 3, 60, 12, 2, 1),
        new RunKind(2, 2, "Chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng", " c\u00e2\u0301p 3", 3, "T\u01b0\u01a1\u0301ng \u0111i\u0323ch", 5, 120, 20, 4, 2),
        new RunKind(3, 3, "\u0110\u00e2\u0301u tr\u01b0\u01a1\u0300ng", "", 1, "Vo\u0303 si\u0303", 2, 50, 9, 1, 0)};

    /** A run under way: its players and guardian, what each side dealt, until it is won, lost or out of time. */
    static final class Run {
        final RunKind kind;
        final List<Integer> players = new ArrayList<Integer>();
        Monster guard;
        int dealt, taken;
        boolean over;

        Run(RunKind kind) {
            this.kind = kind;
        }
    }

    private final StandInServer srv;
    final List<Monster> monsters = new ArrayList<Monster>();
    private int nextGuard = FIRST_MONSTER + 10;
    /** Duels by the id of each of their two players. */
    private final Map<Integer, Duel> duels = new HashMap<Integer, Duel>();
    private final Map<Integer, Fighter> fighters = new HashMap<Integer, Fighter>();
    /** Loot waiting for its answer: the item kind by "player id:monster id". */
    private final Map<String, Integer> loot = new HashMap<String, Integer>();
    /** The loot item each player was last asked about (72), which the question's key 0 inspects (43 kind 4, Items). */
    final Map<Integer, Items.Item> asked = new HashMap<Integer, Items.Item>();
    private final java.util.Timer clock = new java.util.Timer("stand-in monsters", true);

    Combat(StandInServer srv) {
        this.srv = srv;
        // NPC 2 beside the start tile: the run list (action 19 opens mode 69 through 95), binding
        // the revive point (action 4, the project's own: 66) and the shortcut settings (action 6,
        // the project's own: mode 36)
        srv.npc(2, 18, 20, NPC_NAME).row(19, RUN_LIST).row(4, BIND_REVIVE).row(6, SHORTCUTS);
        // the start map's monsters, a few steps around the start tile (20,20)
        monsters.add(new Monster(FIRST_MONSTER, "Tho\u0309 hoang", 1, 30, 6, 0, 30, 0, 21, 21));
        monsters.add(new Monster(FIRST_MONSTER + 1, "So\u0301i xa\u0301m", 2, 40, 10, 2, 120, 1, 19, 21));
        monsters.add(new Monster(FIRST_MONSTER + 2, "H\u00f4\u0309 d\u01b0\u0303", 8, 400, 35, 10, 300, 2, 20, 23));
        // a scarecrow to try the skills on, which hardly strikes back
        monsters.add(new Monster(FIRST_MONSTER + 3, "Bu\u0300 nhi\u0300n", 1, 3000, 0, 0, 0, 3, 20, 24));
        // what each leaves (kinds of the bags' table): the rabbit and the wolf an HP potion, the tiger an MP one
        monsters.get(0).drop = monsters.get(1).drop = 3;
        monsters.get(2).drop = 4;
    }

    // ---- a player's strength, from his level

    static int maxHp(StandInServer.Player p) {
        return 80 + 20 * p.level;
    }

    static int maxMp(StandInServer.Player p) {
        return 40 + 10 * p.level;
    }

    static int attack(StandInServer.Player p) {
        return 15 + 5 * p.level;
    }

    static int defence(StandInServer.Player p) {
        return 2 + p.level;
    }

    /** Experience a level needs (the login record's "to the next level"). */
    static int toNext(int level) {
        return 100 * level;
    }

    // ---- what other areas call

    /**
     * Changes the session's player's HP and MP by these amounts, kept within 0 and his most, and
     * tells his client (140 [int id, byte 3, int hp, int mp]) through out.
     */
    void vitals(StandInServer.Session s, DataOutputStream out, int hp, int mp) throws IOException {
        StandInServer.Player p = s.player;
        p.hp = Math.max(0, Math.min(maxHp(p), p.hp + hp));
        p.mp = Math.max(0, Math.min(maxMp(p), p.mp + mp));
        out.writeShort(140);
        out.writeInt(p.id);
        out.writeByte(3);
        out.writeInt(p.hp);
        out.writeInt(p.mp);
    }

    /**
     * Adds experience to the session's player; at enough the level rises (HP and MP full again),
     * and his client is told (286 [int exp, int exp, int to next, bool level up, (short level,
     * int hp, int mp, int most hp, ushort skill points)]) through out.
     */
    void experience(StandInServer.Session s, DataOutputStream out, int amount) throws IOException {
        StandInServer.Player p = s.player;
        p.exp += amount;
        boolean up = false;
        while (p.exp >= toNext(p.level) && p.level < 255) {
            p.exp -= toNext(p.level);
            p.level++;
            up = true;
        }
        out.writeShort(286);
        out.writeInt(p.exp);
        out.writeInt(p.exp);
        out.writeInt(toNext(p.level));
        out.writeBoolean(up);
        if (up) {
            p.hp = maxHp(p);
            p.mp = maxMp(p);
            out.writeShort(p.level);
            out.writeInt(p.hp);
            out.writeInt(p.mp);
            out.writeInt(maxHp(p));
            out.writeShort(p.level - 1);
        }
    }

    Fighter fighter(StandInServer.Player p) {
        Fighter f = fighters.get(p.id);
        if (f == null) {
            fighters.put(p.id, f = new Fighter());
        }
        return f;
    }

    static Skill skill(int id) {
        for (Skill k : SKILLS) {
            if (k.id == id) {
                return k;
            }
        }
        return null;
    }

    /** A skill of the table, or an active sect skill the player has learned (Pets): its MP and reach as its detail (129) says. */
    Skill skill(StandInServer.Player p, int id) {
        Integer level = srv.pets.state(p).skills.get(id);
        if (skill(id) != null || level == null || id - Pets.skillId(p.sect, 0) == 2) {
            return skill(id);
        }
        return new Skill(id, 0, 1, 3 * ATTACK_REACH, 5 * (level + 1), 3000, 2, 0);
    }

    // ---- the area

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (s.player == null) {
            return false;
        }
        switch (cmd) {
            case 136: { // attack [int target, byte kind, short tx, short ty, byte 1, byte area, short facing, short slot id, ...]
                int target = in.readInt();
                byte kind = in.readByte();
                in.skipBytes(8);
                Skill k = skill(s.player, in.readShort());
                if (kind == 3) {
                    duelHit(s, out, target);
                } else if (k != null && k.id > 0) {
                    use(s, out, kind, target, k);
                } else if (kind == 2) {
                    hit(s, out, monster(target), 1);
                }
                return true;
            }
            case 207: { // skill [byte kind, int target, byte -1, int skill id, byte mode | 1, ...] or a bar item [byte kind, int target, byte -1, int item id, byte mode]
                byte kind = in.readByte();
                int target = in.readInt();
                in.readByte();
                int id = in.readInt();
                boolean isSkill = (in.readByte() & 1) == 1;
                if (!isSkill && srv.items.useFromBar(s, id, out)) {
                    out.writeShort(207);
                    out.writeUTF("");
                } else {
                    skill(s, out, kind, target, isSkill ? skill(s.player, id) : null);
                }
                return true;
            }
            case 72: { // the loot question's answer [int owner, bool left]: taken, the item goes into the bag (28), or the bag is full (45)
                Integer kind = loot.remove(s.player.id + ":" + in.readInt());
                if (kind != null && !in.readBoolean() && !srv.items.give(s, kind, 1, out)) {
                    out.writeShort(45);
                    out.writeByte(0);
                    out.writeUTF(BAG_FULL);
                }
                return true;
            }
            case 34: // the shortcut bar's changes [byte n, n x (byte slot, byte type, int id)] -> 34 [byte 0, byte n, n x (byte slot, record)]
                bar(s, in, out);
                return true;
            case 66: // bind the revive point here [] -> 66 [byte 0 bound, 1 not]
                out.writeShort(66);
                if (fighter(s.player).dead || fighter(s.player).inCombat) {
                    out.writeByte(1);
                } else {
                    Fighter f = fighter(s.player);
                    f.reviveMap = s.player.map;
                    f.reviveX = s.player.x;
                    f.reviveY = s.player.y;
                    out.writeByte(0);
                }
                return true;
            case 95: // the run list [int] -> 95 [byte join mode, then reply 68's list: byte 1, byte category, byte n, n x (byte kind, int id, str name, str requirement)]
                out.writeShort(95);
                out.writeByte(1); // alone or as a team
                out.writeByte(1);
                out.writeByte(0);
                out.writeByte(RUNS.length);
                for (RunKind r : RUNS) {
                    out.writeByte(r.kind);
                    out.writeInt(r.id);
                    out.writeUTF(r.name);
                    out.writeUTF(r.requirement);
                }
                return true;
            case 751: // the project's own: dialog 430 confirmed [int run]: enter it alone
                enter(s, out, in.readInt(), false);
                return true;
            case 12: { // enter a run [byte kind, int id, int category, byte 0 alone / 1 as a team]
                in.readByte();
                int id = in.readInt();
                in.readInt();
                enter(s, out, id, in.readByte() == 1);
                return true;
            }
            case 114: // a challenge [bool true, int player], or the answer to one [bool false, int challenger, bool accepted]
                if (in.readBoolean()) {
                    challenge(s, in.readInt());
                } else {
                    answer(s, in.readInt(), in.readBoolean());
                }
                return true;
            case 40: // the dead player's choice [byte option, byte confirmed]; 40 of a living player is not the fight's
                if (!fighter(s.player).dead) {
                    return false;
                }
                revive(s, out, in.readByte(), in.readByte() == 1);
                return true;
            default:
                return false;
        }
    }

    private Monster monster(int id) {
        for (Monster m : monsters) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** A skill or a bar item used through 207, answered with 207 [str refusal, or "" when done]. */
    private void skill(StandInServer.Session s, DataOutputStream out, byte kind, int target, Skill k) throws IOException {
        String refusal = refusal(s.player, k);
        out.writeShort(207);
        out.writeUTF(refusal);
        if (refusal.length() == 0) {
            use(s, out, kind, target, k);
        }
    }

    /** Why the player may not use the skill now (the rules the client checks first), or "". */
    private String refusal(StandInServer.Player p, Skill k) {
        Fighter f = fighter(p);
        if (k == null || f.dead) {
            return NOT_NOW;
        } else if (p.mp < k.mana) {
            return NO_MP;
        } else if ((k.flags & 1) != 0 && f.inCombat) {
            return NOT_IN_COMBAT;
        }
        return "";
    }

    /** A skill used, when the rules allow it: its MP taken, its heal on the player, its hit on the monster. */
    private void use(StandInServer.Session s, DataOutputStream out, byte kind, int target, Skill k) throws IOException {
        if (refusal(s.player, k).length() > 0) {
            return;
        }
        vitals(s, out, k.heal, k.heal - k.mana);
        if (k.power > 0 && kind == 2) {
            hit(s, out, monster(target), k.power);
        }
    }

    /**
     * The player hits the monster (137): into combat (69 [1]) at the first blow; at 0 HP the
     * monster dies (its corpse goes after a moment, it returns later: 132), the player gains its
     * experience and leaves combat (69 [0]); else it strikes back, and may kill him.
     */
    private void hit(StandInServer.Session s, DataOutputStream out, Monster m, int power) throws IOException {
        StandInServer.Player p = s.player;
        Fighter f = fighter(p);
        if (m == null || m.hp <= 0 || f.dead || m.map != p.map) {
            return;
        }
        if (!f.inCombat) {
            combat(out, f, true);
        }
        int damage = Math.max(1, attack(p) * power - m.defence);
        m.hp = Math.max(0, m.hp - damage);
        writeHit(out, p.id, 3, p.hp, p.mp, m.id, 2, damage, m.hp);
        if (m.run != null) {
            m.run.dealt += damage;
        }
        if (m.hp == 0) {
            died(m);
            experience(s, out, m.exp);
            srv.quests.step(s, Quests.KILL, 0, out);
            if (m.drop > 0 && srv.items != null) {
                // the loot question (72 [int owner, item record]), answered by 72 [int owner, bool left]
                loot.put(p.id + ":" + m.id, m.drop);
                out.writeShort(72);
                out.writeInt(m.id);
                asked.put(p.id, srv.items.make(m.drop, 1));
                Items.writeItem(out, asked.get(p.id));
            }
            if (m.run != null) {
                endRun(m.run, 1);
            } else {
                combat(out, f, false);
            }
            return;
        }
        damage = Math.max(1, m.attack - defence(p));
        p.hp = Math.max(m.run != null ? 1 : 0, p.hp - damage);
        if (m.run != null) {
            m.run.taken += damage;
            writeHit(out, m.id, 2, m.hp, 0, p.id, 3, damage, p.hp);
            if (p.hp == 1) { // a run is lost, not died in
                endRun(m.run, 0);
                tell(m, true);
            }
            return;
        }
        if (p.hp == 0) {
            f.dead = true;
            writeChoices(out, m.name);
            combat(out, f, false);
        }
        writeHit(out, m.id, 2, m.hp, 0, p.id, 3, damage, p.hp);
    }

    /** 69 [byte 1 into combat, 0 out of it]. */
    private static void combat(DataOutputStream out, Fighter f, boolean in) throws IOException {
        f.inCombat = in;
        out.writeShort(69);
        out.writeByte(in ? 1 : 0);
    }

    /**
     * 137 (GameSession.applyUnitUpdates): the attacker [id, kind] with its HP and MP, no second
     * unit, no tile, no action states; one unit hit [id, kind, shown as a number, damage, new HP, pace].
     */
    private static void writeHit(DataOutputStream out, int attacker, int attackerKind, int hp, int mp, int target, int targetKind,
            int damage, int targetHp) throws IOException {
        out.writeShort(137);
        out.writeByte(0);
        out.writeInt(attacker);
        out.writeByte(attackerKind);
        out.writeInt(-1);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(2); // no tile
        out.writeInt(hp);
        out.writeInt(mp);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0); // action states
        out.writeByte(1);
        out.writeInt(target);
        out.writeByte(targetKind);
        out.writeByte(-1); // the damage as a number
        out.writeInt(damage);
        out.writeInt(0);
        out.writeInt(targetHp);
        out.writeInt(targetKind == 2 ? 200 : 100); // pace
        out.writeByte(0);
    }

    /** The death box's text and choices (73 [str, byte n, n x (byte option, str label)]): back to the revive point, or here for gold. */
    private static void writeChoices(DataOutputStream out, String killer) throws IOException {
        out.writeShort(73);
        out.writeUTF(" (" + killer + ")");
        out.writeByte(2);
        out.writeByte(0);
        out.writeUTF(REVIVE_POINT);
        out.writeByte(1);
        out.writeUTF(REVIVE_HERE);
    }

    /**
     * 40 [option, confirmed] from the death box: option 0 revives at the revive point (placement
     * 10) with full HP; option 1 revives here with half HP for REVIVE_GOLD đồng, asked first
     * (40 [-2, question]), refused without the gold (40 [0, text]). Done: 40 [1], 140.
     */
    private void revive(StandInServer.Session s, DataOutputStream out, byte option, boolean confirmed) throws IOException {
        StandInServer.Player p = s.player;
        Fighter f = fighter(p);
        out.writeShort(40);
        if (option == 1 && !confirmed) {
            out.writeByte(-2);
            out.writeUTF(ASK_GOLD);
            return;
        }
        if (option == 1 && p.gold < REVIVE_GOLD) {
            out.writeByte(0);
            out.writeUTF(NO_GOLD);
            return;
        }
        out.writeByte(1);
        f.dead = false;
        if (option == 1) {
            srv.items.gold(s, -REVIVE_GOLD, out);
            vitals(s, out, maxHp(p) / 2, 0);
            return;
        }
        vitals(s, out, maxHp(p), maxMp(p));
        p.map = f.reviveMap;
        p.x = f.reviveX;
        p.y = f.reviveY;
        out.writeShort(10);
        out.writeByte(1);
        out.writeBoolean(false);
        out.writeShort(p.x);
        out.writeShort(p.y);
        out.writeByte(0); // no title
    }

    // ---- runs: dungeons, battlefields, arenas

    /**
     * Enters a run of the list: refused (45 [0, text]) below its level, as a team without one, or
     * while already in one; else its guardian stands beside the player (132) for him and his team
     * to fight, 45 [0, text] says so, and the run ends in a draw after RUN_MS.
     */
    private void enter(StandInServer.Session s, DataOutputStream out, int id, boolean team) throws IOException {
        StandInServer.Player p = s.player;
        RunKind kind = null;
        for (RunKind r : RUNS) {
            kind = r.id == id ? r : kind;
        }
        Social.Team t = srv.social == null ? null : srv.social.teams.get(p.id);
        String refusal = kind == null ? NOT_NOW : p.level < kind.level ? LEVEL_LOW : team && t == null ? NO_TEAM
                : runOf(p) != null ? IN_RUN : null;
        out.writeShort(45);
        out.writeByte(0);
        if (refusal != null) {
            out.writeUTF(refusal);
            return;
        }
        out.writeUTF(ENTERED + kind.name);
        final Run run = new Run(kind);
        run.players.add(p.id);
        if (team) {
            for (int member : t.members) {
                if (member != p.id) {
                    run.players.add(member);
                }
            }
        }
        Monster g = new Monster(nextGuard++, kind.guard, kind.guardLevel, kind.guardHp, kind.guardAttack, kind.guardDefence, 0,
                kind.guardBody, p.x + 1, p.y);
        g.map = p.map;
        g.run = run;
        run.guard = g;
        monsters.add(g);
        writeMonster(out, g, false);
        for (StandInServer.Session o : srv.others(s, p.map)) {
            writeMonster(o.push, g, false);
        }
        clock.schedule(new java.util.TimerTask() {
            public void run() {
                synchronized (srv) {
                    if (!run.over) {
                        endRun(run, 2);
                        tell(run.guard, true);
                    }
                }
            }
        }, RUN_MS);
    }

    /** The run the player is in, or null. */
    private Run runOf(StandInServer.Player p) {
        for (Monster m : monsters) {
            if (m.run != null && !m.run.over && m.run.players.contains(p.id)) {
                return m.run;
            }
        }
        return null;
    }

    /**
     * The run's end: its guardian leaves for good, and each of its players in the world is shown
     * the result table (534 [byte 1 won, 0 lost, 2 draw, byte n, n x (str row, short ours, short
     * theirs)]: blows struck and damage), out of combat.
     */
    private void endRun(Run run, int result) {
        run.over = true;
        monsters.remove(run.guard);
        for (int id : run.players) {
            StandInServer.Session o = srv.sessionOf(id);
            if (o == null) {
                continue;
            }
            try {
                o.push.writeShort(534);
                o.push.writeByte(result);
                o.push.writeByte(2);
                o.push.writeUTF(ROW_KILLS);
                o.push.writeShort(result == 1 ? 1 : 0);
                o.push.writeShort(result == 0 ? 1 : 0);
                o.push.writeUTF(ROW_DAMAGE);
                o.push.writeShort(Math.min(run.dealt, Short.MAX_VALUE));
                o.push.writeShort(Math.min(run.taken, Short.MAX_VALUE));
                combat(o.push, fighter(o.player), false);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // ---- duels

    /** Asks the challenged player (114 [true, challenger id, name] in his outbox); one who is away or busy refuses at once. */
    private void challenge(StandInServer.Session s, int target) throws IOException {
        StandInServer.Session t = srv.sessionOf(target);
        if (t == null || t == s || duels.containsKey(target) || duels.containsKey(s.player.id)) {
            s.push.writeShort(114);
            s.push.writeBoolean(false);
            s.push.writeUTF(t == null ? "" : t.player.name);
            return;
        }
        Duel d = new Duel(s.player, t.player);
        duels.put(s.player.id, d);
        duels.put(target, d);
        t.push.writeShort(114);
        t.push.writeBoolean(true);
        t.push.writeInt(s.player.id);
        t.push.writeUTF(s.player.name);
    }

    /**
     * The challenged player's answer. Refused: the challenger is told (114 [false, name]).
     * Accepted: both get ready on the duel screen (115 [opponent, count]), see each other as hostile (132)
     * and are in combat (69).
     */
    private void answer(StandInServer.Session s, int challenger, boolean accepted) throws IOException {
        Duel d = duels.get(s.player.id);
        StandInServer.Session c = srv.sessionOf(challenger);
        if (d == null || d.fighting || d.a.id != challenger || c == null) {
            return;
        }
        if (!accepted) {
            duels.remove(d.a.id);
            duels.remove(d.b.id);
            c.push.writeShort(114);
            c.push.writeBoolean(false);
            c.push.writeUTF(s.player.name);
            return;
        }
        d.fighting = true;
        d.x = s.player.x;
        d.y = s.player.y;
        for (StandInServer.Session one : new StandInServer.Session[] {s, c}) {
            DataOutputStream o = one == s ? s.push : c.push;
            StandInServer.Player other = d.other(one.player);
            o.writeShort(115);
            o.writeInt(other.id);
            o.writeByte(DUEL_COUNTDOWN);
            writeCharacter(o, other, 1);
            combat(o, fighter(one.player), true);
        }
    }

    /**
     * A hit in a duel (137 to both): a player who strays more than DUEL_RANGE tiles from where
     * the duel began is warned (116 [seconds]) and loses if he is still away when he hits again
     * after that time; one whose HP would fall to 0 keeps 1 HP and loses. The end (117 [winner,
     * loser, ids, false]) goes to both, who leave combat and the duel screen (8 [0, 0]) and are
     * no longer hostile.
     */
    private void duelHit(StandInServer.Session s, DataOutputStream out, int target) throws IOException {
        StandInServer.Player p = s.player;
        Duel d = duels.get(p.id);
        StandInServer.Session t = srv.sessionOf(target);
        if (d == null || !d.fighting || t == null || d.other(p) != t.player) {
            return;
        }
        boolean away = Math.abs(p.x - d.x) > DUEL_RANGE || Math.abs(p.y - d.y) > DUEL_RANGE;
        if (away && d.warnedAt > 0 && System.currentTimeMillis() - d.warnedAt >= DUEL_WARNING * 1000L) {
            endDuel(s, out, d, t.player, p);
            return;
        }
        if (away != d.warnedAt > 0) {
            d.warnedAt = away ? System.currentTimeMillis() : 0;
            out.writeShort(116);
            out.writeByte(away ? DUEL_WARNING : 0);
        }
        StandInServer.Player q = t.player;
        int damage = Math.max(1, attack(p) - defence(q));
        q.hp = Math.max(1, q.hp - damage);
        writeHit(out, p.id, 3, p.hp, p.mp, q.id, 3, damage, q.hp);
        writeHit(t.push, p.id, 3, p.hp, p.mp, q.id, 3, damage, q.hp);
        if (q.hp == 1) {
            endDuel(s, out, d, p, q);
        }
    }

    /** The duel's end told to both players: to the one whose request it answers through out. */
    private void endDuel(StandInServer.Session s, DataOutputStream out, Duel d, StandInServer.Player winner, StandInServer.Player loser)
            throws IOException {
        duels.remove(d.a.id);
        duels.remove(d.b.id);
        for (StandInServer.Player one : new StandInServer.Player[] {d.a, d.b}) {
            StandInServer.Session o = srv.sessionOf(one.id);
            if (o == null) {
                continue;
            }
            DataOutputStream to = o == s ? out : o.push;
            to.writeShort(117);
            to.writeUTF(winner.name);
            to.writeUTF(loser.name);
            to.writeInt(winner.id);
            to.writeInt(loser.id);
            to.writeBoolean(false);
            combat(to, fighter(one), false);
            to.writeShort(8);
            to.writeByte(0);
            to.writeByte(0);
            writeCharacter(to, d.other(one), 0);
        }
        srv.social.killed(srv.sessionOf(loser.id), winner); // the loser may make the winner an enemy (Social)
    }

    /** A monster at 0 HP: its corpse goes from the map a moment later, and it returns whole after RETURN_MS. */
    private void died(final Monster m) {
        clock.schedule(new java.util.TimerTask() {
            public void run() {
                tell(m, true);
            }
        }, 1500L);
        if (m.run != null) {
            return; // a run's guardian does not return
        }
        clock.schedule(new java.util.TimerTask() {
            public void run() {
                m.hp = m.maxHp;
                tell(m, false);
            }
        }, RETURN_MS);
    }

    /** Tells every player on the monster's map that it is gone or back (132), in his session's outbox. */
    private void tell(Monster m, boolean gone) {
        synchronized (srv) {
            try {
                for (StandInServer.Session o : srv.others(null, m.map)) {
                    writeMonster(o.push, m, gone);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** At entry: the player's own record (HP, most HP, his pace), his shortcut bar and the monsters of his map. */
    public void entered(StandInServer.Session s, DataOutputStream out) throws IOException {
        writeCharacter(out, s.player, 0);
        // 750 (the project's own id, GameSession.readCommandList): the basic attack's settings, its
        // reach in pixels and its action for any weapon kind (-1 none), with no action states
        out.writeShort(750);
        out.writeByte(2 + srv.pets.points(s.player));
        out.writeBoolean(true);
        out.writeShort(0);
        out.writeShort(ATTACK_REACH);
        out.writeByte(1);
        out.writeByte(-1);
        out.writeByte(0);
        // and the basic attack as a command of kind 0 (Item3.read: short id, byte kind, short slot,
        // short icon, str name, byte category, short quantity, byte level), which puts it first
        // on the shortcut editor's skill tab (Inventory.shortcutIds)
        out.writeBoolean(false);
        out.writeShort(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeUTF(BASIC_ATTACK);
        out.writeByte(0);
        out.writeShort(1);
        out.writeByte(1);
        srv.pets.writePoints(s.player, out); // and the studied meridian points
        writeSlots(out, 44, s.player, fighter(s.player));
        for (Monster m : monsters) {
            if (m.map == s.player.map && m.hp > 0) {
                writeMonster(out, m, false);
            }
        }
    }

    /**
     * 132 kind 3 for a player (GameSession.processActorPacket), to himself or to another: his
     * tile, HP and most HP, pace, the state-3 bytes (energy, pk, move delay in 100 ms, exp, to
     * next, gold), and his relation to the one told (1 hostile: a duel's opponent).
     */
    static void writeCharacter(DataOutputStream out, StandInServer.Player p, int relation) throws IOException {
        out.writeShort(132);
        out.writeInt(p.id);
        out.writeByte(3);
        out.writeByte(1); // no spawn effect
        out.writeByte(0); // present
        out.writeShort(p.x);
        out.writeShort(p.y);
        out.writeByte(3);
        out.writeInt(p.hp);
        out.writeInt(maxHp(p));
        out.writeShort(100); // pace
        out.writeByte(10); // energy: the auto attack runs while it is above 0
        out.writeByte(0); // no pk
        out.writeByte(15); // move delay 1500 ms
        out.writeLong(p.exp);
        out.writeLong(toNext(p.level));
        out.writeLong(p.gold);
        out.writeByte(p.sect);
        out.writeByte(relation);
        out.writeUTF(""); // guild
        out.writeShort(100); // pace again
        out.writeShort(p.level);
        out.writeShort(Parts.bodyPart(p.sect, p.gender));
        out.writeByte(0); // form
        out.writeByte(0); // rank
        out.writeByte(0); // slot levels
        out.writeByte(0); // no title
        out.writeInt(-1); // no mount
    }

    /** The shortcut bar's changes, kept (a slot of an unknown skill is emptied) and sent back as the bar now is. */
    private void bar(StandInServer.Session s, DataInputStream in, DataOutputStream out) throws IOException {
        Fighter f = fighter(s.player);
        int n = in.readByte();
        byte[] changed = new byte[Math.max(0, n)];
        for (int i = 0; i < n; i++) {
            int slot = in.readByte();
            byte type = in.readByte();
            int id = in.readInt();
            boolean known = type == 3 || type == 4 || (type == 1 ? Items.slotOf(srv.items.of(s.player).bag[1], id) >= 0
                    : type != -1 && skill(s.player, id) != null);
            if (slot >= 0 && slot < f.slotType.length) {
                f.slotType[slot] = known ? type : -1;
                f.slotId[slot] = id;
                changed[i] = (byte) slot;
            }
        }
        out.writeShort(34);
        out.writeByte(0);
        out.writeByte(changed.length);
        for (byte slot : changed) {
            out.writeByte(slot);
            writeSlot(out, s.player, f.slotType[slot], f.slotId[slot]);
        }
    }

    /** The bar's slots that hold something, each as readSlot reads it: reply cmd [(34: byte 0,) byte n, n x (byte index, record)]. */
    void writeSlots(DataOutputStream out, int cmd, StandInServer.Player p, Fighter f) throws IOException {
        out.writeShort(cmd);
        if (cmd == 34) {
            out.writeByte(0);
        }
        int n = 0;
        for (byte t : f.slotType) {
            n += t == -1 ? 0 : 1;
        }
        out.writeByte(n);
        for (int i = 0; i < f.slotType.length; i++) {
            if (f.slotType[i] != -1) {
                out.writeByte(i);
                writeSlot(out, p, f.slotType[i], f.slotId[i]);
            }
        }
    }

    /**
     * One slot record (GameSession.readSlot): type 3 or 4 [int id, short icon]; an action [int id, flags, ... as read],
     * type 1 a potion of bag 1 by its id (on oneself, free, no cooldown).
     */
    void writeSlot(DataOutputStream out, StandInServer.Player p, byte type, int id) throws IOException {
        Skill k = type == -1 || type == 3 || type == 4 ? null : type == 1 ? BAR_ITEM : skill(p, id);
        if (k == null) {
            out.writeByte(type == 3 || type == 4 ? type : -1);
            if (type == 3 || type == 4) {
                out.writeInt(id);
                out.writeShort(id);
            }
            return;
        }
        out.writeByte(type);
        out.writeInt(id);
        out.writeByte(k.flags);
        out.writeByte(k.targetKind);
        out.writeShort(k.range);
        out.writeInt(k.mana);
        out.writeInt(k.cooldown);
        out.writeShort(id); // icon
        if (type == 5) {
            out.writeShort(-1); // no second icon
        }
        out.writeShort(-1); // animation, effect, sound
        out.writeShort(-1);
        out.writeShort(-1);
        out.writeByte(0); // row and column
        out.writeShort(0); // area
        out.writeByte(1); // targets
        out.writeByte(-1); // no cooldown group
        out.writeInt(-1); // ready
        out.writeByte(0); // requirements
        out.writeByte(0); // sects: all
        out.writeByte(0); // weapons: any
        out.writeByte(0); // no pattern
        out.writeByte(0); // no id list
    }

    /** 132 kind 2: a monster on the map [tile, HP, most HP, pace, level, body], or gone. */
    static void writeMonster(DataOutputStream out, Monster m, boolean gone) throws IOException {
        out.writeShort(132);
        out.writeInt(m.id);
        out.writeByte(2);
        out.writeByte(0); // spawn effect
        out.writeByte(gone ? 1 : 0);
        if (gone) {
            return;
        }
        out.writeShort(m.x);
        out.writeShort(m.y);
        out.writeByte(0); // tier
        out.writeByte(0); // state type
        out.writeInt(m.hp);
        out.writeInt(m.maxHp);
        out.writeShort(200); // pace
        out.writeByte(0);
        out.writeByte(0); // no data: a monster (npc type 0)
        out.writeByte(0); // not elite
        out.writeShort(200);
        out.writeShort(m.level);
        out.writeShort(m.body);
    }

    // ---- the monsters' bodies

    private static final Map<Integer, byte[]> sprites = new HashMap<Integer, byte[]>();

    /**
     * The sprite record (Animation.setData) of a monster body id, or an empty record: a block in
     * the body's colour standing, and the same block lying (pose 2, dead); one direction.
     */
    static synchronized byte[] sprite(int id) throws IOException {
        int i = id - FIRST_BODY;
        if (i < 0 || i >= BODY_COLORS.length) {
            return new byte[0];
        }
        byte[] r = sprites.get(id);
        if (r != null) {
            return r;
        }
        int size = 16 + 6 * i;
        BufferedImage img = new BufferedImage(size * 2, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size * 2; x++) {
                boolean standing = x < size;
                boolean dead = !standing && y >= size / 2;
                if (standing || dead) {
                    img.setRGB(x, y, 0xff000000 | (dead ? 0x606060 : BODY_COLORS[i]));
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0); // format
        out.writeShort(size); // height
        out.writeByte(1); // directions
        out.writeInt(png.size());
        png.writeTo(out);
        out.writeShort(2); // images: standing, lying
        short[][] images = {{0, 0, (short) size, (short) size, (short) (-size / 2), (short) -size},
                {(short) size, (short) (size / 2), (short) size, (short) (size / 2), (short) (-size / 2), (short) (-size / 2)}};
        for (short[] image : images) {
            for (short v : image) {
                out.writeShort(v);
            }
        }
        out.writeShort(2); // parts, one frame of one piece each
        for (int part = 0; part < 2; part++) {
            out.writeByte(1);
            out.writeByte(1);
            out.writeShort(part);
            out.writeShort(0);
            out.writeShort(0);
            out.writeByte(0);
        }
        out.writeShort(5); // sequences by pose: 0 stand, 1 walk, 2 dead, 3 and 4 hit
        for (int pose = 0; pose < 5; pose++) {
            out.writeByte(1);
            out.writeByte(pose == 2 ? 1 : 0);
            out.writeByte(0);
            out.writeShort(0);
            out.writeShort(0);
        }
        out.writeByte(0); // no effect scripts
        out.flush();
        sprites.put(id, r = bytes.toByteArray());
        return r;
    }
}
