/*
 * Runs the main play screen. onShow builds game data, scripts, sub-screens, the map camera, the
 * player, the HUD and resource pools in a fixed order, and onHide releases and nulls them all.
 * runLoop repeats paintLayer, which handles menu keys, advances timers and the map through tick,
 * then draws the HUD. Scripted actions such as camera scrolls, unit moves, fades, waits and
 * dialogs each run their own frame loop, and most clear interactive, then flush the display and
 * call resetState. Shake, flash, fade and hit-pause state is set by the start methods and consumed
 * by updateTimers, paintFade and paintLayer.
 */
package app.menu;

import screen.BaseScreen;
import screen.SmsPurchaseScreen;
import audio.MusicPlayer;
import app.data.GameData;
import app.entity.Entity;
import app.entity.StaticActor;
import app.names.ScriptEngine;
import app.view.Camera;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import main.BattleUnit;
import main.Chaser;
import main.GameDisplay;
import main.GameManager;
import main.Hero;
import main.MapLoader;
import main.Quest;
import main.ResourceManager;
import main.SaveData;
import main.SpriteCache2;
import main.Unit;
import game.fight.FightHud;
import game.fight.TextRenderer;
import game.fight.TimedDialog;
import game.fight.UiDrawer;

// Main gameplay screen: world, actors, camera, battle, scripts, save/load, and timing
public final class GameScene
	extends BaseScreen
{
	/**
	 * Set by the constructor, so getInstance returns the most recently built scene, or null before
	 * any exists.
	 */
	private static GameScene instance;

	public boolean running = false;
	private Camera map;
	/**
	 * mapGroup indexes AREA_NAMES in drawHud and, with mapLevel, forms the map file names in
	 * loadMap, so it must stay within 0..5.
	 */
	private byte mapGroup;
	private byte mapLevel;
	private Hero player;
	/**
	 * Battle unit whose health bar drawHud shows; spawnUnit, spawnBattleUnit, removeActor,
	 * removeBlock and map changes set or clear it.
	 */
	public BattleUnit target;
	private StaticActor block;
	private ResourceManager resources;
	private GameData gameData;
	private BigMapScreen bigMap;
	private SmsPurchaseScreen smsScreen;

	private boolean firstPaint;
	private boolean paused;

	public boolean loadPending;
	/**
	 * Set by enterArea when a blocked area is requested; the next paintLayer opens the purchase
	 * screen and clears it.
	 */
	private boolean pendingSms;

	private PauseMenuScreen pauseMenu;

	MessageScreen messageScreen;
	TextInputScreen textInput;
	GameOverScreen gameOver;

	private FightHud hud;
	private TimedDialog timedDialog;
	private OptionDialog optionDialog;

	private ScriptEngine scriptEngine;
	private ScriptRunner scriptRunner;

	/**
	 * Cleared while scripted loops own the frame and set again when they end.
	 */
	public boolean interactive;

	private boolean shaking;
	private int shakeCount;
	private int shakeDuration;
	private int shakeElapsed;
	public int shakeX = 0;
	public int shakeY = 0;

	private boolean flashing;
	private int flashElapsed;
	private int flashDuration;
	private int flashTimer;
	private int flashPhase;
	private int flashColorA;
	private int flashColorB;
	private boolean flashOn;

	private int fadeTimer;
	private boolean fadingOut;
	private boolean fadingIn;
	private boolean blackout;
	private int fadeCount;
	/**
	 * Fade progress in steps; startFadeOut starts it at 10 and counts down, startFadeIn starts it
	 * at -8 and counts up.
	 */
	private int fadeLevel;
	private boolean fadeForward;
	private byte fadeKind;

	/**
	 * Remaining freeze time in the same units as the frame delta; paintLayer counts it down.
	 */
	private int hitPause;
	
	public static final String[] AREA_NAMES = { "Sơn Lăng Chi Khâu", "Rừng Xanh", "Nham Vực", "Tuyết Nghi Sơn", "Mê Vụ Lĩnh", "Quỷ Dị Trác Lộc" };

	static {
		int[][][] scriptEnemyTypes = {
			{
				{ 65792, 132096 },
				{ 65792, 132096 },
				{ 65792, 132096 },
				{ 16448, 132096 } },
			{
				{ 132096, 102656 },
				{ 132096, 65792 },
				{ 132096, 65792 },
				{ 16448, 65792 },
				{ 82240, 36864 } },
			{
				{ 65792, 168960 },
				{ 65792, 132096 },
				{ 65792, 132096 },
				{ 65792, 132096 },
				{ 65792, 132096 },
				{ 16448, 132096 } },
			{
				{ 148544, 102656 },
				{ 148544, 102656 },
				{ 148544, 102656 },
				{ 132096, 102656 },
				{ 132096, 65792 },
				{ 132096, 65792 },
				{ 132096, 65792 } }
		};
	}

	public GameScene(GameManager manager) {
		super(manager);
		interactive = true;
		shaking = false;
		shakeCount = 0;
		shakeDuration = 0;
		shakeElapsed = 0;
		shakeX = 0;
		shakeY = 0;
		flashing = false;
		flashElapsed = 0;
		flashDuration = 0;
		flashTimer = 0;
		flashPhase = 0;
		flashColorA = 0;
		flashColorB = 0;
		flashOn = false;
		fadeTimer = 0;
		fadingOut = false;
		fadingIn = false;
		blackout = false;
		fadeCount = 0;
		fadeLevel = 20;
		fadeForward = false;
		fadeKind = 0;
		hitPause = 0;
		firstPaint = true;
		paused = false;
		loadPending = false;
		pendingSms = false;
		instance = this;
	}

	public static GameScene getInstance() {
		return instance;
	}

	public final void onShow() {
		super.onShow();

		// The values passed to sendCommand rise from 10 to 100 between setup stages.
		this.sendCommand((byte)10);

		this.sendCommand((byte)15);

		gameData = new GameData();
		gameData.load();

		this.sendCommand((byte)20);

		this.sendCommand((byte)25);

		scriptEngine = new ScriptEngine();
		scriptEngine.init();
		scriptRunner = new ScriptRunner(scriptEngine, this);

		this.sendCommand((byte)26);

		textInput = new TextInputScreen(game);
		textInput.onShow();

		messageScreen = new MessageScreen(game);
		messageScreen.onShow();

		gameOver = new GameOverScreen(game);
		gameOver.onShow();

		this.sendCommand((byte)30);
		
		// The map must exist before the player is built and attached to map.getScene(), and before
		// resetView, which follows the player.
		loadMap();
		
		this.sendCommand((byte)70);

		player = (Hero)gameData.buildActor((short)0);

		instance.sendCommand((byte)75);

		player.setCollisionLayer(map.getScene());
		map.getScene().addActor(player);

		instance.sendCommand((byte)76);

		player.setup((byte)4, (short)60, (short)100, (short)32, (short)64);

		instance.sendCommand((byte)80);

		player.restart();

		// Equipment is built only after the player exists and has been restarted.
		GameData.getInstance().buildEquip((short)0);

		resetView();

		instance.sendCommand((byte)85);

		hud = new FightHud(this);

		instance.sendCommand((byte)86);

		// The HUD must be created and loaded before showHud. Resources, menus and dialogs follow
		// because enterMap and restoreSave use them.
		hud.loadResources();
		showHud();

		instance.sendCommand((byte)95);

		resources = new ResourceManager(this);
		resources.initPools();

		instance.sendCommand((byte)96);

		pauseMenu = new PauseMenuScreen(game);
		pauseMenu.onShow();

		instance.sendCommand((byte)97);

		optionDialog = new OptionDialog(game);
		optionDialog.onShow();

		instance.sendCommand((byte)98);

		timedDialog = new TimedDialog(29, 61, 117, 58);

		instance.sendCommand((byte)99);

		smsScreen = new SmsPurchaseScreen(game);
		smsScreen.onShow();

		bigMap = new BigMapScreen(game);
		bigMap.onShow();

		instance.sendCommand((byte)100);

		// Restoring a save needs every sub-screen already built. Clearing firstPaint stops the
		// first paintLayer from calling enterArea(1, 1, ...), which would override the loaded
		// position.
		if (loadPending) {
			SaveData.load(0);
			instance.restoreSave();
			loadPending = false;
			firstPaint = false;
		}
		updateMusic();
	}

	public final void onHide() {
		// Releases everything onShow built. After this, every field used by the frame loops is
		// null until onShow runs again.
		gameData.unload();
		gameData = null;
		smsScreen.onHide();
		smsScreen = null;
		bigMap.onHide();
		bigMap = null;
		scriptEngine.onHide();
		scriptEngine = null;
		scriptRunner.reset();
		scriptRunner = null;
		renderer.clear();
		textInput.onHide();
		textInput = null;
		messageScreen.onHide();
		messageScreen = null;
		SpriteCache2.clearAll();
		gameOver.onHide();
		gameOver = null;
		map.reset();
		map = null;
		player.dispose();
		player = null;
		hud.release();
		hud = null;
		resources.releasePools();
		resources = null;
		pauseMenu.onHide();
		pauseMenu = null;
		optionDialog.onHide();
		optionDialog = null;
		timedDialog.clear();
		timedDialog = null;
		target = null;
		super.onHide();
	}

	public final Hero getPlayer() {
		return player;
	}

	public final Camera getMap() {
		return map;
	}

	// Main gameplay loop
	public final void runLoop() {
		running = true;

		// Runs until stopRunning clears running. Each pass ends the previous frame, updates and
		// draws with the elapsed delta, then shows the frame.
		while (running) {
			game.endFrame();
			paintLayer(graphics, nextFrameDelta());
			flushFrame();
		}
	}

	// Per-frame update and draw step for the current playable state
	public final void paintLayer(Graphics g, int delta) {
		// On a new game mapGroup and mapLevel are still 0. enterArea(1, 1, ...) therefore differs
		// from the loaded 0_0 map and takes the full map-change path: it loads /Map/1_1.gb and
		// fades in from blackout.
		if (firstPaint) {
			firstPaint = false;
			enterArea(1, 1, (byte)4, 80, 302);
			player.setMainTask((short)5);
			player.setLevel((byte)1);
		}

		if (running) {
			if (pendingSms) {
				smsScreen.startItem(6);
				pendingSms = false;
			}

			// While the hit-pause timer runs the frame delta is forced to 0, so the world freezes
			// but still repaints; startHitPause always starts it at 200.
			if (hitPause > 0) {
				hitPause -= delta;
				delta = 0;
				if (hitPause <= 0) {
					hitPause = 0;
				}
			}

			// Facing value 10 runs the game-over screen's own loop inside this frame. Afterwards
			// the normal input, tick and HUD steps still run.
			if (player.getFacing() == 10) {

				gameOver.runLoop();

				target = null;

			} 
			checkInput();
			tick(delta);
			drawHud(delta);
		}
		
	}

	// Redraws the current frame without advancing the game
	public final void paint(Graphics g)
	{
		if (running)
		{
			drawWorld();
			drawHud(0);
		}
	}

	// Advances the map, HUD, resources, screen shake and flash timers
	public final void updateTimers(int delta) {
		// Map, HUD and resource buffers advance before the shake and flash timers, so effects
		// begun this frame take effect on the next call.
		hud.refreshStats();
		map.updateLayers(delta);
		map.update();
		hud.update(delta);
		resources.updateBuffers(delta);

		if (shaking) {
			// Each update flips the offset's sign. With startShake(4, 0) the offset goes 4, -4, 4
			// and is then reset to 0 on the third update.
			if (shakeX != 0) {
				shakeX = -shakeX;
			}

			if (shakeY != 0) {
				shakeY = -shakeY;
			}

			// A duration of 0 means the count-based shake: it stops after three updates.
			if (shakeDuration == 0) {

				shakeCount++;
				if (shakeCount >= 3) {

					shakeCount = 0; 
					shakeY = 0; 
					shakeX = 0; 
					shaking = false; 
					shakeDuration = 0; 
					shakeElapsed = 0;

				}

			} else {
				shakeElapsed += delta;
				if (shakeElapsed >= shakeDuration) {

					shakeCount = 0; 
					shakeY = 0; 
					shakeX = 0; 
					shaking = false; 
					shakeElapsed = 0; 
					shakeDuration = 0;

				}
			}
		}

		if (flashing) {

			flashElapsed += delta;
			// When the flash ends, flashOn keeps its last value, but paintFlash checks flashing
			// first, so nothing is drawn.
			if (flashElapsed >= flashDuration) {

				flashElapsed = 0; 
				flashDuration = 0; 
				flashPhase = 0; 
				flashTimer = 0; 
				flashing = false;
				return;

			}

			flashTimer += delta;
			// flashOn toggles once flashTimer reaches 0, so a negative start value delays the
			// first toggle. After that the timer restarts at 0 and, with a non-negative delta,
			// toggles on every update.
			if (flashTimer >= 0) {

				flashOn = !flashOn;
				flashTimer = 0;

			}
		}
	}

	public final FightHud getHud() {
		return hud;
	}

	/**
	 * Advances state and then repaints the world. The HUD is drawn separately by drawHud.
	 */
	public final void tick(int delta) {
		updateTimers(delta);
		drawWorld();
	}

	public final void drawWorld()
	{
		map.paint(graphics);
		Graphics g = graphics;

		// While paused, black bars cover the top 40 and bottom 40 rows of the 220-pixel screen.
		if (paused)
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 40);
			g.fillRect(0, 180, 176, 40);
		}
	}

	public final void drawHud(int delta)
	{
		drawWidgets();
		updateWidgets(delta);

		Graphics g = graphics;
		g.setClip(0, 0, 176, 220);

		// For example, mapGroup 1 and mapLevel 1 show "Rừng Xanh 1", right-aligned near x 166.
		String areaName = AREA_NAMES[mapGroup] + " " + mapLevel;
		TextRenderer.drawOutlinedString(g, areaName, 0xFFFFFF, 0, 166, TextRenderer.fontHeight / 2, Graphics.TOP | Graphics.RIGHT);

		if (!paused && target != null && target.getFacing() != 11)
		{
			g.setClip(0, 0, 176, 220);
			g.setColor(0xE33039);
			// The width uses a long product so large health values cannot overflow. For example,
			// health 50 of 200 gives 176 * 50 / 200 = 44 pixels.
			g.fillRect(0, 44, (int)(176L * target.getHealth() / target.getMaxHealth()), 8);
			g.setColor(0);
			g.drawRect(0, 44, 175, 8);
			g.drawRect(1, 45, 174, 6);
		}

		// Blackout is drawn last, so it covers the world and the HUD until a fade or enterArea
		// clears it.
		if (blackout)
		{
			g.setClip(0, 0, 176, 220);
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
		}
	}

	private void loadMap() {
		map = new Camera();
		try {
			this.sendCommand((byte)31);
			// For group 2, level 3 this reads /Map/2_3.gb with tiles from /Map/2.png. A load
			// exception is only printed, leaving map as the newly created Camera.
			MapLoader.loadMap(map, "/Map/" + mapGroup + "_" + mapLevel + ".gb", "/Map/" + mapGroup + ".png");
		} catch (Exception ex) {
			System.out.println("Map load error !");
			ex.printStackTrace();
		}
	}

	private void enterMap(byte kind, int x, int y) {
		this.sendCommand((byte)0);

		// The renderer, resource buffers and character sprite cache are cleared before map.reset,
		// so nothing from the old map is kept while the new one loads.
		renderer.clear();
		resources.flushBuffers();
		player.updateEffects();
		map.updateLayers(0);

		this.sendCommand((byte)10);

		SpriteCache2.clearCharacterSprites();

		this.sendCommand((byte)30);

		map.reset();
		loadMap();

		this.sendCommand((byte)90);

		// Spawn points within 50 of either horizontal edge are pulled in. For example, world width
		// 1000 and x 970 gives x 920. Note that the left case sets x to 80, not minX + 80.
		if (Math.abs(x - map.getMinX()) < 50) {
			x = 80;
		}

		if (Math.abs(map.getWorldWidth() - x) < 50) {
			x = map.getWorldWidth() - 80;
		}

		// The player is re-added to the reloaded map's scene and gets its collision layer from it.
		player.setPosition((short)x, (short)y, (short)0);
		player.setKind(kind);
		player.setCollisionLayer(map.getScene());
		map.getScene().addActor(player);
		resetView();
		player.resetState();
		// The player is stopped here; the following fade or script brings it back into
		// play.
		player.movingX = false;
		player.speedX = 0;
		player.airborne = false;
		player.step = 0;

		this.sendCommand((byte)100);

		// resetView applies the 68/153 follow box. Groups other than 0 replace it here with 68/73.
		if (mapGroup == 0) {
			map.followTarget(player, (short)68, (short)153, (short)68, (short)153);
		} else {
			map.followTarget(player, (short)68, (short)73, (short)68, (short)73);
		}

		if (!paused) {
			showHud();
		} else {
			hud.hide();
		}

		updateMusic();
		// resetState ends the transition so key state from before the map change is not carried
		// over.
		resetState();
	}

	private void resetView() {
		// Viewport is the full 176x220 screen, with the camera reset to the origin before
		// following the player.
		map.setViewport(0, 0, 176, 220);
		map.resetPosition(0, 0);
		map.followTarget(player, (short)68, (short)153, (short)68, (short)153);
	}

	private void checkInput() {
		// Key 1 opens the pause menu and takes priority over the other keys checked here.
		if (GameManager.wasPressed(1)) {

			pauseMenu.runLoop();

		} else if (!GameManager.wasPressed(2)) {
			// key 2 has no action here but blocks the big map key
			if (GameManager.wasPressed(16)) {

				bigMap.runLoop();

			}
		}
	}

	// Shake the screen for three updates
	public final void startShake(int x, int y) {
		// A call made while a shake is running is ignored. The two-argument form keeps
		// shakeDuration at 0, which selects the three-update shake.
		if (!shaking) {

			shaking = true;
			shakeX = x;
			shakeY = y;

		}
	}

	// Apply a timed shake with automatic decay handled in updateTimers
	public final void startShake(int x, int y, int duration) {
		if (!shaking) {

			shaking = true;
			shakeX = x;
			shakeY = y;
			// With a non-zero duration, updateTimers stops the shake once shakeElapsed reaches it,
			// not after three updates.
			shakeDuration = duration;

		}
	}

	/**
	 * Shows the flash at full strength at once. updateTimers then counts the duration and
	 * alternates flashOn.
	 */
	public final void startFlash(int duration, int startTimer, int colorA, int colorB) {
		flashing = true;
		flashOn = true;
		flashDuration = duration;
		flashTimer = startTimer;

		flashColorA = 16777215;
		flashColorB = 0;
	}

	public final void paintFlash(Graphics g) {
		if (flashing) {
			if (flashOn) {

				g.setColor(flashColorA);
				g.fillRect(0, 0, 176, 220);

			} else {

				g.setColor(flashColorB);
				g.fillRect(0, 0, 176, 220);

			}
		}
	}

	public final byte getMapGroup() {
		return mapGroup;
	}

	public final byte getMapLevel() {
		return mapLevel;
	}

	public final void setMapGroup(byte group) {
		mapGroup = group;
	}

	public final void setMapLevel(byte level) {
		mapLevel = level;
	}

	public final void runScript(String path) {
		// The player is set to facing 0 before the script runs. The runner index is saved around
		// the run, so nested scripts return to the caller's position.
		player.setFacing((byte)0);
		scriptRunner.pushIndex();

		// Looks up "/script/<path>.sse". If it is not found, nothing runs, but the push and pop
		// stay balanced.
		int index = scriptEngine.indexOf("/script/" + path + ".sse");
		if (index >= 0) {

			scriptEngine.run(index, 1);
			scriptEngine.setResult(-1);
			scriptEngine.jump(index);
			scriptEngine.finish(index);

		}

		scriptRunner.popIndex();
	}

	public final void addEntity(Entity sprite) {
		map.addSprite(sprite);
	}

	public final ResourceManager getResources() {
		return resources;
	}

	public final void resetHud() {
		hud.reset();
	}

	public final void showHud() {
		if (!paused) {

			hud.hide();
			hud.show();
		}
	}

	public final void hideHud() {
		hud.hide();
	}

	public final PauseMenuScreen getPauseMenu() {
		return pauseMenu;
	}

	public final void showTimedMessage(String text, boolean flag) {
		// The dialog is added and laid out, then the scene runs for 3000 time units with input
		// locked, and the dialog is removed.
		renderer.add(timedDialog);
		timedDialog.setText(text);
		renderer.layout(timedDialog);
		timedDialog.resetTimer();
		runForTicks(3000);
		renderer.remove(timedDialog);
	}

	public final void showLog(String text) {
		hud.addLogMessage(text);
	}

	public final OptionDialog getOptionDialog() {
		return optionDialog;
	}

	public final void showBigMap() {
		bigMap.runLoop();
	}

	public final void scrollCamera(short targetX, short targetY, byte speedX, byte speedY) {
		// Facing value 1 is reset to 0 so the player is not left in that state during the scroll.
		if (player.getFacing() == 1) {
			player.setFacing((byte)0);
		}

		interactive = false;

		boolean moving = true;
		byte dirX = 0;
		byte dirY = 0;

		// The sign comes from the target side and the magnitude from the speed. For example, viewX
		// 100, target 40 and speed 5 give dirX -5.
		if (targetX > map.viewX) {
			dirX = (byte)Math.abs(speedX);
		} else if (targetX < map.viewX) {
			dirX = (byte)(-Math.abs(speedX));
		}

		if (targetY > map.viewY) {
			dirY = (byte)Math.abs(speedY);
		} else if (targetY < map.viewY) {
			dirY = (byte)(-Math.abs(speedY));
		}

		map.moveBy(dirX, dirY);

		while (moving)
		{
			int delta;
			delta = nextFrameDelta();
			
			// When an axis arrives, its direction is zeroed and moveBy is updated so only the
			// other axis keeps moving. The loop ends only on a frame where both scrollX and
			// scrollY report arrival.
			boolean reachedX = map.scrollX(targetX, dirX);
			if (reachedX) {
				dirX = 0;
				map.moveBy((byte)0, dirY);
			}

			boolean reachedY = map.scrollY(targetY, dirY);
			if (reachedY) {
				dirY = 0;
				map.moveBy(dirX, (byte)0);
			}

			if (reachedX && reachedY) {
				moving = false;
			}

			tick(delta);
			drawHud(delta);
			
			flushFrame();
			
		}

		GameDisplay.instance.flush();
		resetState();
		map.stopMoving();
		interactive = true;
		
	}

	// Spawn a moving NPC/monster and track it when it becomes a battle target
	public final Unit spawnUnit(short actorId, byte kind, short x, short y, short w, short h) {
		// buildActor must return a Chaser for this id, or the cast fails.
		Chaser sprite = (Chaser)GameData.getInstance().buildActor(actorId);
		sprite.setCollisionLayer(map.getScene());
		map.getScene().addActor(sprite);
		// y is treated as the bottom of the unit. For example, y 300 and h 64 place it at 268.
		sprite.setup(kind, x, (short)(y - h / 2), w, h);

		// A battle unit becomes the new target even if another target was set.
		if (sprite instanceof BattleUnit) {
			target = (BattleUnit)sprite;
		}

		return sprite;
	}

	// Mark an active actor removable from the current map
	public final void removeActor(short actorId) {
		Entity sprite = findUnitById(actorId);
		if (sprite != null) {
			// Marked removable rather than removed directly. The target is cleared whenever the
			// removed actor is any BattleUnit, not only when it is the current target.
			sprite.setRemovable(true);
		}

		if (sprite instanceof BattleUnit) {
			target = null;
		}
	}

	private Unit findUnitById(int actorId) {
		Entity[] entities = map.getScene().getActors();

		// Returns the first Unit whose type id matches, or null if none does.
		for (int i = 0; i < entities.length; ++i) {
			Unit entity;
			if (entities[i] instanceof Unit && (entity = (Unit)entities[i]).getTypeId() == actorId) {
				return entity;
			}
		}

		return null;
	}

	// Character setup helpers
	public static void openTask(short taskId) {
		GameData.getInstance().getTask(taskId).reset();
	}

	public final void acceptTask(short taskId) {
		// A main-line task replaces the player's main task. Any other task is added to the side
		// list.
		if (GameData.getInstance().getTask(taskId).isMainLine()) {
			player.setMainTask(taskId);
		} else {
			player.addSideTask(taskId);
		}
	}

	public final void submitTask(short taskId) {
		if (GameData.getInstance().getTask(taskId).isMainLine()) {
			player.submitMainTask();
		} else {
			player.submitSideTask(taskId);
		}
	}

	// Moves the player to a map position, loading a new map when the area changes
	public final void enterArea(int group, int area, byte mapKeyId, int worldX, int worldY) {
		// If the reward is not claimed and area 2 is requested, actor 0 is pushed 30 left and the
		// purchase screen is queued. No map change happens.
		if (!SmsPurchaseScreen.rewardClaimed && area == 2) {
			shiftActor(0, 3, 30);
			pendingSms = true;
		} else if (SmsPurchaseScreen.rewardClaimed || area != 2) {
			blackout = true;
			// worldY is the spawn's bottom edge. For example, 302 with a 64-high player gives 270.
			int spawnY = worldY - player.getHeight() / 2;

			if (group == mapGroup && area == mapLevel) {
				player.setKind(mapKeyId);
				player.setPosition((short)worldX, (short)spawnY, (short)0);
				map.snapToTarget();

				// When paused, blackout stays on after an in-map move.
				if (!paused) {
					blackout = false;
				}
			} else {
				target = null;
				mapGroup = (byte)group;
				mapLevel = (byte)area;
				enterMap(mapKeyId, worldX, spawnY);

				map.snapToTarget();
				// After the new map loads, the scene waits with input locked. The fade then clears
				// blackout and reveals the area, unless the game is paused.
				waitFrames(1000);

				if (!paused) {
					startFadeOut((byte)1);
				}
			}
		}
	}

	public final void restoreSave() {
		// Re-enters the map at the player's current kind and position, which SaveData.load has
		// just filled, then fades in the same way as a map change.
		enterMap(player.getKind(), player.getX(), player.getY());
		map.snapToTarget();
		waitFrames(1000);
		startFadeOut((byte)1);
	}

	private void waitFrames(int duration) {
		interactive = false;

		int elapsed = 0;
		boolean waiting = true;

		while (waiting)
		{
			int delta = nextFrameDelta();
			elapsed += delta;
			// Ends once at least 1000 has passed. Only the timers are advanced; drawWorld and
			// drawHud are not called during the wait.
			if (elapsed >= 1000) {
				waiting = false;
			}

			updateTimers(delta);
			
			flushFrame();
			
		}

		interactive = true;
		GameDisplay.instance.flush();
		resetState();
	}

	public final void runForTicks(int duration) {
		interactive = false;

		int elapsed = 0;
		boolean running = true;

		while (running) {
			
			int delta;
			game.endFrame();
			delta = nextFrameDelta();
			
			elapsed += delta;
			// The world and HUD keep updating for the whole duration, with interactive cleared.
			if (elapsed >= duration) {
				running = false;
			}

			tick(delta);
			drawHud(delta);
			
			flushFrame();
			
		}

		interactive = true;
		GameDisplay.instance.flush();
		resetState();
	}

	// Keep drawing and animating for a fixed duration while still handling menu keys
	public final void runForFrames(int duration) {
		int elapsed = 0;
		boolean running = true;

		while (running)
		{
			int delta;
			game.endFrame();
			delta = nextFrameDelta();
			
			elapsed += delta;
			if (elapsed >= duration) {
				running = false;
			}

			// Unlike runForTicks, menu keys still work here and interactive is left unchanged.
			checkInput();
			tick(delta);
			drawHud(delta);
			
			flushFrame();
			
		}
	}

	// Shows a dialog message over the given screen until it is confirmed
	public final void runScreen(BaseScreen screen, String message) {
		timedDialog.setText(message);

		interactive = false;

		for (boolean running = true; running; )
		{
			game.endFrame();
			int delta = nextFrameDelta();

			// Closes only after the whole message is shown and a key in the given mask is pressed.
			// Earlier presses are ignored.
			if (GameManager.wasPressed(262657) && timedDialog.isFullyShown()) {
				running = false;
				resetState();
			}

			// The background is drawn through paint, so with this scene the world is repainted but
			// not advanced.
			screen.paint(graphics);
			timedDialog.update(delta);
			timedDialog.paint(graphics);
			
			flushFrame();
			
		}

		GameDisplay.instance.flush();

		resetState();
		interactive = true;
	}

	public final void showMessage(String message) {
		runScreen(this, message);
	}

	// Actor scripting helpers
	public final void shiftActor(int actorId, int direction, int distance) {
		Entity sprite = findUnitById(actorId);

		// Direction 3 moves left and 4 moves right. Any other value leaves the actor in place.
		if (direction == 3) {
			moveUnitX(actorId, sprite.getX() - distance);
		} else if (direction == 4) {
			moveUnitX(actorId, sprite.getX() + distance);
		}
	}

	public final void moveUnitX(int actorId, int targetX) {
		Unit entity;
		if ((entity = findUnitById(actorId)) == null) {
			return;
		}

		interactive = false;

		for (boolean moving = true; moving; )
		{
			int delta;
			game.endFrame();
			delta = nextFrameDelta();
			
			// The loop ends on the frame where moveTowardsX reports arrival. The scene ticks every
			// frame, so other actors keep moving.
			if (entity.moveTowardsX(targetX)) {
				moving = false;
			}

			tick(delta);
			drawHud(delta);
			
			flushFrame();
			
		}

		interactive = true;
		GameDisplay.instance.flush();
		resetState();
	}

	public final void faceUnit(int actorId, int facing) {
		Unit entity;
		if ((entity = findUnitById(actorId)) == null) {
			return;
		}

		interactive = false;

		entity.setFacing((byte)facing);

		for (boolean turning = true; turning; )
		{
			int delta;
			game.endFrame();
			delta = nextFrameDelta();
			
			// Waits until the unit's own updates in tick return its facing to 0.
			if (entity.getFacing() == 0) {
				entity.setFacing((byte)0);
				turning = false;
			}

			tick(delta);
			drawHud(delta);
			
			flushFrame();
			
		}

		interactive = true;
		GameDisplay.instance.flush();
		resetState();
	}

	public final void resetUnitTimers(int actorId) {
		findUnitById(actorId).resetTimers();
	}

	public final void startFadeOut(byte mode) {
		fadingOut = true;
		// Each frame with fadeTimer at 0 or more lowers fadeLevel by one. Kind 1 stops below 0,
		// after 11 steps (10 to -1). Kind 0 stops below -10, after 21 steps.
		fadeLevel = 10;
		fadeCount = 0;
		fadeTimer = 0;
		fadeForward = true;
		blackout = false;
		fadingIn = false;
		fadeKind = mode;
		interactive = false;

		for (boolean running = true; running; )
		{
			int delta;
			delta = nextFrameDelta();
			
			tick(delta);
			drawHud(delta);

			if (updateFade(delta)) {
				running = false;
			}

			paintFade(graphics);
			
			flushFrame();
			
		}

		// blackout was cleared at the start, so the screen stays visible after a fade out.
		interactive = true;
		GameDisplay.instance.flush();
		resetState();
	}

	public final void startFadeIn(byte mode) {
		fadingIn = true;
		// Levels rise from -8 until past 10, which takes 19 steps. blackout is then set, so the
		// screen stays black afterwards.
		fadeLevel = -8;
		fadeCount = 8;
		fadeTimer = 0;
		fadeForward = false;
		blackout = false;
		fadingOut = false;
		fadeKind = mode;
		interactive = false;

		for (boolean running = true; running; )
		{
			int delta;
			delta = nextFrameDelta();
			
			tick(delta);
			drawHud(delta);

			if (updateFade(delta)) {
				running = false;
			}

			paintFade(graphics);
			
			flushFrame();
			
		}

		interactive = true;
		GameDisplay.instance.flush();
		resetState();
	}

	private boolean updateFade(int delta) {
		boolean complete = false;

		if (fadingOut) {
			fadeTimer += delta;
			// fadeTimer is reset to 0 and delta is never negative here, so a step happens on every
			// frame.
			if (fadeTimer >= 0) {

				fadeTimer = 0; 
				--fadeLevel; 
				++fadeCount;

				if (fadeKind == 0) {
					if (fadeLevel < -10) {

						fadingOut = false; 
						complete = true; 

					}
				} else if (fadeLevel < 0) {

					fadingOut = false; 
					complete = true;

				}
			}
		}

		if (fadingIn) {
			fadeTimer += delta;
			if (fadeTimer >= 0) {

				fadeTimer = 0; 
				++fadeLevel; 
				++fadeCount;

				if (fadeLevel > 10) {

					fadingIn = false; 
					blackout = true; 
					complete = true;

				}
			}
		}
		return complete;
	}

	private void paintFade(Graphics g) {
		if (fadingOut || fadingIn) {

			g.setClip(0, 0, 176, 220);
			g.setColor(0x000000);

			// Nine 20-pixel columns cover the 176-pixel width.
			for (int x = 0; x < 9; ++x) {
				for (int y = 0; y < 11; ++y) {
					int size = 40;
					// When fading backwards the column index runs 8 down to 0, so the sweep starts
					// from the right edge instead of the left.
					int index = fadeForward ? x : (8 - x);

					if (fadeKind == 0) {
						if (index < fadeCount) {
							// Kind 0 grows or shrinks each column's squares in turn: size is
							// (fadeLevel + index) * 2. For example, level 5 and index 2 give 14.
							// Columns not yet reached by fadeCount keep the default 40, which
							// covers the whole 20-pixel cell. Sizes of 0 or less draw nothing.
							size = fadeLevel + index << 1;
						}
					} else if (fadeKind == 1) {
						// Kind 1 resizes every square together. Level 10 gives a full 20-pixel
						// cell and level 5 gives 10, centred.
						size = fadeLevel << 1;
					}

					g.fillRect(x * 20 + (20 - size) / 2, y * 20 + (20 - size) / 2, size, size);
				}
			}
		}

		if (blackout) {

			g.setClip(0, 0, 176, 220);
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

		}
	}

	public final void startHitPause(int duration) { 
		hitPause = 200;
	}
	
	public final int getHitPause() {
		return hitPause;
	}

	public final boolean isPaused() {
		return false;
	}

	private void setCameraMinimum(int x, int y) {
		// Sets the camera's minimum x from the given position.
		map.setMinimum((short)x, (short)0);
	}

	// Limits the camera and places an invisible barrier actor around the given x
	public final void addBlock(int x) {
		// The camera cannot scroll left of x. For example, x 400 places the barrier from 350 to
		// 450.
		setCameraMinimum(x, 0);

		int left = x - 50;
		int width = 100;
		int top = 0;
		int height = 1000;
		byte type = 0;

		// An invisible barrier 100 wide and 1000 high is centred on x, and removeBlock
		// removes it again.
		StaticActor actor = new StaticActor(type, false, (short)left, (short)top, (short)0, (short)width, (short)height, (short)0);
		actor.setEnabled(false);
		map.getScene().addActor(actor);
		// Only one barrier is tracked. A second addBlock replaces the reference, so removeBlock
		// removes only the latest.
		block = actor;
	}

	public final void removeBlock() {
		setCameraMinimum(0, 0);

		if (block != null) {

			map.getScene().removeActor(block);
			block = null;

		}

		// Removing the barrier also marks the current target removable and forgets it.
		if (target != null) {

			target.setRemovable(true);
			target = null;

		}
	}

	public final void spawnBattleUnit(short actorId, byte kind, short x, short y, short w, short h) {
		target = (BattleUnit)spawnUnit(actorId, kind, x, y, w, h);
	}

	public final void removeActorById(short actorId) {
		removeActor(actorId);
	}

	public final boolean askYesNo(BaseScreen background, String prompt) {
		boolean result = false;
		boolean waiting = true;

		for (interactive = false; waiting; )
		{
			nextFrameDelta();
			game.endFrame();

			// Key 1 is checked first, so if both keys register in one frame the answer is yes.
			if (GameManager.wasPressed(1)) {
				result = true;
				waiting = false;
			} else if (GameManager.wasPressed(2)) {
				result = false;
				waiting = false;
			}

			// The background, the box, the confirm and cancel buttons and the wrapped prompt are
			// redrawn every frame over the given screen.
			background.paint(graphics);
			UiDrawer.drawTrack(graphics, 28, 55, 120);
			UiDrawer.drawConfirmCancel(graphics, 32, 157, 112, UiDrawer.menuButtons);
			graphics.setColor(0xFFFFFF);
			GameManager.drawWrappedText(graphics, prompt, 31, 65, 114, TextRenderer.fontHeight, 1, true);
			
			flushFrame();
			
		}

		interactive = true;
		resetState();
		return result;
	}

	public final boolean confirm(String prompt) {
		return askYesNo(this, prompt);
	}

	// Save prompt and quest flag access
	public final void saveGame() {
		// With no save yet (exists() answers true then) the short prompt is shown; the prompt about
		// overwriting appears when a save is already there.
		if (SaveData.exists()) {
			if (askYesNo(this, "Bạn muốn lưu trữ?")) {
				// Either prompt saves to slot 0 and then shows the success message until it is
				// confirmed.
				SaveData.save(0);
				runScreen(this, "Lưu trữ thành công!");
			}
		} else if (askYesNo(this, "Bạn muốn lưu trữ, ghi đè lên lưu trữ trước chứ?")) {
			SaveData.save(0);
			runScreen(this, "Lưu trữ thành công!");
		}
	}

	public static boolean isUnlocked(short questId)
	{
		return Quest.isFlagSet(questId);
	}

	public final void pauseGame() {
		// Paused hides the HUD, draws the black bars in drawWorld, hides the target bar and keeps
		// blackout on during in-map moves.
		paused = true;
		hud.hide();
	}

	public final void resumeGame() {
		paused = false;
		showHud();
	}

	public final void resetEnemies() {
		Entity[] entities = map.getScene().getActors();

		for (int i = 0; i < entities.length; ++i) {
			Unit unit;
			// Units in state 11 or with no health are left alone; the rest go back to facing 0 and
			// stop moving.
			if (entities[i] instanceof Unit && (unit = (Unit)entities[i]).getFacing() != 11 && unit.getHealth() > 0L) {
				unit.setFacing((byte)0);
				unit.movingX = false;
			}
		}
	}

	public final void disableInput() {
		game.enabled = false;
	}

	public final void enableInput() {
		game.enabled = true;
	}

	public final void updateMusic() {
		// Group 0 plays track 1, groups 1 and 2 play track 2, and every other group plays track 3.
		int track = mapGroup == 0 ? 1 : (mapGroup != 1 ? (mapGroup != 2 ? 3 : 2) : 2);
		
		if (MusicPlayer.enabled) {
			
			// The track is stopped and restarted looping even if it is already playing. Nothing
			// happens when music is disabled.
			MusicPlayer.stop();
			MusicPlayer.play(track, true);
			
		}
	}

	public final void stopRunning() {
		running = false;
	}

	public final void sendKey(String keyName) {

		int keyCode = 0;

		// Only the first character counts, so keyName must not be empty. Case matters: 'L' and 'l'
		// map to different codes, and an unmatched character sends 0.
		switch (keyName.charAt(0)) {

		case 'U': 

			keyCode = -1;
			break;

		case 'R': 

			keyCode = -4;
			break;

		case 'D': 

			keyCode = -2;
			break;

		case 'L': 

			keyCode = -3;
			break;

		case 'F': 

			keyCode = -5;
			break;

		case 'l': 

			keyCode = -6;
			break;

		case 'r': 

			keyCode = -7;
			break;

		case '0': 

			keyCode = Canvas.KEY_NUM0;
			break;

		case '1': 

			keyCode = Canvas.KEY_NUM1;
			break;

		case '2': 

			keyCode = Canvas.KEY_NUM2;
			break;

		case '3': 

			keyCode = Canvas.KEY_NUM3;
			break;

		case '4': 

			keyCode = Canvas.KEY_NUM4;
			break;

		case '5': 

			keyCode = Canvas.KEY_NUM5;
			break;

		case '6': 

			keyCode = Canvas.KEY_NUM6;
			break;

		case '7': 

			keyCode = Canvas.KEY_NUM7;
			break;

		case '8': 

			keyCode = Canvas.KEY_NUM8;
			break;

		case '9': 

			keyCode = Canvas.KEY_NUM9;
			break;

		case '*': 

			keyCode = Canvas.KEY_STAR;
			break;

		case '#': 

			keyCode = Canvas.KEY_POUND;
			break;

		}

		game.pressKey(keyCode);
	}

}
