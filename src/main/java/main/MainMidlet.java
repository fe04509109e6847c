/*
 * Boots the game once. startApp reads the settings, loads the saved config, shows the canvas,
 * fills the head cache and sets the first stage. It then points the connection at the portal,
 * sends the version as request 4 and starts the canvas loop, in that order.
 */
package main;

import connect.CommunicationManager;

import game.MyLayer;

import jallano.GameLogic;
import jallano.stage.ServerSelectStage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import util.Resources;
import util.RmsUtils;

/**
 * The start. Settings, read from the JAD or manifest: Portal-Address, the address that stands
 * for the portal host (without it the game connects to that host itself); Game-Account, the
 * account when the config holds none; Quick-Create "true" opens role creation on the first
 * server instead of the server list.
 */
public class MainMidlet extends MIDlet {
    public static final String PORTAL_HOST = "login.game.example";
    public static final String PORTAL_PATH = "/game_portal/service?v=hf";

    public static MainMidlet instance;
    public static String version;

    private MyLayer myLayer;

    protected void startApp() {
        // startApp runs again after a pause; an existing layer means startup has already happened,
        // so nothing is rebuilt.
        if (myLayer != null) {
            return;
        }
        instance = this;
        version = getAppProperty("MIDlet-Version");
        String portalAddress = getAppProperty("Portal-Address");
        if (portalAddress != null) {
            CommunicationManager.setHostAddress(PORTAL_HOST, portalAddress);
        }
        GameLogic.config = RmsUtils.loadConfig();
        if (GameLogic.config.getUsername() == null) {
            GameLogic.config.setUsername(getAppProperty("Game-Account"));
        }
        boolean quick = "true".equals(getAppProperty("Quick-Create"));

        myLayer = new MyLayer();
        Display.getDisplay(this).setCurrent(myLayer);
        // The head cache holds every head a new role can take: sex, job, "_" and number.
        for (int i = 0; i < 18; i++) {
            // i runs from 0 to 17: i / 9 gives 0 or 1, i / 3 % 3 + 1 gives 1 to 3, and i % 3 + 1
            // gives 1 to 3. For example, i 14 gives head/12_3.hf and i 0 gives head/01_1.hf.
            String key = "head/" + (i / 9) + (i / 3 % 3 + 1) + "_" + (i % 3 + 1) + ".hf";
            Resources.addRHeadImageCache(key, Resources.zoomImage(Resources.loadImageCode(key)));
        }
        GameLogic gameLogic = new GameLogic(myLayer, quick);
        // With quick create this method sets no stage.
        if (!quick) {
            myLayer.setCurrentStage(new ServerSelectStage(null, null, gameLogic, false));
        }
        CommunicationManager.setServer(PORTAL_HOST, PORTAL_PATH);
        GameLogic.getRequestListener().sendContent(4, version);
        myLayer.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
