/*
 * Holds a building's name and its hit points.
 */
package jallano.sprite;

/**
 * A building that can be attacked; its hp falls as it is hit.
 */
public class AliveBuildingSprite {
	private String name;
	private long hp;
	private long maxHp;

	public AliveBuildingSprite(String name, long hp, long maxHp) {
		this.name = name;
		this.hp = hp;
		this.maxHp = maxHp;
	}

	public String getName() {
		return name;
	}

	public long getHp() {
		return hp;
	}

	public void setHp(long hp) {
		// The value is stored as given. Nothing here keeps it within 0 to maxHp.
		this.hp = hp;
	}

	public long getMaxHp() {
		return maxHp;
	}
}
