/*
 * Hands a single value of type T to the implementer, which returns nothing.
 */
package com.dradezo.common.callback;

public interface ValueCallback<T> {
    void accept(T value);
}
