/*
 * Runs the example game under Robolectric from start to finish and prints what the SDK does along
 * the way. The test starts the server stub and adds a printing plugin to FNContext. It then
 * creates the application and waits for its account request, and opens the main activity. Next it
 * logs in after the privacy step, pays, creates a role, levels up, logs an event and reports a
 * goods flow, waiting at the stub for each report to arrive. Last, it hands a package-added intent
 * to the manifest's receivers and prints the receiver's log and every request the stub saw. The
 * plugin and notifiers only print, except the login notifier's answered flag, which ends the wait
 * for the login answer.
 */
package com.fensatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import stubs.GameServerStub;

/**
 * The example game, started as a phone starts it: Robolectric creates the application that the
 * manifest names (FNApplication) and opens the main activity. Run it with
 * mvn -B test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExampleGameRun {

    /** The game's plugin: prints what it receives and answers doLogin with a server login. */
    static class PrintingPlugin extends BaseAnalysisProvider {
        /**
         * Every plugin is built on the FNContext singleton; this one is created before the
         * application, so that singleton must already be usable then.
         */
        PrintingPlugin() {
            super(FNContext.getInstance());
        }

        @Override
        public void onLifecycleApplicationCreate() {
            System.out.println("plugin: onLifecycleApplicationCreate");
        }

        @Override
        public void onLifecycleMainActivityCreate(android.app.Activity activity) {
            System.out.println("plugin: onLifecycleMainActivityCreate " + activity.getLocalClassName());
        }

        @Override
        public void onLifecycleActivityResume() {
            System.out.println("plugin: onLifecycleActivityResume");
        }

        @Override
        public void onAccountRequestFinished() {
            System.out.println("plugin: onAccountRequestFinished, FnDeviceId=" + FNUserinfo.getInstance().FnDeviceId);
        }

        @Override
        public void doLogin(int loginType) {
            System.out.println("plugin: doLogin(" + loginType + ")");
            // Queues a login mission with no extra parameters; FNMissionRunner performs it on its
            // own thread, so the answer reaches the game's login notifier asynchronously.
            FNMissions.addLoginMission(loginType, new HashMap<>(), new FNLoginHandlerImpl());
        }

        @Override
        public void doPay(int payType) {
            System.out.println("plugin: doPay(" + payType + ")");
        }

        @Override
        public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {
            System.out.println("plugin: onPlayerLogin uid=" + openid + " zone=" + zoneId + " role=" + roleId);
        }

        @Override
        public void onCreateRole(String name, int id, String tag) {
            System.out.println("plugin: onCreateRole " + name + " " + id + " " + tag);
        }

        @Override
        public void onPlayerLevelUp(int level) {
            System.out.println("plugin: onPlayerLevelUp " + level);
        }
    }

    static class PrintingLoginNotifier implements FNLoginNotifier {
        /**
         * Set by onSuccess and onFailed but not by onCancel, so a cancelled login leaves the wait
         * loop in play to run all its 200 rounds.
         */
        boolean answered;

        @Override
        public void onSuccess(FNLoginUserinfo userinfo) {
            answered = true;
            System.out.println("game notifier: login onSuccess uid=" + userinfo.FnUid + " type=" + userinfo.LoginType);
        }

        @Override
        public void onCancel() {
            System.out.println("game notifier: login onCancel");
        }

        @Override
        public void onFailed(String errorCode, String info) {
            answered = true;
            System.out.println("game notifier: login onFailed " + errorCode + " " + info);
        }
    }

    static class PrintingPayNotifier implements FnPaymentNotifier {
        @Override
        public void onSuccess(FNOrderResult result) {
            System.out.println("game notifier: pay onSuccess " + result);
        }

        @Override
        public void onCancel() {
            System.out.println("game notifier: pay onCancel");
        }

        @Override
        public void onFailed(FNOrderResult result, String text) {
            System.out.println("game notifier: pay onFailed " + text);
        }
    }

    @Test
    public void play() throws Exception {
        GameServerStub.start();
        // Added before getApplication below; with lazy loading the application is created on that
        // call, and FNApplication.onCreate forwards it to FNContext, so this plugin can print
        // onLifecycleApplicationCreate.
        FNContext.getInstance().addPlugin(new PrintingPlugin());

        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Blocks until the stub has received the account request that the application start sends.
        GameServerStub.await("/box/app/account");

        // setup takes the activity through create, start and resume, so the plugin's main-activity
        // and resume events fire.
        Robolectric.buildActivity(GameActivity.class).setup();

        // The game shows its privacy notice; the player agrees, and the held login goes on.
        PrintingLoginNotifier loginNotifier = new PrintingLoginNotifier();
        // Only stores the notifier; GameCallsTest checks that Login calls none of its methods.
        FNSdk.Login(loginNotifier);
        FNContext.isReadPrivacy = true;
        FNMissions.addReadPrivacyMission();
        // The privacy flag and the read-privacy mission come first, so the held login is released
        // here.
        FNSdk.fireLogin();
        // The login answer reaches the notifier on the main thread.
        for (int i = 0; i < 200 && !loginNotifier.answered; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        FNSdk.Pay(new FNOrderInfo("gem60", 600, "order-1", "60 gems", "a pile of gems", "m1", "goods"), new PrintingPayNotifier());
        // The arguments are zone 1, role id 1203, level 1, name "hero", isGs false, going by how
        // GameCallsTest's expected plugin calls map them.
        FNRoleinfo role = new FNRoleinfo(1, 1203, 1, "hero", false);
        FNSdk.onCreateRole(role);
        FNSdk.onLevelUp(2);
        FNSdk.onLogEvent(12);
        FNSdk.reportGoodsFlow(new FNResourceChange("shop", "gem", "gem60", "buy", 0, 60, 60, "pay"));

        // These four waits match, in turn, the role-login report, the level-up report (type 16),
        // the onLogEvent(12) report (type 10, sub_type 12) and the goods-flow post.
        GameServerStub.await("/box/stats_sdk_new", "report_type", "openId");
        GameServerStub.await("/box/stats_sdk_new", "type", "16");
        GameServerStub.await("/box/stats_sdk_new", "type", "10", "sub_type", "12");
        GameServerStub.await("/box/stats/report/goods_flow");
        // Robolectric registers the manifest's receivers for their actions alone, so the receiver
        // is looked up by action and handed the phone's intent, which names the package.
        Application app = RuntimeEnvironment.getApplication();
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED))) {
            // The receiver logs each package event under the tag FNReferrerReceiver; the loop
            // below prints those lines.
            receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FNReferrerReceiver")) {
            System.out.println("FNReferrerReceiver: " + item.msg);
        }

        // Prints every request the stub recorded during the run, in the stub's order.
        for (GameServerStub.Request r : GameServerStub.requests()) {
            System.out.println("server got " + r);
        }
    }
}
