package unnamed;

/**
 * The session's second link (GameSession.connection). The server names its address and the host
 * to reach behind it (login data, or cmd 495); until then, and after it is closed, messages go
 * over the main link. Its replies join the main link's stream, so the session's dispatcher reads
 * them in order. Replies: 495 [str address, str host] opens the link, 497 [] closes it,
 * 498 [boolean] says whether the link may be used.
 */
public final class NetworkClient extends Connection2 {
    public CharacterStats localPlayer;
    private String serverAddress;
    private String host;
    private boolean open;
    private boolean allowed = true;

    public NetworkClient(GameSession session) {
        super(session, false);
    }

    public final void setServerAddress(String address) {
        this.serverAddress = address;
        this.connect();
    }

    public final void setHost(String host) {
        this.host = host;
        this.connect();
    }

    /** Points the link at the named address (and host) and starts it the first time. */
    private void connect() {
        if (this.serverAddress == null || this.serverAddress.length() == 0) {
            return;
        }
        this.setTarget(Config.httpPrefix + this.serverAddress + Config.servletPath, this.host);
        if (!this.open) {
            this.open = true;
            this.state = CONNECTING;
            this.start();
        }
    }

    public final boolean send(int cmd, byte[] payload) {
        if (!this.open) {
            return this.session.connection2 != null && this.session.connection2.send(cmd, payload);
        }
        return super.send(cmd, payload);
    }

    protected final void deliver(byte[] body) {
        if (this.session.connection2 != null) {
            this.session.connection2.deliver(body);
        }
    }

    protected final void onAnswer() {
        this.linkOk = true;
        this.stateCode = stateReady;
        this.state = CONNECTING;
    }

    protected final void onFailure(int code, byte[] unsent) {
        this.linkOk = false;
        if (retrying) {
            this.requeue(unsent);
            return;
        }
        this.stateCode = code;
        this.state = FAILED;
    }

    /** True when a request can go out now. */
    public final boolean isReady() {
        if (!this.allowed) {
            return false;
        }
        if (this.open) {
            return this.state == CONNECTING && this.stateCode == stateReady;
        }
        return connected;
    }

    /** Drops what belongs to the logged-in character (back to the character list). */
    public final void reset() {
        this.localPlayer = null;
        this.allowed = true;
    }

    /** Closes the link; with forget the server's address is dropped too. */
    public final void close(boolean forget) {
        this.close();
        if (forget) {
            this.release();
        }
    }

    public final void close() {
        if (this.open) {
            super.close();
        }
        this.open = false;
        this.setTarget(null, null);
    }

    public final void release() {
        this.serverAddress = null;
        this.host = null;
    }

    public final void disconnect() {
        this.close(true);
        this.release();
        this.reset();
    }

    /** Keys on the full map (screen 12): back, select or '*' return to the world. */
    public final void onConnectionKey(int key) {
        if (key == -7 || key == -6 || key == -5 || key == 42) {
            this.session.gameData.setScreen((short) 10, true);
        }
    }

    public final void handleCommand495() {
        String address = this.session.reader.readString();
        String host = this.session.reader.readString();
        this.close();
        this.host = host;
        this.setServerAddress(address);
    }

    public final void handleCommand497() {
        this.close();
    }

    public final void handleCommand498() {
        this.allowed = this.session.reader.readBoolean();
    }
}
