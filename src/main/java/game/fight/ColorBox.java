/*
 * Draws a filled, outlined rectangle at fixed bounds, clipped to those bounds.
 */
package game.fight;

import javax.microedition.lcdui.Graphics;

public final class ColorBox extends Widget {
   private int borderColor = 9139260;
   private int boxFillColor = 0;

   // The arguments are ignored; the box always uses fixed bounds and colours.
   public ColorBox(int x, int y, int width, int height, int border, int fill) {
      super(0, 83, 176, 55);
      this.kind = 14;
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(this.x, this.y, this.width, this.height);
      // A negative colour skips that layer; both fields start non-negative and are never
      // reassigned here, so both layers are drawn.
      if (this.boxFillColor >= 0) {
         graphics.setColor(this.boxFillColor);
         graphics.fillRect(this.x, this.y, this.width, this.height);
      }

      if (this.borderColor >= 0) {
         graphics.setColor(this.borderColor);
         // drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline inside
         // the clip.
         graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      }

   }
}
