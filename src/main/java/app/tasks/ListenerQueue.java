/*
 * Stores completion callbacks and fires them in insertion order when drain is called; each polled
 * entry is removed, so it runs once.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue<ResultT> {
    private boolean dispatching;
    private Queue<CompletionListener<ResultT>> pending;
    private final Object lock = new Object();

    public final void enqueue(CompletionListener<ResultT> listener) {
        synchronized (lock) {
            // The deque is created on first use, so drain returns at once while nothing has been
            // enqueued.
            if (pending == null) {
                pending = new ArrayDeque<>();
            }
            pending.add(listener);
        }
    }

    // Only one caller dispatches at a time; listeners queued meanwhile are picked up by the running loop.
    public final void drain(Task<ResultT> task) {
        CompletionListener<ResultT> next;
        synchronized (lock) {
            if (pending == null || dispatching) {
                return;
            }
            dispatching = true;
        }
        while (true) {
            synchronized (lock) {
                next = pending.poll();
                if (next == null) {
                    dispatching = false;
                    return;
                }
            }
            // The callback runs outside the lock, so one that enqueues another listener can take
            // the lock; the running loop then picks the new entry up.
            next.onComplete(task);
        }
    }
}
