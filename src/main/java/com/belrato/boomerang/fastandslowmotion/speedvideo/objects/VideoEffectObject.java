/*
 * Mutable settings for one video job: the input and output paths, slow and fast flags, a speed
 * factor and whether sound is kept.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.objects;

public class VideoEffectObject {
    private String pathin, pathout;
    private boolean slow;
    private boolean fast;

    private float speed;
    private boolean sound;

    /**
     * Sound defaults to true. The output path stays null, slow and fast stay false, and speed
     * stays 0 until their setters are called.
     */
    public VideoEffectObject(String pathin) {
        this.pathin = pathin;
        this.sound = true;

    }

    public String getPathin() {
        return pathin;
    }

    public void setPathin(String pathin) {
        this.pathin = pathin;
    }

    public String getPathout() {
        return pathout;
    }

    public void setPathout(String pathout) {
        this.pathout = pathout;
    }

    public boolean isSlow() {
        return slow;
    }

    public void setSlow(boolean slow) {
        this.slow = slow;
    }

    public boolean isFast() {
        return fast;
    }

    public void setFast(boolean fast) {
        this.fast = fast;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }
}
