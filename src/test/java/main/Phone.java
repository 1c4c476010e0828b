package main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import app.menu.GameScene;
import game.fight.UiDrawer;

/**
 * Test helper: MicroEmulator's default 176x220 device in this JVM with no display and records
 * kept in memory, the game's canvas, and a user's keys.
 */
public final class Phone {

    /**
     * Key codes as the emulated device sends them. Digit keys are passed as their characters, such
     * as '5'.
     */
    public static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Set by the first boot, so one device and MIDlet serve every test in this JVM.
     */
    private static MainMidlet midlet;

    /** The thread of the game started by newGame. */
    public static Thread gameThread;

    /**
     * Sets up the device, the game canvas and the MIDlet as the game's controller, once.
     */
    public static synchronized MainMidlet boot() {
        if (midlet == null) {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final FontManager fonts = new J2SEFontManager();
            // The display needs the context, and the context returns the display, so an array cell
            // holds it until it exists.
            final DeviceDisplay[] screen = new DeviceDisplay[1];
            EmulatorContext context = new EmulatorContext() {
                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return screen[0]; }
                public FontManager getDeviceFontManager() { return fonts; }
                public java.io.InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            screen[0] = new J2SEDeviceDisplay(context);
            // "--rms memory" keeps records in memory, so nothing saved outlives the JVM.
            new Common(context).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            midlet = new MainMidlet();
            // Resources are found through the MIDlet on every thread, as MicroEmulator finds them.
            MIDletBridge.setCurrentMIDlet(midlet);
            // MIDlet resource lookups use the loader that loaded the tests, so they search the
            // same classpath.
            MIDletResourceLoader.classLoader = Phone.class.getClassLoader();
            GameManager.getInstance().controller = midlet;
            new GameDisplay();
        }
        return midlet;
    }

    /** Presses and releases a key, held for about one frame. */
    public static void tap(int keyCode) {
        hold(keyCode, 80);
        // The pause after the release lets the game see it in a frame before the next key.
        sleep(80);
    }

    public static void hold(int keyCode, long ms) {
        GameManager.getInstance().holdKey(keyCode);
        sleep(ms);
        GameManager.getInstance().releaseKey(keyCode);
    }

    private static GameScene scene() {
        UiDrawer.loadImages();
        GameManager game = GameManager.getInstance();
        // The scene is set as the manager's engine, as starting from the menu does.
        GameScene scene = game.engine = new GameScene(game);
        scene.setMapGroup((byte) 1);
        scene.setMapLevel((byte) 1);
        return scene;
    }

    /**
     * Starts a new game as the main menu does, with the menu's UI images, and waits until the
     * hero stands in map group 1, area 1.
     */
    public static GameScene newGame() {
        GameScene scene = scene();
        gameThread = play(scene::execute);
        waitFor("the hero on the map", () -> scene.getPlayer() != null && scene.getPlayer().getMainTask() != null
                && !scene.getPlayer().airborne && scene.getPlayer().getFacing() == 0 && scene.interactive, 10000);
        return scene;
    }

    /**
     * Builds a new game's scene on this thread, as the main menu does, and plays its first frame,
     * which places the hero in map group 1, area 1; the scene's loop is not started.
     */
    public static GameScene newScene() {
        GameScene scene = scene();
        scene.onShow();
        // Marks the scene running before painting the first frame, which places the hero.
        scene.running = true;
        scene.paintLayer(scene.graphics, 0);
        return scene;
    }

    /**
     * Runs the action while a user taps confirm every 100 ms, which answers the messages it shows.
     */
    public static void confirming(Runnable action) {
        AtomicBoolean done = new AtomicBoolean();
        Thread user = new Thread(() -> {
            // Each tap takes about 160 ms. The thread can finish one last tap after done is set.
            while (!done.get()) {
                tap(FIRE);
            }
        });
        user.start();
        try {
            action.run();
        } finally {
            // Set in finally, so the tapping stops even when the action throws.
            done.set(true);
        }
    }

    /** Makes Rng give these values (each minus its range's minimum) in turn. */
    public static void rolls(int... values) throws Exception {
        // Replaces Rng's static random field. Only nextInt(int) is overridden; it ignores its
        // bound and cycles through the values, so a single value repeats on every call.
        java.lang.reflect.Field field = app.util.Rng.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(null, new java.util.Random() {
            private int next;

            public int nextInt(int bound) {
                return values[next++ % values.length];
            }
        });
    }

    /** Starts a game loop on its own thread, as the MIDlet does. */
    public static Thread play(Runnable loop) {
        Thread thread = new Thread(loop, "game");
        // A daemon thread, so a loop that never ends does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public static void waitFor(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Returns at once when the condition already holds, and otherwise checks every 20 ms until
        // the deadline.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /**
     * The innermost screen whose runLoop the thread is in, such as "ui.menu.MainMenuScreen", or
     * "" when it runs none.
     */
    public static String screen(Thread thread) {
        // A stack trace lists the innermost frame first, so the first runLoop found is the
        // innermost screen.
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getMethodName().equals("runLoop")) {
                return frame.getClassName();
            }
        }
        return "";
    }

    /** True while the thread runs the given method, such as "app.menu.GameScene.runScript". */
    public static boolean runs(Thread thread, String method) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if ((frame.getClassName() + "." + frame.getMethodName()).equals(method)) {
                return true;
            }
        }
        return false;
    }

    public static void waitForScreen(Thread thread, String className, long ms) {
        waitFor(className, () -> screen(thread).equals(className), ms);
    }

    /** Waits for the thread that runs the given method, such as "main.GameManager.startLoading". */
    public static Thread threadRunning(String method, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Scans every live thread's stack again every 20 ms until one runs the method or time
            // runs out.
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : entry.getValue()) {
                    if ((frame.getClassName() + "." + frame.getMethodName()).equals(method)) {
                        return entry.getKey();
                    }
                }
            }
            sleep(20);
        }
        throw new AssertionError("no thread runs " + method);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted wait becomes a test failure.
            throw new AssertionError(e);
        }
    }
}
