package com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces;

/**
 * Callback that receives the time a running job has reached, for a progress display.
 */
public interface UpdateProressBar {
    public void updateProress(String time);
}
