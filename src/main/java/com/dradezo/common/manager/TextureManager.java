/*
 * Singleton that turns image names into TextureRegions. findRegion first asks the atlas at
 * images/game.atlas, loaded on first use, and then treats the name as a standalone file path,
 * caching each hit by name. resolveFile maps a path to a FileHandle and is shared with
 * SoundManager. reset only clears the singleton, so the next getInstance starts with an empty
 * cache and loads the atlas again.
 */
package com.dradezo.common.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;

public final class TextureManager {
    private TextureAtlas atlas;
    private HashMap<String, TextureRegion> regionCache = new HashMap<>();

    private static TextureManager instance = null;

    private TextureAtlas loadAtlas() {
        // A failed load leaves atlas null, so each later lookup tries the load again.
        if (this.atlas == null) {
            try {
                this.atlas = new TextureAtlas(resolveFile("images/game.atlas"));
                // Nearest filtering is set only on the first texture page. An atlas with no pages
                // makes next() throw, which the catch turns into a null atlas.
                this.atlas.getTextures().iterator().next().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            } catch (Exception e) {
                this.atlas = null;
            }
        }
        return this.atlas;
    }

    private TextureManager() {
    }

    public static TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    // Looks the name up in the atlas first, then falls back to a standalone image file
    public final TextureRegion findRegion(String name) {
        TextureRegion textureRegion;
        // Only non-null regions are ever put, so a cache hit always yields a region. Misses are
        // not cached and are looked up again on every call.
        if (this.regionCache.containsKey(name)) {
            textureRegion = this.regionCache.get(name);
        } else {
            TextureAtlas textureAtlas = loadAtlas();
            if (textureAtlas != null) {
                textureRegion = textureAtlas.findRegion(name);
                if (textureRegion != null) {
                    this.regionCache.put(name, textureRegion);
                    return textureRegion;
                }
            }
            // A name absent from the atlas is tried as a file path. A missing file yields null and
            // nothing is cached.
            FileHandle handle = resolveFile(name);
            if (handle == null || !handle.exists()) {
                textureRegion = null;
            } else {
                textureRegion = new TextureRegion(new Texture(handle));
                this.regionCache.put(name, textureRegion);
            }
        }
        return textureRegion;
    }

    public static FileHandle resolveFile(String path) {
        FileHandle fileHandle;
        // On desktop, a file under the local storage path's resource folder wins over the internal
        // asset with the same path; for example, images/exit.png is first sought at
        // <local>/resource/images/exit.png. Other platforms read internal assets only.
        switch (Gdx.app.getType()) {
            case Desktop:
                fileHandle = new FileHandle(Gdx.files.getLocalStoragePath() + "/resource/" + path);
                if (!fileHandle.exists()) {
                    fileHandle = Gdx.files.internal(path);
                    break;
                }
                break;
            default:
                fileHandle = Gdx.files.internal(path);
                break;
        }
        return fileHandle;
    }

    public static void reset() {
        instance = null;
    }
}
