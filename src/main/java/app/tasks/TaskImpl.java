/*
 * Holds one task's outcome behind a single lock: a completed flag plus a result or an exception,
 * written once by the set or trySet methods. Listener adders wrap each callback in a forwarder,
 * enqueue it, then drain at once if the task has already finished, so listeners added late still
 * fire. Completion releases the lock before draining, and every state read takes the same lock, so
 * other threads see the flag and outcome together.
 */
package app.tasks;

import com.google.android.play.core.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

import r5.r_2;

final class TaskImpl<ResultT> extends Task<ResultT> {
    private boolean completed;
    private Exception exception;
    private ResultT result;
    private final Object lock = new Object();
    private final ListenerQueue<ResultT> listeners = new ListenerQueue<>();

    private final void checkComplete() {
        r_2.b(completed, "Task is not yet complete");
    }

    private final void checkNotComplete() {
        r_2.b(!completed, "Task is already complete");
    }

    /**
     * Drains only once completed; otherwise the forwarder stays queued until a set or trySet call
     * drains it.
     */
    private final void notifyIfComplete() {
        synchronized (lock) {
            if (!completed) {
                return;
            }
        }
        // A drain here and one from a completing thread can overlap; ListenerQueue's dispatching
        // flag lets only one loop run, and the other returns.
        listeners.drain(this);
    }

    @Override
    public final Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        // Completion listeners are always wrapped with the main-thread executor.
        listeners.enqueue(new OnCompleteForwarder<>(TaskExecutors.MAIN_THREAD, listener));
        notifyIfComplete();
        return this;
    }

    @Override
    public final Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener failureListener) {
        listeners.enqueue(new OnFailureForwarder<>(executor, failureListener));
        notifyIfComplete();
        return this;
    }

    @Override
    public final Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> successListener) {
        listeners.enqueue(new OnSuccessForwarder<>(executor, successListener));
        notifyIfComplete();
        return this;
    }

    @Override
    public final Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> successListener) {
        addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
        return this;
    }

    @Override
    public final Exception getException() {
        Exception exception;
        synchronized (lock) {
            exception = this.exception;
        }
        return exception;
    }

    @Override
    public final ResultT getResult() {
        synchronized (lock) {
            checkComplete();
            // The exception is checked first, so a failed task throws RuntimeExecutionException
            // wrapping it rather than returning a null result.
            Exception exception = this.exception;
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            ResultT result = this.result;
            return result;
        }
    }

    @Override
    public final boolean isComplete() {
        boolean z;
        synchronized (lock) {
            z = completed;
        }
        return z;
    }

    @Override
    public final boolean isSuccessful() {
        boolean z = false;
        synchronized (lock) {
            // Success means finished with no stored exception; for example a task completed with
            // setResult(null) is successful and its result is null.
            if (completed && exception == null) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Sets the flag and stores the exception in one locked step, then drains outside the lock;
     * failure is recognised only by a non-null exception.
     */
    public final void setException(Exception exception) {
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.exception = exception;
        }
        listeners.drain(this);
    }

    public final void setResult(ResultT result) {
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.result = result;
        }
        listeners.drain(this);
    }

    /**
     * Unlike setException, returns false and keeps the stored outcome when already complete; for
     * example trySetResult after trySetException returns false and listeners see only the
     * exception.
     */
    public final boolean trySetException(Exception exception) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.exception = exception;
        }
        listeners.drain(this);
        return true;
    }

    public final boolean trySetResult(ResultT result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.result = result;
        }
        listeners.drain(this);
        return true;
    }
}
