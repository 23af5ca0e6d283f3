// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks, not served by
// Maven Central), under the names the code uses.
package L0;

public interface e_2<T> {

    /** onSuccess */
    void d(T result);
}
