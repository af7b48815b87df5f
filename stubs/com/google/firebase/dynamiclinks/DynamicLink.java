// Stand-in for the Firebase Dynamic Links DynamicLink: its Builder makes the short link (see
// FirebaseDynamicLinks); the Android and iOS parameters are kept but change nothing.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Makes and records the short link on the device, whereas the real library asks the Firebase
 * service over the network, so the task here is already complete when returned.
 */
public class DynamicLink {

    private DynamicLink() {
    }

    public static class Builder {
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.iosParameters = parameters;
            return this;
        }

        /** Makes https://<domain>/<code>, the code being the start of the long link's SHA-256. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            if (link == null || domain == null || domain.isEmpty()) {
                source.setException(new IllegalArgumentException("A link and a dynamic link domain are required"));
                return source.getTask();
            }
            String longLink = link.toString();
            String shortLink = "https://" + domain + "/" + code(longLink);
            FirebaseDynamicLinks.LONG_LINKS.put(shortLink, longLink);
            source.setResult(new ShortDynamicLink(Uri.parse(shortLink)));
            return source.getTask();
        }

        private static String code(String longLink) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                // Nine hash bytes give 12 URL-safe characters, so one long link always gets the
                // same short link, while the real service picks its own suffix.
                return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(hash, 9));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static class IosParameters {
        private final String bundleId;
        private final Uri fallbackUrl;

        private IosParameters(String bundleId, Uri fallbackUrl) {
            this.bundleId = bundleId;
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private final String bundleId;
            private Uri fallbackUrl;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, fallbackUrl);
            }
        }
    }
}
