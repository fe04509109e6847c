/*
 * Covers quick creation. With Quick-Create set and an account named, the stage opens in create
 * state 2 and one LEFT sends a type 7 create to /game/1. The second test builds the stage before
 * any server list exists and checks that the list, arriving as event 4, clears the waiting alert
 * and saves the first server's path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jallano.obj.Server;
import jallano.stage.ServerSelectStage;
import jallano.stage.WorldStage;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import util.RmsUtils;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickTest {
    @Test
    public void quickCreateOpensOnCreationAndGoesIntoTheGame() throws Exception {
        Game.start("Quick-Create: true\nGame-Account: newbie\n");
        ServerSelectStage stage = (ServerSelectStage) Game.stage();
        assertEquals(2, Game.getInt(stage, "state"));
        assertEquals("\u7acb\u5373\u521b\u5efa", stage.getLeftKeyName());
        // The preview runs through its skill motions; before the mend it crashed on them.
        Game.frames(150);
        Game.key(Game.LEFT);
        Game.waitFor(() -> Game.stage() instanceof WorldStage);
        // The content splits on `B1! into an empty field, then type, sex and head as
        // GameServerStub.answer reads them; the account is newbie, as named in the start text.
        assertTrue(Game.stub.requests.contains("/game/1 newbie 7 `B1!1`B1!0`B1!01_1`B1!1"));
        assertEquals("侠客8", WorldStage.getMySprite().getName());
    }

    @Test
    public void theQuickStageBuiltBeforeTheListBindsItsFirstServerWhenItComes() {
        // Built with null arguments and true, the stage has no server list yet and shows its
        // waiting alert.
        ServerSelectStage stage = new ServerSelectStage(null, null, null, true);
        Game.layer().setCurrentStage(stage);
        assertEquals("\u83b7\u53d6\u5217\u8868\u4e2d", Game.alertText());
        Game.frames(3);
        Vector servers = new Vector();
        servers.addElement(new Server(3, "朱雀", "localhost:1", "/game/3", 0, 0, ""));
        // Event 4 hands over a one-server list, so /game/3 is the first server and the one whose
        // path is saved.
        stage.doEvent(4, servers);
        assertNull(Game.alert());
        assertEquals("/game/3", RmsUtils.loadConfig().getServerPath());
        Game.frames(3);
    }
}
