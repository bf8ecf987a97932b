package unnamed;

/**
 * One hotkey bar entry (GameSession.slots / slotsCopy). type: 0-2 and 5 are actions (ActionGauge), 3 an item,
 * 4 a basic action, -1 empty; the canvas's hotkey bar draws by the same type. id: the action's or item's id
 * (a basic action's index into slotLabels), as the server sends it and the hotkey editor sets it; iconId its icon.
 */
public class Slot
{
	/** Names of the basic actions (type 4 slots and the action tab), by Actions.iconIds index. */
	public static String[] slotLabels = {"Ng\u1ed3i thi\u1ec1n", "Nh\u1eb7t v\u1eadt ph\u1ea9m", "M\u1eddi t\u1ed5 \u0111\u1ed9i", "Giao d\u1ecbch", "\u0110i theo", "Ch\u00e0o", "C\u01b0\u1eddi", "Kh\u00f3c", "Gi\u1eadn", "Nh\u1ea3y m\u00faa"};

	public int type = -1;
	public int id;
	public int altId = -1;
	public short iconId;
	public short altIconId = -1;
	public short itemId;
	public int highlighted;
	public int state;
	public int status;
	public int count;
	public int amount;
}
