/*
 * Stand-in for the Facebook SDK's ShareVideo (a modified build that no registry serves; a sign-in
 * service, not rebuilt): a video to share; it needs a URL.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookException;

public final class ShareVideo extends ShareMedia {
    private Uri localUrl;

    public static class Builder {
        private final ShareVideo video = new ShareVideo();

        public Builder setLocalUrl(Uri localUrl) {
            video.localUrl = localUrl;
            return this;
        }

        /**
         * Unlike the SDK, hands back the builder's own object.
         */
        public ShareVideo build() {
            return video;
        }
    }

    @Override
    Bundle toBundle() {
        if (localUrl == null || localUrl.toString().isEmpty()) {
            throw new FacebookException("A video needs a URL");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", localUrl);
        return bundle;
    }
}
