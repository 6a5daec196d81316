/*
 * Runnable posted by OnCompleteForwarder that, on the executor's thread, calls the forwarder's
 * listener with the task while holding the forwarder's lock.
 */
package app.tasks;

final class OnCompleteNotifier implements Runnable {
    final Task task;
    final OnCompleteForwarder owner;

    OnCompleteNotifier(OnCompleteForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (OnCompleteForwarder.getLock(this.owner)) {
            if (OnCompleteForwarder.getListener(this.owner) != null) {
                OnCompleteForwarder.getListener(this.owner).onComplete(this.task);
            }
        }
    }
}
