// Stand-in for com.parse.ParseCrashReporting (missing from the served Parse SDK): turns crash
// reporting on.
package com.parse;

import android.content.Context;

/**
 * Crash reporting switch.
 */
public final class ParseCrashReporting {
    private static boolean enabled;

    private ParseCrashReporting() {
    }

    public static void enable(Context context) {
        enabled = true;
    }

    public static boolean isCrashReportingEnabled() {
        return enabled;
    }
}
