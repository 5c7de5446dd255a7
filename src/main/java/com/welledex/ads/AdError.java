/*
 * Carries a failed offer request's message to its listener.
 */
package com.welledex.ads;

public class AdError {
    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
