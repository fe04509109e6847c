/*
 * A role sprite that loads its motion strips by job, optionally drawn on a horse, and carries the
 * role's data from the server. The frame width fixed at construction sets how many frames each
 * strip holds.
 */
package jallano.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.Resources;

/**
 * A role: its motions are strips "role/<job>_<motion>.hf", drawn over "role/horse.hf" while it
 * rides. Roles from the server also carry their data.
 */
public class RoleSprite extends ShowSprite {
	private int roletype;
	private int sex;
	private int lvl;
	private int horse;
	private int frameW;

	private int id;
	private String name;
	private int currentMapId;
	private String currentMapName;
	private int allowLogin;
	private String allowIntr;
	private String realHeadId;

	public RoleSprite(int w, int h) {
		super(w, h);
		// Kept from the width given at construction. Every motion strip is cut into frames of this
		// width.
		frameW = width;
	}

	public void setRoleData(int id, String name, int currentMapId, String currentMapName, int allowLogin,
			String allowIntr, String realHeadId) {
		this.id = id;
		this.name = name;
		this.currentMapId = currentMapId;
		this.currentMapName = currentMapName;
		this.allowLogin = allowLogin;
		this.allowIntr = allowIntr;
		this.realHeadId = realHeadId;
	}

	public void initDefault(String motion, boolean loop) {
		// The horse is cleared before the motion loads, so every role starts on foot.
		horse = 0;
		setCurrentMotion(motion, loop);
	}

	public void setCurrentMotion(String motion, boolean loop) {
		// For example, roletype 12 with "walk" loads "role/2_walk.hf". With 21 px frames, an 84 px
		// strip holds 4 frames.
		Image img = Resources.getStageTempImage("role/" + getBaseRoletype() + "_" + motion + ".hf", true);
		setImage(motion, img, img.getWidth() / frameW, loop);
	}

	public void paint(Graphics g, int x, int y, int trans) {
		// The horse is drawn first, anchored at the same bottom-centre point, so the role appears
		// over it. Only the value 1 draws it.
		if (horse == 1) {
			g.drawImage(Resources.getStageTempImage("role/horse.hf", true), x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		super.paint(g, x, y, trans);
	}

	public int getRoletype() {
		return roletype;
	}

	public void setRoletype(int roletype) {
		this.roletype = roletype;
	}

	/** The job, 1 to 3, of this role's type; monster types over 10 keep theirs in the last digit. */
	public int getBaseRoletype() {
		// For example, roletype 12 gives job 2, and an ordinary type such as 3 stays 3.
		return roletype % 10;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public int getHorse() {
		return horse;
	}

	public void setHorse(int horse) {
		this.horse = horse;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCurrentMapId() {
		return currentMapId;
	}

	public String getCurrentMapName() {
		return currentMapName;
	}

	public int getAllowLogin() {
		return allowLogin;
	}

	public String getAllowIntr() {
		return allowIntr;
	}

	public String getRealHeadId() {
		return realHeadId;
	}
}
