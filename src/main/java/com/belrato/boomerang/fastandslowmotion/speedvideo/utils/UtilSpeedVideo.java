/*
 * Wraps the ffmpeg library. The constructor loads the binary, and each public method builds an
 * argument array for one edit and passes it to execFFmpegBinary with an EditorVideo tag and the
 * output path. Results arrive asynchronously through ResultCommand: the tag and output path on
 * success, "fail" and the output path on failure or when the library is busy. Progress lines are
 * cut down to their time value for UpdateProressBar. Because a busy library means "fail", a
 * multi-step edit must wait for the previous callback before it starts the next command.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.ResultCommand;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.UpdateProressBar;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoEffectObject;

public class UtilSpeedVideo {
    /**
     * Obtained in the constructor and used by every command method.
     */
    private FFmpeg ffmpeg;
    private ResultCommand resultComand;
    private UpdateProressBar update;

    public UtilSpeedVideo(Context context, ResultCommand resultComand, UpdateProressBar update) {
        // Binary loading runs asynchronously, and its outcome is only logged; callers get no
        // callback for it.
        loadFFMpegBinary(context);
        this.resultComand = resultComand;
        this.update = update;
    }

    private void loadFFMpegBinary(Context context) {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(context);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.d("DEBUG", "ffmpeg : fail Loaded");
                }

                @Override
                public void onSuccess() {
                    Log.d("DEBUG", "ffmpeg : correct Loaded");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * When the library is already running a command, it throws
     * FFmpegCommandAlreadyRunningException, and the job reports "fail".
     */
    private void execFFmpegBinary(final String[] command, @EditorVideo final String type, final String pathVideo) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {


                @Override
                public void onSuccess(String s) {
                    // The caller's tag is echoed back so that the single ResultCommand can tell
                    // which job finished.
                    resultComand.resultCommand(type, pathVideo);
                }


                @Override
                public void onProgress(String message) {
                    Log.d("DEBUG" + "\t" + type, message);
                    if (update != null) {
                        String time = "";
                        // Worked example: for "frame=120 ... time=00:00:04.00 bitrate=...", the
                        // substring from indexStart+5 to indexStart+16 is the 11 characters
                        // "00:00:04.00". If the line ends sooner, substring throws and time stays
                        // "".
                        int indexStart = message.indexOf("time=");
                        if (indexStart != -1) {
                            int indexEnd = indexStart + 16;
                            int indexTime = 5;
                            try {
                                time = message.substring(indexStart + indexTime, indexEnd);
                            } catch (Exception e) {
                                time = "";
                                e.printStackTrace();
                            }
                        }
                        // Called for every progress line, including lines without "time=", which
                        // pass "".
                        update.updateProress(time);

                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String message) {
                    // The job's own tag is replaced by "fail", so a receiver identifies the failed
                    // job only by pathVideo.
                    resultComand.resultCommand("fail", pathVideo);
                }

                @Override
                public void onFinish() {

                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when another command is still running; it reports the same way as a failed
            // run.
            resultComand.resultCommand("fail", pathVideo);
        }

    }

    /**
     * Tăng tốc độ video lên.
     *
     * @param videoEffectObject : videoEffectObject
     *                          <br>-i ...inPut -filter:v setpts=PTS/speed...outPut
     */
    public void executeMotion(VideoEffectObject videoEffectObject) {
        // Only the video timestamps change: speed 2 halves the PTS and plays twice as fast, and
        // 0.5 doubles them. The audio is not retimed by this filter.
        String[] cmd = {"-i", videoEffectObject.getPathin(), "-filter:v", "setpts=PTS/" + videoEffectObject.getSpeed(), videoEffectObject.getPathout()};
        execFFmpegBinary(cmd, EditorVideo.MOTION, videoEffectObject.getPathout());
    }

    /**
     * Mute video.
     *
     * @param videoEffectObject : videoEffectObject
     *                          <br>-i ...inPut -vcodec copy -an ...outPut
     */
    public void executeMuteVideoCommand(VideoEffectObject videoEffectObject) {
        // Copies the video stream without re-encoding and drops every audio stream.
        String[] cmd = {"-i", videoEffectObject.getPathin(), "-vcodec", "copy", "-an", videoEffectObject.getPathout()};
        execFFmpegBinary(cmd, EditorVideo.MUTEAUDIO, videoEffectObject.getPathout());
    }

    /**
     * Tăng tốc độ video có âm thanh.
     *
     * @param videoEffectObject :
     *                          <br>-i ...inPut -filter_complex [0:v]setpts=PTS/...[v];[0:a]atempo=....[a] -map [v] -map [a] ...outPut
     */
    public void executeMotionWithSoundVideoCommand(VideoEffectObject videoEffectObject) {
        // atempo uses the same factor as setpts, so sound and picture stay in sync. A speed
        // outside the range atempo accepts makes ffmpeg fail, which arrives as "fail".
        String[] cmd = {"-i", videoEffectObject.getPathin(), "-filter_complex", "[0:v]setpts=PTS/" + videoEffectObject.getSpeed() + "[v];[0:a]atempo=" + videoEffectObject.getSpeed() + "[a]", "-map", "[v]", "-map", "[a]", videoEffectObject.getPathout()};
        execFFmpegBinary(cmd, EditorVideo.MOTIONSOUND, videoEffectObject.getPathout());
    }

    public void extraFrameToVideo(String pathIn, String pathOut, int fps, String size) {
        // The fps filter resamples to fps frames per second, and -s resizes to size, given as
        // "WxH".
        String[] cmd = new String[]{"-i", pathIn, "-vf", "fps=" + fps, "-s", size, pathOut, "-hide_banner"};
        execFFmpegBinary(cmd, EditorVideo.EXTRAFRAME, pathOut);
    }

    public void extraFrameToVideoBoomerang(String pathIn, String pathOut, int fps) {
        // Same as extraFrameToVideo, but the frames keep the source size.
        String[] cmd = new String[]{"-i", pathIn, "-vf", "fps=" + fps, pathOut, "-hide_banner"};
        execFFmpegBinary(cmd, EditorVideo.EXTRAFRAME, pathOut);
    }

    public void addFrameOnVideo(String pathVideo, String pathFrame, String pathOut, int widthFrame, int heightFrame) {
        // The second input is scaled to widthFrame x heightFrame and drawn at the top-left corner.
        // Passing the video's own dimensions makes the overlay cover the whole picture.
        String[] cmd = new String[]{"-i", pathVideo, "-i", pathFrame, "-filter_complex", "[1]scale=w=" + widthFrame + ":h=" + heightFrame + "[tmp];[0][tmp]overlay=x=0:y=0", pathOut};
        execFFmpegBinary(cmd, EditorVideo.ADDFRAME, pathOut);
    }

    public void addAudioWithVideo(String pathVideo, String pathAudio, String pathOut) {
        // Streams are copied without re-encoding, and -shortest ends the output at whichever input
        // runs out first.
        String[] cmd = {"-i", pathVideo, "-i", pathAudio, "-codec", "copy", "-shortest", pathOut};
        execFFmpegBinary(cmd, EditorVideo.ADDMUSIC, pathOut);
    }

    public void addFilterVideo(String pathIn, String pathOut, String pathFilter) {
        // -y overwrites an existing output. Video is re-encoded as mpeg4 at about 2 Mbit/s through
        // the curves file, and audio becomes 48 kb/s stereo at 22050 Hz.
        String[] cmd = new String[]{"-y", "-i", pathIn, "-strict", "experimental", "-vf", "curves=psfile=" + pathFilter, "-b", "2097k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", pathOut};
        execFFmpegBinary(cmd, EditorVideo.ADDFILTER, pathOut);
    }

    public void removeSoundVideo(String pathIn, String pathOut) {
        // Reports under the same MUTEAUDIO tag as executeMuteVideoCommand, so ResultCommand cannot
        // tell the two apart.
        String[] cmd = {"-i", pathIn, "-c", "copy", "-an", pathOut};
        execFFmpegBinary(cmd, EditorVideo.MUTEAUDIO, pathOut);
    }

    public void scaleVideo(String pathIn, String pathOut, int videoWidth, int videoHeight) {
        // Only video is re-encoded to the new size; the audio is copied unchanged.
        String[] cmd = {"-i", pathIn, "-filter:v", "scale=" + videoWidth + ":" + videoHeight, "-c:a", "copy", pathOut};
        execFFmpegBinary(cmd, EditorVideo.SCALEVIDEO, pathOut);
    }


}
