package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The session's link to the game server (netMode 2): HTTP POST exchanges with
 * Config.httpPrefix + Config.serverAddress + Config.servletPath, made by a worker thread.
 * Request body: the queued messages in order, each [short cmd][int length][length payload bytes].
 * Reply body: a run of messages, each [short cmd][fields], read by GameSession.executeCommands;
 * an empty body means nothing to deliver. Numbers are big-endian (see PacketBuffer).
 * The first reply may carry a "Session" header; the client sends it back on every request.
 * The client polls every frame (receive), and the worker also posts at once when something is queued.
 * A MIDlet or system property "Server-Address" (host:port) stands in for Config.serverAddress while
 * that holds the address the program ships with; an address the server moved the client to (217,
 * kept in the settings) is used as it is. A server that ends the session answers 410 (Gone): that
 * is not tried again, the link fails at once (the session then shows screen 100).
 */
public class Connection2 implements Runnable {
    /** The link can carry requests (also while the first answer is awaited); FAILED after a failure with retries over; CLOSED. */
    public static final byte CONNECTING = 0;
    public static final byte FAILED = 1;
    public static final byte CLOSED = 2;
    /** stateCode of a working link; 0 means no answer yet, any other value is the failure (HTTP status, -1 for I/O). */
    public static int stateReady = 1;
    public static byte connectedState = 1;
    /** Set once the server has answered; the game loop runs its main branch only then. */
    public static boolean ready;
    /** A link is open (constructed and not closed). */
    public static boolean isEnabled;
    public static boolean connected;
    /** False while the last exchange failed; the canvas then shows the network warning. */
    public static boolean healthy = true;
    /** Failed exchanges are sent again while set; the session clears it after 40 s without data. */
    public static boolean retrying = true;
    /** The session's 70 s watchdog applies once set (after the first answer). */
    public static boolean watching;

    public byte state = CONNECTING;
    public int stateCode;
    protected GameSession session;
    private String url;
    private String onlineHost;
    private String sessionId;
    /** Counts the server moves (flush), so that an exchange begun before one does not bring the old session back. */
    private volatile int moves;
    private final Vector queue = new Vector();
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private final Object lock = new Object();
    private boolean pollWanted = true;
    private boolean running = true;
    private Thread worker;
    /** This link's last exchange worked; a failed link is tried again at most once a second. */
    protected boolean linkOk = true;
    private static final byte[] EMPTY = new byte[0];

    public Connection2(GameSession session) {
        this.session = session;
        ready = false;
        connected = false;
        healthy = true;
        retrying = true;
        watching = false;
        isEnabled = true;
        this.start();
    }

    /** For the session's second link (NetworkClient): no thread until the server names its address. */
    protected Connection2(GameSession session, boolean unused) {
        this.session = session;
        this.running = false;
    }

    /** Starts the worker; a worker left over from before a close ends at its next turn. */
    protected final void start() {
        this.running = true;
        this.worker = new Thread(this);
        this.worker.start();
    }

    private static String addressOverride() {
        String a = null;
        try {
            if (GameMIDlet.getInstance() != null) {
                a = GameMIDlet.getInstance().getAppProperty("Server-Address");
            }
            if (a == null || a.length() == 0) {
                a = System.getProperty("Server-Address");
            }
        } catch (RuntimeException e) {
            a = null;
        }
        return a == null || a.length() == 0 ? null : a.trim();
    }

    /** The game server's host:port: Config.serverAddress, or the Server-Address setting in place of the shipped address. */
    public static String serverAddress() {
        String a = addressOverride();
        return a == null || !Config.serverAddress.equals(Config.shippedAddress) ? Config.serverAddress : a;
    }

    /** The target of the next exchange; rebuilt after flush(). */
    protected String url() {
        if (this.url == null) {
            this.url = Config.httpPrefix + serverAddress() + Config.servletPath;
        }
        return this.url;
    }

    protected final void setTarget(String url, String onlineHost) {
        this.url = url;
        this.onlineHost = onlineHost;
    }

    /** Queues one message; false when the link is closed. */
    public boolean send(int cmd, byte[] payload) {
        if (!this.running) {
            return false;
        }
        if (payload == null) {
            payload = EMPTY;
        }
        byte[] msg = new byte[6 + payload.length];
        msg[0] = (byte) (cmd >> 8);
        msg[1] = (byte) cmd;
        int n = payload.length;
        msg[2] = (byte) (n >> 24);
        msg[3] = (byte) (n >> 16);
        msg[4] = (byte) (n >> 8);
        msg[5] = (byte) n;
        System.arraycopy(payload, 0, msg, 6, n);
        synchronized (this.lock) {
            this.queue.addElement(msg);
            this.lock.notify();
        }
        return true;
    }

    public final boolean sendPacket(int cmd, byte[] payload) {
        return this.send(cmd, payload);
    }

    public final boolean queuePacket(int cmd, byte[] payload) {
        return this.send(cmd, payload);
    }

    /** Hands what the server sent since the last frame to session.reader and asks for the next poll; mode is the session's download mode, polled the same way. */
    public final void receive(byte mode) {
        byte[] data;
        synchronized (this.lock) {
            data = this.inbox.size() > 0 ? this.inbox.toByteArray() : EMPTY;
            this.inbox.reset();
            this.pollWanted = true;
            this.lock.notify();
        }
        this.session.reader.setData(data, data.length);
    }

