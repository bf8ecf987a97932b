package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Resource cache and record stores. Objects downloaded by command 11 are kept per kind in the
 * record store "dc" + kind, one record each ([UTF key][data]); objects fetched in download mode 0
 * are kept in memory only. Built objects are shared by (kind, key) with a use count and kept until
 * releaseCache or clear. Other stores: "set" (settings and account fields), "files" (the list of
 * resident files from the version check) and "p" + player id (the per-player table).
 */
public final class DataCache {
    public static final byte PART = 0;
    public static final byte SPRITE = 1;
    public static final byte animKind = SPRITE;
    public static final byte cacheKind = SPRITE;
    public static final byte effectGroup = 3;
    public static final byte store = 3;
    public static final byte stateKey = 4;
    public static final byte MAP = 5;
    public static final byte eventType = 6;
    public static final String accountKey = "account";

    /** Display names of the data kinds, indexed by kind (the low nibble of a version entry). */
    public static final String[] fileNames = {" trang ph\u1ee5c", " h\u00ecnh \u1ea3nh", " v\u1eadt ph\u1ea9m",
            " bi\u1ec3u t\u01b0\u1ee3ng", " b\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi", " b\u1ea3n \u0111\u1ed3", " s\u1ef1 ki\u1ec7n",
            " d\u1eef li\u1ec7u", " d\u1eef li\u1ec7u", " d\u1eef li\u1ec7u", " d\u1eef li\u1ec7u", " d\u1eef li\u1ec7u",
            " d\u1eef li\u1ec7u", " d\u1eef li\u1ec7u", " d\u1eef li\u1ec7u", " d\u1eef li\u1ec7u"};
    public static final String[] statusNames = fileNames;
    /** One text per repair step of poll; status 5 means the repair is done. */
    public static final String[] statusTexts = {"Thi\u1ebft l\u1eadp: ", "Danh s\u00e1ch t\u1ec7p: ", "D\u1eef li\u1ec7u: ",
            "Nh\u00e2n v\u1eadt: ", "B\u1ed9 nh\u1edb \u0111\u1ec7m: "};
    public static int status;

    public static GameSession session;
    public static byte gameMode;
    public static int modeData;
    public static byte dataFlags;
    public static byte flags;
    public static int pendingCount;

    private static final String SETTINGS = "set";
    private static final String FILES = "files";
    private static Hashtable cache = new Hashtable();
    private static Hashtable uses = new Hashtable();
    private static Hashtable memData = new Hashtable();
    private static Hashtable requests = new Hashtable();
    private static Hashtable index = new Hashtable();
    private static boolean[] indexed = new boolean[16];
    private static Hashtable pools = new Hashtable();
    private static Hashtable playerData = new Hashtable();

    public DataCache() {
    }

    private static String keyOf(int kind, Object key) {
        return kind + "_" + key;
    }

    // ---- objects built by kind -------------------------------------------------------------

    /** A new map object of the given object kind. */
    public static Object createObject(byte kind) {
        switch (kind) {
            case 2:
                return new EnemyUnit();
            case 3:
                return new CharacterStats();
            case 5:
                return new EffectElement();
            case 12:
                return new LabelEntry();
            case 14:
                return new SpawnPoint();
            case 15:
                return new TrapUnit();
            case 16:
                return new MapObject();
            default:
                return null;
        }
    }

    public static Object newEntry(byte kind) {
        return createObject(kind);
    }

    /** A pooled element of the kind, or a new one when the pool is empty. */
    public static Object obtain(byte kind) {
        Vector pool = (Vector) pools.get(new Integer(kind));
        if (pool != null && pool.size() > 0) {
            Object o = pool.lastElement();
            pool.removeElementAt(pool.size() - 1);
            return o;
        }
        return createObject(kind);
    }

    /** Returns a released element to the pool of its kind. */
    public static void recycle(EffectElement element) {
        Integer k = new Integer(((BaseElement) element).kind);
        Vector pool = (Vector) pools.get(k);
        if (pool == null) {
            pools.put(k, pool = new Vector());
        }
        pool.addElement(element);
    }

    // ---- shared resources ------------------------------------------------------------------

    private static Object build(int kind, String key) {
        Object res;
        switch (kind) {
            case PART:
                res = new SkillItem();
                break;
            case SPRITE:
                res = new Animation();
                break;
            case store:
                res = new Effect((short) parseId(key), key);
                break;
            case stateKey:
                res = new Cursor();
                break;
            default:
                res = new CachedResource();
                break;
        }
        CachedResource r = (CachedResource) res;
        r.cacheType = (byte) kind;
        r.key = key;
        return res;
    }

