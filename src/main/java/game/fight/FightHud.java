/*
 * Creates the fight HUD widgets from images in loadResources, placing them around column 88 and
 * bottom row 220. show and hide then add them to, or remove them from, the scene's shared
 * ComponentManager. refreshStats copies the hero's experience, health, armour, level and main task
 * into the widgets. update, called with elapsed milliseconds, slides the background group down out
 * of view after five seconds and ages the log rows, with slideOffset, elapsed and entering
 * carrying that state between update, reset and resetSlide. loadResources must run before the
 * other methods, and release ends use of the object.
 */
package game.fight;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.menu.GameScene;
import app.data.CharacterRecord;
import main.Hero;

/**
 * Builds and animates the fight HUD: two mirrored background halves, exp/hp/mp bars, level number,
 * menu and shop icons, main and side task lists and a five-row log. Widgets are created in
 * loadResources and are only shown while added to the renderer.
 */
public final class FightHud {
   private GameScene game;
   private ComponentManager renderer;
   /**
    * Pixels the sliding group currently sits below its loaded position; it grows by slideStep
    * while hidden until it reaches at least bgSprite.height, and shrinks back to 0 while shown.
    */
   private int slideOffset = 0;
   /**
    * Milliseconds spent in the current shown phase, summed from update deltas.
    */
   private int elapsed = 0;
   /**
    * Pixels moved per update call, so the slide speed follows the call rate rather than the delta.
    */
   private int slideStep = 2;
   /**
    * True during the shown phase; update sets it false once elapsed reaches 5000.
    */
   private boolean entering = true;
   private ImageWidget bgSprite;
   private ImageWidget bgSprite2;
   private ImageWidget expBg;
   private ImageWidget expBg2;
   private ImageWidget levelBar;
   private ImageWidget menuSprite;
   private ImageWidget shopSprite;
   private ProgressBar expBar;
   private ProgressBar hpBar;
   private ProgressBar mpBar;
   private MenuList mainTaskList;
   private MenuList sideTaskList;
   private MenuList logBox;
   private NumberDisplay statusBar;

   public FightHud(GameScene scene) {
      this.game = scene;
      this.renderer = scene.renderer;
   }

