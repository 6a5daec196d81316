/*
 * Runnable queued by OnSuccessForwarder that reads the task's result and hands it to the
 * forwarder's success listener under the forwarder's lock.
 */
package app.tasks;

final class OnSuccessNotifier implements Runnable {
    final OnSuccessForwarder owner;
    final Task task;

    OnSuccessNotifier(OnSuccessForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (OnSuccessForwarder.getLock(owner)) {
            if (OnSuccessForwarder.getListener(owner) != null) {
                OnSuccessForwarder.getListener(owner).onSuccess(task.getResult());
            }
        }
    }
}
