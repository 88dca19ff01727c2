/*
 * Gives a clickable item a string id that selection listeners use to tell items apart.
 */
package com.dradezo.common.ui;

public interface Identifiable {
    String getId();
}
