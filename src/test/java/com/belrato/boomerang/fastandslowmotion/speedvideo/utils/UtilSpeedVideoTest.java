/*
 * Checks that UtilSpeedVideo reports a failed mute job through its callback: the lambda stores
 * status and path in result, and the test waits until a status arrives. A missing input file must
 * give the status "fail" and still pass back the output path set with setPathout.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import static org.junit.Assert.assertEquals;

import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoEffectObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilSpeedVideoTest {
    @Test
    public void badInputReportsFail() {
        String[] result = new String[2];
        UtilSpeedVideo util = new UtilSpeedVideo(RuntimeEnvironment.getApplication(),
                (status, path) -> { result[0] = status; result[1] = path; }, null);
        VideoEffectObject video = new VideoEffectObject(Contants.PATH + "/missing.mp4");
        video.setPathout(Contants.PATHTEMP + "/out.mp4");
        util.executeMuteVideoCommand(video);
        TestMedia.idleUntil(() -> result[0] != null);
        assertEquals("fail", result[0]);
        assertEquals(Contants.PATHTEMP + "/out.mp4", result[1]);
    }
}
