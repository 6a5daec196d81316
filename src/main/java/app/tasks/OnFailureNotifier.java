/*
 * Runnable queued by OnFailureForwarder that passes the task's exception to the forwarder's
 * failure listener while holding the forwarder's lock.
 */
package app.tasks;

final class OnFailureNotifier implements Runnable {

    final OnFailureForwarder owner;
    final Task task;

    OnFailureNotifier(OnFailureForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (OnFailureForwarder.getLock(owner)) {
            if (OnFailureForwarder.getListener(owner) != null) {
                OnFailureForwarder.getListener(owner).onFailure(task.getException());
            }
        }
    }
}
