/*
 * Singleton that loads the background music and every sound effect when getInstance is first
 * called, and plays them through libGDX audio. All playback is gated by the static enabled flag
 * and runs inside try blocks that ignore failures, so a sound problem never stops the game.
 * playSound maps numeric ids to effects, and the named methods cover music, game end and the
 * rolling loop. Because loading uses Gdx.audio, the first getInstance must come after libGDX has
 * started.
 */
package com.dradezo.jungle.marble.blast2.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.dradezo.common.manager.TextureManager;

public final class SoundManager {

  private Music bgMusic;
  private Sound gameOverSound;
  private Sound gamePassSound;
  private Sound combo1Sound;
  private Sound combo2Sound;
  private Sound combo3Sound;
  private Sound combo4Sound;
  private Sound combo5Sound;
  private Sound shootSound;
  private Sound changeSound;
  private Sound rollingSound;
  private Sound starSound;

  private static SoundManager instance;

  // 单例模式
  public static SoundManager getInstance() {
    if (instance == null) {
      instance = new SoundManager();
    }

    return instance;
  }

  /**
   * Loads all twelve files up front; a missing file makes the constructor throw, and nothing is
   * cached if it does.
   */
  private SoundManager() {
    this.bgMusic = Gdx.audio.newMusic(TextureManager.resolveFile("sound/bg.mp3"));
    this.gameOverSound = Gdx.audio.newSound(TextureManager.resolveFile("sound/gameover.mp3"));
    this.gamePassSound = Gdx.audio.newSound(TextureManager.resolveFile("sound/gamepass.mp3"));
    this.combo1Sound = Gdx.audio.newSound(TextureManager.resolveFile("sound/combo1.mp3"));
    this.combo2Sound = Gdx.audio.newSound(TextureManager.resolveFile("sound/combo2.mp3"));
    this.combo3Sound = Gdx.audio.newSound(TextureManager.resolveFile("sound/combo3.mp3"));
    this.combo4Sound = Gdx.audio.newSound(TextureManager.resolveFile("sound/combo4.mp3"));
    this.combo5Sound = Gdx.audio.newSound(TextureManager.resolveFile("sound/combo5.mp3"));
    this.shootSound = Gdx.audio.newSound(TextureManager.resolveFile("sound/shoot.mp3"));
    this.changeSound = Gdx.audio.newSound(TextureManager.resolveFile("sound/change.mp3"));
    this.rollingSound = Gdx.audio.newSound(TextureManager.resolveFile("sound/rolling.mp3"));
    this.starSound = Gdx.audio.newSound(TextureManager.resolveFile("sound/star.mp3"));
  }

  /**
   * Static and public, so it holds across the single instance and can be set directly, bypassing
   * the stop calls in setEnabled.
   */
  public static boolean enabled = true;

  public final void playSound(int soundId) {
    if (enabled) {
      try {
        // Ids 1 to 5 pick the combo effects, 6 change, 7 star and 10 shoot; any other id plays
        // nothing.
        switch (soundId) {
          case 10:
            shootSound.play();
            break;
          case 1:
            combo1Sound.play();
            break;
          case 2:
            combo2Sound.play();
            break;
          case 3:
            combo3Sound.play();
            break;
          case 4:
            combo4Sound.play();
            break;
          case 5:
            combo5Sound.play();
            break;
          case 6:
            changeSound.play();
            break;
          case 7:
            starSound.play();
            break;
        }
      } catch (Exception e) {
      }
    }
  }

  public final void playBgMusic() {
    if (enabled) {
      try {
        bgMusic.play();
        // Looping is requested after play starts; calling this again while music plays goes
        // through play again.
        bgMusic.setLooping(true);
      } catch (Exception e) {
      }
    }
  }

  public final void playGamePass() {
    if (enabled) {
      try {
        gamePassSound.play();
      } catch (Exception e) {
      }
    }
  }

  public final void playGameOver() {
    if (enabled) {
      try {
        gameOverSound.play();
      } catch (Exception e) {
      }
    }
  }

  public final void playRolling() {
    if (enabled) {
      try {
        rollingSound.loop();
        rollingSound.play();
      } catch (Exception e){
      }
    }
  }

  public final void stopRolling() {
    // Not gated by enabled, so the rolling loop can always be stopped, even after sound was turned
    // off.
    try {
      rollingSound.stop();
    } catch (Exception e) {
    }
  }

  public final void setEnabled(boolean en) {
    SoundManager.enabled = en;
    // Disabling stops every sound and the music; enabling only sets the flag, so music resumes
    // only when playBgMusic is called again.
    if (!en) {
      try {
        shootSound.stop();
        combo1Sound.stop();
        combo2Sound.stop();
        combo3Sound.stop();
        combo4Sound.stop();
        combo5Sound.stop();
        bgMusic.stop();
        gameOverSound.stop();
        gamePassSound.stop();
        changeSound.stop();
        rollingSound.stop();
        starSound.stop();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Static so the setting can be read without creating the instance and loading audio.
   */
  public static boolean isEnabled() {
    return SoundManager.enabled;
  }
}
