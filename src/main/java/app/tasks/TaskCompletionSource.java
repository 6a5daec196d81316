/*
 * Producer side of a task: it owns a TaskImpl, exposes it through getTask, and completes it via
 * the set or trySet methods, which fire its listeners.
 */
package app.tasks;

public final class TaskCompletionSource<ResultT> {
    private final TaskImpl<ResultT> task = new TaskImpl<>();

    public final void setException(Exception e) {
        task.setException(e);
    }

    public final void setResult(ResultT result) {
        task.setResult(result);
    }

    public final boolean trySetException(Exception e) {
        return task.trySetException(e);
    }

    public final boolean trySetResult(ResultT result) {
        return task.trySetResult(result);
    }

    public final Task<ResultT> getTask() {
        return task;
    }
}
