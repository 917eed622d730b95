/*
 * Stand-in for the Facebook SDK's ShareVideoContent (a modified build that no registry serves; a sign-in
 * service, not rebuilt): a video to share.
 */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    public static class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        /**
         * Each call adds a video; the SDK replaces it.
         */
        public Builder setVideo(ShareVideo medium) {
            content.media.add(medium);
            return this;
        }

        public ShareVideoContent build() {
            return content;
        }
    }
}
