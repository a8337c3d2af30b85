/*
 * Type strings that native code passes as the first argument of Accessor.Message, which sends them
 * to the game's NativeAgent.Message. Accessor itself uses mai_check, exitGameTip and wx_advertE.
 */
package com.pellalix.channelagent;

public class ChannelToGame {
    public static final String mai_check = "mai_check";
    public static final String exitGameTip = "exitGameTip";
    public static final String tip = "tip";
    public static final String red_kf = "red_kf";
    public static final String avatar = "avatar";
    public static final String NoAdType = "NoAdType";
    /**
     * The values carry suffixes such as "-s", "-e", "-1" and "-2" that their field names lack; the
     * game matches the values.
     */
    public static final String wx_advertS = "wx_advert-s";
    public static final String wx_advertE = "wx_advert-e";
    public static final String EnterGame = "EnterGame";
    public static final String menuShareSuc = "menuShare-1";
    public static final String arouseShareSuc = "arouseShare-1";
    public static final String bearouseShareSuc = "arouseShare-2";
    public static final String bindPhoneSuc = "bindPhone-1";
}
