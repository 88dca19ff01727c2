package com.dradezo.common.manager;

import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;

/**
 * Singleton cache of loaded resources by name; dispose releases them all.
 */
public final class ResourceCache {
    private HashMap<String, Disposable> resources = new HashMap<>();

    private static ResourceCache instance = null;

    private ResourceCache() {
    }

    public static ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    /** Disposes and forgets every resource; the next getInstance starts empty. */
    public final void dispose() {
        for (Disposable resource : this.resources.values()) {
            resource.dispose();
        }
        this.resources.clear();
        instance = null;
    }
}
