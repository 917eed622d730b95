/*
 * Stand-in for the Facebook SDK's FacebookException (a modified build that no registry serves; a sign-in
 * service, not rebuilt): an error of a login, share or token call.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