    /** Adds a reply body to what the next receive hands over. */
    protected void deliver(byte[] body) {
        synchronized (this.lock) {
            this.inbox.write(body, 0, body.length);
        }
    }

    /** The server moved us (cmd 217): the next exchange opens a fresh session at the new Config.serverAddress. */
    public final void flush() {
        synchronized (this.lock) {
            this.moves++;
            this.url = null;
            this.sessionId = null;
            this.pollWanted = true;
            this.lock.notify();
        }
    }

    /** Stops the link; what is still queued (the log out, 253) goes out first, in one last exchange. */
    public void close() {
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        synchronized (this.lock) {
            if (this.running) {
                for (int i = 0; i < this.queue.size(); i++) {
                    byte[] m = (byte[]) this.queue.elementAt(i);
                    rest.write(m, 0, m.length);
                }
            }
            this.running = false;
            this.queue.removeAllElements();
            this.lock.notify();
        }
        if (rest.size() > 0) {
            post(this.url(), this.onlineHost, new String[] {this.sessionId}, rest.toByteArray(), new ByteArrayOutputStream());
        }
        this.state = CLOSED;
        if (this.getClass() == Connection2.class) {
            isEnabled = false;
            connected = false;
        }
    }

    public final void run() {
        long lastTry = 0L;
        while (true) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            synchronized (this.lock) {
                while (this.running && !this.pollWanted && this.queue.isEmpty()) {
                    try {
                        this.lock.wait(ready ? 1000L : 200L);
                    } catch (InterruptedException e) {
                    }
                    if (!ready) {
                        this.pollWanted = true;
                    }
                }
                if (!this.running || Thread.currentThread() != this.worker) {
                    return;
                }
                this.pollWanted = false;
                for (int i = 0; i < this.queue.size(); i++) {
                    byte[] m = (byte[]) this.queue.elementAt(i);
                    body.write(m, 0, m.length);
                }
                this.queue.removeAllElements();
            }
            byte[] out = body.toByteArray();
            // a failed link is tried again at most once a second
            long wait = 1000L - (Clock.now() - lastTry);
            if (!this.healthyLink() && wait > 0L) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
            lastTry = Clock.now();
            int code = this.exchange(out);
            if (code == 200) {
                this.onAnswer();
            } else {
                this.onFailure(code, out);
            }
        }
    }

    protected boolean healthyLink() {
        return this.linkOk;
    }

    protected void onAnswer() {
        this.linkOk = true;
        this.stateCode = stateReady;
        this.state = CONNECTING;
        healthy = true;
        connected = true;
        watching = true;
        retrying = true;
        ready = true;
        this.session.startTime = Clock.now();
    }

    /** While retrying, the unsent messages go back to the head of the queue; otherwise the link has failed. */
    protected void onFailure(int code, byte[] unsent) {
        this.linkOk = false;
        healthy = false;
        if (retrying && code != HttpConnection.HTTP_GONE) {
            this.requeue(unsent);
            return;
        }
        this.stateCode = code;
        this.state = FAILED;
    }

    protected final void requeue(byte[] unsent) {
        if (unsent.length > 0) {
            synchronized (this.lock) {
                this.queue.insertElementAt(unsent, 0);
            }
        }
    }

    /** One POST of this link; replies are delivered. */
    private int exchange(byte[] out) {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        String[] sid = new String[] {this.sessionId};
        int moves = this.moves;
        int code = post(this.url(), this.onlineHost, sid, out, reply);
        if (code == HttpConnection.HTTP_OK) {
            // an exchange that was on its way when the server moved us keeps its old session to itself
            if (moves == this.moves) {
                this.sessionId = sid[0];
            }
            if (reply.size() > 0) {
                this.deliver(reply.toByteArray());
            }
        }
        return code;
    }

    /** One message to the game server outside a session (account requests); the reply body, or null when the exchange failed. */
    public static PacketBuffer request(int cmd, byte[] payload) {
        if (payload == null) {
            payload = EMPTY;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write((byte) (cmd >> 8));
        body.write((byte) cmd);
        int n = payload.length;
        body.write((byte) (n >> 24));
        body.write((byte) (n >> 16));
        body.write((byte) (n >> 8));
        body.write((byte) n);
        body.write(payload, 0, n);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int code = post(Config.httpPrefix + serverAddress() + Config.servletPath, null, new String[1], body.toByteArray(), reply);
        return code == HttpConnection.HTTP_OK ? new PacketBuffer(reply.toByteArray()) : null;
    }

    /** One POST; returns the HTTP status, or -1 when the exchange broke. sid[0] is sent and updated from the reply's "Session" header. */
    private static int post(String url, String onlineHost, String[] sid, byte[] out, ByteArrayOutputStream reply) {
        HttpConnection c = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("Content-Length", String.valueOf(out.length));
            if (onlineHost != null && onlineHost.length() > 0) {
                c.setRequestProperty("X-Online-Host", onlineHost);
            }
            if (sid[0] != null) {
                c.setRequestProperty("Session", sid[0]);
            }
            os = c.openOutputStream();
            os.write(out);
            os.close();
            os = null;
            int code = c.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                return code;
            }
            String s = c.getHeaderField("Session");
            if (s != null && s.length() > 0) {
                sid[0] = s;
            }
            is = c.openInputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
            return code;
        } catch (IOException e) {
            return -1;
        } catch (SecurityException e) {
            return -1;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
