package com.dorbedex.snoocode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android would, with Robolectric as the device and empty app data: finds the
 * launcher through the manifest's MAIN/LAUNCHER entry, starts it, lets its timers and tasks run,
 * follows each screen it opens, prints which screen is showing and saves a picture of it under
 * target/start/. With -Dstart.taps=a,b,... it then taps, in turn, the view with id name a (or
 * the list row reading a) on the screen or dialog showing, following the app after each tap; see
 * tap() for long presses, menus, typing and picked files.
 * The tests drive the app through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartRunner.WindowFocus.class)
public class StartRunner {

    /** The focused view is the window's, as on a device (Robolectric's activity keeps its own, unset). */
    @Implements(Activity.class)
    public static class WindowFocus extends ShadowActivity {
        /**
         * Robolectric fills this with the activity whose calls this shadow answers.
         */
        @RealObject Activity activity;

        @Implementation
        protected View getCurrentFocus() {
            // peekDecorView gives null until the window's views are made, so there is no focus
            // before that.
            View decor = activity.getWindow().peekDecorView();
            return decor == null ? null : decor.findFocus();
        }
    }

    /** AsyncTask work waits here until settle() runs it, as a worker thread would. */
    static final List<Runnable> background = new ArrayList<>();
    /**
     * Open screens, the showing one on top; open() pushes, settle() pops a finished top one, and
     * open() removes a finished one below.
     */
    static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The intent each screen was opened with; a screen may drop its own with setIntent(null). */
    static final Map<Activity, Intent> openedWith = new IdentityHashMap<>();
    /**
     * Only start() turns on printing and pictures; tests that call launch() and settle() run
     * quietly.
     */
    static boolean pictures;
    static String shown;
    static Dialog shownDialog;
    /**
     * Counts pictures taken, to number their files in order.
     */
    static int shot;

