/*
 * Lazily created singleton that loads each sound by file path on its first play, caches it by
 * name, and later releases every cached Sound and Music. After dispose clears the singleton, the
 * next getInstance builds a fresh manager with empty caches.
 */
package com.dradezo.common.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.dradezo.common.MarbleGame;

import java.util.HashMap;
import java.util.Map;

public final class SoundManager {
    private HashMap<String, Music> musicCache;
    private HashMap<String, Sound> soundCache;
    private boolean soundEnabled;

    private SoundManager() {
        this.soundEnabled = true;
        MarbleGame.instance.getSettings();
        this.musicCache = new HashMap<>();
        this.soundCache = new HashMap<>();
    }

    /**
     * Returns the shared instance, building it on the first call and again after dispose has
     * cleared it.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private static SoundManager instance = null;

    public final void playSound(String name) {
        if (this.soundEnabled) {
            try {
                // A name is a sound file, loaded on its first play and kept, as TextureManager keeps
                // images. Unknown names and playback errors are ignored without any report.
                Sound sound = this.soundCache.get(name);
                if (sound == null) {
                    // resolveFile prefers the desktop resource folder, so on desktop a file placed
                    // there is played instead of the bundled asset.
                    sound = Gdx.audio.newSound(TextureManager.resolveFile(name));
                    this.soundCache.put(name, sound);
                }
                sound.play();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Frees the native audio of all cached sounds and music, then drops the singleton. If one
     * dispose throws, later entries are skipped and the instance stays set.
     */
    public final void dispose() {
        try {
            for (Map.Entry<String, Sound> entry : this.soundCache.entrySet()) {
                entry.getValue().dispose();
            }
            for (Map.Entry<String, Music> entry : this.musicCache.entrySet()) {
                entry.getValue().dispose();
            }
            instance = null;
        } catch (Exception e) {
        }
    }
}
