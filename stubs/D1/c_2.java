// Stand-in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (Firebase Dynamic Links, not
// served by Maven Central), under the name the code imports: the link an intent opened the app with.
package D1;

import android.net.Uri;

public class c_2 {

    final Uri link;

    public c_2(Uri link) {
        this.link = link;
    }
}
