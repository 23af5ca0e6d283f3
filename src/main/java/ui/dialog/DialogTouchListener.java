/*
 * Lets touches inside a dialog's content area fall through to the view. Touches outside it are
 * copied into an event that is passed to Dialog.onTouchEvent, whose result is returned.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect dialogRect) {
        this.dialog = dialog;
        this.left = dialogRect.left;
        this.top = dialogRect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View content = view.findViewById(android.R.id.content);

        // left and top shift the content's position by the dialog rectangle's origin. With left
        // 40, top 100 and content at (0, 0) sized 300 by 200, touches from (40, 100) to (340, 300)
        // count as inside.
        int startX = left + content.getLeft();
        int startY = top + content.getTop();

        int endX = startX + content.getWidth();
        int endY = startY + content.getHeight();

        if (new RectF(startX, startY, endX, endY).contains(event.getX(), event.getY())) {
            return false;
        }

        MotionEvent motionEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            motionEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28, every outside event becomes an ACTION_DOWN placed touchSlop + 1 pixels
        // above and to the left of the origin, which replaces any ACTION_OUTSIDE set just before.
        if (Build.VERSION.SDK_INT < 28) {
            motionEvent.setAction(MotionEvent.ACTION_DOWN);
            motionEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        view.performClick();
        return dialog.onTouchEvent(motionEvent);
    }
}
