/*
 * Streams audio decoded by NativeWrapper into an AudioTrack on its own thread, passing a second
 * native handle for the following track into each mix call. The constructor opens both handles,
 * reads the format, sizes the buffers and builds the track with an attached PresetReverb; run()
 * must then be started, because Control calls signalThread.doWait() while initMode is still true
 * and run() calls doNotify on it once it begins. Control codes act on the track directly or
 * through TrackVolumeManager, and onFinish carries out pause and stop events. When the loop ends,
 * run() frees the track, the reverb and both handles under handleLock, then reports completion to
 * playbackHandler.onEvent or an error as message 5.
 */
package com.melnotec.service.Backend;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.PresetReverb;

import com.melnotec.service.PlaybackService;

import recognition.AudioRecognizer;

import app.util.LiquidApplication;

class Playback implements Runnable, TrackVolumeManager.VolumeManagerListener {
    /**
     * Native handle of the current file; 0 means the file did not open, and run() sets it back to
     * 0 after freeing it.
     */
    public long handle;
    /**
     * Swapped only under mOpenHandleThreadLock, the same lock run() holds around mix, so mix never
     * gets a handle that is being replaced.
     */
    long nextHandle;
    private final WaitNotify signalCleanupDone = new WaitNotify();
    private final WaitNotify signalControl = new WaitNotify();
    private final WaitNotify signalThread;
    private AudioTrack track = null;
    private boolean paused = true;
    private boolean ended = false;
    private boolean closing = false;
    /**
     * Stays true until run() starts; until then every Control code except 8 and 9 first calls
     * signalThread.doWait().
     */
    private boolean initMode = true;
    private byte[] buffer = null;
    private AudioFormat audioInfo;
    private final PlaybackHandler playbackHandler;
    private boolean completed;
    private int minBufferSize;
    private String filename_next;
    private boolean error;
    private final Object mOpenHandleThreadLock;
    /**
     * Serialises the time and seek queries with the end-of-run cleanup that frees handle.
     */
    private final Object handleLock = new Object();
    private final TrackVolumeManager mVolumeManager;
    private final Boolean mEnableTrackerVolume;
    private final AudioRecognizer recognizer;
    private boolean Recognize;
    private PresetReverb presetReverb;

