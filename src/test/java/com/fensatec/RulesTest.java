/*
 * Tests rules that SDK parts keep mostly apart from the server: anti-addiction bands in FNFcmInfo
 * and GameConf, pay order state in FNOrderResult, version comparison, the logger's level filter
 * and outputs, OAID line parsing, FNUtils device and app helpers, and role info. Tests that call
 * GameHost.start get a cleared SDK and the stub's account answer first. The others work on static
 * or singleton objects directly. Logger outputs are GameHost recorders, so those checks read the
 * shared calls list.
 */
package com.fensatec;

import static com.fensatec.GameHost.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;

import com.fensatec.conf.GameConf;
import com.fensatec.logger.FNLogger;
import com.fensatec.logger.IFNLogger;
import com.fensatec.logger.IFNLoggerOutput;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.pay.PayStatus;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.Minor;
import com.fensatec.util.VersionCompare;
import com.fensatec.util.device_id.oaid.OAIDHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Anti-addiction, order state, logging and utility rules, and the rules the SDK rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void antiAddictionAgeBandsBanAndRealName() throws Exception {
        FNFcmInfo fcm = FNFcmInfo.getInstance();
        // Ages pair with bands by index: 18 is ADULT, 17 and 16 are OVER16, 15 and 8 are OVER8, 7
        // and -1 are UNDER8. So 16 and 8 are the lowest ages of their bands, and a negative age
        // falls in UNDER8.
        int[] ages = {18, 17, 16, 15, 8, 7, -1};
        Minor[] bands = {Minor.ADULT, Minor.OVER16, Minor.OVER16, Minor.OVER8, Minor.OVER8, Minor.UNDER8, Minor.UNDER8};
        for (int i = 0; i < ages.length; i++) {
            fcm.initFcmInfo(false, ages[i], false, "");
            assertEquals(bands[i], fcm.minor);
        }
        // A Cutdown of 0 bans login. After the four-argument init above, a real name is also
        // needed.
        fcm.Cutdown = 0;
        assertTrue(fcm.banLogin());
        assertTrue(fcm.needRealName());
        // Any remaining time, here 60, lifts the ban.
        fcm.Cutdown = 60;
        assertFalse(fcm.banLogin());
        // After the three-argument init, resetFcmInfo brings the ban back, while the same init
        // alone leaves login open.
        fcm.initFcmInfo(Minor.OVER16, 0, false);
        fcm.resetFcmInfo();
        assertTrue(fcm.banLogin());
        fcm.initFcmInfo(Minor.OVER16, 0, false);
        assertFalse(fcm.banLogin());
        assertFalse(fcm.needRealName());
        // An adult entry with the third argument true needs neither a ban nor a real name.
        fcm.initFcmInfo(Minor.ADULT, 1, true);
        assertFalse(fcm.banLogin());
        assertFalse(fcm.needRealName());

        // Holds every key that initFcmInfo reads. minor_level is put into a copy for each round,
        // so the base object never changes.
        JSONObject conf = new JSONObject().put("is_real_named", false).put("need_real_name", true)
                .put("can_login", true).put("cutdown", 30).put("fcm", 1);
        // minor_level 1, 2 and 3 map to OVER16, OVER8 and UNDER8. Both 0 and an unknown 9 map to
        // ADULT.
        int[] levels = {1, 2, 3, 0, 9};
        Minor[] minors = {Minor.OVER16, Minor.OVER8, Minor.UNDER8, Minor.ADULT, Minor.ADULT};
        for (int i = 0; i < levels.length; i++) {
            GameConf.initFcmCnf(new JSONObject(conf.toString()).put("minor_level", levels[i]));
            assertEquals(minors[i], GameConf.minorLevel);
        }
        // is_real_named false with need_real_name true asks for the real-name screen.
        assertTrue(FNContext.isNeedShowRealName());
        // A missing key stops there: what came before it is kept, what follows it is not read.
        GameConf.initFcmCnf(new JSONObject().put("is_real_named", true).put("need_real_name", false).put("minor_level", 1));
        assertFalse(FNContext.isNeedShowRealName());
        // ADULT here is left from the loop's last round (level 9), not the 1 in this JSON. cutdown
        // keeps its 30 likewise.
        assertEquals(Minor.ADULT, GameConf.minorLevel);
        assertEquals(30, GameConf.cutdown);
    }

    @Test
    public void anOrderEndsInAnyStateButPayInterfaceOrAfterAMinute() throws Exception {
        GameHost.start();
        // A fresh order counts as finished. Starting one makes it unfinished, blocks canPay and
        // refuses a second start.
        FNOrderResult order = FNOrderResult.getInstance();
        assertTrue(order.isFinished());
        assertTrue(order.startNewPay(new FNOrderInfo()));
        assertFalse(order.isFinished());
        assertFalse(order.canPay());
        assertFalse(order.startNewPay(new FNOrderInfo()));
        // Every status but PAY_INTERFACE counts as finished, and only SUCCESS counts as a success.
        for (PayStatus status : PayStatus.values()) {
            order.status = status;
            assertEquals(status != PayStatus.PAY_INTERFACE, order.isFinished());
            assertEquals(status == PayStatus.SUCCESS, order.isSuccess());
        }
        order.status = PayStatus.PAY_INTERFACE;
        java.lang.reflect.Field started = FNOrderResult.class.getDeclaredField("startTime");
        started.setAccessible(true);
        // Moves the private start time 61 s back through reflection. A PAY_INTERFACE order older
        // than a minute can pay again.
        started.set(order, System.currentTimeMillis() - 61_000);
        assertTrue(order.canPay());
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Missing parts count as zero, parts compare as numbers (10 > 9), a longer version with a
        // non-zero extra part is greater, and letters are ignored ("v1.2b" equals "1.2").
        assertEquals(0, VersionCompare.compare2("1.2", "1.2.0"));
        assertEquals(1, VersionCompare.compare2("1.10", "1.9"));
        assertEquals(-1, VersionCompare.compare2("1.9", "1.10"));
        assertEquals(-1, VersionCompare.compare2("1.2", "1.2.1"));
        assertEquals(0, VersionCompare.compare2("v1.2b", "1.2"));
    }

    @Test
    public void loggerPassesLevelsAtOrAboveItsOwnToEveryOutput() {
        IFNLoggerOutput out = GameHost.recorder("out", IFNLoggerOutput.class);
        // The throwing output is added first, yet the recorder after it still gets every line, and
        // adding the recorder twice still yields one call per line.
        FNLogger.addOutput((level, tag, msg, t) -> {
            throw new IllegalStateException("a broken output");
        });
        FNLogger.addOutput(out);
        FNLogger.addOutput(out);
        // Cleared after the outputs are added, so the list holds only the lines logged below.
        calls.clear();
        IFNLogger logger = FNLogger.getLogger(RulesTest.class).subTag("rules");

        // debug is below the default level and is dropped. info passes as level 3, tagged
        // "[FN][class][subtag]".
        logger.debug("hidden");
        logger.info("shown");
        // Set to NONE, the logger passes even verbose, as level 1.
        logger.level(IFNLogger.NONE).verbose("all");
        // A null owner gives an empty tag part, and fetal goes out as level 6.
        FNLogger.getLogger(null).fetal("bad");
        // A disabled logger drops even an error.
        FNLogger.getLogger("x").enabled(false).error("off");
        // Any other object is tagged with its simple class name, and warn is level 4.
        FNLogger.getLogger(new Object()).warn("obj");

        assertEquals(Arrays.asList("out.log(3, [FN][RulesTest][rules], shown, null)", "out.log(1, [FN][RulesTest][rules], all, null)",
                "out.log(6, [FN][], bad, null)", "out.log(4, [FN][Object], obj, null)"), calls);
        // The same line also goes to Android's Log at INFO under the full tag.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("[FN][RulesTest][rules]").get(0);
        assertEquals(Log.INFO, logged.type);
        assertEquals("shown", logged.msg);
    }

    @Test
    public void oaidLinesAreParsedAsKeyAndValue() throws Exception {
        GameHost.start();
        String aaid = FNContext.aaid;
        // The OAID helper's listener is read from its private static field, so the parser can be
        // fed a text directly.
        OAIDHelper.AppIdsUpdater updater = (OAIDHelper.AppIdsUpdater) GameHost.get(OAIDHelper.class, "_listener");

        // Each line is split at its first colon. "v1:extra" keeps only "v1", the indented AAID
        // line leaves aaid unchanged, and a line with no colon is skipped.
        updater.OnIdsAvalid("support: true\nOAID: 0000-0000\nVAID: v1:extra\n AAID: a1\nnothing\n");
        assertEquals("", FNContext.oaid);
        assertEquals("v1", FNContext.vaid);
        assertEquals(aaid, FNContext.aaid);
    }

    @Test
    public void utilitiesReadTheDeviceAndTheApp() throws Exception {
        Application app = GameHost.start();
        // Read from the test manifest's meta-data.
        assertEquals("example-game", FNUtils.getApplicationMetaData("FN_APP_ID"));
        assertTrue(FNUtils.isMainThread());

        FNUtils.write2SharedPreferences(app, "k", "v1");
        // Writing null leaves the stored value in place.
        FNUtils.write2SharedPreferences(app, "k", null);
        assertEquals("v1", FNUtils.getPreferences(app, "k", "none"));
        FNUtils.deleteSharedPreferences(app, "k");
        assertEquals("none", FNUtils.getPreferences(app, "k", "none"));

        // Non-ASCII text survives the file round trip, and a missing file gives the default.
        FNUtils.saveFileToLocal("f.txt", "数据", app);
        assertEquals("数据", FNUtils.readFileFromLocal("f.txt", "missing", app));
        assertEquals("missing", FNUtils.readFileFromLocal("nofile.txt", "missing", app));

        // Robolectric's default active network reads as 4G, and no active network reads as NONE.
        assertEquals("4G", FNUtils.getNetworkType());
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("NONE", FNUtils.getNetworkType());

        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        Settings.Global.putString(app.getContentResolver(), "device_name", "Pixel");
        // Reads the Android id and device name from settings, fills FNContext, and keeps the
        // Android id in preferences. IMEI stays null.
        FNUtils.getAuthorizationParam();
        assertEquals("aid1", FNContext.ANDROIDID);
        assertEquals("aid1", FNUtils.getPreferences(app, "android_id", null));
        assertEquals("Pixel", FNContext.DeviceName);
        assertNull(FNContext.IMEI);
        // A Bluetooth name, once set, is what getDeviceName returns.
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_name", "My phone");
        assertEquals("My phone", FNUtils.getDeviceName(app));

        // Starts the app details settings screen for this package through a package: URI.
        FNUtils.openAppDetailSettingPage(app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.fensatec.example", settings.getDataString());

        // A manifest without any meta-data reads as holding none.
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.fensatec.bare";
        bare.applicationInfo = new ApplicationInfo();
        bare.applicationInfo.packageName = bare.packageName;
        shadowOf(app.getPackageManager()).installPackage(bare);
        // The cache is cleared so the next lookup reads the package instead of the cached map.
        GameHost.set(FNUtils.class, "cachedMetaData", null);
        // The wrapper points the lookup at the bare package, which has no meta-data bundle, so the
        // answer is null rather than an error.
        assertNull(FNUtils.getApplicationMetaData(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return bare.packageName;
            }
        }, "FN_APP_ID"));
    }

    @Test
    public void rolesFallBackToTheirIdAndKeepTheirZone() throws Exception {
        GameHost.start();
        // An empty name falls back to the numeric role id, and the zone name is the zone id with a
        // suffix.
        FNRoleinfo role = new FNRoleinfo(7, 1203, 1, "", false);
        assertEquals("1203", role.Name);
        assertEquals("1203", role.getRoleId());
        assertEquals("7服", role.getZoneName());
        // A null name falls back to the string role id as well.
        FNRoleinfo named = new FNRoleinfo(7, "r-9", 1, null, true, "uid", "", 0);
        assertEquals("r-9", named.Name);
        assertEquals("r-9", named.getRoleId());

        FNUserinfo user = FNUserinfo.getInstance();
        // The first role reports false and the next reports true, while the stored role stays the
        // first one.
        assertFalse(user.initRoleInfo(role));
        assertTrue(user.initRoleInfo(named));
        assertSame(role, FNUserinfo.getRoleinfo());
        // LevelUp changes the stored role's level.
        user.LevelUp(9);
        assertEquals(9, role.Level);
        // The reset zeroes the stored role's zone and empties the uid, while the token still
        // starts with "tok-".
        user.resetUserInfo();
        assertEquals(0, role.ZoneId);
        assertEquals("", user.FnUid);
        assertTrue(user.Token.startsWith("tok-"));
    }
}
