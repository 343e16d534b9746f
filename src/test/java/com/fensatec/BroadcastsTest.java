/*
 * Tests how the SDK passes events on: lifecycle, order and UI events to every plugin, the game's
 * privacy callback, and package install and removal broadcasts to the receiver named in the
 * manifest. Each test starts from GameHost.start. Plugin calls are recorded as text in
 * GameHost.calls, and server requests are checked through GameServerStub.
 */
package com.fensatec;

import static com.fensatec.GameHost.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.fensatec.example.GameActivity;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.GameServerStub;

/** Plugin events, privacy, package events. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

    @Test
    public void everyPluginGetsEachEventInTheOrderAdded() throws Exception {
        // p1 is added before p2; the interleaving check below depends on that order.
        GameHost.start(GameHost.plugin("p1"), GameHost.plugin("p2"));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        FNLifecycleBroadcast broadcast = FNLifecycleBroadcast.getInstance();
        FNOrderResult order = FNOrderResult.getInstance();
        // Clears the calls made while the activity was set up, so only the events below are
        // compared.
        calls.clear();

        FNSdk.onFinishGuide();
        FNSdk.toCs(2);
        FNSdk.toForum();
        broadcast.onLifecycleActivityResult(1, -1, null);
        broadcast.onRequestPermissionsResult(2, new String[]{"CAMERA"}, new int[]{0});
        broadcast.onPrivacyAuthorization(true);
        // The plugin records Forum as the number 2, as the expected list shows.
        broadcast.onFetchInsertionGameInfo(InsertionGameType.Forum);
        broadcast.onFloatsRoundViewItemClick(1);
        broadcast.onFoldFloatsRoundView(0);
        broadcast.onVersionCheckUpdate();
        // No activity is passed in, yet the plugin receives the main activity's intent.
        broadcast.onLifecycleActivityNewIntent();
        broadcast.exit(FNUserinfo.getInstance());
        broadcast.onOrder(order);
        broadcast.onSettle(order);
        broadcast.onPayFail(order);
        broadcast.onPayCanceled(order);
        broadcast.onOrderStatusChanged(order);

        List<String> first = calls.stream().filter(c -> c.startsWith("p1.")).collect(Collectors.toList());
        // Fixes the full event order that p1 sees, one entry for each call above.
        assertEquals(Arrays.asList("p1.onGuideFinish()", "p1.toCs(2)", "p1.toForum()", "p1.onLifecycleActivityResult(1, -1, null)",
                "p1.onRequestPermissionsResult(2, [CAMERA], [0])", "p1.onPrivacyAuthorization(true)", "p1.onFetchInsertionGameInfo(2)",
                "p1.onFloatsRoundViewItemClick(1)", "p1.onFoldFloatsRoundView(0)", "p1.onVersionCheckUpdate()",
                "p1.onLifecycleActivityNewIntent(" + activity.getIntent() + ")", "p1.exit(" + FNUserinfo.getInstance() + ")",
                "p1.onOrder(" + order + ")", "p1.onSettle(" + order + ")", "p1.onPayFail(" + order + ")",
                "p1.onPayCanceled(" + order + ")", "p1.onOrderStatusChanged(" + order + ")"), first);
        // Calls alternate p1 then p2 for each event, so event i sits at index 2i for p1 and 2i+1
        // for p2; toForum, the third event, is at 4 and 5. This shows each event reaches both
        // plugins before the next event starts.
        for (int i = 0; i < first.size(); i++) {
            assertEquals(first.get(i), calls.get(2 * i));
            assertEquals(first.get(i).replace("p1.", "p2."), calls.get(2 * i + 1));
        }
    }

    @Test
    public void privacyIsAgreedAtOnceOnlyWhenCheckedAndRead() throws Exception {
        GameHost.start();
        IFNCallBackHandler handler = GameHost.recorder("privacy", IFNCallBackHandler.class);

        // The player has not read the notice yet, so the handler is only stored and nothing is
        // answered.
        FNSdk.onPrivacyResult(handler);
        assertSame(handler, FNSdk.privacyCallBackHandler);
        assertFalse(calls.contains("privacy.onSuccess(agree)"));

        // The account answer checked the privacy notice; the player has read it.
        assertTrue(FNContext.isCheckPrivacy);
        FNContext.isReadPrivacy = true;
        // With both flags set, the handler is answered at once and then cleared, so it cannot be
        // answered twice.
        FNSdk.onPrivacyResult(handler);
        assertTrue(calls.contains("privacy.onSuccess(agree)"));
        assertNull(FNSdk.privacyCallBackHandler);

        // Reading the notice is also posted to the server.
        FNMissions.addReadPrivacyMission();
        assertNotNull(GameServerStub.await("/box/app/v1/privacy_read"));
    }

    @Test
    public void packageEventsReachTheManifestsReceiver() throws Exception {
        Application app = GameHost.start();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old"));

        // Robolectric registers manifest receivers for their actions alone, so they are looked up
        // by action and handed the intents a phone sends, which name the package.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // A single receiver answers both actions, so one instance handles installs and removals.
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof FNReferrerReceiver);
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_REMOVED)));
        receivers.get(0).onReceive(app, added);
        receivers.get(0).onReceive(app, removed);
        // A null intent must only be logged; the test fails if onReceive throws.
        receivers.get(0).onReceive(app, null);
        List<String> logged = ShadowLog.getLogsForTag("FNReferrerReceiver").stream().map(l -> l.msg).collect(Collectors.toList());
        // containsAll checks the three messages without fixing their order.
        assertTrue(logged.containsAll(Arrays.asList("应用安装:package:com.example.other", "应用卸载:package:com.example.old", "onReceive intent null")));
    }
}