    private static int parseId(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object use(String k, Object res) {
        int[] n = (int[]) uses.get(k);
        if (n == null) {
            uses.put(k, n = new int[1]);
        }
        n[0]++;
        cache.put(k, res);
        return res;
    }

    /**
     * The object for (kind, key), shared with earlier loads. When its record is not here yet a
     * download is requested, and the object is filled when the record arrives. keep pins the
     * object against releaseCache.
     */
    public static Object load(int kind, String key, boolean keep) {
        String k = keyOf(kind, key);
        Object res = cache.get(k);
        if (res == null) {
            res = build(kind, key);
            byte[] data = readData(kind, key);
            if (data != null) {
                ((CachedResource) res).setData(data);
            } else if (session != null) {
                session.registerObject(get((byte) kind, key));
            }
        }
        use(k, res);
        if (keep) {
            use(k, res);
        }
        return res;
    }

    public static Object loadCursor(int kind, String key, boolean keep) {
        return load(kind, key, keep);
    }

    /** Like load, but only from what is cached or stored: null when the record is not here. */
    public static Object lookup(int kind, String key, boolean keep) {
        String k = keyOf(kind, key);
        if (cache.get(k) == null && readData(kind, key) == null) {
            return null;
        }
        return load(kind, key, keep);
    }

    /** Gives back one use of a loaded object. */
    public static void release(int kind, Object key) {
        int[] n = (int[]) uses.get(keyOf(kind, key));
        if (n != null && n[0] > 0) {
            n[0]--;
        }
    }

    public static void release(Object res) {
        if (res != null) {
            CachedResource r = (CachedResource) res;
            release(r.cacheType, r.key);
        }
    }

    public static void unload(int kind, Object key) {
        release(kind, key);
    }

    public static void putValue(int kind, Object key) {
        release(kind, key);
    }

    public static void removeEntry(Object kind, Object key) {
        release(Integer.parseInt(String.valueOf(kind)), key);
    }

    /**
     * The loaded record object (an EffectBase) waiting for or holding (kind, key), or null. Other
     * waiting objects are filled by storeRecord and cacheRecord themselves.
     */
    public static EffectBase findRecord(int kind, Object key) {
        Object res = cache.get(keyOf(kind, key));
        return res instanceof EffectBase ? (EffectBase) res : null;
    }

    /**
     * Enters res in the cache under its kind and key and fills it from its stored record; without
     * a record it is marked not loaded and is filled by storeRecord or cacheRecord.
     */
    public static void saveRecord(Object res, boolean keep) {
        CachedResource r = (CachedResource) res;
        String k = keyOf(r.cacheType, r.key);
        if (cache.get(k) != res) {
            uses.remove(k);
            use(k, res);
            if (keep) {
                use(k, res);
            }
        }
        byte[] data = readData(r.cacheType, r.key);
        if (data != null) {
            r.setData(data);
        } else {
            r.loaded = false;
        }
    }

    // ---- downloads -------------------------------------------------------------------------

    /**
     * The download request for (kind, id). A request already pending is returned again; one whose
     * record is already here comes back with registrationState 2, so registerObject skips it.
     */
    public static GameObject get(byte kind, String id) {
        String k = keyOf(kind, id);
        GameObject o = (GameObject) requests.get(k);
        if (o == null) {
            o = new GameObject(kind, id);
            if (readData(kind, id) != null) {
                o.registrationState = 2;
            } else {
                requests.put(k, o);
            }
        }
        return o;
    }

    private static void arrived(GameObject o, boolean persist) {
        byte kind = (byte) Integer.parseInt(String.valueOf(o.getType()));
        String key = String.valueOf(o.id);
        String k = keyOf(kind, key);
        requests.remove(k);
        if (persist) {
            writeData(kind, key, o.data);
        } else {
            memData.put(k, o.data);
        }
        Object res = cache.get(k);
        if (res != null) {
            ((CachedResource) res).setData(o.data);
        }
        o.data = null;
    }

    /** Keeps a finished download in the record store. */
    public static void storeRecord(GameObject o) {
        arrived(o, true);
    }

    /** Keeps a finished download in memory only, until clear. */
    public static void cacheRecord(GameObject o) {
        arrived(o, false);
    }

    /** Drops the stored record of (kind, key), so that it is downloaded again when next needed. */
    public static void deleteRecord(int kind, Object key) {
        String k = keyOf(kind, key);
        memData.remove(k);
        requests.remove(k);
        indexKind(kind);
        Integer id = (Integer) index.remove(k);
        if (id != null) {
            try {
                RecordStore rs = RecordStore.openRecordStore("dc" + kind, true);
                try {
                    rs.deleteRecord(id.intValue());
                } finally {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        Object res = cache.get(k);
        if (res != null) {
            ((CachedResource) res).loaded = false;
        }
    }

    /** Asks for (kind, id) now: the stored copy is dropped and the download is queued. */
    public static void loadFile(byte kind, short id) {
        String key = String.valueOf(id);
        deleteRecord(kind, key);
        if (session != null) {
            session.registerObject(get(kind, key));
        }
    }

    /** A version entry with flags A and B: the stored copy of (kind, id) is out of date. */
    public static void setBuff(byte kind, short id) {
        deleteRecord(kind, String.valueOf(id));
    }

    /** A version entry with flag A alone: dropped, or fetched again at once. */
    public static void applyBuff(byte kind, short id, boolean remove) {
        if (remove) {
            deleteRecord(kind, String.valueOf(id));
        } else {
            loadFile(kind, id);
        }
    }

    /** The resident file list kept by saveFiles, as short pairs (kind, id), or null. */
    public static Vector loadBuffs() {
        byte[] b = readRecord(FILES);
        if (b == null) {
            return null;
        }
        Vector v = new Vector();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            int n = in.readShort();
            for (int i = 0; i < n; i++) {
                short[] pair = new short[2];
                pair[0] = in.readShort();
                pair[1] = in.readShort();
                v.addElement(pair);
            }
        } catch (Exception e) {
        }
        return v;
    }

    public static void saveFiles(Vector list) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            out.writeShort(list.size());
            for (int i = 0; i < list.size(); i++) {
                short[] pair = (short[]) list.elementAt(i);
                out.writeShort(pair[0]);
                out.writeShort(pair[1]);
            }
            writeRecord(FILES, bo.toByteArray());
        } catch (Exception e) {
        }
    }

    /** End of the update download: the settings, with the new sync stamp, are written. */
    public static void finishUpdate() {
        saveSettings();
    }

    // ---- per-player table ------------------------------------------------------------------

    public static void load(int playerId) {
        playerData = new Hashtable();
        byte[] b = readRecord("p" + playerId);
        if (b == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            int n = in.readShort();
            for (int i = 0; i < n; i++) {
                String k = in.readUTF();
                playerData.put(k, in.readUTF());
            }
        } catch (Exception e) {
        }
    }

    public static void write(Object key, String value) {
        playerData.put(String.valueOf(key), value == null ? "" : value);
    }

    /** Writes the per-player table of playerId, with key stamped as its last saved entry. */
    public static void save(int playerId, Object key) {
        playerData.put("saved", String.valueOf(key));
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            out.writeShort(playerData.size());
            for (Enumeration e = playerData.keys(); e.hasMoreElements(); ) {
                String k = (String) e.nextElement();
                out.writeUTF(k);
                out.writeUTF((String) playerData.get(k));
            }
            writeRecord("p" + playerId, bo.toByteArray());
        } catch (Exception e) {
        }
    }

