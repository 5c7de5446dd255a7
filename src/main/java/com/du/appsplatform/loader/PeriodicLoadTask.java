/*
 * Repeating timer task installed by LoadScheduler.reschedule; each firing queues one
 * NetworkCheckTask on the shared single-thread executor.
 */
package com.du.appsplatform.loader;

import java.util.TimerTask;

final class PeriodicLoadTask extends TimerTask {
    @Override
    public final void run() {
        LoadScheduler.executor.execute(new NetworkCheckTask());
    }
}
