/*
 * Checks Paragraph's markup parsing and layout in a running game, using the items from its private
 * itemVector. layout turns them into one string of class, position and text, so each expectation
 * fixes both the kinds of item and where they sit. Positions are written with the font height FH
 * and the CJK width CFW. A motion item is 24 pixels wide and high in these layouts, and an image
 * item 16 wide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import game.Stage;

import jallano.item.Item;
import jallano.item.Paragraph;
import jallano.sprite.RoleSprite;
import jallano.stage.WorldStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import util.StringUtils;

public class ParagraphTest {
    static int FH;
    static int CFW;

    @BeforeClass
    public static void start() throws Exception {
        Game.start("");
        FH = StringUtils.FH;
        CFW = StringUtils.CFW;
    }

    static List<Item> items(Paragraph p) {
        return new ArrayList<Item>((Vector<Item>) Game.get(p, "itemVector"));
    }

    /** Each item as "Class x,y text". */
    static String layout(Paragraph p) {
        StringBuilder sb = new StringBuilder();
        for (Item item : items(p)) {
            // instanceof also matches subclasses, which is why HMPItem and ClockItem show text in
            // later expectations.
            Object text = item instanceof jallano.item.StringItem ? Game.get(item, "text") : "";
            sb.append(item.getClass().getSimpleName()).append(' ').append(item.getItemViewX()).append(',')
                    .append(item.getItemViewY()).append(' ').append(text).append(';');
        }
        return sb.toString();
    }

    @Test
    public void wrapsAtTheWidthAndBreaksRows() {
        Paragraph p = new Paragraph(CFW * 5, "一二三四五六七八九十甲乙", Paragraph.TOP, false);
        // Exactly five characters fill CFW * 5, so twelve characters make rows of 5, 5 and 2 at y
        // 0, FH and 2 * FH.
        assertEquals("StringItem 0,0 一二三四五;StringItem 0," + FH + " 六七八九十;StringItem 0," + FH * 2 + " 甲乙;",
                layout(p));
        assertEquals(FH * 3 + Stage.rowDh * 2, p.getItemHeight());
        assertEquals(CFW * 5, p.getUseWidth());
        p = new Paragraph(CFW * 5, "[c=ff0000]一二[/c]三\n四", Paragraph.TOP, false);
        // The colour tag puts its text in an item of its own, the newline starts a row, and
        // untagged text is white.
        assertEquals("StringItem 0,0 一二;StringItem " + CFW * 2 + ",0 三;StringItem 0," + FH + " 四;", layout(p));
        assertEquals(0xff0000, Game.getInt(items(p).get(0), "color"));
        assertEquals(0xffffff, Game.getInt(items(p).get(1), "color"));
        // A row is closed by what does not fit: the image goes to the next row whole.
        p = new Paragraph(CFW * 5, "一二三四[i=2]gold[/i]", Paragraph.TOP, false);
        assertEquals("StringItem 0,0 一二三四;ImageItem 0," + FH + " ;", layout(p));
    }

    @Test
    public void anchorMovesShorterItemsOfARow() {
        // d is how much shorter a text row is than the 24-pixel motion item. TOP keeps the text at
        // y 0, CENTER moves it down by d / 2 and BOTTOM by d.
        int d = 24 - FH;
        assertEquals("StringItem 0,0 字;MotionItem " + CFW + ",0 ;",
                layout(new Paragraph(240, "字[m]star[/m]", Paragraph.TOP, false)));
        assertEquals("StringItem 0," + d / 2 + " 字;MotionItem " + CFW + ",0 ;",
                layout(new Paragraph(240, "字[m]star[/m]", Paragraph.CENTER, false)));
        assertEquals("MotionItem 0,0 ;StringItem 24," + d + " 字;",
                layout(new Paragraph(240, "[m]star[/m]字", Paragraph.BOTTOM, false)));
        Paragraph p = new Paragraph(240, "字[m]star[/m]", Paragraph.CENTER, false);
        assertEquals(24 + Stage.rowDh * 2, p.getItemHeight());
    }

    @Test
    public void oneRowFormGrowsWithItsContent() {
        // Without a width the paragraph is one row as wide as its content: ten characters, the
        // motion item and one more character.
        Paragraph p = new Paragraph("一二三四五六七八九十[m]star[/m]甲", Paragraph.BOTTOM, false);
        assertEquals(CFW * 11 + 24, p.getItemWidth());
        assertEquals(24 + Stage.rowDh * 2, p.getItemHeight());
        assertEquals("StringItem 0," + (24 - FH) + " 一二三四五六七八九十;MotionItem " + CFW * 10 + ",0 ;StringItem "
                + (CFW * 10 + 24) + "," + (24 - FH) + " 甲;", layout(p));
        // Appending to a one-row paragraph returns 0 added height and widens it by one character.
        assertEquals(0, p.appendContent("乙"));
        assertEquals(CFW * 12 + 24, p.getItemWidth());
        assertEquals("ImageItem 0,0 ;", layout(new Paragraph("[i=1]gold|x[/i]", Paragraph.TOP, false)));
    }

    @Test
    public void eachTagBuildsItsItem() {
        Paragraph p = new Paragraph(2000, "[i=1]gold|x[/i][i=2]gold[/i][i=3]icon/gold.png[/i][i=2]none[/i]"
                + "[n=21]75[/n][p]1,30,0,4[/p][e]10,5[/e][t]90,剩,秒[/t][l]7[/l][l]2,7[/l][l]1,2,3[/l]"
                + "[k]5[/k][m]star[/m]", Paragraph.TOP, false);
        String layout = layout(p);
        // The "none" image adds no item, so the three images at 16 pixels each put the number item
        // at 48, and the HP/MP item starts 18 pixels later.
        assertTrue(layout, layout.startsWith("ImageItem 0,0 ;ImageItem 16,0 ;ImageItem 32,0 ;NumItem 48,0 ;"
                + "HMPItem 66,0 MP30;ExpItem "));
        assertTrue(layout, layout.contains(";ClockItem "));
        assertTrue(layout, layout.contains(" 剩00:00:00秒;LevelItem "));
        assertTrue(layout, layout.contains(" 7级;LevelItem "));
        assertTrue(layout, layout.contains(" 法师 7级;KeyItem "));
        assertTrue(layout, layout.endsWith(" 5;MotionItem " + (p.getUseWidth() - 24) + ",0 ;"));
        assertEquals(StringUtils.getFontWidth("MP30") + 4, items(p).get(4).getItemWidth());
        assertEquals(StringUtils.getFontWidth("经验10+5"), items(p).get(5).getItemWidth());
        Image screen = Image.createImage(2000, 40);
        // Painting updates the clock, so its 90 seconds, shown as 00:00:00 at layout, read
        // 00:01:30.
        p.itemPaint(screen.getGraphics(), 0, 0, false);
        assertEquals("剩00:01:30秒", Game.get(items(p).get(6), "text"));
        // x 50 falls inside the number item, which spans 48 to 66.
        assertEquals(0xffe070, Game.pixel(screen, 50, Stage.rowDh + 2));
    }

    @Test
    public void malformedTags() {
        // An unclosed colour tag and an unknown tag stay as literal text, and a clock tag with
        // missing parts still makes a clock; the three markups below throw instead.
        assertEquals("StringItem 0,0 [c=ff0000]一;", layout(new Paragraph(240, "[c=ff0000]一", 0, false)));
        assertEquals("StringItem 0,0 [x]一;", layout(new Paragraph(240, "[x]一", 0, false)));
        assertEquals("ClockItem 0,0 00:00:00;", layout(new Paragraph(240, "[t]5[/t]", 0, false)));
        for (String bad : new String[] {"[c]一[/c]", "[n=zz]1[/n]", "[p]1,2[/p]"}) {
            try {
                new Paragraph(240, bad, 0, false);
                fail(bad);
            } catch (RuntimeException e) {
                // the markup cannot be read
            }
        }
    }

    @Test
    public void emoticonsAndThePlayersName() {
        assertEquals("StringItem 0,0 笑;MotionItem " + CFW + ",0 ;StringItem " + (CFW + 24) + ",0 哭[zz];",
                layout(new Paragraph(240, "笑[01]哭[zz]", 0, true, false)));
        assertEquals("StringItem 0,0 笑[01];", layout(new Paragraph(240, "笑[01]", 0, false)));
        assertEquals("StringItem 0,0 你好[u];", layout(new Paragraph(240, "你好[u]", 0, false)));
        RoleSprite me = new RoleSprite(21, 38);
        me.setRoleData(1, "阿飞", 1001, "新手村", 0, "", "01_1");
        // This replaces the shared sprite for every later test in the same run.
        WorldStage.setMySprite(me);
        Paragraph p = new Paragraph(240, "你好[u]", 0, false);
        // [u] becomes the player's name as a separate yellow item.
        assertEquals("StringItem 0,0 你好;StringItem " + CFW * 2 + ",0 阿飞;", layout(p));
        assertEquals(0xffff00, Game.getInt(items(p).get(1), "color"));
        assertEquals("StringItem 0,0 阿飞;StringItem " + CFW * 2 + ",0 ，来了;", layout(new Paragraph(240, "[u]，来了", 0, false)));
    }

    @Test
    public void appendStartsARowAndRightShiftIsCapped() {
        Paragraph p = new Paragraph(200, "一", 0, false);
        // Appending to a paragraph with a fixed width starts a new row and returns the added
        // height, FH.
        assertEquals(FH, p.appendContent("二"));
        assertEquals("StringItem 0,0 一;StringItem 0," + FH + " 二;", layout(p));
        assertEquals("一二", p.getContent());
        p.setToRight();
        assertEquals(CFW * 3, Game.getInt(p, "dx"));
        p = new Paragraph(CFW * 6, "一二三四五", 0, false);
        p.setToRight();
        // Five characters in a six-character width leave a gap of CFW, which is below the CFW * 3
        // reached above, so the whole gap is used.
        assertEquals(CFW, Game.getInt(p, "dx"));
    }
}
