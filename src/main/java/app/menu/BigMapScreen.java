/*
 * Draws the world map overlay for the current map group: labelled boxes placed from a static
 * layout table, arrows linking each box to its parent, a looping animated marker over the current
 * level's box, and a two-entry legend. onShow loads the box, background and arrow images and sets
 * the static grid sizes that runLoop and paint read, so it must run first. onHide releases them
 * again. runLoop pauses the engine and centres the view on the current level. It then scrolls
 * sideways while a direction is held and repaints every frame until one of the return keys is
 * pressed.
 */
package app.menu;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.entity.LabeledActor;
import app.graphics.SpriteSheet;
import game.fight.TextRenderer;
import game.fight.UiDrawer;
import main.GameManager;
import main.ResourceManager;
import screen.BaseScreen;

// 畫大地圖
public final class BigMapScreen extends BaseScreen
{
	/**
	 * Tiles for the inside of a box; drawNode picks one by an entry's third value, which is 0 to 2
	 * in the table.
	 */
	private Image[] backgroundImages;
	/**
	 * Frame pieces: 1 and 2 are the top and bottom corners (drawn mirrored on the right), 3 and 4
	 * the top and bottom edges, 0 the side edge.
	 */
	private Image[] boxImages;
	/**
	 * Index 0 is the arrow for a child on the parent's row; index 1 is used when the rows differ.
	 */
	private Image[] arrowImages;
	private LabeledActor mapView;
	/**
	 * Static and assigned in every onShow, so all instances share them and they stay zero until
	 * onShow has run once.
	 */
	private static int nodeWidth, nodeHeight;
	private static int columnSpacing, rowSpacing;
	/**
	 * One table per map group; each entry is {column, row, background index, parent}, with column
	 * and row 1-based and parent a 1-based entry number in the same group, or 0 for none. Example:
	 * group 1's {3, 4, 1, 2} sits in column 3, row 4, uses backgroundImages[1] and links from
	 * entry 2, {2, 5, 2, 1}.
	 */
	private static short[][][] nodeLayouts = {

			{ { 2, 3, 0, 0 }, { 3, 4, 0, 1 }, { 1, 3, 0, 1 }, { 3, 3, 0, 1 }, { 1, 2, 0, 1 }, { 3, 2, 0, 1 } },

			{ { 1, 5, 0, 0 }, { 2, 5, 2, 1 }, { 3, 4, 1, 2 }, { 3, 6, 0, 2 }, { 4, 3, 0, 3 }, { 4, 5, 0, 3 },
					{ 5, 2, 2, 5 }, { 5, 4, 0, 5 }, { 5, 5, 0, 6 }, { 6, 2, 1, 7 }, { 6, 4, 0, 8 }, { 7, 1, 0, 10 },
					{ 7, 3, 0, 10 }, { 8, 3, 2, 13 } },

			{ { 1, 3, 0, 0 }, { 2, 3, 2, 1 }, { 3, 2, 0, 2 }, { 3, 4, 1, 2 }, { 4, 3, 0, 4 }, { 4, 5, 0, 4 },
					{ 5, 2, 2, 5 }, { 5, 4, 0, 5 }, { 5, 5, 0, 6 }, { 6, 2, 1, 7 }, { 6, 4, 0, 8 }, { 7, 1, 0, 10 },
					{ 7, 3, 0, 10 }, { 8, 3, 2, 13 } },

			{ { 1, 3, 0, 0 }, { 2, 2, 2, 1 }, { 2, 4, 0, 1 }, { 3, 2, 1, 2 }, { 3, 4, 0, 3 }, { 4, 1, 0, 4 },
					{ 4, 3, 2, 4 }, { 5, 1, 0, 6 }, { 5, 2, 0, 7 }, { 5, 4, 1, 7 }, { 6, 3, 0, 10 }, { 6, 5, 0, 10 },
					{ 7, 3, 0, 11 }, { 8, 3, 2, 13 } },

			{ { 1, 3, 0, 0 }, { 2, 3, 0, 1 }, { 3, 3, 2, 2 }, { 4, 2, 1, 3 }, { 4, 4, 0, 3 }, { 5, 1, 0, 4 },
					{ 5, 3, 0, 4 }, { 5, 4, 0, 5 }, { 6, 1, 0, 6 }, { 6, 3, 2, 7 }, { 7, 1, 0, 9 }, { 7, 3, 1, 10 },
					{ 8, 2, 0, 12 }, { 8, 4, 0, 12 }, { 9, 4, 2, 14 } },

			{ { 1, 3, 0, 0 }, { 2, 3, 2, 1 }, { 3, 2, 1, 2 }, { 3, 4, 0, 2 }, { 4, 2, 0, 3 }, { 4, 4, 0, 4 },
					{ 5, 4, 0, 6 }, { 5, 1, 0, 5 }, { 5, 3, 2, 5 }, { 6, 1, 0, 8 }, { 6, 3, 1, 9 }, { 7, 2, 0, 11 },
					{ 7, 4, 0, 11 }, { 8, 4, 0, 13 }, { 9, 4, 2, 14 } } };
	/**
	 * Added to every node's x in paint; 0 puts column 1 at the left edge, and more negative values
	 * bring later columns into view.
	 */
	private int scrollOffset; // 記錄地圖的 X 軸偏移量

