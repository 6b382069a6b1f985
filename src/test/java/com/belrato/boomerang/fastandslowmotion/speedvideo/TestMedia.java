/*
 * Test support shared by the activity tests: it makes real video and audio files with the ffmpeg
 * and ffprobe command-line tools and makes Robolectric report their real properties. mediaInfo()
 * installs a fake MediaStore provider and hooks every MediaPlayer shadow, so that preparing a
 * player probes its file for duration and video size. Helpers build ffmpeg/ffprobe command lists
 * and run them as child processes through run(), which returns the exit code and stdout.
 * idleUntil() alternates draining the main looper with short sleeps, so background work can post
 * its results. Call mediaInfo() before starting an activity that plays media.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test clips made by Debian's ffmpeg, what the device's decoder would report about them, and
 * waiting for background work while the main looper runs.
 */
public class TestMedia {
    /**
     * Shadow of the most recently created player. The info provider writes the probed video size
     * into it, which assumes the provider is asked about the player created last.
     */
    private static ShadowMediaPlayer lastPlayer;
    /** Every MediaPlayer made since mediaInfo(), in order. */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * What the device reports: every MediaPlayer of the host gets the real duration and video size
     * of its file, and the MediaStore answers with the rows the test inserts.
     */
    public static void mediaInfo() {
        // Registers Media under the "media" authority, so MediaStore content URIs such as the
        // audio table resolve to this in-memory provider.
        Robolectric.setupContentProvider(Media.class, "media");
        players.clear();
        // Records each new player both in the list and as lastPlayer, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(lastPlayer = shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ((String) ReflectionHelpers.getField(source, "dataSource")).replaceFirst("^file://", "");
            // ffprobe prints the first video stream as, for example, "160,120", which splits into
            // two parts.
            String[] size = probe(new File(path), "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0").split(",");
            // An audio-only file prints nothing, so the split gives one empty part and the size is
            // left untouched.
            if (lastPlayer != null && size.length == 2) {
                ReflectionHelpers.setField(lastPlayer, "videoWidth", Integer.parseInt(size[0].trim()));
                ReflectionHelpers.setField(lastPlayer, "videoHeight", Integer.parseInt(size[1].trim()));
            }
            // ffprobe reports seconds, such as 5.000000, which becomes 5000 ms for the player's
            // duration.
            return new ShadowMediaPlayer.MediaInfo((int) (duration(new File(path)) * 1000), 0);
        });
    }

    /** A testsrc clip, 160x120 at 25 fps with a keyframe every second, with a 440 Hz tone when sound is asked. */
    public static File clip(String path, int seconds, boolean sound) {
        // The lavfi input generates the test pattern itself, so no source file is needed.
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds));
        // A second lavfi input adds the tone as an audio stream of the same length.
        if (sound) args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        // -g 25 at 25 fps places a keyframe every 25 frames, that is, every second.
        args.addAll(Arrays.asList("-g", "25", "-pix_fmt", "yuv420p"));
        return ffmpeg(path, args.toArray(new String[0]));
    }

    /**
     * Runs ffmpeg with -y (overwrite) and -v error, with the output path last. The output's parent
     * directories are created first, and any non-zero exit fails the test with the full command in
     * the message.
     */
    public static File ffmpeg(String out, String... args) {
        new File(out).getAbsoluteFile().getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out);
        assertEquals("ffmpeg " + cmd, 0, run(cmd).exit);
        return new File(out);
    }

    /** RGB of the picture shown at the given second, one byte triple per pixel. */
    public static byte[] frame(File f, int second) throws IOException {
        File raw = ffmpeg(f + "." + second + ".rgb", "-ss", "" + second, "-i", f.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24");
        return Files.readAllBytes(raw.toPath());
    }

    /**
     * Runs ffprobe quietly on one file and returns its trimmed stdout, so single-value queries
     * come back without a trailing newline.
     */
    public static String probe(File file, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(file.getPath());
        return run(cmd).out.trim();
    }

    public static double duration(File file) {
        // Empty output, for example from an unreadable file, makes parseDouble throw.
        return Double.parseDouble(probe(file, "-show_entries", "format=duration", "-of", "csv=p=0"));
    }

    /** Runs the main looper until done holds: ffmpeg and AsyncTasks post their results to it. */
    public static void idleUntil(BooleanSupplier done) {
        // Gives up after two minutes of wall time, which bounds slow ffmpeg work.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            // Each pass first runs what background threads have posted to the main looper and only
            // then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                // The short sleep lets worker threads make progress between looper drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The device's MediaStore: the rows inserted, with the columns asked for. */
    public static class Media extends ContentProvider {
        /**
         * Rows are kept per provider instance in insertion order and are never removed.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, selection, arguments and order, and returns every inserted row. Each
         * cell is filled by column name, and a column a row lacks comes back as null.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Returns the table URI itself rather than a row URI.
            return uri;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }
    }

    private static Result run(List<String> cmd) {
        try {
            // stderr goes straight to the test's console, so ffmpeg errors show there. stdout is
            // read fully before waitFor, so a full pipe cannot stall the child.
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new Result(p.waitFor(), out);
        } catch (Exception e) {
            // Failures to start, read or wait become unchecked exceptions, so callers need no
            // throws clauses.
            throw new RuntimeException(e);
        }
    }

    private static class Result {
        final int exit;
        final String out;

        Result(int exit, String out) {
            this.exit = exit;
            this.out = out;
        }
    }
}
