/*
 * Feeds a native stream handle through NativeWrapper.ProcessURLFeed every 10 ms until it is
 * stopped, or until 30 seconds pass with no data before the first successful feed. Control, called
 * from another thread, sets the volatile paused and ended flags and notifies signalControl to wake
 * a paused loop. On timeout, the PlaybackService, if it is still reachable through the weak
 * reference, is force-stopped and sent message 9.
 */
package com.melnotec.service.Backend;

import android.annotation.SuppressLint;

import com.melnotec.service.PlaybackService;

import java.lang.ref.WeakReference;

@SuppressWarnings("FieldCanBeLocal")
public class BufferStream implements Runnable{
    private final int length;
    private final WeakReference<PlaybackService> mCtx;
    private final long handle;
    private final WaitNotify signalControl = new WaitNotify();
    private long tryTimer;
    private final long maxTryTimeout = 30000;
    private volatile boolean ended = false;
    private volatile boolean paused = false;
    private final int mUrlType;

    BufferStream(long h, int l, PlaybackService c, int type){
        length = l;
        mCtx = new WeakReference<>(c);
        mUrlType = type;
        handle = h;
    }

    @SuppressLint("SwitchIntDef")
    public void Control(int command){
        // Once ended is set, every later command is ignored; values other than 0 to 3 fall through
        // the switch and change nothing.
        if(ended) return;
        switch(command){
            // resume
            case 0:
                paused = false;
                if(signalControl.isWaiting()){
                    signalControl.doNotify();
                }
                break;

            // pause
            case 1:
                paused = true;
                break;

            // stop
            case 2:
                // Unlike case 3, this does not notify a thread already waiting in doWait.
                paused = false;
                ended = true;
                break;

            // stop and wake the waiting thread
            case 3:
                paused = false;
                ended = true;
                if(signalControl.isWaiting()){
                    signalControl.doNotify();
                }
                break;
        }
    }


    @Override
    public void run() {
        boolean start = false;
        // Both flags keep any pause or stop sent before the thread starts.
        long c = System.currentTimeMillis();
        do{
            if(paused){
                long w = System.currentTimeMillis();
                signalControl.doWait();
                // Pause time is added to the start mark so that it does not count toward the
                // timeout: started at 1000 and paused from 2000 to 7000, c becomes 6000, so at
                // 8000 tryTimer is 2000.
                c += System.currentTimeMillis() - w;
            }
            if(ended) break;
            if(handle != 0){
                if(NativeWrapper.ProcessURLFeed(handle, length, mUrlType) > 0){
                    // After the first feed that returns data, tryTimer stays 0, so from then on
                    // only ended ends the loop.
                    start = true;
                    tryTimer = 0;
                }else{
                    if(!start){
                        tryTimer = (System.currentTimeMillis() - c);
                    }
                }
            }else{
                // A zero handle forces the timeout path after a single 10 ms sleep.
                tryTimer = maxTryTimeout + 1;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while(!ended && tryTimer < maxTryTimeout);

        //abort when no data arrived within the timeout

        if(tryTimer >= maxTryTimeout){
            PlaybackService tempCore = mCtx.get();
            if(tempCore != null){
                tempCore.ForceStop();
                tempCore.sendMessage(9, null);
            }
        }
    }
}
