package com.fensatec.missions;

import android.util.Log;

import java.util.concurrent.BlockingDeque;

/**
 * The one thread that performs FNMissions' missions, taken from the head of the deque one after
 * another for the life of the process. A mission that throws is logged and the next one taken.
 */
public class FNMissionRunner extends Thread {

    private static String Tag = FNMissionRunner.class.getSimpleName();
    private final BlockingDeque<FNMissions.IMission> queue;

    public FNMissionRunner(BlockingDeque<FNMissions.IMission> queue) {
        super("FNMissionRunner");
        this.queue = queue;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            try {
                queue.takeFirst().perform();
            } catch (Throwable t) {
                Log.d(Tag, t.getMessage(), t);
            }
        }
    }
}
