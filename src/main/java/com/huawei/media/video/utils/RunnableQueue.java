/*
 * Runs submitted Runnables one at a time, in submission order, on its own worker thread.
 * startThread launches the loop, which blocks on the deque until a task arrives and runs it.
 * stopThread queues a task that clears isStarted, so tasks queued before it still run, tasks
 * queued after it never do, and the loop exits. The optional callback is notified on the worker
 * thread before the loop starts and after it ends.
 */
package com.huawei.media.video.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A thread to process runnable queue
 *
 */
public class RunnableQueue extends Thread {
    private static String TAG = "hme_engine_java";
    private final LinkedBlockingDeque<Runnable> runnableQueue = new LinkedBlockingDeque<Runnable>();
    private volatile boolean isStarted = false;
    private volatile boolean isStopping = false;
    private Callback callback;
    public RunnableQueue(Callback cb) {
        callback = cb;
    }

    public RunnableQueue() {
        this(null);
    }

    @Override
    public void run() {
        setName(TAG);

        if (null != callback) {
            callback.onRunnableQueueStart();
        }

        // Set only after onRunnableQueueStart returns, so isRunning stays false during that
        // callback.
        isStarted = true;

        while (isStarted) {
            try {
                Runnable run = runnableQueue.take();
                run.run();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (null != callback) {
            callback.onRunnableQueueStop();
        }
    }

    public final void startThread() {
        isStopping = false;
        start();
    }

    public final void stopThread() {
        isStopping = true;
        runOnThread(new Runnable() {
            @Override
            public void run() {
                isStarted = false;
            }
        });
    }

    /**
     * enqueue a runnable to waiting queue
     * @param run
     */
    public void runOnThread(final Runnable run) {
        if (null == run) {
            return;
        }

        synchronized (runnableQueue) {
            runnableQueue.offer(run);
        }
    }

    public final boolean isRunning() {
        return isStarted;
    }

    public final boolean isStopping() {
        return isStopping;
    }

    public final void waiting(long millis) {
        try {
            // Waits at most millis for the worker to finish; zero waits indefinitely.
            join(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public static interface Callback {
        void onRunnableQueueStop();
        void onRunnableQueueStart();
    }
}
