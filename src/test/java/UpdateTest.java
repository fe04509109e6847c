import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jallano.GameLogic;

import org.junit.Test;

public class UpdateTest {
    @Test
    public void newerVersionPromptsAndItsConfirmEndsTheGame() throws Exception {
        Game.start("", "version|1.0.0|=>version|1.0.10|");
        assertEquals("1.0.10", GameLogic.updataStr[0]);
        Game.key(Game.FIRE);
        assertEquals(19, Game.alert().getAlertType());
        assertEquals("游戏版本已更新至[c=ffff00]1.0.10[/c],立即更新？\n(当前版本为[c=ffff00]1.0.0[/c])",
                Game.alertText());
        Game.key(Game.RIGHT);
        assertNull(Game.alert());
        assertEquals(0, Game.getInt(Game.stage(), "state"));
        Game.key(Game.LEFT, Game.LEFT);
        Game.waitFor(() -> (Boolean) Game.get(main.MainMidlet.instance, "destroyed"));
    }
}
