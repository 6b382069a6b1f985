package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

/**
 * Tags that ResultCommand receives to identify the finished ffmpeg job, and the types that screens
 * pass as Contants.DATAINTENTTYPE (SLOW, FAST, REVERSE, BOOMERAMG); keep the values distinct.
 */
public @interface EditorVideo {
    String MOTION = "motion";
    String MOTIONSOUND = "motionsound";
    String REVERSE = "reverse";
    String ADDMUSIC = "addmusic";
    String MUTEAUDIO = "muteaudio";
    String ADDFILTER = "addfilter";
    String ADDFRAME = "addframe";
    String EXTRAFRAME = "extraframe";
    String SCALEVIDEO = "scalevideo";
    String FAST = "fast";
    String SLOW = "slow";
    String BOOMERAMG = "boomerang";
    String COLLECTION = "collection";
}
