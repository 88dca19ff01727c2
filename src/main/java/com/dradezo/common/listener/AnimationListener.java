/*
 * Receives a float delta on each update call made by its owner.
 */
package com.dradezo.common.listener;

public interface AnimationListener {
    void update(float delta);
}
