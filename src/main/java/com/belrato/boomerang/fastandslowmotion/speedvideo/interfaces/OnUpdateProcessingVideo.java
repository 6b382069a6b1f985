/*
 * Callback that receives processing progress as an int percent.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces;

public interface OnUpdateProcessingVideo {
    public void updateProcessingVideo(int percent);
}