   public final void loadResources() {
      try {
         Image bgImage = Image.createImage("/GameUIRes/Fight/bg.png");
         // This half ends at column 88 and sits on row 220; the second half begins at 88 with the
         // same bitmap and angle 2.
         this.bgSprite = new ImageWidget(88 - bgImage.getWidth(), 220 - bgImage.getHeight(), bgImage.getWidth(), bgImage.getHeight());
         System.out.println(88 - bgImage.getWidth());
         this.bgSprite.bitmap = bgImage;
         this.bgSprite2 = new ImageWidget(88, 220 - bgImage.getHeight(), bgImage.getWidth(), bgImage.getHeight());
         this.bgSprite2.bitmap = bgImage;
         this.bgSprite2.angle = 2;
         // An IOException from any createImage jumps to the empty catch, so every widget after the
         // failing image stays null and the later sendCommand calls are not issued.
         GameScene.getInstance().sendCommand((byte)87);
         Image image = Image.createImage("/GameUIRes/Fight/exp.png");
         // Centred on column 88 and two pixels above the bottom; for a 100 by 6 image, x = 88 - 50
         // = 38 and y = 220 - 6 - 2 = 212.
         this.expBar = new ProgressBar(88 - image.getWidth() / 2, 220 - image.getHeight() - 2, image.getWidth(), image.getHeight());
         this.expBar.fillImage = image;
         GameScene.getInstance().sendCommand((byte)88);
         image = Image.createImage("/GameUIRes/Fight/expbg.png");
         // The two expBg halves repeat the background layout one pixel above the bottom, sharing
         // one bitmap.
         this.expBg = new ImageWidget(88 - image.getWidth(), 220 - image.getHeight() - 1, image.getWidth(), image.getHeight());
         this.expBg.bitmap = image;
         this.expBg2 = new ImageWidget(88, 220 - image.getHeight() - 1, image.getWidth(), image.getHeight());
         this.expBg2.bitmap = image;
         this.expBg2.angle = 2;
         // The hp, mp and level rows are laid out relative to the top of the background
         image = Image.createImage("/GameUIRes/Fight/hp.png");
         // hp ends 3 pixels left of column 88 and mp starts at 91, three past it; with a 40-high
         // background and 5-high bars, both get y = 180 + 5 + 2 = 187.
         this.hpBar = new ProgressBar(88 - image.getWidth() - 3, 220 - bgImage.getHeight() + image.getHeight() + 2, image.getWidth(), image.getHeight());
         this.hpBar.fillImage = image;
         this.hpBar.direction = 1;
         GameScene.getInstance().sendCommand((byte)89);
         image = Image.createImage("/GameUIRes/Fight/mp.png");
         this.mpBar = new ProgressBar(91, 220 - bgImage.getHeight() + image.getHeight() + 2, image.getWidth(), image.getHeight());
         this.mpBar.fillImage = image;
         this.mpBar.direction = 0;
         GameScene.getInstance().sendCommand((byte)90);
         GameScene.getInstance().sendCommand((byte)91);
         image = Image.createImage("/GameUIRes/Fight/level.png");
         // The level row sits two image heights below the background top; statusBar uses the same
         // y and starts 18 pixels right of levelBar's x.
         this.levelBar = new ImageWidget(88 - image.getWidth() + 2, 220 - bgImage.getHeight() + (image.getHeight() << 1) + 3, image.getWidth(), image.getHeight());
         this.levelBar.bitmap = image;
         this.statusBar = new NumberDisplay(88 - image.getWidth() + 20, 220 - bgImage.getHeight() + (image.getHeight() << 1) + 3, image.getWidth(), image.getHeight());
         this.statusBar.setDigitImage(UiDrawer.getNumberImage(2), (byte)6);
         GameScene.getInstance().sendCommand((byte)92);
         image = Image.createImage("/GameUIRes/Fight/menu.png");
         // The menu and shop icons are pinned to the bottom corners, one pixel in from the left
         // edge and from column 176; they are not moved by the slide.
         this.menuSprite = new ImageWidget(1, 220 - image.getHeight(), image.getWidth(), image.getHeight());
         this.menuSprite.bitmap = image;
         image = Image.createImage("/GameUIRes/Fight/shop.png");
         this.shopSprite = new ImageWidget(176 - image.getWidth() - 1, 220 - image.getHeight(), image.getWidth(), image.getHeight());
         this.shopSprite.bitmap = image;
         GameScene.getInstance().sendCommand((byte)93);
         this.mainTaskList = new MenuList(10, 10, 100, 200);
         this.mainTaskList.style = 4;
         // One row showing a single-element array built from getMainTask; refreshStats rebuilds
         // the same kind of array.
         this.mainTaskList.setRowsAndColor((byte)1, 16711680, false);
         this.mainTaskList.setSelected((byte)0);
         CharacterRecord[] mainTasks;
         (mainTasks = new CharacterRecord[1])[0] = this.game.getPlayer().getMainTask();
         this.mainTaskList.entries = mainTasks;
         // Shift binds looser than multiplication, so the height is (5 * fontHeight) << 1, ten
         // font heights; with fontHeight 12 that is 120. fontHeight is set only by the
         // TextRenderer(GameManager) constructor, so it must have run first or these heights are
         // 0.
         this.sideTaskList = new MenuList(10, 40, 100, 5 * TextRenderer.fontHeight << 1);
         this.sideTaskList.style = 4;
         this.sideTaskList.setRowsAndColor((byte)5, 16711680, false);
         this.sideTaskList.setSelected((byte)0);
         // sideTaskList keeps this array; refreshStats does not reassign it.
         this.sideTaskList.entries = this.game.getPlayer().getSideTasks();
         this.logBox = new MenuList(166, 90, 200, 5 * TextRenderer.fontHeight);
         this.logBox.style = 4;
         this.logBox.setRowsAndColor((byte)5, 16777215, false);
         this.logBox.setSelected((byte)0);
         // Empty strings give the log five non-null rows; update and addLogMessage index
         // checkedFlags and valueCache by the same row numbers up to items.length.
         String[] lines = new String[5];

         for(int index = 0; index < lines.length; ++index) {
            lines[index] = "";
         }

         this.logBox.setItems(lines);
         GameScene.getInstance().sendCommand((byte)94);
      } catch (IOException e) {
      }
   }

