package com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces;

/**
 * Callback that receives a text update for a progress display.
 */
public interface UpdateProressBar {
    public void updateProress(String text);
}
