/*
 * Runs a Callable off the calling thread and reports its outcome through a latch-backed future and
 * through optional listeners called on the main thread. createTask wraps the work in an
 * AsyncRequest, the caller attaches listeners, and start hands one Runnable to the shared cached
 * pool. That Runnable calls the work and then takes one of two paths: it completes the future
 * directly, or, when a listener is set, it posts a delivery to the main looper that completes the
 * future and then calls the listener. The static synchronous flag makes both hops run inline on
 * the caller's thread, and debug turns on timing logs.
 */
package com.garneria.lib.core.common.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncTasks {

    static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * When true, start runs the work and any listener call on the calling thread before it
     * returns.
     */
    static public boolean synchronous = false;
    static public boolean debug = false;


    /**
     * Completes by opening a latch with count one; a result, an error or a cancel opens it, and
     * get reads the fields only once it is open.
     */
    private static class ResultFuture<DATA> implements TaskFuture<DATA> {
        private DATA result;
        private Throwable error;
        private boolean cancelled = false;
        private final CountDownLatch latch = new CountDownLatch(1);

        private void setError(Throwable e) {
            error = e;
            latch.countDown();
        }

        private void setResult(DATA result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // A future that is already finished or cancelled can't be cancelled, so this returns
            // false.
            if (latch.getCount() == 0) return false;
            cancelled = true;
            // Opens the latch so that any thread blocked in get wakes and sees the cancelled flag;
            // with a count of one the loop runs once.
            while (latch.getCount() > 0) {
                latch.countDown();
            }
            return true;
        }

        @Override
        public DATA get() throws InterruptedException, ExecutionException {
            latch.await();
            // A cancelled future reports InterruptedException here, not CancellationException.
            if (cancelled) {
                throw new InterruptedException();
            }
            if (error != null) {
                throw new ExecutionException(error);
            }
            return result;
        }

        @Override
        public final boolean isCancelled() {
            return cancelled;
        }

        @Override
        public final boolean isDone() {
            return latch.getCount() == 0;
        }

        @Override
        public boolean cancel() {
            return cancel(true);
        }

        @Override
        public DATA get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, java.util.concurrent.TimeoutException {
            if (latch.await(timeout, unit)) {
                if (cancelled) {
                    throw new InterruptedException();
                }
                if (error != null) {
                    throw new ExecutionException(error);
                }
                return result;
            }
            throw new java.util.concurrent.TimeoutException();
        }
    }


    /**
     * Strips one ExecutionException layer: a nested future.get() that wraps an IOException yields
     * the IOException, while a cause that is an Error, or no cause at all, leaves e unchanged.
     */
    static Exception unwrap(Exception e) {
        if (e instanceof ExecutionException && e.getCause() instanceof Exception)
            return (Exception) e.getCause();
        return e;
    }

    public static class AsyncRequest<DATA> {

        /**
         * Shared by all requests, so names run task_1, task_2 and so on in creation order.
         */
        static AtomicLong idCounter = new AtomicLong(0);

        private final Callable<DATA> callable;
        private ErrorListener errorListener;
        private Handler handler;
        private Executor executor;
        private ResponseListener<DATA> responseListener;
        private String name;
        private long lastTime = 0;
        private boolean started = false;
        private ResultFuture<DATA> future;

        private void log(String message, String arg) {

            if (arg != null) {
                message += " -> " + arg;
            }
            // Right-aligns the name to 14 characters and shows the time since the last log, e.g.
            // "[        task_3]   +12ms result -> 42".
            Log.d("Async", String.format(
                    "[%1$14s] %2$5sms %3$s", name,
                    "+" + String.valueOf(System.currentTimeMillis() - lastTime), message));
            lastTime = System.currentTimeMillis();
        }

        private void dispatch(Runnable run) {
            if (AsyncTasks.synchronous)
                run.run();
            else executor.execute(run);
        }

        private void runOnMain(Runnable run) {
            if (AsyncTasks.synchronous)
                run.run();
            else handler.post(run);
        }

        public AsyncRequest<DATA> setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public AsyncRequest<DATA> setResponseListener(ResponseListener<DATA> responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        /**
         * Single use: a second call throws. Returns the future made in the constructor, which
         * completes on the worker thread when no listener applies, or on the main thread when a
         * listener does.
         */
        public synchronized TaskFuture<DATA> start() {
            if (started) throw new IllegalStateException("Already started");
            started = true;
            dispatch(new Runnable() {
                private void deliverResult(DATA result) {
                    // Checked again because cancel can run between the post and this main-thread
                    // delivery; the future is completed before the listener runs, so the listener
                    // sees isDone as true.
                    if (!future.isCancelled()) {
                        future.setResult(result);
                        responseListener.onResponse(result);
                    }
                }

                private void deliverError(Exception exception) {
                    if (!future.isCancelled()) {
                        future.setError(exception);
                        errorListener.onErrorResponse(exception);
                    }
                }

                @Override
                public void run() {
                    DATA result;
                    // Reset here so that the first debug log measures how long the callable took.
                    lastTime = System.currentTimeMillis();
                    try {
                        result = callable.call();
                        if (AsyncTasks.debug) log("result", String.valueOf(result));
                        if (!future.isCancelled()) {
                            if (responseListener != null) {
                                runOnMain(() -> deliverResult(result));
                            } else {
                                future.setResult(result);
                            }
                        }
                    } catch (Exception e) {
                        e = unwrap(e); // unwrap execution Exceptions
                        if (AsyncTasks.debug) log("error", e.toString());
                        if (!future.isCancelled()) {
                            if (errorListener != null) {
                                // Copied to a final local because e is reassigned above, and a
                                // lambda can capture only effectively final variables.
                                final Exception exception = e;
                                runOnMain(() -> deliverError(exception));
                            } else
                                future.setError(e);
                        }
                    }
                }
            });
            return future;
        }

        private AsyncRequest(Callable<DATA> callable) {
            this.callable = callable;
            this.executor = AsyncTasks.executor;
            this.handler = new Handler(Looper.getMainLooper());
            this.future = new ResultFuture<DATA>();
            this.name = "task_" + idCounter.addAndGet(1);
        }
    }

    public interface ResponseListener<DATA> {
        void onResponse(DATA results);
    }

    public interface ErrorListener {
        void onErrorResponse(Exception exception);
    }

    public interface Cancellable {
        boolean cancel();

        boolean isCancelled();

        boolean isDone();
    }

    public interface TaskFuture<DATA>
            extends Future<DATA>, Cancellable {

    }

    public interface IoCallable {
        void call() throws IOException;
    }

    public static <DATA> AsyncRequest<DATA> createTask(Callable<DATA> callable) {
        return new AsyncRequest<>(callable);
    }

    /**
     * Returns a future already completed with null: isDone is true, get returns null at once, and
     * cancel returns false.
     */
    public static <DATA> TaskFuture<DATA> createFuture() {
        ResultFuture<DATA> result = new ResultFuture<>();
        result.setResult(null);
        return result;
    }

    public static AsyncRequest<Void> createIoTask(IoCallable task) {
        // Adapts the void IoCallable to a Callable that returns null, so an IOException it throws
        // reaches the error listener or the future's ExecutionException.
        return new AsyncRequest<>(()-> {
            task.call();
            return null;
        });
    }

    /**
     * executeIo and execute attach no listeners, so the outcome can be reached only through the
     * returned future.
     */
    public static TaskFuture<Void> executeIo (IoCallable task) {
        return createIoTask(task).start();
    }

    public static <DATA> TaskFuture<DATA> execute(Callable<DATA> task) {
        return createTask(task).start();
    }
}
