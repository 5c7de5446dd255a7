/*
 * Holds process-wide, mutable SDK settings as static fields; loadLicense fills license and
 * production by reading the License and Production keys through ConfigReader.
 */
package com.welledex.utils;

import android.content.Context;

public final class SdkConfig {

    public static boolean debugEnabled = false;
    public static int offerCount = 0;
    public static int showCount = 0;
    public static int clickCount = 0;
    public static float ratio = 0;
    public static String tokenKey = "tk";
    public static String license = "";
    public static String production = "";
    public static String licenseKey = "License";
    public static String productionKey = "Production";
    

    public static void loadLicense (Context cx) {
        
        if (cx == null) {
            return ;
        }
        
        // Any failure is logged, and a field whose read did not complete keeps its previous value.
        try {
            license = ConfigReader.readValue(cx, licenseKey);
            production = ConfigReader.readValue(cx, productionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
