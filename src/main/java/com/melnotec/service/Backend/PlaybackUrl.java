/*
 * Streams a network audio URL through a native decoder handle into a streaming AudioTrack at 44100
 * Hz stereo 16-bit, on whatever thread runs run(). Other threads steer it through Control. Its
 * pause, end and resume commands may go through a TrackVolumeManager fade, which run() advances on
 * each pass and which reports back through onFinish. The volatile paused and ended flags and the
 * WaitNotify object are the shared state: run() blocks while paused and exits once ended. The byte
 * count of each frame also drives a next-cloud countdown and optional audio recognition, both
 * guarded by this object's lock.
 */
package com.melnotec.service.Backend;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.util.Log;

import com.melnotec.service.PlaybackService;

import recognition.AudioRecognizer;

import app.util.MediaRepository;

class PlaybackUrl implements Runnable, TrackVolumeManager.VolumeManagerListener {
    public long handle;
    private volatile boolean ended = false;
    private volatile boolean paused = true;
    private final AudioTrack track;
    private final WaitNotify signalControl = new WaitNotify();
    /**
     * Number of minBufferSize chunks that GetMinSize multiplies out; it is final, so it is set
     * once from the constructor's bufferTimer.
     */
    private final int MinBufferingSize;
    private int minBufferSize;
    private PresetReverb presetReverb;
    private PlaybackHandler playbackHandler;
    private final AudioRecognizer recognizer;
    private final Boolean mEnableTrackerVolume;
    private final TrackVolumeManager mVolumeManager;
    private boolean metaInfoRetrieved;
    private int bufferSize;
    private final int mStreamType;
    private int bufferTimer;
    private boolean mIsLookingForNextCloud;
    /**
     * Bytes still to be written before the next-cloud update fires; it only counts down while
     * mIsLookingForNextCloud is set.
     */
    private long mBytesToNextCloud;
    private boolean Recognize;

    PlaybackUrl(PlaybackHandler playbackHandler, String url, int buffertimer, int type, boolean enableTrackVolume, int audiosessionid) {
        mEnableTrackerVolume = enableTrackVolume;
        mVolumeManager = new TrackVolumeManager();
        mVolumeManager.setVolumeListener(this);
        mStreamType = type;
        bufferTimer = buffertimer;
        handle = NativeWrapper.openShoutcast(url, type);
        recognizer = new AudioRecognizer();
        bufferSize = 0;
        metaInfoRetrieved = false;
        this.playbackHandler = playbackHandler;
        // A floor of 9600 bytes applies whatever the device reports; the track buffer and the read
        // buffer in run() are both twice this size.
        minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize < 9600) {
            minBufferSize = 9600;
        }

        // Example: bufferTimer 2 with minBufferSize 9600 gives bt = 88200 / 9600 = 9, so
        // MinBufferingSize = ceil(9.1875) + 1 = 11 and GetMinSize returns 105600; a bt of 0 or 1
        // falls back to 2.
        int bt = bufferTimer * 44100 / minBufferSize;
        if (bt > 1) {
            MinBufferingSize = (int) Math.ceil((bufferTimer * 44100.0) / minBufferSize) + 1;
        } else {
            MinBufferingSize = 2;
        }

