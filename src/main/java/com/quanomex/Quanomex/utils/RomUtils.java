package com.quanomex.Quanomex.utils;

import android.os.Build;

/**
 * Tells which vendor ROM the device runs; those ROMs gate the floating window behind their own
 * permission screens.
 */
public class RomUtils {

    private static boolean manufacturerIs(String... names) {
        String m = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        for (String n : names) {
            if (m.contains(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuaweiRom() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean isMiuiRom() {
        return manufacturerIs("xiaomi", "redmi");
    }

    public static boolean isMeizuRom() {
        return manufacturerIs("meizu");
    }

    public static boolean isOppoRom() {
        return manufacturerIs("oppo");
    }

    public static boolean isVivoRom() {
        return manufacturerIs("vivo");
    }

    /** One of the ROMs above. */
    public static boolean isDomesticSpecialRom() {
        return isHuaweiRom() || isMiuiRom() || isMeizuRom() || isOppoRom() || isVivoRom();
    }
}
