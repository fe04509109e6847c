/*
 * Shows modal alert boxes over the game screen, and a letterbox effect, for a fixed set of alert
 * types such as confirmations, network waits, timed messages, update prompts and a building-attack
 * notice. Each constructor picks the soft-key labels, builds the wrapped text paragraph and works
 * out the box height `alertShowH`, then centres it vertically through `alertY`. `StagePaint` draws
 * the backdrop, the framed box and the text, with an optional animated sprite, and `StageRun`
 * advances the letterbox bars. Key presses and taps are passed on to the `AlertSoftKeyListener`
 * together with the alert type.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import jallano.item.Paragraph;
import jallano.sprite.AliveBuildingSprite;
import jallano.sprite.ShowSprite;

import util.Resources;
import util.StringUtils;

public class Alert extends Stage {
    // 各种预警类型
    public static final int NET_CONNECT = 0;
    public static final int NET_CONNECT_CAN_CANCEL = 1;
    public static final int NET_ERROR = 2;
    public static final int DL_MAP_SHOW_MESSAGE_NOT_KEY = 28;//大地图显示消息 不处理按键
    public static final int DETAIL_WIDTH_REALHEAD = 23;

    public static final int CHECK_OP = 19;
    public static final int CHECK_OP_SP = 20;

    public static final int SHORT_SHOW_MESSAGE = 25;

    public static final int PLAY = 26;

    public static final int SHORT_SHOW_MESSAGE_NOT_KEY = 27;//显示6秒

    public static final int EXIT = 9;
    public static final int KICK_OUT = 10;
    public static final int MESSAGE = 11;
    public static final int GET_MAP_DATA = 12;

    public static final int JT_ATT_BUILDING = 100;//前往某建筑进攻中

    public static final int UPDATE_NO_CANCEL = 81;
    public static final int UPDATE_CAN_CANCEL = 80;

    public static final int ALERT_PATH = 71;
    public static final int ALERT_NOTICE = 72;
    public static final int ALERT_JUMP = 73;
    protected int alertType;

    protected int otherId;
    protected int selectIndex;

    private final int cutDY = 8;

    private long startShowTime;
    private long showTime;
    private long restHp;
    private AliveBuildingSprite aliveBuildingSprite;
    private String aliveIntr;

    private AlertSoftKeyListener alertSoftKeyListener;

    /**
     * These insets scale with the zoom. With zoom 1 and a 240-wide screen, `alertD` is 12,
     * `alertW` is 216 and `alertStrW` is 216 - 20 = 196. Field initializers run in textual order,
     * so `alertW` must come after `alertD`, and `alertStrW` after both.
     */
    protected int alertD = MyLayer.getZoom() * 12;
    protected int alertTW = MyLayer.getZoom() * 10;
    protected int alertTH = MyLayer.getZoom() * 10;

    protected int alertW = getWidth() - alertD * 2;
    protected int alertShowH;
    protected final int rowDH = 3;
    protected int alertRowSelectH = StringUtils.FH + rowDH * 2;
    protected final int dH = 2;
    protected final int space = 6;

    private int alertStrW = alertW - alertTW * 2;
    protected Paragraph paragraph;

    /** Creates a new instance of Alert */
    public Alert(int alertType, AlertSoftKeyListener alertSoftKeyListener) {
        super(null);

        this.alertType = alertType;
        this.alertSoftKeyListener = alertSoftKeyListener;
    }

    /**
     * Goes through the JT_ATT_BUILDING branch of the string constructor, then swaps in the attack
     * animation. It adds one font row for the durability line and re-centres `alertY`, because the
     * box height has changed.
     */
    public Alert(AliveBuildingSprite aliveBuildingSprite, AlertSoftKeyListener alertSoftKeyListener) {
        this("正在进攻" + aliveBuildingSprite.getName() + "中，无法移动。", JT_ATT_BUILDING, alertSoftKeyListener);
        this.aliveBuildingSprite = aliveBuildingSprite;
        this.restHp = aliveBuildingSprite.getHp();
        // A negative hp is shown as 0, so hp -5 with max 100 gives "耐久0/100".
        aliveIntr = new StringBuffer().append("耐久").append((restHp > 0 ? restHp : 0)).append("/").append(aliveBuildingSprite.getMaxHp()).toString();
        motionType = 1;
        showSprite = new ShowSprite(40, 40);
        showSprite.initDefault("m/jt_att", "m/jt_att", true);
        trans = Sprite.TRANS_NONE;
        alertStrW -= alertTW - showSprite.getWidth();
        alertShowH += StringUtils.FH;
        alertShowH = Math.max(alertShowH, showSprite.getHeight() + alertTH * 2);
        alertY = (getHeight() - alertShowH) / 2;
    }

    /**
     * The letterbox mode has no text box. `playCutH` is the bar height that leaves a square view:
     * on a 240x320 screen it is (320-240)/2 = 40.
     */
    public Alert(AlertSoftKeyListener alertSoftKeyListener) {
        super(null);
        this.alertType = PLAY;
        this.alertSoftKeyListener = alertSoftKeyListener;
        playCutH = (Stage.getHeight() - Stage.getWidth()) / 2;
    }

    public Alert(String str, int alertType, AlertSoftKeyListener alertSoftKeyListener) {
        super(null);
        this.alertType = alertType;
        this.alertSoftKeyListener = alertSoftKeyListener;

        // Only the three timed types set `startShowTime` and `showTime`. For every other type both
        // stay 0, so `doDisappearMessage` returns 2 whenever the clock is positive.
        switch (this.alertType) {
            case SHORT_SHOW_MESSAGE:
                showTime = 3000;
                startShowTime = System.currentTimeMillis();
                break;
            case SHORT_SHOW_MESSAGE_NOT_KEY:
                showTime = 6000;
                startShowTime = System.currentTimeMillis();
                break;
            case DL_MAP_SHOW_MESSAGE_NOT_KEY:
                showTime = 80000;
                startShowTime = System.currentTimeMillis();
                break;
            case CHECK_OP:
                super.setLeftKeyName("确定");
                super.setRightKeyName("取消");
                break;
            case CHECK_OP_SP:
                super.setLeftKeyName("确定");
                super.setRightKeyName("取消");
                break;
            case PLAY:
                break;
            case EXIT:
                super.setLeftKeyName("确定");
                super.setRightKeyName("取消");
                break;
            case KICK_OUT:
                super.setLeftKeyName("确定");
                break;
            case NET_CONNECT_CAN_CANCEL:

                super.setRightKeyName("取消");
                break;
            case JT_ATT_BUILDING:

                super.setRightKeyName("取消");
                break;
            case ALERT_PATH:
                super.setLeftKeyName("立即前往");
                super.setRightKeyName("返回");
                break;
            case ALERT_NOTICE:
                super.setLeftKeyName("详情");
                super.setRightKeyName("返回");
                break;
            case ALERT_JUMP:
                super.setLeftKeyName("立即查看");
                super.setRightKeyName("返回");
                break;
            case NET_ERROR:
                super.setLeftKeyName("确定");
                super.setRightKeyName("取消");
                break;
            // This case deliberately falls through, so the cancellable update gets both "取消" and
            // "立即更新", while UPDATE_NO_CANCEL gets only the left key.
            case UPDATE_CAN_CANCEL:
                super.setRightKeyName("取消");
            case UPDATE_NO_CANCEL:
                super.setLeftKeyName("立即更新");
                break;
            case GET_MAP_DATA:
                super.setRightKeyName("取消");
                break;
        }

        // The connecting, map-loading and attack types show an animated sprite beside the text.
        // The other types get text only, centred in the box.
        if (this.alertType != NET_CONNECT && this.alertType != NET_CONNECT_CAN_CANCEL
                && this.alertType != GET_MAP_DATA && this.alertType != JT_ATT_BUILDING) {
            paragraph = new Paragraph(alertStrW, str, Paragraph.CENTER, false);
            if (alertType == MESSAGE) {
                // MESSAGE reserves an extra `alertTH` plus one font row at the bottom.
                // `StagePaint` draws the "<点击屏幕返回>" hint there, at `alertY + alertShowH - FH -
                // alertTH`.
                alertShowH = paragraph.getItemHeight() + alertTH * 2 + alertTH + StringUtils.FH;
            } else {
                alertShowH = paragraph.getItemHeight() + alertTH * 2;
            }


        } else {
            motionType = 1;
            showSprite = new ShowSprite(40, 40);
            showSprite.initDefault("m/a_n", "m/a_n", true);

            trans = Sprite.TRANS_NONE;

            // The text width shrinks by the sprite width plus one more padding step, and the box
            // is made tall enough for whichever is taller, the text or the sprite.
            alertStrW -= alertTW + showSprite.getWidth();
            paragraph = new Paragraph(alertStrW, str, Paragraph.CENTER, false);
            alertShowH = Math.max(paragraph.getItemHeight() + alertTH * 2, showSprite.getHeight() + alertTH * 2);

        }

        // This centres the box vertically: on a 320-high screen with `alertShowH` 60, `alertY` is
        // 130.
        alertY = (getHeight() - alertShowH) / 2;
    }

    private ShowSprite showSprite;

    // 0: text only, 1: animated sprite beside the text
    private int motionType = 0;
    private int trans;
    protected int alertY;

    /**
     * Nothing is drawn unless a paragraph exists, so a PLAY alert never draws a box here.
     */
    private void paintShowParagraph(Graphics g) {
        if (paragraph != null) {
            paintRect(g);

            switch (motionType) {
                case 0:
                    // Horizontal centring uses the paragraph's used width rather than `alertStrW`,
                    // so short text sits in the middle of the screen.
                    paragraph.itemPaint(g, (getWidth() - paragraph.getUseWidth()) / 2, alertY + alertTH, false);
                    break;

                case 1:
                    // `nextFrame` is called on every paint, so the animation advances once per
                    // repaint, not per `StageRun` tick.
                    showSprite.paint(g, alertD + alertTW + 15, alertY + (alertShowH + MyLayer.getZoom() * 40) / 2, trans);
                    showSprite.nextFrame();
                    paragraph.itemPaint(g, alertD + alertTW * 2 + 30, alertY + (alertShowH - paragraph.getItemHeight()) / 2, false);
                    if (alertType == JT_ATT_BUILDING && aliveIntr != null) {
                        g.setColor(0xFFFFFF);
                        // The durability text is drawn below the vertically centred paragraph,
                        // inside the extra row that the attack constructor added.
                        g.drawString(aliveIntr, alertD + alertTW * 2 + 30, alertY + (alertShowH + paragraph.getItemHeight() - Stage.rowDh) / 2, Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every type except PLAY first covers the whole screen with the "back_b" block, then draws the
     * box. The soft-key names are painted last so they stay on top.
     */
    public void StagePaint(Graphics g) {
        if (alertType != PLAY) {
            Resources.drawBlock(g, 0, 0, getWidth(), getHeight(), "back_b");
        }

        g.setFont(StringUtils.font);
        g.setColor(0xFFFFFF);

        switch (alertType) {
            case PLAY:
                g.setColor(0);
                // Black bars of height `playCutY` close in from the top and bottom edges.
                g.fillRect(0, 0, this.getWidth(), playCutY);
                g.fillRect(0, this.getHeight() - playCutY, this.getWidth(), playCutY);
                break;
            case ALERT_PATH:
            case ALERT_NOTICE:
            case ALERT_JUMP:
            case SHORT_SHOW_MESSAGE:
            case SHORT_SHOW_MESSAGE_NOT_KEY:
            case DL_MAP_SHOW_MESSAGE_NOT_KEY:
            case UPDATE_CAN_CANCEL:
            case UPDATE_NO_CANCEL:
            case KICK_OUT:
            case NET_CONNECT:
            case NET_ERROR:
            case NET_CONNECT_CAN_CANCEL:
            case CHECK_OP_SP:
            case CHECK_OP:
            case EXIT:
            case MESSAGE:
            case GET_MAP_DATA:
            case JT_ATT_BUILDING:
                paintShowParagraph(g);
                if (alertType == MESSAGE) {
                    g.setColor(0xd2d200);
                    g.drawString("<点击屏幕返回>", getWidth() / 2, alertY + alertShowH - StringUtils.FH - alertTH, Graphics.TOP | Graphics.HCENTER);
                }
                break;
        }

        super.paintKeyName(g);
    }

    private int loadCount;
    private int playCutH;
    private int playCutY;

    /**
     * In PLAY mode the bars grow 8 pixels per tick and stop at `playCutH`: with `playCutH` 40 they
     * are full after five ticks.
     */
    public void StageRun(int frameTime) {
        loadCount++;
        if (alertType == PLAY) {
            playCutY += cutDY;
            if (playCutY >= playCutH) {
                playCutY = playCutH;
            }
        }
    }

    /**
     * Returns 2 once more than `showTime` milliseconds have passed since construction, for example
     * after 3000 ms for SHORT_SHOW_MESSAGE, and 0 until then.
     */
    public int doDisappearMessage() {
        if (System.currentTimeMillis() - startShowTime > showTime) {
            return 2;
        }
        return 0;
    }

    public void doEvent(int type, Object parament) {
        // building durability changed
        if (type == 6075) {
            // Only an alert built from a building sprite refreshes here; for other alerts this
            // event is ignored. The text is rebuilt with the same clamp used in the constructor.
            if (aliveBuildingSprite != null) {
                restHp = aliveBuildingSprite.getHp();
                aliveIntr = new StringBuffer().append("耐久").append((restHp > 0 ? restHp : 0)).append("/").append(aliveBuildingSprite.getMaxHp()).toString();
            }
        }

    }

    public int pointerDragged(int x, int y, int dx, int dy) {
        return 0;
    }

    /**
     * Taps are not handled here; the listener receives the raw coordinates.
     */
    public int pointerPressed(int x, int y) {
        alertSoftKeyListener.alertPointerPressed(x, y);
        return -1;
    }

    public void keyPressed(int keyCode, int gameKey) {
        // The alert type is passed along so that one listener can tell which alert received the
        // key.
        alertSoftKeyListener.alertSoftKeyAction(alertType, keyCode, gameKey);
    }

    public int getAlertType() {
        return alertType;
    }

    /**
     * Draws a black fill and then four 1-pixel frames, each inset one more pixel. Width and height
     * drop by 2 per ring because `drawRect` covers w+1 by h+1 pixels. The corner image is then
     * drawn at the top-left and mirrored or rotated into the other three corners.
     */
    protected final void paintRect(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(alertD, alertY, alertW, alertShowH);

        g.setColor(0x701808);
        g.drawRect(alertD, alertY, alertW - 1, alertShowH - 1);
        g.setColor(0xf8e868);
        g.drawRect(alertD + 1, alertY + 1, alertW - 3, alertShowH - 3);
        g.setColor(0x882820);
        g.drawRect(alertD + 2, alertY + 2, alertW - 5, alertShowH - 5);
        g.setColor(0xa2623b);
        g.drawRect(alertD + 3, alertY + 3, alertW - 7, alertShowH - 7);

        g.drawImage(alertCImage, alertD, alertY, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(alertCImage, 0, 0, alertCImage.getWidth(), alertCImage.getHeight(), Sprite.TRANS_MIRROR, alertD + alertW, alertY, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(alertCImage, 0, 0, alertCImage.getWidth(), alertCImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, alertD, alertY + alertShowH, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(alertCImage, 0, 0, alertCImage.getWidth(), alertCImage.getHeight(), Sprite.TRANS_ROT180, alertD + alertW, alertY + alertShowH, Graphics.BOTTOM | Graphics.RIGHT);
    }

}
