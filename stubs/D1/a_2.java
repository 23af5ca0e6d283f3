// Stand-in for com.google.firebase.dynamiclinks.DynamicLink.Builder (Firebase Dynamic Links, not
// served by Maven Central); the code never names this class, only calls its methods. With no link
// service to shorten it, the short link is the deep link that the long link's "link" parameter
// carries, with its query values encoded.
package D1;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class a_2 {

    private Uri longLink;

    /** setLongLink */
    public a_2 b(Uri longLink) {
        this.longLink = longLink;
        return this;
    }

    /** buildShortDynamicLink: fails when the long link carries no deep link. */
    public Task<d_2> a() {
        String deepLink = longLink == null ? null : longLink.getQueryParameter("link");
        if (deepLink == null || deepLink.isEmpty()) {
            return new Task<d_2>(null, new IllegalArgumentException("No deep link in " + longLink));
        }
        // The deep link comes decoded out of the long link; its query values are encoded again.
        Uri link = Uri.parse(deepLink);
        Uri.Builder shortLink = link.buildUpon().clearQuery();
        for (String name : link.getQueryParameterNames())
            shortLink.appendQueryParameter(name, link.getQueryParameter(name));
        return new Task<d_2>(new d_2(shortLink.build()), null);
    }
}
