/*
 * Holds the name string of one custom app permission as a constant.
 */
package com.torvero.youke_android_client;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.torvero.youke_android_client.permission.JPUSH_MESSAGE";
    }
}
