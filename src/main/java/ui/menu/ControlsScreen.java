/*
 * Shows the key bindings as scrolling text and returns when one key code is pressed. onShow builds
 * the widget from controlsMessage, runLoop adds it to the renderer only while the loop runs, and
 * onHide clears it and releases it, so the widget is rebuilt each time the screen is shown again.
 */
package ui.menu;

import main.GameManager;
import screen.BaseScreen;
import game.fight.ScrollTextList;
import game.fight.TextRenderer;
import game.fight.UiDrawer;

public final class ControlsScreen extends BaseScreen {
   private ScrollTextList controlsText;
   private String controlsMessage = "Các phím mũi tên/ phím số 2: nhảy^ hướng xuống dưới/ phím số 8: sang trái/phím số 4: sang phải/phím số 6 : phím giữa 5: phím tắt ^*#79: Sử dụng các kỹ năng và đạo cụ ^0: xem bản đồ to^Phims bên trái: Menu/Chấp nhận ^ Phím bên phải: Quay lại.";

   public ControlsScreen(GameManager game) {
      super(game);
   }

   /**
    * Each frame takes the time delta, ends the game frame, checks the exit key, advances and
    * redraws the widget, overlays the confirm/cancel bar at the bottom, and flushes.
    */
   public final void runLoop() {
      this.renderer.add(this.controlsText);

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
      this.renderer.remove(this.controlsText);
   }

   public final void onShow() {
      super.onShow();
      // The box is slightly taller than the about screen's and starts higher, and setAlign uses 4
      // rather than 1.
      this.controlsText = new ScrollTextList(5, 5, 166, 190);
      this.controlsText.setAlign(4, 16);
      this.controlsText.setText(this.controlsMessage);
      // With a character width of 6, for example, 166 / 6 gives 27 characters per line.
      this.controlsText.setWrap((byte)(166 / TextRenderer.charWidth), TextRenderer.fontHeight);
   }

   public final void onHide() {
      super.onHide();
      this.controlsText.clear();
      this.controlsText = null;
   }
}
