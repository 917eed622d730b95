/*
 * Stand-in for the Facebook SDK's FacebookRequestError (a modified build that no registry serves; a sign-in
 * service, not rebuilt): the error that a Graph request answered.
 */
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
