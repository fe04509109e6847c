/*
 * A centred pop-up list of text entries with a wrapping selection. Entries are appended, then
 * setToCenter sizes and places the list, and activeMenu opens it with the first entry selected.
 * Keys and taps either act on an entry, which closes the menu and passes the entry's name to the
 * listener, or just close it.
 */
package game.menu;

import game.Stage;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import util.StringUtils;

/**
 * A pop-up list of entries. Up and down move the selection, FIRE or the left soft key acts on it
 * and the right soft key closes; a tap on an entry acts, a tap elsewhere closes.
 */
public class Menu {
    private MenuButtonListener menuButtonListener;
    private Vector names = new Vector(4, 4);
    private boolean active;
    private int selectIndex;
    private int menuX;
    private int menuY;
    private int menuW;
    /**
     * One row is the font height plus rowDh padding above and below, plus 4 px.
     */
    private int rowH = StringUtils.FH + Stage.rowDh * 2 + 4;

    public Menu(MenuButtonListener menuButtonListener) {
        this.menuButtonListener = menuButtonListener;
    }

    public void append(String[] items) {
        for (int i = 0; i < items.length; i++) {
            names.addElement(items[i]);
        }
    }

    /**
     * Call this after the last append. It reads the entry count and widths, and paint and taps use
     * the position it sets. The width is the widest entry plus four CFW of margin.
     */
    public void setToCenter() {
        menuW = 0;
        for (int i = 0; i < names.size(); i++) {
            menuW = Math.max(menuW, StringUtils.getFontWidth((String) names.elementAt(i)));
        }
        menuW += StringUtils.CFW * 4;
        menuX = (Stage.getWidth() - menuW) / 2;
        menuY = (Stage.getHeight() - rowH * names.size()) / 2;
    }

    public boolean isActive() {
        return active;
    }

    public void activeMenu() {
        active = true;
        selectIndex = 0;
    }

    private void doAction(int index) {
        // The menu is closed before the listener runs, so the listener may open it again.
        active = false;
        menuButtonListener.menuButtonAction((String) names.elementAt(index));
    }

    public void menuKeyPressedAction(int key, int code) {
        if (code == Canvas.UP) {
            // Adding size − 1 wraps upward without a negative remainder. For example, with 3
            // entries, index 0 goes to (0 + 2) % 3 = 2. Up and Down need at least one entry,
            // because with none the modulo divides by zero.
            selectIndex = (selectIndex + names.size() - 1) % names.size();
        } else if (code == Canvas.DOWN) {
            selectIndex = (selectIndex + 1) % names.size();
        } else if (code == Canvas.FIRE || key == Stage.getLeftKey()) {
            doAction(selectIndex);
        } else if (key == Stage.getRightKey()) {
            active = false;
        }
    }

    public void menuPointPressedAction(int x, int y) {
        // The bounds are strict, so a tap on the outer edge closes the menu. For example, with
        // menuY 100 and rowH 24, y 130 gives row (130 − 100) / 24 = 1.
        if (x > menuX && x < menuX + menuW && y > menuY && y < menuY + rowH * names.size()) {
            doAction((y - menuY) / rowH);
        } else {
            active = false;
        }
    }

    public void paint(Graphics g) {
        g.setFont(StringUtils.font);
        g.setColor(0x3f1f14);
        g.fillRect(menuX, menuY, menuW, rowH * names.size());
        for (int i = 0; i < names.size(); i++) {
            if (i == selectIndex) {
                g.setColor(0xdf2700);
                g.fillRect(menuX, menuY + rowH * i, menuW, rowH);
            }
            g.setColor(i == selectIndex ? 0xffff00 : 0xcaca00);
            g.drawString((String) names.elementAt(i), menuX + menuW / 2, menuY + rowH * i + 2 + Stage.rowDh,
                    Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xe59517);
        g.drawRect(menuX, menuY, menuW - 1, rowH * names.size() - 1);
    }
}
