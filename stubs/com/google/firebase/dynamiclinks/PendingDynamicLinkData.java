// Stand-in for the Firebase Dynamic Links PendingDynamicLinkData: the long link behind an opened
// short link, or null when the intent carried none.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
