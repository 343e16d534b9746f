/*
 * Watches every activity in the application and treats the one whose manifest entry carries the
 * FN_MAIN_ACTIVITY meta-data flag as the game's main activity. Only that activity's callbacks
 * drive the LifecycleRegistry, so observers of getLifecycle follow the main activity alone. The
 * same callbacks write timing values into the FNAnalysis object held by FNContext: launch and
 * start times on create, a fresh start time on every start, and resume and pause stamps from which
 * FNOnlineTimer.pausedTime is accumulated. The main activity is held only weakly and is dropped on
 * destroy.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 用户对Activity生命周期进行监听
 */
public class FNActivityLifecycleCallbacks
        implements Application.ActivityLifecycleCallbacks, LifecycleOwner {

    private static String Tag = "FNActLifecb";
    /**
     * Weak reference to the current main activity, so this long-lived callback object does not
     * stop a destroyed activity from being collected; null before the first main create and after
     * destroy.
     */
    WeakReference<Activity> curMainActivity;
    /**
     * Class name cached by isMainActivity after the first meta-data match; null until then.
     */
    private String mainActivityClassName;
    /**
     * Registry created with this object as owner; its state moves only on main-activity events.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(Tag, "On Activity lifecycle: ON_CREATE:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "On Activity lifecycle: ON_CREATE(main):" + activity.getLocalClassName());
            curMainActivity = new WeakReference<Activity>(activity);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

            // 更新游戏开始时间
            if (FNContext.getInstance().getAnalysis().gameStartTime == 0)
                FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();

            // Launch time is kept from the first main create only; later creates leave it alone,
            // so onLoadingComplete measures from the first launch.
            if (FNContext.getInstance().getAnalysis().gameLaunchTime == 0)
                FNContext.getInstance().getAnalysis().gameLaunchTime = new Date().getTime();

            FNLifecycleBroadcast.getInstance().onLifecycleMainActivityCreate(activity);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_START:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_START(main):" + activity.getLocalClassName());

            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }

        // Runs for any activity, not just the main one, and overwrites the value set on create, so
        // gameStartTime ends up as the latest start of any activity.
        FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_RESUME:" + activity.getLocalClassName());

        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_RESUME(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

            // Reapplies the orientation held in FNOrentation whenever it is not -1 and differs
            // from what the main activity currently requests.
            if (FNOrentation.orientation != -1 && (curMainActivity.get().getRequestedOrientation() != FNOrentation.orientation)) {
                Log.d(Tag, "On Activity lifecycle: onActivityResumed: ON_RESUME" + FNOrentation.orientation);
                curMainActivity.get().setRequestedOrientation(FNOrentation.orientation);
            }

            // Stamped on each main resume and compared below with the last pause stamp.
            FNContext.getInstance().getAnalysis().lastResumeTime = new Date().getTime();
            // Adds the time between the last pause and this resume. For example, a pause at 10,000
            // ms and a resume at 13,500 ms add 3,500 ms. The first resume follows no pause and adds
            // nothing.
            if (FNContext.getInstance().getAnalysis().lastPauseTime != 0)
                FNOnlineTimer.pausedTime += (FNContext.getInstance().getAnalysis().lastResumeTime - FNContext.getInstance().getAnalysis().lastPauseTime);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_PAUSE:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_PAUSE(main):" + activity.getLocalClassName());

            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            // Stamp read by the next main resume to work out how long the game was paused.
            FNContext.getInstance().getAnalysis().lastPauseTime = new Date().getTime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_STOP:" + activity.getLocalClassName());

        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_STOP(main):" + activity.getLocalClassName());

            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(Tag, "On Activity lifecycle: ON_DESTROY:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag, "Game Activity lifecycle: ON_DESTROY(main):" + activity.getLocalClassName());

            // The reference is cleared and nulled before ON_DESTROY is dispatched, so observers
            // reacting to that event find no current main activity here.
            curMainActivity.clear();
            curMainActivity = null;
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }


    /**
     * Before any match, every call queries PackageManager for the activity's own meta-data; the
     * first activity whose FN_MAIN_ACTIVITY flag is true fixes the class name, and from then on
     * the check is a plain class-name comparison with no further lookups. A missing flag, missing
     * meta-data or a failed lookup counts as not main.
     */
    private boolean isMainActivity(Activity curactivity) {
        Log.d(Tag, "isMainActivity:" + curactivity.getClass().getName());
        if (TextUtils.isEmpty(mainActivityClassName)) {
            try {
                ActivityInfo ai = curactivity.getPackageManager().getActivityInfo(curactivity.getComponentName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null && ai.metaData.getBoolean("FN_MAIN_ACTIVITY")) {
                    // 由meta-data标记的Activity即为主Activity，记住其类名
                    mainActivityClassName = curactivity.getClass().getName();
                    Log.d(Tag, "isMainActivity:" + curactivity.getClass().getName() + ",true");
                    return true;
                }
                else {
                    Log.d(Tag, "isMainActivity:2 " + curactivity.getClass().getName() + ",false");
                    return false;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d(Tag, "isMainActivity:1 " + curactivity.getClass().getName() + ",false");
                return false;
            }
        }
        else {
            Log.d(Tag, "isMainActivity:3 " + curactivity.getClass().getName() + "," + mainActivityClassName);
            return curactivity.getClass().getName().equals(mainActivityClassName);
        }
    }

    /**
     * Exposes the registry, so LifecycleOwner observers see only the main activity's states.
     */
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
