/*
 * A text item that shows a countdown between two fixed texts. It recomputes the text from the
 * clock on every paint, so it needs no timer.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;

import util.StringUtils;

/**
 * A clock between two texts, counting time (in seconds) down to zero from when it was made.
 */
public class ClockItem extends StringItem {
	private long endTime;
	private String before;
	private String after;

	public ClockItem(long time, String before, String after) {
		// The placeholder sets the width StringItem measures. Later texts do not change it.
		super(0xffff00, before + "00:00:00" + after);
		this.before = before;
		this.after = after;
		endTime = System.currentTimeMillis() + time * 1000;
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		// Adding 999 rounds up, so 1500 ms left shows 2 s. After the end it stays at 0. For
		// example, 3725 s shows 01:02:05.
		long rest = Math.max(0, (endTime - System.currentTimeMillis() + 999) / 1000);
		text = before + two(rest / 3600) + ":" + two(rest / 60 % 60) + ":" + two(rest % 60) + after;
		super.itemPaint(g, x, y, reverseColor);
	}

	private static String two(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