    public static void deleteCharacter(int playerId) {
        deleteStore("p" + playerId);
    }

    // ---- settings and account fields -------------------------------------------------------

    /**
     * Reads the settings record into Config. resourcesReady tells whether one was found holding an
     * account (the same test as SecurityMenu.checkAccount), so that the start can log in at once.
     */
    public static void loadSettings() {
        byte[] b = readRecord(SETTINGS);
        Config.resourcesReady = false;
        if (b == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            Config.serverAddress = in.readUTF();
            Config.accountName = in.readUTF();
            Config.passwordText = in.readUTF();
            Config.accountFlag = in.readBoolean();
            Config.passwordFlag = in.readBoolean();
            readStrings(in, Config.fieldValues);
            readStrings(in, Config.profileValues);
            readStrings(in, Config.values);
            readStrings(in, Config.loginFields);
            readStrings(in, Config.savedCredentials);
            readStrings(in, Config.accountNames);
            Config.remember = in.readBoolean();
            int groups = in.readByte();
            for (byte g = 0; g < groups; g++) {
                int n = in.readByte();
                for (byte i = 0; i < n; i++) {
                    Config.setOptionEnabled(g, i, in.readBoolean());
                }
            }
            Config.setOptionValue((byte) 1, (byte) 6, in.readByte());
            Config.setOptionValue((byte) 2, (byte) 7, in.readByte());
            ClientVersion.enabled = in.readBoolean();
            Config.lastSync = in.readShort();
        } catch (Exception e) {
        }
        Config.resourcesReady = !StringUtil.isEmpty(Config.loginFields[0]);
    }

