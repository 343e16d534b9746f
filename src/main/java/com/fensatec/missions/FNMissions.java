/*
 * Queues outbound HTTP reports and requests to a backend and runs them through one background
 * runner. Each add method wraps a SendHttpRequestMission subclass. Its onPrepareParam adds
 * endpoint fields on top of the shared device and user fields from createBaseParaMap. Its onResult
 * parses the reply, then updates shared state such as FNUserinfo and GameConf or calls a handler.
 * Missions share one static deque: login, account, red-packet, payment-postback and message-check
 * calls go at the head, and most statistics go at the tail. Every add method then calls runRunner,
 * which starts the runner on first use, and perform posts a URL-encoded form with a bounded number
 * of timed attempts before handing the outcome to onResult.
 */
package com.fensatec.missions;

import android.os.Build;
import android.util.Log;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNMsgCheck;
import com.fensatec.FNSdk;
import com.fensatec.conf.GameConf;
import com.fensatec.pay.FNRfm;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the deque, the runner and every flag are shared process-wide by all
 * callers.
 */
public class FNMissions {

    private static String Tag = FNMissions.class.getSimpleName();

    /**
     * Set to true as soon as the account query is enqueued, not when it completes. Nothing in this
     * class resets it, so addQueryAccountInfoMission sends at most one account request even if
     * that request fails.
     */
    static public boolean isAccountFinished = false;
    /**
     * Every add method writes into this deque, and it is handed to the runner. addFirst places a
     * mission ahead of everything already waiting, while addLast keeps tail-inserted reports in
     * the order they were added.
     */
    static BlockingDeque<IMission> queue = new LinkedBlockingDeque<>();
    /**
     * Built eagerly around the shared deque, but its start() is deferred to runRunner, so queued
     * missions are not handed to a started runner until the first add.
     */
    static FNMissionRunner runner = new FNMissionRunner(queue);
    /**
     * Guards runRunner so runner.start() is reached only on the first call in this class.
     */
    static boolean isRunnerRuned = false;
    /**
     * Becomes true only after a successful account reply has applied device info, config, the
     * privacy flag and the anti-addiction countdown. A later failure in that same reply, such as a
     * missing adjust_info, leaves it true while skipping the remaining steps.
     */
    static public boolean isAccountRequestFinished = false;

    /**
     * Read when a push, login or UID mission runs, not when it is queued. While it is null, the
     * xg_token field is dropped by encodePostParam instead of being sent empty.
     */
    public static String xgToken;

    /**
     * Starts the runner lazily. The flag makes every later call return at once, which keeps
     * start() from being invoked a second time.
     */
    static void runRunner() {
        if (isRunnerRuned) {
            return;
        }
        isRunnerRuned = true;
        runner.start();
    }

    /**
     * Generic entry point for any IMission. It inserts at the head, so the mission sits in front
     * of all pending work.
     */
    static public void addToQueue(IMission e) {
        Log.d(Tag, "add mission");
        queue.addFirst(e);
        runRunner();
    }

