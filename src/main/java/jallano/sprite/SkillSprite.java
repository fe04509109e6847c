/*
 * Adapts ShowSprite for skill effects. The frame count is fixed at construction, setCurrentMotion
 * must load a strip before paint is called, and paint shifts the anchor by (x, y) before the base
 * class draws.
 */
package jallano.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.Resources;

/**
 * A skill effect: a strip "skill/<motion>.hf" of a fixed number of frames, drawn offset by
 * (x, y) from the point it is painted at.
 */
public class SkillSprite extends ShowSprite {
	private int x;
	private int y;
	private int frames;

	public SkillSprite(int x, int y, int frames) {
		super(0, 0);
		this.x = x;
		this.y = y;
		this.frames = frames;
	}

	public void setCurrentMotion(String name, boolean loop) {
		Image img = Resources.getStageTempImage("skill/" + name + ".hf", true);
		setImage(name, img, frames, loop);
	}

	public void paint(Graphics g, int px, int py, int trans) {
		super.paint(g, px + x, py + y, trans);
	}
}
