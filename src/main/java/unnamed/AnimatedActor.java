/*
 * Plays a frame sequence for a sprite effect. Each advance call steps a frame index according to
 * playMode, ages the effect elements already alive, and spawns the elements listed for the new
 * frame. Spawned elements go either to the parent's lists (types 3, 4 and 5) or to this actor's
 * two local lists, which priorityThreshold splits and which are kept sorted so that paint draws
 * them in order around a jittered draw offset. Elements are taken from the DataCache pool and
 * returned to it both when they expire and on reset. attach must run before advance, which returns
 * 0 while sequence or tileMap is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedActor extends Position
{

    public AnimatedActor() { renderLayer = 4; }

    public ScriptData sequence;


    /**
     * Starts at -1 so the first step in play modes 0 and 2 lands on frame 0; reset restores -1.
     */
    private byte frameIndex = -1;

    /**
     * While positive, advance only counts it down and returns 1, without changing the frame or any
     * element.
     */
    private byte delayTicks = 0;

    /**
     * In mode 1, the number of further calls that re-emit the held frame; in mode 2, the number of
     * passes, where 0 means repeat without end.
     */
    public byte loopsLeft = 0;

    public byte playMode = 0;


    /**
     * Two local lists linked through EffectElement.linked: index 0 holds elements whose frameCount
     * low nibble is below priorityThreshold, index 1 holds the rest.
     */
    private EffectElement[] particleLists = new EffectElement[2];

    private Position owner;

    private Animation tileMap;

    /**
     * Offsets and sizes are stored as bytes, so setOffsets wraps values outside -128..127; for
     * example, 200 becomes -56.
     */
    private byte offsetX;

    private byte offsetY;

    private byte sizeW;

    private byte sizeH;

    /**
     * Jittered draw offset from recomputePosition, added to the screen position in paintList; 0,0
     * is treated as not yet placed.
     */
    private short drawX;

    private short drawY;

    public AnimatedActor nextLayer;

    /**
     * Shared by all instances; with the default 7, a nibble of 0..6 goes to list 0 and a nibble of
     * 7..15 goes to list 1.
     */
    public static byte priorityThreshold = 0x7;

    /**
     * Takes the owner's parent as its own, so ch must be non-null; the frame index is not rewound
     * here.
     */
    public final void attach(PlayerStats ch, ScriptData animData, Animation elem, int width)
    {
        this.owner = ch;
        this.sequence = animData;
        this.tileMap = elem;
        this.parent = this.owner.parent;
        this.delayTicks = 0;
    }

    // Inserts the particle into the list, kept ordered by the low nibble of frameCount.
    private void insertParticle(int listIndex, EffectElement particle)
    {
        try {
            EffectElement current;
            if ((current = this.particleLists[listIndex]) == null)
            {
                this.particleLists[listIndex] = particle;
            } else
            {
                EffectElement prev = null;
                while (current != null)
                {
                    // Stops at the first entry whose nibble is at least the new one, so a tie
                    // places the new element before its equals: inserting 5 into 2,5,9 gives 2,new
                    // 5,5,9.
                    if ((current.frameCount & 0xf) >= (particle.frameCount & 0xf))
                    {
                        if (prev == null) {
                            this.particleLists[listIndex] = particle;
                            particle.linked = current;
                            return;
                        }
                        prev.linked = particle;
                        particle.linked = current;
                        return;
                    } else {
                        prev = current;
                        current = current.linked;
                    }
                }
                // Reached only when every entry's nibble is smaller, so the element is appended
                // after the last one: 9 into 2,5 gives 2,5,9.
                prev.linked = particle;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Resets object state.
     */
    public final void reset()
    {
        super.reset();
        this.sequence = null;
        for (int i = 0; i < 2; i++)
        {
            EffectElement cur = this.particleLists[i];
            while (cur != null)
            {
                // next is read first because the element may be handed out again once it is back
                // in the pool.
                EffectElement next = cur.linked;
                cur.release();
                DataCache.recycle(cur);
                cur = next;
            }
            this.particleLists[i] = null;
        }

        // With frameIndex back at -1 and sequence null, advance returns 0 until attach supplies
        // new data.
        this.frameIndex = -1;
        this.delayTicks = 0;
        this.state = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.sizeW = 0;
        this.sizeH = 0;
        this.owner = null;
        this.drawX = 0;
        this.drawY = 0;
        this.nextLayer = null;
        this.tileMap = null;
        this.flipX = false;
        this.flipY = false;
    }

    public final void setOffsets(int xOff, int yOff, int width, int height)
    {
        this.offsetX = (byte)xOff;
        this.offsetY = (byte)yOff;
        this.sizeW = (byte)width;
        this.sizeH = (byte)height;
        this.recomputePosition();
    }

    private void recomputePosition()
    {
        // Both sizes below 1 means no jitter, so the draw offset equals the stored offset.
        if ((this.sizeW < 1) && (this.sizeH < 1))
        {
            this.drawX = (short)this.offsetX;
            this.drawY = (short)this.offsetY;
            return;
        }
        // Otherwise each size is raised to at least 8 and stored back, so later calls see the
        // clamped value.
        this.sizeW = (this.sizeW < 8) ? (byte)8 : this.sizeW;
        this.sizeH = (this.sizeH < 8) ? (byte)8 : this.sizeH;
        // drawX and drawY both 0 marks the first placement, which takes a random point without
        // comparing it to a previous one.
        if ((this.drawX == 0) && (this.drawY == 0))
        {
            this.drawX = (short)(this.offsetX + Clock.uniformRandom(this.sizeW));
            this.drawY = (short)(this.offsetY + Clock.uniformRandom(this.sizeH));
            return;
        }
        short prevX = this.drawX;
        short prevY = this.drawY;
        this.drawX = (short)(this.offsetX + Clock.uniformRandom(this.sizeW));
        this.drawY = (short)(this.offsetY + Clock.uniformRandom(this.sizeH));
        // A point more than 3 away on either axis is kept; a nearer one is replaced by a step from
        // the previous point within half the size. For example, with sizeW 10 and a previous drawX
        // of 20, drawX becomes 20 + Clock.uniformRandom(5).
        if ((Math.abs(prevX - this.drawX) > 3) || (Math.abs(prevY - this.drawY) > 3)) {
            return;
        }
        this.drawX = (short)(prevX + Clock.uniformRandom(this.sizeW >> 1));
        this.drawY = (short)(prevY + Clock.uniformRandom(this.sizeH >> 1));
    }

    /**
     * Returns 1 while the animation is alive and 0 once it has ended or has no data.
     */
    public final byte advance()
    {
        if ((this.sequence == null) || (this.tileMap == null)) {
            return 0;
        }
        if (this.delayTicks > 0)
        {
            this.delayTicks = ((byte)(this.delayTicks - 1));
            return 1;
        }
        if (this.playMode == 0)
        {
            // In mode 0 each frame plays once; the call that steps past the last frame returns 0
            // without aging or spawning anything.
            this.frameIndex = ((byte)(this.frameIndex + 1));
            if (this.frameIndex >= this.sequence.tableCount)
            {
                return 0;
            }
        }
        else if (this.playMode == 1)
        {
            // Mode 1 keeps frameIndex and re-emits the same frame's elements once per call until
            // loopsLeft reaches 0.
            if (this.loopsLeft <= 0)
            {
                return 0;
            }
            this.loopsLeft = ((byte)(this.loopsLeft - 1));
            // Held before any advance, the actor stays on frame 0.
            if (this.frameIndex < 0) {
                this.frameIndex = 0;
            }
        }
        else if (this.playMode == 2)
        {
            // Mode 2 wraps to frame 0 and picks a new draw offset on each pass. With loopsLeft 3,
            // the count goes from 3 to 2 and then to 1, and the third end sees 1 and returns 0,
            // giving three passes; loopsLeft 0 wraps forever.
            this.frameIndex = ((byte)(this.frameIndex + 1));
            if (this.frameIndex >= this.sequence.tableCount)
            {
                if (this.loopsLeft > 0)
                {
                    if (this.loopsLeft == 1) {
                        return 0;
                    }
                    this.loopsLeft = ((byte)(this.loopsLeft - 1));
                }
                this.frameIndex = 0;
                this.recomputePosition();
            }
        }
        byte[][] frameData = this.sequence.tables[this.frameIndex];
        byte frameFlags = this.sequence.header[this.frameIndex];
        // Bit 0 of the frame's header byte marks the owner as triggered, but only while the
        // owner's state is 2 or 3.
        if ((frameFlags & 0x1) != 0) {
            if ((((Position)this.owner).state == 2) || (((Position)this.owner).state == 3)) {
                ((Combatant)this.owner).triggered = true;
            }
        }
        // Existing elements are aged before this frame's elements load, so new ones start
        // unstepped; an element whose advanceFrame returns false is unlinked, released and
        // recycled.
        for (int listIdx = 0; listIdx < 2; listIdx++)
        {
            EffectElement particle = this.particleLists[listIdx];
            EffectElement prev = null;
            while (particle != null)
            {
                EffectElement next = particle.linked;
                if (!particle.advanceFrame())
                {
                    if (prev == null) {
                        this.particleLists[listIdx] = next;
                    } else
                        prev.linked = next;
                    particle.release();
                    DataCache.recycle(particle);
                } else {
                    prev = particle;
                }
                particle = next;
            }
        }

        for (byte[] element : frameData)
        {
            // Each byte row of the frame becomes a pooled element of kind 5, loaded against this
            // actor and the tile map; the low nibble of its type decides where it is kept.
            EffectElement newElem = (EffectElement)DataCache.obtain((byte)5);
            newElem.load(this, this.tileMap, element);
            int typeByte = (int)(newElem.type & 0xf);
            if (typeByte != 2) {
                if (typeByte == 3) {
                    this.parent.addParticle(newElem, 0);
                    continue;
                }
                if (typeByte == 4) {
                    this.parent.addParticle(newElem, 1);
                    continue;
                }
                // Type 5 moves to parent list 2 with its offset made relative to the parent
                // anchor, using the owner's position when there is an owner. For example, owner
                // posX 120, anchorX 100 and offsetX 4 give 24.
                if (typeByte == 5) {
                    if (this.owner == null) {
                        newElem.offsetX = (short)(newElem.offsetX + (this.posX - this.parent.anchorX));
                        newElem.offsetY = (short)(newElem.offsetY + (this.posY - this.parent.anchorY));
                    } else {
                        newElem.offsetX = (short)(newElem.offsetX + (((Position)this.owner).posX - this.parent.anchorX));
                        newElem.offsetY = (short)(newElem.offsetY + (((Position)this.owner).posY - this.parent.anchorY));

                    }
                    this.parent.addParticle(newElem, 2);
                    continue;
                }
            }
            // Type 2 and every type not routed above stay local, in list 0 or list 1 according to
            // priorityThreshold.
            if ((newElem.frameCount & 0xf) < AnimatedActor.priorityThreshold)
            {
                this.insertParticle(0, newElem);
            }
            else
            {
                this.insertParticle(1, newElem);
            }
        }

        return 1;
    }

    public final void paint(Graphics g)
    {
        // Screen position is world position minus the parent's view; list 1 is drawn after list 0,
        // so it appears on top.
        int worldX = this.posX - this.parent.viewX;
        int worldY = this.posY - this.parent.viewY;
        this.paintList(g, 0, worldX, worldY);
        this.paintList(g, 1, worldX, worldY);
    }

    public final void paintFront(Graphics g) {}

    public final void paintBack(Graphics g) {}

    public final void paintList(Graphics g, int listIndex, int baseX, int baseY)
    {
        int drawPosX = baseX + this.drawX;
        int drawPosY = baseY + this.drawY;
        for (EffectElement element = this.particleLists[listIndex]; element != null; element = element.linked) {
            // Compressed sequences draw through drawFlipped so flipX and flipY apply; otherwise
            // drawAt is called without the flip flags.
            if (this.sequence.compressed) {
                element.drawFlipped(g, drawPosX, drawPosY, this.flipX, this.flipY);
            } else
                element.drawAt(g, drawPosX, drawPosY);
        }
    }
}
