package com.fensatec.notifier;

import com.fensatec.user.FNUserinfo;

/**
 * 登录状态实体: the logged-in player as the game sees it, copied from FNUserinfo.
 */
public class FNLoginUserinfo {

    public String FnUid;                // FN用户id
    public String Nick;                 // 用户姓名
    public String Avatar;               // 用户头像
    public int LoginType;               // 登录类型
    public String Token;                // 设备令牌

    public FNLoginUserinfo(FNUserinfo userinfo) {
        FnUid = userinfo.FnUid;
        Nick = userinfo.Nick;
        Avatar = userinfo.Avatar;
        LoginType = userinfo.LoginType;
        Token = userinfo.Token;
    }
}
