// Stand-in for com.parse.ParseCrashReporting (missing from the served Parse SDK): turns crash
// reporting on. There is no crash server here, so crashes stay in the log as they are.
package com.parse;

import android.content.Context;

/**
 * Crash reporting switch.
 */
public final class ParseCrashReporting {

    private ParseCrashReporting() {
    }

    public static void enable(Context context) {
    }
}
