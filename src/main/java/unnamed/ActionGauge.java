package unnamed;

/** An action (skill) hotkey with its template (GameSession.readSlot), cooldown timers and casting limits. */
public class ActionGauge extends Slot
{
	public int minLevel;
	public byte flagBit0, flagBit1, flagBit3;
	public boolean flagBit2;
	public boolean noRepeat;
	public byte targetKind;
	public int targetMode;
	public int targetSource;
	public int selfCast;
	public int peaceOnly;
	public short range;
	public int manaCost;
	public int hpCost;
	public short animationId, effectId, soundId;
	public byte rowIndex, columnIndex;
	public short areaSize;
	public byte maxTargets;
	public byte groupId = -1;
	public int cooldown;
	public int cooldownTotal;
	public int cooldownLeft;
	public int cooldownGroup;
	public int cooldownLink;
	public int cooldownMax;
	public int baseCooldown;
	public int sharedCooldown;
	public int elapsed;
	public int chargeState, chargeTime, chargeTimer;
	public int castType, castTime, castProgress;
	public int aimType, areaType;
	public int exclusive;
	public byte matchMode;
	public short[] excludedIds;
	public byte linkMode;
	public short[] linkedIds;
	public ResponseBuffer requirements;
	/** The units the action is aimed at (GameSession.updateSlot collects them). */
	public ResponseBuffer buffer = new ResponseBuffer((byte) 0);
	public byte[] effectList;
	public byte[] bonusList;
	public byte hasPattern;
	public short patternId;
	public byte patternRows, patternColumns;
	public byte hasIdList;
	public byte idListFormat;
	public short[] idList;
	public long timerStart;
	public int timerState;
	public int timer;
	public int ready, completed, base, phase;
	public int value, max, maxValue;
	public short limit, progress, stage;
	public int speed, target;
	public short offsetX, offsetY;
	public byte mode, filter;

	/**
	 * The checks of GameSession.canPerform and the running cooldown, from the record readSlot has
	 * just read: flag bit 0 forbids the action in combat, bit 1 casts it on oneself, bit 3 lets it
	 * aim at a unit that is not hostile; the record's elapsed time (-1, the whole cooldown: ready)
	 * is where the frame's cooldown count starts.
	 */
	public void readChecks()
	{
		this.peaceOnly = this.flagBit0;
		this.selfCast = this.flagBit1;
		this.targetMode = this.flagBit3;
		this.elapsed = this.cooldownLeft;
	}

	/** bonusList lists the weapon types the action needs; none means any weapon. */
	public boolean fitsWeapon(int weaponType)
	{
		return contains(this.bonusList, weaponType);
	}

	/** effectList lists the sects that may use the action; none means every sect. */
	public boolean fitsSect(int sect)
	{
		return contains(this.effectList, sect);
	}

	public boolean usableByClass(int classType)
	{
		return this.fitsSect(classType);
	}

	/** Outside the normal form (form 0) only actions with flag bit 2 may be used. */
	public boolean usableInForm(int form)
	{
		return form == 0 || this.flagBit2;
	}

	private static boolean contains(byte[] list, int v)
	{
		if (list == null)
		{
			return true;
		}
		for (int i = 0; i < list.length; ++i)
		{
			if (list[i] == v)
			{
				return true;
			}
		}
		return false;
	}
}
