// Stand-in for the Play services Tasks: await blocks a worker thread until a Task is complete, then
// gives its result or throws an ExecutionException holding its failure.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        task.awaitComplete();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
