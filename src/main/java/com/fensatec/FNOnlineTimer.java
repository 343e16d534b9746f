/*
 * Reports elapsed play time in a repeating cycle. start records the current time and posts an
 * OnlineTimer to a new Handler after the given delay. Each run takes the time since that start,
 * minus pausedTime, and reports it to FNMissions if it is positive. It then clears pausedTime and
 * calls start again with the three-minute period.
 */
package com.fensatec;

import android.os.Handler;
import android.util.Log;

import com.fensatec.missions.FNMissions;

import java.util.Date;

public class FNOnlineTimer {

    private static String Tag = FNOnlineTimer.class.getSimpleName();

    public static long tickerStartTime = 0;     // timer start time
    public static long pausedTime = 0;         // paused duration accumulated since the last tick
    public static final long durationPeroid = 3 * 60 * 1000; // 3min


    public static void start(final long delay) {
        tickerStartTime = new Date().getTime();
        Handler timer = new Handler();
        timer.postDelayed(new OnlineTimer(), delay);
    }

    static class OnlineTimer implements Runnable {
        @Override
        public void run() {
            Log.d(Tag, "run:");

            // Example: a run 180000 ms after start with pausedTime 30000 gives t1 = 150000.
            long t1 = new Date().getTime() - tickerStartTime - pausedTime;

            if(t1 > 0) {

                Log.d(Tag, "addEventReportGameTime:" + t1);

                FNMissions.addEventReportGameTime(t1);

            }
            Log.d(Tag, "t1:" + String.valueOf(t1) + "," + "pausedTime:" + String.valueOf(pausedTime));
            // Cleared before rescheduling, so a pause reduces only the interval it fell in.
            pausedTime = 0;

            start(durationPeroid);
        }
    }

}
