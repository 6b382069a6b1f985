/*
 * Holds one list entry: a video's name, path, size and duration, fixed at construction with no
 * setters.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.objects;

/**
 * One video of a list: display name, file path, size in bytes and duration in milliseconds.
 */
public class VideoObject {
    private String name;
    private String path;
    private long size;
    private long duration;

    public VideoObject(String name, String path, long size, long duration) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
