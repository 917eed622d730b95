/*
 * Stand-in for the Facebook SDK's ShareContent (a modified build that no registry serves; a sign-in
 * service, not rebuilt): what a share dialog shows; by default a list of photos and videos.
 */
package com.facebook.share.model;

import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareContent {
    final List<ShareMedia> media = new ArrayList<>();

    /** What the share screen gets; a FacebookException for content it cannot carry. */
    public Bundle toBundle() {
        if (media.isEmpty()) {
            throw new FacebookException("No media to share");
        }
        ArrayList<Bundle> items = new ArrayList<>();
        for (ShareMedia medium : media) {
            items.add(medium.toBundle());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("media", items);
        return bundle;
    }
}
