// Stand-in for com.google.android.gms.tasks.Task (Play services tasks, not served by Maven
// Central), under the names the code calls: a task that is complete from the start, with a result
// or a failure. Listeners added with an activity run on the main thread, posted to its looper.
package L0;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class h_2<T> {

    private final T result;
    private final Exception exception;

    /** A finished task: it succeeded with result when exception is null, else it failed with exception. */
    public h_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** isSuccessful */
    public boolean q() {
        return exception == null;
    }

    /** getResult */
    public T m() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** addOnSuccessListener(Activity, OnSuccessListener) */
    public h_2<T> h(Activity activity, final e_2<? super T> listener) {
        if (q()) {
            onMainThread(new Runnable() {
                public void run() {
                    listener.d(result);
                }
            });
        }
        return this;
    }

    /** addOnFailureListener(Activity, OnFailureListener) */
    public h_2<T> e(Activity activity, final d_2 listener) {
        if (!q()) {
            onMainThread(new Runnable() {
                public void run() {
                    listener.c(exception);
                }
            });
        }
        return this;
    }

    /** addOnCompleteListener(Activity, OnCompleteListener) */
    public h_2<T> c(Activity activity, final c_2<T> listener) {
        onMainThread(new Runnable() {
            public void run() {
                listener.a(h_2.this);
            }
        });
        return this;
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
