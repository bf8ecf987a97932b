package unnamed;

/** The room the player is in (screen 21); its id replaces the selected object as action target. */
public class RoomInfo {
    public int roomId;
}
