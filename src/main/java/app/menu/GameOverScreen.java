/*
 * Shows a game-over banner until more than 2000 of accumulated frame delta has passed. It then
 * clears the engine's running flag and, if music is enabled, restarts track 0 looping. onShow
 * builds the panel and centred label, runLoop adds them to the renderer, counts time and removes
 * them, and onHide frees them. game2 is taken from the manager in the constructor and set to null
 * in onHide.
 */
package app.menu;

import audio.MusicPlayer;
import game.fight.ColorBox;
import game.fight.TextLabel;
import game.fight.TextRenderer;
import main.GameManager;
import screen.BaseScreen;

import javax.microedition.lcdui.Graphics;

// 遊戲結束
public final class GameOverScreen extends BaseScreen
{
	private ColorBox panel;
	private TextLabel label;
	private GameScene game2;
	private int elapsedTime = 0;

	public GameOverScreen(GameManager manager)
	{
		super(manager);
		this.game2 = manager.getEngine();
	}

	// 初始化必要的資源
	public final void onShow()
	{
		super.onShow();
		this.panel = new ColorBox(0, 83, 176, 55, 9139260, 0);
		// Centres the text on the 176-pixel width: x is 88 minus half the text width.
		int x = 88 - TextRenderer.font.stringWidth("Trò chơi kết thúc!") / 2;
		int y = 110 - TextRenderer.fontHeight / 2;
		this.label = new TextLabel(x, y, 100, 20);
		this.label.setText("Trò chơi kết thúc!");
		this.label.setAlign(Graphics.LEFT, Graphics.TOP);
	}

	// 釋放相關資源
	public final void onHide()
	{
		super.onHide();
		this.panel.clear();
		this.panel = null;
		this.label.clear();
		this.label = null;
		this.game2 = null;
	}

	// 核心邏輯
	public final void runLoop()
	{
		this.elapsedTime = 0;
		this.renderer.add(this.panel);
		this.renderer.add(this.label);

		for (boolean running = true; running; this.flushFrame())
		{
			int delta = this.nextFrameDelta();
			this.game.endFrame();
			this.elapsedTime += delta;

			if (this.elapsedTime > 2000)
			{
				running = false;
			}
			this.updateWidgets(delta);
			this.drawWidgets();
		}
		this.renderer.remove(this.panel);
		this.renderer.remove(this.label);
		this.game2.running = false;

		if (MusicPlayer.enabled)
		{
			MusicPlayer.stop();
			MusicPlayer.play(0, true);
		}
	}
}