   /**
    * Drops game and renderer, so hide must come before release; show, hide, update and
    * refreshStats afterwards fail on the nulled fields.
    */
   public final void release() {
      this.game = null;
      this.renderer = null;
      this.bgSprite.clear();
      this.bgSprite = null;
      this.bgSprite2.clear();
      this.bgSprite2 = null;
      this.expBar.clear();
      this.expBar = null;
      this.expBg.clear();
      this.expBg = null;
      this.expBg2.clear();
      this.expBg2 = null;
      this.hpBar.clear();
      this.hpBar = null;
      this.mpBar.clear();
      this.mpBar = null;
      this.levelBar.clear();
      this.levelBar = null;
      this.menuSprite.clear();
      this.menuSprite = null;
      this.shopSprite.clear();
      this.shopSprite = null;
      this.sideTaskList.clear();
      this.sideTaskList = null;
      this.mainTaskList.clear();
      this.mainTaskList = null;
      this.logBox.clear();
      this.logBox = null;
   }

   /**
    * Registers each widget with the shared renderer; hide removes the same fourteen.
    */
   public final void show() {
      this.renderer.add(this.bgSprite);
      this.renderer.add(this.bgSprite2);
      this.renderer.add(this.expBar);
      this.renderer.add(this.expBg);
      this.renderer.add(this.expBg2);
      this.renderer.add(this.hpBar);
      this.renderer.add(this.mpBar);
      this.renderer.add(this.levelBar);
      this.renderer.add(this.menuSprite);
      this.renderer.add(this.shopSprite);
      this.renderer.add(this.sideTaskList);
      this.renderer.add(this.mainTaskList);
      this.renderer.add(this.logBox);
      this.renderer.add(this.statusBar);
   }

   public final void hide() {
      this.renderer.remove(this.bgSprite);
      this.renderer.remove(this.bgSprite2);
      this.renderer.remove(this.expBar);
      this.renderer.remove(this.expBg);
      this.renderer.remove(this.expBg2);
      this.renderer.remove(this.hpBar);
      this.renderer.remove(this.mpBar);
      this.renderer.remove(this.levelBar);
      this.renderer.remove(this.menuSprite);
      this.renderer.remove(this.shopSprite);
      this.renderer.remove(this.sideTaskList);
      this.renderer.remove(this.mainTaskList);
      this.renderer.remove(this.logBox);
      this.renderer.remove(this.statusBar);
   }

   /**
    * The mp bar shows armour against maximum armour, and the level digits show getLevel.
    */
   public final void refreshStats() {
      // The main task array is rebuilt on each refresh so a changed main task reaches the list;
      // the side task list is left as loaded.
      Hero hero = this.game.getPlayer();
      this.expBar.maximum = hero.getExpNeeded();
      this.expBar.value = hero.getExperience();
      this.hpBar.maximum = hero.getMaxHealth();
      this.hpBar.value = hero.getHealth();
      this.mpBar.maximum = hero.getMaxArmorValue();
      this.mpBar.value = hero.getArmor();
      this.statusBar.setValue(hero.getLevel());
      CharacterRecord[] mainTasks;
      (mainTasks = new CharacterRecord[1])[0] = this.game.getPlayer().getMainTask();
      this.mainTaskList.entries = mainTasks;
   }

   /**
    * Moves the nine sliding widgets up by the current slideOffset back to their loaded rows, then
    * restarts the shown phase; with slideOffset 30, each of their y values decreases by 30.
    */
   public final void resetSlide() {
      this.bgSprite.setPosition(this.bgSprite.x, this.bgSprite.y - this.slideOffset);
      this.bgSprite2.setPosition(this.bgSprite2.x, this.bgSprite2.y - this.slideOffset);
      this.expBar.setPosition(this.expBar.x, this.expBar.y - this.slideOffset);
      this.hpBar.setPosition(this.hpBar.x, this.hpBar.y - this.slideOffset);
      this.mpBar.setPosition(this.mpBar.x, this.mpBar.y - this.slideOffset);
      this.expBg.setPosition(this.expBg.x, this.expBg.y - this.slideOffset);
      this.expBg2.setPosition(this.expBg2.x, this.expBg2.y - this.slideOffset);
      this.levelBar.setPosition(this.levelBar.x, this.levelBar.y - this.slideOffset);
      this.statusBar.setPosition(this.statusBar.x, this.statusBar.y - this.slideOffset);
      this.entering = true;
      this.elapsed = 0;
      this.slideOffset = 0;
   }

