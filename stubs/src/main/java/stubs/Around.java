package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A part of the stand-in (not the real server): the jobs around the game that are reached from the
 * world. It puts two entries in the world's soft-key menu, "back to the character list" and
 * "quit" (action ids 91 and 92 of the project's own, which GameScreen.handleEvent turns into the
 * countdowns of screen 11), and answers the server move asked for at its NPC 9 (720, its own
 * command id): the client is sent to the stand-in's other loopback name (217 [str host:port]:
 * "localhost" when it called "127.0.0.1", else "127.0.0.1"), where it logs in again on a new session.
 * The accounts, the quick account, the in-game register and the clock check are answered by
 * StandInServer itself.
 */
final class Around implements StandInServer.Area {
    static final int MOVE = 720;
    static final String NPC_NAME = "Ng\u01b0\u01a1\u0300i d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng";
    static final String MOVE_LABEL = "Chuy\u00ea\u0309n ma\u0301y chu\u0309";
    static final int CHARACTERS = 91, QUIT = 92;
    static final String CHARACTERS_LABEL = "Cho\u0323n la\u0323i nh\u00e2n v\u00e2\u0323t", QUIT_LABEL = "Thoa\u0301t";

    private final StandInServer srv;

    Around(StandInServer srv) {
        this.srv = srv;
        srv.npc(9, 24, 20, NPC_NAME).row(MOVE, MOVE_LABEL);
        srv.menu.row(CHARACTERS, CHARACTERS_LABEL).row(QUIT, QUIT_LABEL);
    }

    public boolean message(StandInServer.Session s, int cmd, DataInputStream in, DataOutputStream out) throws IOException {
        if (cmd != MOVE) {
            return false;
        }
        in.readInt();
        String host = s.host != null && s.host.startsWith("127.0.0.1") ? "localhost" : "127.0.0.1";
        out.writeShort(217);
        out.writeUTF(host + ":" + srv.port);
        srv.world.left(s);
        s.player = null; // the client leaves this session for a new one there
        return true;
    }
}
