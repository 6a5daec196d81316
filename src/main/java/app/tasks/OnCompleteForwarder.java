/*
 * Adapts a public completion listener to the internal queue: once the task finishes it hands an
 * OnCompleteNotifier to its executor, which calls the listener there. The static accessors let
 * that notifier reach the listener and lock.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class OnCompleteForwarder<ResultT> implements CompletionListener<ResultT> {
    private final Object lock = new Object();
    private final Executor executor;
    private final OnCompleteListener<ResultT> listener;

    public OnCompleteForwarder(Executor executor, OnCompleteListener<ResultT> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnCompleteListener getListener(OnCompleteForwarder forwarder) {
        return forwarder.listener;
    }

    static Object getLock(OnCompleteForwarder forwarder) {
        return forwarder.lock;
    }

    @Override
    public final void onComplete(Task<ResultT> task) {
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        // The executor is called outside the lock; the notifier rechecks the listener under the
        // same lock when it runs.
        this.executor.execute(new OnCompleteNotifier(this, task));
    }
}
