/*
 * Stand-in for the Facebook SDK's ShareMediaContent (a modified build that no registry serves; a sign-in
 * service, not rebuilt): photos and videos to share.
 */
package com.facebook.share.model;

public final class ShareMediaContent extends ShareContent {
    public static class Builder {
        private final ShareMediaContent content = new ShareMediaContent();

        public Builder addMedium(ShareMedia medium) {
            content.media.add(medium);
            return this;
        }

        /**
         * Unlike the SDK, hands back the builder's own object.
         */
        public ShareMediaContent build() {
            return content;
        }
    }
}
