/*
 * Shows an experience value with its gain after it in green. The item is measured as both texts
 * side by side.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;

import util.StringUtils;

/**
 * Experience: the old value, then what is added in green.
 */
public class ExpItem extends StringItem {
	private String addText;

	public ExpItem(int old, int add) {
		super(0xffffff, "\u7ecf\u9a8c" + old);
		addText = "+" + add;
		itemWidth += StringUtils.getFontWidth(addText);
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		super.itemPaint(g, x, y, reverseColor);
		g.setColor(0x00ff00);
		// The gain starts where the white text ends.
		g.drawString(addText, x + StringUtils.getFontWidth(text), y, Graphics.LEFT | Graphics.TOP);
	}
}
