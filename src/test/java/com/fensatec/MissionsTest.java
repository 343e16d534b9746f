/*
 * Tests FNMissions' feature requests: what each one posts to which GameServerStub path, and how
 * answers and failures reach the handlers passed to it. Handlers are GameHost recorders, so
 * assertions match their "name.method(args)" lines in the shared calls list, and awaitCall runs
 * the main looper until such a line appears. Requests are awaited rather than checked right after
 * they are added. The last test swaps the stub for GameHost.serve to script a non-zero ret, an
 * unparsable body, an account answer and failing statuses.
 */
package com.fensatec;

import static com.fensatec.GameHost.awaitCall;
import static com.fensatec.GameHost.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNRequestFinishedListener;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.pay.FNRfm;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.GameServerStub;

/** The feature requests, what they post and what their handlers get. */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    /**
     * A recorder that answers null, so only the recorded onResponse calls matter.
     */
    private static FNResponseHandler handler(String name) {
        return GameHost.recorder(name, FNResponseHandler.class);
    }

    @Test
    public void eachRequestPostsItsFieldsToItsPath() throws Exception {
        GameHost.start();
        // Set before the push missions are added. The instant push then posts "xg1" even though
        // its JSON carries its own xg_token of "mine".
        FNMissions.xgToken = "xg1";

        // Every mission is added first and awaited afterwards, so the order of the stub's requests
        // is not asserted.
        FNMissions.addInstantPushMission(new JSONObject().put("title", "hi").put("xg_token", "mine"));
        FNMissions.addDelayPushMission("tpl", new JSONObject().put("k", "v"), 3, 60, "add");
        FNMissions.addRedPacketInfoMission(1700000000L, handler("info"));
        FNMissions.addRedPacketGetTaskRewardMission("t9", handler("collect"));
        FNMissions.addRedPacketLevelUpMission("r1", "5", handler("levelup"));
        FNMissions.addRedPacketPayReportMission("600", handler("pay"));
        FNMissions.addRedPackCashOutMission("100", "r1", handler("withdraw"));
        FNMissions.addBindWXMission("code1", "id1", handler("bind"));
        FNMissions.addPayPostbackMission("goods", "60 gems", "gem60", "wx", 600, handler("postback"));
        FNMissions.reportPayPostbackMission(600, 9);
        FNMissions.addPayFailReportMissioin(3, 1);
        FNMissions.addRegPostbackedMission();

        assertNotNull(GameServerStub.await("/box/app/push/instant", "title", "hi", "xg_token", "xg1"));
        // The params JSON is posted as its string form, and target is the current user's FnUid.
        assertNotNull(GameServerStub.await("/box/app/push/delay", "template_id", "tpl", "params", "{\"k\":\"v\"}",
                "extra", "3", "delay", "60", "optype", "add", "xg_token", "xg1", "target", FNUserinfo.getInstance().FnUid));
        // The zone open time is posted as a decimal string of the long.
        assertNotNull(GameServerStub.await("/box/redenvelop/info", "zone_open_time", "1700000000"));
        assertNotNull(GameServerStub.await("/box/redenvelop/collect", "task_id", "t9"));
        assertNotNull(GameServerStub.await("/box/levelup", "role_id", "r1", "level", "5"));
        assertNotNull(GameServerStub.await("/box/redenvelop/test/payment", "amount", "600"));
        assertNotNull(GameServerStub.await("/box/redenvelop/withdraw", "amount", "100", "roleId", "r1"));
        assertNotNull(GameServerStub.await("/box/app/bind", "auth_code", "code1", "id", "id1"));
        assertNotNull(GameServerStub.await("/box/ad/client_pay/callback", "content_type", "goods", "title", "60 gems",
                "pid", "gem60", "paymethod", "wx", "amount", "600"));
        // The first argument goes as amount and the second as report_id.
        assertNotNull(GameServerStub.await("/box/ad/client_pay/report", "amount", "600", "report_id", "9"));
        assertNotNull(GameServerStub.await("/box/app/payfail", "errCode", "3", "getType", "1"));
        assertNotNull(GameServerStub.await("/box/app/client_regpostbacked"));
        // Each handler mission hears the stub's {"ret":0} body with a true flag. The four missions
        // added without a handler are checked only by their requests.
        for (String name : Arrays.asList("info", "collect", "levelup", "pay", "withdraw", "bind", "postback")) {
            awaitCall(name + ".onResponse(true, {\"ret\":0})");
        }
    }

    @Test
    public void answersReachTheirHandlers() throws Exception {
        GameHost.start();
        // The message-check and RFM handlers are static fields that their missions report to, so
        // they are assigned before those missions are added.
        FNMsgCheck.msgCheckHandler = GameHost.recorder("msg", FNMsgCheck.IMsgCheckHandler.class);
        FNRfm.rfmHandler = GameHost.recorder("rfm", FNRfm.IRfmHandler.class);
        FNLoginHandler vcode = GameHost.recorder("vcode", FNLoginHandler.class);

        // With a phone field, the code is 0. Without one, the stub answers 40001, which reaches
        // the handler as the code with an empty message.
        FNMissions.getVerifyCodeMission(new JSONObject().put("phone", "13800000000"), vcode);
        awaitCall("vcode.onLoginResult(0, )");
        FNMissions.getVerifyCodeMission(new JSONObject(), vcode);
        awaitCall("vcode.onLoginResult(40001, )");
        // Plain text comes back with code 0 and the text itself. The flagged text gives 87014 and
        // an empty string.
        FNMissions.addMsgCheckMission("hello");
        awaitCall("msg.onResponse(0, hello)");
        FNMissions.addMsgCheckMission("you cheat");
        awaitCall("msg.onResponse(87014, )");
        FNMissions.addRfmListMission(new JSONObject().put("role_id", "r1"));
        // The RFM list arrives as JSON text, here one role with lvl "0".
        awaitCall("rfm.onResponse(0, [{\"role_id\":\"r1\",\"lvl\":\"0\"}])");
    }

    @Test
    public void failedAnswersAreHandledAsTheCodeSays() throws Exception {
        GameHost.start();
        FNRfm.rfmHandler = GameHost.recorder("rfm", FNRfm.IRfmHandler.class);
        FNRequestFinishedListener account = GameHost.recorder("account", FNRequestFinishedListener.class);
        // Both account flags start false here, so the later check on isAccountRequestFinished
        // shows that the mission set it.
        FNMissions.isAccountFinished = false;
        FNMissions.isAccountRequestFinished = false;
        // The answers go in order: ret 5 for the RFM request, an unparsable body for the verify
        // code, then the account answer for every later request, both account missions included.
        GameHost.serve(200, "{\"ret\":5}", 200, "not json",
                200, "{\"ret\":0,\"data\":{\"is_new\":false,\"fn_device_id\":\"d2\",\"account_token\":\"t2\",\"is_reported_openid\":true,\"privacy_checked\":false}}");

        // A mission that throws (no params to send) does not stop the ones after it.
        FNMissions.addDelayPushMission("tpl", null, 0, 0, "add");
        // An RFM answer with a ret other than 0 hands on an empty list.
        FNMissions.addRfmListMission(new JSONObject());
        // A ret of 5 reaches the handler as its code, with an empty list.
        awaitCall("rfm.onResponse(5, [])");
        FNMissions.getVerifyCodeMission(new JSONObject(), GameHost.recorder("vcode", FNLoginHandler.class));
        // A 200 body that is not JSON gives -1000 here.
        awaitCall("vcode.onLoginResult(-1000, )");
        // An account answer without adjust_info fails after the device is stored.
        FNMissions.addQueryAccountInfoMission(account);
        // Added twice, yet only one account callback is recorded below.
        FNMissions.addQueryAccountInfoMission(account);
        awaitCall("account.onRequestFinished(false)");
        // The device id from the answer is stored even though the listener hears false.
        assertEquals("d2", FNUserinfo.getInstance().FnDeviceId);
        assertTrue(FNMissions.isAccountRequestFinished);
        assertEquals(1, calls.stream().filter(c -> c.startsWith("account.")).count());

        // When every attempt fails, the code hears -1002.
        GameHost.serve(500, "");
        FNMissions.getVerifyCodeMission(new JSONObject(), GameHost.recorder("vcode", FNLoginHandler.class));
        awaitCall("vcode.onLoginResult(-1002, )");
    }
}
