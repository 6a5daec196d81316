/*
 * Creates threads from the Executors default factory, naming each one with the same fixed name.
 * Each thread's task is wrapped in a PriorityRunnable, which sets the default Android thread
 * priority before the task runs.
 */
package app.thread;

import android.os.Process;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private final String threadName;
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory(@RecentlyNonNull String threadName) {
        this(threadName, Process.THREAD_PRIORITY_DEFAULT);
    }

    @Override
    @RecentlyNonNull
    public Thread newThread(@RecentlyNonNull Runnable r) {
        Thread newThread = defaultFactory.newThread(new PriorityRunnable(r, Process.THREAD_PRIORITY_DEFAULT));
        // Every thread from one factory gets the same name, so names do not tell its threads
        // apart.
        newThread.setName(threadName);
        return newThread;
    }

    private NamedThreadFactory(String threadName, int threadPriority) {
        // Throws NullPointerException with this message when the name is null.
        this.threadName = Preconditions.checkNotNull(threadName, "Name must not be null");
    }
}
