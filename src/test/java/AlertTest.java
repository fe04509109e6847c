/*
 * Checks the game's Alert dialogs in a running game that is started once for the class. The test
 * class is the alert listener: soft keys and taps are recorded in heard, and when next is set, the
 * soft-key callback shows that alert from inside itself. Every test works on the one shared layer
 * and ends with no alert showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.Alert;
import game.AlertSoftKeyListener;
import game.MyLayer;

import jallano.GameLogic;
import jallano.sprite.AliveBuildingSprite;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlertTest implements AlertSoftKeyListener {
    static MyLayer layer;
    final List<String> heard = new ArrayList<String>();
    Alert next;

    @BeforeClass
    public static void start() throws Exception {
        Game.start("");
        layer = Game.layer();
    }

    public void alertPointerPressed(int x, int y) {
        heard.add("tap " + x + "," + y);
    }

    public void alertSelect(int type, int selectIndex, Object value) {
    }

    public void alertSoftKeyAction(int alertType, int key, int action) {
        // Each entry reads alert type, key code and action, as in "19 -5 8".
        heard.add(alertType + " " + key + " " + action);
        if (next != null) {
            layer.showAlert(next);
            next = null;
        }
    }

    Alert show(int type) {
        Alert a = new Alert("文字[c=ffff00]提示[/c]", type, this);
        layer.showAlert(a);
        return a;
    }

    @Test
    public void eachTypeDrawsItsBoxAndLabels() {
        int[] types = {0, 1, 2, 9, 10, 11, 12, 19, 20, 25, 27, 28, 71, 72, 73, 80, 81};
        for (int type : types) {
            Alert a = show(type);
            Image screen = Game.frames(2);
            // Two frames let the alert lay out and paint. For every type, the pixel at x 120 on
            // row alertY must be the box colour.
            assertEquals("type " + type, 0x701808, Game.pixel(screen, 120, Game.getInt(a, "alertY")));
        }
        assertEquals("立即更新", show(Alert.UPDATE_CAN_CANCEL).getLeftKeyName());
        assertEquals("取消", Game.get(Game.alert(), "rightKeyName"));
        assertNull(Game.get(show(Alert.UPDATE_NO_CANCEL), "rightKeyName"));
        layer.hideAlert();
    }

    @Test
    public void keysAndTapsGoToTheListenerAndDismissAsLabelled() {
        show(Alert.CHECK_OP);
        Game.key(Game.FIRE);
        Game.tap(3, 4);
        Game.key(Game.LEFT);
        // The tap is recorded between the two key callbacks, and after the three inputs no alert
        // is showing.
        assertEquals("[19 -5 8, tap 3,4, 19 -6 0]", heard.toString());
        assertNull(Game.alert());

        Alert kick = show(Alert.KICK_OUT);
        Game.key(Game.RIGHT);
        // RIGHT leaves the kick-out alert up. LEFT reaches the listener, which shows next from
        // inside the callback, and that exit alert is the one left showing.
        assertSame(kick, Game.alert());
        next = new Alert("下一个", Alert.EXIT, this);
        Game.key(Game.LEFT);
        assertEquals(Alert.EXIT, Game.alert().getAlertType());

        Alert waiting = show(Alert.NET_CONNECT);
        // The connecting alert ignores LEFT, FIRE and taps alike.
        Game.key(Game.LEFT, Game.FIRE);
        Game.tap(5, 5);
        assertSame(waiting, Game.alert());

        show(Alert.MESSAGE);
        Game.key(Game.DOWN);
        assertNull(Game.alert());
        show(Alert.MESSAGE);
        Game.tap(5, 5);
        assertNull(Game.alert());
    }

    @Test
    public void onlyTimedMessagesVanishByThemselves() throws Exception {
        Alert waiting = show(Alert.NET_CONNECT);
        // The connecting alert is still showing after half a second. The short message is still up
        // at 2.5 seconds and gone by 3.5.
        Thread.sleep(500);
        assertSame(waiting, Game.alert());
        Alert shortOne = show(Alert.SHORT_SHOW_MESSAGE);
        Thread.sleep(2500);
        assertSame(shortOne, Game.alert());
        Thread.sleep(1000);
        assertNull(Game.alert());
    }

    @Test
    public void buildingAttackShowsAndRereadsDurability() {
        AliveBuildingSprite tower = new AliveBuildingSprite("箭塔", 500, 800);
        Alert a = new Alert(tower, this);
        layer.showAlert(a);
        assertEquals("正在进攻箭塔中，无法移动。", Game.alertText());
        assertEquals("耐久500/800", Game.get(a, "aliveIntr"));
        assertEquals("取消", Game.get(a, "rightKeyName"));
        tower.setHp(-20);
        ((GameLogic) Game.get(Game.stage(), "gameLogic")).receive(6075, new byte[0]);
        assertEquals("耐久0/800", Game.get(a, "aliveIntr"));
        Game.frames(2);
        Game.key(Game.RIGHT);
        assertNull(Game.alert());
    }

    @Test
    public void playBarsGrowEightAFrameToTheLetterbox() {
        Alert play = new Alert(this);
        for (int i = 0; i < 3; i++) {
            // Each run grows the bars by 8, so three runs give 24. Six runs would give 48, but the
            // bars stop at 40.
            play.StageRun(i);
        }
        assertEquals(24, Game.getInt(play, "playCutY"));
        for (int i = 0; i < 3; i++) {
            play.StageRun(i);
        }
        assertEquals(40, Game.getInt(play, "playCutY"));
        layer.showAlert(play);
        Image screen = Game.frames(1);
        // At 240x320, rows 0 to 39 and rows 280 and below are black, 40 rows each, and the area
        // between them is painted.
        assertEquals(0, Game.pixel(screen, 120, 39));
        assertEquals(0, Game.pixel(screen, 120, 280));
        assertTrue(Game.pixel(screen, 230, 40) != 0);
        layer.hideAlert();
    }
}