    /**
     * The arguments appear only in the log line. The open_id actually sent is read from FNUserinfo
     * when the mission runs, and the report goes to the head of the deque.
     */
    static public void addPlayerUIDReportMission(String openid, int zid, int rid, boolean isgs) {
        Log.d(Tag, "addPlayerUIDReportMission:" + "{openid:" + openid + ",zondid:" + zid + ",rid:" + rid + ",isgs" + isgs + "}");

        queue.addFirst(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "openId");
                paraMap.put("type", "1");
                paraMap.put("sub_type", "3");
                paraMap.put("open_id", FNUserinfo.getInstance().FnUid);
                paraMap.put("xg_token", xgToken);
                Log.d("FNMission", "run PlayerUIDReportMission");
            }
        });

        runRunner();
    }

    /**
     * One-shot flag for the load-time report, shared across the process.
     */
    static private boolean isDurationReported = false;

    static public void addAppLoadTimeReportMission(long duration) {

        // The flag is set before enqueueing, so every later call is ignored even if the first
        // report never gets an HTTP 200 reply.
        if (isDurationReported) {
            return;
        }

        isDurationReported = true;


        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "loadtime");
                paraMap.put("type", "15");
                paraMap.put("sub_type", "1");
                // duration is sent unchanged, as a decimal string in whatever unit the caller
                // used; no conversion happens here.
                paraMap.put("value", String.valueOf(duration));
                Log.d(Tag, "run AppLoadTimeReportMission:" + duration);
            }
        });

        runRunner();
    }

    /**
     * Posts to the caller's uri under the /box prefix. Fixed fields go in first and every key of
     * json is copied afterwards, so json can override login_type, event_time, is_gs, gamePlatform
     * or any base field of the same name.
     */
    static public void reportActivityBehavior(JSONObject json, String uri) {
        queue.addLast(new SendHttpRequestMission(uri, 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                //固定参数
                paraMap.put("login_type", String.valueOf(FNUserinfo.getInstance().LoginType));
                // Seconds since the epoch, taken when the mission runs rather than when it was
                // queued; for example 12345678 ms becomes 12345.
                paraMap.put("event_time", String.valueOf(new Date().getTime() / 1000));
                paraMap.put("is_gs", FNUserinfo.getRoleinfo().IsGs ? "1" : "0");
                paraMap.put("gamePlatform", "APP");

                Iterator<String> jsonKeys = json.keys();
                // The try wraps the whole loop, so the first key that getString rejects stops the
                // copy and later keys are not sent. The request still goes out with whatever was
                // copied so far.
                try {
                    while (jsonKeys.hasNext()) {
                        String key = jsonKeys.next();
                        String val = json.getString(key);
                        paraMap.put(key, val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("reportActivityBehavior", String.valueOf(responseText));
            }
        });
        runRunner();
    }

    /**
     * Reports play time in seconds and also notifies FNLifecycleBroadcast. Both happen when the
     * mission runs on the runner, not at call time, and the broadcast fires whether or not the
     * HTTP request later succeeds.
     */
    static public void addEventReportGameTime(long duration) {
        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // The cast applies to duration before the division, so the value is whole seconds
                // truncated toward zero: 125400 ms gives 125.
                int t = (int) duration / 1000;
                paraMap.put("report_type", "duration");
                paraMap.put("type", "1");
                paraMap.put("sub_type", "12");
                paraMap.put("value", String.valueOf(t));
                Log.d(Tag, "run addEventReportGameTime:" + duration);
                FNLifecycleBroadcast.getInstance().onReportOnlineTime(t);
            }
        });

        runRunner();
    }

    /**
     * extra carries the level as a decimal string, for example 37 becomes "37". The base lvl field
     * is sent separately from FNUserinfo's role info.
     */
    static public void addPlayerLevelReportMission(int level) {

        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("type", "16");
                paraMap.put("sub_type", "1");
                paraMap.put("extra", String.valueOf(level));
                Log.d(Tag, "run PlayerLevelReportMission");
            }
        });

        runRunner();
    }

    /**
     * extra and uuid are 1/0 flags read from FNUserinfo when the mission runs. A report queued
     * before the account reply has arrived carries whatever values FNUserinfo holds at run time.
     */
    static public void addEventReportMission(String subType) {

        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "analytics");
                paraMap.put("type", "10");
                paraMap.put("extra", FNUserinfo.getInstance().IsReportedOpenid ? "1" : "0");
                paraMap.put("uuid", FNUserinfo.getInstance().IsNewDevice ? "1" : "0");
                paraMap.put("sub_type", subType);
                Log.d(Tag, "run EventReportMission:" + paraMap);
            }
        });

        runRunner();
    }

    /**
     * Keys are sent exactly as written, including video_sence, so renaming any of them changes the
     * form the server receives.
     */
    static public void addAdVideoButtonShowReportMission(String scene) {

        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                paraMap.put("type", "5");
                paraMap.put("sub_type", "6");
                Log.d(Tag, "run AdVideoButtonShowReportMission");
            }
        });

        runRunner();
    }

    /**
     * Start and complete reports share type 2 and differ only in sub_type, 4 here versus 6. extra
     * carries the caller's ad id.
     */
    static public void addAdVideoPlayStartReportMission(String scene, String advId) {

        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                paraMap.put("type", "2");
                paraMap.put("sub_type", "4");
                paraMap.put("extra", advId);
                Log.d(Tag, "run AdVideoPlayStartReportMission");
            }
        });

        runRunner();
    }

    static public void addAdVideoPlayCompleteReportMission(String scene, String advId) {

        queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                paraMap.put("type", "2");
                paraMap.put("sub_type", "6");
                paraMap.put("extra", advId);

                Log.d(Tag, "run AdVideoPlayCompleteReportMission");
            }
        });

        runRunner();
    }

    /**
     * Each json key is copied first, then xg_token is set. A xg_token key inside json is therefore
     * replaced by the current xgToken, or removed from the body if xgToken is null.
     */
    static public void addInstantPushMission(JSONObject json) {
        queue.addLast(new SendHttpRequestMission("/app/push/instant", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Iterator<String> jsonKeys = json.keys();
                try {
                    while (jsonKeys.hasNext()) {
                        String key = jsonKeys.next();
                        String val = json.getString(key);
                        paraMap.put(key, val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                paraMap.put("xg_token", xgToken);
                Log.d(Tag, "run addPushMission");
            }
        });

        runRunner();
    }

    /**
     * params is sent as its JSON text in a single field, and delay and extra go as decimal
     * strings. target uses the FnUid current when the mission runs, which matches the base open_id
     * and fn_uid fields.
     */
    static public void addDelayPushMission(String templateId, JSONObject params, int extra, int delay, String opType) {
        queue.addLast(new SendHttpRequestMission("/app/push/delay", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("target", FNUserinfo.getInstance().FnUid);
                paraMap.put("template_id", templateId);
                paraMap.put("params", params.toString());
                paraMap.put("delay", delay + "");
                paraMap.put("xg_token", xgToken);
                paraMap.put("extra", extra + "");
                paraMap.put("optype", opType);
                Log.d("FNMission", "run addPushMission");
            }
        });

        runRunner();
    }

    /**
     * Tail-inserted. The response is only logged when a 200 arrives, and nothing is reported back
     * to the caller.
     */
    static public void addPayFailReportMissioin(int errCode, int getType) {
        Log.d(Tag, "addPayFailReportMissioin run addPayFailReportMissioin");
        queue.addLast(new SendHttpRequestMission("/app/payfail", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("errCode", errCode + "");
                paraMap.put("getType", getType + "");
                Log.d("[FN][HTTP]pay_fail ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]payfail", responseText);
                    } catch (Throwable t) {
                        Log.d("FNMission", t.getMessage(), t);
                    }
                }
            }
        });

        runRunner();
    }

    /**
     * Head-inserted so login runs before queued reports. Caller params are copied first, then
     * xg_token and login_type are set, so those two always override same-named entries in params.
     */
    static public void addLoginMission(int loginType, Map<String, String> params, FNLoginHandler handler) {
        Log.d(Tag, "addLoginMission run addLoginMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/app/login", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    paraMap.put(entry.getKey(), entry.getValue());
                }
                paraMap.put("xg_token", xgToken);
                paraMap.put("login_type", loginType + "");
                Log.d("[FN][HTTP]login ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                // Result codes for handler: 0 when ret is 0, -1000 for a non-zero server ret,
                // -1001 when parsing or a required field throws, and -1002 when no attempt got
                // HTTP 200.
                int iRet = 0;

                if (isSuccess) {
                    JSONObject json = null;
                    try {
                        Log.d(Tag, responseText);
                        json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            JSONObject jsonInfo = json.getJSONObject("data");
                            // Login config and user info are applied before is_new_user is read. A
                            // reply missing that field still updates both, yet reports -1001 and
                            // skips onRegistration.
                            GameConf.initLoginInfo(jsonInfo);
                            FNUserinfo.getInstance().initUserInfo(jsonInfo);

                            boolean isNewUser = jsonInfo.getBoolean("is_new_user");

                            if (isNewUser) {
                                FNLifecycleBroadcast.getInstance().onRegistration();
                            }
                        } else {
                            iRet = -1000;
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage(), t);
                        iRet = -1001;
                    }
                } else {
                    iRet = -1002;
                }

                if (handler != null) {
                    int finalIRet = iRet;
                    // Posted to the UI thread because onResult runs on the thread that called
                    // perform. The message argument passed to the handler is always empty here.
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onLoginResult(finalIRet, "");
                        }
                    });

                }
            }
        });

        Log.d(Tag, "addLoginMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Head-inserted. The handler receives the raw success flag and body on the UI thread, with the
     * body null when every attempt failed, and must do its own JSON parsing.
     */
    static public void addRedPacketInfoMission(long start, FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketInfoMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/info", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("zone_open_time", String.valueOf(start));
                Log.d("[FN][HTTP]packetInfo", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketInfo", String.valueOf(responseText));
                if (handler != null) {

                    // A JSONException thrown by the handler is caught inside this Runnable and
                    // printed, so it does not propagate out of the posted task.
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        });
        Log.d(Tag, "addRedPacketInfoMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Same callback pattern as the info request. Only task_id is added to the base fields, and the
     * handler gets the unparsed reply.
     */
    static public void addRedPacketGetTaskRewardMission(String id, FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketGetTaskRewardMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/collect", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("task_id", id);
                Log.d("[FN][HTTP]redPacketGet", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketGet", String.valueOf(responseText));
                if (handler != null) {

                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketGetTaskRewardMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Sends the caller's auth_code and id to the bind endpoint. The handler gets the raw reply on
     * the UI thread, or a null body after all attempts fail.
     */
    static public void addBindWXMission(String code, String id, FNResponseHandler handler) {
        Log.d(Tag, "addBindWXMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/app/bind", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("auth_code", code);
                paraMap.put("id", id);
                Log.d("[FN][HTTP]BindWX", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketBind", String.valueOf(responseText));
                if (handler != null) {

                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addBindWXMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * role_id here replaces the role_id from createBaseParaMap with the caller's id, while
     * srole_id and lvl from the base map are still sent.
     */
    static public void addRedPacketLevelUpMission(String id, String level, FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketLevelUpMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/levelup", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("role_id", id);
                paraMap.put("level", level);
                Log.d("[FN][HTTP]login ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetLevel", String.valueOf(responseText));
                if (handler != null) {

                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketLevelUpMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * amount is passed through as the caller's string without any parsing or formatting.
     */
    static public void addRedPacketPayReportMission(String amount, FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketLevelUpMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/test/payment", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("amount", amount);
                Log.d("[FN][HTTP]packetPay", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetPay", String.valueOf(responseText));
                if (handler != null) {

                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketLevelUpMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Sends the account query at most once. If isAccountFinished is already set, a repeat call
     * returns without calling handler at all, so a second caller waiting on it never hears back.
     */
    static public void addQueryAccountInfoMission(FNRequestFinishedListener handler) {
        Log.d(Tag, "addQueryAccountInfoMission run QueryAccountInfoMission");

        if (isAccountFinished) {
            Log.d(Tag, "addQueryAccountInfoMission run QueryAccountInfoMission isAccountFinished");
            return;

        } else {

            isAccountFinished = true;
            // This endpoint adds no fields of its own; only the base map is sent.
            queue.addFirst(new SendHttpRequestMission("/app/account", 5) {
                @Override
                public void onPrepareParam(Map<String, String> paraMap) {
                    Log.d("[FN][HTTP]ACCOUNT ", paraMap.toString());
                }

                @Override
                protected void onResult(boolean isSuccess, String responseText) {
                    super.onResult(isSuccess, responseText);

                    if (isSuccess) {
                        JSONObject json = null;
                        try {
                            Log.d("[FN][HTTP]ACCOUNT RESP", responseText);
                            json = new JSONObject(responseText);
                            int ret = json.getInt("ret");
                            // A non-zero ret skips every update but leaves isSuccess true, so
                            // handler still hears true.
                            if (ret == 0) {
                                boolean isNewDevice = false;
                                String fnDeviceId = "";
                                String fnToken = "";

                                // The steps run in order, and a missing field throws midway while
                                // leaving earlier updates applied. For example, a reply without
                                // adjust_info has already set device info, config and
                                // isAccountRequestFinished, but never fires
                                // onAccountRequestFinished or onDeviceActive.
                                JSONObject jsonInfo = json.getJSONObject("data");

                                isNewDevice = jsonInfo.getBoolean("is_new");
                                fnDeviceId = jsonInfo.getString("fn_device_id");
                                fnToken = jsonInfo.getString("account_token");

                                FNUserinfo.getInstance().initDeviceinfo(fnDeviceId, fnToken, isNewDevice);
                                FNUserinfo.getInstance().IsReportedOpenid = jsonInfo.getBoolean("is_reported_openid");

                                GameConf.initConf(jsonInfo);
                                FNSdk.onLogEvent(0);

                                FNContext.isCheckPrivacy = jsonInfo.getBoolean("privacy_checked");

                                FNLifecycleBroadcast.getInstance().onAntiAddictCountDown();

                                Log.d(Tag, "isAccountRequestFinished set to true");
                                isAccountRequestFinished = true;

                                JSONObject adjustInfo = jsonInfo.getJSONObject("adjust_info");

                                FNAdjustInfo.initToken(adjustInfo);
                                FNLifecycleBroadcast.getInstance().onAccountRequestFinished();

                                if (isNewDevice) {
                                    FNLifecycleBroadcast.getInstance().onDeviceActive();
                                }
                            }
                        } catch (Throwable t) {
                            Log.d(Tag, t.getMessage(), t);
                            // Reassigning the parameter makes a parse failure reach handler as
                            // false.
                            isSuccess = false;
                        }
                    }

                    // Unlike most callbacks here, handler is invoked directly on the thread
                    // running perform, not posted to the UI thread.
                    if (handler != null) {
                        handler.onRequestFinished(isSuccess);
                    }
                }
            });

            runRunner();
        }

    }

    /**
     * roleId is sent under its own key, alongside the base role_id and srole_id fields, and the
     * handler gets the raw reply on the UI thread.
     */
    static public void addRedPackCashOutMission(String amount, String roleId, FNResponseHandler handler) {
        Log.d(Tag, "addRedPackCashOutMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/redenvelop/withdraw", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("amount", amount);
                paraMap.put("roleId", roleId);
                Log.d("[FN][HTTP]packetCashOut", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetCashOut", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketInfoMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Each json value is converted with toString, so nested objects and arrays are sent as JSON
     * text. The try sits inside the loop, so a key that fails is skipped and the rest are still
     * copied.
     */
    static public void addRfmListMission(JSONObject json) {
        Log.d(Tag, "addRfmListMission run addRfmListMission");

        queue.addLast(new SendHttpRequestMission("/rfm/list", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("addRfmListMission", paraMap.toString());
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    try {
                        paraMap.put(key, json.get(key).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(Tag, "run QueryAccountInfoMission");
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                // FNRfm.rfmHandler gets the data array on ret 0, or the non-zero ret with an empty
                // array. It is called on the thread running perform, and not at all when the
                // request failed or parsing threw.
                if (isSuccess) {
                    JSONObject json = null;
                    try {
                        Log.d("[FN][HTTP]RFM", responseText);
                        json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            JSONArray jsonInfo = json.getJSONArray("data");

                            FNRfm.rfmHandler.onResponse(ret, jsonInfo);

                        } else {
                            FNRfm.rfmHandler.onResponse(ret, new JSONArray());
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }
                }

            }
        });

        runRunner();

    }

    /**
     * Tail-inserted report carrying only the base fields. The reply is logged and not parsed.
     */
    static public void addRegPostbackedMission() {

        Log.d(Tag, "[FN][HTTP]postback1");
        queue.addLast(new SendHttpRequestMission("/app/client_regpostbacked", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("[FN][HTTP]postback2", paraMap.toString());

            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if (isSuccess) {
                    Log.d("[FN][HTTP]reg_postback3", responseText);
                }
            }

        });
        runRunner();
    }

    /**
     * Tail-inserted. The callback gets 0 when ret is 0, the server's ret when it is non-zero,
     * -1000 when the response cannot be parsed, and -1002 when every HTTP attempt failed. It is
     * posted to the UI thread.
     */
    static public void getVerifyCodeMission(JSONObject json, FNLoginHandler callback) {
        Log.d(Tag, "run getVerifyCodeMission");
        queue.addLast(new SendHttpRequestMission("/app/vcode", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("getVerifyCodeMission", paraMap.toString());
                // Same per-key copy as the RFM list: values go through toString, and one bad key
                // does not stop the others.
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    try {
                        paraMap.put(key, json.get(key).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(Tag, "run getVerifyCodeMission");
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                int result = 0;
                if (isSuccess) {
                    JSONObject json = null;
                    try {
                        Log.d("[FN][HTTP]VCode", responseText);
                        json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        // Only ret is inspected, so a zero ret leaves result at 0 regardless of
                        // any other field in the reply.
                        if (ret != 0) {
                            result = ret;

                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage());
                        result = -1000;
                    }
                } else {
                    result = -1002;
                }

                if (callback != null) {
                    int finalIRet = result;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoginResult(finalIRet, "");
                        }
                    });
                }
            }
        });

        runRunner();

    }

    /**
     * Head-inserted. FNMsgCheck.msgCheckHandler gets ret and echoes content back only when ret is
     * 0, otherwise an empty string. It runs on the thread running perform and is skipped when the
     * request fails or the body lacks an integer ret.
     */
    static public void addMsgCheckMission(String content) {
        Log.d(Tag, "addMsgCheckMission run addMsgCheckMission");
        queue.addFirst(new SendHttpRequestMission("/app/msgSecCheck", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("content", content);
                Log.d("addMsgCheckMission", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if (isSuccess) {
                    JSONObject json = null;
                    try {
                        Log.d("[FN][HTTP]RFM", responseText);
                        json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        FNMsgCheck.msgCheckHandler.onResponse(ret, ret == 0 ? content : "");
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }
                }

            }
        });

        runRunner();
    }

    /**
     * Head-inserted notice carrying only the base fields. The reply is logged and nothing is
     * reported back.
     */
    static public void addReadPrivacyMission() {
        Log.d(Tag, "run addReadPrivacyMission");
        queue.addFirst(new SendHttpRequestMission("/app/v1/privacy_read", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.e(Tag, paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);

                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]PrivacyRead", responseText);
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }
                }
            }
        });

        runRunner();

    }

    /**
     * The one implementation shown, SendHttpRequestMission, blocks in perform until its attempts
     * finish and returns true only after an HTTP 200 reply.
     */
    static public interface IMission {
        boolean perform();
    }

    static public abstract class SendHttpRequestMission implements IMission {
        /**
         * Per-attempt connect and read timeouts in seconds, indexed by attempt number. Attempts
         * beyond the table fall back to 5 s.
         */
        private static final int[] ConnectionTimeoutConfigs =
                new int[]{2, 3, 4, 5};
        /**
         * Full endpoint URL, fixed in the constructor from the FN_CGI_PREFIX application
         * meta-data.
         */
        private String urlString;
        /**
         * Total number of attempts, not retries after the first: 5 means up to five POSTs.
         */
        private int maxRetryTimes;

        /**
         * Called on the thread running perform, after the base map is filled. Any put here
         * overrides a base field with the same key.
         */
        abstract protected void onPrepareParam(Map<String, String> paraMap);

        /**
         * Overrides call super first to keep this log line. responseText is null unless some
         * attempt got HTTP 200.
         */
        protected void onResult(boolean isSuccess, String responseText) {
            Log.d("[FN][HTTP]", "isSuccess:" + isSuccess + " responseText:" + responseText);
        }

        public SendHttpRequestMission(String url, int maxRetryTimes) {
            // The two-argument form inserts /box, so "/app/login" becomes the prefix followed by
            // "/box/app/login".
            urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/box" + url;
            this.maxRetryTimes = maxRetryTimes;
        }

        public SendHttpRequestMission(String url) {
            // The one-argument form joins with a single slash and no /box, and fixes the attempt
            // count at 5. A url starting with a slash therefore yields two slashes in a row.
            urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/" + url;
            this.maxRetryTimes = 5;
        }

        @Override
        public boolean perform() {

            // Parameters are built once, when the mission runs, so they reflect user and device
            // state at that moment rather than when it was queued. The same map is reused for
            // every attempt.
            Map<String, String> paraMap = FNMissions.createBaseParaMap();

            onPrepareParam(paraMap);
            Log.d("[FN][HTTP]", paraMap.toString());

            Log.d("[FN][HTTP]", "post -> " + urlString);

            int retryTimes = 0;
            boolean isSuccess = false;
            String responseText = null;

            // The loop ends on the first 200 or after maxRetryTimes attempts. Any other status, or
            // any exception while opening, writing or reading, moves straight to the next attempt
            // with no pause in between.
            while (retryTimes < maxRetryTimes) {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlString);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Timeouts grow with the attempt: 2, 3, 4 and 5 s for attempts 0 to 3, then 5
                    // s. Five attempts therefore allow up to 2+3+4+5+5 = 19 s of connect timeout
                    // in total, with the same read limits.
                    conn.setConnectTimeout(1000 * (retryTimes < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[retryTimes] : 5));
                    conn.setReadTimeout(1000 * (retryTimes < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[retryTimes] : 5));
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setInstanceFollowRedirects(true);

                    OutputStream outputStream = conn.getOutputStream();
                    // The body is encoded again on each attempt. An encoding failure becomes a
                    // RuntimeException, which the catch below counts as a failed attempt.
                    outputStream.write(encodePostParam(paraMap));
                    outputStream.flush();
                    InputStream inputStream;
                    StringBuffer buffer = new StringBuffer();

                    int code = conn.getResponseCode();

                    if (code == 200) { //成功

                        inputStream = conn.getInputStream();

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;

                        // readLine strips line breaks, so a multi-line body is joined into one
                        // string with no separators.
                        while ((line = bufferedReader.readLine()) != null) {
                            buffer.append(line);
                        }

                        isSuccess = true;
                        responseText = buffer.toString();
                        Log.d("[FN][HTTP][Response]", "received: " + responseText);

                    } else {
                        Log.d("[FN][HTTP]", "http request status code: " + code);
                    }

                    conn.disconnect();

                    if (code == 200) {
                        break;
                    }
                } catch (Exception e) {
                    Log.d("[FN][HTTP]", e.getMessage(), e);
                } finally {
                    // Runs on success, failure and exception alike, so every path uses up one
                    // attempt and releases its connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    retryTimes++;
                }
            }


            // Runs once after the loop, with isSuccess false and responseText null when no attempt
            // got 200. Subclass callbacks therefore see a single final outcome, never intermediate
            // failures.
            onResult(isSuccess, responseText);
            return isSuccess;
        }

        /**
         * Builds an application/x-www-form-urlencoded body. Entries with a null key or null value
         * are skipped, and the others are UTF-8 encoded and joined with &. For example {a="x y",
         * b=null} gives a=x+y. Order follows HashMap iteration, which is unspecified.
         */
        private byte[] encodePostParam(Map<String, String> params) {
            try {
                StringBuilder postParams = new StringBuilder();
                for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (key == null) {
                        continue;
                    }

                    String value = params.get(key);
                    if (value == null) {
                        continue;
                    }

                    if (postParams.length() > 0) {
                        postParams.append("&");
                    }
                    postParams.append(URLEncoder.encode(key, "UTF-8"));
                    postParams.append("=");
                    postParams.append(URLEncoder.encode(value, "UTF-8"));
                }

                String encodedString = postParams.toString();

                Log.d("[FN][HTTP]", "post params: " + encodedString);
                return encodedString.getBytes("UTF-8");
            } catch (Throwable t) {
                // Rethrows as unchecked so perform's catch treats it as one failed attempt.
                throw new RuntimeException(t);
            }
        }

    }

    /**
     * Head-inserted. amount goes as a decimal string, and the handler gets the raw reply on the UI
     * thread, with any JSONException it throws caught there.
     */
    static public void addPayPostbackMission(String contentType, String title, String pid, String paymethod, int amount, FNResponseHandler handler) {
        Log.d(Tag, "addPayPostbackMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/ad/client_pay/callback", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("content_type", contentType);
                paraMap.put("title", title);
                paraMap.put("pid", pid);
                paraMap.put("paymethod", paymethod);
                paraMap.put("amount", amount + "");
                Log.d("[FN][HTTP]postback1", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]postback2", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        });

        Log.d(Tag, "addPayPostbackMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Head-inserted report whose reply is only logged; nothing is returned to the caller.
     */
    static public void reportPayPostbackMission(int amount, int reportId) {
        Log.d(Tag, "reportPayPostbackMission:" + queue.size());
        queue.addFirst(new SendHttpRequestMission("/ad/client_pay/report", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("amount", amount + "");
                paraMap.put("report_id", reportId + "");
                Log.d("[FN][HTTP]rpostback", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]rpostback", String.valueOf(responseText));
            }
        });
        Log.d(Tag, "reportPayPostbackMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Returns a new map on every call, filled with fields common to every request. They come from
     * manifest meta-data, FNContext, FNUserinfo, GameConf and Build as they stand at that moment,
     * and fields still null are dropped from the body by encodePostParam.
     */
    static public Map<String, String> createBaseParaMap() {
        Map<String, String> paraMap = new HashMap<>();

        paraMap.put("package_id", FNUtils.getPackageName());
        paraMap.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        paraMap.put("project_id", FNUtils.getApplicationMetaData("FN_APP_ID"));
        paraMap.put("qq_appid", FNUtils.getApplicationMetaData("FN_QQ_APP_ID"));
        paraMap.put("version", FNUtils.getAppVersionName());
        paraMap.put("XG_V2_ACCESS_ID", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        paraMap.put("XG_ACCESS_KEY", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        paraMap.put("XG_VIVO_APPID", FNUtils.getApplicationMetaData("XG_VIVO_APPID"));
        paraMap.put("XG_VIVO_APPKEY", FNUtils.getApplicationMetaData("XG_VIVO_APPKEY"));
        paraMap.put("sdkVersion", FNUtils.getApplicationMetaData("FN_VERSION"));
        paraMap.put("ads", FNUtils.getApplicationMetaData("FN_CHANNEL_ID"));
        // Device identifiers come from static FNContext fields; any still null when the mission
        // runs are not sent.
        paraMap.put("oaid", FNContext.oaid);
        paraMap.put("vaid", FNContext.vaid);
        paraMap.put("aaid", FNContext.aaid);
        paraMap.put("cnAdid", FNContext.cnAdid);
        paraMap.put("guid", FNContext.guid);
        paraMap.put("drmid", FNContext.drmid);
        paraMap.put("emulator", FNContext.is_emulator ? "1" : "0");
        paraMap.put("channel_type", FNUserinfo.getInstance().ChannelId);
        paraMap.put("networkType", FNUtils.getNetworkType());

        // Only the model string is trimmed; brand, manufacturer and release are sent as reported.
        paraMap.put("model", Build.MODEL.trim());
        paraMap.put("brand", Build.BRAND);
        paraMap.put("manufacturer", Build.MANUFACTURER);
        paraMap.put("os", Build.VERSION.RELEASE);
        paraMap.put("device", "android");
        paraMap.put("channel", "android");
        paraMap.put("boot_time", String.valueOf(FNUtils.bootTime()));

        paraMap.put("agent", FNContext.UserAgent);
        paraMap.put("mac1", FNContext.MAC1);
        paraMap.put("mac2", FNContext.MAC2);
        paraMap.put("android_id", FNContext.ANDROIDID);
        paraMap.put("imei", FNContext.IMEI);
        paraMap.put("device_name", FNContext.DeviceName);
        // Seconds since the epoch, for example 1234567 ms gives 1234.
        paraMap.put("system_time", String.valueOf(System.currentTimeMillis() / 1000));

        paraMap.put("_openid", FNUserinfo.getInstance().Openid);
        paraMap.put("_union_id", FNUserinfo.getInstance().UnionId);
        paraMap.put("_mini_open_id", FNUserinfo.getInstance().MiniOpenid);
        paraMap.put("gamePlatform", "APP");

        // open_id and fn_uid both carry FnUid. Endpoints that put open_id again overwrite it from
        // the same source.
        paraMap.put("open_id", FNUserinfo.getInstance().FnUid);
        paraMap.put("loginType", FNUserinfo.getInstance().LoginType + "");
        paraMap.put("fn_uid", FNUserinfo.getInstance().FnUid);
        paraMap.put("fn_device_id_v1", FNUserinfo.getInstance().FnDeviceId);

        paraMap.put("adjust_id", FNAdjustInfo.adjustId);
        paraMap.put("adjust_token", FNUtils.getApplicationMetaData("FN_ADJUST_TOKEN"));
        paraMap.put("account_token", FNUserinfo.getInstance().Token);
        paraMap.put("firstInstallTime", String.valueOf(FNUtils.getPackageInfo().firstInstallTime));
        paraMap.put("lastUpdateTime", String.valueOf(FNUtils.getPackageInfo().lastUpdateTime));
        // Fields joined with "" become strings even when the value is a null reference, giving the
        // text null, so they are always sent. RoleIdStr and Uid are sent only when non-null.
        paraMap.put("zone_id", FNUserinfo.getRoleinfo().ZoneId + "");
        paraMap.put("role_id", FNUserinfo.getRoleinfo().RoleId + "");
        paraMap.put("srole_id", FNUserinfo.getRoleinfo().RoleIdStr);
        paraMap.put("cp_uid", FNUserinfo.getRoleinfo().Uid);
        paraMap.put("zone_open_at", FNUserinfo.getRoleinfo().OpenZoneTime + "");
        paraMap.put("lvl", FNUserinfo.getRoleinfo().Level + "");

        // Sent as the enum's ordinal, so reordering the constants of that enum type changes the
        // number the server receives.
        paraMap.put("fcm_minor", GameConf.minorLevel.ordinal() + "");

        paraMap.put("fcm_switch", GameConf.fcmStich + "");
        // These booleans are sent as 1 or 0, unlike fcm_switch above, which is sent as its value's
        // string form.
        paraMap.put("is_realnamed", GameConf.isRealNamed ? "1" : "0");
        paraMap.put("need_realnamed", GameConf.needRealName ? "1" : "0");
        paraMap.put("is_client_postback", GameConf.isClientPostback ? "1" : "0");

        return paraMap;
    }

}
