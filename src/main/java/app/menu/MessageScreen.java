package app.menu;

import game.fight.FullScreenText;
import game.fight.TextRenderer;
import main.GameManager;
import screen.BaseScreen;

//文字訊息畫面
public final class MessageScreen extends BaseScreen
{
	public FullScreenText dialog;

	// Constructor
	public MessageScreen(GameManager manager)
	{
		super(manager);

	}

	// 初始化必要的資源
	public final void onShow()
	{
		super.onShow();
		// Leaves a two-character margin on each side of the 176-pixel screen.
		this.dialog = new FullScreenText(TextRenderer.charWidth << 1, 50, 176 - (TextRenderer.charWidth << 2), 120);
		this.dialog.setTextColor(16711680);
		this.dialog.setBackColor(16777215);
		// Starts empty so the previous text is not shown before the caller sets new text.
		this.dialog.setTextWithLayout("");
		this.dialog.setSpeed((byte) 3);

	}

	// 釋放相關資源
	public final void onHide()
	{
		super.onHide();
		this.dialog.clear();
		this.dialog = null;
	}

	// 核心邏輯
	public final void runLoop()
	{
		// The HUD is hidden for the full-screen text and shown again after; the loop ends only
		// when the dialog expires.
		GameScene.getInstance().hideHud();
		this.renderer.add(this.dialog);

		while (true)
		{
			int delta = this.nextFrameDelta();
			this.game.endFrame();
			if (this.dialog.isExpired())
			{
				break;
			}
			this.updateWidgets(delta);
			this.drawWidgets();
			this.flushFrame();
		}
		this.resetState();
		this.renderer.remove(this.dialog);
		this.resetState();
		GameScene.getInstance().showHud();
	}
}
