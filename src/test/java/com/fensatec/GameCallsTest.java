/*
 * Tests the calls a game makes during play, each through FNSdk or FNContext. These cover payment,
 * role login and creation, level-up, event logging, goods, growth and activity flows, ad-video
 * events, load-time measuring and keeping the game's notifiers. Each test starts with
 * GameHost.start and optional recording plugins. Effects are checked in three places: plugin calls
 * recorded in GameHost.calls, SDK state (FNOrderResult, FNUserinfo, FNNotifierMgr, FNAnalysis),
 * and the requests GameServerStub records. Server reports arrive asynchronously, so they are
 * checked with GameServerStub.await on field name and value pairs.
 */
package com.fensatec;

import static com.fensatec.GameHost.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNGrowthInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.example.GameActivity;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginStatusChangeNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.pay.PayStatus;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.GameServerStub;

/** The calls a game makes while it is played. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * Endpoint shared by the role-login, level, event, ad and load-time reports.
     */
    private static final String STATS = "/box/stats_sdk_new";

    @Test
    public void payStartsAnOrderAndRefusesASecondWithinAMinute() throws Exception {
        GameHost.start(GameHost.plugin("p"));
        FnPaymentNotifier notifier = GameHost.recorder("pay", FnPaymentNotifier.class);
        FNOrderInfo order = new FNOrderInfo("gem60", 600, "", "60 gems", "", "", "goods");

        FNSdk.Pay(order, notifier);
        // While the first order is open, the second Pay changes nothing: the order info, the
        // PAY_INTERFACE status and the stored notifier all stay the first call's. The last
        // recorded call is still the first doPay(0), so no plugin was told.
        FNSdk.Pay(new FNOrderInfo(), GameHost.recorder("other", FnPaymentNotifier.class));
        assertSame(order, FNOrderResult.getInstance().info);
        assertEquals(PayStatus.PAY_INTERFACE, FNOrderResult.getInstance().status);
        assertSame(notifier, FNNotifierMgr.getPayNoti());
        assertEquals(Arrays.asList("p.doPay(0)"), calls.subList(calls.indexOf("p.doPay(0)"), calls.size()));

        // Cancelling leaves PAY_INTERFACE and ends the order, so the next Pay is accepted.
        FNOrderResult.getInstance().Canceled();
        // With FN_QUICK_KEY in the meta-data, the plugin is asked for pay type 5 instead of 0.
        GameHost.setMetaData("FN_QUICK_KEY", "quick");
        FNSdk.Pay(order, notifier);
        assertTrue(calls.contains("p.doPay(5)"));
    }

    @Test
    public void roleLoginIsStoredToldAndReportedOncePerZone() throws Exception {
        GameHost.start(GameHost.plugin("p"));
        FNRoleinfo role = new FNRoleinfo(3, 1203, 10, "hero", false);

        FNSdk.onCreateRole(role);
        // Plugins get onPlayerLogin(login type, openid, level, zone, role id, isGs) and then
        // onCreateRole(role id as the name, zone as the id, tag). The openid is empty because no
        // account login took place.
        assertEquals(Arrays.asList("p.onPlayerLogin(0, , 10, 3, 1203, false)", "p.onCreateRole(1203, 3, hero)"),
                calls.subList(calls.indexOf("p.onPlayerLogin(0, , 10, 3, 1203, false)"), calls.size()));
        assertSame(role, FNUserinfo.getRoleinfo());
        assertNotNull(GameServerStub.await(STATS, "report_type", "openId", "zone_id", "3", "role_id", "1203"));

        // A second role in zone 3 neither replaces the stored role nor tells plugins again.
        FNSdk.onLogin(new FNRoleinfo(3, 99, 1, "other", false));
        assertSame(role, FNUserinfo.getRoleinfo());
        assertEquals(1, calls.stream().filter(c -> c.startsWith("p.onPlayerLogin")).count());

        // A different zone, 4, counts as a new role login and is reported; onCreateRole on
        // FNContext is passed to plugins as given.
        FNContext.getInstance().onLogin(new FNRoleinfo(4, 7, 2, "b", true));
        FNContext.getInstance().onCreateRole("7", 4, "b");
        assertTrue(calls.containsAll(Arrays.asList("p.onPlayerLogin(0, , 2, 4, 7, true)", "p.onCreateRole(7, 4, b)")));
        assertNotNull(GameServerStub.await(STATS, "report_type", "openId", "zone_id", "4", "role_id", "7"));
    }

    @Test
    public void levelUpSetsTheRoleTellsPluginsAndReports() throws Exception {
        GameHost.start(GameHost.plugin("p"));

        // The level is written into the stored role and reported as type 16, with the level in
        // extra.
        FNSdk.onLevelUp(7);
        assertEquals(7, FNUserinfo.getRoleinfo().Level);
        assertNotNull(GameServerStub.await(STATS, "type", "16", "extra", "7"));
        FNContext.getInstance().onPlayerLevelUp(8);
        assertEquals(8, FNUserinfo.getRoleinfo().Level);
        assertNotNull(GameServerStub.await(STATS, "type", "16", "extra", "8"));
        assertTrue(calls.containsAll(Arrays.asList("p.onPlayerLevelUp(7)", "p.onPlayerLevelUp(8)")));
    }

    @Test
    public void logEventIsReportedWithItsIdAsSubType() throws Exception {
        GameHost.start();
        FNSdk.onLogEvent(42);
        // The event id travels as sub_type under the analytics report type 10.
        assertNotNull(GameServerStub.await(STATS, "report_type", "analytics", "type", "10", "sub_type", "42"));
    }

    @Test
    public void flowsArePostedWithTheFixedFieldsAndTheRecord() throws Exception {
        GameHost.start();
        FNAnalysis analysis = FNContext.getInstance().getAnalysis();
        String goods = "/box/stats/report/goods_flow";
        String activity = "/box/stats/report/game_activity";

        // The eight-argument constructor leaves event_type empty, as the first await checks.
        FNSdk.reportGoodsFlow(new FNResourceChange("shop", "gem", "g1", "buy", 0, 5, 5, "r1"));
        FNSdk.onResourceChange(new FNResourceChange("shop", "gem", "g1", "use", 5, 1, 4, "r2", "custom", "red"));
        FNSdk.onGrowth(new FNGrowthInfo("arena", "rank", "pvp", "up", 1, 1, 2, "r3"));
        FNSdk.onActivityProgress(new FNActInfo("a1", "join", "c1", "t1"));
        FNSdk.reportActivityBehavior(new FNActInfo("a2", "finish", "c1", "t2"));
        // The raw-JSON entry points overwrite event_type: "mine" is posted as "goods", and a
        // growth record gets "growth".
        analysis.reportGoodsBehavior(new JSONObject().put("reason", "r4").put("event_type", "mine"));
        analysis.reportGrowthBehavior(new JSONObject().put("reason", "r5"));
        analysis.reportActivityBehavior(new JSONObject().put("activity_id", "a3"));

        // Every goods-flow post also carries gamePlatform APP, is_gs 0 and an event_time of ten
        // digits, the length of a Unix time in seconds.
        GameServerStub.Request first = GameServerStub.await(goods, "reason", "r1", "scene", "shop", "product_cnt_after", "5", "event_type", "");
        assertEquals("APP", first.fields.get("gamePlatform"));
        assertEquals("0", first.fields.get("is_gs"));
        assertTrue(first.fields.get("event_time").matches("\\d{10}"));
        assertNotNull(GameServerStub.await(goods, "reason", "r2", "event_type", "custom", "product_feature", "red"));
        // A growth record posts its growth type as product_type and "growth" as event_type.
        assertNotNull(GameServerStub.await(goods, "reason", "r3", "event_type", "growth", "product_type", "rank"));
        assertNotNull(GameServerStub.await(activity, "activity_id", "a1", "activity_behavior", "join", "channel_id", "c1", "task_id", "t1"));
        assertNotNull(GameServerStub.await(activity, "activity_id", "a2"));
        assertNotNull(GameServerStub.await(goods, "reason", "r4", "event_type", "goods"));
        assertNotNull(GameServerStub.await(goods, "reason", "r5", "event_type", "growth"));
        assertNotNull(GameServerStub.await(activity, "activity_id", "a3"));
    }

    @Test
    public void adVideoEventsReachProvidersThenTheServer() throws Exception {
        GameHost.start();
        FNAnalysis analysis = FNContext.getInstance().getAnalysis();
        analysis.addAnalysisProvider(GameHost.plugin("ad"));

        analysis.onADVideoButtonShow("shop");
        analysis.onADVideoPlayStart("shop", "ad1");
        analysis.onADVideoPlayComplete("shop", "ad1");
        assertTrue(calls.containsAll(Arrays.asList("ad.onADVideoButtonShow(shop)", "ad.onADVideoPlayStart(shop, ad1)", "ad.onADVideoPlayComplete(shop, ad1)")));
        // Button show is reported as type 5 sub_type 6 with the scene; play start as type 2
        // sub_type 4, and play complete as type 2 sub_type 6, both with the ad id in extra.
        assertNotNull(GameServerStub.await(STATS, "type", "5", "sub_type", "6", "video_sence", "shop"));
        assertNotNull(GameServerStub.await(STATS, "type", "2", "sub_type", "4", "extra", "ad1"));
        assertNotNull(GameServerStub.await(STATS, "type", "2", "sub_type", "6", "extra", "ad1"));
    }

    @Test
    public void loadTimeIsMeasuredFromLaunchAndReportedOnce() throws Exception {
        GameHost.start(GameHost.plugin("p"));
        Robolectric.buildActivity(GameActivity.class).setup();
        FNAnalysis analysis = FNContext.getInstance().getAnalysis();

        // Loading that takes a minute or more is not recorded.
        analysis.gameLaunchTime = System.currentTimeMillis() - 61_000;
        // 61 000 ms is past the minute, so appLoadDuration stays 0.
        FNContext.getInstance().onLoadingComplete();
        assertEquals(0, analysis.appLoadDuration);
        analysis.gameLaunchTime = System.currentTimeMillis() - 5_000;
        FNContext.getInstance().onLoadingComplete();
        // The upper bound allows for the time between setting the launch time and this call.
        assertTrue(analysis.appLoadDuration >= 5_000 && analysis.appLoadDuration < 6_000);

        FNContext.getInstance().onPlayerRegister("u1", "acc");
        // Registering twice in a row must not fail.
        FNContext.getInstance().onPlayerRegister("u1", "acc");
        FNContext.getInstance().onPlayerLogout();
        FNSdk.onLogEvent(77);
        // Waiting for this later report gives the earlier ones time to arrive before they are
        // counted.
        assertNotNull(GameServerStub.await(STATS, "type", "10", "sub_type", "77"));
        // Two onLoadingComplete calls were made, but only the one that recorded a duration sent a
        // loadtime report.
        assertEquals(1, GameServerStub.requests().stream().filter(r -> "loadtime".equals(r.fields.get("report_type"))).count());
        assertNotNull(GameServerStub.await(STATS, "type", "15", "value", String.valueOf(analysis.appLoadDuration)));
        assertTrue(calls.containsAll(Arrays.asList("p.onLoadingComplete()", "p.onPlayerRegister(u1, acc)", "p.onPlayerLogout()")));
    }

    @Test
    public void theGamesNotifiersAreKept() throws Exception {
        GameHost.start();
        FNLoginStatusChangeNotifier status = GameHost.recorder("status", FNLoginStatusChangeNotifier.class);
        FNLoginNotifier login = GameHost.recorder("login", FNLoginNotifier.class);

        FNSdk.onLoginStatusChange(status);
        FNSdk.Login(login);
        assertSame(status, FNNotifierMgr.getStatChangeNoti());
        assertSame(login, FNNotifierMgr.getLoginNoti());
        // Login only keeps the notifier; nothing is called on it until a login ends.
        assertFalse(calls.stream().anyMatch(c -> c.startsWith("login.")));
    }
}
