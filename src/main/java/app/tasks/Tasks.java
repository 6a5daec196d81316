/*
 * Static helpers that build already-finished tasks or block on a task. await returns at once for a
 * finished task; otherwise it attaches a latch-backed listener with the direct executor, waits
 * until either callback fires, then reads the outcome, turning a failure into ExecutionException.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;

import r5.r_2;

public final class Tasks {
    private static void attachListeners(Task<?> task, SuccessAndFailureListener listener) {
        // The direct executor releases the latch on whichever thread drains the listeners, so the
        // wait does not depend on the main thread.
        task.addOnSuccessListener(TaskExecutors.DIRECT_EXECUTOR, listener);
        task.addOnFailureListener(TaskExecutors.DIRECT_EXECUTOR, listener);
    }

    public static <ResultT> ResultT await(Task<ResultT> task) throws InterruptedException, ExecutionException {
        r_2.a(task, "Task must not be null");
        if (task.isComplete()) {
            return getResult(task);
        } else {
            BlockingListener waiter = new BlockingListener();
            attachListeners(task, waiter);
            waiter.await();
            return getResult(task);
        }
    }

    public static <ResultT> Task<ResultT> forException(Exception e) {
        TaskImpl<ResultT> task = new TaskImpl<>();
        task.setException(e);
        return task;
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        TaskImpl<ResultT> task = new TaskImpl<>();
        task.setResult(result);
        return task;
    }

    private static <ResultT> ResultT getResult(Task<ResultT> task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        } else {
            throw new ExecutionException(task.getException());
        }
    }
}
