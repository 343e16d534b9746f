/*
 * Mutable holder for one game role (zone, level, name, flags, avatar, zone open time) whose id
 * arrives either as an int or as a string. getRoleId reconciles the two forms, and reset clears
 * only the int-based core fields.
 */
package com.fensatec.user;

import android.text.TextUtils;

public class FNRoleinfo {

    public int ZoneId;              // 服务器id
    public int RoleId;              // 用户角色id
    public int Level;               // 用户角色等级
    public String Name;             // 用户名称
    public boolean IsGs;

    public String Uid;
    public String Avatar;
    public long OpenZoneTime;
    public String RoleIdStr;

    public FNRoleinfo() {
    }

    public FNRoleinfo(int zoneid, int roleid, int level, String name, boolean isGs) {
        this.ZoneId = zoneid;
        this.RoleId = roleid;
        this.Level = level;
        this.Name = name;
        this.IsGs = isGs;
        if (TextUtils.isEmpty(name)) {
            // A null or empty name falls back to the int id, so roleid 57 with name "" gives Name
            // "57".
            this.Name = this.RoleId + "";
        }
    }

    public FNRoleinfo(int zoneid, String roleid, int level, String name, boolean isGs, String uid, String avatar, long openZoneTime) {
        this.ZoneId = zoneid;
        this.Level = level;
        this.Name = name;
        this.IsGs = isGs;
        this.OpenZoneTime = openZoneTime;
        if (TextUtils.isEmpty(name)) {
            this.Name = roleid;
        }
        this.RoleIdStr = roleid;
        this.Uid = uid;
        this.Avatar = avatar;
    }

    /**
     * Prefers RoleIdStr, and uses the int id only when the string is empty and RoleId is positive.
     * For example, RoleIdStr null with RoleId 1024 gives "1024", while RoleId 0 returns RoleIdStr
     * unchanged, possibly null.
     */
    public String getRoleId() {
        String roleid = RoleIdStr;
        if (TextUtils.isEmpty(RoleIdStr) && RoleId > 0) {
            roleid = RoleId + "";
        }
        return roleid;
    }

    /**
     * Uid, Avatar, OpenZoneTime and RoleIdStr survive a reset, so getRoleId can still return the
     * old string id afterwards.
     */
    public void reset() {
        this.RoleId = 0;
        this.ZoneId = 0;
        this.Level = 0;
        this.IsGs = false;
        this.Name = "";
    }

    public String getZoneName() {
        return ZoneId + "服";
    }
}
