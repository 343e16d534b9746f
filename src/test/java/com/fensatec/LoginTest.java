/*
 * Tests the SDK's login entry points and the server login mission under Robolectric. Each test
 * begins with GameHost.start, so the SDK's statics are cleared and the account answer has been
 * handled before the test acts. Plugins and the game's notifier are GameHost recorders, so
 * assertions read the shared calls list and the lastArgs map that they fill. Server answers come
 * from GameServerStub, or from a local server set up by GameHost.serve, whose returned counter
 * lets a test check how many requests were sent, retries included.
 */
package com.fensatec;

import static com.fensatec.GameHost.await;
import static com.fensatec.GameHost.awaitCall;
import static com.fensatec.GameHost.calls;
import static com.fensatec.GameHost.lastArgs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.GameServerStub;

/** The login request and the server login, with its failures. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginIsHeldUntilPrivacyIsRead() throws Exception {
        // Plugin "p" records each doLogin and other callback as "p.method(args)" in the shared
        // calls list.
        GameHost.start(GameHost.plugin("p"));

        // Privacy has not been read yet, so this request must not reach the plugin.
        FNSdk.Login(GameHost.recorder("game", FNLoginNotifier.class));
        assertFalse(calls.contains("p.doLogin(0)"));
        FNContext.isReadPrivacy = true;
        // Firing twice must still give one doLogin(0). The sublist from the first doLogin(0) to
        // the end holds only that call, so the second fire added nothing.
        FNSdk.fireLogin();
        FNSdk.fireLogin();
        assertEquals(Collections.singletonList("p.doLogin(0)"), calls.subList(calls.indexOf("p.doLogin(0)"), calls.size()));

        // Guest and WeChat logins reach the plugin as types 1 and 2, and a null notifier does not
        // stop either call.
        FNSdk.GuestLogin(null);
        FNSdk.WxLogin(null);
        assertTrue(calls.containsAll(java.util.Arrays.asList("p.doLogin(1)", "p.doLogin(2)")));
    }

    @Test
    public void aQuickKeyLogsInAsType5AndRefusesGuestAndWx() throws Exception {
        GameHost.start(GameHost.plugin("p"));
        // The value holds until the next start, because GameHost.reset clears the cached
        // meta-data.
        GameHost.setMetaData("FN_QUICK_KEY", "quick");
        FNContext.isReadPrivacy = true;

        // With a quick key, Login becomes type 5. Guest and WeChat fail with "not_support" and an
        // empty message, which the recorder prints as nothing after the comma.
        FNSdk.Login(null);
        FNSdk.GuestLogin(GameHost.recorder("guest", FNLoginNotifier.class));
        FNSdk.WxLogin(GameHost.recorder("wx", FNLoginNotifier.class));
        assertTrue(calls.containsAll(java.util.Arrays.asList("p.doLogin(5)", "guest.onFailed(not_support, )", "wx.onFailed(not_support, )")));
        // Exactly one doLogin overall, so the refused guest and WeChat logins never fall through
        // to the plugin.
        assertEquals(1, calls.stream().filter(c -> c.startsWith("p.doLogin")).count());
    }

    @Test
    public void serverLoginFillsTheUserAndTellsTheGame() throws Exception {
        Application app = GameHost.start(GameHost.plugin("p"));
        FNSdk.Login(GameHost.recorder("game", FNLoginNotifier.class));

        // Type 4 with a tel field. The stub's answer runs through FNLoginHandlerImpl before the
        // game hears onSuccess.
        FNMissions.addLoginMission(4, Collections.singletonMap("tel", "13800000000"), new FNLoginHandlerImpl());
        // Runs the main looper until the notifier's onSuccess has been recorded.
        await(() -> lastArgs.containsKey("game.onSuccess"));
        assertNotNull(GameServerStub.await("/box/app/login", "login_type", "4", "tel", "13800000000"));
        FNLoginUserinfo user = (FNLoginUserinfo) lastArgs.get("game.onSuccess")[0];
        assertTrue(user.FnUid.matches("\\d+"));
        assertEquals(FNUserinfo.getInstance().FnUid, user.FnUid);
        assertEquals(4, user.LoginType);
        // The same login also leaves GameConf.postbackTtl at 86400 and stores a tel token that
        // starts with "rt-".
        assertEquals(86400, GameConf.postbackTtl);
        assertTrue(FNUtils.getPreferences(app, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, "").startsWith("rt-"));
        assertTrue(calls.contains("p.onRegistration()"));

        // The same player again is no new registration.
        calls.clear();
        // Both recorder stores are cleared, so the second login's calls and arguments stand alone.
        lastArgs.clear();
        FNMissions.addLoginMission(4, Collections.emptyMap(), new FNLoginHandlerImpl());
        await(() -> lastArgs.containsKey("game.onSuccess"));
        assertEquals(user.FnUid, FNUserinfo.getInstance().FnUid);
        assertFalse(calls.contains("p.onRegistration()"));
    }

    @Test
    public void aRefusedUnreadableOrUnreachableLoginFailsWithItsCode() throws Exception {
        GameHost.start(GameHost.plugin("p"));
        FNSdk.Login(GameHost.recorder("game", FNLoginNotifier.class));
        // The answers go in order: ret 7, then ret 0 with empty data, then 500 for every later
        // request. Indexes trace as min(count, 2) * 2, giving 0, 2, 4, 4, and so on.
        AtomicInteger hits = GameHost.serve(200, "{\"ret\":7}", 200, "{\"ret\":0,\"data\":{}}", 500, "down");
        Map<String, String> none = Collections.emptyMap();

        // A non-zero ret gives -1000, ret 0 with empty data gives -1001, and a run of 500s gives
        // -1002.
        FNMissions.addLoginMission(0, none, new FNLoginHandlerImpl());
        awaitCall("game.onFailed(-1000, )");
        FNMissions.addLoginMission(0, none, new FNLoginHandlerImpl());
        awaitCall("game.onFailed(-1001, )");
        FNMissions.addLoginMission(0, none, new FNLoginHandlerImpl());
        awaitCall("game.onFailed(-1002, )");
        // The last request was tried five times.
        assertEquals(7, hits.get());
    }

    @Test
    public void aRequestIsRetriedUntilTheServerAnswers200() throws Exception {
        // No plugins are needed, because this request is built and performed directly.
        GameHost.start();
        // Two error statuses come before the 200, so the counter reaches 3 when the third attempt
        // succeeds.
        AtomicInteger hits = GameHost.serve(503, "busy", 502, "busy", 200, "{\"ret\":0}");
        String[] result = new String[1];

        // perform runs on the test thread. onResult has already been called by the time it
        // returns, so result[0] can be read right after.
        boolean ok = new FNMissions.SendHttpRequestMission("/app/any", 5) {
            @Override
            protected void onPrepareParam(Map<String, String> paraMap) {
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                // Keeps the success flag and the body as one string for the assertion below.
                result[0] = isSuccess + " " + responseText;
            }
        }.perform();
        assertTrue(ok);
        assertEquals(3, hits.get());
        assertEquals("true {\"ret\":0}", result[0]);
    }
}
