package com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces;

/**
 * Callback that receives a path and an accompanying text.
 */
public interface ResultCommand {
    void resultCommand(String path, String text);
}
