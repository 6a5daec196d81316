package com.melnotec.service.Backend;

/**
 * Wait/notify on a MonitorObject. A signal sent while nobody waits is remembered, so the next
 * doWait returns at once; a signal sent while threads wait releases all of them. After destroy,
 * every waiting thread is released and later waits return at once.
 */
public class WaitNotify {

    private final MonitorObject myMonitorObject = new MonitorObject();
    private boolean wasSignalled = false;
    private boolean destroyed = false;
    // Threads blocked in doWait, and the round they wait for; doNotify ends the round.
    private int waiting = 0;
    private long round = 0;

    public void doWait() {
        synchronized (myMonitorObject) {
            if (wasSignalled || destroyed) {
                wasSignalled = false;
                return;
            }
            long myRound = round;
            boolean interrupted = false;
            waiting++;
            while (myRound == round && !destroyed) {
                try {
                    myMonitorObject.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }

    public void doNotify() {
        synchronized (myMonitorObject) {
            if (waiting > 0) {
                // The released threads no longer count as waiting, even before they run again.
                waiting = 0;
                round++;
                myMonitorObject.notifyAll();
            } else {
                wasSignalled = true;
            }
        }
    }

    public boolean isWaiting() {
        synchronized (myMonitorObject) {
            return waiting > 0;
        }
    }

    public void destroy() {
        synchronized (myMonitorObject) {
            destroyed = true;
            waiting = 0;
            myMonitorObject.notifyAll();
        }
    }
}
