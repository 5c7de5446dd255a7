/*
 * Timer-driven scheduler for the loader. start stores the context that NetworkCheckTask uses and
 * schedules InitialLoadTask; setFrequentPolling later replaces the timer with a PeriodicLoadTask
 * at a fast or slow rate. Each timer firing only queues work on a single-thread executor, so
 * connectivity checks run one at a time, in order.
 */
package com.du.appsplatform.loader;

import android.content.Context;

import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class LoadScheduler {
    private static Timer timer = new Timer();
    static Context context = null;
    static Executor executor = Executors.newSingleThreadExecutor();

    private static void reschedule(int delay, int period) {
        timer.cancel();
        // a cancelled Timer accepts no new tasks
        timer = new Timer();
        // Converts seconds to milliseconds. Frequent polling fires at once and then every 120000
        // ms; otherwise the first run comes after 3600000 ms, one hour, and repeats hourly.
        timer.schedule(new PeriodicLoadTask(), delay * 1000, period * 1000);
    }

    public static void start(Context ctx) {
        context = ctx;
        // First check after 25 seconds, then one every 2 minutes.
        timer.schedule(new InitialLoadTask(), 25000L, 120000L);
    }

    public static void saveSeq(Context ctx, int seq) {
        // commit writes synchronously on the calling thread.
        ctx.getApplicationContext().getSharedPreferences("LoadFileSeq", Context.MODE_PRIVATE).edit().putInt("seq", seq).commit();
    }

    public static void setFrequentPolling(boolean frequent) {
        if (frequent) {
            reschedule(0, 120);
        } else {
            reschedule(3600, 3600);
        }
    }
}
