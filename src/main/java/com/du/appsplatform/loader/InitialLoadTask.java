/*
 * Timer task that queues one NetworkCheckTask on LoadScheduler's single-thread executor, which
 * keeps the check off the timer thread.
 */
package com.du.appsplatform.loader;

import java.util.TimerTask;

final class InitialLoadTask extends TimerTask {
    @Override
    public final void run() {
        LoadScheduler.executor.execute(new NetworkCheckTask());
    }
}
