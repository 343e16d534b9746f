/*
 * Process-wide store for the current device, the signed-in account and the active game role. The
 * account fields live on a lazily created singleton, while the role is a separate static reference
 * shared by every FNUserinfo instance, so initRoleInfo, initRole and getRoleinfo all act on the
 * same object. initDeviceinfo and initUserInfo fill the account fields, and resetUserInfo clears
 * the identity strings and resets the role in place.
 */
package com.fensatec.user;

import org.json.JSONException;
import org.json.JSONObject;

public class FNUserinfo {
    private static String Tag = FNUserinfo.class.getSimpleName();
    private static volatile FNUserinfo smInstance;

    /**
     * Uses double-checked creation under the class monitor. Only the call that finds smInstance
     * null also makes sure a blank role exists; the nested getRoleinfo takes the same monitor,
     * which Java allows because monitors are reentrant.
     */
    public static FNUserinfo getInstance() {
        if (smInstance == null) {
            synchronized (FNUserinfo.class) {
                if (smInstance == null) {
                    smInstance = new FNUserinfo();
                }
                if (role == null) {
                    getRoleinfo();
                }
            }
        }
        return smInstance;
    }

    public FNUserinfo() {

    }

    private static volatile FNRoleinfo role;

    public static FNRoleinfo getRoleinfo() {
        if (role == null) {
            synchronized (FNUserinfo.class) {
                if (role == null) {
                    role = new FNRoleinfo();
                }
            }
        }
        return role;
    }

    // local
    public String FnDeviceId = "";              // FN设备id
    public String Token = "";                   // 设备令牌
    public boolean IsNewDevice = false;         // 是否是新设备

    // userinfo
    public String FnUid = "";                   // FN用户id
    public String Nick = "";                    // 用户姓名
    public String Avatar = "";                  // 用户头像
    public String ChannelId = "";               // 用户渠道
    public String PlatDeviceId = "";            // 平台用户设备id
    public String PlatId = "";                  // 平台id
    public int LoginType = 0;                   // 登录类型
    public long LoginAt = 0;                    // 用户最后登录时间
    public String Ads = "";
    public String Adspos = "";
    public boolean IsReportedOpenid = false;
    public boolean IsBindWx = false;
    public boolean IsBindTel = false;
    public String Openid = "";
    public String UnionId = "";
    public String MiniOpenid = "";

    public void initDeviceinfo(String fnDeviceId, String token, boolean isNewDevice) {
        FnDeviceId = fnDeviceId;
        Token = token;
        IsNewDevice = isNewDevice;
    }

    public void initChannelType(String channelType) {
        ChannelId = channelType;
    }

    /**
     * Keys are read in order with the throwing org.json getters, so a missing or unconvertible key
     * raises JSONException after the earlier fields have already been overwritten.
     * IsReportedOpenid is taken from the "is_new" key.
     */
    public void initUserInfo(JSONObject jsonInfo) throws JSONException {
        FnDeviceId = jsonInfo.getString("fn_deviceid");
        FnUid = jsonInfo.getString("fn_uid");
        Nick = jsonInfo.getString("nickname");
        Avatar = jsonInfo.getString("headimgurl");
        ChannelId = jsonInfo.getString("channel_id");
        PlatDeviceId = jsonInfo.getString("plat_deviceid");
        PlatId = jsonInfo.getString("plat_id");
        Openid = jsonInfo.getString("openid");
        UnionId = jsonInfo.getString("union_id");
        MiniOpenid = jsonInfo.getString("mini_openid");

        LoginType = jsonInfo.getInt("login_type");
        LoginAt = jsonInfo.getLong("login_at");
        IsReportedOpenid = jsonInfo.getBoolean("is_new");
        IsBindTel = jsonInfo.getBoolean("is_bind_tel");
        IsBindWx = jsonInfo.getBoolean("is_bind_wx");
    }

    // 同一服务器的角色返回true，否则替换当前角色并返回false
    public boolean initRoleInfo(FNRoleinfo inforole) {
        // For example, a current ZoneId of 3 and a new ZoneId of 3 returns true and keeps the old
        // object, discarding the new level and name. A new ZoneId of 5, or a null on either side,
        // installs inforole (possibly null) and returns false.
        if (inforole != null && role != null && inforole.ZoneId == role.ZoneId) {
            return true;
        }
        role = inforole;
        return false;
    }

    public void initRole(FNRoleinfo inforole) {
        role = inforole;
    }

    /**
     * Token, IsNewDevice, LoginType, LoginAt, Ads, Adspos and both bind flags keep their values.
     */
    public void resetUserInfo() {
        FnDeviceId = "";
        FnUid = "";
        Nick = "";
        Avatar = "";
        ChannelId = "";
        PlatDeviceId = "";
        PlatId = "";
        Openid = "";
        UnionId = "";
        MiniOpenid = "";
        IsReportedOpenid = false;

        // The role is cleared in place rather than dropped, so anyone holding the same FNRoleinfo
        // sees the cleared values.
        if (role != null) {
            role.reset();
        }
    }

    /**
     * Writes to the shared static role, so it needs a role installed and affects whichever one was
     * installed last.
     */
    public void LevelUp(int level) {
        role.Level = level;
    }
}
