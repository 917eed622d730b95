/*
 * Stand-in for the Facebook SDK's LoginResult (a modified build that no registry serves; a sign-in
 * service, not rebuilt): what a successful login gives; the token is the current one.
 */
package com.facebook.login;

/**
 * Empty, unlike the SDK's LoginResult, which carries the access token.
 */
public class LoginResult {
    LoginResult() {
    }
}
