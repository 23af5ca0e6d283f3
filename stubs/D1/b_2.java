// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase Dynamic Links, not
// served by Maven Central and shut down as a service), under the names the code calls. A link that
// opens the app is the intent's own data URI, as with plain app links.
package D1;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    /** getInstance */
    public static b_2 c() {
        return INSTANCE;
    }

    /** createDynamicLink */
    public a_2 a() {
        return new a_2();
    }

    /** getDynamicLink(Intent): the link data of the intent's URI, or null when it carries none. */
    public Task<c_2> b(Intent intent) {
        Uri link = intent.getData();
        return new Task<c_2>(link == null ? null : new c_2(link), null);
    }
}
