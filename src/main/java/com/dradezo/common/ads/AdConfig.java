/*
 * Holds four public, reassignable static lists, each made of entries written as a name, a colon
 * and a number and ended by '#'. The V1 and V2 lists differ only in the last entry's number, and
 * each backup starts equal to its list.
 */
package com.dradezo.common.ads;

public final class AdConfig {
    public static String pluginListV2 = "com.victo.mario.adventure.classic:1#marble.egyptian.quest:1#cooking.crush.cooking.talent:2#";

    public static String pluginListV2Backup = "com.victo.mario.adventure.classic:1#marble.egyptian.quest:1#cooking.crush.cooking.talent:2#";

    public static String pluginListV1 = "com.victo.mario.adventure.classic:1#marble.egyptian.quest:1#cooking.crush.cooking.talent:1#";

    public static String pluginListV1Backup = "com.victo.mario.adventure.classic:1#marble.egyptian.quest:1#cooking.crush.cooking.talent:1#";
}
