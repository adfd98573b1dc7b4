// Stand-in for the Parse Android SDK's com.parse.SaveCallback (the served SDK can't reach a Parse
// server here).
package com.parse;

/**
 * Called on the main thread when a save ends; e is null on success.
 */
public interface SaveCallback {

    void done(ParseException e);
}
