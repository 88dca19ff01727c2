/*
 * A no-argument action, run by the stage and dialogs here when an ad or dialog closes or exit is
 * chosen.
 */
package com.dradezo.common.callback;

public interface Callback {
    void invoke();
}
