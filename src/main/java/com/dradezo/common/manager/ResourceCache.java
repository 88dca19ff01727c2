/*
 * Lazily created singleton that holds no state; dispose clears the static reference, so the next
 * getInstance builds a fresh instance.
 */
package com.dradezo.common.manager;

/**
 * Singleton cache of loaded resources; nothing is cached in it yet, so dispose only drops it.
 */
public final class ResourceCache {
    private static ResourceCache instance = null;

    private ResourceCache() {
    }

    public static ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    /** The next getInstance starts empty. */
    public final void dispose() {
        instance = null;
    }
}
