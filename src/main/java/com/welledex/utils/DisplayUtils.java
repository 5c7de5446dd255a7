/*
 * dp to pixels, rounded: 96 dp at density 2.0 gives 192.
 */
package com.welledex.utils;

import android.content.Context;

public final class DisplayUtils {

    public static int dpToPx(Context cx, float dp) {
        return (int) (dp * cx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
