/*
 * Gathers media for the pickers. Two methods query MediaStore for every external video or audio
 * row, and getVideoEditor lists the files in the app's own PATHVIDEO folder. Each method returns a
 * new list, which is empty when a query yields no cursor or the folder cannot be listed. Cursor
 * columns are read by position, so each read index is tied to its projection array.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.MusicObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoObject;

import java.io.File;
import java.util.ArrayList;

public class LoadMediaExternal {

    /**
     * Reads every video row in external MediaStore and returns an empty list when the query yields
     * no cursor. A null size or duration counts as 0.
     */
    public static ArrayList<VideoObject> getAllFileVideo(Context context) {
        ArrayList<VideoObject> list = new ArrayList<>();
        Uri allVideosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Columns are read as getString(0) to getString(3) in this order, so reordering the
        // projection means changing those indices too.
        String[] projection = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION};
        Cursor cursor = context.getContentResolver().query(allVideosUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String path = cursor.getString(1);
                String size = cursor.getString(2);
                String duration = cursor.getString(3);
                Log.d("VIDEO", path + "\t" + size + "\t" + duration);
                // A value that is not numeric would throw NumberFormatException out of the method.
                long longsize = size == null ? 0 : Long.parseLong(size);
                long longduration = duration == null ? 0 : Long.parseLong(duration);
                VideoObject videoObject = new VideoObject(name, path, longsize, longduration);
                list.add(videoObject);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Reads the name, file path and album id of every external audio row. The album id stays a
     * String exactly as the cursor returns it.
     */
    public static ArrayList<MusicObject> getAllFileMusic(Context context) {
        ArrayList<MusicObject> list = new ArrayList<>();
        Uri allMusicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String type = "mime_type";
        Log.d("AUDIO", "Type=" + type);
        String[] projection = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID};
        Cursor cursor = context.getContentResolver().query(allMusicUri, projection, null, null, null);
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String path = cursor.getString(1);
                String album_id = cursor.getString(2);
                MusicObject audioObject = new MusicObject(name, path, album_id);
                list.add(audioObject);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Lists every entry in PATHVIDEO without filtering by extension and reads each duration
     * through MediaPlayer, which is slow for large folders.
     */
    public static ArrayList<VideoObject> getVideoEditor(Context context) {
        ArrayList<VideoObject> list = new ArrayList<>();
        File file = new File(Contants.PATHVIDEO);
        File[] videoFiles = file.listFiles();
        // The output folder may not exist yet
        if (videoFiles == null) {
            return list;
        }
        for (File videoFile : videoFiles) {
            // MediaPlayer.create returns null when the file cannot be prepared. getDuration then
            // throws NullPointerException, the catch below absorbs it, and that entry keeps
            // duration 0.
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(videoFile.getPath()));
            int duration = 0;
            try {
                duration = mp.getDuration();
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Size is in bytes and duration in milliseconds, the same units the MediaStore rows
            // supply.
            VideoObject videoObject = new VideoObject(videoFile.getName(), videoFile.getPath(), videoFile.length(), duration);
            list.add(videoObject);

        }
        return list;
    }
}
