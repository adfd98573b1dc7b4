// Stand-in for the Parse Android SDK's com.parse.ParseException (the served SDK can't reach a
// Parse server here): why a Parse call failed.
package com.parse;

/**
 * A failed Parse call.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
