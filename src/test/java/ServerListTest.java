/*
 * Drives the server list of one session, ten servers, through browsing, dragging, tapping and
 * entering. Each test begins from the selection, window and stage state the previous one left, so
 * they run in name order. rowY gives the middle of a visible row; e.g. topH 20, accountH 16 and
 * rowH 24 put row 2 at 20 + 16 + 8 + 48 + 12 = 104.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.Alert;
import game.Stage;

import jallano.GameLogic;
import jallano.obj.Config;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import util.RmsUtils;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerListTest {
    static Stage stage;

    @BeforeClass
    public static void start() throws Exception {
        Game.start("");
        stage = Game.stage();
    }

    static int selected() {
        return Game.getInt(stage, "selectServerIndex");
    }

    static int top() {
        return Game.getInt(stage, "startIndex");
    }

    /** The y of the middle of visible row i. */
    static int rowY(int i) {
        return Game.getInt(stage, "topH") + Game.getInt(stage, "accountH") + 8
                + Game.getInt(stage, "rowH") * i + Game.getInt(stage, "rowH") / 2;
    }

    @Test
    public void a_browseWrapsAndScrollsTheWindow() {
        // The list must not fit on screen, or the window could never scroll.
        int rows = Game.getInt(stage, "showRowNum");
        assertTrue(rows < 10);
        // UP from server 0 wraps to server 9 and scrolls so that it is the last visible row; with
        // 6 rows the window starts at 4.
        Game.key(Game.UP);
        assertEquals(9, selected());
        assertEquals(10 - rows, top());
        Game.key(Game.DOWN);
        assertEquals(0, selected());
        assertEquals(0, top());
        // Pressing DOWN rows times from 0 selects index rows, one past the first window, so it
        // scrolls by one. The two UPs then stay inside rows 1 to rows and leave it there.
        for (int i = 0; i < rows; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals(rows, selected());
        assertEquals(1, top());
        Game.key(Game.UP);
        Game.key(Game.UP);
        assertEquals(rows - 2, selected());
        assertEquals(1, top());
        Game.frames(2);
    }

    @Test
    public void b_dragScrollsAndTapsSelectThenEnter() {
        Game.tap(120, rowY(2));
        // From the tap point, a 10-pixel drag up leaves the window at 1. Dragging 100 up clamps it
        // at the last window, and 200 down clamps it at 0.
        Game.drag(120, rowY(2) - 10);
        assertEquals(1, top());
        Game.drag(120, rowY(2) - 100);
        assertEquals(10 - Game.getInt(stage, "showRowNum"), top());
        Game.drag(120, rowY(2) + 200);
        assertEquals(0, top());
        // With the window at 0, the first tap on row 2 selects server 2, and a second tap on the
        // selected row enters it (state 1). RIGHT returns to the list.
        Game.tap(120, rowY(2));
        assertEquals(2, selected());
        Game.tap(120, rowY(2));
        assertEquals(1, Game.getInt(stage, "state"));
        Game.key(Game.RIGHT);
        assertEquals(0, Game.getInt(stage, "state"));
    }

    @Test
    public void c_fullServerGivesItsAlertAndStays() {
        // Row 3 is server 3 since the window is at 0. LEFT tries to enter, the full server gets a
        // MESSAGE alert and the list keeps state 0, yet the saved path is /game/3.
        Game.tap(120, rowY(3));
        Game.key(Game.LEFT);
        assertEquals(Alert.MESSAGE, Game.alert().getAlertType());
        assertEquals("\u670d\u52a1\u5668\u4eba\u6570\u5df2\u6ee1\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u670d\u52a1\u5668\u767b\u5f55\u3002", Game.alertText());
        assertEquals(0, Game.getInt(stage, "state"));
        assertEquals("/game/3", RmsUtils.loadConfig().getServerPath());
        Game.key(Game.FIRE);
        assertNull(Game.alert());
    }

    @Test
    public void d_closedServerShowsItsIntroAndStays() {
        // Server 4 is closed, so its intro text is the alert, and the list stays in state 0 once
        // FIRE dismisses it.
        Game.key(Game.DOWN, Game.FIRE);
        assertEquals("[c=ff0000]麒麟[/c]正在维护，预计\n今晚20:00开放。", Game.alertText());
        Game.frames(2);
        Game.key(Game.FIRE);
        assertEquals(0, Game.getInt(stage, "state"));
    }

    @Test
    public void e_enterOpensRolesWithTheTickerAndMovesToTheGameServer() throws Exception {
        // Three UPs from server 4 select server 1, and FIRE opens its roles along with the notice
        // ticker.
        Game.key(Game.UP, Game.UP, Game.UP, Game.FIRE);
        assertEquals(1, Game.getInt(stage, "state"));
        assertEquals("推荐服务器，老玩家回归送[e]100,50[/e]经验，[p]0,500,0,0[/p]药剂。",
                ((jallano.item.Paragraph) Game.get(stage, "noticeParagraph")).getContent());
        int x = Game.getInt(stage, "noticeX");
        Game.frames(3);
        assertTrue(Game.getInt(stage, "noticeX") < x);
        Config saved = RmsUtils.loadConfig();
        // The saved address is the test's own HTTP server, since GameServerStub writes each listed
        // server's address from the request's Host header.
        assertEquals("localhost:" + Game.http.getAddress().getPort(), saved.getServerIp());
        assertEquals("/game/2", saved.getServerPath());
        assertEquals(2, saved.getMyAreaId());
        // The next request goes to that game server.
        GameLogic.getRequestListener().sendContent(1677, "1");
        Game.waitFor(() -> Game.stub.requests.contains("/game/2 player 1677 1"));
        Game.key(Game.RIGHT);
        GameLogic.getRequestListener().sendContent(1677, "2");
        Game.waitFor(() -> Game.stub.requests.contains("/game_portal/service?v=hf player 1677 2"));
    }
}
