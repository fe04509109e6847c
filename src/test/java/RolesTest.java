/*
 * Walks one server's role panel through a single session. The BeforeClass start opens the list,
 * and FIRE enters the first server's roles. Each test starts from the selection, window, menu and
 * server data the previous test left, so the tests must run in name order, a_ through h_. The
 * helpers read stage fields by name and turn layout fields into tap points. To catch a request in
 * flight, a test locks Game.stub, whose handler does all its work inside synchronized (this).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.Alert;
import game.Stage;

import jallano.GameLogic;
import jallano.item.LevelItem;
import jallano.item.Paragraph;
import jallano.obj.Server;
import jallano.sprite.RoleSprite;
import jallano.stage.WaitStage;
import jallano.stage.WorldStage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import util.RmsUtils;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RolesTest {
    static Stage stage;

    @BeforeClass
    public static void start() throws Exception {
        Game.start("");
        stage = Game.stage();
        Game.key(Game.FIRE);
    }

    static int index() {
        return Game.getInt(stage, "selectRoleIndex");
    }

    static int windowStart() {
        return Game.getInt(stage, "selectRoleStartIndex");
    }

    static String detail() {
        return ((Paragraph) Game.get(stage, "roleParagraph")).getContent();
    }

    /**
     * Looks the roles up afresh through serverV and selectServerIndex, so after a delete or create
     * it returns whatever role array the latest answer left on the selected server; d_ and g_ poll
     * it for that reason.
     */
    static RoleSprite[] roles() {
        return ((Server) ((Vector) Game.get(stage, "serverV")).elementAt(Game.getInt(stage, "selectServerIndex")))
                .getRoleSprite();
    }

    static void tapSlot(int slot) {
        int perRoleW = Game.getInt(stage, "perRoleW");
        // Slots are 2 * perRoleW apart, and the tap lands perRoleW + 3 into the slot, halfway down
        // the role row; e.g. perRoleDX 10 and perRoleW 20 put slot 2 at x 10 + 3 + 20 + 80 = 113.
        // Slots count from the window start, not from role 0.
        Game.tap(Game.getInt(stage, "perRoleDX") + 3 + perRoleW + perRoleW * 2 * slot,
                Game.getInt(stage, "topH") + Game.getInt(stage, "perRoleH") / 2);
    }

    /** Picks entry i of the open role menu by a tap. */
    static void tapMenu(int i) {
        Object menu = Game.get(stage, "menu");
        // The + 5 puts the tap just inside the menu's left edge and inside row i, so menuY 100 and
        // rowH 20 tap entry 1 at y 125.
        Game.tap(Game.getInt(menu, "menuX") + 5, Game.getInt(menu, "menuY") + Game.getInt(menu, "rowH") * i + 5);
    }

    @Test
    public void a_browsePagesThroughFiveRoles() {
        // The detail holds an [l] tag, and the loop checks that the parsed paragraph has at least
        // one LevelItem.
        assertEquals(" [c=ffff00]云中鹤[/c]\n [l]1,12,[/l]\n [c=ffcc00]\u5728[/c]长安城", detail());
        boolean level = false;
        Vector items = (Vector) Game.get(Game.get(stage, "roleParagraph"), "itemVector");
        for (int i = 0; i < items.size(); i++) {
            level |= items.elementAt(i) instanceof LevelItem;
        }
        assertTrue(level);
        // The window shows three of the five roles. Three steps right from role 0 reach role 3 and
        // scroll the window to start at 1 (roles 1 to 3). One more step gives role 4 and start 2,
        // the last full window.
        Game.key(Game.KEY_RIGHT, Game.KEY_RIGHT, Game.KEY_RIGHT);
        assertEquals(3, index());
        assertEquals(1, windowStart());
        assertTrue(detail().contains("花无缺"));
        Game.frames(5);
        Game.key(Game.KEY_RIGHT);
        assertEquals(2, windowStart());
        assertTrue(detail().contains("铁心兰"));
        // Right from the last role wraps to role 0 with the window at 0, and left from role 0
        // wraps to role 4 with the window back at 2.
        Game.key(Game.KEY_RIGHT);
        assertEquals(0, index());
        assertEquals(0, windowStart());
        Game.key(Game.KEY_LEFT);
        assertEquals(4, index());
        assertEquals(2, windowStart());
        // Going left, the window moves only when the selection leaves it: roles 3 and 2 stay
        // inside window 2, and role 1 pulls the start to 1.
        Game.key(Game.KEY_LEFT, Game.KEY_LEFT, Game.KEY_LEFT);
        assertEquals(1, index());
        assertEquals(1, windowStart());
        assertTrue(detail().contains("燕南天"));
        Game.frames(5);
    }

    @Test
    public void b_tapsPickSlotsOfTheWindowAndTheTicker() {
        // The window still starts at 1 from a_, so slot 2 is role 3.
        tapSlot(2);
        assertEquals(3, index());
        assertTrue(detail().contains("花无缺"));
        // A tap on the slot already selected acts as enter, and for this role it brings up the
        // message checked here.
        tapSlot(2);
        assertEquals("该角色已被冻结，暂时无法登录。", Game.alertText());
        Game.tap(1, 1);
        assertNull(Game.alert());
        // This y is 5 pixels below the role row and the info area, which is inside the scrolling
        // notice, and tapping there opens the notice as an alert.
        Game.tap(120, Game.getInt(stage, "topH") + Game.getInt(stage, "perRoleH") + Game.getInt(stage, "infoH") + 5);
        assertTrue(Game.alertText().startsWith("[c=ffff00]青龙[/c]新服开启"));
        Game.key(Game.FIRE);
    }

    @Test
    public void c_roleMenuByKeysAndTaps() {
        // FIRE opens the role menu, and RIGHT closes it while the roles state (1) stays. A tap
        // outside the menu at (1, 1) closes it too.
        Game.key(Game.FIRE);
        assertTrue((Boolean) Game.get(Game.get(stage, "menu"), "active"));
        Game.key(Game.RIGHT);
        assertTrue(!(Boolean) Game.get(Game.get(stage, "menu"), "active"));
        assertEquals(1, Game.getInt(stage, "state"));
        Game.key(Game.FIRE);
        Game.tap(1, 1);
        assertTrue(!(Boolean) Game.get(Game.get(stage, "menu"), "active"));
        // FIRE twice opens the menu and takes its first entry, enter, so role 3 gets its block
        // message again.
        Game.key(Game.FIRE, Game.FIRE);
        assertEquals("该角色已被冻结，暂时无法登录。", Game.alertText());
        Game.key(Game.FIRE);
        // After FIRE dismisses the message, FIRE, DOWN and LEFT pick the second entry, delete,
        // which asks with a type 19 alert. RIGHT declines, and all five roles remain.
        Game.key(Game.FIRE, Game.DOWN, Game.LEFT);
        assertEquals(19, Game.alert().getAlertType());
        Game.key(Game.RIGHT);
        assertNull(Game.alert());
        assertEquals(5, roles().length);
    }

    @Test
    public void d_deleteBelowThirtyAsksThenTheRoleGoes() throws Exception {
        Game.key(Game.FIRE);
        // The delete entry is row 1 of the menu, and the question names 花无缺 because role 3 is
        // still selected.
        tapMenu(1);
        assertTrue(Game.alertText().startsWith("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u4e2a\u89d2\u8272\u4e48\uff1f\n [c=ffff00]花无缺"));
        // The stand-in answers only once the test lets go of it, so the alert is still up.
        synchronized (Game.stub) {
            Game.key(Game.LEFT);
            assertEquals("\u6b63\u5728\u5220\u9664\u89d2\u8272\u4e2d", Game.alertText());
        }
        Game.waitFor(() -> Game.alert() == null);
        // Once the answer is in, the list has lost 花无缺 and the selection falls back to role 0.
        assertEquals(4, roles().length);
        for (RoleSprite r : roles()) {
            assertTrue(!r.getName().equals("花无缺"));
        }
        // The delete went to the portal path as type 90 with server 1 and role id 4, the fields
        // GameServerStub.answer splits on `B1!.
        assertTrue(Game.stub.requests.contains("/game_portal/service?v=hf player 90 1`B1!4`B1!"));
        assertEquals(0, index());
    }

    @Test
    public void e_deleteRefusals() throws Exception {
        // KEY_RIGHT selects role 1, and FIRE, DOWN, FIRE asks to delete it; the level rule refuses
        // with the message checked here.
        Game.key(Game.KEY_RIGHT, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals("\u53ea\u80fd\u5220\u9664\u5c0f\u4e8e30\u7ea7\u7684\u89d2\u8272\uff01", Game.alertText());
        Game.key(Game.FIRE);
        // A delete for role id 999 is sent directly. Server 1 holds no such role, so the answer's
        // flag is false, and the failure alert comes back later, hence the wait.
        GameLogic.getRequestListener().sendContent(90, "1`B1!999`B1!");
        Game.waitFor(() -> "\u5220\u9664\u89d2\u8272\u5931\u8d25".equals(Game.alertText()));
        Game.key(Game.FIRE);
        assertEquals(4, roles().length);
    }

    @Test
    public void f_anEnterTheServerRefusesShowsWhyOverTheRoles() throws Exception {
        // The stand-in drops 云中鹤 after the list arrived; the refused delete left the portal on.
        synchronized (Game.stub) {
            ((List) Game.get(Game.stub, "roles")).remove(0);
        }
        // Role 0 is entered through the menu. WaitStage shows first, then the type 8 answer for
        // the removed role brings the stage back in state 1 with the reason as its alert.
        Game.key(Game.KEY_LEFT, Game.FIRE, Game.FIRE);
        assertTrue(Game.stage() instanceof WaitStage);
        Game.waitFor(() -> Game.stage() == stage && Game.alert() != null);
        assertEquals("该服务器上没有这个角色。", Game.alertText());
        assertEquals(1, Game.getInt(stage, "state"));
        synchronized (Game.stub) {
            // The enter went to game server 1 as type 5 with role id 1 and version 1.0.0. The lock
            // keeps the handler from adding to requests while the stream walks it.
            assertTrue(Game.stub.requests.stream().anyMatch(r -> r.startsWith("/game/1 player 5 1`B1!1.0.0`B1!")));
        }
        Game.key(Game.FIRE);
        assertNull(Game.alert());
        // RIGHT takes the panel back to the server list, where g_ starts.
        Game.key(Game.RIGHT);
    }

    @Test
    public void g_createOnAnEmptySlot() throws Exception {
        // Two DOWNs select the third server, which holds no roles for this account, so FIRE shows
        // an empty slot with its own left-key label.
        Game.key(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("\u521b\u5efa", stage.getLeftKeyName());
        Game.key(Game.LEFT);
        assertEquals(2, Game.getInt(stage, "state"));
        // The left and right keys change the option on the current row, and DOWN moves to the next
        // row, so these keys set type, sex and head in turn, as the three values below show.
        Game.key(Game.KEY_RIGHT, Game.DOWN, Game.KEY_RIGHT, Game.DOWN, Game.KEY_LEFT);
        assertEquals(1, Game.getInt(stage, "roleType"));
        assertEquals(1, Game.getInt(stage, "sex"));
        assertEquals(2, Game.getInt(stage, "head"));
        assertTrue(detail().startsWith("[c=ffff00]法师"));
        // Adding the type row's offset, spacing, key offset, key width and arrow width lands on
        // the arrow that steps the type from 1 to 2.
        int x = Game.getInt(stage, "selectDX") + 4 + Game.getInt(stage, "selectSpace") + Game.getInt(stage, "selectKDX")
                + Game.getInt(stage, "selectKW") + Game.getInt(stage, "arrawDw");
        Game.tap(x, Game.getInt(stage, "topH") + 1 + Game.getInt(stage, "selectDY") + 5);
        assertEquals(2, Game.getInt(stage, "roleType"));
        // Two headSpace steps and one head width past headDX, below the select row and the head
        // names; this tap sets head to 1.
        Game.tap(Game.getInt(stage, "headDX") + 4 + Game.getInt(stage, "headSpace") * 2 + GameLogic.realHeadW + 6 + 5,
                Game.getInt(stage, "topH") + 5 + Game.getInt(stage, "selectH") + Game.getInt(stage, "headNameH") + 10);
        assertEquals(1, Game.getInt(stage, "head"));
        Set<String> motions = new HashSet<String>();
        // Sampling the motion name over 100 frames shows that the preview cycles through at least
        // three motions rather than holding one.
        for (int i = 0; i < 100; i++) {
            Game.frames(1);
            motions.add(((RoleSprite) Game.get(stage, "roleSprite")).currentMotionName());
        }
        assertTrue(motions.size() >= 3);
        synchronized (Game.stub) {
            Game.key(Game.LEFT);
            assertEquals("\u6b63\u5728\u521b\u5efa\u4e2d", Game.alertText());
        }
        // The wait ends when the create answer's list, one role, is on the selected server.
        Game.waitFor(() -> roles() != null && roles().length == 1);
        // The second field here is 3 while roleType is 2, and the path is /game/3, the selected
        // server.
        assertTrue(Game.stub.requests.contains("/game/3 player 7 `B1!3`B1!1`B1!13_2`B1!1"));
        assertTrue(detail().contains("侠客8"));
        assertNull(Game.alert());
        assertEquals("\u8fdb\u5165", stage.getLeftKeyName());
    }

    @Test
    public void h_menuEnterAfterARefusedDeleteGoesToTheRolesServer() throws Exception {
        // A name added to the contact store comes back later as the content of the type 79 request
        // sent after entering.
        RecordStore rs = RecordStore.openRecordStore("contact", true);
        rs.addRecord("小龙女".getBytes("UTF-8"), 0, "小龙女".getBytes("UTF-8").length);
        rs.closeRecordStore();
        // RIGHT leaves the roles, UP twice returns to the first server, FIRE enters it, and
        // KEY_RIGHT, FIRE, DOWN, FIRE asks to delete role 1, which the level rule refuses.
        Game.key(Game.RIGHT, Game.UP, Game.UP, Game.FIRE, Game.KEY_RIGHT, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals("\u53ea\u80fd\u5220\u9664\u5c0f\u4e8e30\u7ea7\u7684\u89d2\u8272\uff01", Game.alertText());
        // FIRE dismisses, and FIRE twice enters through the menu. The sprite and the saved role id
        // are set while WaitStage is still up.
        Game.key(Game.FIRE, Game.FIRE, Game.FIRE);
        assertTrue(Game.stage() instanceof WaitStage);
        assertEquals("燕南天", WorldStage.getMySprite().getName());
        assertEquals(2, RmsUtils.loadConfig().getRoleId());
        Game.waitFor(() -> Game.stage() instanceof WorldStage);
        String enter = "/game/1 player 5 2`B1!1.0.0`B1!";
        int at = 0;
        // Finds the first enter for role id 2. If none was logged, get throws and the test fails.
        while (!Game.stub.requests.get(at).startsWith(enter)) {
            at++;
        }
        // 1502 went with the first enter only.
        assertEquals("[/game/1 player 690 0, /game/1 player 630 0, /game/1 player 1677 1, /game/1 player 79 小龙女]",
                Game.stub.requests.subList(at + 1, at + 5).toString());
        assertNull(Game.alert());
        Game.frames(2);
    }
}
