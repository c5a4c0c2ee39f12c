/*
 * Holds one failure's code and text in public fields filled by the constructor.
 */
package com.garlavo.media.control;

/**
 * A playback failure: the player's error code and a readable message.
 */
public class MediaError {

    public int what;
    public String message;

    public MediaError(int what, String message) {
        this.what = what;
        this.message = message;
    }
}
