/*
 * Taps each of the six step views on the help Control screen in order. Each tap must write one
 * verbose log line under the tag pressed, naming its step, so the lines read one to six in tap
 * order.
 */
package com.dorbedex.snoocode.Help;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.dorbedex.snoocode.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    @Test
    public void eachStepTapIsHandled() {
        // setup brings the activity to the resumed state, so the step views exist and respond to
        // clicks.
        Control control = Robolectric.buildActivity(Control.class).setup().get();
        int[] steps = {R.id.step_one, R.id.step_two, R.id.step_three, R.id.step_four, R.id.step_five, R.id.step_six};
        for (int step : steps) {
            control.findViewById(step).performClick();
        }
        List<String> pressed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pressed")) {
            // Only verbose entries count; entries at other levels under the same tag are ignored.
            if (item.type == Log.VERBOSE) pressed.add(item.msg);
        }
        assertEquals(List.of("one", "two", "three", "four", "five", "six"), pressed);
    }
}
