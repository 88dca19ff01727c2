package com.dradezo.common.listener;

import com.dradezo.common.ui.Identifiable;

/**
 * Receives the Identifiable item whose press was released over it.
 */
public interface ItemSelectListener {
    void onSelect(Identifiable item);
}
