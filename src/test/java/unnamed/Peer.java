package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test helper: a second player in the same world, speaking the client's protocol to the stand-in
 * over HTTP (the MIDlet of the test JVM is the first). It registers, creates a character and
 * enters the world; then it sends what a test asks and keeps every reply's bytes, which a test
 * searches for a text the stand-in sent it.
 */
final class Peer {
    final String url;
    String session;
    int accountId, playerId;
    final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Registers the account and enters the world with a new character of that name. */
    Peer(String account, String password, String character) throws IOException {
        url = "http://" + InWorld.address() + stubs.StandInServer.PATH;
        DataInputStream r = exchange(701, account, password, "", (byte) 0, "");
        r.readShort();
        r.readByte();
        r.readUTF();
        accountId = r.readInt();
        exchange(277, 0, 0, 0, accountId, password);
        r = exchange(16, character, (byte) 0, (byte) 0, (short) 1, (short) 1);
        r.readShort();
        if (r.readByte() != 1) {
            throw new IOException("the character was not created");
        }
        playerId = r.readInt();
        exchange(6, 0, 0, accountId, password, playerId);
        exchange(625);
        exchange(10);
    }

    /** Sends one message [cmd][fields]: Integer as int, Short as short, Byte as byte, Boolean, String as UTF, byte[] as is. */
    DataInputStream send(int cmd, Object... fields) throws IOException {
        return exchange(cmd, fields);
    }

    /** An empty request: what the stand-in has waiting for this player. */
    void poll() throws IOException {
        post(new byte[0]);
    }

    /** Whether a reply since the start carried this text (as the stand-in writes strings). */
    boolean received(String text) throws IOException {
        poll();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(text);
        byte[] t = b.toByteArray(), all = received.toByteArray();
        outer:
        for (int i = 0; i + t.length <= all.length; i++) {
            for (int j = 0; j < t.length; j++) {
                if (all[i + j] != t[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /** Whether the text comes to this player within the tests' wait. */
    boolean got(final String text) throws Exception {
        try {
            InWorld.await(text, new InWorld.Check() {
                public boolean ok() throws Exception {
                    return received(text);
                }
            });
        } catch (AssertionError e) {
            return false;
        }
        return true;
    }

    private DataInputStream exchange(int cmd, Object... fields) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(payload);
        for (Object f : fields) {
            if (f instanceof Integer) {
                p.writeInt((Integer) f);
            } else if (f instanceof Short) {
                p.writeShort((Short) f);
            } else if (f instanceof Byte) {
                p.writeByte((Byte) f);
            } else if (f instanceof Boolean) {
                p.writeBoolean((Boolean) f);
            } else if (f instanceof String) {
                p.writeUTF((String) f);
            } else {
                p.write((byte[]) f);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeShort(cmd);
        b.writeInt(payload.size());
        payload.writeTo(b);
        return new DataInputStream(new java.io.ByteArrayInputStream(post(body.toByteArray())));
    }

    private byte[] post(byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (session != null) {
            c.setRequestProperty("Session", session);
        }
        OutputStream os = c.getOutputStream();
        os.write(body);
        os.close();
        if (c.getHeaderField("Session") != null) {
            session = c.getHeaderField("Session");
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : null;
        if (in != null) {
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
        }
        received.write(reply.toByteArray());
        return reply.toByteArray();
    }
}
