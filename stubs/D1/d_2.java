// Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink (Firebase Dynamic Links, not
// served by Maven Central), under the names the code calls.
package D1;

import android.net.Uri;

public class d_2 {

    private final Uri shortLink;

    public d_2(Uri shortLink) {
        this.shortLink = shortLink;
    }

    /** getShortLink */
    public Uri d() {
        return shortLink;
    }
}
