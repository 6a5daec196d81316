/*
 * Lets a thread block until a task reports success or failure: either callback counts down the
 * same one-count latch that await waits on.
 */
package app.tasks;

import java.util.concurrent.CountDownLatch;

final class BlockingListener implements SuccessAndFailureListener {
    private final CountDownLatch latch;

    BlockingListener() {
        this.latch = new CountDownLatch(1);
    }

    public final void await() throws InterruptedException {
        latch.await();
    }

    @Override
    public final void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public final void onSuccess(Object obj) {
        latch.countDown();
    }
}
