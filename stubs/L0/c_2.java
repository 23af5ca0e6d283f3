// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services tasks, not served by
// Maven Central), under the names the code uses.
package L0;

public interface c_2<T> {

    /** onComplete */
    void a(h_2<T> task);
}