    private static void readStrings(DataInputStream in, String[] a) throws java.io.IOException {
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            String s = in.readUTF();
            if (a != null && i < a.length) {
                a[i] = s;
            }
        }
    }

    private static void writeStrings(DataOutputStream out, String[] a) throws java.io.IOException {
        int n = a == null ? 0 : a.length;
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            out.writeUTF(a[i] == null ? "" : a[i]);
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            out.writeUTF(Config.serverAddress);
            out.writeUTF(Config.accountName);
            out.writeUTF(Config.passwordText);
            out.writeBoolean(Config.accountFlag);
            out.writeBoolean(Config.passwordFlag);
            writeStrings(out, Config.fieldValues);
            writeStrings(out, Config.profileValues);
            writeStrings(out, Config.values);
            writeStrings(out, Config.loginFields);
            writeStrings(out, Config.savedCredentials);
            writeStrings(out, Config.accountNames);
            out.writeBoolean(Config.remember);
            out.writeByte(Config.enabledGrid.length);
            for (int g = 0; g < Config.enabledGrid.length; g++) {
                out.writeByte(Config.enabledGrid[g].length);
                for (int i = 0; i < Config.enabledGrid[g].length; i++) {
                    out.writeBoolean(Config.enabledGrid[g][i]);
                }
            }
            out.writeByte(GameScreen.difficultyLevel);
            out.writeByte(GameScreen.currentTab2);
            out.writeBoolean(ClientVersion.enabled);
            out.writeShort(Config.lastSync);
            writeRecord(SETTINGS, bo.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Config.store.save(): writes the settings record. */
    public void save() {
        saveSettings();
    }

    // ---- repair ("fix game") and releasing -------------------------------------------------

    /** Runs one repair step per call; status counts the steps and is 5 when all are done. */
    public static void poll() {
        switch (status) {
            case 0:
                saveSettings();
                break;
            case 1:
                deleteStore(FILES);
                break;
            case 2:
                deleteStores("dc");
                index = new Hashtable();
                indexed = new boolean[16];
                break;
            case 3:
                deleteStores("p");
                break;
            case 4:
                clear();
                break;
            default:
                return;
        }
        status++;
    }

    /**
     * Forgets the per-player table. The pending download requests stay: the session waits for
     * them until their records arrive, and asking one again would bring its chunk twice.
     */
    public static void reset() {
        playerData = new Hashtable();
    }

    /** Drops every object and record kept in memory. */
    public static void clear() {
        reset();
        cache.clear();
        uses.clear();
        memData.clear();
        pools.clear();
    }

    /** Drops the cached objects no one uses any more, and the element pools. */
    public static void releaseCache() {
        Vector drop = new Vector();
        for (Enumeration e = uses.keys(); e.hasMoreElements(); ) {
            Object k = e.nextElement();
            if (((int[]) uses.get(k))[0] <= 0) {
                drop.addElement(k);
            }
        }
        for (int i = 0; i < drop.size(); i++) {
            uses.remove(drop.elementAt(i));
            cache.remove(drop.elementAt(i));
        }
        pools.clear();
        System.gc();
    }

    public static void releaseAll() {
        clear();
        index = new Hashtable();
        indexed = new boolean[16];
    }

    // ---- record stores ---------------------------------------------------------------------

    private static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    private static void deleteStores(String prefix) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].startsWith(prefix) && names[i].length() > prefix.length()
                    && Character.isDigit(names[i].charAt(prefix.length()))) {
                deleteStore(names[i]);
            }
        }
    }

    /** Reads the keys of the records of one kind into index, once. */
    private static void indexKind(int kind) {
        if (kind < 0 || kind >= indexed.length || indexed[kind]) {
            return;
        }
        indexed[kind] = true;
        try {
            RecordStore rs = RecordStore.openRecordStore("dc" + kind, true);
            try {
                for (int id = 1; id < rs.getNextRecordID(); id++) {
                    try {
                        byte[] b = rs.getRecord(id);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                        index.put(keyOf(kind, in.readUTF()), new Integer(id));
                    } catch (Exception e) {
                    }
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private static byte[] readData(int kind, String key) {
        String k = keyOf(kind, key);
        byte[] data = (byte[]) memData.get(k);
        if (data != null) {
            return data;
        }
        indexKind(kind);
        Integer id = (Integer) index.get(k);
        if (id == null) {
            return null;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("dc" + kind, false);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id.intValue())));
                in.readUTF();
                data = new byte[in.available()];
                in.readFully(data);
                return data;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeData(int kind, String key, byte[] data) {
        if (data == null) {
            return;
        }
        String k = keyOf(kind, key);
        indexKind(kind);
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            out.writeUTF(key);
            out.write(data);
            byte[] rec = bo.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("dc" + kind, true);
            try {
                Integer id = (Integer) index.get(k);
                if (id != null) {
                    rs.setRecord(id.intValue(), rec, 0, rec.length);
                } else {
                    index.put(k, new Integer(rs.addRecord(rec, 0, rec.length)));
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            memData.put(k, data);
        }
    }
}
