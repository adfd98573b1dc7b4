package com.peldeno.neolife.utils;

import android.os.Build;

/**
 * Device information.
 */
public class Devices {

    /**
     * The device's maker and model, e.g. "Samsung GT-I9300" (the model alone when it already
     * names the maker), or null when neither is known.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        if (manufacturer.length() == 0 && model.length() == 0) {
            return null;
        }
        if (manufacturer.length() == 0 || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return (capitalize(manufacturer) + " " + model).trim();
    }

    private static String capitalize(String s) {
        return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
