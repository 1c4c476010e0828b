/*
 * Lets the player switch music on or off from a two-row list. onShow builds the list, runLoop adds
 * it to the renderer, moves the highlight with the two vertical keys and writes the choice into
 * MusicPlayer when the confirm key is pressed, and onHide releases the list. Leaving with key code
 * 2 keeps the current sound setting.
 */
package ui.menu;

import audio.MusicPlayer;
import main.GameManager;
import screen.BaseScreen;
import game.fight.SelectList;
import game.fight.TextRenderer;
import game.fight.UiDrawer;

public final class SoundScreen extends BaseScreen {
   private SelectList soundOption;
   /**
    * 0 selects the "on" row and 1 the "off" row, matching the order of the labels in onShow.
    */
   private byte soundIndex = 0;

   public SoundScreen(GameManager game) {
      super(game);
   }

   public final void runLoop() {
      this.soundOption.setInactiveColor(10066329);
      this.soundOption.highlightColor = 16777215;
      this.renderer.add(this.soundOption);
      TextRenderer.font.stringWidth("Bật âm thanh");

      for(boolean running = true; running;) {
         int delta = this.nextFrameDelta();
         this.game.endFrame();
         if (GameManager.wasPressed(262657)) {
            // MusicPlayer is only changed when the choice differs from its current state. Turning
            // sound on replays the remembered track, and turning it off stops playback.
            if (this.soundIndex == 0) {
               if (!MusicPlayer.enabled) {
                  MusicPlayer.enabled = true;
                  MusicPlayer.play(MusicPlayer.currentTrack, true);
               }
            } else if (MusicPlayer.enabled) {
               MusicPlayer.enabled = false;
               MusicPlayer.stop();
            }

            running = false;
         } else if (GameManager.wasPressed(2)) {
            running = false;
         } else if (GameManager.wasPressed(16448)) {
            // With only two rows, either key toggles the highlight. For example, 1 plus one wraps
            // to 0, and 0 minus one wraps to 1.
            ++this.soundIndex;
            if (this.soundIndex >= 2) {
               this.soundIndex = 0;
            }

            this.soundOption.setSelectedIndex(this.soundIndex);
         } else if (GameManager.wasPressed(36864)) {
            --this.soundIndex;
            if (this.soundIndex < 0) {
               this.soundIndex = 1;
            }

            this.soundOption.setSelectedIndex(this.soundIndex);
         }

         this.updateWidgets(delta);
         this.clearScreen();
         this.drawWidgets();
         UiDrawer.drawConfirmCancel(this.graphics, 1, 220, 174, UiDrawer.menuButtons);
         this.flushFrame();
      }

      this.resetState();
      this.renderer.remove(this.soundOption);
   }

   public final void onShow() {
      super.onShow();
      // Each row is a font height plus 10 pixels, and the two-row list is centred on y 110. For
      // example, a font height of 12 gives rows of 22, so the list starts at y 88 and is 44 pixels
      // tall.
      int rowHeight = TextRenderer.fontHeight + 10;
      String[] labels = new String[]{"Bật âm thanh", "Tắt âm thanh"};
      this.soundOption = new SelectList(0, 110 - rowHeight, 176, rowHeight << 1);
      this.soundOption.setSelectedIndex((byte)0);
      this.soundOption.setItems(labels);
      this.soundOption.configure((byte)3, 16777215, -1, null, null, false);
   }

   public final void onHide() {
      super.onHide();
      this.soundOption.clear();
      this.soundOption = null;
   }
}