	// Constructor
	public BigMapScreen(GameManager manager)
	{
		super(manager);
	}

	// 初始化必要的資源
	public final void onShow()
	{
		super.onShow();
		// 加載圖片
		this.backgroundImages = new Image[3];
		this.boxImages = new Image[5];
		this.arrowImages = new Image[2];
		int i;
		try
		{
			for (i = 0; i < this.backgroundImages.length; ++i)
			{
				this.backgroundImages[i] = Image.createImage("/GameUIRes/bigMap/bg" + i + ".png");
			}
			for (i = 0; i < this.boxImages.length; ++i)
			{
				this.boxImages[i] = Image.createImage("/GameUIRes/bigMap/box" + i + ".png");
			}
			for (i = 0; i < this.arrowImages.length; ++i)
			{
				this.arrowImages[i] = Image.createImage("/GameUIRes/bigMap/arrow" + i + ".png");
			}
			// 初始化 mapView
			this.mapView = new LabeledActor((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 240, (short) 320, (short) 0);
			SpriteSheet sheet = SpriteSheet.load("/GameUIRes/3.sprite", Image.createImage("/GameUIRes/3.png"));
			this.mapView.setMap(sheet); // 设置精灵表
			// Sequence 0 loops; runLoop advances it by each frame's delta and paint draws it above
			// the current node.
			this.mapView.playSequence(0, true); // 播放动画
		} catch (IOException e)
		{
		}

		// A box is as wide as this label plus 4 pixels, and columns are 30 pixels wider than a
		// box. Boxes are a fixed 30 pixels high with 10 between rows, so rowSpacing is always 40.
		nodeWidth = TextRenderer.font.stringWidth("Sơn Lăng Chi Khâu") + 4;
		nodeHeight = 30;
		columnSpacing = nodeWidth + 30;
		rowSpacing = nodeHeight + 10;
	}

	// 釋放相關資源
	public final void onHide()
	{
		// Assumes onShow filled the arrays and mapView; everything is null afterwards, so onShow
		// must run again before runLoop or paint.
		super.onHide();
		int i;
		for (i = 0; i < this.backgroundImages.length; ++i)
		{
			this.backgroundImages[i] = null;
		}
		for (i = 0; i < this.boxImages.length; ++i)
		{
			this.boxImages[i] = null;
		}
		for (i = 0; i < this.arrowImages.length; ++i)
		{
			this.arrowImages[i] = null;
		}
		this.backgroundImages = null;
		this.boxImages = null;
		this.arrowImages = null;
		this.mapView.dispose(); // 釋放動畫資源
		this.mapView = null;
	}

	// 核心邏輯
	public final void runLoop()
	{
		byte group = GameScene.getInstance().getMapGroup();
		// getMapLevel is 1-based; subtracting 1 gives the entry index in the group's layout.
		int level = GameScene.getInstance().getMapLevel() - 1;
		// Puts the current node in column 2: for a node in column 5 the offset is -(5 - 2) *
		// columnSpacing, and paint then places it at (5 - 1) * columnSpacing - 3 * columnSpacing =
		// columnSpacing.
		this.scrollOffset = -(nodeLayouts[group][level][0] - 2) * columnSpacing;

		// World updates stay paused while the map is shown; resumeGame after the loop restarts
		// them.
		this.game.engine.pauseGame();

		// running is never cleared, so the break on a return key is the only exit; flushFrame ends
		// each pass.
		for (int running = 1; running != 0; this.flushFrame())
		{
			int dt = this.nextFrameDelta();
			this.game.endFrame();
			// 返回
			if (GameManager.wasPressed(262657) || GameManager.wasPressed(2) || GameManager.wasPressed(16))
			{
				this.resetState();
				break;
			}
			if (GameManager.isHeld(65792))
			{ // 向左滑動地圖
				// Scrolling moves 5 pixels per held frame and stops at 0, where column 1 is at the
				// left edge.
				if (this.scrollOffset < 0)
				{
					this.scrollOffset += 5; // 每幀移動 5 個單位
				}
			} else if (GameManager.isHeld(132096))
			{ // 向右滑動地圖
				// The limit is the last entry's column times columnSpacing minus the 176-pixel
				// screen width. In every table the last entry has the highest column, so it can be
				// scrolled onto the screen.
				int maxOffset = nodeLayouts[GameScene.getInstance().getMapGroup()][nodeLayouts[GameScene.getInstance()
						.getMapGroup()].length - 1][0]
						* columnSpacing - 176;
				if (this.scrollOffset > -maxOffset)
				{
					this.scrollOffset -= 5;
				}
			}
			this.mapView.update(dt); // 更新动画
			// The world and widgets are drawn first, so paint draws the map over them.
			GameScene.getInstance().drawWorld();
			this.updateWidgets(dt);
			this.drawWidgets();
			this.paint(graphics);
		}
		this.resetState();
		this.game.engine.resumeGame();
	}

	// 绘制方法
	public final void paint(Graphics graphics)
	{
		// rowSpacing is 40, so startY is (220 - 240) / 2 = -10. The frame and black fill begin 30
		// pixels higher to leave a row for the legend.
		int startY = (220 - rowSpacing * 6) / 2;
		graphics.setColor(16777215);
		graphics.drawRect(0, startY - 1 - 30, 176, 220 - (startY << 1) + 1 + 30);
		graphics.setClip(0, startY - 30, 176, 220 - (startY << 1) + 30);
		graphics.setColor(0);
		graphics.fillRect(0, startY - 1 - 30, 176, 220 - (startY << 1) + 1 + 30);
		graphics.setColor(16777215);
		// Legend: a 20-pixel box with background 2 beside the first label and one with background
		// 1 beside the second, both at startY - 20.
		this.drawNode(graphics, 10, startY - 20, 20, TextRenderer.fontHeight, 2);
		graphics.drawString("Điểm Lưu Trữ", 30, startY - 20, Graphics.TOP | Graphics.LEFT);
		this.drawNode(graphics, 110, startY - 20, 20, TextRenderer.fontHeight, 1);
		graphics.drawString("Điểm Dịch Chuyển", 130, startY - 20, Graphics.TOP | Graphics.LEFT);
		// drawNode also ends by restoring this full-screen clip, which the labels and arrows below
		// rely on.
		graphics.setClip(0, 0, 176, 220);
		byte group = GameScene.getInstance().getMapGroup();

		for (int i = 0; i < nodeLayouts[group].length; ++i)
		{
			// Column 3, row 4 with scrollOffset 0 gives x = 2 * columnSpacing and y = 3 * 40 - 10
			// + 5 = 115.
			int nodeX = (nodeLayouts[group][i][0] - 1) * columnSpacing + this.scrollOffset;
			int nodeY = (nodeLayouts[group][i][1] - 1) * rowSpacing + startY + 5;
			this.drawNode(graphics, nodeX, nodeY, nodeWidth, nodeHeight, nodeLayouts[group][i][2]);
			graphics.setColor(16777215);
			if (group == 0)
			{
				// Group 0 uses one name per node, so AREA_NAMES must hold at least as many entries
				// as group 0 has nodes; other groups append a 1-based number to the group's name.
				graphics.drawString(GameScene.AREA_NAMES[i], nodeX + nodeWidth / 2,
						nodeY + (nodeHeight - TextRenderer.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
			} else
			{
				// The third entry of a group, for example, shows the group's name followed by 3.
				graphics.drawString(GameScene.AREA_NAMES[group] + "" + (i + 1), nodeX + nodeWidth / 2,
						nodeY + (nodeHeight - TextRenderer.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
			}
			// Arrows are placed against the parent box, not the child: on its right when the
			// child's x is greater, on its left otherwise.
			if (nodeLayouts[group][i][3] > 0)
			{
				int parentX = (nodeLayouts[group][nodeLayouts[group][i][3] - 1][0] - 1) * columnSpacing
						+ this.scrollOffset;
				int parentY = (nodeLayouts[group][nodeLayouts[group][i][3] - 1][1] - 1) * rowSpacing + startY + 5;

				// When the rows differ, arrowImages[1] is used; drawRegion with transforms 1 and 2
				// supplies the other orientations, depending on the side and the row of the child.
				if (nodeY > parentY)
				{
					if (nodeX >= parentX)
					{
						graphics.drawImage(this.arrowImages[1], parentX + nodeWidth + 2, parentY, Graphics.BOTTOM | Graphics.LEFT);
					} else
					{
						ResourceManager.drawRegion(graphics, this.arrowImages[1], 0, 0, this.arrowImages[1].getWidth(),
								this.arrowImages[1].getHeight(), 2, parentX - 2, parentY, Graphics.BOTTOM | Graphics.RIGHT);
					}
				} else if (nodeY < parentY)
				{
					if (nodeX > parentX)
					{
						ResourceManager.drawRegion(graphics, this.arrowImages[1], 0, 0, this.arrowImages[1].getWidth(),
								this.arrowImages[1].getHeight(), 1, parentX + nodeWidth + 2, parentY + nodeHeight, Graphics.TOP | Graphics.LEFT);
					} else
					{
						ResourceManager.drawRegion(graphics, this.arrowImages[1], 0, 0, this.arrowImages[1].getWidth(),
								this.arrowImages[1].getHeight(), 2, parentX - 2, parentY, Graphics.BOTTOM | Graphics.RIGHT);
					}
				} else if (nodeX > parentX)
				{
					// On the same row the horizontal arrow is vertically centred on the parent
					// box.
					graphics.drawImage(this.arrowImages[0], parentX + nodeWidth + 2, parentY + nodeHeight / 2, Graphics.VCENTER | Graphics.LEFT);
				} else
				{
					ResourceManager.drawRegion(graphics, this.arrowImages[0], 0, 0, this.arrowImages[0].getWidth(),
							this.arrowImages[0].getHeight(), 2, parentX - 2, parentY + nodeHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
				}
			}
		}
		// Uses the same index as runLoop, mapLevel - 1; the marker is drawn 8 pixels above the top
		// centre of that node.
		int currentNodeIndex = GameScene.getInstance().getMapLevel() - 1;
		int currentNodeX = (nodeLayouts[group][currentNodeIndex][0] - 1) * columnSpacing + this.scrollOffset;
		int currentNodeY = (nodeLayouts[group][currentNodeIndex][1] - 1) * rowSpacing + startY + 5;
		this.mapView.paint(graphics, currentNodeX + nodeWidth / 2, currentNodeY - 8);
		UiDrawer.drawConfirmCancel(graphics, 1, 220, 174, UiDrawer.menuButtons);
	}

	/**
	 * Draws a framed box of any size by tiling fixed images. The background fills the inside, edge
	 * pieces repeat along the sides and the corners sit on top, each pass under its own clip.
	 * colorIndex must be 0 to 2.
	 */
	private void drawNode(Graphics graphics, int x, int y, int width, int height, int colorIndex)
	{
		graphics.drawImage(this.boxImages[1], x, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.boxImages[2], x, y + height, Graphics.BOTTOM | Graphics.LEFT);
		ResourceManager.drawRegion(graphics, this.boxImages[1], 0, 0, this.boxImages[1].getWidth(),
				this.boxImages[1].getHeight(), 2, x + width, y, Graphics.TOP | Graphics.RIGHT);
		ResourceManager.drawRegion(graphics, this.boxImages[2], 0, 0, this.boxImages[2].getWidth(),
				this.boxImages[2].getHeight(), 2, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
		// The + 1 adds a tile for the remainder of the integer division; the clips below cut off
		// whatever overhangs.
		int cols = (width - (this.boxImages[0].getWidth() << 1)) / this.boxImages[3].getWidth() + 1;
		int rows = (height - (this.boxImages[1].getHeight() << 1)) / this.boxImages[0].getHeight() + 1;

		// The inside is inset 4 pixels at the sides and 3 at the top and bottom, so the background
		// stays off the frame.
		graphics.setClip(x + 4, y + 3, width - 8, height - 6);
		for (int col = 0; col < cols; ++col)
		{
			for (int row = 0; row < rows; ++row)
			{
				graphics.drawImage(this.backgroundImages[colorIndex],
						x + col * this.backgroundImages[colorIndex].getWidth(),
						y + row * this.backgroundImages[colorIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		// The width is cut by one side piece, so the top and bottom edges stop before the right
		// corners.
		graphics.setClip(x, y, width - this.boxImages[0].getWidth(), height);
		for (int col = 0; col < cols; ++col)
		{
			graphics.drawImage(this.boxImages[3], x + this.boxImages[0].getWidth() + col * this.boxImages[3].getWidth(),
					y, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.boxImages[4], x + this.boxImages[0].getWidth() + col * this.boxImages[4].getWidth(),
					y + height, Graphics.BOTTOM | Graphics.LEFT);
		}
		graphics.setClip(x, y, width, height - this.boxImages[1].getHeight());
		for (int row = 0; row < rows; ++row)
		{
			graphics.drawImage(this.boxImages[0], x, y + this.boxImages[1].getHeight() + row * this.boxImages[0].getHeight(),
					Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.boxImages[0], x + width,
					y + this.boxImages[1].getHeight() + row * this.boxImages[0].getHeight(), Graphics.TOP | Graphics.RIGHT);
		}
		// Every call leaves the full 176 by 220 clip in place for paint.
		graphics.setClip(0, 0, 176, 220);
	}
}
