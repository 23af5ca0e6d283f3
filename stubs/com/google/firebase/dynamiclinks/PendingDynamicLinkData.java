// Stand-in for com.google.firebase.dynamiclinks.PendingDynamicLinkData (Firebase Dynamic Links, not
// served by Maven Central): the link an intent opened the app with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }
}
