package com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces;

/**
 * Callback that receives the tag of a finished job (or "fail") and the path it wrote.
 */
public interface ResultCommand {
    void resultCommand(String command, String path);
}
