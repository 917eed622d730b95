/*
 * Stand-in for the Facebook SDK's SharePhoto (a modified build that no registry serves; a sign-in
 * service, not rebuilt): a photo to share; it needs a bitmap.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;

public final class SharePhoto extends ShareMedia {
    private Bitmap bitmap;
    private String caption;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }

    @Override
    Bundle toBundle() {
        // Only a bitmap counts; the SDK also accepts a photo given by an image URL.
        if (bitmap == null) {
            throw new FacebookException("A photo needs a bitmap");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("bitmap", bitmap);
        bundle.putString("caption", caption);
        return bundle;
    }
}
