/*
 * Queue entry that acts only on successful tasks, passing an OnSuccessNotifier to its executor so
 * the success listener receives the result there.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class OnSuccessForwarder<ResultT> implements CompletionListener<ResultT> {

    private final Executor executor;
    private final Object lock = new Object();
    /**
     * Typed with ? super ResultT, so a listener for a wider type, such as the Object-typed
     * SuccessAndFailureListener, can take this task's result.
     */
    private final OnSuccessListener<? super ResultT> listener;

    public OnSuccessForwarder(Executor executor, OnSuccessListener<? super ResultT> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnSuccessListener getListener(OnSuccessForwarder forwarder) {
        return forwarder.listener;
    }

    static Object getLock(OnSuccessForwarder forwarder) {
        return forwarder.lock;
    }

    @Override
    public final void onComplete(Task<ResultT> task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new OnSuccessNotifier(this, task));
        }
    }
}
