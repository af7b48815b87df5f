// Stand-in for Firebase Dynamic Links: short links are made locally (https://<domain>/<code from the
// long link>) and kept short -> long in a process-wide map, so an intent carrying a short link
// gives back its long link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    static final Map<String, String> LONG_LINKS = new ConcurrentHashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** Succeeds with the long link behind the intent's short link; its link is null if there is none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String longLink = data == null ? null : LONG_LINKS.get(data.toString());
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        source.setResult(new PendingDynamicLinkData(longLink == null ? null : Uri.parse(longLink)));
        return source.getTask();
    }
}
