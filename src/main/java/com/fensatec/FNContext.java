/*
 * A process-wide SDK hub, created lazily as a singleton. Its constructor starts a background
 * HandlerThread and pairs it with a main-looper handler. onLifecycleApplicationCreate runs its
 * setup once per instance: it stores the Application, reads the privacy flag, registers activity
 * lifecycle callbacks, fills device identifiers, loads analysis providers and starts the online
 * timer. Most game events go first to FNLifecycleBroadcast, which fans them out to the plugins
 * held here, and then to the FNAnalysis instance. Device identifiers and flags live in public
 * static fields shared with the rest of the SDK. The OAID, VAID and AAID fields are filled later,
 * on the background thread.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ProcessUtil;
import com.fensatec.util.device_id.drm.DrmDevideId;
import com.fensatec.util.device_id.guid.GuidHelper;
import com.fensatec.util.device_id.oaid.OAIDHelper;

import java.util.ArrayList;
import java.util.List;

public class FNContext  implements LifecycleObserver
{
    private static String      Tag        = FNContext.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     * destroyInstance sets it back to null.
     */
    private static volatile FNContext   smInstance = null;
    /**
     * These are written by the OAIDHelper callback on the background thread. They stay null until
     * that callback runs, and any key it does not report is left null.
     */
    public static  String      oaid;
    public static  String      vaid;
    public static  String      aaid;
    public static  String      cnAdid;

    public  static String      guid;

    /**
     * Set in onLifecycleApplicationCreate from a stored preference. It is true only when the
     * stored text is exactly "true"; a missing entry defaults to "false".
     */
    public static  boolean isReadPrivacy     = false;
    public static  boolean is_emulator       = false;
    public static  boolean isDebug           = false;

    public static String UserAgent = "";
    public static String MAC1      = "";
    public static String MAC2      = "";
    public static String ANDROIDID = "";
    public static String IMEI      = "";
    public static String DeviceName = "";

    /**
     * Registration order is the order in which FNLifecycleBroadcast notifies plugins. addPlugin
     * keeps the entries distinct.
     */
    private List<IFNPlugin> plugins = new ArrayList<IFNPlugin>();

    /**
     * Started in the constructor and stopped by destroy. After destroy, work posted through
     * bgThreadHandler no longer runs.
     */
    private HandlerThread bgWorkerThread = new HandlerThread("FNAnalysisWorkerThread");
    private Handler bgThreadHandler;
    private Handler uiThreadHandler;
    private Application application;
    private FNAnalysis analysis ;
    /**
     * Guards onLifecycleApplicationCreate so its setup runs at most once per instance, even in a
     * process that then skips the rest of the setup.
     */
    private boolean isInitialized;

    public  static  boolean isCheckPrivacy = false;
    public  static  boolean sdkCheckPrivacy = false;
    public static String subChannelId = "";
    public static boolean isLoginCbHolded = false;

    private FNActivityLifecycleCallbacks activityLifecycleCallbacks;
    public static String drmid;

    /**
     * True only when the game configuration demands real-name verification and the user has not
     * passed it yet.
     */
    public static boolean isNeedShowRealName()
    {
        return GameConf.needRealName && !GameConf.isRealNamed;
    }
    /**
     * Double-checked locking: the unsynchronized test avoids taking the lock once the instance
     * exists, and the second test inside the lock stops two threads from both constructing one.
     */
    public static FNContext getInstance() {
        if (smInstance == null) {
            synchronized (FNContext.class) {
                if (smInstance == null) {
                    smInstance = new FNContext();
                }
            }
        }
        return smInstance;
    }

    /**
     * Tears down the current instance and clears the reference, so the next getInstance builds a
     * fresh one with a new worker thread.
     */
    public static void destroyInstance() {
        if(smInstance != null) {
            smInstance.destroy();
            smInstance = null;
        }
    }


    /**
     * The thread must be started before getLooper, because HandlerThread.getLooper returns null
     * for a thread that was never started. FNAnalysis is built last, after both handlers exist,
     * since it receives this instance.
     */
    private FNContext() {
        bgWorkerThread.start();
        bgThreadHandler = new Handler(bgWorkerThread.getLooper());
        uiThreadHandler = new Handler(Looper.getMainLooper());

        bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(Tag,"FNContext background thread started");
            }
        });
        analysis = new FNAnalysis(this);
        Log.d(Tag, "FNContext Singleton instance created");
    }

    public List<IFNPlugin> getPlugins() {
        return plugins;
    }

    public interface IPluginHandler {
        void handlePlugin(IFNPlugin plugin);
    }
    /**
     * The index loop re-reads size on each step, so a plugin added by a handler during the loop is
     * also visited.
     */
    public void forEachPlugin(IPluginHandler handler){
        for(int i = 0;i<plugins.size();i++) {
            handler.handlePlugin(plugins.get(i));
        }
    }

    public void addPlugin(IFNPlugin plugin) {
        // The duplicate check uses the plugin's equals, so adding the same plugin twice leaves a
        // single entry.
        if(!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    public Context getApplicationContext() {
        return application;
    }

    public Handler getBgThreadHandler() {
        return bgThreadHandler;
    }

    public Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    /**
     * Returns null before onLifecycleApplicationCreate has registered the callbacks, and in
     * non-main processes, where they are never registered.
     */
    public Activity getGameActivity() {
        if(activityLifecycleCallbacks != null &&
                activityLifecycleCallbacks.curMainActivity != null) {
            return activityLifecycleCallbacks.curMainActivity.get();
        }
        return null;
    }

    /**
     * Unregisters the callbacks only when an Application was stored. quitSafely lets messages
     * already due finish but drops those scheduled for later.
     */
    public void destroy(){
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        bgWorkerThread.quitSafely();
    }
    public FNAnalysis getAnalysis() {
        return this.analysis;
    }

    public String generateStandAloneGameUID() {
        return "";
    }

    public void onLoadingComplete() {
        Log.d(Tag, "onLoadingComplete");
        FNLifecycleBroadcast.getInstance().onLoadingComplete();
        analysis.onLoadingComplete();
    }

    public void onCreateRole(String roleId, int zoneId, String nick) {
        Log.d(Tag, "onCreateRole("+roleId+", " + zoneId + ", " + nick + ")");
        FNLifecycleBroadcast.getInstance().onCreateRole(roleId,zoneId,nick);
    }

    /**
     * roleinfo must be non-null, since its fields are read for logging. initRole runs first, so
     * FNUserinfo already holds this role when plugins and analysis are told.
     */
    public void onLogin(FNRoleinfo roleinfo){
        Log.d(Tag, "onLogin( + "+roleinfo.RoleId+", " + roleinfo.ZoneId + ")");
        FNUserinfo.getInstance().initRole(roleinfo);
        FNLifecycleBroadcast.getInstance().onPlayerLogin(FNUserinfo.getInstance().LoginType+"",
                FNUserinfo.getInstance().FnUid,
                roleinfo.Level,
                roleinfo.ZoneId,
                roleinfo.RoleId,
                roleinfo.IsGs);
        // The argument order differs from the broadcast call above: analysis takes zoneId, roleId
        // and then level, while the broadcast takes level, zoneId and then roleId.
        analysis.onPlayerLogin(FNUserinfo.getInstance().LoginType+"",
                FNUserinfo.getInstance().FnUid,
                roleinfo.ZoneId,roleinfo.RoleId,roleinfo.Level,roleinfo.IsGs);
    }

    public void onPlayerRegister(String userid, String account) {
        Log.d(Tag, "onPlayerRegister(" + userid + ", " + account + ")");
        FNLifecycleBroadcast.getInstance().onPlayerRegister(userid, account);
        analysis.onPlayerRegister(userid, account);
    }

    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp(" + level + ")");
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(level);
        analysis.onPlayerLevelUp(level);
        // FNUserinfo is updated only after plugins and analysis have received the new level.
        FNUserinfo.getInstance().LevelUp(level);
    }

    public void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout()");
        FNLifecycleBroadcast.getInstance().onPlayerLogout();
        analysis.onPlayerLogout();
    }

    /**
     * Called from FNLifecycleBroadcast.onPrivacyAuthorization when the user agrees to the privacy
     * terms; it sets the emulator flag to false.
     */
    public void initEmulator(){
        is_emulator = false;
        Log.d(Tag,"initEmulator:"+is_emulator);
    }
    /**
     * A cheap check outside the lock returns early, and a second check inside the lock makes
     * concurrent callers run the setup only once.
     */
    void onLifecycleApplicationCreate(Application application) {
        if(isInitialized) {
            return;
        }
        Log.d(Tag, "FNContext onLifecycleApplicationCreate");

        synchronized (this) {
            if (isInitialized) {
                return;
            }
            // The flag is set before the main-process check, so a non-main process is also marked
            // initialized. There it keeps only the Application and never registers callbacks.
            isInitialized = true;
            Log.d("FNContext", "FNContext initialize");

            this.application = application;

            if (!ProcessUtil.isMain(application)) {
                Log.d(Tag, "not_main_thread");
                return;
            }

            // getInstance() here resolves to the live singleton, which is this instance when the
            // method runs on it, so the Application stored just above is the context read.
            isReadPrivacy = FNUtils.getPreferences(FNContext.getInstance().getApplicationContext(),
                    FNUtils.LOCAL_CACHE_PRIVACY, "false").equals("true");

            // The FNContext observer is attached to the callbacks' Lifecycle, which drives the
            // annotated ON_CREATE to ON_STOP methods below.
            activityLifecycleCallbacks = new FNActivityLifecycleCallbacks();
            activityLifecycleCallbacks.getLifecycle().addObserver(this);
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            // Computed eagerly here. getDeviceId recomputes it if it is still null or empty.
            drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
            isDebug = "true".equals(FNUtils.getApplicationMetaData("FN_DEBUG"));
            guid = GuidHelper.getPrefixedGuid(application);
            // The identifier lookup runs on the background thread so the main thread does not wait
            // on OAIDHelper. As a result, oaid, vaid and aaid may still be null when this method
            // returns.
            getBgThreadHandler().post(()->{
                OAIDHelper helper = new OAIDHelper(new OAIDHelper.AppIdsUpdater() {
                    @Override
                    public void OnIdsAvalid(String oaids) {
                        Log.d(Tag, "OnIdsAvalid");
                        // Each line is parsed as KEY:value. For example, "VAID:12ab-34cd" splits
                        // into ["VAID", "12ab-34cd"] and sets vaid. Lines with no colon are
                        // skipped, and for a value containing a colon only the text up to that
                        // colon is kept.
                        for (String line : oaids.split("\n")) {
                            String litem[] = line.split(":");
                            if (litem.length >= 2) {
                                Log.d(Tag, "FNContext oaid line:" + line + " ," + litem[0].trim() + "," + litem[1].trim());
                                // The switch compares the untrimmed key, so a line such as "
                                // OAID:..." with a leading space matches no case. The values, by
                                // contrast, are trimmed.
                                switch (litem[0]) {
                                    case "OAID":
                                        oaid = litem[1].trim();
                                        // an all-zero OAID means the id is unavailable
                                        if(TextUtils.isEmpty(oaid.replaceAll("0", "").replaceAll("-", ""))){
                                            Log.d(Tag, "oaid is empty");
                                            oaid = "";
                                        }
                                        break;
                                    case "VAID":
                                        vaid = litem[1].trim();
                                        break;
                                    case "AAID":
                                        aaid = litem[1].trim();
                                        break;
                                }
                            }
                        }
                        // The account query is queued, with a null argument, after all lines have
                        // been stored.
                        FNMissions.addQueryAccountInfoMission(null);
                    }
                });
                int ret = helper.getDeviceIds(application);
                // When getDeviceIds returns anything other than 1008614, the account query is
                // queued here right away. On 1008614 it is left to OnIdsAvalid.
                if(ret != 1008614){
                    FNMissions.addQueryAccountInfoMission(null);
                }
            });
            // Runs without waiting for the posted identifier work, so analysis providers load
            // while the OAID values may still be unset.
            analysis.addProviderFromFactory();
            FNLifecycleBroadcast.getInstance().onLifecycleApplicationCreate();
            FNOnlineTimer.start(FNOnlineTimer.durationPeroid);// 开始计时
        }
    }
    /**
     * Computes the id lazily when it is null or empty, so it also works before
     * onLifecycleApplicationCreate has run.
     */
    public static String getDeviceId(){
        if(drmid==null || "".equals(drmid)){
            drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
        }
        return  drmid;
    }
    public static boolean isEmulator(){
        return  is_emulator;
    }
    public void onLifecycleLaunchActivityNewIntent() {
        Log.d(Tag, "onLifecycleLaunchActivityNewIntent");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
    }

    /**
     * Fires only after onLifecycleApplicationCreate has added this observer in the main process.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onLifecycleLaunchActivityCreate() {
        Log.d(Tag, "onLifecycleLaunchActivityCreate");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onLifecycleLaunchActivityStart() {
        Log.d(Tag, "onLifecycleLaunchActivityStart");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onLifecycleLaunchActivityResume() {
        Log.d(Tag, "onLifecycleLaunchActivityResume");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onLifecycleLaunchActivityPause() {
        Log.d(Tag, "onLifecycleLaunchActivityPause");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onLifecycleLaunchActivityStop() {
        Log.d(Tag, "onLifecycleLaunchActivityStop");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStop();
    }
}
