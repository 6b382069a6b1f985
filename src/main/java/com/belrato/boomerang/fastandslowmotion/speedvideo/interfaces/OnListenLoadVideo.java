/*
 * Callback with two entry points: one receives a loaded list of VideoObject items, the other a
 * list of MusicObject items.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces;

import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.MusicObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoObject;

import java.util.ArrayList;

public interface OnListenLoadVideo {

    public void onListenLoadVideo(ArrayList<VideoObject> items);

    public void onListenLoadMusic(ArrayList<MusicObject> items);
}
