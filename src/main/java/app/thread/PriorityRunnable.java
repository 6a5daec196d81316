/*
 * Wraps a task so that the thread running it first sets its own Android priority to the default,
 * then runs the task.
 */
package app.thread;

import android.os.Process;

final class PriorityRunnable implements Runnable {

    private final int priority;
    private final Runnable runnable;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        // Threads always run at the default priority.
        this.priority = Process.THREAD_PRIORITY_DEFAULT;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(priority);
        runnable.run();
    }
}
