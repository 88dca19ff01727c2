/*
 * Holds one level's map data, read from a JSON file, together with the player's local progress on
 * that level. load() reads the file for this world and level number, parses it with Gson into a
 * Levelgson, copies the fields across and mirrors both rails vertically. The progress fields
 * (score, locked, best score, completed) are never read from the map file: they are filled and
 * saved by LevelManager's progress methods and raised during play through the update methods.
 */
package com.dradezo.jungle.marble.blast2.level;

import com.google.gson.Gson;
import com.dradezo.common.Point;
import com.dradezo.common.manager.TextureManager;

public final class Level {
	private int world = 1;
	private int levelNum = 1;
	private int popNum = 5;
	private int speed = 50;
	/**
	 * Keeps 100 only until load() runs, which overwrites it with the parsed value, and that
	 * defaults to 50 when the JSON omits it.
	 */
	private int num = 100;
	private Point[] pos;
	private Point[] rail1;
	private Point[] rail2;
	private int ballNum = 4;
	private int shootType = 0;
	// local status
	private int score = 0;
	/**
	 * Starts locked, and nothing here unlocks it; LevelManager clears it for the first level and
	 * through unlockLevel.
	 */
	private boolean locked = true;
	private int bestScore = 0;
	private int bestCombo = 0;

	private boolean completed = false;

	public final void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public final boolean isCompleted() {
		return completed;
	}

	public Level(int world, int levelNum) {
		this.world = world;
		this.levelNum = levelNum;
	}

	// 读levels中游戏信息
	public final void load() {
		// For world 2, level 7 the path is "maps/world2/level7.json"; the file must exist for
		// every level LevelManager creates.
		String levelStr = TextureManager.resolveFile("maps/world" + world + "/level" + levelNum + ".json").readString();

		Gson gson = new Gson();
		Levelgson data = gson.fromJson(levelStr, Levelgson.class);

		// Gson builds Levelgson through its no-argument constructor, so a key missing from the
		// JSON keeps the Levelgson initializer rather than this class's default.
		this.speed = data.speed;
		this.num = data.num;
		this.popNum = data.popNum;
		// The arrays are stored by reference, so the flip below changes the parsed points in
		// place; calling load twice would flip them back.
		this.pos = data.pos;
		this.rail1 = data.rail1;
		this.rail2 = data.rail2;
		this.ballNum = data.ballNum;
		this.shootType = data.shootType;

		// 垂直翻转
		if (this.rail1 != null) {
			for (int i = 0; i < this.rail1.length; ++i) {
				// Mirrors y within a height of 720, e.g. 100 becomes 620; pos is left unflipped.
				this.rail1[i].y = 720 - this.rail1[i].y;
			}
		}

		if (this.rail2 != null) {
			for (int i = 0; i < this.rail2.length; ++i) {
				this.rail2[i].y = 720 - this.rail2[i].y;
			}
		}
	}

	public final int getWorld() {
		return this.world;
	}

	public final int getBallNum() {
		return this.ballNum;
	}

	public final int getShootType() {
		return this.shootType;
	}

	/**
	 * Only ever raises the stored value, so a lower combo is ignored.
	 */
	public final void updateBestCombo(int combo) {
		if (combo > this.bestCombo) {
			this.bestCombo = combo;
		}
	}

	public final void updateBestScore(int score) {
		if (score > this.bestScore) {
			this.bestScore = score;
		}
	}

	public final int getScore() {
		return this.score;
	}

	public final void setScore(int score) {
		this.score = score;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final int getBestScore() {
		return bestScore;
	}

	/**
	 * Unlike updateBestScore this overwrites unconditionally, which lets saved progress be
	 * restored as it is.
	 */
	public final void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}

	public final int getPopNum() {
		return this.popNum;
	}

	public final float getSpeedSeconds() {
		// Divides the stored value by 1000, e.g. 50 becomes 0.05f.
		return this.speed / 1000f;
	}

	public final int getLevelNum() {
		return this.levelNum;
	}

	public final int getNum() {
		return this.num;
	}

	public final Point[] getPos() {
		return this.pos;
	}

	public final Point[] getRail1() {
		return this.rail1;
	}

	public final Point[] getRail2() {
		return this.rail2;
	}
}
