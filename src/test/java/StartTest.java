/*
 * Checks what a plain start brings up: the server list and account from the first type 4 answer, a
 * refused create shown as the server's text, and the right soft key ending the game. The tests
 * share one session and run in name order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.Alert;

import jallano.GameLogic;
import jallano.obj.Server;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start("");
    }

    @Test
    public void a_serverListArrivesInTheStage() throws Exception {
        Vector servers = (Vector) Game.get(Game.stage(), "serverV");
        assertEquals(10, servers.size());
        assertEquals("青龙", ((Server) servers.elementAt(0)).getServerName());
        assertEquals(5, ((Server) servers.elementAt(0)).getRoleNum());
        assertEquals("player", GameLogic.config.getUsername());
        // The list request went to the portal path with version 1.0.0 as its content.
        assertTrue(Game.stub.requests.contains("/game_portal/service?v=hf player 4 1.0.0"));
    }

    @Test
    public void b_refusedRequestShowsTheServersTextUntilATap() throws Exception {
        // 白虎 holds two roles at a cap of two: its third slot is empty, but a create is refused.
        Game.key(Game.DOWN, Game.FIRE, Game.KEY_RIGHT, Game.KEY_RIGHT, Game.LEFT, Game.LEFT);
        Game.waitFor(() -> Game.alert() != null && Game.alert().getAlertType() == Alert.MESSAGE);
        assertEquals("每个服务器最多创建2个角色。", Game.alertText());
        Game.tap(10, 10);
        assertNull(Game.alert());
    }

    @Test
    public void c_rightSoftKeyOnTheListEndsTheGame() throws Exception {
        // The first RIGHT goes back to the list and the second ends the game: no stage is left and
        // the layer stops running.
        Game.key(Game.RIGHT, Game.RIGHT);
        assertNull(Game.stage());
        assertFalse((Boolean) Game.get(Game.layer(), "running"));
    }
}
