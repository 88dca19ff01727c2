/*
 * Receives the page index each time scrollToPage settles on a page.
 */
package com.dradezo.common.ui;

public interface PageListener {
    void onPageChanged(int index);
}
