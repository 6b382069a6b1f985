package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.net.Uri;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Cuts an MP4 on sample boundaries with mp4parser without re-encoding.
 */
public class TrimVideo {
    public static final double DEFAULT_TRACK = 5.338666666666679;

    public static Uri startTrim(final File src, final File dst, final long startSeconds, final long endSeconds) throws IOException {
        return genVideoUsingMp4Parser(src, dst, startSeconds, endSeconds);
    }

    /**
     * Glue code that deals with the Mp4Parser API in order to prepare data for trimming.
     *
     * @param src          Original video file
     * @param dst          Trimmed video file
     * @param startSeconds start time for the trimmed video, in seconds as the callers pass it
     * @param endSeconds   end time for the trimmed video, in seconds
     * @return resulting trimmed video file
     * @throws IOException when src cannot be read or is not an MP4, or dst cannot be written
     */
    private static Uri genVideoUsingMp4Parser(File src, File dst, long startSeconds, long endSeconds) throws IOException {
        // mp4parser reads other containers (Matroska, AVI, MPEG-TS) without end, so only a file
        // that opens with an ISO media box is trimmed.
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(src)) {
            if (in.read(head) < 8 || !Arrays.asList("ftyp", "moov", "mdat", "free", "skip", "wide").contains(new String(head, 4, 4, "ISO-8859-1"))) {
                throw new IOException("Not an MP4 file: " + src);
            }
        }
        FileDataSourceViaHeapImpl source = new FileDataSourceViaHeapImpl(src.getAbsolutePath());
        Movie movie = MovieCreator.build(source);

        List<Track> tracks = movie.getTracks();
        // The tracks are detached here and re-added cropped below, so the output keeps the source
        // track order.
        movie.setTracks(new LinkedList<Track>());


        // Here we try to find a track that has sync samples. Since we can only start decoding
        // at such a sample we SHOULD make sure that the start of the new fragment is exactly
        // such a frame
        double startTime = startSeconds;
        // Both bounds are compared with track time in seconds, which is sample duration divided by
        // timescale.
        double endTime = endSeconds;

        boolean timeCorrected = false;

        // Only one track may carry sync samples; a second one throws rather than snapping the
        // bounds twice.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    // This exception here could be a false positive in case we have multiple tracks
                    // with sync samples at exactly the same positions. E.g. a single movie containing
                    // multiple qualities of the same video (Microsoft Smooth Streaming file)

                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                // Both ends are moved onto sync samples so that the cut starts on a frame that can
                // be decoded on its own.
                startTime = correctTimeToSyncSample(track, startTime);
                endTime = correctTimeToSyncSample(track, endTime);
                timeCorrected = true;
            }
        }

        for (Track track : tracks) {
            long currentSample = 0;
            long currentTicks = 0;
            double currentTime = 0;
            double lastTime = -1;
            long startSample = -1;
            long endSample = -1;

            // Keeps the last sample whose start time is at or before each bound. Example: three
            // samples of 1000 at timescale 1000 start at 0, 1 and 2 s, so a bound of 1.5 selects
            // sample 1. A zero-length sample repeats the previous time and is skipped.
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];

                if (currentTime > lastTime && currentTime <= startTime) {
                    // current sample is still before the new starttime
                    startSample = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime) {
                    // current sample is after the new start time and still before the new endtime
                    endSample = currentSample;
                }
                lastTime = currentTime;
                currentTicks += delta;
                currentTime = (double) currentTicks / (double) track.getTrackMetaData().getTimescale();

                currentSample++;
            }
            movie.addTrack(new AppendTrack(new CroppedTrack(track, startSample, endSample)));
        }
        // Missing parent folders are created. An existing dst is truncated by FileOutputStream.
        dst.getParentFile().mkdirs();
        if (!dst.exists()) {
            dst.createNewFile();
        }
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // Chunks of half a second, so that a cut shorter than the default two seconds still gets
        // its video chunks.
        builder.setFragmenter(new DefaultFragmenterImpl(0.5));
        Container out = builder.build(movie);


        FileOutputStream fos = new FileOutputStream(dst);
        FileChannel fc = fos.getChannel();
        try {
            out.writeContainer(fc);
        } finally {
            fc.close();
            fos.close();
            source.close();
        }
        return Uri.parse(dst.toString());
    }


    /**
     * Sync sample numbers are 1-based and must be sorted for binarySearch. Takes the sync time
     * just before cutHere and the first one after it, then compares the integer part of each
     * modulo DEFAULT_TRACK and returns the later one only when the earlier one's remainder is
     * larger. Example: with sync times 4 and 8 and a cut at 5, 4 % 5.34 gives 4 and 8 % 5.34 gives
     * 2, so 8 is returned. If no sync time lies after cutHere, the last one is returned.
     */
    private static double correctTimeToSyncSample(Track track, double cutHere) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        long currentTicks = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTicks += delta;
            currentTime = (double) currentTicks / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                int compareStartModulo = (int) (previous % DEFAULT_TRACK);
                int compareSyncModulo = (int) (timeOfSyncSample % DEFAULT_TRACK);
                if (compareStartModulo > compareSyncModulo) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }

            previous = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }
}
