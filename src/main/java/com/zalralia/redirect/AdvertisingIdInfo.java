/*
 * Holds the advertising id string read by AdvertisingIdHelper.
 */
package com.zalralia.redirect;

public final class AdvertisingIdInfo {
    private final String id;

    AdvertisingIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
