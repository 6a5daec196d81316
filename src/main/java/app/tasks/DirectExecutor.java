/*
 * Runs each submitted command at once on the calling thread, with no queueing.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {

    @Override
    public final void execute(Runnable command) {
        command.run();
    }

}
