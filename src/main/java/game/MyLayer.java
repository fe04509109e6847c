/*
 * The single full-screen canvas. It owns the current stage and an optional alert, and runs both
 * about ten times a second on its own thread. Frame updates, painting, input and server events all
 * synchronize on the canvas, so they never interleave. Input goes to the alert while one is shown,
 * otherwise to the stage. Server events go to both. Passing a null stage ends the loop and the
 * MIDlet.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * The canvas, the MIDlet's one screen. It holds the current stage and at most one alert, runs
 * both from its own loop and paints the stage with the alert over it. Keys and taps go to the
 * alert while one shows, else to the stage.
 */
public class MyLayer extends Canvas implements Runnable {
    /**
     * Target length of one frame in milliseconds: 100 ms gives about ten frames a second.
     */
    private static final int FRAME_TIME = 100;

    private Stage currentStage;
    private Alert alert;
    private boolean running;
    private int frame;
    private int lastX;
    private int lastY;

    public MyLayer() {
        // Full-screen mode is set before the size is read, so Stage gets the whole screen,
        // soft-key area included.
        setFullScreenMode(true);
        Stage.setScreen(getWidth(), getHeight());
        Stage.canvasControlListener = this;
    }

    /** 1 on screens up to 479 px wide, 2 from 480. */
    public static int getZoom() {
        // Below 240 px wide the division gives 0, and max lifts the result to 1.
        return Math.max(1, Stage.getWidth() / 240);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public synchronized void setCurrentStage(Stage stage) {
        if (stage == null) {
            // Stops the frame loop before destroying the MIDlet, so run exits on its next check.
            running = false;
            MainMidlet.instance.notifyDestroyed();
        }
        currentStage = stage;
    }

    public synchronized Stage getCurrentStage() {
        return currentStage;
    }

    public synchronized void showAlert(Alert a) {
        alert = a;
    }

    public synchronized void hideAlert() {
        alert = null;
    }

    /** Hands a server event to the current stage and to the showing alert. */
    public synchronized void doEvent(int type, Object value) {
        if (currentStage != null) {
            currentStage.doEvent(type, value);
        }
        if (alert != null) {
            alert.doEvent(type, value);
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // Stage and alert advance under the lock, but repaint and serviceRepaints are called
            // after it is released. serviceRepaints waits for paint, and paint needs this lock, so
            // calling it while still holding the lock would stall both threads.
            synchronized (this) {
                frame++;
                if (currentStage != null) {
                    currentStage.StageRun(frame);
                }
                if (alert != null) {
                    alert.StageRun(frame);
                    int type = alert.getAlertType();
                    // Short messages remove themselves once doDisappearMessage reports 2. Other
                    // alert types stay until input or hideAlert removes them.
                    if ((type == Alert.SHORT_SHOW_MESSAGE || type == Alert.SHORT_SHOW_MESSAGE_NOT_KEY
                            || type == Alert.DL_MAP_SHOW_MESSAGE_NOT_KEY) && alert.doDisappearMessage() == 2) {
                        alert = null;
                    }
                }
            }
            repaint();
            serviceRepaints();
            // The frame's own time is taken out of the 100 ms. For example, a 95 ms frame leaves
            // 5, which is raised to the 10 ms minimum so the thread always yields.
            long rest = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good.
                return;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, Stage.getWidth(), Stage.getHeight());
        if (currentStage != null) {
            currentStage.StagePaint(g);
        } else {
            g.setColor(0x0);
            g.fillRect(0, 0, Stage.getWidth(), Stage.getHeight());
        }
        if (alert != null) {
            // The clip is reset because the stage may have narrowed it while painting.
            g.setClip(0, 0, Stage.getWidth(), Stage.getHeight());
            alert.StagePaint(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // soft keys have no game action
        }
        if (alert != null) {
            Alert a = alert;
            a.keyPressed(keyCode, action);
            // After a soft key that the alert labels, it goes unless the listener put up another.
            // MESSAGE has no labels and goes on any key.
            if (alert == a && (a.getAlertType() == Alert.MESSAGE
                    || (keyCode == Stage.getLeftKey() && a.getLeftKeyName() != null)
                    || (keyCode == Stage.getRightKey() && a.getRightKeyName() != null))) {
                alert = null;
            }
        } else if (currentStage != null) {
            currentStage.keyPressed(keyCode, action);
        }
    }

    protected synchronized void pointerPressed(int x, int y) {
        lastX = x;
        lastY = y;
        if (alert != null) {
            // The alert is kept in a local so that one put up by its own listener during the tap
            // is not cleared. A MESSAGE alert goes on any tap.
            Alert a = alert;
            a.pointerPressed(x, y);
            if (alert == a && a.getAlertType() == Alert.MESSAGE) {
                alert = null;
            }
        } else if (currentStage != null) {
            currentStage.pointerPressed(x, y);
        }
    }

    protected synchronized void pointerDragged(int x, int y) {
        // The deltas are measured from the last press or drag point, so the first drag after a
        // press is measured from the press.
        int dx = x - lastX;
        int dy = y - lastY;
        lastX = x;
        lastY = y;
        if (alert != null) {
            alert.pointerDragged(x, y, dx, dy);
        } else if (currentStage != null) {
            currentStage.pointerDragged(x, y, dx, dy);
        }
    }

    protected void sizeChanged(int w, int h) {
        Stage.setScreen(w, h);
    }
}
