/*
 * Shows a banner over the bottom 55 pixels and blocks until confirm is pressed on its last page,
 * while the engine keeps ticking and drawing its HUD underneath. ScriptRunner's say command sets
 * the labels and runs the loop; onShow must have created the banner first.
 */
package app.menu;

import game.fight.TextRenderer;
import game.fight.TitleBanner;
import main.GameManager;
import screen.BaseScreen;

//輸入資訊畫面
public final class TextInputScreen extends BaseScreen
{
	public TitleBanner inputField;

	// Constructor
	public TextInputScreen(GameManager manager)
	{
		super(manager);

	}

	// 初始化必要的資源
	public final void onShow()
	{
		super.onShow();
		this.inputField = new TitleBanner(0, 165, 176, 55);
		this.inputField.open(null);
		this.inputField.setLabels("", "");
		// Line width in characters is the screen width in characters minus 4; with 8-pixel
		// characters that is 22 - 4 = 18.
		this.inputField.setWrap((byte) (176 / TextRenderer.charWidth - 4), TextRenderer.fontHeight);
	}

	// 釋放相關資源
	public final void onHide()
	{
		super.onHide();
		this.inputField.clear();
		this.inputField = null;
	}

	// 核心邏輯
	public final void runLoop()
	{
		this.renderer.add(this.inputField);

		while (true)
		{
			int delta = this.nextFrameDelta();
			this.game.endFrame();

			// Confirm only acts once the banner is open; it exits on the last page,
			// otherwise advances.
			if (this.inputField.isOpen() && GameManager.wasPressed(262657))
			{
				if (this.inputField.isOnLastPage())
				{
					break;
				}
				this.inputField.advance();
			}
			this.game.getEngine().tick(delta);
			this.game.getEngine().drawHud(delta);
			this.flushFrame();
		}
		this.resetState();
		this.renderer.remove(this.inputField);
		this.resetState();
	}
}
