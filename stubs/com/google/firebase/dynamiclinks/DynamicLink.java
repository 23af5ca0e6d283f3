// Stand-in for com.google.firebase.dynamiclinks.DynamicLink and its Builder (Firebase Dynamic Links,
// not served by Maven Central); the code never names these classes, only calls the builder's
// methods. With no link service to shorten it, the short link is the deep link that the long
// link's "link" parameter carries, with its query values encoded.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public final class DynamicLink {

    public static final class Builder {

        private Uri longLink;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /** Fails when the long link carries no deep link. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String deepLink = longLink == null ? null : longLink.getQueryParameter("link");
            if (deepLink == null || deepLink.isEmpty()) {
                return new Task<ShortDynamicLink>(null, new IllegalArgumentException("No deep link in " + longLink));
            }
            // The deep link comes decoded out of the long link; its query values are encoded again.
            Uri link = Uri.parse(deepLink);
            Uri.Builder shortLink = link.buildUpon().clearQuery();
            for (String name : link.getQueryParameterNames())
                shortLink.appendQueryParameter(name, link.getQueryParameter(name));
            return new Task<ShortDynamicLink>(new ShortDynamicLink(shortLink.build()), null);
        }
    }
}
