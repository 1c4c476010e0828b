package main;

import game.fight.TextRenderer;

import app.menu.GameScene;
import screen.SoundScreen;
import screen.SplashScreen;
import ui.menu.MainMenuScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Process-wide singleton that owns the text resources, the loaders, the game scene and the
 * per-frame key and pointer state.
 */
public final class GameManager
{
	/**
	 * um gameFlow
	 */
	private static GameManager instance = null;
	/**
	 * Recurso
	 */
	private TextRenderer resources;

	public GameScene engine;

	/**
	 * The running MIDlet: it hands out the display and marks modal dialogs over the game.
	 */
	public MainMidlet controller;

	/**
	 * ScreenSecond nap data
	 */
	private MainMenuScreen mainMenu;
	/**
	 * ScreenSecond nap sound
	 */
	private SoundScreen soundScreen;
	/**
	 * ScreenSecond nap asset
	 */
	private SplashScreen splashScreen;
	/**
	 * phan tram da nap
	 */
	private byte progress = 0;

	// Bang co phim hien tai
	private int heldKeys, pressedKeys, releasedKeys;

	/**
	 * Snapshot of the last finished frame; isHeld and wasPressed read these, so input becomes
	 * visible only after endFrame.
	 */
	private static int prevHeldKeys, prevPressedKeys;
	/**
	 * Counts presses, then keeps counting one per frame in endFrame until a release sets it back
	 * to 0.
	 */
	private static int pressCount;

	private static long lastReleaseTime;
	/**
	 * Holds up to four release bitmasks in order, each within doubleTapWindow ms of the one
	 * before; a zero slot is free.
	 */
	private static int[] releaseHistory = new int[4];
	private static long doubleTapWindow = 240L;
	
	public boolean	enabled = true;
	// Toa do stylus cua cam ung
	private int pointerX = 0, pointerY = 0, prevPointerX = 0, prevPointerY = 0;

	// neo ve chu khi can trai
	private static int leftAnchor = Graphics.TOP | Graphics.LEFT;

	// neo ve chu khi can giua
	private static int centredAnchor = Graphics.TOP | Graphics.HCENTER;
	
	/**
	 * Lazy and unsynchronized, so the first call should come from a single thread.
	 */
	public static GameManager getInstance()
	{
		if (instance == null)
		{
			instance = new GameManager();
		}
		return instance;
	}
	
	/**
	 * Tra ve % load
	 * 
	 * @return % load
	 */
	public final byte getProgress()
	{
		return progress;
	}

	/**
	 * Cap nhat man hinh load
	 * 
	 * @param _progress % load
	 */
	public final void updateLoadingScreen(byte _progress)
	{
		// Values outside 0..100 leave the previous percentage but still repaint the screen.
		if (_progress >= 0 && _progress <= 100)
			progress = _progress;
		// lay graphics tu canvas
		Graphics g = GameDisplay.getGraphics();
		if (g != null)
		{
			g.setFont(TextRenderer.font);
			// Fixed 176x220 screen area; the text anchors below use the same width.
			g.setClip(0, 0, 176, 220);
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			g.setColor(0xFFFFFF);
			//ve dong chu dang tai ... 
			TextRenderer.drawOutlinedString(g, "\u0110ang t\u1ea3i...", 0, 0xFFFFFF, 176 - TextRenderer.font.stringWidth("100" + "%") - 4,
					218, Graphics.BOTTOM | Graphics.RIGHT);
			//Ve phan tram load
			TextRenderer.drawOutlinedString(g, progress + "%", 0, 0xFFFFFF, 176 - 2, 218, Graphics.BOTTOM | Graphics.RIGHT);
		}
		GameDisplay.instance.repaint();
	}
	
	public final TextRenderer getResources()
	{
		return resources;
	}

	public final GameScene getEngine()
	{
		return engine;
	}
	
	/**
	 * khoi tao gameflow
	 */
	private GameManager()
	{
		resources = new TextRenderer(this);
	}
	
