/*
 * Checks that DialogTouchListener closes a dialog that cancels on outside touches when a touch
 * hits the window but misses the content rectangle it was given.
 */
package ui.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogTouchListenerTest {
    @Test
    public void touchOutsideTheInsetContentClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new View(activity));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The content sits inset at (100, 100) in the window: a tap at (1, 1) is inside the window
        // but outside the content.
        View decor = dialog.getWindow().getDecorView();
        decor.setOnTouchListener(new DialogTouchListener(dialog, new Rect(100, 100, 300, 300)));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1, 1), with no ACTION_DOWN before it, is enough to close the
        // dialog. The final 0 is the meta state.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(dialog.isShowing());
    }
}
