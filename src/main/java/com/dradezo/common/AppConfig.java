/*
 * Static defaults, a 1280x720 size among them, shared by all code in the process; each keeps its
 * initial value until something assigns it.
 */
package com.dradezo.common;

/** Settings the activity fills in at start and the game and ad code read. */
public final class AppConfig {
    public static int width = 1280, height = 720;
    public static boolean debug;
    public static String imei = "", platform = "";
    public static int fx = 1;
    public static boolean keepAspectRatio;
    public static int layoutMode = 2;
    public static int scaleMode;
}
