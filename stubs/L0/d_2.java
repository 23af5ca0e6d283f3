// Stand-in for com.google.android.gms.tasks.OnFailureListener (Play services tasks, not served by
// Maven Central), under the names the code uses.
package L0;

public interface d_2 {

    /** onFailure */
    void c(Exception e);
}
