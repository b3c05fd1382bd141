package com.quanomex.Quanomex.utils;

import java.util.UUID;

/**
 * Unique message marks.
 */
public class UUIDGenerator {

    /** A random UUID as 32 hex digits without dashes. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
