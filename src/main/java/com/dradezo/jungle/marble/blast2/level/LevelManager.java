/*
 * Singleton that owns every Level, arranged as two worlds of 30 levels each. The first getInstance
 * builds them and loads each level's map, and every later call unlocks world 1 level 1 again.
 * loadProgress and saveProgress copy each level's stars, best score, lock and completion to and
 * from libGDX Preferences, one key per value. World and level numbers are 1-based, except
 * getLevelByIndex and unlockLevel, which take a 0-based level index.
 */
package com.dradezo.jungle.marble.blast2.level;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.dradezo.common.MarbleGame;

public final class LevelManager {
  private Array<Array<Level>> worlds;
  private static LevelManager instance;

  // 单例模式
  public static LevelManager getInstance() {
    if (instance == null) {
      instance = new LevelManager();

      // All 60 map files are read at once on first access, so any missing file fails the first
      // getInstance.
      for (int i = 1; i <= instance.worlds.size; ++i) {
        for (int j = 1; j <= 30; ++j) {
          instance.getLevel(i, j).load();
        }
      }
    }

    // Runs on every call, not just the first, so world 1 level 1 stays unlocked even after
    // loadProgress restores a stored lock.
    instance.getLevel(1, 1).setLocked(false);

    return instance;
  }

  public final int getWorldCount() {
    return worlds.size;
  }

  private int getLevelCount(int world) {
    return worlds.get(world - 1).size;
  }

  // 返回level几行几列
  public final Level getLevel(int world, int levelNum) {
    return worlds.get(world - 1).get(levelNum - 1);
  }

  public final boolean hasLevel(int world, int levelNum) {
    // Only the upper bound is checked: with 30 levels, 30 gives true and 31 gives false.
    return levelNum <= worlds.get(world - 1).size;
  }

  public final void unlockLevel(int world, int levelIndex) {
    // The index is 0-based, so passing the 1-based number of a finished level unlocks the next
    // one: level 5 gives index 5, which is level 6. Past the last level it does nothing.
    if (levelIndex < worlds.get(world - 1).size) {
      worlds.get(world - 1).get(levelIndex).setLocked(false);
    }
  }

  public final Level getLevelByIndex(int world, int index) {
    return worlds.get(world - 1).get(index);
  }

  /**
   * Inspects the world just before prevWorld, so prevWorld 2 checks that all 30 levels of world 1
   * are completed; a prevWorld beyond the world count gives false.
   */
  public final boolean isWorldCompleted(int prevWorld) {
    if (prevWorld <= worlds.size) {
      for (int i = 0; i < worlds.get(prevWorld - 1 - 1).size; ++i) {
        if (!worlds.get(prevWorld - 1 - 1).get(i).isCompleted()) {
          return false;
        }
      }
    } else {
      return false;
    }

    return true;
  }

  private LevelManager() {
    this.worlds = new Array<Array<Level>>();

    worlds.add(new Array<Level>());
    worlds.add(new Array<Level>());

    // Only constructs the levels; getInstance loads their maps afterwards.
    for (int i = 0; i < 30; ++i) {
      this.worlds.get(0).add(new Level(1, i + 1));
      this.worlds.get(1).add(new Level(2, i + 1));
    }
  }

  // 从数据库中读出数据 转化level的BestScore，Locked，score，complete
  public static void loadProgress() {
    Preferences settings = MarbleGame.instance.getSettings();

    for (int i = 1; i <= getInstance().worlds.size; ++i) {
      for (int j = 1; j <= getInstance().getLevelCount(i); ++j) {
        Level currLevel = getInstance().getLevel(i, j);
        // Keys follow "w<world>_<field>_<level>", e.g. "w2_bs_7"; the stored star count is kept in
        // the level's score field.
        int stars = settings.getInteger("w" + i + "_star_" + j, 0);
        int bestScore = settings.getInteger("w" + i + "_bs_" + j, 0);
        boolean locked = settings.getBoolean("w" + i + "_lock_" + j, true);
        boolean completed = settings.getBoolean("w" + i + "_completed_" + j, false);
        // For the first level a missing lock key defaults to unlocked, so a fresh install can
        // start playing.
        if (i == 1 && j == 1) {
          locked = settings.getBoolean("w" + i + "_lock_" + j, false);
        }

        currLevel.setBestScore(bestScore);
        currLevel.setLocked(locked);
        currLevel.setScore(stars);
        currLevel.setCompleted(completed);
      }
    }
  }

  // 存到数据库中 level
  public static void saveProgress() {
    Preferences settings = MarbleGame.instance.getSettings();

    for (int i = 1; i <= getInstance().worlds.size; ++i) {
      for (int j = 1; j <= getInstance().getLevelCount(i); ++j) {
        Level currLevel = getInstance().getLevel(i, j);
        settings.putInteger("w" + i + "_star_" + j, currLevel.getScore());
        settings.putInteger("w" + i + "_bs_" + j, currLevel.getBestScore());
        settings.putBoolean("w" + i + "_lock_" + j, currLevel.isLocked());
        settings.putBoolean("w" + i + "_completed_" + j, currLevel.isCompleted());
      }
    }

    // Without flush the put values are not written to persistent storage.
    settings.flush();
  }
}
