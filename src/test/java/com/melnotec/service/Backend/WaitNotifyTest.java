package com.melnotec.service.Backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback.run may notify signalThread before Control waits on it; the signal must not be lost. */
@RunWith(RobolectricTestRunner.class)
public class WaitNotifyTest {

    private static Thread waitIn(WaitNotify signal, CountDownLatch done) {
        Thread t = new Thread(() -> {
            signal.doWait();
            done.countDown();
        });
        t.start();
        return t;
    }

    private static void awaitWaiting(WaitNotify signal) throws InterruptedException {
        for (int i = 0; i < 500 && !signal.isWaiting(); i++) Thread.sleep(5);
        assertTrue(signal.isWaiting());
    }

    @Test(timeout = 5000)
    public void signalSentBeforeTheWaitIsRemembered() {
        WaitNotify signal = new WaitNotify();
        signal.doNotify();
        signal.doWait();                 // returns at once
        assertFalse(signal.isWaiting());
    }

    @Test(timeout = 5000)
    public void destroyReleasesAWaitingThreadAndLaterWaits() throws Exception {
        WaitNotify signal = new WaitNotify();
        CountDownLatch done = new CountDownLatch(1);
        waitIn(signal, done);
        awaitWaiting(signal);
        assertFalse(done.await(100, TimeUnit.MILLISECONDS));   // still blocked
        signal.destroy();
        assertTrue(done.await(2, TimeUnit.SECONDS));
        signal.doWait();                 // a destroyed signal never blocks
    }
}
