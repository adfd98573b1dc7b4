// Stand-in for the Parse Android SDK's com.parse.ParseException (the served SDK can't reach a
// Parse server here): why a Parse call failed.
package com.parse;

/**
 * A failed Parse call with its error code.
 */
public class ParseException extends Exception {
    public static final int NOT_INITIALIZED = 109;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
