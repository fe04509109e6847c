/*
 * Starts with version 1.0.10 in the list answer against the client's 1.0.0 and follows the update
 * prompt: declining leaves the list in state 0, and two LEFT presses then end in the MIDlet being
 * destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jallano.GameLogic;

import org.junit.Test;

public class UpdateTest {
    @Test
    public void newerVersionPromptsAndItsConfirmEndsTheGame() throws Exception {
        Game.start("", "version|1.0.0|=>version|1.0.10|");
        assertEquals("1.0.10", GameLogic.updataStr[0]);
        // FIRE brings up the type 19 prompt that names both versions, and RIGHT declines it.
        Game.key(Game.FIRE);
        assertEquals(19, Game.alert().getAlertType());
        assertEquals("\u6e38\u620f\u7248\u672c\u5df2\u66f4\u65b0\u81f3[c=ffff00]1.0.10[/c],\u7acb\u5373\u66f4\u65b0\uff1f\n(\u5f53\u524d\u7248\u672c\u4e3a[c=ffff00]1.0.0[/c])",
                Game.alertText());
        Game.key(Game.RIGHT);
        assertNull(Game.alert());
        assertEquals(0, Game.getInt(Game.stage(), "state"));
        Game.key(Game.LEFT, Game.LEFT);
        Game.waitFor(() -> (Boolean) Game.get(main.MainMidlet.instance, "destroyed"));
    }
}
