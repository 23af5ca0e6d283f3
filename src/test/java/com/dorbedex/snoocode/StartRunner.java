package com.dorbedex.snoocode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as the device and empty app data: finds the
 * launcher through the manifest's MAIN/LAUNCHER entry, starts it, lets its timers and tasks run,
 * follows each screen it opens, prints which screen is showing and saves a picture of it under
 * target/start/. With -Dstart.taps=a,b,... it then taps, in turn, the view with id name a (or
 * the list row reading a) on the screen or dialog showing, following the app after each tap.
 * The tests drive the app through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    /** AsyncTask work waits here until settle() runs it, as a worker thread would. */
    static final List<Runnable> background = new ArrayList<>();
    static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    static boolean pictures;
    static String shown;
    static Dialog shownDialog;
    static int shot;

    @Test
    public void start() throws Exception {
        pictures = true;
        launch();
        settle();
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            System.out.println("Tap: " + tap);
            tap(tap);
            settle();
        }
    }

    public static Activity launch() {
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Runs timers, posted work and background tasks and opens each screen started, until none is left. */
    public static Activity settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else if (!background.isEmpty()) {
                Runnable task = background.remove(0);
                task.run();
            } else {
                break;
            }
        }
        ActivityController<? extends Activity> top = screens.peek();
        if (top != null && top.get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (screens.peek() != null) screens.peek().restart().start().resume();
        }
        record();
        return current();
    }

    static Activity open(Intent intent) {
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            below.pause().stop();
            if (below.get().isFinishing()) screens.remove(below.destroy());
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        record();
        return current();
    }

    public static Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the view with this id name, else picks the list row with this text, on the dialog or screen showing. */
    public static void tap(String name) {
        Activity screen = current();
        View root = dialog() != null ? dialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view != null) {
            view.performClick();
            return;
        }
        ListView list = find(root, ListView.class);
        for (int row = 0; list != null && row < list.getAdapter().getCount(); row++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(row)))) {
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                return;
            }
        }
        throw new IllegalArgumentException("nothing to tap named " + name);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Prints the screen showing and saves its picture, with any dialog drawn over it. */
    static void record() {
        Activity screen = current();
        Dialog dialog = dialog();
        String name = screen == null ? "nothing" : screen.getClass().getSimpleName() + (dialog == null ? "" : " with a dialog");
        if (!pictures || name.equals(shown) && dialog == shownDialog) return;
        shown = name;
        shownDialog = dialog;
        System.out.println("Showing: " + name);
        if (screen == null) return;
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start", String.format("%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("Picture: " + file);
    }
}
