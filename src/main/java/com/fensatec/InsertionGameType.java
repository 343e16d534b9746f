/*
 * Integer codes 0 to 4 for insertion game kinds, matching the int gameType that
 * onFetchInsertionGameInfo takes.
 */
package com.fensatec;

public class InsertionGameType {

    /// 小游戏
    public static final int MiniGame = 0;

    /// 抢红包游戏
    public static final int RedPackGame = 1;

    /// 官方论坛
    public static final int Forum = 2;

    /// 账号设置
    public static final int AccountSetting = 3;

    /// 视频广告
    public static final int Video = 4;

}