    @Test
    public void start() throws Exception {
        pictures = true;
        launch();
        settle();
        // An unset property splits to one empty entry, which the next line skips; so does a
        // doubled comma.
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            System.out.println("Tap: " + tap);
            tap(tap);
            settle();
        }
    }

    public static Activity launch() {
        // Drops tasks left by an earlier launch, then sends every AsyncTask to the list, so
        // settle() decides when each runs.
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Application app = RuntimeEnvironment.getApplication();
        // With no MAIN/LAUNCHER entry the intent is null and open() fails.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Runs timers, posted work and background tasks and opens each screen started, until none is left. */
    public static Activity settle() {
        // At most 100 rounds, so an app that keeps posting work or starting screens still returns.
        for (int round = 0; round < 100; round++) {
            // Runs the main looper's posted and delayed work, moving the clock forward.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Application app = RuntimeEnvironment.getApplication();
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no class is matched against this app's own activities first.
            ResolveInfo own = next == null || next.getComponent() != null ? null : app.getPackageManager().resolveActivity(next, 0);
            if (own != null) next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
            // Still no class: only another app could take it, so it is printed and dropped.
            if (next != null && next.getComponent() == null) {
                if (pictures) System.out.println("Asks Android for: " + next.getAction()
                        + (next.getData() != null ? " " + next.getData() : next.hasExtra(Intent.EXTRA_TEXT) ? " " + next.getStringExtra(Intent.EXTRA_TEXT) : ""));
            } else if (next != null) {
                open(next);
            } else if (!background.isEmpty()) {
                // One background task per round, oldest first, so what it posts to the main looper
                // runs before the next task.
                background.remove(0).run();
            } else if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                break;
            }
        }
        // Only the top screen is checked, and only once per call, after the loop.
        ActivityController<? extends Activity> top = screens.peek();
        if (top != null && top.get().isFinishing()) {
            Activity done = screens.pop().pause().stop().destroy().get();
            ActivityController<? extends Activity> below = screens.peek();
            if (below != null) {
                // Order as on a device: the screen below restarts, gets the result, then resumes.
                below.restart().start();
                // A screen that finishes with a result hands it to the one that asked for it.
                Intent result = shadowOf(done).getResultIntent();
                // Uses the intent kept by open() rather than done.getIntent(), which the screen
                // may have replaced or cleared; removing it also drops the entry.
                if (result != null) shadowOf(below.get()).receiveResult(openedWith.remove(done), shadowOf(done).getResultCode(), result);
                below.resume();
            }
        }
        record();
        return current();
    }

    static Activity open(Intent intent) {
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            // The screen below stops before the new one is made; one that finished while starting
            // it is destroyed and dropped at once.
            below.pause().stop();
            if (below.get().isFinishing()) screens.remove(below.destroy());
        }
        try {
            // The class must load in this test; otherwise the start fails with
            // IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
            // Kept before setup() runs, so a setIntent in onCreate does not change what is stored.
            openedWith.put(screen.get(), intent);
            // setup() takes the screen through create, start and resume before it is pushed.
            screens.push(screen.setup());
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
        // Only the most recent dialog counts; once it is dismissed this gives null even if an
        // older one still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps the view with this id name, else picks the list row with this text (its item's, or one
     * shown in the row), else taps the view reading this text, on the dialog or screen showing.
     * "long:" before the name presses it long; "menu:" picks the screen's options-menu entry with that title; "type:" types the text into the
     * focused field; "file:" answers the screen's request for a document with that file (a relative
     * path is in the Documents folder); "link:" opens the link as another app would.
     */
    public static void tap(String name) {
        Activity screen = current();
        // A showing dialog is searched instead of the screen; with neither a screen nor a dialog
        // this throws.
        View root = dialog() != null ? dialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
        if (name.startsWith("menu:")) {
            menu(screen, name.substring(5));
            return;
        }
        if (name.startsWith("type:")) {
            // Appends one character per call, as keys would arrive; the focused view must be an
            // EditText.
            for (char key : name.substring(5).toCharArray()) ((EditText) root.findFocus()).append(String.valueOf(key));
            return;
        }
        if (name.startsWith("link:")) {
            // Started from the screen and left for settle() to match to an activity.
            screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(name.substring(5))));
            return;
        }
        if (name.startsWith("file:")) {
            File file = new File(name.substring(5));
            if (!file.isAbsolute()) file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name.substring(5));
            pickFile(screen, file);
            return;
        }
        boolean hold = name.startsWith("long:");
        if (hold) name = name.substring(5);
        // An unknown id name gives 0, so no lookup is made and the list and texts are tried.
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view != null) {
            if (hold) view.performLongClick(); else view.performClick();
            return;
        }
        ListView list = find(root, ListView.class);
        for (int row = 0; list != null && row < list.getAdapter().getCount(); row++) {
            // A fresh row is built only to read and pass on; it is not the view on screen.
            View shownRow = list.getAdapter().getView(row, null, list);
            // Items match through String.valueOf, so by their toString.
            if (name.equals(String.valueOf(list.getAdapter().getItem(row))) || labelled(shownRow, name) != null) {
                // The row's position also serves as its id.
                if (hold) longPress(list, row); else list.performItemClick(shownRow, row, row);
                return;
            }
        }
        View button = labelled(root, name);
        if (button == null) throw new IllegalArgumentException("nothing to tap named " + name);
        button.performClick();
    }

    /** The text view in this view that reads the text, or null. */
    static View labelled(View view, String text) {
        // contentEquals compares characters, so styled text matches; buttons are text views and
        // match too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Answers the screen's latest request for an activity result with this file; returns the request. */
    public static Intent pickFile(Activity screen, File file) {
        // Consumes the request, so a second pick needs a second request; with none pending this
        // throws.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The file comes back as a file: URI in the result data.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return asked;
    }

    /** Presses a list row long, as the list passes it on. */
    public static void longPress(ListView list, int row) {
        // Calls the list's long-click listener directly; a list without one throws.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
    }

    /** Picks the options-menu entry with this title, from the menu the screen makes. */
    public static void menu(Activity screen, String title) {
        // A fresh menu each time, filled only by onCreateOptionsMenu; onPrepareOptionsMenu is not
        // called.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                screen.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new IllegalArgumentException("no menu entry " + title);
    }

    /**
     * Depth first, the view itself included; the first match wins.
     */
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
        // Prints and saves only when the screen class or the dialog changed since the last record.
        if (!pictures || name.equals(shown) && dialog == shownDialog) return;
        shown = name;
        shownDialog = dialog;
        System.out.println("Showing: " + name);
        if (screen == null) return;
        View decor = screen.getWindow().getDecorView();
        // The decor must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Dims the screen under the dialog: alpha 0x99 is 153 of 255, about 60% black.
            canvas.drawColor(0x99000000);
            // Centres the dialog: a 720 px picture (360 dp at xhdpi) and a 600 px dialog give a 60
            // px offset.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Numbered in order of taking, e.g. 03- then the screen's class name; launch() does not
        // reset the count.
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
