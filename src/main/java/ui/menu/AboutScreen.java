/*
 * Shows a scrolling block of game information until a single key code is pressed. onShow builds
 * the text widget, runLoop adds it to the renderer for the screen's lifetime and removes it on
 * exit, and onHide clears the widget and releases it.
 */
package ui.menu;

import main.GameManager;
import screen.BaseScreen;
import game.fight.ScrollTextList;
import game.fight.TextRenderer;
import game.fight.UiDrawer;

public final class AboutScreen extends BaseScreen {
   private ScrollTextList aboutText;

   public AboutScreen(GameManager game) {
      super(game);
   }

   /**
    * The widget is in the renderer only while this loop runs. resetState happens before the widget
    * is removed, and onShow must have run first or a null widget is added.
    */
   public final void runLoop() {
      this.renderer.add(this.aboutText);

      for(boolean running = true; running;) {
         int delta = this.nextFrameDelta();
         this.game.endFrame();
         if (GameManager.wasPressed(262659)) {
            running = false;
         }

         this.updateWidgets(delta);
         this.clearScreen();
         this.drawWidgets();
         UiDrawer.drawConfirmCancel(this.graphics, 1, 220, 174, UiDrawer.menuButtons);
         this.flushFrame();
      }

      this.resetState();
      this.renderer.remove(this.aboutText);
   }

   public final void onShow() {
      super.onShow();
      String text = "Tên trò chơi: Tiểu Hoàng Đế^Nhà phát hành: Sample Studio^Điện thoại hỗ trợ: 000-0000000^Website: publisher.example";
      this.aboutText = new ScrollTextList(5, 10, 166, 200);
      this.aboutText.setAlign(1, 16);
      this.aboutText.setText(text);
      // The wrap width in characters is the box width divided by the glyph width. For example,
      // with a character width of 8 the text wraps at 20 characters per line.
      this.aboutText.setWrap((byte)(166 / TextRenderer.charWidth), TextRenderer.fontHeight);
   }

   public final void onHide() {
      super.onHide();
      this.aboutText.clear();
      this.aboutText = null;
   }
}
