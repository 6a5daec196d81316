/*
 * Shared executors: one posting to the Android main thread, one running inline.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    public static final Executor MAIN_THREAD = new MainThreadExecutor();
    static final Executor DIRECT_EXECUTOR = new DirectExecutor();

}
