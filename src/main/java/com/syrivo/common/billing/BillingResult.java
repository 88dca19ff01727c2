/*
 * Pair of response code and message. Only code 0 counts as success, so every other code, including
 * the helper's UNAVAILABLE 3 and ERROR 6, is a failure; toString is what debug logging prints.
 */
package com.syrivo.common.billing;

/**
 * The answer of a billing call: the service's response code (0 is OK) and a message.
 */
public final class BillingResult {
    private int response;
    private String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public final boolean isSuccess() {
        return this.response == 0;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "BillingResult: " + this.message + " (response " + this.response + ")";
    }
}