	/**
	 * <p>Tao va khoi tao thiet lap cho gioi thieu va menu screen</p>
	 */
	public final void startLoading()
	{
		//Bat dau nap cac tai nguyen hinh anh
		splashScreen = new SplashScreen(getInstance());
		// Each loader runs to completion in turn and is dropped right after. The main menu returns
		// only when the player exits, so nothing runs after it.
		splashScreen.execute();
		//giai phong tai nguyen khong can thiet
		splashScreen = null;
		//Nap sound
		soundScreen = new SoundScreen(getInstance());
		soundScreen.execute();
		soundScreen = null;
		//Nap data
		mainMenu = new MainMenuScreen(getInstance());
		mainMenu.execute();
		mainMenu = null;		
	}

	/**
	 * chuyen doi gia tri cac phim phim nhan
	 * 
	 * @param value
	 *            phim nhan
	 * @return tra ve giap tri phim da chuyen doi
	 */
	private static int toKeyFlag(int value)
	{
		// Maps a platform key code to one bit; unknown codes give 0, so they change no key state.
		switch (value)
		{
		case -7:
			return 2;

		case -6:
			return 1;

		case -5:
			return 262144;

		case -4:
			return 131072;

		case -3:
			return 65536;

		case -2:
			return 32768;

		case -1:
			return 16384;

		case Canvas.KEY_POUND:
			return 8;

		case Canvas.KEY_STAR:
			return 4;

		case Canvas.KEY_NUM0:
			return 16;

		case Canvas.KEY_NUM1:
			return 32;

		case Canvas.KEY_NUM2:
			return 64;

		case Canvas.KEY_NUM3:
			return 128;

		case Canvas.KEY_NUM4:
			return 256;

		case Canvas.KEY_NUM5:
			return 512;

		case Canvas.KEY_NUM6:
			return 1024;

		case Canvas.KEY_NUM7:
			return 2048;

		case Canvas.KEY_NUM8:
			return 4096;

		case Canvas.KEY_NUM9:
			return 8192;

		}

		// A 0 flag makes the OR in holdKey and pressKey a no-op, and the clearing in releaseKey
		// as well.
		return 0;
	}

	/**
	 * kiem tra trang thai nhan va tha phim
	 * 
	 * @param value
	 *            phim nhan
	 */
	public final void holdKey(int value)
	{
		// While disabled, presses and releases are dropped; pressKey below ignores this flag.
		if (!enabled)
			return;
		// chuyen doi gia tri sang trang thai to hop phim
		int realValue = toKeyFlag(value);
		// dat lai trang thai phim
		heldKeys |= realValue;
		pressedKeys |= realValue;
		// tang bo dem
		pressCount++;
	}

	/**
	 * kiem tra trang thai nhan va tha phim
	 * 
	 * @param value
	 *            phim nhan
	 */
	public final void pressKey(int value)
	{
		// chuyen doi gia tri sang trang thai to hop phim
		int realValue = toKeyFlag(value);
		// dat lai trang thai phim
		heldKeys |= realValue;
		pressedKeys |= realValue;
		// tang bo dem
		pressCount++;
	}

	public final void releaseKey(int keyCode)
	{
		if (!enabled)
			return;
		// A release with nothing held is ignored, so it never adds to the release history.
		if (heldKeys == 0)
			return;
		int value = toKeyFlag(keyCode);

		// Clears the key's bit; a key that is not held stays not held.
		heldKeys &= ~value;
		releasedKeys |= value;

		long currentTime = lastReleaseTime;
		lastReleaseTime = System.currentTimeMillis();

		// On the first release ever, the gap counts as 0 ms and so as a quick follow-up.
		if (currentTime == 0L)
		{
			currentTime = lastReleaseTime;
		}

		// A release within 240 ms of the previous one is appended; once all four slots are full
		// the history restarts. A slower release clears it.
		if (lastReleaseTime - currentTime < doubleTapWindow)
		{
			if (releaseHistory[(releaseHistory.length - 1)] != 0)
			{
				clearReleaseHistory();
			}
			for (int i = 0; i < releaseHistory.length; i++)
			{
				if (releaseHistory[i] == 0)
				{
					releaseHistory[i] = releasedKeys;
					break;
				}
			}
		}
		else
		{
			clearReleaseHistory();
		}
		pressCount = 0;
	}

