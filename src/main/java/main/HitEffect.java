/*
 * Shows one damage number that rises from its owner and then stops itself. Hero.applyDamage sets
 * offsetY, frameIndex and iconType, then adds it to the engine. update moves it 2 up per call, and
 * paint draws the value as a counter above the owner's head.
 */
package main;

import javax.microedition.lcdui.Graphics;

import game.fight.UiDrawer;

public final class HitEffect extends Actor
{
    int offsetY;
    int frameIndex;
    byte iconType;
    
    /**
     * Both flags are ignored, and the parent is passed on with false for both.
     */
    public HitEffect(final Unit parent, final boolean flag1, final boolean flag2) {
        super(parent, false, false);
    }
    
    public final boolean update(final int dt) {
        if (this.needsReset) {
            this.reset();
        }
        // Float upwards, then stop once the popup has risen far enough
        this.offsetY -= 2;
        // From 0 the offset passes -30 on the 16th update, at -32, so a popup lasts 16 updates.
        if (this.offsetY < -30) {
            this.offsetY = 0;
            this.stop();
        }
        return true;
    }
    
    public final void paint(final Graphics g, final int x, final int y) {
        if (this.isHidden()) {
            return;
        }
        // The clip is reset to a 176 by 220 area before drawing.
        g.setClip(0, 0, 176, 220);
        // Icon types 0, 1 and 2 use counter styles 4, 5 and 3; any other type draws nothing.
        if (this.iconType == 0) {
            UiDrawer.drawCounter(g, x, y - this.owner.getHeight() / 2 + this.offsetY, this.frameIndex, 4, this.iconType);
            return;
        }
        if (this.iconType == 1) {
            UiDrawer.drawCounter(g, x, y - this.owner.getHeight() / 2 + this.offsetY, this.frameIndex, 5, this.iconType);
            return;
        }
        if (this.iconType == 2) {
            UiDrawer.drawCounter(g, x, y - this.owner.getHeight() / 2 + this.offsetY, this.frameIndex, 3, this.iconType);
        }
    }
    
    public final boolean shouldHit(final int x, final int y, final int width, final int height, final byte type) {
        return true;
    }
    
    public final void dispose() {
        super.dispose();
    }
}