        track = new android.media.AudioTrack(
                AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 2,
                AudioTrack.MODE_STREAM, audiosessionid
        );
        // The reverb shares the track's session and is attached as an aux effect at full send
        // level, but it is only enabled here when the service's reverb flag is on; Control 8 and 9
        // change it later.
        presetReverb = new PresetReverb(1, audiosessionid);
        track.attachAuxEffect(presetReverb.getId());
        track.setAuxEffectSendLevel(1.0f);
        if (PlaybackService.mReverbState) {
            presetReverb.setPreset(PlaybackService.reverbPreset);
            presetReverb.setEnabled(PlaybackService.mReverbState);
        }
        // 44100 * 0.3 = 13230 frames, so the listener below fires about every 0.3 s of played
        // audio.
        track.setPositionNotificationPeriod((int) (44100 * 0.3f));
        track.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener() {
                    private int mTrackStart = 0;
                    private String Duration;
                    private final Bundle b = new Bundle();

                    public void onMarkerReached(AudioTrack track) {
                    }

                    public void onPeriodicNotification(AudioTrack track) {

                        try {
                            b.clear();
                            int TrackCurrentPos = track.getPlaybackHeadPosition();
                            // For stream type 1 the elapsed-time origin is reset to the current
                            // head when restartDuration is raised or on the first callback, and
                            // the total duration is parsed from the handler's string; a bad number
                            // throws and the catch below drops that tick.
                            if (playbackHandler.sr != null && mStreamType == 1 && (playbackHandler.restartDuration || Duration == null)) {
                                mTrackStart = track.getPlaybackHeadPosition();
                                playbackHandler.restartDuration = false;
                                long dur = Long.parseLong(playbackHandler.soundCloudDuration.trim());
                                Duration = MediaRepository.getInstance().dataCache.formatDuration(dur);
                            }

                            if (mStreamType == 1 && playbackHandler.sr != null) {
                                b.putString("streamduration", Duration);
                            }
                            // Seconds played since mTrackStart, floored: a head 66150 frames past
                            // the start reports 1.0.
                            b.putFloat("streamtime", (float) Math.floor((TrackCurrentPos - mTrackStart) / (44100f)));

                            // Message code 2 for stream type 0, 11 for any other type.
                            if (playbackHandler.sr != null)
                                playbackHandler.sr.sendMessage((mStreamType == 0 ? 2 : 11), b);

                        } catch (Exception ignored) {

                        }
                    }
                });
    }

    /**
     * Counts written bytes down from the value given to setBytesToNextCloud and fires
     * updateNextCloudImageAndData once, when the count reaches zero or below. It then stops
     * counting until the next set. Callers hold this object's lock.
     */
    private void checkAndUpdateCloudData(int bLength) {
        if (mIsLookingForNextCloud) {
            try {
                mBytesToNextCloud = mBytesToNextCloud - bLength;
                if (mBytesToNextCloud <= 0) {
                    mIsLookingForNextCloud = false;
                    playbackHandler.updateNextCloudImageAndData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a fade only when volume tracking is on and the event differs from the manager's
     * current one. A repeated event, or an end while the last event was a pause, skips the fade
     * and calls onFinish at once. Direction 0 fades in and 1 fades out; the fade completes when
     * run() calls update, which then calls onFinish with the same event.
     */
    private void startVolumeThread(int event, int Fade) {
        if (mEnableTrackerVolume) {
            int eve = mVolumeManager.getEvent();
            if (eve != event && (event != TrackVolumeManager.STATUS_ENDED || eve != TrackVolumeManager.STATUS_PAUSED)) {
                mVolumeManager.setTrack(track, Fade);
                mVolumeManager.setEvent(event);
            } else
                onFinish(event);
        } else {
            onFinish(event);
        }
    }

    /**
     * Returns at once after the stream has ended. Commands 1 and 2 are passed on as the PAUSED and
     * ENDED event values, which share those numbers.
     */
    public void Control(int command) {
        if (ended) return;
        switch (command) {
            case 0:
                paused = false;
                signalControl.doNotify();
                break;
            case 1:
                // A pause fades out only while audio is playing; otherwise it pauses directly.
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    startVolumeThread(command, 1);
                } else {
                    onFinish(TrackVolumeManager.STATUS_PAUSED);
                }
                break;
            case 2:
                // While still paused, the stream ends at once and no fade runs.
                if (paused) {
                    onFinish(TrackVolumeManager.STATUS_ENDED);
                } else {
                    startVolumeThread(command, 1);
                }
                break;
            // Commands 3 and 5 both stop without a fade; run() then releases the track on its way
            // out.
            case 3:
                onFinish(TrackVolumeManager.STATUS_STOPPED);
                break;
            // Resumes with a fade-in, wakes run() and restarts the track. The event value 4
            // matches no status that onFinish acts on, so the end of this fade only leaves the
            // volume at full.
            case 4:
                startVolumeThread(command, 0);
                paused = false;
                signalControl.doNotify();
                track.play();
                break;
            case 5:
                onFinish(TrackVolumeManager.STATUS_STOPPED);
                break;
            case 6:
                // Starts native recording to the path the service supplies; command 7 stops it.
                saveToDisk(playbackHandler.sr.GetSavePath());
                break;
            case 7:
                stopSaveToDisk();
                break;
            case 8:
                presetReverb.setEnabled(PlaybackService.mReverbState);
                break;
            case 9:
                presetReverb.setEnabled(PlaybackService.mReverbState);
                presetReverb.setPreset(PlaybackService.reverbPreset);
                break;
            // Pauses without any fade, unlike command 1.
            case 10:
                onFinish(TrackVolumeManager.STATUS_PAUSED);
                break;
        }
    }

    /**
     * Bytes of buffering wanted before playback: minBufferSize times MinBufferingSize.
     */
    public int GetMinSize() {
        return minBufferSize * MinBufferingSize;
    }

    /**
     * Frees the native handle and clears playbackHandler; handle keeps its old value. run() calls
     * this as its final step after its loop ends.
     */
    public void close() {

        if (handle != 0) {
            NativeWrapper.cleanupSoundFile(handle);
            NativeWrapper.freeHandle(handle);
        }
        playbackHandler = null;
    }

    /**
     * Receives fade results from TrackVolumeManager and direct calls from Control. PAUSED pauses
     * the track, and run() then blocks on its next pass. ENDED and STOPPED both set ended and wake
     * a blocked run() so its loop can exit, but only ENDED also detaches and releases the reverb
     * and stops the track here. Other values, STARTED included, change nothing.
     */
    public void onFinish(int status) {
        if (status == TrackVolumeManager.STATUS_PAUSED) {
            try {
                paused = true;
                track.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (status == TrackVolumeManager.STATUS_ENDED) {
            paused = false;
            ended = true;
            // Without this notify a paused run() would stay blocked in doWait and never see ended.
            if (signalControl.isWaiting()) signalControl.doNotify();
            if (handle != 0) {
                try {
                    if (track != null) track.attachAuxEffect(0);
                    if (presetReverb != null) {
                        presetReverb.release();
                        presetReverb = null;
                    }

                    if (track != null) {
                        try {
                            track.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bufferSize = 0;
        }

        if (status == TrackVolumeManager.STATUS_STOPPED) {
            paused = false;
            ended = true;
            if (signalControl.isWaiting()) signalControl.doNotify();
            bufferSize = 0;
        }
    }

    /**
     * Each pass reads up to one read buffer of decoded PCM from the native handle, writes it to
     * the track and starts playback once enough has been written. A negative read or an ENDED or
     * STOPPED status ends the loop. The track, the reverb and the native handle are then released
     * on this thread.
     */
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        final byte data[] = new byte[(minBufferSize * 2)];
        int length = 0;
        int MinSize = 0;
        // paused starts true, so Start lets the first pass read and write one frame before the
        // loop blocks until Control 0 or 4 wakes it.
        boolean Start = true;
        while (true) {
            if (paused && !Start) {
                signalControl.doWait();
            }

            if (ended) break;

            // Fades advance only here, so their timing depends on this loop running.
            if (mVolumeManager.isRunning()) mVolumeManager.update();
            if (handle != 0) {
                length = NativeWrapper.playURLFrame(handle, minBufferSize * 2, data);
            } else {
                Log.w(getClass().getName(), " handle = 0");
                length = -1;
            }

            // Runs once, on the first non-empty read while the native side reports
            // isShoutCasting() == 0, and passes the two native strings on as a broadcast and a
            // notification.
            if (length > 0 && !metaInfoRetrieved && NativeWrapper.isShoutCasting() == 0) {
                metaInfoRetrieved = true;
                String songtitle = NativeWrapper.GetShoutcastURL();
                String songartist = NativeWrapper.GetShoutcastTitle();

                try {
                    Intent intent = new Intent();
                    intent.setAction("com.melnotec.playurlradio");
                    intent.putExtra("songtitle", songtitle);
                    intent.putExtra("songartist", songartist);
                    playbackHandler.sr.getApplicationContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (NativeWrapper.isShoutCasting() == 0) {
                    playbackHandler.sr.CreateShoutCastNotification(songartist, songtitle);
                }
            }

            if (length > 0) {
                // bufferSize totals the bytes the track has accepted since start or since the last
                // end or stop reset.
                bufferSize += track.write(data, 0, length);
                synchronized (this) {
                    checkAndUpdateCloudData(length);
                    if (Recognize) recognizer.feedAudio(data, length);
                }
            }

            // Latches once at least one full track buffer (minBufferSize * 2 bytes) has been
            // written, e.g. 19200 bytes when minBufferSize is 9600; playback does not start before
            // that.
            if ((minBufferSize * 2) <= bufferSize && MinSize == 0) {
                MinSize = 1;
            }

            // reset next-cloud processing when the stream delivers no data
            if (NativeWrapper.isShoutCasting() == 1 && !playbackHandler.getProcessNextCloud() && length == 0) {
                Log.w(getClass().getName(), "too low buffer resetting ProcessNextCloud !! lenght = " + length);
                playbackHandler.resetProcessNextCloud();
            }

            // Starts playback with a fade-in (STATUS_STARTED, direction 0) whenever the track is
            // not playing and not paused.
            if (MinSize != 0 && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && !paused) {
                startVolumeThread(TrackVolumeManager.STATUS_STARTED, 0);
                track.play();
            }

            // A negative read ends the stream, and so does having no native handle.
            if (length < 0) {
                ended = true;
            }

            if (ended) break;

            Start = false;
        }

        // The loop only leaves through a break taken when ended is set, so the ended branches
        // below run on every normal exit.
        if (mVolumeManager != null) {
            mVolumeManager.setVolumeListener(null);
            mVolumeManager.destroy();
        }

        if (ended) {
            if (track != null) {
                track.attachAuxEffect(0);
                track.flush();
                try {
                    if (presetReverb != null) {
                        presetReverb.release();
                        presetReverb = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    track.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Clearing the notification period and the listener before release keeps the position
        // callback from touching a released track.
        if (track != null) {
            try {
                track.setPositionNotificationPeriod(0);
                track.setPlaybackPositionUpdateListener(null);
                track.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ended) this.close();
    }

    public void saveToDisk(String SavePath) {
        NativeWrapper.saveToDisk(handle, SavePath);
    }

    /**
     * Arms the next-cloud countdown under the same lock that run() holds while counting down.
     */
    void setBytesToNextCloud(long bytesToNextSoundCloud) {
        synchronized (this) {
            mBytesToNextCloud = bytesToNextSoundCloud;
            mIsLookingForNextCloud = true;
        }
    }

    /**
     * Enabling calls startRecognition on every call, even when recognition was already on;
     * disabling only stops run() feeding audio to the recognizer.
     */
    void setRecognize(boolean enable, int Tag) {
        synchronized (this) {
            if (enable != Recognize) {
                Recognize = enable;
            }
            if (Recognize) recognizer.startRecognition(playbackHandler.sr, Tag);
        }
    }

    public void stopSaveToDisk() {
        NativeWrapper.stopSaveToDisk(handle);
    }

    public void updateBufferTime(int t) {
        bufferTimer = t;
    }

}
