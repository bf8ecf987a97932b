package unnamed;

/**
 * An NPC or other map object (object kind 11). Creation record (sub 0): str name, short templateId,
 * short body, int entryId (-1 none), byte direction. Update record (other subs): byte icon, short
 * value, byte iconId. Its x holds its object id (the target id of NPC actions).
 */
public class MapObject extends Combatant
{
	public byte icon, iconId;
	public short iconValue;

	public void read(PacketBuffer in, byte sub)
	{
		if (sub == 0) {
			this.name = in.readString();
			this.templateId = in.readShort();
			setBody(in.readShort());
			this.entryId = in.readInt();
			this.direction = in.readByte();
			this.typeId = this.templateId;
			this.visible = true;
		} else {
			this.icon = in.readByte();
			this.iconValue = in.readShort();
			this.iconId = in.readByte();
			this.mark = this.icon;
		}
	}
}
