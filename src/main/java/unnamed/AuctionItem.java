package unnamed;

/**
 * A buff or status entry on a unit (also listed in the buff screen): effect id, stack count,
 * duration, texts, flags (low nibble 1 = announced to the player) and the looping animation it
 * shows on the unit while it lasts.
 */
public class AuctionItem {
    public short effectId;
    public byte stacks;
    public short duration;
    public String name = "";
    public String description = "";
    public byte flags;
    public boolean shown;
    public boolean permanent;
    public boolean hidden;
    public byte kind;
    public short itemId;
    public short quantity;
    public int actionCode;
    public int argument;
    public int delay;
    public AnimatedActor animation;

    /** Starts the buff's animation on actor; delay is kept with it. */
    public void attach(PlayerStats actor, int animationId, int delay) {
        this.delay = delay;
        this.animation = actor.startAnimation(animationId, 0, 0, 2, 0);
    }

    /** Ends the buff's animation: it stops at its next frame and leaves the unit's lists. */
    public void removeFrom(PlayerStats actor) {
        if (this.animation != null) {
            this.animation.playMode = 1;
            this.animation.loopsLeft = 0;
            this.animation = null;
        }
    }

    /** Binds a status item to a combatant; its action code names the animation it loops there. */
    public void applyTo(Combatant combatant, int actionCode, int argument) {
        this.actionCode = actionCode;
        this.argument = argument;
        if (actionCode > 0) {
            this.animation = combatant.computeResult(actionCode, 0, 0, 2, argument);
        }
    }
}
