/*
 * Robolectric tests cover AsyncTasks and EventBus. Every task listener feeds the shared delivered
 * list through deliver, which asserts that it runs on the main looper, so each callback is checked
 * for its thread as well as its value. The tests cover background delivery, unwrapping of
 * ExecutionException, the synchronous switch, a single start and cancellation. The event bus test
 * removes its observers afterwards.
 */
package com.garneria.lib.core.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.garneria.biblemission.gen.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Values are added in delivery order. JUnit makes a new instance for each test, so the list
     * always starts empty.
     */
    private final List<Object> delivered = new ArrayList<>();

    private void deliver(Object value) {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        delivered.add(value);
    }

    @Test
    public void asyncTasksDeliverResultsAndUnwrappedErrorsOnTheMainThread() {
        AsyncTasks.createTask(() -> 5).setResponseListener(this::deliver).start();
        IOException failure = new IOException("no file");
        AsyncTasks.createTask(() -> {
            throw new ExecutionException(failure);
        }).setErrorListener(this::deliver).start();
        // Settles up to 50 times and stops once both results are in, because the background work
        // may finish after the first settle.
        for (int i = 0; i < 50 && delivered.size() < 2; i++) {
            AppHost.settle();
        }
        // The error listener receives the IOException itself, not the ExecutionException that
        // wrapped it.
        assertTrue(delivered.containsAll(Arrays.asList(5, failure)));
        assertEquals(2, delivered.size());
    }

    @Test
    public void synchronousTasksRunInlineAndStartOnce() {
        // The synchronous flag is static, so the finally block resets it even when an assertion
        // fails and later tests run asynchronously.
        AsyncTasks.synchronous = true;
        try {
            AsyncTasks.AsyncRequest<Integer> request = AsyncTasks.createTask(() -> 7).setResponseListener(this::deliver);
            // In synchronous mode, start runs the task and calls the listener before it returns.
            assertTrue(request.start().isDone());
            assertEquals(Arrays.asList(7), delivered);
            // A second start must throw IllegalStateException; reaching fail means that it did
            // not.
            request.start();
            fail();
        } catch (IllegalStateException expected) {
        } finally {
            AsyncTasks.synchronous = false;
        }
    }

    @Test
    public void cancelledTasksDeliverNothing() {
        // The latch keeps the callable blocked so that cancel lands while the task is still
        // running. Counting down afterwards lets the worker finish.
        CountDownLatch running = new CountDownLatch(1);
        AsyncTasks.TaskFuture<Integer> future = AsyncTasks.createTask(() -> {
            running.await();
            return 1;
        }).setResponseListener(this::deliver).start();
        assertTrue(future.cancel());
        running.countDown();
        AppHost.settle();
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void eventBusPublishReachesEveryObserver() {
        Observer first = (bus, event) -> delivered.add(event);
        Observer second = (bus, event) -> delivered.add(event);
        EventBus.getInstance().addObserver(first);
        EventBus.getInstance().addObserver(second);
        try {
            // One publish reaches each of the two observers once.
            EventBus.getInstance().publish("location");
            assertEquals(Arrays.asList("location", "location"), delivered);
        } finally {
            EventBus.getInstance().deleteObserver(first);
            EventBus.getInstance().deleteObserver(second);
        }
    }
}
