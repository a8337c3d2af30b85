/*
 * Type values the game sends in its OnMessage JSON. Accessor.OnMessage handles reStartGame,
 * reStartGameNoTip, exitGame, exitGameNoTip and OpenUrl itself. Every other value, including the
 * rest listed here, goes only to the channel's OnMessage, and a match there depends on the exact
 * string.
 */
package com.pellalix.channelagent;

public class GameToChannel {
    public static final String WxUser = "WxUser";
    public static final String DeleteAccount = "DeleteAccount";
    public static final String Account = "Account";
    public static final String wx_advert = "wx_advert";
    public static final String reStartGameNoTip = "reStartGameNoTip";
    public static final String exitGameNoTip = "exitGameNoTip";
    public static final String exitGame = "exitGame";
    public static final String reStartGame = "reStartGame";
    public static final String AssessScore = "AssessScore";
    public static final String OpenUrl = "OpenUrl";
    public static final String showEnterGame = "showEnterGame";
    /**
     * The value is spelled "arouseShareChceck", unlike the field name, and the game must send that
     * exact string for it to match.
     */
    public static final String arouseShareCheck = "arouseShareChceck";//拉新分享检测
    public static final String arouseShare = "arouseShare";//拉新分享
    public static final String tuisong = "tuisong";
    public static final String Facebook = "Facebook";
    public static final String Discord = "Discord";
    public static final String KeFu = "KeFu";
    public static final String view_c_Arena = "view_c_Arena";
    public static final String view_c_Escort = "view_c_Escort";
    public static final String view_o_Arena = "view_o_Arena";
    public static final String view_o_Escort = "view_o_Escort";
}
