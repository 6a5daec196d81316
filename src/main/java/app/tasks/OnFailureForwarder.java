/*
 * Queue entry that acts only on unsuccessful tasks, passing an OnFailureNotifier to its executor
 * so the failure listener runs there; for successful tasks it does nothing.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class OnFailureForwarder<ResultT> implements CompletionListener<ResultT> {

    private final Executor executor;
    private final Object lock = new Object();
    private final OnFailureListener listener;

    public OnFailureForwarder(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnFailureListener getListener(OnFailureForwarder forwarder) {
        return forwarder.listener;
    }

    static Object getLock(OnFailureForwarder forwarder) {
        return forwarder.lock;
    }

    @Override
    public final void onComplete(Task<ResultT> task) {
        if (!task.isSuccessful()) {
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
            }
            // The executor picks the thread: with the direct executor the failure listener runs
            // inside the caller's drain.
            executor.execute(new OnFailureNotifier(this, task));
        }
    }
}
