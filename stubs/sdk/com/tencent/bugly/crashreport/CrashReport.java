// Stand-in for the Tencent Bugly crash reporter (com.tencent.bugly.crashreport.CrashReport). No report is
// ever uploaded from here, so the user id is not kept.
package com.tencent.bugly.crashreport;

public class CrashReport {
    public static void setUserId(String id) {
    }
}
