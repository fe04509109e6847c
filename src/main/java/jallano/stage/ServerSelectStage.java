/*
 * Runs the screen that comes before entering the game world, in three modes kept in `state`: a
 * server list, three role slots for the chosen server, and a role-creation form. Key, pointer,
 * menu and alert callbacks change `state` and the selection indexes, then call `initTopStr` and
 * `initRoleDetail` to refresh the soft-key labels, title and description text. `StagePaint` draws
 * whichever mode is active, and `StageRun` advances the notice scroll, the blink counter and the
 * slide animation. Network replies reach `doEvent` by type, and entering a role ends in `inGame`,
 * which hands control to a `WaitStage`.
 */
package jallano.stage;

import connect.CommunicationManager;

import game.Alert;
import game.AlertSoftKeyListener;
import game.MyLayer;
import game.Stage;
import game.menu.Menu;
import game.menu.MenuButtonListener;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.MainMidlet;

import jallano.GameLogic;
import jallano.item.Paragraph;
import jallano.obj.Server;
import jallano.sprite.RoleSprite;
import jallano.sprite.SkillSprite;

import util.Resources;
import util.RmsUtils;
import util.StringUtils;

/**
 * Stage for picking a server, picking or deleting a role on it, and creating a role. It is its own
 * alert listener and menu listener, so confirmations and the enter/delete menu report back here.
 */
