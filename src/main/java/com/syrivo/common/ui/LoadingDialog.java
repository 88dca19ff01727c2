/*
 * ProgressDialog preset with a message and made non-cancelable, so back presses and outside taps
 * leave it showing until code dismisses it.
 */
package com.syrivo.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message that the user cannot cancel; show and dismiss are ProgressDialog's.
 */
public final class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, String message) {
        super(context);
        this.setMessage(message);
        this.setCancelable(false);
    }
}