   public final void update(int delta) {
      // Slide the HUD back up while shown; after 5 seconds slide it down out of view
      if (this.entering) {
         this.elapsed += delta;
         // elapsed is cleared by reset and resetSlide, which restart the shown phase.
         if (this.elapsed >= 5000) {
            this.entering = false;
         }

         // While shown, each call moves the group up one step until slideOffset is back to 0;
         // since the offset only changes by slideStep from 0, it stays a multiple of 2 and lands
         // exactly on 0.
         if (this.slideOffset > 0) {
            this.slideOffset -= this.slideStep;
            this.bgSprite.setPosition(this.bgSprite.x, this.bgSprite.y - this.slideStep);
            this.bgSprite2.setPosition(this.bgSprite2.x, this.bgSprite2.y - this.slideStep);
            this.expBar.setPosition(this.expBar.x, this.expBar.y - this.slideStep);
            this.hpBar.setPosition(this.hpBar.x, this.hpBar.y - this.slideStep);
            this.mpBar.setPosition(this.mpBar.x, this.mpBar.y - this.slideStep);
            this.expBg.setPosition(this.expBg.x, this.expBg.y - this.slideStep);
            this.expBg2.setPosition(this.expBg2.x, this.expBg2.y - this.slideStep);
            this.levelBar.setPosition(this.levelBar.x, this.levelBar.y - this.slideStep);
            this.statusBar.setPosition(this.statusBar.x, this.statusBar.y - this.slideStep);
         }
      } else if (this.slideOffset < this.bgSprite.height) {
         this.slideOffset += this.slideStep;
         this.bgSprite.setPosition(this.bgSprite.x, this.bgSprite.y + this.slideStep);
         this.bgSprite2.setPosition(this.bgSprite2.x, this.bgSprite2.y + this.slideStep);
         this.expBar.setPosition(this.expBar.x, this.expBar.y + this.slideStep);
         this.hpBar.setPosition(this.hpBar.x, this.hpBar.y + this.slideStep);
         this.mpBar.setPosition(this.mpBar.x, this.mpBar.y + this.slideStep);
         this.expBg.setPosition(this.expBg.x, this.expBg.y + this.slideStep);
         this.expBg2.setPosition(this.expBg2.x, this.expBg2.y + this.slideStep);
         this.levelBar.setPosition(this.levelBar.x, this.levelBar.y + this.slideStep);
         this.statusBar.setPosition(this.statusBar.x, this.statusBar.y + this.slideStep);
      }

      // Clear log lines that have been visible for 5 seconds
      MenuList box = this.logBox;

      for (int row = 0; row < box.items.length; ++row) {
         // checkedFlags marks rows whose timer is running and valueCache holds each row's age in
         // milliseconds; an expired row is blanked in place rather than scrolled away.
         if (box.checkedFlags[row]) {
            box.valueCache[row] += delta;
            if (box.valueCache[row] >= 5000) {
               box.valueCache[row] = 0;
               box.checkedFlags[row] = false;
               box.items[row] = "";
            }
         }
      }

   }

   /**
    * Restarts the shown phase without moving anything; following updates slide the group back up
    * from whatever slideOffset it had.
    */
   public final void reset() {
      this.entering = true;
      this.elapsed = 0;
   }

   public final void addLogMessage(String message) {
      // Scroll the log up by one line and put the message in the last row
      MenuList box = this.logBox;

      // Each row's text, age and flag move together, so a line keeps its remaining lifetime as it
      // scrolls and the old row 0 is dropped; with five rows, rows 1 to 4 become 0 to 3 and the
      // message goes into row 4 with age 0.
      for (int row = 0; row < box.items.length - 1; ++row) {
         box.items[row] = box.items[row + 1];
         box.valueCache[row] = box.valueCache[row + 1];
         box.checkedFlags[row] = box.checkedFlags[row + 1];
      }

      box.items[box.items.length - 1] = message;
      box.valueCache[box.items.length - 1] = 0;
      box.checkedFlags[box.items.length - 1] = true;
   }
}