	/**
	 * Must run once per frame after game logic: it publishes this frame's keys for the static
	 * queries, then clears the one-frame press, release and pointer data.
	 */
	public final void endFrame()
	{
		// dem tang moi khi nhan phim
		if (pressCount > 0)
		{
			pressCount++;
		}
		prevHeldKeys = heldKeys;
		prevPressedKeys = pressedKeys;
		pressedKeys = 0;
		releasedKeys = 0;

		// reset lai toa do cam ung x,y
		prevPointerX = pointerX;
		prevPointerY = pointerY;
		pointerX = 0;
		pointerY = 0;
	}

	public static boolean isHeld(int key)
	{
		if ((prevHeldKeys & key) != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Xoa trang thai phim cua frame truoc do
	 */

	public static void clearLastFrame()
	{
		prevHeldKeys = 0;
		prevPressedKeys = 0;
	}

	/**
	 * Ham reset nut
	 */
	public final void resetKeys()
	{
		heldKeys = 0;
		pressedKeys = 0;
		releasedKeys = 0;

		pointerX = 0;

		pointerY = 0;

		prevPointerX = 0;

		prevPointerY = 0;
	}

	public static boolean wasPressed(int key)
	{
		if ((prevPressedKeys & key) != 0)
		{
			return true;
		}
		return false;
	}

	public static void clearReleaseHistory()
	{
		for (int i = 0; i < releaseHistory.length; i++)
		{
			releaseHistory[i] = 0;
		}
	}

	public final void setPointer(int x, int y)
	{
		pointerX = x;
		pointerY = y;
	}

	public final void resetPointer()
	{
		pointerX = 0;
		pointerY = 0;
		prevPointerX = 0;
		prevPointerY = 0;
	}

	/**
	 * Draws text wrapped to width, with '|' forcing a break, and returns the y below the last
	 * line. A line that overflows drops its last character; a hyphen is added when the break
	 * splits two letters. The dryRun flag is never read, so it always draws.
	 */
	public static int drawWrappedText(Graphics g, String text, int x, int y, int width, int y_spacing,
			int align, boolean dryRun)
	{
		int strLen = text.length();
		int y_text = y;
		int lineStart = 0;
		int pos = 0;
		// align 0 uses the left anchor at x; any other value centres on x + width/2.
		int x_text = align == 0 ? x : x + width / 2;
		int anchor = align == 0 ? leftAnchor : centredAnchor;
		while (true)
		{
			int brk = 0;
			if (TextRenderer.font.substringWidth(text, lineStart, pos - lineStart) > width)
			{
				brk = 2;
				pos--;
			}
			else if (pos >= strLen)
			{
				brk = 1;
			}
			else if (text.charAt(pos) == '|')
			{
				brk = 3;
			}
			if (brk != 0)
			{
				if (pos > 0)
				{
					g.drawSubstring(text, lineStart, pos - lineStart, x_text, y_text, anchor);
					if (brk == 2)
					{
						char a = text.charAt(pos - 1);
						if (a >= 'a' && a <= 'z' || a >= 'A' && a <= 'Z')
						{
							if (pos < text.length())
							{
								char b = text.charAt(pos);
								if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z')
								{
									// The line ends at x_text plus its width when left-aligned,
									// and plus half its width when centred.
									g.drawString("-",
											x_text + TextRenderer.font.stringWidth(text.substring(lineStart, pos)) / (align == 0 ? 1 : 2),
											y_text, anchor);
								}
							}
						}
					}
				}
				y_text += y_spacing;
				lineStart = pos;
				if (brk == 1)
					break;
				// Skips spaces and '|' so the next line does not start with them.
				while (lineStart < strLen && (text.charAt(lineStart) == ' ' || text.charAt(lineStart) == '|'))
				{
					lineStart++;
					pos++;
				}
			}
			pos++;
		}
		return y_text;
	}
}
