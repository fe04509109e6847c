/*
 * The base class of every game screen. It holds the screen size shared by all stages, the soft-key
 * labels and the drawing helpers for labels and buttons. MyLayer keeps one current stage, drives
 * it through the abstract frame, paint, input and event methods, and sets the static
 * canvasControlListener that stages use to reach the canvas.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.Resources;
import util.StringUtils;

/**
 * One screen of the game. MyLayer holds the current stage, runs it every frame and hands it the
 * keys, taps and server events; the stage talks back to the canvas through
 * canvasControlListener.
 */
public abstract class Stage {
    public static final int LEFT_SOFT_KEY = -6;
    public static final int RIGHT_SOFT_KEY = -7;

    /** Padding above and below a row of text. */
    public static int rowDh = 2;
    /** Height of the soft-key bar at the bottom of the screen. */
    public static int softKeyH = StringUtils.FH + 6 + rowDh * 2;

    /**
     * A 240×320 default until MyLayer calls setScreen with the real size.
     */
    private static int width = 240;
    private static int height = 320;

    /** Corner image of the alert box. */
    protected static Image alertCImage;

    /**
     * Set by the MyLayer constructor, so it is null before the canvas exists.
     */
    protected static MyLayer canvasControlListener;

    protected Stage prevStage;

    private String leftKeyName;
    private String rightKeyName;
    private String middleKeyName;

    public Stage(Stage p) {
        prevStage = p;
        // Loaded lazily by the first stage that is constructed, then shared by all stages.
        if (alertCImage == null) {
            alertCImage = Resources.loadImageCode("r/alert_c.hf");
        }
    }

    static void setScreen(int w, int h) {
        width = w;
        height = h;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static int getLeftKey() {
        return LEFT_SOFT_KEY;
    }

    public static int getRightKey() {
        return RIGHT_SOFT_KEY;
    }

    public void setLeftKeyName(String name) {
        leftKeyName = name;
    }

    public String getLeftKeyName() {
        return leftKeyName;
    }

    public void setRightKeyName(String name) {
        rightKeyName = name;
    }

    String getRightKeyName() {
        return rightKeyName;
    }

    public void setMiddleKeyName(String name) {
        middleKeyName = name;
    }

    public String getMiddleKeyName() {
        return middleKeyName;
    }

    /** Draws the soft-key labels that are set into the soft-key bar. */
    public void paintKeyName(Graphics g) {
        g.setFont(StringUtils.font);
        // The labels sit 5 + rowDh px below the top of the bar. For example, with height 320 and
        // softKeyH 26 the y is 320 − 26 + 7 = 301. The middle label starts 4 px right of centre
        // and is left-aligned.
        int y = getHeight() - softKeyH + 5 + rowDh;
        paintOutlined(g, leftKeyName, 4, y, Graphics.LEFT | Graphics.TOP);
        paintOutlined(g, middleKeyName, getWidth() / 2 + 4, y, Graphics.LEFT | Graphics.TOP);
        paintOutlined(g, rightKeyName, getWidth() - 4, y, Graphics.RIGHT | Graphics.TOP);
    }

    private void paintOutlined(Graphics g, String name, int x, int y, int anchor) {
        // A null name draws nothing, which is how an unset label stays hidden. Two black copies at
        // ±1 px behind the white text give it a dark edge on any background.
        if (name != null) {
            g.setColor(0x0);
            g.drawString(name, x + 1, y, anchor);
            g.drawString(name, x - 1, y, anchor);
            g.setColor(0xffffff);
            g.drawString(name, x, y, anchor);
        }
    }

    /** Draws a button background with name centred on it. */
    public void paintBackRect(Graphics g, int x, int y, int w, int h, String name) {
        g.setColor(0x6d1b0f);
        g.fillRect(x, y, w, h);
        g.setColor(0xe59517);
        // The −1 keeps the one-pixel border inside the filled area.
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(StringUtils.font);
        paintOutlined(g, name, x + w / 2, y + 5 + rowDh, Graphics.HCENTER | Graphics.TOP);
    }

    public abstract void StagePaint(Graphics g);

    public abstract void StageRun(int frameTime);

    public abstract void doEvent(int type, Object value);

    public abstract void keyPressed(int key, int gameAction);

    public abstract int pointerPressed(int x, int y);

    public abstract int pointerDragged(int x, int y, int dx, int dy);
}
