/*
 * Runs the title menu with six entries and hands control to the settings, help and about screens
 * or to the game itself. onShow loads the background and builds the three sub-screens and a
 * message box while advancing the loading screen, and onHide releases all of them. runLoop polls
 * keys once per frame, moves a wrapping cursor and dispatches the confirm key by cursor position.
 * Starting or continuing a game hides the menu, runs a GameScene to completion through execute,
 * and then shows the menu again.
 */
package ui.menu;

import main.GameDisplay;
import main.GameManager;
import main.MainMidlet;
import main.Quest;
import main.SaveData;
import screen.BaseScreen;
import app.menu.GameScene;
import game.fight.TextRenderer;
import game.fight.TimedDialog;
import game.fight.UiDrawer;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
   private Image background;
   private String[] menuItems = new String[]{"Bắt đầu trò chơi", "Tiếp tục trò chơi", "Thiết Lập", "Trợ Giúp", "Giới Thiệu", "Thoát"};
   /**
    * Cursor position into menuItems, kept in 0..5 by wrapping in both directions.
    */
   private byte selection;
   private ControlsScreen controlsScreen;
   private AboutScreen aboutScreen;
   private SoundScreen soundScreen;
   private TimedDialog messageBox;

   public MainMenuScreen(GameManager game) {
      super(game);
   }

   /**
    * An IOException from the background image is swallowed and the rest of the setup is skipped,
    * so the sub-screens and message box are not created.
    */
   public final void onShow() {
      super.onShow();
      UiDrawer.loadImages();

      try {
         this.background = Image.createImage("/GameUIRes/fm/mainbg.png");
         this.game.updateLoadingScreen((byte)45);
         this.game.updateLoadingScreen((byte)55);
         this.game.updateLoadingScreen((byte)60);
         this.soundScreen = new SoundScreen(this.game);
         this.soundScreen.onShow();
         this.game.updateLoadingScreen((byte)70);
         this.controlsScreen = new ControlsScreen(this.game);
         this.controlsScreen.onShow();
         this.game.updateLoadingScreen((byte)80);
         this.aboutScreen = new AboutScreen(this.game);
         this.aboutScreen.onShow();
         this.game.updateLoadingScreen((byte)90);
         this.game.updateLoadingScreen((byte)100);
         this.messageBox = new TimedDialog(29, 61, 117, 58);
      } catch (IOException e) {
      }

   }

   /**
    * Assumes onShow completed, since every sub-screen and the message box are dereferenced.
    */
   public final void onHide() {
      super.onHide();
      this.background = null;
      this.soundScreen.onHide();
      this.soundScreen = null;
      this.controlsScreen.onHide();
      this.controlsScreen = null;
      this.aboutScreen.onHide();
      this.aboutScreen = null;
      this.messageBox.clear();
      this.messageBox = null;
   }

   public final void runLoop() {
      // When SaveData.exists() returns false, the cursor starts on the second entry rather than
      // the first.
      if (!SaveData.exists()) {
         this.selection = 1;
      }

      for(boolean running = true; running;) {
         this.nextFrameDelta();
         this.game.endFrame();
         if (GameManager.wasPressed(262657)) {
            switch(this.selection) {
            case 0:
               if (!SaveData.exists()) {
                  // The result of SaveData.exists() decides whether a confirmation dialog must be
                  // accepted before a new game starts. Declining returns to the menu with nothing
                  // changed.
                  if (this.confirm("Trò chơi đã lưu, bạn muốn chơi lại từ đầu chứ?")) {
                     Quest.resetFlags();
                     // The menu is hidden before the scene runs, so its images and sub-screens are
                     // freed during play. execute blocks until the scene ends, after which the
                     // engine reference is dropped and the menu is rebuilt.
                     this.onHide();
                     this.game.engine = new GameScene(this.game);
                     this.game.engine.setMapGroup((byte)1);
                     this.game.engine.setMapLevel((byte)1);
                     this.game.engine.execute();
                     this.game.engine = null;
                     this.onShow();
                  }
               } else {
                  Quest.resetFlags();
                  this.onHide();
                  this.game.engine = new GameScene(this.game);
                  this.game.engine.setMapGroup((byte)1);
                  this.game.engine.setMapLevel((byte)1);
                  this.game.engine.execute();
                  this.game.engine = null;
                  this.onShow();
               }
               break;
            case 1:
               if (!SaveData.exists()) {
                  if (this.confirm("Bạn muốn chơi tiếp chứ?")) {
                     this.onHide();
                     this.game.engine = new GameScene(this.game);
                     this.game.engine.setMapGroup((byte)1);
                     this.game.engine.setMapLevel((byte)1);
                     // Set up exactly like a new game, except that loadPending is set before
                     // execute and quest flags are not reset.
                     this.game.engine.loadPending = true;
                     this.game.engine.execute();
                     this.game.engine = null;
                     this.onShow();
                  }
               } else {
                  this.messageBox.setText("Không có lưu trữ!");

                  // The message box stays up until the confirm key is pressed after the box
                  // reports itself fully shown, so a press during its opening is ignored.
                  // flushFrame runs at the end of every pass.
                  for(boolean waiting = true; waiting; this.flushFrame()) {
                     this.game.endFrame();
                     int delta = this.nextFrameDelta();
                     if (GameManager.wasPressed(262657) && this.messageBox.isFullyShown()) {
                        waiting = false;
                     }

                     this.drawScreen(this.graphics);
                     this.messageBox.update(delta);
                     this.messageBox.paint(this.graphics);
                  }

                  GameDisplay.instance.flush();
                  this.resetState();
               }
               break;
            case 2:
               // Each sub-screen runs its own blocking loop and returns here when the player
               // leaves it.
               this.soundScreen.runLoop();
               break;
            case 3:
               this.controlsScreen.runLoop();
               break;
            case 4:
               this.aboutScreen.runLoop();
               break;
            case 5:
               // The display is released before the midlet is destroyed, and the loop then
               // returns so nothing draws after teardown.
               GameDisplay.release();
               MainMidlet.instance.destroyApp(true);
               return;
            }
         } else if (GameManager.wasPressed(16448)) {
            // Up from the first entry wraps to the last (0 to 5), and down from the last wraps to
            // the first.
            --this.selection;
            if (this.selection < 0) {
               this.selection = 5;
            }
         } else if (GameManager.wasPressed(36864)) {
            ++this.selection;
            if (this.selection >= 6) {
               this.selection = 0;
            }
         }

         this.drawScreen(this.graphics);
         this.flushFrame();
      }

   }

   /**
    * Draws the six entries as a column ending one font height above y 220, with the selected one
    * in a different fill color. For example, with a font height of 12 the first entry sits at y
    * 136 and the last at y 196.
    */
   private void drawScreen(Graphics g) {
      g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);

      for(int i = 0; i < 6; ++i) {
         if (i == this.selection) {
            TextRenderer.drawOutlinedString(g, this.menuItems[i], 16711680, 16777215, 88, 220 - TextRenderer.fontHeight * 6 - TextRenderer.fontHeight + i * TextRenderer.fontHeight, Graphics.TOP | Graphics.HCENTER);
         } else {
            TextRenderer.drawOutlinedString(g, this.menuItems[i], 0, 16777215, 88, 220 - TextRenderer.fontHeight * 6 - TextRenderer.fontHeight + i * TextRenderer.fontHeight, Graphics.TOP | Graphics.HCENTER);
         }
      }

   }

   /**
    * Repaints from outside the loop draw the same frame the loop draws.
    */
   public final void paint(Graphics g) {
      this.drawScreen(g);
   }

   /**
    * Modal yes/no dialog over the menu image. It returns true on the menu's confirm key and false
    * on key code 2, and resetState runs before it returns.
    */
   private boolean confirm(String message) {
      boolean accepted = false;

      for(boolean running = true; running; this.flushFrame()) {
         this.nextFrameDelta();
         this.game.endFrame();
         if (GameManager.wasPressed(262657)) {
            accepted = true;
            running = false;
         } else if (GameManager.wasPressed(2)) {
            accepted = false;
            running = false;
         }

         this.drawScreen(this.graphics);
         UiDrawer.drawTrack(this.graphics, 28, 55, 120);
         UiDrawer.drawConfirmCancel(this.graphics, 32, 157, 112, UiDrawer.menuButtons);
         this.graphics.setColor(16777215);
         GameManager.drawWrappedText(this.graphics, message, 33, 75, 110, TextRenderer.fontHeight, 1, true);
      }

      this.resetState();
      return accepted;
   }
}
