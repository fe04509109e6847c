/*
 * Holds one horizontal image strip and the index of the frame shown. setImage, called directly or
 * through initDefault, loads the strip and goes back to frame 0. paint draws that frame's column
 * of the strip, and nextFrame moves to the next frame. width and height hold the constructor's
 * zoomed size until setImage replaces them with the strip's frame size, so paint needs a setImage
 * call first.
 */
package jallano.sprite;

import game.MyLayer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.Resources;

/**
 * An animation cycling the frames of one image strip, drawn with its feet at the given point.
 */
public class ShowSprite {
	protected int width;
	protected int height;
	private Image image;
	private int frame;
	private int frameCount = 1;
	private boolean loop;
	private String motionName;

	public ShowSprite(int w, int h) {
		// The size is scaled by the zoom because initDefault loads its strip zoomed, so
		// img.getWidth() / width counts frames in the same pixels.
		width = w * MyLayer.getZoom();
		height = h * MyLayer.getZoom();
	}

	/**
	 * Plays the strip imageName + ".hf", split into frames of this sprite's width, as the motion
	 * motionName.
	 */
	public void initDefault(String imageName, String motionName, boolean loop) {
		Image img = Resources.getStageTempImage(imageName + ".hf", true);
		setImage(motionName, img, img.getWidth() / width, loop);
	}

	/** Plays img, split into that many equal frames, as the motion motionName. */
	protected void setImage(String motionName, Image img, int frames, boolean loop) {
		this.motionName = motionName;
		image = img;
		// The count is at least one, so the width division below never divides by zero; for
		// example, a 96-pixel strip with frames 4 gives frames 24 pixels wide.
		frameCount = Math.max(1, frames);
		width = img.getWidth() / frameCount;
		height = img.getHeight();
		frame = 0;
		this.loop = loop;
	}

	public String currentMotionName() {
		return motionName;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** trans is a Sprite transform: 0 none, 2 mirror. */
	public void paint(Graphics g, int x, int y, int trans) {
		g.drawRegion(image, frame * width, 0, width, height, trans, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/** Moves to the next frame; past the last a looping motion starts again, another stops. */
	public void nextFrame() {
		frame++;
		if (frame >= frameCount) {
			frame = loop ? 0 : frameCount - 1;
		}
	}
}
