package com.uid.sdk.core.util;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the outside uid library the SDK links against: each call makes a new random id.
 */
public final class UidGenerator {
    public static String generate(Context context) {
        return UUID.randomUUID().toString();
    }
}
