/*
 * Collects analysis providers and forwards game events: report methods tag JSON and send it
 * through FNMissions to a stats path, player events queue report missions, and ad events notify
 * every registered provider before queuing their own missions. Providers arrive either directly
 * through addAnalysisProvider or from factories registered with addAnalysisFactory, which produce
 * providers only when addProviderFromFactory runs. The public timing fields are written by the
 * activity lifecycle callbacks and read in onLoadingComplete to derive the load duration later
 * sent on register and login.
 */
package com.fensatec;

import android.content.Context;
import android.util.Log;

import com.fensatec.missions.FNMissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计相关接口
 */
public class FNAnalysis {

    private static String Tag = FNAnalysis.class.getSimpleName();
    /**
     * Registration order is the call order for forEachProviders; duplicates are rejected by
     * equals.
     */
    protected List<IAnalysisProvider> providers = new ArrayList<>();
    protected FNContext fnCtx;
    protected Context appCtx;
    // 用来统计APP加载时长的时间计数
    public long gameLaunchTime = 0;
    public long gameStartTime = 0;
    /**
     * Set only by onLoadingComplete; stays 0 if loading never completes inside the window, and
     * that 0 is what register and login then report.
     */
    public long appLoadDuration = 0;
    public long lastResumeTime = 0;
    public long lastPauseTime = 0;

    public FNAnalysis(FNContext context) {
        fnCtx = context;
        appCtx = context.getApplicationContext();
    }

    /**
     * Hash set, so adding the same factory twice keeps one entry, and provider creation follows
     * hash iteration rather than registration order.
     */
    Set<IAnalysisProviderFactory> analysisProviderFactories = new HashSet<>();

    /**
     * 添加游戏商品行为流水数据
     *
     * @param goodsFlowData 商品行为流水
     */
    public void reportGoodsBehavior(JSONObject goodsFlowData) {
        // The event_type field is written into the caller's own object; if put throws, the
        // exception is printed and nothing is sent.
        try {
            goodsFlowData.put("event_type", "goods");
            FNMissions.reportActivityBehavior(goodsFlowData, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加游戏成长行为流水数据
     *
     * @param growthFlowData 成长行为流水数据
     */
    public void reportGrowthBehavior(JSONObject growthFlowData) {
        try {
            growthFlowData.put("event_type", "growth");
            // Tagged growth but posted to the same goods-flow path as reportGoodsBehavior, so
            // event_type is what tells the two apart.
            FNMissions.reportActivityBehavior(growthFlowData, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报游戏运营行为
     *
     * @param activityData 活动行为数据 例如：{"activity_id": "111","activity_behavior": "join","channel_id": "222","task_id": "333"}
     */
    public void reportActivityBehavior(JSONObject activityData) {
        FNMissions.reportActivityBehavior(activityData, "/stats/report/game_activity");
    }

    public void addAnalysisFactory(IAnalysisProviderFactory factory) {
        analysisProviderFactories.add(factory);
    }

    /**
     * Each call asks every registered factory for a fresh provider; a null result is skipped, and
     * providers from repeated calls stay out of the list only if equals treats them as the same.
     */
    public void addProviderFromFactory() {
        Iterator<IAnalysisProviderFactory> it = analysisProviderFactories.iterator();
        while (it.hasNext()) {
            IAnalysisProvider provider = it.next().create(fnCtx);
            if (provider != null)
                addAnalysisProvider(provider);
        }
    }

    /**
     * 添加数据联运扩展
     *
     * @param provider 统计扩展
     */
    public void addAnalysisProvider(IAnalysisProvider provider) {
        // Even when the provider is already listed, it is still passed to fnCtx.addPlugin.
        if (!providers.contains(provider))
            providers.add(provider);
        fnCtx.addPlugin(provider);
    }

    public void forEachProviders(IProviderHandler handler) {
        // The index loop re-reads size on each pass, so a provider added by a handler during the
        // loop is also visited.
        for (int i = 0; i < providers.size(); i++) {
            IAnalysisProvider provider = providers.get(i);
            handler.handleProvider(provider);
        }
    }

    public void onLoadingComplete() {
        Log.d(Tag, "onLoadingComplete");
        long now = new Date().getTime();
        long diffTime = now - gameLaunchTime;

        // Example: launch at 1,000 ms and completion at 9,000 ms record 8,000 ms; a completion
        // 60,000 ms or more after launch, or an unset launch time, leaves the previous value.
        if (gameLaunchTime != 0 && diffTime < 60 * 1000) {
            appLoadDuration = now - gameLaunchTime;
            Log.d("FNAnalysis", "game loading duration: " + appLoadDuration + "ms");
        }
    }

    public void onPlayerRegister(String channelID, String playerID) {
        Log.d(Tag, "onPlayerRegister(" + channelID + ", " + playerID + ")");
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);
    }

    public void onPlayerLogin(String loginType, String uid, int zoneId, int roleId, int level) {
        Log.d(Tag, "onPlayerLogin(" + loginType + ", " + uid + ", " + level + ")");
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);
        // This overload always passes isGs as false.
        FNMissions.addPlayerUIDReportMission(uid, zoneId, roleId, false);
    }

    public void onPlayerLogin(String loginType, String uid, int zoneId, int roleId, int level, boolean isGs) {
        Log.d(Tag, "onPlayerLogin(" + loginType + ", " + uid + ", " + level + ")");
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);
        FNMissions.addPlayerUIDReportMission(uid, zoneId, roleId, isGs);
    }

    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp(" + level + ")");
        FNMissions.addPlayerLevelReportMission(level);
    }

    public void onPlayerLogout() {
        Log.d("FNAnalysis", "onPlayerLogout()");
    }

    /**
     * Providers hear of the ad event before the FNMissions report is queued.
     */
    public void onADVideoButtonShow(String scene) {
        Log.d(Tag, "onADVideoButtonShow()");
        forEachProviders(provider->provider.onADVideoButtonShow(scene));
        FNMissions.addAdVideoButtonShowReportMission(scene);
    }

    public void onADVideoPlayStart(String scene, String adId) {
        Log.d(Tag, "onADVideoPlayStart()");
        forEachProviders(provider->provider.onADVideoPlayStart(scene,adId));
        FNMissions.addAdVideoPlayStartReportMission(scene, adId);
    }

    public void onADVideoPlayComplete(String scene, String adId) {
        Log.d(Tag, "onADVideoPlayComplete()");
        forEachProviders(provider->provider.onADVideoPlayComplete(scene, adId));

        FNMissions.addAdVideoPlayCompleteReportMission(scene, adId);
    }

    public interface IAnalysisProviderFactory {
        IAnalysisProvider create(FNContext context);
    }

    public interface IProviderHandler {
        void handleProvider(IAnalysisProvider provider);
    }
}
