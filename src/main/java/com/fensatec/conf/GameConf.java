/*
 * Holds app-wide settings parsed from server JSON in static fields that other code reads directly.
 * initConf fills the contact, update, push and forum settings and calls initFcmCnf for the
 * real-name, login-allowance, countdown and minor-level fields. initLoginInfo later refreshes the
 * real-name flag, reads the postback TTL and the optional delay-pay list, and may save a refresh
 * token. Each field keeps its default until its init call reaches it.
 */
package com.fensatec.conf;

import android.content.Context;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.util.FNUtils;
import com.fensatec.util.Minor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConf {

    public static String CsGhId;
    public static String ForumGhId;
    public static String qqGroupNum;
    public static String qqGroupUrl;
    public static String MandatoryUpdateVersion;
    public static String UpdateUrl;
    public static String ReleaseNote;

    public static boolean needRealName = false;
    public static boolean isRealNamed = false;
    public static boolean canLogin = true;
    public static int cutdown = -1;
    public static int fcmStich = 0;

    public static Minor minorLevel = Minor.ADULT;

    public static String PushTitle;
    public static String PushContent;
    public static boolean openForum = false;

    public static boolean isClientPostback = false;

    public static int  postbackTtl = -1;
    public static JSONArray delayPayList;

    public static void setClientPostback(){
        isClientPostback = true;
    }

    public static boolean IsClientPostback(){
        return isClientPostback;
    }

    public static void initConf(JSONObject conf){
        // The getters throw and are read in order, so a missing or mistyped key stops the method
        // there: earlier fields take new values, later ones keep their old ones, and the exception
        // is only printed.
        try {
            CsGhId = conf.getString("cs_gh_id");
            ForumGhId = conf.getString("forum_gh_id");
            qqGroupNum = conf.getString("qq_group_num");
            qqGroupUrl = conf.getString("qq_group_url");
            MandatoryUpdateVersion = conf.getString("mandatory_update_version");
            UpdateUrl = conf.getString("update_url");
            ReleaseNote = conf.getString("release_note");
            // initFcmCnf reads its keys from conf itself and catches its own errors, so a failure
            // there still lets the push and forum keys load.
            initFcmCnf(conf);
            PushTitle = conf.getString("push_title");
            PushContent = conf.getString("push_text");
            openForum = conf.getBoolean("app_forum_switch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initLoginInfo(JSONObject loginInfo){
        try {
            isRealNamed = loginInfo.getBoolean("is_real_named");
            postbackTtl = loginInfo.getInt("register_ttl");
            // A missing key sets null rather than keeping the list from an earlier login.
            if(loginInfo.has("delay_pay_list")) {
                delayPayList = loginInfo.getJSONArray("delay_pay_list");
            } else {
                delayPayList = null;
            }
            Log.d("GameConf", postbackTtl + ",ttl");
            // This runs last, so a token is saved only after the other keys have parsed. Its
            // JSONException, such as a missing login_type, is caught below.
            saveTelLoginTokenInfo(loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initFcmCnf(JSONObject loginInfo){
        try {
            isRealNamed = loginInfo.getBoolean("is_real_named");
            needRealName = loginInfo.getBoolean("need_real_name");
            canLogin = loginInfo.getBoolean("can_login");
            cutdown = loginInfo.getInt("cutdown");
            fcmStich = loginInfo.getInt("fcm");
            int mlevel = loginInfo.getInt("minor_level");
            // 1, 2 and 3 pick the three minor constants shown; 0 or any other number falls back to
            // ADULT.
            switch (mlevel){
                case 1: minorLevel = Minor.OVER16;break;
                case 2: minorLevel = Minor.OVER8;break;
                case 3: minorLevel = Minor.UNDER8;break;
                default: minorLevel = Minor.ADULT;break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveTelLoginTokenInfo(JSONObject loginInfo) throws JSONException {
        int login_type = loginInfo.getInt("login_type");
        // Only login_type 4 writes the refresh token and its expiry to shared preferences; every
        // other type returns without writing anything.
        if(login_type != 4) return;

        Context context = FNContext.getInstance().getApplicationContext();
        FNUtils.write2SharedPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, loginInfo.getString("refresh_token"));
        FNUtils.write2SharedPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED, loginInfo.getString("refresh_token_expired_at"));
    }
}
