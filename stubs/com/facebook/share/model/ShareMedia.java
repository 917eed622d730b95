/*
 * Stand-in for the Facebook SDK's ShareMedia (a modified build that no registry serves; a sign-in
 * service, not rebuilt): a photo or a video to share.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareMedia {
    abstract Bundle toBundle();
}
