/*
 * Holds a shared small system font with its measured line height and character width in static
 * fields, and draws text with a one-pixel outline.
 */
package game.fight;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.GameManager;

public final class TextRenderer {
   public static Font font = null;
   public static byte fontHeight;
   public static byte charWidth;
   private ComponentManager renderer;

   public TextRenderer() {
   }

   /**
    * The static fields are set only here, and the byte casts wrap any height or width above 127.
    */
   public TextRenderer(GameManager manager) {
      this.renderer = new ComponentManager();
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      fontHeight = (byte)font.getHeight();
      charWidth = (byte)font.stringWidth("\u554a");
   }

   /**
    * Draws the text four times offset by one pixel in the outline colour, then once on top;
    * graphics is left set to color.
    */
   public static void drawOutlinedString(Graphics graphics, String text, int color, int outlineColor, int x, int y, int anchor) {
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }

   public final ComponentManager getRenderer() {
      return this.renderer;
   }
}
