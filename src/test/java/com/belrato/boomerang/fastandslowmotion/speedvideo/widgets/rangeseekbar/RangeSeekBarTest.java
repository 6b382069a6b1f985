/*
 * Drives RangeSeekBar with made-up touch sequences and records each listener call as min-max in
 * calls. It checks that a press picks the nearer thumb, that a drag past the other thumb stops at
 * it, and that a disabled bar ignores touches.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.widgets.rangeseekbar;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private final StringBuilder calls = new StringBuilder();
    private RangeSeekBar bar;

    // 0..10 over about 1000 px: value v sits near x = 100 * v + 10
    private void drag(int... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP and any between are MOVE, so a two-point
            // drag has no MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // i serves as the event time, and y = 25 is the middle of the 50 px tall bar.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xs[i], 25, 0));
        }
    }

    @Test
    public void dragMovesChosenThumbUpToTheOther() {
        bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        // A width of 1020 px gives about 100 px per unit, the mapping noted above drag.
        bar.layout(0, 0, 1020, 50);
        bar.setRangeValues(0, 10);
        bar.setSelectedMaxValue(6);
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> calls.append(min).append("-").append(max).append(" "));
        // The press at 0 takes the min thumb, 210 moves it to 2, and 910 (value 9) stops at the
        // max thumb, 6.
        drag(0, 210, 910, 910);
        assertEquals("2-6 6-6 ", calls.toString());
        assertEquals(6, bar.getSelectedMinValue().intValue());
        // The press at 610 picks the max thumb at 6, and releasing at 810 sets it to 8.
        drag(610, 810);
        assertEquals(8, bar.getSelectedMaxValue().intValue());
        bar.setEnabled(false);
        // While disabled, the drag changes nothing and records no call.
        drag(810, 1010);
        assertEquals("2-6 6-6 6-8 ", calls.toString());
    }
}
