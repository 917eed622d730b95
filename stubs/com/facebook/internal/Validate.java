/*
 * Stand-in for the Facebook SDK's Validate (a modified build that no registry serves; a sign-in
 * service, not rebuilt): keeps the package name it is given.
 */
package com.facebook.internal;

public final class Validate {
    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }
}
