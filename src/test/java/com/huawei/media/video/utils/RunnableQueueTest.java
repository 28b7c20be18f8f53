/*
 * Checks one lifecycle of RunnableQueue. It expects the start callback, queued tasks run in order
 * on a thread named hme_engine_java, a null task ignored, the stop callback after stopThread, and
 * a task posted after stopping never run.
 */
package com.huawei.media.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

public class RunnableQueueTest {
    @Test
    public void runsQueuedTasksInOrderOnItsThreadUntilStopped() {
        // The queue's thread writes this list and the test reads it, hence a thread-safe list.
        final List<String> events = new CopyOnWriteArrayList<>();
        RunnableQueue queue = new RunnableQueue(new RunnableQueue.Callback() {
            @Override
            public void onRunnableQueueStop() {
                events.add("stop");
            }

            @Override
            public void onRunnableQueueStart() {
                events.add("start");
            }
        });
        queue.startThread();
        for (final String name : new String[]{"a", "b", "c"}) {
            queue.runOnThread(() -> events.add(name + "@" + Thread.currentThread().getName()));
        }
        queue.runOnThread(null);
        queue.stopThread();
        queue.runOnThread(() -> events.add("late"));
        // Waits for the thread to finish before the assertions read events.
        queue.waiting(5000);

        assertEquals(List.of("start", "a@hme_engine_java", "b@hme_engine_java", "c@hme_engine_java", "stop"),
                events);
        assertFalse(queue.isRunning());
    }
}
