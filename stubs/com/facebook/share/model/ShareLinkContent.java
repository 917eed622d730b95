/*
 * Stand-in for the Facebook SDK's ShareLinkContent (a modified build that no registry serves; a sign-in
 * service, not rebuilt): a link to share; it needs a URL.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookException;

public final class ShareLinkContent extends ShareContent {
    private final Bundle bundle = new Bundle();

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri url) {
            content.bundle.putParcelable("url", url);
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.bundle.putParcelable("imageUrl", url);
            return this;
        }

        public Builder setContentTitle(String title) {
            content.bundle.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            content.bundle.putString("description", description);
            return this;
        }

        public Builder setQuote(String quote) {
            content.bundle.putString("quote", quote);
            return this;
        }

        /**
         * Returns the builder's one object, so later setter calls still change it; the SDK builds
         * a new content each time.
         */
        public ShareLinkContent build() {
            return content;
        }
    }

    @Override
    public Bundle toBundle() {
        Uri url = bundle.getParcelable("url");
        if (url == null || url.toString().isEmpty()) {
            throw new FacebookException("A link needs a URL");
        }
        return bundle;
    }
}
