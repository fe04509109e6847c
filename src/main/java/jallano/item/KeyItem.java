/*
 * A key name drawn on a rounded cap, padded 3 px on each side and 1 px above and below.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;

import util.StringUtils;

/**
 * A phone key, its name drawn on a key cap.
 */
public class KeyItem extends StringItem {
	public KeyItem(String id) {
		super(0xffffff, id);
		itemWidth += 6;
		itemHeight += 2;
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		g.setColor(0x5c2f1d);
		// The −1 keeps the rounded border inside the padded size.
		g.fillRoundRect(x, y, itemWidth - 1, itemHeight - 1, 4, 4);
		g.setColor(0xe59517);
		g.drawRoundRect(x, y, itemWidth - 1, itemHeight - 1, 4, 4);
		super.itemPaint(g, x + 3, y + 1, reverseColor);
	}
}
