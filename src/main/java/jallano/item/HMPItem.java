/*
 * A coloured HP or MP value. Any type other than 1 counts as HP.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;

import util.StringUtils;

/**
 * An HP (type 0) or MP (type 1) value. color 0 takes the type's own colour, another value is an
 * RGB colour; ox is a gap in pixels before the value; flag shows the sign of num.
 */
public class HMPItem extends StringItem {
	private static final String[] NAME = { "HP", "MP" };
	private static final int[] COLOR = { 0xff3030, 0x3090ff };

	private int ox;

	public HMPItem(int type, int num, int color, int ox, boolean flag) {
		super(color == 0 ? COLOR[type == 1 ? 1 : 0] : color, NAME[type == 1 ? 1 : 0]
				+ (flag && num >= 0 ? "+" : "") + num);
		this.ox = ox;
		// Measured again so that the width includes the ox gap that painting adds.
		itemWidth = StringUtils.getFontWidth(text) + ox;
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		super.itemPaint(g, x + ox, y, reverseColor);
	}
}
