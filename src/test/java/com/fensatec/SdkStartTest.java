/*
 * Tests the SDK's start as the app launches: the application's creation, the account request and
 * its answer, the main activity's lifecycle reaching plugins, and the online timer's duration
 * reports. Each test clears the SDK's statics through GameHost first, then lets Robolectric create
 * the application, which sends the account request to GameServerStub. Plugin calls land in
 * GameHost's shared calls list in the order they were made, so several assertions compare
 * sublists. The timer test moves FNOnlineTimer's start time back and idles the main looper for one
 * period to make a report.
 */
package com.fensatec;

import static com.fensatec.GameHost.await;
import static com.fensatec.GameHost.awaitCall;
import static com.fensatec.GameHost.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.fensatec.conf.GameConf;
import com.fensatec.example.GameActivity;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import stubs.GameServerStub;

/** The start on app launch, the account answer, the main activity, the online timer. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void launchFillsIdsBuildsProvidersAndAsksForTheAccountOnce() throws Exception {
        IAnalysisProvider provider = GameHost.plugin("provider");
        // reset rather than start, so the analysis factory is added before getApplication creates
        // the application.
        GameHost.reset();
        FNContext.getInstance().getAnalysis().addAnalysisFactory(context -> provider);
        Application app = RuntimeEnvironment.getApplication();

        // The provider built by the factory joins the plugins and sees the application's creation.
        assertTrue(FNContext.getInstance().getPlugins().contains(provider));
        assertTrue(calls.contains("provider.onLifecycleApplicationCreate()"));
        // Creating the application starts the online timer, while privacy stays unread on a first
        // launch.
        assertTrue(FNOnlineTimer.tickerStartTime > 0);
        assertFalse(FNContext.isReadPrivacy);
        GameServerStub.Request account = GameServerStub.await("/box/app/account");
        // The generated drm id, guid and oaid are the ones the account request carried.
        assertTrue(FNContext.drmid.matches("drm-[0-9a-f]{32}"));
        assertTrue(FNContext.guid.startsWith("guid-"));
        assertFalse(FNContext.oaid.isEmpty());
        assertEquals(FNContext.drmid, account.fields.get("drmid"));
        assertEquals(FNContext.guid, account.fields.get("guid"));
        assertEquals(FNContext.oaid, account.fields.get("oaid"));
        awaitCall("provider.onAccountRequestFinished()");
        // Exactly one account request, even after the answer has been handled.
        assertEquals(1, GameServerStub.requests().stream().filter(r -> r.path.equals("/box/app/account")).count());

        // The next launch reads the privacy consent kept in preferences, and keeps the guid.
        String guid = FNContext.guid;
        // Privacy consent is stored and the context singleton dropped, so onCreate builds it again
        // from preferences.
        FNUtils.write2SharedPreferences(app, FNUtils.LOCAL_CACHE_PRIVACY, "true");
        GameHost.set(FNContext.class, "smInstance", null);
        app.onCreate();
        assertTrue(FNContext.isReadPrivacy);
        assertEquals(guid, FNContext.guid);
    }

    @Test
    public void accountAnswerFillsUserConfigAndTellsPlugins() throws Exception {
        GameHost.start(GameHost.plugin("p"));

        // The device id, token, new-device flag, config values, privacy check and adjust tokens
        // all come from the stub's account answer.
        assertTrue(FNUserinfo.getInstance().FnDeviceId.startsWith("fnd-"));
        assertTrue(FNUserinfo.getInstance().Token.startsWith("tok-"));
        assertTrue(FNUserinfo.getInstance().IsNewDevice);
        assertEquals("gh_cs", GameConf.CsGhId);
        assertEquals(3600, GameConf.cutdown);
        assertTrue(GameConf.needRealName);
        assertTrue(FNContext.isCheckPrivacy);
        assertEquals("adj-purchase", FNAdjustInfo.tokens.getString("purchase"));
        // The answer tells the plugin these three things in this order, with nothing recorded
        // after them.
        assertEquals(Arrays.asList("p.onAntiAddictCountDown()", "p.onAccountRequestFinished()", "p.onDeviceActive()"),
                calls.subList(calls.indexOf("p.onAntiAddictCountDown()"), calls.size()));
        GameServerStub.Request event = GameServerStub.await("/box/stats_sdk_new", "report_type", "analytics", "sub_type", "0");
        // The event 0 report carries the device id from the account answer, with uuid "1".
        assertEquals(FNUserinfo.getInstance().FnDeviceId, event.fields.get("fn_device_id_v1"));
        assertEquals("1", event.fields.get("uuid"));
    }

    @Test
    public void onlyTheFlaggedMainActivityReachesPlugins() throws Exception {
        GameHost.start(GameHost.plugin("p"));
        // Set before any activity is built. The game activity is expected to request landscape
        // below.
        FNOrentation.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        // A plain Activity reaches no lifecycle callback on the plugin, other than the application
        // create recorded at start.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertFalse(calls.stream().anyMatch(c -> c.startsWith("p.onLifecycle") && !c.contains("ApplicationCreate")));

        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        game.pause().stop();
        GameActivity activity = game.get();
        // The recorder prints the activity through its toString, so the expected line is built
        // from the same instance.
        assertEquals(Arrays.asList("p.onLifecycleActivityCreate()", "p.onLifecycleMainActivityCreate(" + activity + ")",
                "p.onLifecycleActivityStart()", "p.onLifecycleActivityResume()",
                "p.onLifecycleActivityPause()", "p.onLifecycleActivityStop()"),
                calls.stream().filter(c -> c.startsWith("p.onLifecycle") && !c.contains("ApplicationCreate")).collect(java.util.stream.Collectors.toList()));
        // The flagged activity becomes the game activity, and its creation sets the launch time.
        assertSame(activity, FNContext.getInstance().getGameActivity());
        assertTrue(FNContext.getInstance().getAnalysis().gameLaunchTime > 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void eachTickReportsPlayTimeLessPauses() throws Exception {
        GameHost.start(GameHost.plugin("p"));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

        // The first slice: 100.5 s played since launch, no pause yet.
        FNOnlineTimer.tickerStartTime = System.currentTimeMillis() - 100_500;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FNOnlineTimer.durationPeroid));
        assertNotNull(GameServerStub.await("/box/stats_sdk_new", "report_type", "duration", "type", "1", "sub_type", "12", "value", "100"));
        awaitCall("p.onReportOnlineTime(100)");

        // The next slice: 100.5 s, of which the main activity spent 30 s paused.
        game.pause();
        // Moving the pause time 30 s back makes the resume add about 30 s of paused time, plus the
        // few ms the test itself takes.
        FNContext.getInstance().getAnalysis().lastPauseTime -= 30_000;
        game.resume();
        assertTrue(FNOnlineTimer.pausedTime >= 30_000 && FNOnlineTimer.pausedTime < 30_500);
        // 100,500 ms less 30,000 to 30,500 ms paused leaves 70,000 to 70,500 ms, which is sent as
        // 70.
        FNOnlineTimer.tickerStartTime = System.currentTimeMillis() - 100_500;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FNOnlineTimer.durationPeroid));
        assertNotNull(GameServerStub.await("/box/stats_sdk_new", "report_type", "duration", "value", "70"));
        awaitCall("p.onReportOnlineTime(70)");
    }
}