    /**
     * getAudioFormat is called after the current file is opened and before the next one is, and
     * updateDuration is called even when handle is 0.
     */
    Playback(final PlaybackHandler playbackHandler, String filename, String nextTrack, int clipStart, int nextClipStart, WaitNotify signalThread, boolean enableTrackerVolume, Object openHandleThreadLock, int sessionId) {
        mOpenHandleThreadLock = openHandleThreadLock;
        mEnableTrackerVolume = enableTrackerVolume;
        mVolumeManager = new TrackVolumeManager();
        mVolumeManager.setVolumeListener(this);
        this.filename_next = nextTrack;
        this.recognizer = new AudioRecognizer();
        this.signalThread = signalThread;
        this.handle = NativeWrapper.initSoundFile(filename, clipStart);
        this.audioInfo = NativeWrapper.getAudioFormat();
        this.nextHandle = NativeWrapper.initSoundFile(filename_next, nextClipStart);
        this.playbackHandler = playbackHandler;
        playbackHandler.updateDuration();
        this.error = false;
        if (this.handle != 0) {
            this.completed = false;
            this.minBufferSize = AudioTrack.getMinBufferSize(audioInfo.getSampleRate(),
                    audioInfo.getChannelConfig(), audioInfo.getEncoding());

            // Negative error codes from getMinBufferSize are logged with the format values, and
            // the check below also rejects them because they are not positive.
            if (this.minBufferSize == AudioTrack.ERROR_BAD_VALUE || this.minBufferSize == AudioTrack.ERROR) {
                error = true;
                LiquidApplication.logShareImage(this.getClass().getName() + " AudioTrack.getMinBufferSize error " + minBufferSize);
                LiquidApplication.logShareImage(this.getClass().getName() + " passed AudioTrack Parameters :");
                LiquidApplication.logShareImage(this.getClass().getName() + " sample rate = " + audioInfo.getSampleRate());
                LiquidApplication.logShareImage(this.getClass().getName() + " Channel Config = " + audioInfo.getChannelConfig());
                LiquidApplication.logShareImage(this.getClass().getName() + " Encoding = " + audioInfo.getEncoding());
            }
            // Raises a small positive size to a 9600-byte floor, e.g. 3528 becomes 9600. The error
            // codes are negative, so they skip this step.
            if (this.minBufferSize < 9600 && this.minBufferSize > 0) {
                this.minBufferSize = 9600;
            }
            // On a bad format or size, track stays null and the instance is marked ended and
            // completed. run() then breaks out of its loop at once, cleans up and sends message 5
            // because error is set.
            if (audioInfo.getSampleRate() <= 0 || audioInfo.getChannels() <= 0 || audioInfo.getEncoding() <= 0 || ended || minBufferSize <= 0) {
                error = true;
                ended = true;
                completed = true;
            } else {
                // The track buffer is 4 times the minimum, which matches the byte count run() asks
                // mix for, while buffer is 16 times larger. For example, 9600 gives a 38400-byte
                // track buffer, 38400-byte mix requests and a 153600-byte buffer.
                track = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        audioInfo.getSampleRate(),
                        audioInfo.getChannelConfig(),
                        audioInfo.getEncoding(),
                        minBufferSize * 4,
                        AudioTrack.MODE_STREAM,
                        sessionId);
                // The reverb is an auxiliary effect attached by id with full send level. A preset
                // is set and the effect enabled only if the service's reverb state is on.
                presetReverb = new PresetReverb(1, 0);
                track.attachAuxEffect(presetReverb.getId());
                track.setAuxEffectSendLevel(1.0f);
                if (PlaybackService.mReverbState) {
                    presetReverb.setPreset(PlaybackService.reverbPreset);
                    presetReverb.setEnabled(PlaybackService.mReverbState);
                }
                this.buffer = new byte[minBufferSize * 16];
            }
        }
    }

    /**
     * With tracker volume enabled, hands the track to the manager for this event unless the
     * manager already has the same event, event 2 arrives while it holds event 1, or native mixing
     * has started. In those cases, and when tracker volume is off, onFinish applies the event at
     * once.
     */
    private void startVolumeThread(int event, int volume) {
        if (mEnableTrackerVolume) {
            int volumeEvent = mVolumeManager.getEvent();

            if (volumeEvent != event && !(event == 2 && volumeEvent == 1) && !NativeWrapper.isMixStarted()) {
                mVolumeManager.setTrack(track, volume);
                mVolumeManager.setEvent(event);
            } else {
                onFinish(event);
            }
        } else {
            onFinish(event);
        }
    }

    /**
     * Does nothing once ended is set.
     */
    @SuppressLint("SwitchIntDef")
    public void Control(int i) {

        if (ended)
            return;

        switch (i) {
            // Starts volume event 0 only if the track is not already playing, then plays and wakes
            // the loop if it is waiting on signalControl.
            case 0:
                if (this.initMode)
                    this.signalThread.doWait();

                paused = false;
                if (this.track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    startVolumeThread(0, 0);
                }
                this.track.play();
                LiquidApplication.logEvent("PlayType", "type", "local Path");
                signalControl.doNotify();
                break;
            // Event 1 ends in onFinish pausing the track and setting paused.
            case 1:
                if (this.initMode) {
                    this.signalThread.doWait();
                }
                startVolumeThread(1, 1);
                break;
            // Wakes a paused loop before event 2, whose onFinish sets ended, flushes and stops the
            // track.
            case 2:
                if (this.initMode) {
                    this.signalThread.doWait();
                }
                if (paused) {
                    paused = false;
                    signalControl.doNotify();
                }
                startVolumeThread(2, 1);
                break;
            // When paused, wakes the loop and plays the track but leaves paused set; event 3 then
            // stops playback.
            case 3:
                if (this.initMode) {
                    this.signalThread.doWait();
                }
                if (paused && this.track != null) {
                    signalControl.doNotify();
                    this.track.play();
                }
                startVolumeThread(3, 1);
                break;
            // Ends playback without the volume manager. paused is cleared and the loop woken so
            // that it can see ended and leave.
            case 5:
                if (this.initMode)
                    this.signalThread.doWait();

                if (paused) {
                    paused = false;
                    signalControl.doNotify();
                }
                ended = true;
                if (handle != 0 && track != null) {
                    try {
                        this.track.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // onFinish has no branch for event 4, so when it runs at once only the play below
            // takes effect.
            case 4:
                if (this.initMode) {
                    this.signalThread.doWait();
                }
                startVolumeThread(4, 0);
                paused = false;
                signalControl.doNotify();
                if (this.track != null) {
                    this.track.play();
                }
                break;
            // Pauses at once through the event-1 path, with no volume change.
            case 10:
                if (this.initMode)
                    this.signalThread.doWait();
                onFinish(1);
                break;

            // Codes 8 and 9 reapply the service's static reverb settings to this track's effect,
            // ignoring any exception.
            case 8:
                try {
                    if (presetReverb != null) {
                        presetReverb.setEnabled(PlaybackService.mReverbState);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 9:
                try {
                    if (presetReverb != null) {
                        presetReverb.setEnabled(PlaybackService.mReverbState);
                        presetReverb.setPreset(PlaybackService.reverbPreset);
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Returns 0 once run() has freed the handle; otherwise it asks the native side for the
     * position of the current file.
     */
    long GetCurrentTime() {
        synchronized (handleLock) {
            if (closing) {
                this.signalCleanupDone.doWait();
            }
            if (this.handle == 0) {
                return 0;
            }
            return NativeWrapper.GetCurrentTime(this.handle);
        }
    }

    long GetLengthTime() {
        synchronized (handleLock) {
            if (closing) {
                this.signalCleanupDone.doWait();
            }
            if (this.handle == 0) {
                return 0;
            }
            return NativeWrapper.GetLengthTime(this.handle);
        }
    }

    /**
     * Clears the field under the lock and frees the old handle outside it, so mix can never see a
     * freed handle.
     */
    private void freeNextHandle() {
        long oldNextHandle;
        synchronized (mOpenHandleThreadLock) {
            oldNextHandle = this.nextHandle;
            this.nextHandle = 0;
        }
        if (oldNextHandle != 0) {
            NativeWrapper.cleanupSoundFile(oldNextHandle);
            NativeWrapper.freeHandle(oldNextHandle);
        }
    }

    void SeekToTime(long l) {
        synchronized (handleLock) {
            if (closing) {
                this.signalCleanupDone.doWait();
            }
            if (this.handle == 0) {
                return;
            }
            NativeWrapper.SeekToTime(this.handle, l);
        }
    }

    /**
     * Opens the new file before taking the lock, so the lock is held only for the swap, and then
     * frees the replaced handle.
     */
    void UpdateNextHandle(String nextTrack, int clipStart) {
        long nextHandle = NativeWrapper.initSoundFile(nextTrack, clipStart);
        long oldNextHandle;
        synchronized (mOpenHandleThreadLock) {
            oldNextHandle = this.nextHandle;
            this.nextHandle = nextHandle;
        }

        this.filename_next = nextTrack;
        if (oldNextHandle != 0) {
            NativeWrapper.cleanupSoundFile(oldNextHandle);
            NativeWrapper.freeHandle(oldNextHandle);
        }
    }

    /**
     * Event 1 pauses; events 2 and 3 set ended and stop the track, detach and release the reverb.
     * Event 2 also flushes first, and event 3 clears paused.
     */
    @Override
    public void onFinish(int event) {
        if (event == 1) {
            try {
                paused = true;
                track.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (event == 2) {
            ended = true;
            if (handle != 0 && track != null) {
                try {
                    track.flush();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    track.stop();
                    if (presetReverb != null) {
                        track.attachAuxEffect(0);
                        presetReverb.release();
                        presetReverb = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (event == 3) {
            paused = false;
            ended = true;
            if (handle != 0 && track != null) {
                try {
                    track.attachAuxEffect(0);
                    track.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (presetReverb != null) {
                        presetReverb.release();
                        presetReverb = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            // -19 is Android's urgent-audio thread priority.
            android.os.Process.setThreadPriority(-19);
            // Starting at 1 lets the first pass mix even though paused starts true.
            int len = 1;
            if (handle != 0) {
                this.signalThread.doNotify();
                initMode = false;
                do {
                    // Waits only when paused and the last pass wrote nothing. After a write, len
                    // is reset to 0, so a paused loop blocks on the next pass.
                    if (paused && len == 0) {
                        signalControl.doWait();
                    }
                    if (ended) {
                        break;
                    }

                    if (this.handle != 0) {
                        synchronized (mOpenHandleThreadLock) {
                            // Asks mix for minBufferSize * 4 bytes into buffer, passing both
                            // handles.
                            len = NativeWrapper.mix(this.handle, this.nextHandle, this.minBufferSize * 4, buffer);
                        }
                    } else len = -1;

                    if (mVolumeManager.isRunning()) {
                        mVolumeManager.update();
                    }

                    // A positive length is written and, if recognition is on, passed to the
                    // recognizer. -777777 keeps the loop going without writing. 0 or any other
                    // negative value ends playback as completed.
                    if (len > 0) {
                        this.track.write(buffer, 0, len);
                        if (Recognize)
                            synchronized (this) {
                                recognizer.process(buffer, len);
                            }
                        len = 0;
                    } else if (len != -777777) {
                        this.ended = true;
                        completed = true;
                    }
                } while (!ended);

                // Releases the track and reverb and frees both handles before completion is
                // reported.
                synchronized (handleLock) {
                    closing = true;
                    if (track != null) {
                        //noinspection CatchMayIgnoreException
                        try {
                            track.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (track != null) {
                        //noinspection CatchMayIgnoreException
                        try {
                            track.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (presetReverb != null) {
                        try {
                            presetReverb.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        presetReverb = null;
                    }
                    if (this.handle != 0) {
                        NativeWrapper.cleanupSoundFile(this.handle);
                        NativeWrapper.freeHandle(this.handle);
                        this.handle = 0;
                    }

                    freeNextHandle();
                    buffer = null;
                    audioInfo = null;
                    closing = false;
                    // Wakes any time or seek query waiting for cleanup to finish.
                    if (signalCleanupDone.isWaiting()) {
                        signalCleanupDone.doNotify();
                    }
                }
                // A normal end reports completion; an error end releases any waiter on
                // signalThread and sends message 5 instead.
                if (completed && !error) {
                    playbackHandler.onEvent();
                }
                if (error) {
                    this.signalThread.doNotify();
                    playbackHandler.sr.sendMessage(5, null);
                }
            } else {
                this.initMode = false;
                this.signalThread.doNotify();
                freeNextHandle();
                playbackHandler.sr.sendMessage(5, null);
            }
        } catch (Exception ex) {
            LiquidApplication.logShareImage(this.getClass().getName() + " Exception when playback was called " + ex.getMessage());

            if (signalThread != null && signalThread.isWaiting()) {
                signalThread.doNotify();
            }
            ex.printStackTrace();
        }

        // Detaches the listener before destroying the manager, whatever way the thread ended.
        if (mVolumeManager != null) {
            mVolumeManager.setVolumeListener(null);
            mVolumeManager.destroy();
        }
    }

    /**
     * Locks on this, like the recognizer call in run(). recognizer.start is called on every call
     * while recognition is on, even if it was already on.
     */
    void setRecognize(boolean recognize, int id) {
        synchronized (this) {
            if (recognize != Recognize)
                this.Recognize = recognize;
            if (Recognize)
                recognizer.start(playbackHandler.sr, id);
        }
    }

}