public class ServerSelectStage extends Stage implements AlertSoftKeyListener,
		MenuButtonListener {

	/**
	 * Current mode, one of the three constants below. `StagePaint`, `StageRun`, `keyPressed`,
	 * `pointerPressed`, `initTopStr` and `initRoleDetail` all branch on it, so it must be set
	 * before those helpers are called.
	 */
	private int state = 0;

	private final int SELECT_SERVER = 0;

	private final int SELECT_ROLE = 1;

	private final int CREAT_ROLE = 2;

	/**
	 * Role index shown before the last move in the role screen. `StagePaint` slides it out while
	 * `doMotion` is set, and `StageRun` resets it to 0 when the slide ends.
	 */
	private int prevSelectRoleIndex;

	/**
	 * Set by `initVector` when the list has more servers than visible rows. The UP-key wrap reads
	 * it to place the last server on the bottom visible row.
	 */
	private boolean isShowServerScrollBar;

	/**
	 * Index into `serverV` of the server drawn in the top visible row. Visible rows cover
	 * `startIndex` up to `startIndex + min(showRowNum, totalRowNum) - 1`.
	 */
	private int startIndex;

	/**
	 * Absolute index into `serverV` of the highlighted server; `getCurrentServer` reads it, so it
	 * also picks the server for the role and creation screens.
	 */
	private int selectServerIndex;

	/**
	 * Absolute index into the current server's role array. It may point past the end of that
	 * array, which means an empty slot; `initTopStr` then offers creation instead of entry.
	 */
	private int selectRoleIndex;

	/**
	 * First role index shown in the three visible slots. It only moves when the server reports
	 * more than three roles, and it resets to 0 on leaving the role screen.
	 */
	private int selectRoleStartIndex;

	/**
	 * Row of the creation form that LEFT and RIGHT change: 0 role type, 1 sex, 2 head. UP and DOWN
	 * cycle it through 0 to 2.
	 */
	private int selectRowIndex;

	/**
	 * Number of servers in `serverV`, refreshed by `initVector` whenever a new list arrives.
	 */
	private int totalRowNum;

	/**
	 * Height of the account strip drawn under the title bar in the server screen.
	 */
	private int accountH;

	/**
	 * Height of the server list area below the account strip, computed in the constructor.
	 */
	private int listH;

	/**
	 * Height of one server row, first a minimum from the font size, then stretched so `showRowNum`
	 * rows fill the list area exactly.
	 */
	private int rowH;

	/**
	 * Number of server rows that fit in the list area; it is also the scroll window size for keys
	 * and drags.
	 */
	private int showRowNum;

	/**
	 * Height of the area under the role slots that holds the selected role's head and description.
	 */
	private int infoH;

	/**
	 * One sixth of the usable width. The three role slots are centred on the first, third and
	 * fifth sixths.
	 */
	private int perRoleW;

	/**
	 * Leftover width after the six `perRoleW` columns, halved so the slot row is centred.
	 */
	private int perRoleDX;

	private Image selectBackImage;

	private Image roleSImage;

	private Image roleImage;

	private Image roleCImage;

	private Image selectBImage;

	private Image serverNewImage;

	private Image serverTuiImage;

	private Image serverStatusImage;

	private Image barImage;

	private int scrollW = 8;

	/**
	 * Role slot band height. The constructor replaces this start value with one chosen by screen
	 * height, plus room for a line of text.
	 */
	private int perRoleH = MyLayer.getZoom() * 90;

	private int dx = 4;

	protected final int dH = 1;

	/**
	 * Height of the title bar: one font line plus padding. Most vertical positions in the stage
	 * are measured from it.
	 */
	protected final int topH = StringUtils.FH + 2 + 8;

	/**
	 * Title text drawn in the bar, set by `initTopStr` for the current mode.
	 */
	protected String topStr;

	private int th = 2;

	/**
	 * X position of the scrolling server notice. It starts at the right edge, and `StageRun` moves
	 * it left.
	 */
	private int noticeX = getWidth();

	/**
	 * In the creation screen, this is the intro text for the chosen role type. In the role screen,
	 * it describes the selected slot; `initRoleDetail` rebuilds it.
	 */
	private Paragraph roleParagraph;

	/**
	 * Description of the previously selected slot, kept only so the slide animation can draw it
	 * moving out.
	 */
	private Paragraph prevRoleParagraph;

	/**
	 * Server intro text scrolled along the bottom of the role screen. It is null when the server
	 * has no intro.
	 */
	private Paragraph noticeParagraph;

	/**
	 * Pixels the notice moves left on each `StageRun` tick.
	 */
	private int scrollSpeed = 4;

	private int roleSpace = 6;

	private Image arrowImage;

	/**
	 * Height of the creation form block holding the type and sex selectors and the preview sprite.
	 */
	private int selectH = MyLayer.getZoom() * 76 + Stage.rowDh * 2;

	/**
	 * Gap between a selector's value box and its arrow images.
	 */
	private int arrawDw = MyLayer.getZoom() * 2 + Stage.rowDh;

	private int headNameH = StringUtils.FH + 4;

	private int headH = MyLayer.getZoom() * 80;

	/**
	 * Height left for the role intro box in the creation screen after the title, form, head label,
	 * head row and soft-key bar.
	 */
	private int intrH = getHeight() - (topH + 5 + selectH + headNameH
			+ headH + softKeyH);

	/**
	 * Eighteen head codes: a first digit 0 or 1, a second digit 1 to 3, and a suffix 1 to 3. This
	 * is the same format as `getHeadImage` plus a head number. In quick mode all of them are
	 * preloaded into the head image cache.
	 */
	private String[] headKeys = { "01_1", "01_2", "01_3", "02_1", "02_2", "02_3",
			"03_1", "03_2", "03_3", "11_1", "11_2", "11_3", "12_1", "12_2",
			"12_3", "13_1", "13_2", "13_3" };

	/**
	 * Pixels the slide animation moves per tick. A slide ends when the next step would pass the
	 * screen width, so it lasts about four ticks.
	 */
	private int perDX = getWidth() / 4;

	private Image defaultImage;

	/**
	 * True while the role description or head list is sliding from the old choice to the new one.
	 */
	private boolean doMotion;

	/**
	 * Ticks elapsed in the current slide, multiplied by `perDX` to give its offset.
	 */
	private int motionCount;

	/**
	 * Slide direction, 1 or -1, set by the input that started it. It is 0 when no slide runs.
	 */
	private int wayType;

	/**
	 * Accumulated drag distance in the server list. Every 10 px scrolls one row.
	 */
	private int pointDy;

	/**
	 * Horizontal offset of the creation preview sprite and its first skill sprite during the
	 * attack motion. It is -30 while casting, except for base type 3, and 0 otherwise.
	 */
	private int spriteDx;

	/**
	 * Tick counter that runs only in the creation screen. It drives the arrow bob and the
	 * quick-mode left-key blink.
	 */
	private int loadIndex;

	/**
	 * Preview character in the creation screen, rebuilt whenever type or sex changes.
	 */
	private RoleSprite roleSprite;

	/**
	 * Skill effect sprites shown with the preview's attack motion; `initSkillSprite` replaces
	 * both.
	 */
	private SkillSprite skillSprite;

	private SkillSprite skillSprite_1;

	private int roleH;

	private int selectDY;

	private int selectKW;

	private int selectW;

	private int selectKDX;

	private int selectSpace;

	private int selectDX;

	/**
	 * Chosen role type, 0 to 2. It is sent and set on the sprite as `roleType + 1`.
	 */
	private int roleType;

	/**
	 * Chosen sex, 0 or 1, toggled by either arrow on the sex row.
	 */
	private int sex;

	/**
	 * Chosen head, 0 to 2. It is sent as head number `head + 1`.
	 */
	private int head;

	private int headSpace;

	private int headDX;

	/**
	 * Paint-call counter for the preview motion cycle. It counts to 20, then resets to 0 and
	 * advances the motion.
	 */
	private int frameState;

	private Menu menu;

	/**
	 * Vector of `Server` entries. `doEvent` type 4 replaces it, and type 90 edits a server's role
	 * array in place.
	 */
	private Vector serverV;

	private GameLogic gameLogic;

	/**
	 * Quick mode starts directly in the creation screen. When the new role list arrives, it enters
	 * the game at once instead of returning to the role screen.
	 */
	private boolean isQuick;

	/**
	 * Builds the stage, then computes all layout sizes from the screen size. In quick mode the
	 * creation state is set up first: `initRoleSprite` must run before `initSkillSprite`, which
	 * reads `roleSprite`. `initServer` there uses server index 0, and only acts when the list
	 * already has an entry.
	 */
	public ServerSelectStage(Stage p, Vector serverV, GameLogic gameLogic,
			boolean isQuick) {
		super(p);

		// Screens taller than 240 px get a 90-unit slot band, smaller ones 74, both scaled by the
		// zoom factor.
		if (getHeight() > 240) {
			perRoleH = MyLayer.getZoom() * 90;
		} else {
			perRoleH = MyLayer.getZoom() * 74;
		}
		perRoleH += StringUtils.FH + 4;

		defaultImage = Resources.zoomImage(Resources
				.loadImageCode("head/default.hf"));

		this.serverV = serverV;
		this.gameLogic = gameLogic;
		this.isQuick = isQuick;
		// The quick setup comes before `initTopStr`, so the title and left key are the creation
		// ones from the first frame.
		if (isQuick) {
			this.state = CREAT_ROLE;
			initRoleSprite();
			initSkillSprite();
			initRoleDetail();
			initServer();
		}
		initTopStr();

		// A null list means the server list has not arrived yet. A waiting alert is shown, and
		// `doEvent` type 4 later hides it and installs the list.
		if (serverV == null) {
			serverV = new Vector(4, 4);
			super.canvasControlListener.showAlert(new Alert(
					"\u83b7\u53d6\u5217\u8868\u4e2d", Alert.NET_CONNECT, this));
		}
		// Vertical layout of the server screen: the title bar, the account strip, the list area,
		// and the soft-key bar at the bottom.
		accountH = StringUtils.FH + 2 + 2 + dH;
		listH = getHeight() - accountH - topH - softKeyH - dH;
		rowH = StringUtils.FH + 6 + 2 + 2 + Stage.rowDh * 2;
		// Fits whole rows into the list area less an 8 px top margin, then widens the rows to
		// share the slack. For example, with `listH` 200 and a first `rowH` of 22: `showRowNum` =
		// 192 / 22 = 8, then `rowH` = 192 / 8 = 24.
		showRowNum = (listH - 8) / rowH;
		rowH = (listH - 8) / showRowNum;

		// Example at width 240: `perRoleW` = 232 / 6 = 38 and `perRoleDX` = (232 - 228) / 2 = 2.
		// The slot centres are then at 44, 120 and 196.
		perRoleW = (getWidth() - 8) / 6;
		perRoleDX = (getWidth() - 8 - perRoleW * 6) / 2;

		// Whatever height remains below the slot band, one text line and the soft-key bar goes to
		// the role detail area.
		infoH = getHeight() - topH - softKeyH - perRoleH - StringUtils.FH
				- Stage.rowDh * 2 - 2;

		selectBackImage = Resources.zoomImage(Resources
				.loadImageCode("r/select_back.hf"));

		roleSImage = Resources.loadImageCode("r/role_s.hf");

		roleCImage = Resources.loadImageCode("r/role_c.hf");

		roleImage = Resources.loadImageCode("r/role.hf");

		selectBImage = Resources.loadImageCode("r/select_b.hf");

		serverNewImage = Resources.loadImageCode("r/s_n.hf");

		serverTuiImage = Resources.loadImageCode("r/s_t.hf");

		serverStatusImage = Resources.zoomImage(Resources
				.loadImageCode("r/s_s.hf"));

		barImage = Resources
				.zoomImage(Resources.loadImageCode("r/bar.hf"));

		arrowImage = Resources.zoomImage(Resources
				.loadImageCode("r/arrow.hf"));

		// Must come after `showRowNum` is known, because `initVector` compares the list length
		// with it to decide on scrolling.
		initVector(serverV);

		roleH = StringUtils.FH + 10;
		// Splits the form height so two selector rows of `roleH` sit between three equal gaps.
		selectDY = (selectH - roleH * 2) / 3;
		// The value box is three wide characters wide plus an edge image on each side. The whole
		// selector adds a label of the same width, two arrows and their gaps.
		selectKW = StringUtils.getFontWidth("啊啊啊") + selectBImage.getWidth() * 2;
		selectW = StringUtils.getFontWidth("啊啊啊") + selectKW + arrowImage.getWidth()
				* 2 + arrawDw * 2;
		selectKDX = StringUtils.getFontWidth("啊啊啊") + arrowImage.getWidth() + arrawDw;
		// The space beside one selector and a 65 px preview area is split into three gaps;
		// `selectDX` centres the rounding remainder.
		selectSpace = (getWidth() - selectW - 65) / 3;
		selectDX = (getWidth() - selectW - 65 - selectSpace * 3) / 2;

		// Three head frames, each `realHeadW + 6` wide, get four equal gaps; `headDX` holds the
		// leftover for centring.
		headSpace = (getWidth() - (GameLogic.realHeadW + 6) * 3) / 4;
		headDX = (getWidth() - (GameLogic.realHeadW + 6) * 3 - headSpace * 4) / 2;

		// Quick mode preloads every head code, zoomed, into the cache that `paintRealHead` reads.
		// Heads in the creation list then show real images instead of the default.
		if (isQuick) {
			for (int i = 0; i < headKeys.length; i++) {
				String key = "head/" + headKeys[i] + ".hf";
				Image image = Resources.loadImageCode(key);
				Resources.addRHeadImageCache(key,
						Resources.zoomImage(image));
			}
		}

		// The menu offers enter and delete for an existing role; it is opened with FIRE or GAME_C
		// only while a middle key name is set.
		menu = new Menu(this);
		menu.append(new String[] { "\u8fdb\u5165", "\u5220\u9664" });
		menu.setToCenter();
	}

	/**
	 * Returns null when `selectServerIndex` is past the end of the list, for example before any
	 * list has arrived.
	 */
	private Server getCurrentServer() {
		return getServer(selectServerIndex);
	}

	/**
	 * Builds the head code prefix from the preview sprite, sex digit then base type digit then
	 * "_". `paintHeadList` appends 1 to 3 to it.
	 */
	private String getHeadImage() {
		return new StringBuffer().append(roleSprite.getSex())
				.append(roleSprite.getBaseRoletype()).append("_").toString();
	}

	/**
	 * Returns the head whose realHeadW-wide span contains the x coordinate tempX, using open
	 * bounds, or -1.
	 */
	private int getSelectHead(int tempX) {
		for (int i = 0; i < 3; i++) {
			// The `+ 4` matches the x offset `StagePaint` passes to `paintHeadList` when no slide
			// runs. Each hit span therefore starts at the left edge of its drawn frame and is
			// `realHeadW` wide.
			if (tempX > headDX + 4 + headSpace
					+ (GameLogic.realHeadW + 6 + headSpace) * i
					&& tempX < headDX + 4
							+ headSpace
							+ (GameLogic.realHeadW + 6 + headSpace)
							* i
							+ GameLogic.realHeadW) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The x coordinate tempX hits a slot within 30 px either side of the slot centre; the
	 * boundaries themselves are excluded. Returns -1 when no slot is hit.
	 */
	private int getSelectIndex(int tempX) {
		// Example at width 240 with `perRoleW` 38 and `perRoleDX` 2: slot 0 is centred at 43, so
		// it is hit for x from 14 to 72. Slot 1 is centred at 119, so it covers 90 to 148.
		for (int i = 0; i < 3; i++) {
			if (tempX > perRoleDX + 3 + perRoleW + perRoleW * 2 * i - 30
					&& tempX < perRoleDX + 3 + perRoleW + perRoleW * 2 * i + 30) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Guards against a missing list or an index past the end. A negative index is not checked
	 * here.
	 */
	private Server getServer(int index) {
		if (serverV == null || index >= serverV.size())
			return null;
		return (Server) serverV.elementAt(index);
	}

	/**
	 * Enters the world with the role at `selectRoleIndex` on the current server, so that role must
	 * exist. It stores the role id in config and queues the login request with role id, client
	 * version and current time joined by "`B1!". It then queues several follow-up requests, and
	 * finally swaps the current stage for a `WaitStage` that starts on the role's map.
	 */
	private void inGame() {
		GameLogic.config.setRoleId(getCurrentServer().getRoleSprite()[selectRoleIndex].getId());
		RmsUtils.saveConfig(GameLogic.config);

		GameLogic.getRequestListener().insertContent(5,
				String.valueOf(getCurrentServer().getRoleSprite()[selectRoleIndex].getId()) + "`B1!" + MainMidlet.version + "`B1!" + System.currentTimeMillis());

		// Runs on the first entry for a stored config only: the flag is saved before the name
		// display setting, so later entries skip this block.
		if (!GameLogic.config.isHasDefaultPersonNumber()) {
			GameLogic.config.setHasDefaultPersonNumber(true);
			RmsUtils.saveConfig(GameLogic.config);

			GameLogic.config.setShowName(3);
			RmsUtils.saveConfig(GameLogic.config);
			GameLogic.getRequestListener().insertContent(1502,
					String.valueOf(10));
		}

		// Requests 690, 630 and 1677 are queued on every entry, after the login request, with
		// fixed values.
		GameLogic.getRequestListener().insertContent(690, String.valueOf(0));

		GameLogic.getRequestListener().insertContent(
				630, String.valueOf(0));
		
		GameLogic.getRequestListener().insertContent(1677, "1");

		// The last contact name is only forwarded when one was stored and it is not empty.
		String lastRoleName = GameLogic.loadLastContact();
		if (lastRoleName != null && !lastRoleName.equals("")) {
			GameLogic.getRequestListener().insertContent(
					79,
					lastRoleName);
		}

		// The world is initialised and the target map set before the stage switch. The role sprite
		// becomes the world's own sprite right after, then map state is cleared.
		WaitStage ws = new WaitStage(gameLogic.initWorld());
		ws.setStartMap(getCurrentServer().getRoleSprite()[selectRoleIndex]
				.getCurrentMapId());
		super.canvasControlListener.hideAlert();
		super.canvasControlListener.setCurrentStage(ws);
		WorldStage.setMySprite(getCurrentServer().getRoleSprite()[selectRoleIndex]);
		GameLogic.clearForChangeMap();
	}

	/**
	 * Rebuilds `roleParagraph` for the current mode. In the role screen it first keeps the old
	 * text in `prevRoleParagraph`, so callers must update `selectRoleIndex` before calling it and
	 * set `doMotion` after, or the slide would show the wrong texts.
	 */
	private void initRoleDetail() {
		if (state == CREAT_ROLE) {
			this.roleParagraph = new Paragraph(getWidth() - 20, Resources
					.getArrayText("roleIntr")[roleType], Paragraph.CENTER, false);
		} else {
			prevRoleParagraph = roleParagraph;

			StringBuffer sb = new StringBuffer();
			// An entry is described only when the role array reaches selectRoleIndex; otherwise
			// the not-created text is shown.
			if (getCurrentServer().getRoleSprite() != null
					&& getCurrentServer().getRoleSprite().length > 0
					&& selectRoleIndex < getCurrentServer()
							.getRoleSprite().length) {
				// The text uses the paragraph markup seen here: colour tags carry a hex RGB value,
				// and `strret` breaks lines. It contains name, role type and level, then the
				// current map name.
				sb.append(" [c=ffff00]");
				sb.append(getCurrentServer().getRoleSprite()[selectRoleIndex]
						.getName());
				sb.append("[/c]").append(StringUtils.strret);
				sb.append(" [l]");
				sb.append(getCurrentServer().getRoleSprite()[selectRoleIndex]
						.getRoletype()).append(",");
				sb.append(getCurrentServer().getRoleSprite()[selectRoleIndex]
						.getLvl()).append(",");
				sb.append("[/l]");
				sb.append(StringUtils.strret).append(" [c=ffcc00]");
				sb.append("\u5728");
				sb.append("[/c]");
				sb.append(getCurrentServer().getRoleSprite()[selectRoleIndex]
						.getCurrentMapName());
			} else {
				sb.append("[c=959595]");
				sb.append("\u672a\u521b\u5efa");
				sb.append("[/c]");
			}

			// The role-screen text is laid out at full width, while the creation intro uses width
			// - 20.
			roleParagraph = new Paragraph(getWidth(), sb.toString(), Paragraph.CENTER, false);
		}
	}

	/**
	 * The sprite uses 1-based role types, so the 0-based `roleType` is shifted by one. Level 0 and
	 * the first action name give the idle preview.
	 */
	private void initRoleSprite() {
		roleSprite = new RoleSprite(21, 38);
		roleSprite.setRoletype(roleType + 1);
		roleSprite.setSex(sex);
		roleSprite.setLvl(0);
		roleSprite.initDefault(GameLogic.actionName[0], true);
	}

	private void initServer() {
		if (getCurrentServer() != null) {
			CommunicationManager.setServer(getCurrentServer().getServerIp(),
					getCurrentServer().getServerPath());
			GameLogic.config.setServerIp(getCurrentServer().getServerIp());
			GameLogic.config.setServerPath(getCurrentServer().getServerPath());
			GameLogic.config.setMyAreaId(getCurrentServer().getServerId());
			RmsUtils.saveConfig(GameLogic.config);
		}
	}

	/**
	 * Base type 3 gets one effect set; every other type gets `commonName[28]` plus a second
	 * effect. That second effect is `commonName[2]` for type 1 or for type 2 with sex 0, and
	 * `commonName[24]` otherwise. Both sprites are replaced with new ones on each call.
	 */
	private void initSkillSprite() {
		if (roleSprite.getBaseRoletype() == 3) {
			skillSprite = new SkillSprite(0, 0, 8);
			skillSprite.setCurrentMotion(GameLogic.attName[0], false);
			skillSprite_1 = new SkillSprite(0, 0, 8);
			skillSprite_1.setCurrentMotion(GameLogic.commonName[29], false);
		} else {
			skillSprite = new SkillSprite(0, 0, 8);
			skillSprite.setCurrentMotion(GameLogic.commonName[28], false);

			String rightSkillName;
			if (roleSprite.getBaseRoletype() == 1
					|| (roleSprite.getBaseRoletype() == 2 && roleSprite
							.getSex() == 0)) {
				rightSkillName = GameLogic.commonName[2];
			} else {
				rightSkillName = GameLogic.commonName[24];
			}
			skillSprite_1 = new SkillSprite(0, 0, 8);
			skillSprite_1.setCurrentMotion(rightSkillName, false);
		}
	}

	/**
	 * Sets the title and soft-key labels for the current mode. `keyPressed` compares the left
	 * label text with the same literals to choose between entering and creating, so these strings
	 * must stay identical to those comparisons.
	 */
	private void initTopStr() {
		if (state == SELECT_SERVER) {

			topStr = "\u9009\u62e9\u670d\u52a1\u5668";
			super.setLeftKeyName("\u8fdb\u5165");
			super.setRightKeyName("\u8fd4\u56de");
			super.setMiddleKeyName(null);
		} else if (state == SELECT_ROLE) {
			topStr = "\u9009\u62e9\u89d2\u8272";
			// A role exists in the selected slot when the array's last index is at least
			// `selectRoleIndex`. Only then are enter and the middle menu key offered.
			if (getCurrentServer().getRoleSprite() != null
					&& getCurrentServer().getRoleSprite().length - 1 >= selectRoleIndex) {
				super.setLeftKeyName("\u8fdb\u5165");
				super.setMiddleKeyName("\u64cd\u4f5c");
			} else {
				super.setLeftKeyName("\u521b\u5efa");
				super.setMiddleKeyName(null);
			}
			super.setRightKeyName("\u8fd4\u56de");
		} else if (state == CREAT_ROLE) {
			topStr = "\u521b\u5efa\u89d2\u8272";
			// In quick mode the left key gets its own label, and the middle key name is left as it
			// was.
			if (isQuick) {
				super.setLeftKeyName("\u7acb\u5373\u521b\u5efa");
			} else {
				super.setLeftKeyName("\u521b\u5efa");
				super.setMiddleKeyName(null);
			}
			super.setRightKeyName("\u8fd4\u56de");
		}
	}

	/**
	 * Installs the list, substituting an empty vector for null so `size()` and `elementAt` can be
	 * used.
	 */
	private void initVector(Vector serverV) {
		this.serverV = serverV;
		if (this.serverV == null) {
			this.serverV = new Vector(4, 4);
		}
		totalRowNum = this.serverV.size();

		if (totalRowNum > showRowNum) {
			isShowServerScrollBar = true;
		}
	}

	private void paintHeadList(Graphics g, int dx, int dy, String current) {
		for (int i = 0; i < 3; i++) {
			// The chosen head is drawn with the bright frame and the other two with the dim one;
			// each gets code prefix + 1, 2 or 3.
			if (head == i) {
				paintRealHead(
						g,
						headDX + headSpace
								+ (GameLogic.realHeadW + 6 + headSpace) * i
								+ dx, dy + 5, current + (i + 1), true, false);
			} else {
				paintRealHead(
						g,
						headDX + headSpace
								+ (GameLogic.realHeadW + 6 + headSpace) * i
								+ dx, dy + 5, current + (i + 1), false, false);
			}
		}
	}

	/**
	 * Draws one head frame with its top-left at `(dx, dy)` and the head image inset by 3 px. With
	 * `isShow` the frame is the bright style with four corner pieces; otherwise it is the dim
	 * style. `isMonster` picks the other corner image for the bright style.
	 */
	private void paintRealHead(Graphics g, int dx, int dy, String code,
			boolean isShow, boolean isMonster) {
		// One corner image is reused for all four corners: drawn plain, then mirrored,
		// mirrored-rotated and rotated 180 degrees and anchored to the matching corner.
		String name = isMonster ? "r/role_bz_s.hf" : "r/role_b_s.hf";
		if (isShow) {
			g.drawImage(Resources.getMapStageImage(name, true),
					dx + 3, dy + 3, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Resources.getMapStageImage(name, true), 0, 0, Resources
					.getMapStageImage(name, true)
					.getWidth(), Resources.getMapStageImage(
					name, true).getHeight(),
					Sprite.TRANS_MIRROR, GameLogic.realHeadW + 3 + dx - 1,
					dy + 3, Graphics.RIGHT | Graphics.TOP);
			g.drawRegion(Resources.getMapStageImage(name, true), 0, 0, Resources
					.getMapStageImage(name, true)
					.getWidth(), Resources.getMapStageImage(
					name, true).getHeight(),
					Sprite.TRANS_MIRROR_ROT180, dx + 3, dy + 3
							+ GameLogic.realHeadH - 1, Graphics.LEFT
							| Graphics.BOTTOM);
			g.drawRegion(Resources.getMapStageImage(name, true), 0, 0, Resources
					.getMapStageImage(name, true)
					.getWidth(), Resources.getMapStageImage(
					name, true).getHeight(),
					Sprite.TRANS_ROT180, GameLogic.realHeadW + 3 + dx - 1, dy
							+ 3 + GameLogic.realHeadH - 1, Graphics.RIGHT
							| Graphics.BOTTOM);

			// Falls back to `defaultImage` when no code is given or the code is not in the head
			// cache.
			if (code != null
					&& Resources.getResources().getRHeadImage(code) != null) {
				g.drawImage(Resources.getResources().getRHeadImage(code),
						dx + 3, dy + 3, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(defaultImage, dx + 3, dy + 3, Graphics.TOP
						| Graphics.LEFT);
			}

			// Each frame edge is built from several 1 px lines in different colours, stepping
			// inward. The straight edges stop 8 px short of the corners, where the corner images
			// sit.
			g.setColor(0x0);
			g.drawLine(dx + 8, dy + 0, GameLogic.realHeadW + 6 - 9 + dx, dy + 0);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH - 1,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH - 1);
			g.drawLine(dx + 0, dy + 8, dx + 0, dy + 6 + GameLogic.realHeadH - 9);
			g.drawLine(GameLogic.realHeadW + 6 - 1 + dx, dy + 8,
					GameLogic.realHeadW + 6 - 1 + dx, dy + 6
							+ GameLogic.realHeadH - 9);

			g.setColor(0xf9ed9b);
			g.drawLine(dx + 8, dy + 1, GameLogic.realHeadW + 6 - 9 + dx, dy + 1);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH - 2,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH - 2);
			g.drawLine(dx + 1, dy + 8, dx + 1, dy + 6 + GameLogic.realHeadH - 9);
			g.drawLine(GameLogic.realHeadW + 6 - 2 + dx, dy + 8,
					GameLogic.realHeadW + 6 - 2 + dx, dy + 6
							+ GameLogic.realHeadH - 9);

			g.setColor(0x651a01);
			g.drawLine(dx + 8, dy + 2, GameLogic.realHeadW + 6 - 9 + dx, dy + 2);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH - 3,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH - 3);
			g.drawLine(dx + 2, dy + 8, dx + 2, dy + 6 + GameLogic.realHeadH - 9);
			g.drawLine(GameLogic.realHeadW + 6 - 3 + dx, dy + 8,
					GameLogic.realHeadW + 6 - 3 + dx, dy + 6
							+ GameLogic.realHeadH - 9);

			g.setColor(0x1b0572);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH, GameLogic.realHeadW
					+ 6 - 9 + dx, dy + 6 + GameLogic.realHeadH);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH + 1,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH + 1);
			g.setColor(0xffa436);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH + 2,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH + 2);
			g.setColor(0x0);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH + 3,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH + 3);

			g.drawImage(Resources.getMapStageImage("r/role_s_b.hf"),
					((GameLogic.realHeadW + 6) / 2 + dx),
					dy + 6 + GameLogic.realHeadH, Graphics.TOP
							| Graphics.RIGHT);

			g.drawRegion(Resources.getMapStageImage("r/role_s_b.hf"), 0, 0,
					Resources.getMapStageImage("r/role_s_b.hf").getWidth(),
					Resources.getMapStageImage("r/role_s_b.hf").getHeight(),
					Sprite.TRANS_MIRROR, ((GameLogic.realHeadW + 6) / 2 + dx), dy
					+ 6 + GameLogic.realHeadH, Graphics.TOP
					| Graphics.LEFT);

			g.drawImage(Resources.getMapStageImage("r/role_e.hf"), dx + 0,
					dy + 6 + GameLogic.realHeadH - 4, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Resources.getMapStageImage("r/role_e.hf"), 0, 0,
					Resources.getMapStageImage("r/role_e.hf").getWidth(),
					Resources.getMapStageImage("r/role_e.hf").getHeight(),
					Sprite.TRANS_MIRROR, GameLogic.realHeadW + 6 + dx, dy + 6
					+ GameLogic.realHeadH - 4, Graphics.RIGHT
					| Graphics.TOP);

			g.drawImage(Resources.getMapStageImage("r/role_r.hf"), dx + 0,
					dy + 0, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Resources.getMapStageImage("r/role_r.hf"), 0, 0,
					Resources.getMapStageImage("r/role_r.hf").getWidth(),
					Resources.getMapStageImage("r/role_r.hf").getHeight(),
					Sprite.TRANS_MIRROR, GameLogic.realHeadW + 6
					+ dx, dy + 0, Graphics.RIGHT | Graphics.TOP);

			g.drawRegion(Resources.getMapStageImage("r/role_r.hf"), 0, 0,
					Resources.getMapStageImage("r/role_r.hf").getWidth(),
					Resources.getMapStageImage("r/role_r.hf").getHeight(),
					Sprite.TRANS_MIRROR_ROT180, dx + 0, GameLogic.realHeadH
					+ (dy + 6), Graphics.LEFT | Graphics.BOTTOM);
			g.drawRegion(Resources.getMapStageImage("r/role_r.hf"), 0, 0,
					Resources.getMapStageImage("r/role_r.hf").getWidth(),
					Resources.getMapStageImage("r/role_r.hf").getHeight(),
					Sprite.TRANS_ROT180,
					GameLogic.realHeadW + 6 + dx, GameLogic.realHeadH + (dy + 6), Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			g.setColor(0x73260e);
			g.fillRect(dx + 3, dy + 3, GameLogic.realHeadW, GameLogic.realHeadH);

			if (code != null
					&& Resources.getResources().getRHeadImage(code) != null) {
				g.drawImage(Resources.getResources().getRHeadImage(code),
						dx + 3, dy + 3, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(defaultImage, dx + 3, dy + 3, Graphics.TOP
						| Graphics.LEFT);
			}

			g.setColor(0x0);
			g.drawLine(dx + 8, dy + 0, GameLogic.realHeadW + 6 - 9 + dx, dy + 0);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH - 1,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH - 1);
			g.drawLine(dx + 0, dy + 8, dx + 0, dy + 6 + GameLogic.realHeadH - 9);
			g.drawLine(GameLogic.realHeadW + 6 - 1 + dx, dy + 8,
					GameLogic.realHeadW + 6 - 1 + dx, dy + 6
							+ GameLogic.realHeadH - 9);

			g.setColor(0x964d04);
			g.drawLine(dx + 8, dy + 1, GameLogic.realHeadW + 6 - 9 + dx, dy + 1);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH - 2,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH - 2);
			g.drawLine(dx + 1, dy + 8, dx + 1, dy + 6 + GameLogic.realHeadH - 9);
			g.drawLine(GameLogic.realHeadW + 6 - 2 + dx, dy + 8,
					GameLogic.realHeadW + 6 - 2 + dx, dy + 6
							+ GameLogic.realHeadH - 9);

			g.setColor(0x3b0000);
			g.drawLine(dx + 8, dy + 2, GameLogic.realHeadW + 6 - 9 + dx, dy + 2);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH - 3,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH - 3);
			g.drawLine(dx + 2, dy + 8, dx + 2, dy + 6 + GameLogic.realHeadH - 9);
			g.drawLine(GameLogic.realHeadW + 6 - 3 + dx, dy + 8,
					GameLogic.realHeadW + 6 - 3 + dx, dy + 6
							+ GameLogic.realHeadH - 9);

			g.setColor(0x3f1f14);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH, GameLogic.realHeadW
					+ 6 - 9 + dx, dy + 6 + GameLogic.realHeadH);
			g.setColor(0x0);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH + 1,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH + 1);
			g.setColor(0x783e04);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH + 2,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH + 2);
			g.setColor(0x0);
			g.drawLine(dx + 8, dy + 6 + GameLogic.realHeadH + 3,
					GameLogic.realHeadW + 6 - 9 + dx, dy + 6
							+ GameLogic.realHeadH + 3);

			g.drawImage(Resources.getMapStageImage("r/role_e_un.hf"), dx + 0,
					dy + 6 + GameLogic.realHeadH - 4, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Resources.getMapStageImage("r/role_e_un.hf"), 0, 0,
					Resources.getMapStageImage("r/role_e_un.hf").getWidth(),
					Resources.getMapStageImage("r/role_e_un.hf").getHeight(),
					Sprite.TRANS_MIRROR, GameLogic.realHeadW + 6 + dx, dy + 6
					+ GameLogic.realHeadH - 4, Graphics.RIGHT
					| Graphics.TOP);

			g.drawImage(Resources.getMapStageImage("r/role_r_un.hf"), dx + 0,
					dy + 0, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Resources.getMapStageImage("r/role_r_un.hf"), 0, 0,
					Resources.getMapStageImage("r/role_r_un.hf").getWidth(),
					Resources.getMapStageImage("r/role_r_un.hf").getHeight(),
					Sprite.TRANS_MIRROR, GameLogic.realHeadW + 6
					+ dx, dy + 0, Graphics.RIGHT | Graphics.TOP);

			g.drawRegion(Resources.getMapStageImage("r/role_r_un.hf"), 0, 0,
					Resources.getMapStageImage("r/role_r_un.hf").getWidth(),
					Resources.getMapStageImage("r/role_r_un.hf").getHeight(),
					Sprite.TRANS_MIRROR_ROT180, dx + 0, GameLogic.realHeadH
					+ (dy + 6), Graphics.LEFT | Graphics.BOTTOM);
			g.drawRegion(Resources.getMapStageImage("r/role_r_un.hf"), 0, 0,
					Resources.getMapStageImage("r/role_r_un.hf").getWidth(),
					Resources.getMapStageImage("r/role_r_un.hf").getHeight(),
					Sprite.TRANS_ROT180,
					GameLogic.realHeadW + 6 + dx, GameLogic.realHeadH + (dy + 6), Graphics.RIGHT | Graphics.BOTTOM);

			g.drawImage(Resources.getMapStageImage("r/role_k_un.hf"), dx - 1,
					dy + 7, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Resources.getMapStageImage("r/role_k_un.hf"), 0, 0,
					Resources.getMapStageImage("r/role_k_un.hf").getWidth(),
					Resources.getMapStageImage("r/role_k_un.hf").getHeight(),
					Sprite.TRANS_MIRROR,
					GameLogic.realHeadW + 6 + 1 + dx, dy + 7, Graphics.RIGHT
							| Graphics.TOP);
		}

	}

	private void paintRoleIntr(Graphics g, int tempX, int tempY, int index,
			Paragraph p) {
		// Draws the role's head when the array has an entry at `index`, and an empty dim frame
		// otherwise. Role types above 10 use the other corner style.
		if (getCurrentServer().getRoleSprite() != null
				&& getCurrentServer().getRoleSprite().length > index) {
			paintRealHead(
					g,
					tempX,
					tempY,
					getCurrentServer().getRoleSprite()[index].getRealHeadId(),
					true, getCurrentServer().getRoleSprite()[index]
							.getRoletype() > 10);
		} else {
			paintRealHead(g, tempX, tempY, null, false, false);
		}
		// The description goes right of the head frame plus `roleSpace`, centred vertically in a
		// 70 px band.
		p.itemPaint(g, GameLogic.realHeadW + 6 + roleSpace + tempX,
				(70 - p.getItemHeight()) / 2 + tempY, false);
	}

	/**
	 * Paints the creation preview and advances its demo loop once every 21 calls. The loop runs
	 * from idle, to idle with the horse flag 1, to `actionName[1]`, back to horse 0, then to
	 * `actionName[4]`. `actionName[4]` turns into `actionName[2]` on an even `frameState`, and
	 * `actionName[2]` ends at `frameState` 6, back to idle with fresh skill sprites.
	 */
	private void paintRoleSprite(Graphics g) {
		frameState++;
		// `actionName[2]` or `actionName[4]` still active at the switch point are cut short back
		// to idle with the horse flag cleared.
		if (frameState > 20) {
			frameState = 0;

			if (roleSprite.currentMotionName().equals(GameLogic.actionName[0])) {
				if (roleSprite.getHorse() == 0) {
					roleSprite.setHorse(1);
					roleSprite.setCurrentMotion(GameLogic.actionName[0], true);
				} else {
					roleSprite.setCurrentMotion(GameLogic.actionName[1], true);
				}
			} else if (roleSprite.currentMotionName().equals(
					GameLogic.actionName[1])) {
				if (roleSprite.getHorse() == 0) {
					roleSprite.setCurrentMotion(GameLogic.actionName[4], true);
				} else {
					roleSprite.setHorse(0);
					roleSprite.setCurrentMotion(GameLogic.actionName[1], true);
				}
			} else if (roleSprite.currentMotionName().equals(
					GameLogic.actionName[2])
					|| roleSprite.currentMotionName().equals(
							GameLogic.actionName[4])) {
				roleSprite.setHorse(0);
				roleSprite.setCurrentMotion(GameLogic.actionName[0], true);
			}
		}

		// The shadow and the sprite share one anchor right of the selectors, shifted by `spriteDx`
		// during the cast.
		g.drawImage(Resources.getMapStageImage("r/shadow.hf"),
				selectDX + 4 + selectSpace + selectW + selectSpace + 53
						+ spriteDx, topH + 1 + 38 + 21 - 4 + Stage.rowDh * 3
						/ 2, Graphics.HCENTER | Graphics.VCENTER);

		roleSprite.paint(
				g,
				selectDX + 4 + selectSpace + selectW + selectSpace + 53
						+ spriteDx, topH + 1 + 38 + 21 - 4 + Stage.rowDh * 3
						/ 2, 0);
		roleSprite.nextFrame();

		// Because `frameState` is 0 right after the switch, a change to `actionName[4]` there
		// becomes `actionName[2]` in the same call.
		if (roleSprite.currentMotionName().equals(GameLogic.actionName[4])
				&& frameState % 2 == 0) {
			if (roleSprite.getBaseRoletype() != 3) {
				spriteDx = -30;
			}
			roleSprite.setCurrentMotion(GameLogic.actionName[2], true);
		} else if (roleSprite.currentMotionName().equals(
				GameLogic.actionName[2])
				&& frameState % 6 == 0) {
			roleSprite.setCurrentMotion(GameLogic.actionName[0], true);
			initSkillSprite();
			spriteDx = 0;
		}

		// For base type 3, both effects are drawn at a fixed point 40 px left of the sprite
		// anchor, ignoring `spriteDx`. Other types draw the first effect with the sprite and add
		// the second only during `actionName[2]`.
		if (roleSprite.currentMotionName().equals(GameLogic.actionName[2])
				&& roleSprite.getBaseRoletype() == 3) {
			skillSprite.paint(
					g,
					selectDX + 4 + selectSpace + selectW + selectSpace + 53
							- 40,
					topH + 1 + 38 + 21 - 4 + Stage.rowDh * 3 / 2, 0);
			skillSprite.nextFrame();

			skillSprite_1.paint(g, selectDX + 4 + selectSpace + selectW
					+ selectSpace + 53 - 40, topH + 1 + 38 + 21 - 4 + Stage.rowDh * 3
					/ 2, 0);
			skillSprite_1.nextFrame();
		} else if (roleSprite.currentMotionName().equals(
				GameLogic.actionName[4])
				|| roleSprite.currentMotionName().equals(
						GameLogic.actionName[2])) {
			skillSprite.paint(
					g,
					selectDX + 4 + selectSpace + selectW + selectSpace + 53
							+ spriteDx, topH + 1 + 38 + 21 - 4 + Stage.rowDh * 3
							/ 2, 0);
			skillSprite.nextFrame();

			if (roleSprite.currentMotionName().equals(GameLogic.actionName[2])) {
				skillSprite_1.paint(g, selectDX + 4 + selectSpace + selectW
						+ selectSpace + 53 + spriteDx - 30, topH + 1 + 38 + 21 - 4
						+ Stage.rowDh * 3 / 2 - 10, 2);
				skillSprite_1.nextFrame();
			}
		}
	}

	/**
	 * Maps a y position to a visible row number, with the row borders excluded and x ignored. The
	 * caller adds `startIndex` to get the server index.
	 */
	private int pointIndex(int tempX, int tempY) {
		for (int i = 0; i < Math.min(showRowNum, totalRowNum); i++) {
			if (tempY > topH + accountH + 8 + rowH * i
					&& tempY < topH + accountH + 8 + rowH * (i + 1)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void StagePaint(Graphics g) {

		// Paint order: clear, title bar, the body for the current mode, soft keys, and finally the
		// menu overlay so it covers everything else.
		g.setFont(StringUtils.font);
		g.setColor(0x0);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(0x721600);
		g.fillRect(0, 0, getWidth(), topH - 4);

		// The title bar gradient is `barImage` drawn on every pixel row, once left of centre and
		// once mirrored to the right.
		for (int i = 0; i < topH - 4; i++) {

			g.drawImage(barImage, getWidth() / 2, i, Graphics.RIGHT
					| Graphics.TOP);

			g.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage
					.getHeight(), Sprite.TRANS_MIRROR, getWidth() / 2, i,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x0086bd);
		g.drawLine(0, topH, getWidth(), topH);
		g.setColor(0x671f19);
		g.drawLine(0, topH - 4, getWidth(), topH - 4);
		g.setColor(0xfdfd71);
		g.drawLine(0, topH - 3, getWidth(), topH - 3);
		g.setColor(0xde841d);
		g.drawLine(0, topH - 2, getWidth(), topH - 2);
		g.setColor(0x671f19);
		g.drawLine(0, topH - 1, getWidth(), topH - 1);

		g.setColor(0x660000);
		// Four copies offset by 1 px in a dark colour form an outline before the title is drawn on
		// top in yellow; the account line uses the same trick.
		g.drawString(topStr, (getWidth() >> 1) + 1, 5,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(topStr, (getWidth() >> 1) - 1, 5,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(topStr, getWidth() >> 1, 4, Graphics.HCENTER | Graphics.TOP);
		g.drawString(topStr, getWidth() >> 1, 6, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0xffe400);
		g.drawString(topStr, getWidth() >> 1, 5,
				Graphics.HCENTER | Graphics.TOP);

		if (state == SELECT_SERVER) {
			g.setColor(0xa76638);
			g.drawRect(0, topH + 1, getWidth() - 1, accountH - 2);

			g.setColor(0xc48e54);
			g.fillRect(1, topH + 2, getWidth() - 2, accountH - 3);

			g.setColor(0x0);
			g.drawString("\u5e10\u53f7\uff1a" + GameLogic.config.getUsername(), 23, topH + 1 + 2,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5e10\u53f7\uff1a" + GameLogic.config.getUsername(), 21, topH + 1 + 2,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5e10\u53f7\uff1a" + GameLogic.config.getUsername(), 22, topH + 1 + 2 + 1,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("\u5e10\u53f7\uff1a" + GameLogic.config.getUsername(), 22, topH + 1 + 2 - 1,
					Graphics.LEFT | Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString("\u5e10\u53f7\uff1a" + GameLogic.config.getUsername(), 22, topH + 1 + 2,
					Graphics.LEFT | Graphics.TOP);

			g.setColor(0x3f1f14);
			g.fillRect(0, topH + accountH, getWidth(), listH);
			// The loop runs over at most the visible rows, and fewer when the list is shorter, so
			// `getServer` is never asked for a row past the end.
			for (int i = 0; i < Math.min(showRowNum, totalRowNum); i++) {

				g.setColor(0xde671d);
				g
						.drawLine(0, topH + accountH + 8 + rowH * i + 1, 0,
								topH + accountH + 8 + rowH * i + 1 + rowH - 3);
				g.drawLine(getWidth() - 1, topH + accountH + 8 + rowH * i + 1,
						getWidth() - 1, topH + accountH + 8 + rowH * i + 1
								+ rowH - 3);
				g.setColor(0xe59517);
				g.drawRect(1, topH + accountH + 8 + rowH * i + 1, getWidth() - 3,
						rowH - 3);
				g.setColor(0x410008);
				g.drawRect(2, topH + accountH + 8 + rowH * i + 2, getWidth() - 5,
						rowH - 5);
				g.setColor(0x6d1b0f);
				g.fillRect(3, topH + accountH + 8 + rowH * i + 3, getWidth() - 6,
						rowH - 6);

				g.drawLine(3, topH + accountH + 8 + rowH * i + 3, getWidth()
						- 7, topH + accountH + 8 + rowH * i + 3);
				g.setColor(0x0086bd);
				g.drawLine(3, topH + accountH + 8 + rowH * i + 3, getWidth()
						- 4, topH + accountH + 8 + rowH * i + 3);

				g.setColor(0xdf2700);
				g.fillRect(3, topH + accountH + 8 + rowH * i + 4, getWidth()
						- 6, rowH - 8);

				for (int j = 0; j < rowH - 8; j++) {
					g.drawRegion(barImage, 0, 0, selectBackImage.getWidth(),
							selectBackImage.getHeight(), Sprite.TRANS_MIRROR,
							getWidth() / 2, topH + accountH + 8 + rowH * i + 4
									+ j, Graphics.TOP | Graphics.RIGHT);

					g.drawImage(barImage, getWidth() / 2, topH + accountH + 8
							+ rowH * i + 4 + j, Graphics.LEFT | Graphics.TOP);
				}
				g.setColor(0x0086bd);
				g.drawLine(3, topH + accountH + 8 + rowH * i + rowH - 4,
						getWidth() - 4, topH + accountH + 8 + rowH * i + rowH
								- 4);

				// Rows other than the selected one get a dimming block, and their text is a darker
				// yellow.
				if (startIndex + i != selectServerIndex) {
					Resources.drawBlock(g, 0, topH + accountH + 8 + rowH * i + 1,
							getWidth(), rowH - 1, "unselect_on");
				}

				if (startIndex + i == selectServerIndex) {
					g.setColor(0xffff00);
				} else {
					g.setColor(0xcaca00);
				}

				// Servers that report roles show their count in brackets, e.g. a server with 2
				// roles shows its name followed by "(2)".
				String showServerName = getServer(
						startIndex + i).getServerName();
				if (getServer(startIndex + i).getRoleSprite() != null
						&& getServer(startIndex + i).getRoleSprite().length != 0) {
					showServerName = new StringBuffer().append(
							getServer(startIndex + i).getServerName()).append(
							"(").append(
							getServer(startIndex + i).getRoleSprite().length)
							.append(")").toString();
				}

				g.drawString(showServerName, getWidth() / 2, topH + accountH
						+ 8 + rowH * i + 5 + Stage.rowDh, Graphics.HCENTER
						| Graphics.TOP);

				// Status 4 and status 3 each put their own badge left of the name; other values
				// draw none.
				if (getServer(startIndex + i).getState() == 4) {
					g.drawImage(serverNewImage, getWidth() / 2 - StringUtils.CFW * 4,
							topH + accountH + 8 + rowH * i + rowH / 2,
							Graphics.RIGHT | Graphics.VCENTER);
				} else if (getServer(startIndex + i).getState() == 3) {
					g
							.drawImage(serverTuiImage, getWidth() / 2 - StringUtils.CFW * 4,
									topH + accountH + 8 + rowH * i + rowH / 2,
									Graphics.RIGHT | Graphics.VCENTER);
				}

				// `getState2` picks a quarter of the status image: 1 the second quarter, 2 the
				// third, 5 the fourth, anything else the first. Values 1, 2 and 5 also add an
				// outlined label.
				if (getServer(startIndex + i).getState2() == 1) {
					g
							.drawRegion(
									serverStatusImage,
									serverStatusImage.getWidth() / 4,
									0,
									serverStatusImage.getWidth() / 4,
									serverStatusImage.getHeight(),
									Sprite.TRANS_NONE,
									getWidth() / 2 + StringUtils.CFW * 3,
									topH + accountH + 8 + rowH * i + rowH / 2,
									Graphics.LEFT | Graphics.VCENTER);

					g.setColor(0x0);
					g
							.drawString(
									"\u7e41\u5fd9",
									getWidth() / 2 + StringUtils.CFW * 3 + 12 + 1,
									topH + accountH + 8 + rowH * i + 5 + Stage.rowDh,
									Graphics.LEFT | Graphics.TOP);
					g
							.drawString(
									"\u7e41\u5fd9",
									getWidth() / 2 + StringUtils.CFW * 3 + 12,
									topH + accountH + 8 + rowH * i + 5 - 1
											+ Stage.rowDh, Graphics.LEFT
											| Graphics.TOP);

					g.setColor(0xffff00);
					g
							.drawString(
									"\u7e41\u5fd9",
									getWidth() / 2 + StringUtils.CFW * 3 + 12,
									topH + accountH + 8 + rowH * i + 5 + Stage.rowDh,
									Graphics.LEFT | Graphics.TOP);
				} else if (getServer(startIndex + i).getState2() == 2) {
					g
							.drawRegion(
									serverStatusImage,
									serverStatusImage.getWidth() * 2 / 4,
									0,
									serverStatusImage.getWidth() / 4,
									serverStatusImage.getHeight(),
									Sprite.TRANS_NONE,
									getWidth() / 2 + StringUtils.CFW * 3,
									topH + accountH + 8 + rowH * i + rowH / 2,
									Graphics.LEFT | Graphics.VCENTER);

					g.setColor(0xffcccc);
					g
							.drawString(
									"\u7206\u6ee1",
									getWidth() / 2 + StringUtils.CFW * 3 + 12 + 1,
									topH + accountH + 8 + rowH * i + 5 + Stage.rowDh,
									Graphics.LEFT | Graphics.TOP);
					g
							.drawString(
									"\u7206\u6ee1",
									getWidth() / 2 + StringUtils.CFW * 3 + 12,
									topH + accountH + 8 + rowH * i + 5 - 1
											+ Stage.rowDh, Graphics.LEFT
											| Graphics.TOP);

					g.setColor(0xff0000);
					g
							.drawString(
									"\u7206\u6ee1",
									getWidth() / 2 + StringUtils.CFW * 3 + 12,
									topH + accountH + 8 + rowH * i + 5 + Stage.rowDh,
									Graphics.LEFT | Graphics.TOP);
				} else if (getServer(startIndex + i).getState2() == 5) {
					g
							.drawRegion(
									serverStatusImage,
									serverStatusImage.getWidth() * 3 / 4,
									0,
									serverStatusImage.getWidth() / 4,
									serverStatusImage.getHeight(),
									Sprite.TRANS_NONE,
									getWidth() / 2 + StringUtils.CFW * 3,
									topH + accountH + 8 + rowH * i + rowH / 2,
									Graphics.LEFT | Graphics.VCENTER);

					g.setColor(0x494949);
					g
							.drawString(
									"\u5173\u95ed",
									getWidth() / 2 + StringUtils.CFW * 3 + 12 + 1,
									topH + accountH + 8 + rowH * i + 5 + Stage.rowDh,
									Graphics.LEFT | Graphics.TOP);
					g
							.drawString(
									"\u5173\u95ed",
									getWidth() / 2 + StringUtils.CFW * 3 + 12,
									topH + accountH + 8 + rowH * i + 5 - 1
											+ Stage.rowDh, Graphics.LEFT
											| Graphics.TOP);

					g.setColor(0xc6c5c5);
					g
							.drawString(
									"\u5173\u95ed",
									getWidth() / 2 + StringUtils.CFW * 3 + 12,
									topH + accountH + 8 + rowH * i + 5 + Stage.rowDh,
									Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawRegion(serverStatusImage, 0, 0, serverStatusImage
							.getWidth() / 4, serverStatusImage.getHeight(),
							Sprite.TRANS_NONE, getWidth() / 2 + StringUtils.CFW * 3,
							topH + accountH + 8 + rowH * i + rowH / 2,
							Graphics.LEFT | Graphics.VCENTER);
				}
			}
		} else if (state == SELECT_ROLE) {// 人物选择

			// The role screen draws a slot band, three slot frames, a cursor on the selected slot,
			// sprites for existing roles, a detail area and the scrolling notice.
			g.setColor(0xaa6836);// 上面边框
			g.drawLine(0, topH + 1, getWidth(), topH + 1);

			g.setColor(0x5c2f1d);
			g.fillRect(0, topH + 2, getWidth(), perRoleH);

			g.setColor(0x671f19);
			g.drawLine(0, topH + 2 + perRoleH, getWidth(), topH + 2 + perRoleH);
			g.setColor(0xf7b848);
			g.drawLine(0, topH + 3 + perRoleH, getWidth(), topH + 3 + perRoleH);
			g.setColor(0x410200);
			g.drawLine(0, topH + 4 + perRoleH, getWidth(), topH + 4 + perRoleH);
			g.setColor(0x653807);
			g.drawLine(0, topH + 5 + perRoleH, getWidth(), topH + 5 + perRoleH);

			boolean isCurrent;
			// A slot is current when its absolute index, window start plus i, equals
			// `selectRoleIndex`. The four quarter images are placed as flipped copies around the
			// slot centre.
			for (int i = 0; i < 3; i++) {

				if (selectRoleStartIndex + i == selectRoleIndex) {
					isCurrent = true;
				} else {
					isCurrent = false;
				}

				if (isCurrent) {
					g.drawImage(roleSImage, perRoleDX + 4 + perRoleW + perRoleW
							* 2 * i, topH + 2 + perRoleH / 2,
							Graphics.BOTTOM | Graphics.RIGHT);
					g.drawRegion(
							roleSImage,
							0,
							0,
							roleSImage.getWidth(),
							roleSImage.getHeight(),
							Sprite.TRANS_MIRROR,
							perRoleDX + 3 + perRoleW + perRoleW * 2 * i,
							topH + 2 + perRoleH / 2,
							Graphics.LEFT | Graphics.BOTTOM);
					g.drawRegion(
							roleSImage,
							0,
							0,
							roleSImage.getWidth(),
							roleSImage.getHeight(),
							Sprite.TRANS_MIRROR_ROT180,
							perRoleDX + 4 + perRoleW + perRoleW * 2 * i,
							topH + 2 + perRoleH / 2 - 1,
							Graphics.TOP | Graphics.RIGHT);
					g.drawRegion(
							roleSImage,
							0,
							0,
							roleSImage.getWidth(),
							roleSImage.getHeight(),
							Sprite.TRANS_ROT180,
							perRoleDX + 3 + perRoleW + perRoleW * 2 * i,
							topH + 2 + perRoleH / 2 - 1,
							Graphics.TOP | Graphics.LEFT);
				} else {

					g.drawImage(roleImage, perRoleDX + 4 + perRoleW
							+ perRoleW * 2 * i, topH + 2 + perRoleH / 2,
							Graphics.BOTTOM | Graphics.RIGHT);
					g.drawRegion(
							roleImage,
							0,
							0,
							roleImage.getWidth(),
							roleImage.getHeight(),
							Sprite.TRANS_MIRROR,
							perRoleDX + 3 + perRoleW + perRoleW * 2 * i,
							topH + 2 + perRoleH / 2,
							Graphics.LEFT | Graphics.BOTTOM);
					g.drawRegion(
							roleImage,
							0,
							0,
							roleImage.getWidth(),
							roleImage.getHeight(),
							Sprite.TRANS_MIRROR_ROT180,
							perRoleDX + 4 + perRoleW + perRoleW * 2 * i,
							topH + 2 + perRoleH / 2 - 1,
							Graphics.TOP | Graphics.RIGHT);
					g.drawRegion(
							roleImage,
							0,
							0,
							roleImage.getWidth(),
							roleImage.getHeight(),
							Sprite.TRANS_ROT180,
							perRoleDX + 3 + perRoleW + perRoleW * 2 * i,
							topH + 2 + perRoleH / 2 - 1,
							Graphics.TOP | Graphics.LEFT);
				}
			}

			// Slot numbers, counted from 1, appear only when the server has more than three roles,
			// so the user can tell which window of roles is shown.
			if (getCurrentServer().getRoleNum() > 3) {// 需要绘制数字
				g.setColor(0xffff00);
				for (int i = 0; i < 3; i++) {
					g.drawString(String.valueOf(selectRoleStartIndex + i
							+ 1) ,
							perRoleDX + 4 + perRoleW + perRoleW * 2 * i, topH
									+ 2 + perRoleH - 2 - StringUtils.FH,
							Graphics.HCENTER | Graphics.TOP);
				}
			}

			// The cursor is built from one image drawn in four rotations around the selected slot.
			// Its slot is `selectRoleIndex - selectRoleStartIndex`, which stays 0 to 2.
			g.drawImage(roleCImage, perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2, topH + 2 + perRoleH
					/ 2 - 30, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawRegion(roleCImage, 0, 0, roleCImage.getWidth(), roleCImage
					.getHeight(), Sprite.TRANS_ROT90, perRoleDX + 3
					+ perRoleW + perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex)
					+ 30, topH + 2 + perRoleH / 2 + 2, Graphics.LEFT
					| Graphics.BOTTOM);

			g.drawRegion(roleCImage, 0, 0, roleCImage.getWidth(), roleCImage
					.getHeight(), Sprite.TRANS_ROT180, perRoleDX + 4
					+ perRoleW + perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex)
					+ 2, topH + 2 + perRoleH / 2 - 1 + 30, Graphics.TOP
					| Graphics.RIGHT);
			g.drawRegion(roleCImage, 0, 0, roleCImage.getWidth(), roleCImage
					.getHeight(), Sprite.TRANS_ROT270, perRoleDX + 3
					+ perRoleW + perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex)
					- 30 - 5, topH + 2 + perRoleH / 2 - 1 - 2, Graphics.TOP
					| Graphics.LEFT);

			g.setColor(0xf9f4a2);
			g.drawLine(perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) - 30 - 5 + 2,
					topH + 2 + perRoleH / 2 - 1 - 2 - 1, perRoleDX + 4
							+ perRoleW + perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex)
							+ 2 - 6, topH + 2 + perRoleH / 2 - 30 - 4);
			g.drawLine(perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 30 + 3, topH + 2 + perRoleH
					/ 2 + 2, perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2, topH + 2 + perRoleH / 2
					- 1 + 30 + 3);

			g.setColor(0xf9ac52);
			g.drawLine(perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2,
					topH + 2 + perRoleH / 2 - 30 - 4, perRoleDX + 3 + perRoleW
							+ perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex) + 30 + 3,
					topH + 2 + perRoleH / 2 + 2 - 6);
			g.drawLine(perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2 - 6, topH + 2
					+ perRoleH / 2 - 1 + 30 + 3, perRoleDX + 3 + perRoleW
					+ perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex) - 30 - 5 + 2,
					topH + 2 + perRoleH / 2 - 1 - 2 + 5);

			g.setColor(0x0);
			g.drawLine(perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) - 30 - 5 + 2 - 1,
					topH + 2 + perRoleH / 2 - 1 - 2 - 1, perRoleDX + 4
							+ perRoleW + perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex)
							+ 2 - 6, topH + 2 + perRoleH / 2 - 30 - 4 - 1);
			g.drawLine(perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) - 30 - 5 + 2 + 1, topH + 2
					+ perRoleH / 2 - 1 - 2 - 1, perRoleDX + 4 + perRoleW
					+ perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex) + 2 - 6,
					topH + 2 + perRoleH / 2 - 30 - 4 + 1);
			g.drawLine(perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 30 + 3 - 1, topH + 2
					+ perRoleH / 2 + 2, perRoleDX + 4 + perRoleW + perRoleW
					* 2 * (selectRoleIndex - selectRoleStartIndex) + 2, topH + 2 + perRoleH
					/ 2 - 1 + 30 + 3 - 1);
			g.drawLine(perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 30 + 3 + 1, topH + 2
					+ perRoleH / 2 + 2, perRoleDX + 4 + perRoleW + perRoleW
					* 2 * (selectRoleIndex - selectRoleStartIndex) + 2, topH + 2 + perRoleH
					/ 2 - 1 + 30 + 3 + 1);

			g.drawLine(perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2, topH + 2 + perRoleH
					/ 2 - 30 - 4 - 1, perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 30 + 3 + 1, topH + 2 + perRoleH
					/ 2 + 2 - 6);
			g.drawLine(perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2, topH + 2 + perRoleH
					/ 2 - 30 - 4 + 1, perRoleDX + 3 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 30 + 3 - 1, topH + 2 + perRoleH
					/ 2 + 2 - 6);
			g.drawLine(perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2 - 6, topH + 2 + perRoleH
					/ 2 - 1 + 30 + 3 - 1, perRoleDX + 3 + perRoleW
					+ perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex) - 30 - 5 + 2
					+ 1, topH + 2 + perRoleH / 2 - 1 - 2 + 5);
			g.drawLine(perRoleDX + 4 + perRoleW + perRoleW * 2
					* (selectRoleIndex - selectRoleStartIndex) + 2 - 6, topH + 2 + perRoleH
					/ 2 - 1 + 30 + 3 + 1, perRoleDX + 3 + perRoleW
					+ perRoleW * 2 * (selectRoleIndex - selectRoleStartIndex) - 30 - 5 + 2
					- 1, topH + 2 + perRoleH / 2 - 1 - 2 + 5);

			// Each existing role gets a shadow, its animated sprite advanced one frame per paint,
			// and an extra marker above it when `getAllowLogin` returns 1.
			if (getCurrentServer().getRoleSprite() != null) {
				for (int i = 0; i < 3; i++) {

					if (getCurrentServer().getRoleSprite().length > i) {

						g.drawImage(
								Resources.getMapStageImage("r/shadow.hf", true), perRoleDX + 4
										+ perRoleW + perRoleW * 2 * i, topH + 2
										+ perRoleH / 2 + 21 - 4, Graphics.HCENTER | Graphics.VCENTER);

						getCurrentServer().getRoleSprite()[selectRoleStartIndex + i].paint(g,
								perRoleDX + 4 + perRoleW + perRoleW * 2
										* i, topH + 2 + perRoleH / 2 + 21 - 4,
								0);
						getCurrentServer().getRoleSprite()[selectRoleStartIndex + i].nextFrame();

						if (getCurrentServer().getRoleSprite()[selectRoleStartIndex + i].getAllowLogin() == 1) {
							g.drawImage(Resources.getStageTempImage("r/jin.hf", true), perRoleDX + 4
										+ perRoleW + perRoleW * 2 * i, topH + 2
										+ perRoleH / 2 + 21 - 4 - 20, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
			}

			g.drawRegion(
					Resources.getStageTempImage("r/arrow.hf", true),
					0,
					0,
					Resources.getStageTempImage("r/arrow.hf", true).getWidth(),
					Resources
							.getStageTempImage("r/arrow.hf", true)
							.getHeight(),
					Sprite.TRANS_ROT90,
					perRoleDX
							+ 4
							+ perRoleW
							+ perRoleW
							* 2
							* (selectRoleIndex - selectRoleStartIndex)
							+ 2
							- 7,
					topH + 5 + perRoleH,
					Graphics.LEFT | Graphics.BOTTOM);

			g.setColor(0x3f1f14);
			g.fillRect(0, topH + 6 + perRoleH, getWidth(), infoH - 6);

			// During a slide, the old text moves by `motionCount * perDX * wayType`, while the new
			// one trails one screen width behind on the other side. For example, at width 240,
			// step 60, tick 2 and direction 1, the old text is shifted +120 and the new one -120.
			if (doMotion) {
				paintRoleIntr(g, getWidth() / 3 - GameLogic.realHeadW / 2
						+ motionCount * perDX * wayType, topH + 1 + perRoleH
						+ infoH / 2 - GameLogic.realHeadH / 2,
						prevSelectRoleIndex, prevRoleParagraph);

				paintRoleIntr(g, getWidth() / 3 - GameLogic.realHeadW / 2
						+ wayType * (-1) * getWidth() + motionCount * perDX * wayType,
						topH + 1 + perRoleH + infoH / 2 - GameLogic.realHeadH / 2,
						selectRoleIndex, roleParagraph);
			} else {
				paintRoleIntr(g, getWidth() / 3 - GameLogic.realHeadW / 2, topH
						+ 1 + perRoleH + infoH / 2 - GameLogic.realHeadH / 2,
						selectRoleIndex, roleParagraph);
			}

			// The notice is drawn under the detail area at the x that `StageRun` keeps moving.
			if (noticeParagraph != null) {
				noticeParagraph.itemPaint(g, noticeX, topH + perRoleH
						+ infoH + 1, false);
			}

		} else if (state == CREAT_ROLE) {// 人物创建
			// The creation screen draws two selectors, the animated preview, the head row and the
			// role intro box.
			g.setColor(0x65361f);
			g.fillRect(0, topH + 1, getWidth(), selectH);

			g.drawImage(
					Resources.getStageTempImage("r/role_st.hf"),
					selectDX + 4 + selectSpace + selectW + selectSpace + 33,
					topH + 1 + 38 + 21 - 4 + Stage.rowDh * 3 / 2,
					Graphics.HCENTER | Graphics.VCENTER);

			// Each selector is drawn in local coordinates after a translate. The translate is
			// undone with exactly the negated values, or every later drawing would be offset.
			g.translate(selectDX + 4 + selectSpace, topH + 1 + selectDY);
			g.setColor(0xa76c12);
			g.fillRect(-8, 0, selectKDX + selectKW + arrawDw + 14
					+ arrowImage.getWidth(), roleH);

			g.setColor(0xffff00);
			g.drawString("\u804c\u4e1a", 0, 5, Graphics.TOP
					| Graphics.LEFT);

			// `loadIndex / 4 % 2` alternates 0 and 1 every four ticks, so both arrows bob outward
			// by 1 px.
			g.drawImage(arrowImage, selectKDX - arrawDw - loadIndex / 4
					% 2, (roleH - arrowImage.getHeight()) / 2,
					Graphics.TOP | Graphics.RIGHT);
			g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage
					.getHeight(), Sprite.TRANS_MIRROR, selectKDX + selectKW
					+ arrawDw + loadIndex / 4 % 2, (roleH - arrowImage
					.getHeight())
					/ 2, Graphics.LEFT | Graphics.TOP);

			g.setColor(0x3e140b);
			g.fillRect(selectKDX + 6, 5, selectKW - 12, StringUtils.FH);

			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, 1, selectKDX + selectKW - 7, 1);
			g.setColor(0xd4a87b);
			g.drawLine(selectKDX + 6, 2, selectKDX + selectKW - 7, 2);
			g.setColor(0xcc8c68);
			g.drawLine(selectKDX + 6, 3, selectKDX + selectKW - 7, 3);
			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, 4, selectKDX + selectKW - 7, 4);

			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, roleH - 2, selectKDX + selectKW - 7,
					roleH - 2);
			g.setColor(0xd4a87b);
			g.drawLine(selectKDX + 6, roleH - 3, selectKDX + selectKW - 7,
					roleH - 3);
			g.setColor(0xcc8c68);
			g.drawLine(selectKDX + 6, roleH - 4, selectKDX + selectKW - 7,
					roleH - 4);
			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, roleH - 5, selectKDX + selectKW - 7,
					roleH - 5);

			g.setColor(0x5c0e00);
			g.drawLine(selectKDX, 5, selectKDX, (roleH - 10) / 2 + 5 - 1);
			g
					.drawLine(selectKDX + 4, 5, selectKDX + 4, (roleH - 10)
							/ 2 + 5 - 1);
			g
					.drawLine(selectKDX + selectKW - 1, 5, selectKDX + selectKW
							- 1, (roleH - 10) / 2 + 5 - 1);
			g.drawLine(selectKDX + selectKW - 5, 5, selectKDX + selectKW - 5,
					(roleH - 10) / 2 + 5 - 1);
			g.setColor(0xffa436);
			g.fillRect(selectKDX + 1, 5, 3, (roleH - 10) / 2);
			g.fillRect(selectKDX + selectKW - 4, 5, 3, (roleH - 10) / 2);

			g.setColor(0x340c00);
			g.drawLine(selectKDX, (roleH - 10) / 2 + 5, selectKDX,
					roleH - 10 + 5 - 1);
			g
					.drawLine(selectKDX + 4, (roleH - 10) / 2 + 5, selectKDX + 4,
							roleH - 10 + 5 - 1);
			g.drawLine(selectKDX + selectKW - 1, (roleH - 10) / 2 + 5,
					selectKDX + selectKW - 1, roleH - 10 + 5 - 1);
			g
					.drawLine(selectKDX + selectKW - 5, (roleH - 10) / 2 + 5,
							selectKDX + selectKW - 5, roleH - 10 + 5 - 1);
			g.setColor(0xfeee98);
			g
					.fillRect(selectKDX + 1, (roleH - 10) / 2 + 5, 3,
							(roleH - 10) / 2);
			g.fillRect(selectKDX + selectKW - 4, (roleH - 10) / 2 + 5, 3,
					(roleH - 10) / 2);

			g.drawRegion(selectBImage, 0, 0, selectBImage.getWidth(), 6,
					Sprite.TRANS_NONE, selectKDX, 1, Graphics.TOP
							| Graphics.LEFT);
			g.drawRegion(selectBImage, 0, 0, selectBImage.getWidth(), 6,
					Sprite.TRANS_MIRROR, selectKDX + selectKW, 1, Graphics.TOP
							| Graphics.RIGHT);

			g.drawRegion(selectBImage, 0, 6, selectBImage.getWidth(), 6,
					Sprite.TRANS_NONE, selectKDX, roleH - 1,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawRegion(selectBImage, 0, 6, selectBImage.getWidth(), 6,
					Sprite.TRANS_MIRROR, selectKDX + selectKW, roleH - 1,
					Graphics.RIGHT | Graphics.BOTTOM);

			g.setColor(0xffffff);
			// The role type name table is indexed by the 0-based `roleType`.
			g.drawString(GameLogic.roleTypeName[roleType],
					selectKDX + selectKW / 2, 5, Graphics.TOP
							| Graphics.HCENTER);

			g.translate(-(selectDX + 4 + selectSpace), -(topH + 1 + selectDY));
			g.translate(selectDX + 4 + selectSpace, topH + 1 + selectDY + roleH
					+ selectDY + Stage.rowDh);
			g.setColor(0xa76c12);
			g.fillRect(-8, 0, selectKDX + selectKW + arrawDw + 14
					+ arrowImage.getWidth(), roleH);

			g.setColor(0xffff00);
			g.drawString("\u6027\u522b", 0, 5, Graphics.TOP
					| Graphics.LEFT);

			g.drawImage(arrowImage, selectKDX - arrawDw - loadIndex / 4
					% 2, (roleH - arrowImage.getHeight()) / 2,
					Graphics.TOP | Graphics.RIGHT);
			g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage
					.getHeight(), Sprite.TRANS_MIRROR, selectKDX + selectKW
					+ arrawDw + loadIndex / 4 % 2, (roleH - arrowImage
					.getHeight())
					/ 2, Graphics.LEFT | Graphics.TOP);

			g.setColor(0x3e140b);
			g.fillRect(selectKDX + 6, 5, selectKW - 12, StringUtils.FH);

			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, 1, selectKDX + selectKW - 7, 1);
			g.setColor(0xd4a87b);
			g.drawLine(selectKDX + 6, 2, selectKDX + selectKW - 7, 2);
			g.setColor(0xcc8c68);
			g.drawLine(selectKDX + 6, 3, selectKDX + selectKW - 7, 3);
			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, 4, selectKDX + selectKW - 7, 4);

			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, roleH - 2, selectKDX + selectKW - 7,
					roleH - 2);
			g.setColor(0xd4a87b);
			g.drawLine(selectKDX + 6, roleH - 3, selectKDX + selectKW - 7,
					roleH - 3);
			g.setColor(0xcc8c68);
			g.drawLine(selectKDX + 6, roleH - 4, selectKDX + selectKW - 7,
					roleH - 4);
			g.setColor(0x501600);
			g.drawLine(selectKDX + 6, roleH - 5, selectKDX + selectKW - 7,
					roleH - 5);

			g.setColor(0x5c0e00);
			g.drawLine(selectKDX, 5, selectKDX, (roleH - 10) / 2 + 5 - 1);
			g
					.drawLine(selectKDX + 4, 5, selectKDX + 4, (roleH - 10)
							/ 2 + 5 - 1);
			g
					.drawLine(selectKDX + selectKW - 1, 5, selectKDX + selectKW
							- 1, (roleH - 10) / 2 + 5 - 1);
			g.drawLine(selectKDX + selectKW - 5, 5, selectKDX + selectKW - 5,
					(roleH - 10) / 2 + 5 - 1);
			g.setColor(0xffa436);
			g.fillRect(selectKDX + 1, 5, 3, (roleH - 10) / 2);
			g.fillRect(selectKDX + selectKW - 4, 5, 3, (roleH - 10) / 2);

			g.setColor(0x340c00);
			g.drawLine(selectKDX, (roleH - 10) / 2 + 5, selectKDX,
					roleH - 10 + 5 - 1);
			g
					.drawLine(selectKDX + 4, (roleH - 10) / 2 + 5, selectKDX + 4,
							roleH - 10 + 5 - 1);
			g.drawLine(selectKDX + selectKW - 1, (roleH - 10) / 2 + 5,
					selectKDX + selectKW - 1, roleH - 10 + 5 - 1);
			g
					.drawLine(selectKDX + selectKW - 5, (roleH - 10) / 2 + 5,
							selectKDX + selectKW - 5, roleH - 10 + 5 - 1);
			g.setColor(0xfeee98);
			g
					.fillRect(selectKDX + 1, (roleH - 10) / 2 + 5, 3,
							(roleH - 10) / 2);
			g.fillRect(selectKDX + selectKW - 4, (roleH - 10) / 2 + 5, 3,
					(roleH - 10) / 2);

			g.drawRegion(selectBImage, 0, 0, selectBImage.getWidth(), 6,
					Sprite.TRANS_NONE, selectKDX, 1, Graphics.TOP
							| Graphics.LEFT);
			g.drawRegion(selectBImage, 0, 0, selectBImage.getWidth(), 6,
					Sprite.TRANS_MIRROR, selectKDX + selectKW, 1, Graphics.TOP
							| Graphics.RIGHT);

			g.drawRegion(selectBImage, 0, 6, selectBImage.getWidth(), 6,
					Sprite.TRANS_NONE, selectKDX, roleH - 1,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawRegion(selectBImage, 0, 6, selectBImage.getWidth(), 6,
					Sprite.TRANS_MIRROR, selectKDX + selectKW, roleH - 1,
					Graphics.RIGHT | Graphics.BOTTOM);

			g.setColor(0xffffff);
			g.drawString(sex == 0 ? "\u5973"
					: "\u7537", selectKDX + selectKW / 2, 5,
					Graphics.TOP | Graphics.HCENTER);

			g.translate(-(selectDX + 4 + selectSpace), -(topH + 1 + selectDY
					+ roleH + selectDY + Stage.rowDh));

			// The preview is painted after the second translate is undone, because
			// `paintRoleSprite` uses screen coordinates.
			paintRoleSprite(g);
			g.setColor(0x46190b);
			g.drawLine(0, topH + 2 + selectH, getWidth(), topH + 2 + selectH);
			g.setColor(0x723500);
			g.drawLine(0, topH + 2 + selectH, getWidth(), topH + 2 + selectH);

			g.setColor(0x3f1f14);
			g.fillRect(0, topH + 3 + selectH, getWidth(), headNameH);
			g.setColor(0xffff00);
			g.drawString("\u5934\u50cf\u9009\u62e9", getWidth() / 2, topH + 3 + selectH
					+ 2, Graphics.TOP | Graphics.HCENTER);

			g.setColor(0x46190b);
			g.drawLine(0, topH + 4 + selectH + headNameH, getWidth(), topH
					+ 4 + selectH + headNameH);
			g.setColor(0x723500);
			g.drawLine(0, topH + 4 + selectH + headNameH, getWidth(), topH
					+ 4 + selectH + headNameH);

			g.setColor(0x3f1f14);
			g.fillRect(0, topH + 5 + selectH + headNameH, getWidth(), headH);

			// The head row slides like the role text. The old and new rows use the same prefix,
			// since sex and type are already updated, so only the position changes.
			if (doMotion) {
				paintHeadList(g, motionCount * perDX * wayType + 4, topH + 5
						+ selectH + headNameH, getHeadImage());
				paintHeadList(g, 4 + wayType * (-1) * getWidth()
						+ motionCount * perDX * wayType, topH + 5 + selectH
						+ headNameH, getHeadImage());
			} else {
				paintHeadList(g, 4, topH + 5 + selectH + headNameH,
						getHeadImage());
			}

			g.setColor(0xf4bc44);
			g
					.drawRect(0, topH + 5 + selectH + headNameH + headH,
							getWidth() - 1, intrH - 1);
			g.setColor(0x6d1e1e);
			g.drawRect(1, topH + 6 + selectH + headNameH + headH, getWidth() - 3,
					intrH - 3);
			g.setColor(0xa75831);
			g.fillRect(2, topH + 7 + selectH + headNameH + headH, getWidth() - 4,
					intrH - 4);

			// The intro box is filled on every screen, but its text is drawn only on screens
			// taller than 240 px.
			if (getHeight() > 240) {
				roleParagraph.itemPaint(g, 10, topH + 7 + selectH + headNameH
						+ headH + (intrH - 4 - roleParagraph.getItemHeight())
						/ 2, false);
			}
		}

		// In quick creation mode, the left soft-key label is drawn again over the normal one.
		// `loadIndex % 6 > 2` makes it green on three ticks of every six and white on the rest, so
		// it blinks.
		super.paintKeyName(g);

		paintBackRect(g, 0, getHeight() - softKeyH, getWidth() / 2, softKeyH, super.getLeftKeyName());
		if (isQuick && state == CREAT_ROLE) {
			if (loadIndex % 6 > 2) {
				g.setColor(0x0);
				g.drawString(super.getLeftKeyName(), getWidth() / 4 + 1,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.drawString(super.getLeftKeyName(), getWidth() / 4 - 1,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.drawString(super.getLeftKeyName(), getWidth() / 4,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.drawString(super.getLeftKeyName(), getWidth() / 4,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0xff00);
				g.drawString(super.getLeftKeyName(), getWidth() / 4,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(0x0);
				g.drawString(super.getLeftKeyName(), getWidth() / 4 + 1,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.drawString(super.getLeftKeyName(), getWidth() / 4 - 1,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.drawString(super.getLeftKeyName(), getWidth() / 4,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.drawString(super.getLeftKeyName(), getWidth() / 4,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0xffffff);
				g.drawString(super.getLeftKeyName(), getWidth() / 4,
						getHeight() - softKeyH + 3 + 2 + rowDh, Graphics.HCENTER | Graphics.TOP);
			}
		}

		// The menu sits over two dim layers drawn across the full screen.
		if (menu != null && menu.isActive()) {
			Resources.drawBlock(g, 0, 0, getWidth(), getHeight(), "back_b");
			Resources.drawBlock(g, 0, 0, getWidth(), getHeight(), "back_b");
			menu.paint(g);
		}
	}

	@Override
	public void StageRun(int frame) {
		// The notice wraps back to the right edge once it is fully off the left. For example, with
		// width 240 and a 300 px notice it wraps when `noticeX` drops below -300, after 135 ticks
		// at 4 px.
		if (state == SELECT_ROLE) {
			this.noticeX -= scrollSpeed;
			if (this.noticeParagraph != null
					&& this.noticeX + this.noticeParagraph.getItemWidth() < 0) {
				this.noticeX = this.getWidth();
			}
		}

		if (state == CREAT_ROLE) {
			loadIndex++;
		}

		if (doMotion) {
			motionCount++;
			// The slide stops when the next step would pass the screen width, and all slide state
			// is reset. At width 240 with step 60, it ends on the fourth tick.
			if ((motionCount + 1) * perDX > getWidth()) {
				doMotion = false;
				motionCount = 0;
				wayType = 0;
				prevRoleParagraph = null;
				prevSelectRoleIndex = 0;
			}
		}
	}

	@Override
	public void alertPointerPressed(int x, int y) {
	}

	/**
	 * No action is taken for alert option selection or alert taps; only soft-key actions are
	 * handled.
	 */
	@Override
	public void alertSelect(int type, int selectIndex, Object value) {
	}

	/**
	 * Alert type CHECK_OP is both the update prompt on the server screen and the delete
	 * confirmation on the role screen. The current state decides which one is acted on.
	 */
	@Override
	public void alertSoftKeyAction(int alertType, int key, int action) {
		if (alertType == Alert.CHECK_OP) {
			// The left key or GAME_A confirms. In the server screen this opens the update link
			// through the MIDlet and asks it to close, with any exception ignored. In the role
			// screen it sends request 90 with server id and role id, answered through `doEvent`
			// type 90.
			if (key == Stage.getLeftKey() || action == Canvas.GAME_A) {
				if (state == SELECT_SERVER) {
					try {
						MainMidlet.instance.platformRequest(GameLogic.updataStr[1]);
						MainMidlet.instance.notifyDestroyed();
					} catch (Exception e) {
					}
				} else if (state == SELECT_ROLE) {
					super.canvasControlListener.showAlert(new Alert(
							"\u6b63\u5728\u5220\u9664\u89d2\u8272\u4e2d", Alert.NET_CONNECT, this));
					GameLogic.getRequestListener().sendContent(90,
							String.valueOf(getCurrentServer().getServerId()) + "`B1!" + getCurrentServer().getRoleSprite()[selectRoleIndex].getId() + "`B1!");
				}
			}
		}
	}

	@Override
	public void doEvent(int type, Object value) {
		// Type 4 delivers a new server list, type 7 the role array for the current server, type 8
		// a message, and type 90 the result of a deletion, where null means failure.
		if (type == 4 && value != null) {
			this.serverV = (Vector) value;
			initVector(serverV);
			super.canvasControlListener.hideAlert();
			// In the creation state, which here means quick mode before any role screen, the
			// server is applied once the list arrives, since the constructor may have had no
			// server to apply.
			if (state == CREAT_ROLE) {
				initServer();
			}
		} else if (type == 7 && value != null) {// 刷新人物列表
			this.getCurrentServer().setRoleSprite((RoleSprite[]) value);
			// Quick mode enters at once with `selectRoleIndex`, which is still 0 there, so the new
			// array must have at least one role.
			if (isQuick) {
				inGame();
			} else {
				initRoleDetail();
				initTopStr();
			}
			super.canvasControlListener.hideAlert();
		} else if (type == 8 && value != null) {
			super.canvasControlListener.showAlert(new Alert((String) value,
					Alert.MESSAGE, this));
		} else if (type == 5) {

		} else if (type == 90) {
			if (value != null) {
				int[] ids = (int[]) value;
				Server s;
				RoleSprite[] tempSprites;
				for (int i = 0; i < serverV.size(); i++) {
					s = (Server) serverV.elementAt(i);
					if (s.getServerId() == ids[0]
							&& s.getRoleSprite().length > 0) {
						// Expects ids[0] to be a server id and ids[1] the id of exactly one role
						// on that server. The new array is one slot shorter and receives every
						// role except that id.
						tempSprites = new RoleSprite[s.getRoleSprite().length - 1];
						int count = 0;
						for (int j = 0; j < s.getRoleSprite().length; j++) {
							if (s.getRoleSprite()[j].getId() != ids[1]) {
								tempSprites[count] = s.getRoleSprite()[j];
								count++;
							}
						}
						s.setRoleSprite(tempSprites);
						break;
					}
				}
				// After a deletion, the selection returns to the first slot, since the old index
				// may be past the shortened array.
				selectRoleIndex = selectRoleStartIndex = 0;
				initRoleDetail();
				initTopStr();
				super.canvasControlListener.hideAlert();
			} else {
				super.canvasControlListener.showAlert(new Alert(
						"\u5220\u9664\u89d2\u8272\u5931\u8d25", Alert.MESSAGE, this));
			}
		}
	}

	/**
	 * Handles keys for the current mode. `key` is compared with the soft keys and `code` with
	 * Canvas game actions, so either the soft key or its game-action alias triggers the same
	 * branch.
	 */
	@Override
	public void keyPressed(int key, int code) {
		if (state == SELECT_SERVER) {
			// UP and DOWN move the selection and scroll the window to keep it visible, wrapping at
			// both ends. For example, with 10 servers and 4 rows: UP at index 0 goes to 9 with
			// `startIndex` 6, and DOWN at 9 goes to 0 with `startIndex` 0.
			if (code == Canvas.UP) {
				if (selectServerIndex > 0) {
					if (selectServerIndex == startIndex) {
						startIndex--;
					}
					selectServerIndex--;
				} else {
					selectServerIndex = totalRowNum - 1;
					if (isShowServerScrollBar) {
						startIndex = totalRowNum - showRowNum;
					}
				}
			} else if (code == Canvas.DOWN) {
				if (selectServerIndex < totalRowNum - 1) {
					if (selectServerIndex == startIndex + showRowNum - 1) {
						startIndex++;
					}
					selectServerIndex++;
				} else {
					selectServerIndex = 0;
					startIndex = 0;
				}
			} else if (key == getLeftKey() || code == Canvas.FIRE
					|| code == Canvas.GAME_A || code == Canvas.GAME_B || code == Canvas.GAME_C) {
				// A pending update takes priority: the stage cannot be entered while updataStr is
				// set, and the CHECK_OP prompt is shown instead.
				if (GameLogic.updataStr != null) {
					StringBuffer sb = new StringBuffer();
					sb.append("\u6e38\u620f\u7248\u672c\u5df2\u66f4\u65b0\u81f3").append("[c=ffff00]").append(
							GameLogic.updataStr[0]).append("[/c]").append(
							",\u7acb\u5373\u66f4\u65b0\uff1f").append(
							StringUtils.strret).append("(\u5f53\u524d\u7248\u672c\u4e3a")
							.append("[c=ffff00]").append(MainMidlet.version)
							.append("[/c])");
					super.canvasControlListener.showAlert(new Alert(sb
							.toString(), Alert.CHECK_OP, this));
				} else {
					// A server with `getState2` 2 shows a fixed message, and one with 5 shows its
					// own intro text; neither is entered.
					if (getServer(selectServerIndex).getState2() == 2) {
						super.canvasControlListener.showAlert(new Alert(
								"\u670d\u52a1\u5668\u4eba\u6570\u5df2\u6ee1\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u670d\u52a1\u5668\u767b\u5f55\u3002", Alert.MESSAGE, this));
						return;
					} else if (getServer(selectServerIndex).getState2() == 5) {
						super.canvasControlListener.showAlert(new Alert(
								getServer(selectServerIndex).getIntr(), Alert.MESSAGE, this));
						return;
					}

					// `state` must change before `initTopStr` and `initRoleDetail`, which branch
					// on it. `initServer` then points the connection at the chosen server and
					// saves it in config.
					state = SELECT_ROLE;
					initTopStr();
					initRoleDetail();

					noticeParagraph = null;
					if (getCurrentServer().getIntr() != null && !getCurrentServer().getIntr().equals("")) {
						this.noticeParagraph = new Paragraph(getCurrentServer().getIntr(), Paragraph.CENTER, false);
					}

					initServer();
				}
			} else if (key == getRightKey() || code == Canvas.GAME_D) {
				super.canvasControlListener.setCurrentStage(prevStage);
			}
		} else if (state == SELECT_ROLE) {
			if (menu != null && menu.isActive()) {
				menu.menuKeyPressedAction(key, code);
			} else if (key == getRightKey() || code == Canvas.GAME_D) {
				// Going back points the connection at the portal host again and resets the role
				// selection for the next server.
				CommunicationManager.setServer(MainMidlet.PORTAL_HOST,
						MainMidlet.PORTAL_PATH);
				state = SELECT_SERVER;
				initTopStr();
				selectRoleStartIndex = selectRoleIndex = 0;
			} else if (code == Canvas.LEFT) {
				prevSelectRoleIndex = selectRoleIndex;
				// With fewer than four roles, the three fixed slots wrap 0 to 2, empty ones
				// included. With more, the window scrolls, and LEFT on the first role jumps to the
				// last with the window on the last three. For example, with 5 roles, index 0 goes
				// to 4 with start 2.
				if (getCurrentServer().getRoleNum() < 4) {
					selectRoleIndex -= 1;
					if (selectRoleIndex < 0) {
						selectRoleIndex = 2;
					}
				} else if (selectRoleIndex > 0) {
					if (selectRoleIndex == selectRoleStartIndex) {
						selectRoleStartIndex -= 1;
					}
					selectRoleIndex -= 1;
				} else {
					selectRoleIndex = getCurrentServer().getRoleNum() - 1;
					selectRoleStartIndex = getCurrentServer().getRoleNum() - 3;
				}
				initRoleDetail();
				initTopStr();
				wayType = -1;
				doMotion = true;
			} else if (code == Canvas.RIGHT) {
				prevSelectRoleIndex = selectRoleIndex;
				if (getCurrentServer().getRoleNum() < 4) {
					selectRoleIndex += 1;
					if (selectRoleIndex > 2) {
						selectRoleIndex = 0;
					}
				} else if (selectRoleIndex < getCurrentServer().getRoleNum() - 1) {
					if (selectRoleIndex == selectRoleStartIndex + 3 - 1) {
						selectRoleStartIndex += 1;
					}
					selectRoleIndex += 1;
				} else {
					selectRoleIndex = 0;
					selectRoleStartIndex = 0;
				}
				initRoleDetail();
				initTopStr();
				wayType = 1;
				doMotion = true;
			} else if (key == getLeftKey() || code == Canvas.GAME_A || code == Canvas.GAME_B) {
				// The left label set by `initTopStr` decides the action: enter for an existing
				// role, or open the creation form with a fresh preview. A role whose
				// `getAllowLogin` is 1 shows its `getAllowIntr` text instead of entering.
				CommunicationManager.setServer(getCurrentServer().getServerIp(),
						getCurrentServer().getServerPath());
				if (super.getLeftKeyName().equals("\u8fdb\u5165")) {
					if (getCurrentServer().getRoleSprite()[selectRoleIndex].getAllowLogin() == 1) {
						super.canvasControlListener.showAlert(new Alert(
								getCurrentServer().getRoleSprite()[selectRoleIndex].getAllowIntr(),
								Alert.MESSAGE, this));
					} else {
						super.canvasControlListener.showAlert(new Alert(
								"\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u5019", Alert.NET_CONNECT, this));
						inGame();
					}
				} else if (super.getLeftKeyName().equals("\u521b\u5efa")) {
					initRoleSprite();
					initSkillSprite();
					state = CREAT_ROLE;
					initTopStr();
					initRoleDetail();
				}
			} else if (code == Canvas.FIRE || code == Canvas.GAME_C) {
				// The middle label is set only when the slot holds a role, so the enter/delete
				// menu never opens on an empty slot.
				if (super.getMiddleKeyName() != null) {
					menu.activeMenu();
				}
			}
		} else if (state == CREAT_ROLE) {
			// Back returns to the role screen in quick mode too; the form keeps its current
			// choices.
			if (key == getRightKey() || code == Canvas.GAME_D) {
				state = SELECT_ROLE;
				initTopStr();
				initRoleDetail();
			} else if (code == Canvas.UP) {
				selectRowIndex--;
				if (selectRowIndex < 0) {
					selectRowIndex = 2;
				}
			} else if (code == Canvas.DOWN) {
				selectRowIndex++;
				if (selectRowIndex > 2) {
					selectRowIndex = 0;
				}
			} else if (code == Canvas.LEFT) {
				// Row 0 changes type and reloads the intro text, row 1 toggles sex, and row 2
				// changes the head without a slide. Every branch then rebuilds the preview and its
				// skill sprites from the current type and sex.
				if (selectRowIndex == 0) {
					roleType--;
					if (roleType < 0) {
						roleType = 2;
					}
					initRoleDetail();
					wayType = -1;
					doMotion = true;
				} else if (selectRowIndex == 1) {
					sex = sex == 0 ? 1 : 0;
					wayType = -1;
					doMotion = true;
				} else if (selectRowIndex == 2) {
					head--;
					if (head < 0) {
						head = 2;
					}
				}
				roleSprite.setRoletype(roleType + 1);
				roleSprite.setSex(sex);
				roleSprite.initDefault(GameLogic.actionName[0], true);
				initSkillSprite();
			} else if (code == Canvas.RIGHT) {
				if (selectRowIndex == 0) {
					roleType++;
					if (roleType > 2) {
						roleType = 0;
					}
					initRoleDetail();
					wayType = 1;
					doMotion = true;
				} else if (selectRowIndex == 1) {
					sex = sex == 0 ? 1 : 0;
					wayType = 1;
					doMotion = true;
				} else if (selectRowIndex == 2) {
					head++;
					if (head > 2) {
						head = 0;
					}
				}
				roleSprite.setRoletype(roleType + 1);
				roleSprite.setSex(sex);
				roleSprite.initDefault(GameLogic.actionName[0], true);
				initSkillSprite();
			} else if (key == getLeftKey() || code == Canvas.GAME_A
					|| code == Canvas.GAME_B || code == Canvas.FIRE
					|| code == Canvas.GAME_C) {
				// Shows a waiting alert and sends request 7. The new role list comes back through
				// `doEvent` type 7. Outside quick mode the screen returns to the role list right
				// away, without waiting for that reply.
				super.canvasControlListener.showAlert(new Alert(
						"\u6b63\u5728\u521b\u5efa\u4e2d", Alert.NET_CONNECT, this));
				StringBuffer sb = new StringBuffer();
				sb.append(roleSprite.getSex()).append(
						roleSprite.getBaseRoletype()).append("_").append(
						head + 1);
				// Create-role payload: a leading separator, role type 1 to 3, sex, head code and a
				// trailing "1". The head code is sex digit, base role type digit, "_" and head
				// number 1 to 3. For example, sex 1, base type 2 and head 0 give "12_1", the same
				// key format as the headKeys table and getHeadImage.
				GameLogic.getRequestListener().sendContent(7, "`B1!" + (roleType + 1) + "`B1!" + sex + "`B1!" + sb.toString() + "`B1!1");

				if (!isQuick) {
					state = SELECT_ROLE;
					initTopStr();
					initRoleDetail();
				}
			}
		}
	}

	/**
	 * Enter mirrors the left-key path in the role screen. Delete switches the connection to the
	 * portal and allows only roles below level 30, and the confirmation text includes the current
	 * role description. The answer comes back through `alertSoftKeyAction`.
	 */
	@Override
	public void menuButtonAction(String name) {
		if (name.equals("\u8fdb\u5165")) {
			CommunicationManager.setServer(getCurrentServer().getServerIp(), getCurrentServer().getServerPath());
			if (getCurrentServer().getRoleSprite()[selectRoleIndex].getAllowLogin() == 1) {
				super.canvasControlListener.showAlert(new Alert(
						getCurrentServer().getRoleSprite()[selectRoleIndex].getAllowIntr(),
						Alert.MESSAGE, this));
			} else {
				super.canvasControlListener.showAlert(new Alert(
						"\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u5019", Alert.NET_CONNECT, this));
				inGame();
			}
		} else if (name.equals("\u5220\u9664")) {
			CommunicationManager.setServer(MainMidlet.PORTAL_HOST,
					MainMidlet.PORTAL_PATH);
			if (getCurrentServer().getRoleSprite()[selectRoleIndex].getLvl() < 30) {
				StringBuffer sb = new StringBuffer();
				sb.append("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u4e2a\u89d2\u8272\u4e48\uff1f").append(
						StringUtils.strret).append(roleParagraph.getContent());
				super.canvasControlListener.showAlert(new Alert(sb.toString(),
						Alert.CHECK_OP, this));
			} else {
				super.canvasControlListener.showAlert(new Alert(
						"\u53ea\u80fd\u5220\u9664\u5c0f\u4e8e30\u7ea7\u7684\u89d2\u8272\uff01", Alert.MESSAGE, this));
			}
		}
	}

	/**
	 * Scrolls the server window by dragging, in any mode, whenever the list is longer than the
	 * window; the selection does not move. For example, with 10 servers and 4 rows, dragging up 35
	 * px gives `pointDy` 35 and `startIndex` 3. Values are clamped to 0 and 6.
	 */
	@Override
	public int pointerDragged(int tempX, int tempY, int dx, int dy) {
		if (totalRowNum > showRowNum) {
			pointDy -= dy;
			int t = pointDy / 10;
			if (t < 0) {
				pointDy = 0;
				startIndex = 0;
			} else if (t > totalRowNum - showRowNum) {
				pointDy = (totalRowNum - showRowNum) * 10;
				startIndex = (totalRowNum - showRowNum);
			} else {
				startIndex = t;
			}
		}
		return -1;
	}

	@Override
	public int pointerPressed(int tempX, int tempY) {
		// An open menu takes every tap, so nothing under it reacts.
		if (menu != null && menu.isActive()) {
			menu.menuPointPressedAction(tempX, tempY);
		} else {
			if (state == SELECT_SERVER) {
				int row = pointIndex(tempX, tempY);
				if (row != -1) {
					// Tapping the selected row enters it, the same as confirming with FIRE;
					// tapping another row only selects it.
					if (startIndex + row == selectServerIndex) {
						// Re-entering `keyPressed` with FIRE reuses the whole enter path,
						// including the update prompt and the server status checks.
						keyPressed(0, Canvas.FIRE);
					} else {
						selectServerIndex = row + startIndex;
					}
				}
			} else if (state == SELECT_ROLE) {
				// Slot taps count only inside a band 30 px above and below the middle of the slot
				// band. Tapping the selected slot acts as the left key; another slot is selected
				// with a slide toward it.
				if (tempY > topH + perRoleH / 2 - 30
						&& tempY < topH + perRoleH / 2 + 30) {
					int slot = getSelectIndex(tempX);
					if (selectRoleStartIndex + slot == selectRoleIndex) {
						keyPressed(Stage.getLeftKey(), 0);
					} else if (slot != -1) {
						if (selectRoleStartIndex + slot > selectRoleIndex) {
							wayType = 1;
						} else {
							wayType = -1;
						}
						selectRoleIndex = selectRoleStartIndex + slot;
						initRoleDetail();
						initTopStr();
						doMotion = true;
					}
				} else {
					// Tapping the notice line shows the server's full intro in a message alert.
					if (this.noticeParagraph != null
							&& tempY > topH + perRoleH + infoH + 1
							&& tempY < topH + perRoleH + infoH + 1 + this.noticeParagraph.getItemHeight()) {
						super.canvasControlListener.showAlert(new Alert(
								getCurrentServer().getIntr(), Alert.MESSAGE, this));
					}
				}
			} else if (state == CREAT_ROLE) {
				// The type row's left and right hit areas reach from the outer edge of each arrow
				// to one font height inside it. The intro refresh, slide and preview rebuild
				// follow any tap inside the row band, on an arrow or not.
				if (tempY > topH + 1 + selectDY
						&& tempY < topH + 1 + selectDY + roleH) {
					if (tempX > selectDX + 4 + selectSpace + selectKDX
							- arrawDw - arrowImage.getWidth()
							&& tempX < selectDX + 4 + selectSpace + selectKDX
									- arrawDw + StringUtils.FH) {
						roleType--;
						if (roleType < 0) {
							roleType = 2;
						}
						wayType = -1;
					} else if (tempX > selectDX + 4 + selectSpace + selectKDX + selectKW
							+ arrawDw - StringUtils.FH
							&& tempX < selectDX + 4 + selectSpace + selectKDX + selectKW
									+ arrawDw + arrowImage.getWidth()) {
						roleType++;
						if (roleType > 2) {
							roleType = 0;
						}
						wayType = 1;
					}
					initRoleDetail();
					doMotion = true;
					roleSprite.setRoletype(roleType + 1);
					roleSprite.setSex(sex);
					roleSprite.initDefault(GameLogic.actionName[0], true);
					initSkillSprite();
				} else if (tempY > topH + 1 + selectDY + roleH + selectDY
						&& tempY < topH + 1 + selectDY + roleH + selectDY + roleH) {
					if (tempX > selectDX + 4 + selectSpace + selectKDX
							- arrawDw - arrowImage.getWidth()
							&& tempX < selectDX + 4 + selectSpace + selectKDX
									- arrawDw + StringUtils.FH) {
						sex = sex == 0 ? 1 : 0;
						wayType = -1;
						doMotion = true;
					} else if (tempX > selectDX + 4 + selectSpace + selectKDX + selectKW
							+ arrawDw - StringUtils.FH
							&& tempX < selectDX + 4 + selectSpace + selectKDX + selectKW
									+ arrawDw + arrowImage.getWidth()) {
						sex = sex == 0 ? 1 : 0;
						wayType = 1;
						doMotion = true;
					}
					roleSprite.setRoletype(roleType + 1);
					roleSprite.setSex(sex);
					roleSprite.initDefault(GameLogic.actionName[0], true);
					initSkillSprite();
				} else if (tempY > topH + 5 + selectH + headNameH + 5
						&& tempY < topH + 5 + selectH + headNameH + 5
								+ GameLogic.realHeadH) {
					// A tap between head frames returns -1 and leaves the current head unchanged.
					int tappedHead = getSelectHead(tempX);
					if (tappedHead != -1) {
						head = tappedHead;
					}
				} else if (tempY < getHeight()
						&& tempY > getHeight() - StringUtils.FH * 3 / 2 && tempX > 0
						&& tempX < StringUtils.CFW * 8) {
					// A tap in the bottom-left area, 8 wide characters across and 1.5 font heights
					// tall, acts as the left soft key and submits the form.
					keyPressed(Stage.getLeftKey(), 0);
				}
			}
		}
		return -1;
	}
}
