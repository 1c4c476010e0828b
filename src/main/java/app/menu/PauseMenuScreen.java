/*
 * Pause screen drawn over the game world, with two tabs. One is a character page showing the
 * player's sprite, three progress bars and numeric stats; the other is a system page with a
 * five-entry menu. state -1 means the tab row has focus, and state 1 means the system menu has
 * focus. Each frame, paintLayer handles input for the current state and then redraws through
 * drawScreen. onShow creates every widget and onHide releases them, so runLoop must run between
 * the two.
 */
package app.menu;

import screen.BaseScreen;
import audio.MusicPlayer;
import app.entity.LabeledActor;
import app.graphics.Button;
import game.fight.MenuList;
import game.fight.NumberDisplay;
import game.fight.ProgressBar;
import game.fight.ScrollTextList;
import game.fight.ScrollingLabel;
import game.fight.TextRenderer;
import game.fight.TimedDialog;
import game.fight.UiDrawer;
import main.GameDisplay;
import main.GameManager;
import main.Hero;
import main.SaveData;
import main.SpriteCache2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PauseMenuScreen extends BaseScreen {

	/**
	 * -1 while the tab row is active; otherwise it is the tab that was entered, and only 1 is
	 * handled in paintLayer.
	 */
	private byte state = -1;

	/**
	 * Active tab: 0 is the character page and 1 is the system menu. drawScreen also uses it to
	 * pick which tab icon is highlighted.
	 */
	private byte selectedIndex;

	private LabeledActor avatar;

	private ProgressBar[] progressBars;
	private Image[] progressIcons;
	private NumberDisplay[] labels;
	private ScrollingLabel infoText;
	/**
	 * The first half are normal tab icons and the second half are their selected versions, picked
	 * in drawScreen as tab + 2.
	 */
	private static String[] attrNames = {"属性", "系统", "属性选中", "系统选中"};
	private Button[] attrIcons;
	private static String[] statNames = {
		"等级", "攻击力", "智力", "暴击伤害", "运气", "声望值", "剩余技能点","金币彩色"
	};
	private Button[] statIcons;
	private MenuList menu;

	/**
	 * Entries 1 and 3 are rewritten by refreshMenu before being shown.
	 */
	private String[] menuItems = {"Xem bản đồ to", "Mở bản đồ bé", "Đọc luật chơi",
								  "Bật âm thanh", "Về Menu chính"};

	private boolean running = true;

	private byte menuCursor;

	
	private ScrollTextList scrollText;

	private TimedDialog confirmDialog;

	public PauseMenuScreen(GameManager game) {
		super(game);
	}

	public final void onShow() {
		super.onShow();

		this.avatar = new LabeledActor((byte) 3, false, (short) 0, (short) 0,
									   (short) 0, (short) 0, (short) 0, (short) 0);
		// The avatar takes its frames from the current player's character sprite and loops
		// sequence 0, so the preview keeps animating.
		this.avatar.setMap(SpriteCache2.getCharacterSprite((byte) game.getEngine().getPlayer().getSpriteId(), (byte) 0));
		this.avatar.playSequence(0, true);
		this.progressBars = new ProgressBar[3];
		this.progressIcons = new Image[3];
		try {
			Image background = Image.createImage("/GameUIRes/pro/probg.png");

			for (int i = 0; i < 3; i++) {
				this.progressIcons[i] = 
					javax.microedition.lcdui.Image.createImage(
							(new StringBuffer()).append("/GameUIRes/pro/font").append(i).append(".png").
							toString());

				Image fill = javax.microedition.lcdui.Image.createImage(
						(new StringBuffer()).append("/GameUIRes/pro/pro").append(i).append(".png").
						toString());

				// Bar i is placed at (88 + 10i, 38 + 15i), so the three bars step right and down:
				// (88, 38), (98, 53), (108, 68).
				this.progressBars[i] =
					new ProgressBar(88 + i * 10, 38 + i * 15, background.getWidth(),
									15);
				this.progressBars[i].setImage(background, -1);
				this.progressBars[i].setFillImage(fill);
			}
		} catch (IOException ignored) {}
		// All ten number displays start with digit image 0; label 0 then switches to image 2, and
		// labels 8 and 9 to image 1. refreshStats fills labels 0 to 6, 8 and 9.
		this.labels = new NumberDisplay[10];
		for (int i = 0; i < this.labels.length; i++) {
			this.labels[i] = new NumberDisplay(0, 0, 0, 0);
			this.labels[i].setDigitImage(UiDrawer.getNumberImage(0), (byte) 5);
		}
		this.labels[0].setDigitImage(UiDrawer.getNumberImage(2), (byte) 6);

		this.labels[8].setDigitImage(UiDrawer.getNumberImage(1), (byte) 5);
		this.labels[9].setDigitImage(UiDrawer.getNumberImage(1), (byte) 5);

		this.infoText = new ScrollingLabel(12, 174, 151, TextRenderer.fontHeight);
		this.infoText.setImage(null, -1);

		this.attrIcons = new Button[attrNames.length];
		for (int i = 0; i < this.attrIcons.length; i++) {
			this.attrIcons[i] = UiDrawer.findButton(attrNames[i]);
		}
		this.statIcons = new Button[statNames.length];
		for (int i = 0; i < this.statIcons.length; i++) {
			this.statIcons[i] = UiDrawer.findButton(statNames[i]);
		}
		// refreshInfo and refreshStats write into infoText, the bars and the labels, so they must
		// come after those are created.
		refreshInfo();
		refreshStats();

		this.scrollText = new ScrollTextList(50, 180, 140, TextRenderer.fontHeight << 1);
		this.scrollText.setAlign(Graphics.LEFT, Graphics.TOP);
		this.scrollText.setText("");
		this.scrollText.setWrap((byte) (140 / TextRenderer.charWidth), TextRenderer.fontHeight);

		this.menu = new MenuList(28, 62, 120, 140);
		this.menu.setStyle((byte) 5);
		this.menu.setRowsAndColor((byte) 5, 0xFFFFFF, false);
		this.menu.setSelected((byte) 0);
		this.menu.setItems(this.menuItems);

		this.confirmDialog = new TimedDialog(29, 61, 117, 58);
	}

	public final void onHide() {
		super.onHide();
		this.avatar.dispose();
		this.avatar = null;
		for (int i = 0; i < 3; i++) {
			this.progressIcons[i] = null;
			this.progressBars[i].clear();
			this.progressBars[i] = null;
		}
		this.progressIcons = null;
		this.progressBars = null;
		for (int i = 0; i < 8; i++) {
			this.labels[i].clear();
			this.labels[i] = null;
		}
		this.labels = null;
		this.infoText.clear();
		this.infoText = null;
		for (int i = 0; i < this.attrIcons.length; i++) {
			this.attrIcons[i] = null;
		}
		this.attrIcons = null;
		for (int i = 0; i < this.statIcons.length; i++) {
			this.statIcons[i] = null;
		}
		this.statIcons = null;
		this.menu.clear();
		this.menu = null;
		this.scrollText.clear();
		this.scrollText = null;
		this.confirmDialog.clear();
		this.confirmDialog = null;
	}

	public final void runLoop() {
		// Every run starts on the character tab, with the tab row focused and the stats reloaded
		// from the player.
		this.running = true;
		this.state = -1;
		this.selectedIndex = 0;
		this.menuCursor = 0;

		refreshMenu();
		this.menu.setFocused(false);

		game.controller.getDisplay().flush();
		refreshStats();
		this.infoText.setText("");

		while (this.running) {
			int frameDelta = nextFrameDelta();

			game.endFrame();
			
			// paintLayer handles input first and draws only if running is still set, so the frame
			// that closes the screen is not drawn.
			this.paintLayer(graphics, frameDelta);
			flushFrame();
		}

		resetState();
	}

	public final void paint(Graphics g) {
		drawScreen(g, 0);
	}

	public final void paintLayer(Graphics g, int frameDelta) {
		switch(state) {
			case -1:{
					if(GameManager.wasPressed(262657)) {
						// Confirming on tab 0 changes nothing. On tab 1, state becomes 1, the
						// cursor resets to 0 and the menu gets focus, so later presses go to case
						// 1.
						if(this.selectedIndex != 0) {
							this.state = this.selectedIndex;
							this.menuCursor = (this.state = this.selectedIndex);
							this.menuCursor = 0;
							refreshMenu();
							this.menu.setFocused(false);
							refreshStats();
							this.infoText.setText("");
						}
						if(this.state == 1) {
							refreshMenu();
							this.menu.setFocused(true);
						}
					} else
						if(GameManager.wasPressed(2))
							this.running = false;
						else
							if(GameManager.wasPressed(65792)) {
								// Inputs 65792 and 132096 step the tab down and up, wrapping
								// between 0 and 1. Each step reloads infoText with the player's
								// toString.
								this.selectedIndex--;
								if(this.selectedIndex < 0)
									this.selectedIndex = 1;
								refreshInfo();
							} else
								if(GameManager.wasPressed(132096)) {
									this.selectedIndex++;
									if(this.selectedIndex > 1)
										this.selectedIndex = 0;
									refreshInfo();
								}
					break;
				}
			case 1:{
					// loop becomes the new running value, so any action that sets loopCond false
					// closes the pause screen.
					boolean loop = true;
					if(GameManager.wasPressed(262657)) {
						boolean loopCond = true;
						switch(this.menuCursor) {
							case 0:{
									GameScene.getInstance().showBigMap();
									loopCond = false;
									break;
								}
							case 4:{
									// Returning to the main menu also stops the GameScene loop by
									// clearing its running flag.
									if(askConfirm("Quay trở lại Menu?")) {
										loopCond = false;
										GameScene.getInstance().running = false;
									}
									break;
								}
							case 2:{
									// With nothing saved, a message runs in its own frame loop
									// that ends only when input 262657 arrives after the text is
									// fully shown. loopCond stays true, so the pause screen stays
									// open afterwards.
									if(SaveData.isEmpty()) {
										String errorMsg = "Trò chơi vẫn chưa được lưu!";
										
										this.confirmDialog.setText(errorMsg);

										// Keep showing the message until it is fully shown and confirmed
										boolean flag = true;
										while(flag) {
											this.game.endFrame();
											int frameDelta1 = nextFrameDelta();

											if(GameManager.wasPressed(262657) && this.confirmDialog.isFullyShown()) {
												flag = false;
											}
											drawScreen(this.graphics, frameDelta1);
											this.confirmDialog.update(frameDelta1);
											this.confirmDialog.paint(this.graphics);
											flushFrame();
										}
										GameDisplay.instance.flush();
										resetState();
										break;
									} else  if(askConfirm("Bạn muốn đọc lưu trữ?")) {
										// Slot 0 is loaded, the scene restores from it, and the
										// stats are refreshed before the screen closes.
										SaveData.load(0);
										GameScene.getInstance().restoreSave();
										refreshStats();
										loopCond = false;
									}
									break;
								}
							
							case 3:{
								if(MusicPlayer.enabled) {
									MusicPlayer.enabled = false;
									MusicPlayer.halt();
								} else {
									MusicPlayer.enabled = true;
									GameScene.getInstance().updateMusic();
								}
								refreshMenu();
								break;
							}
							case 1:{
									refreshMenu();
								}
						}
						loop = loopCond;
					} else
						if(GameManager.wasPressed(2)) {
							// Input 2 inside the menu returns to the tab row instead of closing
							// the screen.
							this.state = -1;
							this.menu.setFocused(false);
							this.menuCursor = 0;
							this.menu.setSelected(menuCursor);
							setInfoText("");
						} else
							if(GameManager.wasPressed(16448)) {
								// The cursor wraps across the five entries: up from 0 gives 4, and
								// down from 4 gives 0.
								this.menuCursor--;
								if(this.menuCursor < 0)
									this.menuCursor = 4;
								this.menu.setSelected(menuCursor);
							} else
								if(GameManager.wasPressed(36864)) {
									this.menuCursor++;
									if(this.menuCursor > 4)
										this.menuCursor = 0;
									this.menu.setSelected(menuCursor);
								}
					this.running = loop;
				}
		}
		if(this.running)
			drawScreen(g, frameDelta);
	}

	private void drawScreen(Graphics g, int frameDelta) {
		this.game.getEngine().drawWorld();
		this.game.getEngine().updateTimers(frameDelta);
		UiDrawer.drawFramedBox(g, 0, 6, 176, 208, (byte) 0);
		int x = 0;
		int y = 6;
		x += 11;
		g.setColor(133913);
		g.fillRect(8, 13, 160, 20);
		// The two tabs are laid out from x = 11, each 55 wide with a 1-pixel gap, so they start at
		// x = 11 and x = 67.
		for (int i = 0; i < this.attrIcons.length / 2; i++) {
			boolean flag = false;
			if (i == this.selectedIndex) flag = true;

			int j;

			if (i == 2) j = 46; else {
				j = 55;
			}
			UiDrawer.drawButtonFrame(g, (byte) 1, (byte) 1, j, x, 14, flag, this.attrIcons[(i + (flag ? 2 : 0))], Graphics.HCENTER);
			x = x + j + 1;
		}
		switch (this.selectedIndex)

		{
		case 0:
			this.avatar.update(frameDelta);
			int x1 = 32;
			// The equipment frame matching the avatar's current sequence and frame is painted
			// first at (32, 94), then the avatar on top, so the two stay in step.
			this.game.getEngine().getPlayer().getEquipSprite().getFrame(this.avatar.getSequence(), 
					this.avatar.getFrame()).paint(g, 32, 94, (byte) 2);

			this.avatar.paint(g, 32, 94);

			for (int i = 0; i < 3; i++) {
				this.progressBars[i].paint(g);
				g.drawImage(this.progressIcons[i], this.progressBars[i].getX() + 2, 
						this.progressBars[i].getY(), Graphics.TOP | Graphics.RIGHT);
			}

			this.statIcons[0].paint(g, 98, 82, (byte) 0);
			x1 = 98 + this.statIcons[0].getWidth() + 1;

			this.labels[0].paintAt(g, x1 + 1, 85);

			g.setClip(0, 0, 176, 220);

			// Six stat cells in three rows and two columns. Cell (i, j) sits at x = 11 + 82j, y =
			// 108 + 23i and uses icon and label 2i + j + 1; for example, cell (1, 1) is at (93,
			// 131) and shows index 4. Each value is right-aligned 3 pixels inside the 72-wide
			// frame.
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 2; j++) {
					x = 11 + j * 82;
					y = 108 + i * 23;
					UiDrawer.drawButtonFrame(g, (byte) 0, (byte) 0, 72, x, y, false, this.statIcons[(i << 1) + j + 1], Graphics.LEFT);

					x1 = x + 72 - this.labels[(i << 1) + j + 1].getWidth() - 3;
					this.labels[((i << 1) + j + 1)].paintAt(g, x1, y + 3);
					g.setClip(0, 0, 176, 220);
				}
			this.infoText.update(frameDelta);
			g.setClip(0, 0, 176, 220);
			this.infoText.paint(g);

			break;
		case 1:
			this.menu.paint(g);
		}

		UiDrawer.drawConfirmCancel(g, 1, 220, 174, UiDrawer.menuButtons);
	}

	private void refreshStats() {
		Hero hero = this.game.getEngine().getPlayer();
		// Bars 0 to 2 show health, armour and experience, each against its maximum.
		this.progressBars[0].setMaximum(hero.getMaxHealth());
		this.progressBars[0].setValue(hero.getHealth());
		this.progressBars[1].setMaximum(hero.getMaxArmorValue());
		this.progressBars[1].setValue(hero.getArmor());
		this.progressBars[2].setMaximum(hero.getExpNeeded());
		this.progressBars[2].setValue(hero.getExperience());
		this.labels[0].setValue(hero.getLevel());
		this.labels[1].setValue(hero.getAttack());
		this.labels[2].setValue(hero.getDefense());
		this.labels[3].setValue(hero.getCritDamage());
		this.labels[4].setValue(hero.getLuck());
		this.labels[5].setValue(hero.getPrestige());
		this.labels[6].setValue(hero.getSkillPoints());

		this.labels[8].setValue(hero.getHealth());
		this.labels[9].setValue(hero.getMaxArmorValue());
	}

	private void refreshInfo() {
		setInfoText(game.getEngine().getPlayer().toString());
	}

	private void setInfoText(String text) {
		this.infoText.setText(text);
	}

	private void refreshMenu() {
		// Entry 1 gets fixed text and entry 3 reflects MusicPlayer.enabled. The current menuCursor
		// is reselected after the items are set.
		this.menuItems[1] = "Bản đồ nhỏ Tắt";
		if (MusicPlayer.enabled) this.menuItems[3] = "Âm nhạc Mở"; else {
			this.menuItems[3] = "Âm nhạc Tắt";
		}
		this.menu.setItems(this.menuItems);
		this.menu.setSelected(this.menuCursor);
	}

	private boolean askConfirm(String message) {

		return GameScene.getInstance().askYesNo(this, message);
	}
}
