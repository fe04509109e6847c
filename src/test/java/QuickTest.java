import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jallano.stage.ServerSelectStage;
import jallano.stage.WorldStage;

import org.junit.Test;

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
        assertTrue(Game.stub.requests.contains("/game/1 newbie 7 `B1!1`B1!0`B1!01_1`B1!1"));
        assertEquals("侠客8", WorldStage.getMySprite().getName());
    }
}
