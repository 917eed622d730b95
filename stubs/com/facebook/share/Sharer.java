/*
 * Stand-in for the Facebook SDK's Sharer (a modified build that no registry serves; a sign-in
 * service, not rebuilt): the result of a share.
 */
package com.facebook.share;

public interface Sharer {
    /**
     * Holds no post ID, unlike the SDK's Sharer.Result.
     */
    final class Result {
        public Result() {
        }
    }
}
