package unnamed;

/**
 * One hotkey bar entry (GameSession.slots / slotsCopy). type: 0-2 and 5 are actions (ActionGauge), 3 an item,
 * 4 a basic action, -1 empty; the canvas's hotkey bar draws by the same type. id: the action's or item's id
 * (a basic action's index into slotLabels), as the server sends it and the hotkey editor sets it; iconId its icon.
 */
public class Slot
{
	/**
	 * Names of the basic actions (type 4 slots and the action tab) by their id, the functions GameSession.executeSkill
	 * runs: 0 the quest list ... 19 the meridians.
	 */
	public static String[] slotLabels = {"Nhi\u1ec7m v\u1ee5", "Xem m\u1ee5c ti\u00eau", "T\u00ecm \u0111\u01b0\u1eddng", "\u0110i l\u00ean", "\u0110i xu\u1ed1ng", "Sang tr\u00e1i", "Sang ph\u1ea3i", "Ng\u1ed3i thi\u1ec1n", "Thu\u1ed9c t\u00ednh", "H\u00e0nh trang", "B\u00e1u v\u1eadt", "\u0110\u1ed9i ng\u0169", "H\u00f2m th\u01b0", "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", "Ch\u1ecdn qu\u00e1i", "C\u01b0\u1ee1i th\u00fa", "\u0110\u1ed5i ch\u1ea5t l\u01b0\u1ee3ng h\u00ecnh", "Th\u00fa nu\u00f4i", "Th\u00f4ng tin", "Kinh m\u1ea1ch"};

	public int type = -1;
	public int id;
	public int altId = -1;
	public short iconId;
	public short altIconId = -1;
	public short itemId;
	public int state;
	public int status;
	public int count;
	public int amount;
}
