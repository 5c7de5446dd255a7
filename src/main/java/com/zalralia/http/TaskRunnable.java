/*
 * Adapts one task to Runnable so the executor's thread pool can run it through executeTask on a
 * pool thread.
 */
package com.zalralia.http;

public final class TaskRunnable implements Runnable {
    private final HttpTaskExecutor executor;
    private final BaseNetTask task;
    private final long delayMillis;

    public TaskRunnable(HttpTaskExecutor executor, BaseNetTask task) {
        this.executor = executor;
        this.task = task;
        this.delayMillis = 0;
    }

    @Override
    public final void run() {
        //延迟执行的计数
        if (delayMillis != 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //开始执行任务数据
        if (executor != null && task != null) {
            // The 1 or 2 result is discarded; outcomes reach callers only through the listener
            // callbacks.
            executor.executeTask(task);
        }
    }
}
