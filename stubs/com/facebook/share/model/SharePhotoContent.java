/*
 * Stand-in for the Facebook SDK's SharePhotoContent (a modified build that no registry serves; a sign-in
 * service, not rebuilt): photos to share.
 */
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto medium) {
            content.media.add(medium);
            return this;
        }

        /**
         * Unlike the SDK, hands back the builder's own object.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
