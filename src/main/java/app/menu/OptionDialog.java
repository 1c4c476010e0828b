/*
 * Shows a modal list of up to five text choices and blocks until one is picked or the dialog is
 * dismissed. onShow creates the options array and the menu. showOptions then packs its arguments
 * into that array, sizes the menu around them and calls runLoop. runLoop reads input each frame,
 * stores the answer in result, and showOptions returns it. onShow must therefore run before
 * showOptions, and onHide drops both objects.
 */
package app.menu;

import screen.BaseScreen;
import game.fight.MenuList;
import game.fight.TextRenderer;
import game.fight.UiDrawer;
import main.GameManager;

import javax.microedition.lcdui.Graphics;

public final class OptionDialog extends BaseScreen
{

	private MenuList optionMenu;
	private byte optionCount = 0;
	private byte selectedIndex = 0;
	private String[] options;
	/**
	 * Returned by showOptions: the index of the chosen kept entry, or 100 when nothing was chosen.
	 */
	private int result;

	public OptionDialog(GameManager game) {
		super(game);
	}

	public final void onShow()
	{
		super.onShow();
		this.optionCount = 0;
		byte lineHeight = TextRenderer.fontHeight;
		this.options = new String[5];
		for (int i = 0; i < 5; i++)
			this.options[i] = "";
		// Centres the menu on (88, 110). It is six character cells wide and five lines high, so
		// the left edge sits three cells left of 88 and the top sits 2.5 lines above 110.
		this.optionMenu = new MenuList(88 - TextRenderer.charWidth * 3, 110 - lineHeight * 5 / 2, 
				TextRenderer.charWidth * 6, 
				lineHeight * 5);
		this.optionMenu.setRowsAndColor((byte) 5, 16777215, false);
		this.optionMenu.setSelected((byte)0);
	}

	public final void onHide() {
		super.onHide();
		this.optionMenu.clear();
		this.optionMenu = null;
		for (int i = 0; i < 5; i++)
			this.options[i] = null;
		this.options = null;
	}

	public final void runLoop() {
		game.controller.enterModal();

		boolean running = true;
		while (running) {
			final int frameDelta = nextFrameDelta();

			game.endFrame();

			if (GameManager.wasPressed(262657)) {
				this.result = this.selectedIndex;
				resetState();
				break;
			}if (GameManager.wasPressed(2)) {
				this.result = 100;
				resetState();
				break;
			}if (GameManager.wasPressed(16448)) {
				// The highlight wraps: with three options, moving up from 0 gives 2 and moving
				// down from 2 gives 0.
				this.selectedIndex = ((byte)(this.selectedIndex - 1));
				if (this.selectedIndex < 0) this.selectedIndex = ((byte)(this.optionCount - 1));
				this.optionMenu.setSelected(this.selectedIndex);
			} else if (GameManager.wasPressed(36864)) {
				this.selectedIndex = ((byte)(this.selectedIndex + 1));
				if (this.selectedIndex >= this.optionCount) this.selectedIndex = 0;
				this.optionMenu.setSelected(this.selectedIndex);
			}

			GameScene.getInstance().drawWorld();
			updateWidgets(frameDelta);

			drawWidgets();

			if (this.graphics != null) {
				UiDrawer.drawConfirmCancel(this.graphics, 1, 220, 174, UiDrawer.menuButtons);
			}

			this.optionMenu.paint(this.graphics);

			flushFrame();
		}

		resetState();

		game.controller.exitModal();
	}

	public final void paint(Graphics g)
	{
	}

	public final int showOptions(String first, String second, String third, String fourth, String fifth)
	{
		this.result = 100;
		this.optionCount = 0;
		this.selectedIndex = 0;
		String[] candidates;
		(candidates = new String[5])[0] = first;
		candidates[1] = second;
		candidates[2] = third;
		candidates[3] = fourth;
		candidates[4] = fifth;
		// Empty entries and "0" are skipped
		for (int i = 0; i < 5; i++)
		{
			if ((candidates[i] == null) || (candidates[i].equals("")) || (candidates[i].equals("0")))
				continue;
			// Kept entries are packed to the front. For ("A", null, "0", "B", ""), options becomes
			// A, B and optionCount is 2. The returned index therefore counts kept entries, not
			// argument positions.
			this.options[this.optionCount] = candidates[i];
			this.optionCount = ((byte)(this.optionCount + 1));
		}
		if (this.optionCount == 0) return this.result;

		int rowHeight = TextRenderer.fontHeight + 4;
		this.optionMenu.setBounds(88 - TextRenderer.charWidth * 3, 110 - rowHeight * this.optionCount / 2, 
				TextRenderer.charWidth * 6, 
				rowHeight * this.optionCount);
		this.optionMenu.setRowsAndColor(this.optionCount, 16777215, false);
		this.optionMenu.setItems(this.options);
		this.optionMenu.setFocused(true);
		this.optionMenu.setSelected( this.selectedIndex);

		runLoop();

		return this.result;
	}
}
