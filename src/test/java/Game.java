/*
 * Starts the game server stub over HTTP and the MIDlet in a headless 240x320 device, then reaches
 * into the running game by reflection. layer, stage and alert are read from private fields, key
 * and tap invoke MyLayer's private handlers, and frames drives StageRun and paint by hand. start
 * must run before any other helper, because every helper reads state of the running game.
 */
import com.sun.net.httpserver.HttpServer;

import game.Alert;
import game.MyLayer;
import game.Stage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

import org.microemu.app.Headless;

import server.GameServerStub;

/**
 * Runs the game as the player has it: the stand-in on a free loopback port, and MainMidlet in
 * MicroEmulator's headless device at 240x320, pointed at the stand-in by its settings.
 */
public class Game {
    static final int LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, FIRE = -5;

    static GameServerStub stub;
    static HttpServer http;

    /** Starts the stand-in on data (with its lines changed by edits, "from=>to") and the game. */
    static void start(String settings, String... edits) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/data.txt")), "UTF-8");
        for (String edit : edits) {
            // Each edit replaces every occurrence of the text left of "=>" with the text right of
            // it.
            data = data.replace(edit.split("=>")[0], edit.split("=>")[1]);
        }
        File dataFile = File.createTempFile("data", ".txt");
        Files.write(dataFile.toPath(), data.getBytes("UTF-8"));
        stub = new GameServerStub(dataFile.getPath());
        // Port 0 lets the system pick a free port, which is read back below for Portal-Address.
        http = stub.start(0);
        File jad = File.createTempFile("game", ".jad");
        Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        w.write("MIDlet-1: Game, , main.MainMidlet\nMIDlet-Name: Game\nMIDlet-Vendor: jallano\n"
                + "MIDlet-Version: 1.0.0\nPortal-Address: localhost:"
                + http.getAddress().getPort() + "\n"
                + (settings.contains("Game-Account") ? settings : settings + "Game-Account: player\n"));
        w.close();
        // Loading the MIDlet with the system class loader lets this class read the same static
        // fields that the game sets.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "main.MainMidlet", "--propertiesjad", jad.getPath()});
        // Startup counts as done once the MIDlet, layer and a stage exist and no alert is showing.
        waitFor(() -> MainMidlet.instance != null && layer() != null && stage() != null && alert() == null);
    }

    static MyLayer layer() {
        // canvasControlListener is a static field of Stage, so no object is passed.
        return (MyLayer) get(Stage.class, null, "canvasControlListener");
    }

    static Stage stage() {
        return (Stage) get(MyLayer.class, layer(), "currentStage");
    }

    static Alert alert() {
        return (Alert) get(MyLayer.class, layer(), "alert");
    }

    /** A field of o (or a static one of c when o is null), private or not. */
    static Object get(Class<?> c, Object o, String name) {
        try {
            // The search walks up the superclasses, so inherited fields are found; a name found
            // nowhere gives IllegalArgumentException.
            for (; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object o, String name) {
        return get(o.getClass(), o, name);
    }

    static int getInt(Object o, String name) {
        return ((Integer) get(o, name)).intValue();
    }

    private static void call(String method, Class<?>[] types, Object... args) {
        try {
            Method m = MyLayer.class.getDeclaredMethod(method, types);
            m.setAccessible(true);
            m.invoke(layer(), args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void key(int... codes) {
        for (int code : codes) {
            call("keyPressed", new Class<?>[] {int.class}, code);
        }
    }

    static void tap(int x, int y) {
        call("pointerPressed", new Class<?>[] {int.class, int.class}, x, y);
    }

    static void drag(int x, int y) {
        call("pointerDragged", new Class<?>[] {int.class, int.class}, x, y);
    }

    /** Runs and paints n frames of the canvas, as its loop does, onto an image. */
    static Image frames(int n) {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++) {
            // The stage runs before the alert, both while holding the layer's lock, so the runs
            // cannot interleave with code that locks the layer.
            synchronized (layer()) {
                Stage s = stage();
                if (s != null) {
                    s.StageRun(i);
                }
                if (alert() != null) {
                    alert().StageRun(i);
                }
            }
            // Every frame paints onto the same image, so the result is the last frame drawn over
            // the earlier ones.
            call("paint", new Class<?>[] {Graphics.class}, g);
        }
        return screen;
    }

    static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** The text of the showing alert's paragraph. */
    static String alertText() {
        return alert() == null ? null : ((jallano.item.Paragraph) get(alert(), "paragraph")).getContent();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check) throws Exception {
        // The check is polled every 20 ms for up to 10 seconds, then the wait fails with an
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
