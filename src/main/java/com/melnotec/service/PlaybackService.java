/*
 * Runs the app's background audio player as a bound Android service. Its binder stub is the
 * control surface for clients: choosing a list, play, pause and skip, streams, equalizer and
 * effect settings, recording, recognition and native audio analysis. Commands become numbered
 * events for a shared PlaybackHandler, and a shared SongsManager supplies paths, lengths and
 * titles; both are created on the first onStartCommand and released in onDestroy. Readers that
 * check doWait block while a list rebuild runs between LockWait(true) and LockWait(false). Status,
 * type, shuffle, repeat and the last played item are persisted through MediaRepository and
 * restored at start, and notification, widgets, broadcasts and an optional Messenger are refreshed
 * after changes.
 */
package com.melnotec.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.melnotec.MediaControlReceiver;
import com.melnotec.R;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.service.Backend.NativeWrapper;
import com.melnotec.service.Backend.PlaybackHandler;
import com.melnotec.service.Backend.WaitNotify;
import com.melnotec.service.sleepmanager.SleepManager;

import h6.MediaScannerReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recognition.FingerprintResult;
import recognition.RecognitionListener;

import app.util.InstallSource;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import app.icons.ChevronCircleIcon;
import app.icons.CircleIcon;
import app.icons.IconPainter2;
import app.icons.LargeShapeIcon;
import app.icons.VectorIconBase;

/**
 * Abstract, so a subclass must supply updateWidgets, which is called after nearly every state
 * change. The service listens for next-song events from the PlaybackHandler, audio focus changes
 * from AudioManager and callbacks from the recognizer, and routes each of them into the same stub
 * methods that clients call.
 */
public abstract class PlaybackService extends Service implements PlaybackHandler.OnNextSongEventListener, AudioManager.OnAudioFocusChangeListener, RecognitionListener {

    /**
     * Static, so every instance shares them. They hold the current stream's station name and
     * picture URL, are set by playURLStream and updateStreamData, and are read back by
     * getStreamStationName and getStationPic.
     */
    private static String mStationName;
    private static String mStationPic;
    /**
     * Restored from the saved "lasttype" option in onCreate. PlayFile and PlayFilePath set it to 0
     * and playURLStream sets it to 1, and stop() and the pause and resume notifications branch on
     * it.
     */
    protected int mp_playbackType = 0;
    /**
     * Starts at 2 so a fresh service reports stopped. Play paths set it to 0, AP_pause sets it to
     * 1, and the stop paths set it to 2.
     */
    public int mp_status = 2;
    /**
     * Shuffle and Repeat are passed into every SongsManager next and previous computation.
     * onStartCommand restores them from the saved options, and setShuffle and setRepeat persist
     * them.
     */
    private boolean Shuffle = false;
    private boolean Repeat = false;
    /**
     * Cached metadata of the current track. It is refreshed whenever the track changes and reused
     * by AP_pause and AP_resume, so pausing does not query SongsManager again.
     */
    private String song_artist = "";
    private String song_title = "";

    protected Bitmap ResBitmap;

    /**
     * Notification action icons. generateBitmaps renders them once in onCreate, tinted with
     * notificationTextColor.
     */
    protected Bitmap playBitmap=null;
    protected Bitmap pauseBitmap=null;
    protected Bitmap forwardBitmap=null;
    protected Bitmap rewindBitmap=null;

    public NotificationManager nm;
    public Notification notif;

    private SleepManager sl;
    /**
     * Holds the intent returned by scheduleSleep so that activateSleep can cancel exactly that
     * schedule before it replaces or clears it.
     */
    private PendingIntent sleepPendingIntent;

    private Boolean activateSleepMode = false;
    /**
     * Sleep delay in seconds; the default 60 * 60 equals 3600, one hour. Changing it through
     * setSleepTimer reschedules only if sleep mode is already active.
     */
    private int sleepTime = 60 * 60;
    /**
     * Set to this in onCreate and used as the Context for every MediaRepository option call, so
     * the Get... option helpers must not run before onCreate has assigned it.
     */
    private PlaybackService srv = null;
    /**
     * While true, list readers call audioListControl.doWait() and block until LockWait(false)
     * clears it and calls doNotify.
     */
    private boolean doWait = false;

    /**
     * Public static reverb state shared with other classes. setReverbPreset sets it to true and
     * setEqualizerState overwrites it, before each of them posts its event to the handler.
     */
    public static boolean mReverbState = false;
    public static short reverbPreset = 0;

    /**
     * Static and null until the first onStartCommand, which is why most callers check for null
     * before posting events.
     */
    private static PlaybackHandler playback_handler = null;
    protected CreateNotification ni;

    /**
     * Seven equalizer band values, indices 0 to 6. onCreate loads them from "EqPrefs" and
     * setEqValues replaces them; getBandValue reads them back with eqScaling and eqDelta applied.
     */
    private static final int[] eqBandsValue = new int[7];
    private static boolean eqEnabled = false;
    private static int eqDelta = 0;
    private static int eqScaling = 0;

    private String streamTitle ="";
    private String streamUrl="";

    /**
     * Becomes true on the first SetSavePath and never reverts. saveToDisk and stopsaveToDisk do
     * nothing until it is true.
     */
    private boolean pathIsSet=false;
    public boolean mIsSavingToDisk=false;

    /**
     * Marks a pause caused by audio focus loss, so that only such a pause is undone when focus
     * comes back and a pause the user made is left alone.
     */
    private boolean should_awake = false;
    /**
     * Makes onPostBound run its setup once per service life; onCreate and onDestroy reset it.
     */
    private boolean postBinding=false;

    /**
     * Stream kind chosen by the caller. 0 takes the radio branch of playURLStream and any other
     * value takes the cloud branch; the media-button receiver refreshes it from "laststreamtype"
     * before it restarts a stream.
     */
    private int mUrlType;
    protected int notificationTextColor;

    private static String mUrlStream=null;
    private static SongsManager songsManager = null;

    /**
     * Static and true until onPostBound loads the saved "enableVolumeFade" option. The
     * PlaybackHandler constructor receives this value when onStartCommand creates the handler.
     */
    private static boolean mEnableVolumeTracking = true;
    /**
     * Read in onStartCommand: while it is false and the startup notification has been posted, each
     * start reposts and refills that notification.
     */
    static boolean mForegroundState = false;
    /**
     * True while recognition is running. setRecognizer returns early when asked for the state it
     * is already in.
     */
    private boolean mIsFastRecognizer = false;
    private static boolean showAllAudio = false;
    private SharedPreferences OptionSharedPreferences;
    private SharedPreferences EqSharedPreferences;

    private ComponentName mComponentName;
    private RemoteControlReceiver mRemoteControlReceiver = null;
    private headPlugReceiver mHeadPhoneReceiver;

    /**
     * Guards the media-button and headset receivers. They are registered only after focus is
     * granted, and this flag stops a second onStartCommand from registering them again.
     */
    private boolean mAudioFocusGranted = false;
    private MediaScannerReceiver mScannerReceiver = new MediaScannerReceiver();
    /**
     * False until the first onStartCommand has built SongsManager, the handler and the receivers.
     * That setup runs only while this is false.
     */
    private boolean mRunning;
    private WaitNotify audioListControl;

    private int byteRecognitionType=0;
    /**
     * Client Messenger taken from the "MESSENGER" extra of a start intent. sendMessage does
     * nothing while it is null, and UnregisterActivity sets it back to null.
     */
    private Messenger messageHandler;
    /**
     * FIFO buffer length in seconds, default 1. SetFifoTime pushes it to native code and to the
     * handler.
     */
    private int mTimeInSec=1;
    private String savePath;
    /**
     * Stays 0 unless onCreate runs on Lollipop or newer and obtains an id from AudioManager.
     */
    private int internalSessionID = 0;

    /**
     * Set once onCreate has posted the startup notification. onStartCommand only reposts that
     * notification when this is set.
     */
    static boolean mIsNotified = false;
    private boolean mMixable=false;

    /**
     * Registered on "com.melnotec.finish" during the first onStartCommand, and unregistered and
     * set to null in onDestroy.
     */
    private BroadcastReceiver FinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // On the "com.melnotec.finish" broadcast, playback is stopped before the
                // service stops itself.
                myPlaybackServiceStub.stop();
                stopService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binder returned by onBind. Remote clients call it, and the service also calls it directly
     * from its receivers, onEvent, onStartCommand and the recognition callbacks, so its methods
     * work both across processes and in process.
     */
    protected IPlaybackService.Stub myPlaybackServiceStub = new IPlaybackService.Stub() {

        @Override
        public void SetFifoTime(int seconds) {
            LiquidApplication.logShareImage(getClass().getName()+" SetFifoTime"+ seconds);
            mTimeInSec = seconds;
            LiquidApplication.logShareImage(getClass().getName()+" calling set  FIFO size");
            NativeWrapper.setFifoSize(mTimeInSec);
            LiquidApplication.logShareImage(getClass().getName()+" updateBufferTime");
            if (playback_handler != null)
                playback_handler.updateBufferTime(mTimeInSec);
        }

        @Override
        public int GetFifoTime(int input) {
            return mTimeInSec; // value returned in seconds
        }

        @Override
        @SuppressLint("ApplySharedPref")
        public void enableAllAudio(boolean value) {
            // Returning early when nothing changed avoids rewriting preferences and rebuilding the
            // song list.
            if (showAllAudio == value)
                return;
            String val = (value) ? "on" : "off"; //for stats
            showAllAudio = value;
            LiquidApplication.logEvent("SoundProperties","AllAudio",val);
            SharedPreferences.Editor editor = OptionSharedPreferences.edit();
            editor.putBoolean("allAudio", showAllAudio);
            // commit() writes synchronously, which the ApplySharedPref suppression allows, so the
            // flag is on disk before the list rebuild below.
            editor.commit();
            // Rebuilds the whole list sorted by date added, so the new filter from
            // isMusicSelection takes effect at once.
            songsManager.setAllMediaList(MediaStore.Audio.Media.DATE_ADDED);
        }

        @Override
        public boolean isAllAudiosEnabled() {
            return showAllAudio;
        }

        @Override
        public boolean isSavingToDisk() { return mIsSavingToDisk; }

        @Override
        public void SetSavePath(String path) {
            // Must come before saveToDisk or stopsaveToDisk. Those methods check pathIsSet, and
            // GetSavePath later exposes this path.
            savePath = path;
            pathIsSet = true;
        }

        @Override
        public void saveToDisk() {
            // Without a saved path the request is dropped quietly and mIsSavingToDisk stays false.
            if(pathIsSet) {
                playback_handler.SetEvent(10,null,null);
                mIsSavingToDisk = true;
                LiquidApplication.logEventSafe("UI","UiEvent","saveToDisk");
            }
        }

        @Override
        public void stopsaveToDisk() {
            if(pathIsSet) {
                playback_handler.SetEvent(11,null,null);
            }
        }

        @Override
        public int getAudioPlayListSize() {
            // Blocks while a list rebuild is running, then returns 0 if onStartCommand has not yet
            // created the manager.
            if (doWait) {
                audioListControl.doWait();
            }
            if(songsManager == null)
                return 0;
            return songsManager.getSize();
        }

        @Override
        public synchronized String getCurPlayedSongID() {
            // Passes the current mp_status through to the manager. It returns null before
            // onStartCommand has created the manager.
            if (doWait) {
                audioListControl.doWait();
            }
            if (songsManager == null)
                return null;
            return songsManager.getCurPlayedSongID(mp_status);
        }

        @Override
        public String getCurSongPath() {
            // Unlike the nearby getters, this one requires songsManager to exist already.
            if (doWait) {
                audioListControl.doWait();
            }
            return songsManager.getCurrentFilePath();
        }

        @Override
        public String getCurrentAlbumID() {
            if (doWait) {
                audioListControl.doWait();
            }
            if(songsManager == null)
                return null;
            return songsManager.getCurrentAlbumID();
        }

        @Override
        public String getCurrentSongTitle() {
            if (doWait) {
                audioListControl.doWait();
            }
            if(songsManager == null)
                return null;
            return songsManager.getCurrentSongTitle();
        }

        @Override
        public String getCurrentSongArtist() {
            if (doWait) {
                audioListControl.doWait();
            }
            if(songsManager == null)
                return null;
            return songsManager.getCurrentSongArtist();
        }

        @Override
        public String getCurrentSongAlbum() {
            if (doWait) {
                audioListControl.doWait();
            }
            if(songsManager == null)
                return null;
            return songsManager.getCurrentSongAlbum();
        }

        @Override
        public boolean playAudioPath(String filePath) {
            if (doWait) {
                audioListControl.doWait();
            }
            // Plays the path, saves "lasttype" 0 so the next start comes back in local-file mode,
            // then sends flag 4 to the client, the same flag UpdateRecentList sends. It returns
            // true whatever happened.
            PlayFilePath(filePath);
            MediaRepository.getInstance().setLongOption(srv, "lasttype", 0);
            sendMessage(4,null);
            return true;
        }

        @Override
        public int getAudioSessionId(){
            return getSessionID();
        }

        @Override
        public boolean setMix() {
            // Mix mode and shuffle exclude each other: turning mix on first switches shuffle off
            // through setShuffle(false). If no mixable list is available, the flag is cleared and
            // false is returned.
            if(songsManager.isMixableListAvailable()) {
                mMixable = true;
                setShuffle(false);
                songsManager.setMixList();
                return true;
            }
            else {
                mMixable = false;
                return false;
            }
        }

        @Override
        public void unsetMix(){
            // Does nothing unless setMix succeeded, so the manager's mix list is undone only once.
            if(!mMixable)
                return;
            mMixable = false;
            songsManager.unsetMixList();
        }

        @Override
        public boolean isMixable(){
            return mMixable;
        }

        @Override
        public boolean playAudioFile() {
            // If the list is not valid, false is returned without waiting. Otherwise the call
            // waits out any rebuild, starts the current item, saves local-file mode and records
            // the track in the recent list.
            if (songsManager.isValid()) {
                if (doWait) {
                    audioListControl.doWait();
                }
                PlayFile();
                MediaRepository.getInstance().setLongOption(srv, "lasttype", 0);
                UpdateRecentSongsList();

                return true;
            } else
                return false;
        }

        // Shared by skipBack and skipForward. It needs a valid list with a current position of at
        // least 0. From stopped it starts the current item; from playing or paused it moves one
        // track, forces the status to playing and refreshes handler, saved id, notification,
        // widgets and the recent list.
        private void skipDirect(boolean next) throws RemoteException {
            if (doWait) {
                audioListControl.doWait();
            }
            if (songsManager.isValid() && songsManager.getCurrPos() >= 0) {
                // When stopped, a skip key starts the current item through playAudioFile instead
                // of moving the position.
                if (mp_status == 2) {
                    playAudioFile();
                } else {
                    if(next)
                        songsManager.UpdateNextSong(Repeat, Shuffle);
                    else
                        songsManager.UpdatePrevSong(Repeat, Shuffle);
                    // Set to playing even when it was paused, because the handler receives a new
                    // track to start.
                    mp_status = 0;
                    // Index 0 holds the new current track and index 1 the one after it, as the
                    // manager reports them after the move. The handler gets both paths and both
                    // lengths in one event.
                    List<String> listFilePath = new ArrayList<>();
                    listFilePath.add(songsManager.getCurrentFilePath());
                    listFilePath.add(songsManager.getNextFilePath());
                    List<Integer> listSongLength = new ArrayList<>();
                    listSongLength.add(songsManager.GetCurrentSongLength());
                    listSongLength.add(songsManager.GetNextSongLength());
                    if (null != playback_handler)
                        playback_handler.SetEvent(2, listFilePath, listSongLength);
                    if (myPlaybackServiceStub.getCurSongId() != null) {
                        // Saves the id so the next start can restore this track. Long.parseLong
                        // throws on an id that is not numeric, and the null check above skips the
                        // save when there is no id.
                        MediaRepository.getInstance().setLongOption(srv, "lastplayedID", Long.parseLong(myPlaybackServiceStub.getCurSongId()));
                    }
                    song_title = songsManager.getCurrentSongTitle();
                    song_artist = songsManager.getCurrentSongArtist();
                    ni.UpdateNotif(song_title, song_artist, 0, GetLastPlayedMedia(), null);
                    updateWidgets();
                    UpdateRecentSongsList();
                }
            }
        }

        @Override
        public void skipBack() throws RemoteException {
            skipDirect(false);
        }

        @Override
        public void skipForward() throws RemoteException {
            skipDirect(true);
        }

        @Override
        public void setAlbumMediaList(String albumID) {
            // Sets doWait before the manager rebuilds its list and clears it afterwards, which
            // wakes readers blocked in audioListControl.doWait(). The other set...List methods
            // below use the same pair of calls.
            LockWait(true);
            songsManager.setAlbumMediaList(albumID);
            LockWait(false);
        }

        @Override
        public void setArtistsMediaList(String artistID) {
            LockWait(true);
            songsManager.setArtistsMediaList(artistID);
            LockWait(false);
        }

        @Override
        public void setFolderMediaList(String folderPath) {
            LockWait(true);
            songsManager.setFolderMediaList(folderPath);
            LockWait(false);
        }

        @Override
        public void setFavouriteList() {
            LockWait(true);
            songsManager.setFavouriteList();
            LockWait(false);
        }

        @Override
        public void setAllMediaList(String order) {
            LockWait(true);
            songsManager.setAllMediaList(order);
            LockWait(false);
        }

        @Override
        public boolean getRepeat() {
            return Repeat;
        }

        @Override
        public boolean getShuffle() {
            return Shuffle;
        }

        @Override
        public boolean isRecognizing() {
            return mIsFastRecognizer;
        }

        @Override
        public void pause() {
            // Passes false for transientFocus, which separates a user pause from one caused by
            // focus loss in onAudioFocusChange.
            AP_pause(false);
        }

        @Override
        public void postBind() {
            // Lets the client trigger onPostBound once it has bound.
            onPostBound();
        }

        @Override
        public void playURLStream(String urlStream, String StationName,
                                  String StationUrl, int urlType) {

            mUrlType = urlType;
            // Status and type are set before the handler event, so MPStatus and MPType report a
            // playing stream straight away.
            mp_status = 0;
            mp_playbackType = 1;

            if (null != playback_handler) {
                // The event code depends on mUrlType; the URL travels as the event's first
                // payload.
                playback_handler.SetEvent(mUrlType != 0 ? 13 : 1, urlStream, null);
            }

            // Both branches save the URL, name, picture URL and "lasttype" 1, which the
            // media-button receiver reads to restart a stopped stream. They differ in
            // "laststreamtype": 0 here and 1 in the cloud branch.
            if (mUrlType == 0) {
                MediaRepository
                        .getInstance().setTextOption(srv, "lastplayedRadio", urlStream);
                MediaRepository
                        .getInstance().setTextOption(srv, "lastplayedRadioName", StationName);
                MediaRepository
                        .getInstance().setTextOption(srv, "lastplayedRadioUrl", StationUrl);
                MediaRepository
                        .getInstance().setLongOption(srv, "lasttype", 1);
                MediaRepository
                        .getInstance().setLongOption(srv, "laststreamtype", 0);
                mStationName = StationName;
                mUrlStream = urlStream;
                mStationPic = StationUrl;
                LiquidApplication.logEvent("PlayType","type","Streaming radio");
            } else {
                mStationName = StationName;
                MediaRepository
                        .getInstance().setTextOption(srv, "lastplayedRadio", urlStream);
                MediaRepository
                        .getInstance().setTextOption(srv, "lastplayedRadioName", mStationName);
                MediaRepository
                        .getInstance().setTextOption(srv, "lastplayedRadioUrl", StationUrl);

                MediaRepository
                        .getInstance().setLongOption(srv, "lasttype", 1);
                MediaRepository
                        .getInstance().setLongOption(srv, "laststreamtype", 1);
                // The cloud branch also hands the name and picture URL to native code, as
                // updateStreamData does.
                NativeWrapper.setCloudData(StationName, StationUrl, "SoundCloud service");
                mStationPic = StationUrl;
                mUrlStream = urlStream;
                LiquidApplication.logEvent("PlayType","type","Soundcloud stream");
            }
        }

        @Override
        public void resume() {
            AP_resume();
        }

        @Override
        public void stop() {
            // Chooses the stop path from the playback type. Both paths do nothing when the status
            // is already stopped.
            if (mp_playbackType == 0)
                StopAudioFile();
            else
                stopURLStream();
        }

        @Override
        public void stopURLStream() {
            // Returning early when already stopped means repeated stop requests send the handler
            // only one stop event.
            if (mp_status == 2)
                return;
            mp_status = 2;
            if (null != playback_handler) {
                playback_handler.SetEvent(5, null, null);
            }
        }
        @Override
        public void clearAudioPlaylist() {
            songsManager.clearList();
        }

        @Override
        public void enableMixMode(boolean enabled){
            NativeWrapper.mixMode(enabled);
            String val = (enabled) ? "on" : "off"; //for stats
            LiquidApplication.logEvent("SoundProperties","MixMode",val);
        }

        @Override
        public void enableNormalizeMode(boolean enabled){
            NativeWrapper.normalizeMode(enabled);
            String val = (enabled) ? "on" : "off"; //for stats
            LiquidApplication.logEvent("SoundProperties","Normalizer",val);
        }

        @Override
        @SuppressLint("ApplySharedPref")
        public void enableEQ(boolean value) {
            // Persists first, then updates the static field, then native code, so a restart
            // restores the same state even if the native call fails.
            SharedPreferences.Editor edit = EqSharedPreferences.edit();
            edit.putBoolean("eqEnabled", value);
            edit.commit();
            eqEnabled = value;
            NativeWrapper.enableEQ(value);
            String val = (value) ? "on" : "off"; //for stats
            LiquidApplication.logEvent("SoundProperties","Equalizer",val);
        }

        @Override
        public boolean isEqEnabled() {
            return eqEnabled;
        }

        @Override
        public void enableVolumeFadeEffect(boolean value) {
            // Stored in the static field as well, so a handler created later by onStartCommand
            // receives the current setting in its constructor.
            mEnableVolumeTracking = value;
            if (playback_handler != null)
                playback_handler.enableVolumeTracking(mEnableVolumeTracking);

            String val = (value) ? "on" : "off"; //for stats
            LiquidApplication.logEvent("SoundProperties","VolumeFade",val);
        }

        @Override
        public void setRecognizer(boolean value, int type) {

            // A repeated request for the current state is ignored and its type is dropped. For
            // example, onFinishRecognition calling setRecognizer(false, 0) after onResult already
            // stopped recognition changes nothing.
            if (mIsFastRecognizer == value)
                return;

            mIsFastRecognizer = value;
            byteRecognitionType = type;

            // Type 2 is logged as the start of online recognition whether the flag is turning on
            // or off; other types log Start or Stop from the flag.
            if(byteRecognitionType==2){
                LiquidApplication.logEvent("FastRecognition","event","Start online recognition");
            }
            else {
                String event = (mIsFastRecognizer) ? "Start" : "Stop";
                LiquidApplication.logEvent("FastRecognition","event",event);
            }

            // The handler receives both the new flag and the type as event payloads.
            if (null != playback_handler)
                playback_handler.SetEvent(12, mIsFastRecognizer, byteRecognitionType);

        }

        @Override
        public int getRecognizerType() {
            return byteRecognitionType;
        }

        @Override
        public void setCloudList(CloudObject[] list) {
            // Copies the array into an ArrayList because the manager takes a list.
            ArrayList<CloudObject> arrayList = new ArrayList<CloudObject>(Arrays.asList(list));
            songsManager.SetCloudPlayList(arrayList);
        }

        @Override
        public int MPStatus() {
            return mp_status;
        }

        @Override
        public int MPType() {
            return mp_playbackType;
        }

        @Override
        public int getCurrentPosition() {
            if (doWait) {
                audioListControl.doWait();
            }
            // The handler's time is cast to int; 0 is returned before the handler exists.
            return playback_handler != null ? (int) playback_handler
                    .GetCurrentTime() : 0;
        }

        @Override
        public int getSongDuration() {
            if (doWait) {
                audioListControl.doWait();
            }
            return playback_handler != null ? (int) playback_handler.GetLengthTime() : 0;
        }

        @Override
        public synchronized void seekTo(long milliseconds) {
            if (doWait) {
                audioListControl.doWait();
            }
            // Seeking is honoured only while playing (0) or paused (1); when stopped the request
            // is dropped.
            if (mp_status == 0 || mp_status == 1) {
                playback_handler.SeekToTime(milliseconds);
            }
        }

        // This and the following methods up to cleanupSoundFile pass a native handle straight
        // through to NativeWrapper. The handle is the long returned by initSoundFile or
        // initSoundFileForAnalysis and is given back by the caller.
        @Override
        public void SeekToTime(long handle,long milliseconds) {
            NativeWrapper.SeekToTime(handle,milliseconds);
        }

        @Override
        public long getChromaDuration(long handler) {
            return  NativeWrapper.GetLengthTime(handler);
        }

        @Override
        public String getChromaFingerprint(long handler) {
            return NativeWrapper.GetChromaFingerprint(handler);
        }

        @Override
        public void chromaprintStart(int sampleRate, int numChannels, long handler) {
            NativeWrapper.chromaprint_start(sampleRate, numChannels, handler);
        }

        @Override
        public int chromaprintProcess(long handler, int size) {
            return NativeWrapper.chromaPrintProcess(handler, size);
        }

        @Override
        public void chromaprint_finish(long handler) {
            NativeWrapper.chromaprint_finish(handler);
        }

        @Override
        public void chromaprintGetRawFingerprint(long handler) {
            NativeWrapper.ChromaPrintGetRawFingerPrint(handler);
        }

        @Override
        public long initSoundFile(String filename,int type) {
            return NativeWrapper.initSoundFile(filename, type);
        }

        @Override
        public long initSoundFileForAnalysis(String filename,int type) {
            return NativeWrapper.initSoundFileForAnalysis(filename, type);
        }

        @Override
        public void cleanupSoundFile(long handler) {
            NativeWrapper.cleanupSoundFile(handler);
        }

        @Override
        public void setReverbPreset(int preset) {
            // The cast keeps the low 16 bits; for example, 3 stays 3 and 70000 becomes 4464. The
            // state flag is set before the event so the handler sees reverb enabled.
            reverbPreset = (short) preset;
            mReverbState = true;
            if (playback_handler != null)
                playback_handler.SetEvent(15, null, null);
        }

        @Override
        public void CreateUrlNotification(String title, String content) {
            CreateShoutCastNotification(title, content);
        }

        @Override
        @SuppressLint("ApplySharedPref")
        public void setEqValues(int delta, int scaling, int band0, int band1,
                                int band2, int band3, int band4, int band5, int band6) {

            // Stores delta, scaling and bands, sends the raw band values to native code, then
            // saves all nine values in one synchronous commit that onCreate reads back.
            eqDelta = delta;
            eqScaling = scaling;

            eqBandsValue[0] = band0;
            eqBandsValue[1] = band1;
            eqBandsValue[2] = band2;
            eqBandsValue[3] = band3;
            eqBandsValue[4] = band4;
            eqBandsValue[5] = band5;
            eqBandsValue[6] = band6;

            // Native code gets the raw values, not the adjusted ones that getBandValue reports.
            NativeWrapper.setEqBands(new int[]{band0, band1, band2, band3, band4, band5, band6});

            SharedPreferences.Editor e = EqSharedPreferences.edit();

            e.putInt("band0", band0);
            e.putInt("band1", band1);
            e.putInt("band2", band2);
            e.putInt("band3", band3);
            e.putInt("band4", band4);
            e.putInt("band5", band5);
            e.putInt("band6", band6);

            e.putInt("scaling", eqScaling);
            e.putInt("delta", eqDelta);

            e.commit();
        }

        @Override
        public int getBandValue(int band) {

            // The outer bands 0 and 6 come back raw; inner bands get scaling minus delta. Example:
            // band 3 stored as 50, scaling 10 and delta 4 gives 50 + 10 - 4 = 56. A band outside 0
            // to 6 throws ArrayIndexOutOfBoundsException.
            if (band == 0 || band == 6)
                return eqBandsValue[band];
            return eqBandsValue[band] + eqScaling - eqDelta;
        }

        @Override
        public int getBandFrequency(int band) {
            return NativeWrapper.getBandFrequency(band);
        }

        @Override
        public int getReverbPreset() {
            return reverbPreset;
        }

        @Override
        public String getCurSongId() {
            if (doWait) {
                audioListControl.doWait();
            }
            // Returns null before onStartCommand has created the manager.
            if(songsManager == null)
                return null;
            return songsManager.getCurSongId();
        }

        @Override
        public String getStreamStationName() {
            return mStationName;
        }

        @Override
        public String getUrlStream() {
            return mUrlStream;
        }

        @Override
        public String GetLastRadioStationName() {
            // These Last... getters read the persisted options rather than in-memory fields, so
            // they still answer after the service restarts.
            return GetLastPlayedRadioStation();
        }

        @Override
        public String GetLastRadioStationUrl() {
            return GetLastPlayedURL();
        }

        @Override
        public String GetLastRadioStationUrlPic() {
            return GetLastPlayedRadioPicUrl();
        }

        @Override
        public String GetLastPlayedCloudArtistName() {
            return GetLastPlayedCloudArtist();
        }

        @Override
        public int GetLastStreamType() {
            return GetStreamType();
        }

        @Override
        public boolean updatePlaybackData() {

            // Only while no mix is running: the handler is sent the manager's next path and
            // length, and true is returned. During a mix nothing is sent and false is returned.
            if (!NativeWrapper.isMixStarted()) {
                String nextFilePath = songsManager.getNextFilePath();
                Integer nextSongLength = songsManager.GetNextSongLength();
                if (playback_handler != null) {
                    playback_handler.SetEvent(9, nextFilePath, nextSongLength);
                }
                return true;
            }
            return false;
        }

        @Override
        public void updateCloudStreamData(final String item, final String title, final String content) {
            updateStreamData(item, title, content);
        }

        @Override
        public boolean setShuffle(boolean Shuffle) {
            // Sets the flag on both the service and the manager. The next position is worked out
            // again, with the shuffle order rebuilt first, only when no mix is running. The flag
            // is saved either way, and the return value says whether the next position was
            // recomputed.
            try {
                PlaybackService.this.Shuffle = Shuffle;
                songsManager.setShuffle(Shuffle);
                boolean updated;
                if (!NativeWrapper.isMixStarted()) {
                    if (PlaybackService.this.Shuffle)
                        songsManager.RegenerateShuffleList();
                    songsManager.getNextPos(Repeat, Shuffle);
                    updated = true;
                } else {
                    updated = false;
                }
                MediaRepository
                        .getInstance().setLongOption(srv, "Shuffle", Shuffle?1:0);
                return updated;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, shuffle is forced off and 0 is saved, so the stored option does
                // not claim a shuffle that never took effect.
                PlaybackService.this.Shuffle = false;
                MediaRepository
                        .getInstance().setLongOption(srv, "Shuffle", 0);
                return false;
            }
        }
        @Override
        public boolean setRepeat(boolean Repeat) {
            // The next position is recomputed only when no mix is running, but the new flag is
            // saved either way. The result tells the caller whether it applied at once.
            PlaybackService.this.Repeat = Repeat;
            boolean updated;
            if ( !NativeWrapper.isMixStarted()) {
                songsManager.getNextPos(Repeat, Shuffle);
                updated = true;
            } else {
                updated = false;
            }
            MediaRepository
                    .getInstance()
                    .setLongOption(
                            srv,
                            "Repeat",
                            Repeat ? 1
                                    : 0);
            return updated;
        }

        @Override
        public void setSoundCloudId(int id) {
            songsManager.setCloudList(id);
        }

        @Override
        public void setSleepTime(int sleepTime) {
            setSleepTimer(sleepTime);
        }

        @Override
        public void activateSleepMode(boolean activateSleepMode) {
            activateSleep(activateSleepMode);
        }

        @Override
        public void cleanAll() {
            CleanAll();
        }

        @Override
        public SoundAnalyserResults getAudioAnalyserResults(long handle) {
            // The native result is cast to SoundAnalyserResults and would throw ClassCastException
            // if it were of another type.
            return (SoundAnalyserResults) NativeWrapper.getAnalysisResult(handle);
        }

        @Override
        public int processAudioAnalysis(long handle, int length) {
            return NativeWrapper.processAnalysis(handle, length);
        }

        @Override
        public void startAudioAnalysis(long handle) {
            NativeWrapper.startAnalysis(handle);
        }

        @Override
        public void finishAudioAnalysis(long handle) {
            NativeWrapper.finishAnalysis(handle);
        }


        @Override
        public void setAnalysisMaxTime(int seconds){
            NativeWrapper.setMaxAnalysisLength(seconds);
        }


        @Override
        public void freeHandle(long handle) {
            NativeWrapper.freeHandle(handle);
        }

        @Override
        public void setDynamicNormalizerOptions(int filterSizeFactor, int channelIndex, float maxAmplification, double magnitute, double magnitute2, boolean hasUpdate){
            NativeWrapper.setDynamicNormalizerOptions(filterSizeFactor,channelIndex,maxAmplification,magnitute, magnitute2,hasUpdate);
        }

        @Override
        public void setMixTime(int sec){
            NativeWrapper.setMixTime(sec);
        }

        @Override
        public String getOriginalStreamURL() {
            return mUrlStream;
        }

        @Override
        public String getStationPic() {
            return mStationPic;
        }

        @Override
        public String getSteamTitle() { return streamTitle; }

        @Override
        public void LockWait(boolean trylock) {
            // Only clearing the flag calls doNotify, which releases threads waiting in
            // audioListControl.doWait(); setting it just makes later readers wait.
            doWait = trylock;
            if (!doWait)
                audioListControl.doNotify();
        }

        @Override
        public String getSteamUrl() { return streamUrl; }

        @Override
        public void setPlayListMediaList(String name) {
            LockWait(true);
            songsManager.setPlayListMediaList(name);
            LockWait(false);
        }

        @Override
        public void setRecentMediaList(boolean time, boolean played, String playListname) {
            LockWait(true);
            songsManager.setRecentMediaList(time, played, playListname);
            LockWait(false);
        }

        // Reads "pos" from the first row returned for the recent-list URI with 11 appended, then
        // inserts a row with that pos and this track's id, title and artist, marked status "0".
        // Client flag 4 is sent even when no row came back, and any failure is logged and
        // swallowed.
        @Override
        public void UpdateRecentList(final String id, String title, String artist) {
            try {
                Cursor listCursor = srv.getContentResolver().query(ContentUris.withAppendedId(RecentListContentProvider.recentListUri, 11), null, null, null, null);
                if (null != listCursor) {

                    if (listCursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws if the column is missing. The catch below
                        // absorbs it, and the cursor is then left unclosed.
                        int pos = listCursor.getInt(listCursor.getColumnIndexOrThrow("pos"));

                        ContentValues values = new ContentValues();

                        values.put("pos", pos);
                        values.put("mediaID", id);
                        values.put("TITLE", title);
                        values.put("ARTIST", artist);
                        values.put("status", "0");

                        srv.getContentResolver().insert(RecentListContentProvider.recentListUri, values);
                    }
                    listCursor.close();
                }
                sendMessage(4,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void UnregisterActivity(){
            // After this, sendMessage does nothing until a later start intent supplies a new
            // Messenger.
            messageHandler = null;
        }

        @Override
        public void setCurrentPositionID(String positionOffParent) {

            if (doWait) {
                audioListControl.doWait();
            }

            // With shuffle on, the shuffle position is realigned as well, so traversal continues
            // from the chosen item.
            songsManager.setCurrentPositionID(positionOffParent);
            if (Shuffle) {
                songsManager.updateShufflePos();
            }
        }

        @Override
        public void setEqualizerState(boolean enabled) {
            // Overwrites the shared reverb flag with the equalizer state, posts the handler event,
            // then persists and applies the equalizer through enableEQ.
            mReverbState = enabled;

            if (playback_handler != null)
                playback_handler.SetEvent(16, null, null);
            enableEQ(enabled);
        }

    };

    protected void GenerateNotif(String SongName, String SongArtist, Bitmap bCover, boolean isUrl) {
        // Does nothing before onCreate has built the notification helper.
        if(ni != null) {
            ni.UploadNotif(SongName, SongArtist, bCover, isUrl);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "bindService ");
        LiquidApplication.logShareImage(getClass().getName() + " service onBind");
        return this.myPlaybackServiceStub;
    }

    public void onPostBound(){
        String className = PlaybackService.this.getClass().getName();
        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "onPostBound");
        // The guard makes the option load and the handler update run once per service life; the
        // closing log line runs on every call.
        if(!postBinding)
        {
            LiquidApplication.logShareImage(getClass().getName()+" onPostBound");
            MediaRepository.log(Log.VERBOSE, PlaybackService.this,className +"mEnableVolumeTracking");
            // Loaded into the static field so the handler gets it now, and any handler created
            // later gets it too.
            mEnableVolumeTracking = MediaRepository.getInstance().getOptionBoolean(
                    getApplicationContext(),
                    "enableVolumeFade");
            if (null != playback_handler) {
                playback_handler.enableVolumeTracking(mEnableVolumeTracking);
            }
            MediaRepository.log(Log.VERBOSE, PlaybackService.this,className +"end onPostBound");
            postBinding = true;
        }
        LiquidApplication.logShareImage(getClass().getName()+" end onPostBound");
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {

        super.onCreate();
        AudioManager mAudioManager = null;
        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "getting AudioManager ");
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // Session ids are generated only on Lollipop or newer; older releases keep 0, which
            // getSessionID and getAudioSessionId then report.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "generateAudioSessionId ");
                internalSessionID = mAudioManager.generateAudioSessionId();
            }
        }
        LiquidApplication.logShareImage(getClass().getName()+" service onCreate");
        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "getSharedPreferences ");
        MediaRepository.getInstance();
        OptionSharedPreferences = getSharedPreferences("OpPrefs", MODE_PRIVATE);
        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "get values");
        showAllAudio = OptionSharedPreferences.getBoolean("allAudio", false);
        MediaRepository.getInstance();
        EqSharedPreferences = getSharedPreferences("EqPrefs", MODE_PRIVATE);

        // Defaults used when nothing is saved: outer bands 0 and inner bands 50, with scaling and
        // delta both 0.
        eqBandsValue[0] = EqSharedPreferences.getInt("band0", 0);
        eqBandsValue[1] = EqSharedPreferences.getInt("band1", 50);
        eqBandsValue[2] = EqSharedPreferences.getInt("band2", 50);
        eqBandsValue[3] = EqSharedPreferences.getInt("band3", 50);
        eqBandsValue[4] = EqSharedPreferences.getInt("band4", 50);
        eqBandsValue[5] = EqSharedPreferences.getInt("band5", 50);
        eqBandsValue[6] = EqSharedPreferences.getInt("band6", 0);

        eqScaling = EqSharedPreferences.getInt("scaling", 0);
        eqDelta = EqSharedPreferences.getInt("delta", 0);

        eqEnabled = EqSharedPreferences.getBoolean("eqEnabled", false);

        Class <?> mainActClazz = MainActivity.class;
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "get mainActClazz");
        try {
            // The launch activity class is read from the manifest meta-data "MainClassActivity".
            // If the package lookup or class load fails, MainActivity stays as the fallback.
            ApplicationInfo app = getApplicationContext().getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            mainActClazz = Class.forName(bundle.getString("MainClassActivity"));

        } catch ( ClassNotFoundException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generate notification color");
        // The colour must be read before generateCreateBitmap and generateBitmaps, which both
        // paint with it. Black is used if the style has no text colour, and recycle frees the
        // TypedArray.
        final TypedArray styledAttributes = obtainStyledAttributes(R.style.NotificationText, new int[]{android.R.attr.textColor});
        notificationTextColor = styledAttributes.getColor(0, Color.BLACK);
        styledAttributes.recycle();

        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generate generateCreateBitmap");
        generateCreateBitmap();
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generate Notification");
        notif = new Notification();
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generate Notification #1");
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generate Notification #2");
        ni = new CreateNotification(this, mainActClazz, "", "",true,0, notificationTextColor,notif, 0, "");
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generate Notification #3");
        // The string id serves as the notification id. onStartCommand reposts under it and
        // onDestroy cancels it.
        nm.notify(R.string.remote_service, ni.buildStartupNotification());
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generate Notification #4");
        mIsNotified = true;

        try {
            InstallSource installSource = new InstallSource();
            String installerPackageName ;
            // The installer package is looked up only on Android R or newer; older releases log
            // null.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                installerPackageName = installSource.getInstallerPackage(this);
             else
                 installerPackageName = null;
            LiquidApplication.logEvent("Store","name",installerPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postBinding=false;
        // Must be assigned before GetLastType below, because every option helper passes srv as its
        // Context.
        srv = this;
        audioListControl = new WaitNotify();
        sl = new SleepManager();
        mRunning = false;

        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "NativeWrapper.initLib");

        String dir = LiquidApplication.getStorageDir()+ File.separator+"melnotec"+File.separator;

        File mDirF = new File(dir);
        boolean success = (mDirF.exists() && mDirF.isDirectory()) ;
        if (!success) {
            // mkdir creates only the last directory level. On failure the problem is logged and
            // startup goes on with the same path.
            success = mDirF.mkdir();
            if (!success) {
                LiquidApplication.logShareImage(getClass().getName()+" melnotec folder could not be created");
            }
        }

        // Native code is initialised here, before onStartCommand registers the PlaybackHandler
        // with it.
        NativeWrapper.initLib(dir,LiquidApplication.debugEnabled);

        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "initInstance");
        MediaRepository.init(getApplicationContext());
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "GetLastType");

        // Restores file or stream mode from the last session; GetLastType turns a negative value
        // into 0.
        mp_playbackType = GetLastType();
        MediaRepository.log(Log.VERBOSE, PlaybackService.this,getClass().getName() + "generateBitmaps");
        generateBitmaps();
        LiquidApplication.logShareImage(getClass().getName()+"end service onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mRunning = false;
        postBinding=false;
        // Cancels any pending sleep schedule and saves sleep mode as off.
        activateSleep(false);
        MediaRepository.getInstance().setLongOption(srv, "activatesleepmode", 0L);
        // Releases focus together with the media-button and headset receivers that were registered
        // when focus was granted.
        abandonAudioFocus();
        // Wrapped in try because the receiver is registered only during the first onStartCommand;
        // unregistering one that was never registered throws IllegalArgumentException.
        try{
            getApplicationContext().unregisterReceiver(FinishReceiver);
        }catch(Exception e){
            e.printStackTrace();}
        FinishReceiver = null;

        try{
            getApplicationContext().unregisterReceiver(mScannerReceiver);
        }catch(Exception e){
            e.printStackTrace();}

        if (ni != null) {
            ni.unregister();
        }
        if (sl != null) {
            sl = null;
        }

        if (playback_handler != null) {
            // Stops the handler's thread before native code drops the handler and the library is
            // cleaned up.
            playback_handler.destroyThread();
        }

        NativeWrapper.removePlaybackHandler();
        NativeWrapper.cleanupLib();
        nm.cancel(R.string.remote_service);

        // Widgets refresh after the notification is cancelled, so the subclass can show the
        // stopped state.
        updateWidgets();

        if (songsManager != null)
            songsManager.Free();

        // The static is cleared, so getters that check for null return null or 0 after this.
        songsManager = null;

        if (audioListControl != null) {
            audioListControl.destroy();
            audioListControl = null;
        }
        if(playback_handler !=  null) {
            // Detaches the service as listener so that the destroyed service gets no further
            // next-song callbacks.
            playback_handler.setCustomEventListener(null);
        }
        mScannerReceiver = null;
    }

    @Override
    public void onError() {
        Log.e(getClass().getName(), "onError");
    }

    /**
     * Callback from the handler when a track ends. It advances the list with the current Repeat
     * and Shuffle, then, if a handler exists, sends it the new current and next tracks, broadcasts
     * "nextfile", saves the id, updates the recent list, the notification and the widgets.
     */
    @Override
    public void onEvent() {

        songsManager.UpdateNextSong(Repeat, Shuffle);
        if (playback_handler != null) {
            List<String> listFilePath = new ArrayList<>();
            listFilePath.add(songsManager.getCurrentFilePath());
            listFilePath.add(songsManager.getNextFilePath());
            List<Integer> listSongLength = new ArrayList<>();
            listSongLength.add(songsManager.GetCurrentSongLength());
            listSongLength.add(songsManager.GetNextSongLength());
            playback_handler.SetEvent(6, listFilePath, listSongLength);

            Intent intent = new Intent();
            intent.setAction("com.melnotec.MCService");
            intent.putExtra("status", "nextfile");
            getApplicationContext().sendBroadcast(intent);

            song_title = songsManager.getCurrentSongTitle();
            song_artist = songsManager.getCurrentSongArtist();
            try {
                String curSongId = myPlaybackServiceStub.getCurSongId();

                // Integer.parseInt throws on a null or non-numeric id; the catch below then skips
                // the recent-list update too.
                MediaRepository
                        .getInstance().setLongOption(srv, "lastplayedID", Integer.parseInt(curSongId));

                myPlaybackServiceStub.UpdateRecentList(curSongId,song_title,song_artist);

            } catch (Exception e) {
                e.printStackTrace();
            }

            ni.UpdateNotif(song_title, song_artist, 0, GetLastPlayedMedia(), null);
            updateWidgets();
        }
    }

    @Override
    public void refreshNowPlaying(){
        // Does nothing until a handler exists and the list is valid. It refreshes the display
        // without moving the position.
        if(playback_handler == null || !songsManager.isValid())
            return;

        Intent ii = new Intent();
        ii.setAction("com.melnotec.MCService");
        ii.putExtra("status", "nextfile");
        getApplicationContext().sendBroadcast(ii);

        this.song_title = songsManager.getCurrentSongTitle();
        this.song_artist = songsManager.getCurrentSongArtist();
        UpdateRecentSongsList();

        ni.UpdateNotif(this.song_title, this.song_artist, 0, GetLastPlayedMedia(), null);
        updateWidgets();
    }

    public void ForceStop(){

        try {
            // Stops whichever playback type is active, then broadcasts processUI 1, the same value
            // the pause branches of RemoteControlReceiver send.
            myPlaybackServiceStub.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Intent it = new Intent("com.melnotec.service.ACTION_MEDIA_BUTTON");
        it.putExtra("processUI",1);
        getApplicationContext().sendBroadcast(it);

        updateWidgets();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "onStartCommand");

        LiquidApplication.logShareImage(getClass().getName()+" onStartCommand "+mRunning);

        // Reposts the startup notification and fills it with the last saved track, stream type and
        // picture. Failures only skip the fill.
        if((!mForegroundState) && mIsNotified) {
            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "notify");
            nm.notify(R.string.remote_service, ni.buildStartupNotification());
            try {
                int mediaid = GetLastPlayedMedia();
                int laststremtype = GetLastType();
                String pictureUrl = GetLastPlayedRadioPicUrl();

                ni.UpdateNotif(GetLastSongTitle(mediaid), GetLastSongArtist(mediaid), laststremtype, mediaid, pictureUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "messageHandler");

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A start intent may carry a client Messenger; later starts without one keep the
                // previous one.
                messageHandler = (Messenger) extras.get("MESSENGER");
            }
        }

        if (!mRunning) {
            // Stays -1 if the status call fails, and is then handed to the new manager.
            int mpStatus = -1;
            try {
                mpStatus = myPlaybackServiceStub.MPStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }

            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "SongsManager");
            // First start only: the manager is seeded with the last saved list and the last played
            // item.
            songsManager = new SongsManager(PlaybackService.this, GetLastSavedList(), GetLastPlayedMedia(),
                    mpStatus);
            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "playback_handler");
            playback_handler = new PlaybackHandler(PlaybackService.this, mEnableVolumeTracking);
            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "setPlaybackHandler");
            // The handler is registered with native code before its thread starts, and the
            // listener is attached last so onEvent reaches this service.
            NativeWrapper.setPlaybackHandler(playback_handler);
            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "setPlaybackHandler.start");
            playback_handler.start();
            playback_handler.setCustomEventListener(this);

            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "register FinishReceiver");
            IntentFilter finishFilter = new IntentFilter(
                    "com.melnotec.finish");
            getApplicationContext().registerReceiver(FinishReceiver, finishFilter);

            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "addDataScheme");

            IntentFilter ScannerFilter = new IntentFilter(
                    Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // ACTION_MEDIA_SCANNER_FINISHED is delivered with a file: URI, so the filter needs the
            // "file" scheme to match.
            ScannerFilter.addDataScheme("file");
            getApplicationContext().registerReceiver(mScannerReceiver, ScannerFilter);

            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "GetLastPlayedMedia");

            int mediaid = GetLastPlayedMedia();

            MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "UpdateNotif");
            ni.UpdateNotif(GetLastSongTitle(mediaid), GetLastSongArtist(mediaid),
                    GetLastType(), mediaid, GetLastPlayedRadioPicUrl());

            mRunning = true;
        }

        // A saved shuffle forces repeat off. Because the repeat check runs second, when both
        // options are saved as 1 the Repeat block wins for the two fields.
        if (MediaRepository
                .getInstance()
                .getOptionInt(getApplicationContext(), "Shuffle") == 1) {
            Repeat = false;
            Shuffle = true;
            try {
                myPlaybackServiceStub.setShuffle(true);
            } catch (Exception e) {
                e.printStackTrace();
                Shuffle = false;
            }
        }
        if (MediaRepository
                .getInstance()
                .getOptionInt(getApplicationContext(), "Repeat") == 1) {
            Shuffle = false;
            Repeat = true;

            try {
                myPlaybackServiceStub.setRepeat(true);
            } catch (RemoteException e) {
                e.printStackTrace();
                Repeat = false;
            }
        }

        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "requestAudioFocus");
        // Asked for once; when granted, requestAudioFocus also registers the media-button and
        // headset receivers.
        if(!mAudioFocusGranted) {
            requestAudioFocus();
        }

        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "ACTION_WIDGET_BUTTON");

        if (intent != null) {
            // Widget button intents are re-broadcast under the action RemoteControlReceiver
            // listens for, carrying the same KeyEvent.
            if ("com.melnotec.widget.ACTION_MEDIA_BUTTON".equals(intent.getAction())) {
                try {
                    KeyEvent keyevent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    Intent ii = new Intent("com.melnotec.ACTION_MEDIA_BUTTON");
                    ii.putExtra(Intent.EXTRA_KEY_EVENT, keyevent);
                    getApplicationContext().sendBroadcast(ii);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        MediaRepository.log(Log.VERBOSE, PlaybackService.this, getClass().getName() + "end onStartCommand");
        // START_NOT_STICKY: if the system kills the process, the service is not restarted until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTryMatch() {
        // Sends the client flag 13 with an empty bundle.
        Bundle data = new Bundle();
        try {
            sendMessage(13,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(FingerprintResult result) {
        try {
            // Passes the match to the client under flag 7, then turns recognition off with the
            // result's type.
            Bundle data = new Bundle();
            data.putString("ArtistName", result.artistName);
            data.putString("AlbumName", result.albumName);
            data.putString("TrackName", result.trackName);
            data.putString("AlbumImageUrl", result.albumImageUrl);
            data.putInt("recognitionType", result.recognitionType);
            sendMessage(7, data);
            myPlaybackServiceStub.setRecognizer(false, result.recognitionType);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishRecognition() {
        try {
            myPlaybackServiceStub.setRecognizer(false, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoMatch() {
        Log.w(getClass().getName(), "onNoMatch");
    }

    /**
     * Scales the artist drawable to 80 dp square; at density 2.0 that is 160 by 160 pixels. It is
     * then painted over a background filled with notificationTextColor and stored in ResBitmap.
     */
    private void generateCreateBitmap() {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        float density = LiquidApplication.density;
        Bitmap in = BitmapFactory.decodeResource(this.getResources(), R.drawable.artist);
        Bitmap resized = Bitmap.createScaledBitmap(in, (int) (80 * density), (int) (80 * density), false);

        ResBitmap = Bitmap.createBitmap(resized.getWidth(), resized.getHeight(), conf);
        Canvas canvas = new Canvas(ResBitmap);
        canvas.drawColor(notificationTextColor);
        canvas.drawBitmap(resized, 0, 0, null);

        // createScaledBitmap may return the source itself when sizes already match; the check
        // avoids recycling that bitmap twice.
        if(resized != in)
            resized.recycle();
        in.recycle();
    }

    /**
     * Size in pixels is dp times density; for example, 28 dp at density 3.0 gives an 84 pixel
     * square. The icon is released after drawing, so each call needs a fresh icon instance.
     */
    private Bitmap generateIconBitmaps(VectorIconBase icon, int sizeInDp, int color){
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        int avatarSize = (int) (sizeInDp * LiquidApplication.density);
        Bitmap avatar = Bitmap.createBitmap(avatarSize, avatarSize, conf);
        final Canvas canvas = new Canvas(avatar);
        icon.drawContent(canvas, avatarSize, avatarSize, color, LiquidApplication.density);
        icon.release();
        return avatar;
    }

    private void generateBitmaps(){
        // Play and pause icons are 28 dp, skip icons 24 dp, all tinted with the notification text
        // colour.
        playBitmap = generateIconBitmaps(new ChevronCircleIcon(null), 28, notificationTextColor);
        pauseBitmap = generateIconBitmaps(new CircleIcon(null), 28,notificationTextColor);
        forwardBitmap = generateIconBitmaps(new IconPainter2(null), 24, notificationTextColor);
        rewindBitmap = generateIconBitmaps(new LargeShapeIcon(null), 24, notificationTextColor);
    }

    protected String GetLastPlayedCloudArtist() {
        return MediaRepository
                .getInstance()
                .getOptionText(srv, "lastplayedCloudUrl");
    }

    protected String GetLastPlayedRadioPicUrl() {
        // Returns the value playURLStream and updateStreamData saved from their StationUrl
        // argument; callers use it as the station picture URL.
        return MediaRepository
                .getInstance().getOptionText(srv, "lastplayedRadioUrl");
    }

    public String GetSavePath() { return savePath; }

    protected String GetLastPlayedRadioStation() {
        return MediaRepository
                .getInstance().getOptionText(srv, "lastplayedRadioName");
    }

    private int GetStreamType() {
        return MediaRepository
                .getInstance().getOptionInt(srv, "laststreamtype");
    }

    private String GetLastPlayedURL() {
        return MediaRepository
                .getInstance().getOptionText(srv, "lastplayedRadio");
    }

    /**
     * Requires songsManager, so it must run after onStartCommand has created it.
     */
    private String GetLastSongTitle(int mediaid) {
        return songsManager.GetSongTitleP(String.valueOf(mediaid));
    }

    private String GetLastSongArtist(int mediaid) {
        return songsManager.GetSongArtistP(String.valueOf(mediaid));
    }

    /**
     * Negative saved values are clamped, so -1 becomes 0, meaning local-file mode.
     * GetLastPlayedMedia and GetLastSavedList clamp their options the same way.
     */
    private int GetLastType() {
        long type = MediaRepository.getInstance()
                .getOptionInt(srv, "lasttype");
        if (type < 0) {
            type = 0;
        }
        return (int) type;
    }

    private int GetLastPlayedMedia() {
        long type = MediaRepository.getInstance()
                .getOptionInt(srv, "lastplayedID");
        if (type < 0) {
            type = 0;
        }
        return (int) type;
    }

    private int GetLastSavedList() {
        long type = MediaRepository.getInstance()
                .getOptionInt(srv, "lastplayedList");
        if (type < 0) {
            type = 0;
        }
        return (int) type;
    }

    /**
     * Acts only while playing: from paused (1) or stopped (2) nothing happens. transientFocus is
     * passed to the handler as the event payload, then status becomes paused and the notification
     * shows the cached track or the native stream title and URL.
     */
    private void AP_pause(boolean transientFocus) {

        if (mp_status != 1 && mp_status != 2) {

            if (playback_handler != null) {
                playback_handler.SetEvent(4, transientFocus, null);
            }

            mp_status = 1;
            if (mp_playbackType == 0)
                ni.UpdateNotif(song_title, song_artist, 0, GetLastPlayedMedia(),
                        null);
            else {
                CreateShoutCastNotification(
                        NativeWrapper.GetShoutcastTitle(),
                        NativeWrapper.GetShoutcastURL());
            }
        }
    }

    /**
     * The notification is refreshed even if already playing; only the handler event and the status
     * change are skipped in that case.
     */
    private void AP_resume() {

        if (mp_playbackType == 0)
            ni.UpdateNotif(song_title, song_artist, 0, GetLastPlayedMedia(), null);
        else
            CreateShoutCastNotification(NativeWrapper.GetShoutcastTitle(), NativeWrapper.GetShoutcastURL());
        if (mp_status == 0) {
            return;
        }

        if (playback_handler != null) {
            playback_handler.SetEvent(7, null, null);

        }

        mp_status = 0;

    }

    /**
     * Handles media button key events: MPType 0 is local files, 1 is streams;
     * MPStatus 0 is playing, 1 is paused, 2 is stopped.
     */
    public class RemoteControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Ignores anything except the app's own media-button action, which onStartCommand
            // relays from widgets.
            if (!"com.melnotec.ACTION_MEDIA_BUTTON".equals(action))
                return;

            KeyEvent kV = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            Intent ii = new Intent("com.melnotec.service.ACTION_MEDIA_BUTTON");

            if (kV != null) {
                switch (kV.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:

                        // Acts on key-up only, so one press runs one command even though the
                        // system sends both down and up.
                        if (kV.getAction() == KeyEvent.ACTION_DOWN)
                            break;

                        try {

                            myPlaybackServiceStub.skipForward();
                            // processUI 0 follows play, skip and stop commands, and 1 follows
                            // pauses.
                            ii.putExtra("processUI", 0);
                            getApplicationContext().sendBroadcast(ii);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (kV.getAction() == KeyEvent.ACTION_DOWN)
                            break;

                        try {

                            myPlaybackServiceStub.skipBack();
                            ii.putExtra("processUI", 0);
                            getApplicationContext().sendBroadcast(ii);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        if (kV.getAction() == KeyEvent.ACTION_DOWN)
                            break;

                        try {
                            // Headset hook: for local files, stopped starts the current item and
                            // paused resumes. Any local playback pauses. For streams, stopped
                            // restarts the last saved stream, paused resumes and playing pauses.
                            if (myPlaybackServiceStub.MPType() == 0
                                    && (myPlaybackServiceStub.MPStatus() == 2 || myPlaybackServiceStub
                                    .MPStatus() == 1)) {

                                if (myPlaybackServiceStub.MPStatus() == 2) {
                                    myPlaybackServiceStub.playAudioFile();
                                } else {
                                    myPlaybackServiceStub.resume();
                                }

                                ii.putExtra("processUI", 0);
                                getApplicationContext().sendBroadcast(ii);

                            } else if (myPlaybackServiceStub.MPType() == 0
                                    && myPlaybackServiceStub.MPStatus() == 0) {

                                myPlaybackServiceStub.pause();

                                ii.putExtra("processUI", 1);
                                getApplicationContext().sendBroadcast(ii);

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 2) {

                                String PlayedRadio = GetLastPlayedURL();
                                String StationName = GetLastPlayedRadioStation();
                                String StationUrl = GetLastPlayedRadioPicUrl();
                                mUrlType = GetStreamType();
                                // A stream is restarted only if a URL was saved; with an empty
                                // saved URL nothing plays and no broadcast is sent.
                                if (PlayedRadio.length() > 0) {

                                    myPlaybackServiceStub
                                            .playURLStream(PlayedRadio,
                                                    StationName, StationUrl,
                                                    mUrlType);

                                    ii.putExtra("processUI", 0);
                                    getApplicationContext().sendBroadcast(ii);

                                }

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 1) {
                                myPlaybackServiceStub.resume();

                                ii.putExtra("processUI", 0);
                                getApplicationContext().sendBroadcast(ii);

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 0) {
                                myPlaybackServiceStub.pause();

                                ii.putExtra("processUI", 1);
                                getApplicationContext().sendBroadcast(ii);

                            }

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (kV.getAction() == KeyEvent.ACTION_DOWN)
                            break;

                        try {
                            // Unlike the headset hook, any local state other than playing calls
                            // playAudioFile, so a paused file starts the current item again
                            // instead of resuming.
                            if (myPlaybackServiceStub.MPType() == 0
                                    && myPlaybackServiceStub.MPStatus() != 0) {

                                myPlaybackServiceStub.playAudioFile();

                                ii.putExtra("processUI", 0);
                                getApplicationContext().sendBroadcast(ii);

                            } else if (myPlaybackServiceStub.MPType() == 0
                                    && myPlaybackServiceStub.MPStatus() == 0) {

                                myPlaybackServiceStub.pause();

                                ii.putExtra("processUI", 1);
                                getApplicationContext().sendBroadcast(ii);

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 2) {

                                String PlayedRadio = GetLastPlayedURL();
                                String StationName = GetLastPlayedRadioStation();
                                String StationUrl = GetLastPlayedRadioPicUrl();
                                mUrlType = GetStreamType();
                                if (PlayedRadio.length() > 0) {

                                    myPlaybackServiceStub
                                            .playURLStream(PlayedRadio,
                                                    StationName, StationUrl,
                                                    mUrlType);

                                    ii.putExtra("processUI", 0);
                                    getApplicationContext().sendBroadcast(ii);

                                }

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 1) {
                                myPlaybackServiceStub.resume();

                                ii.putExtra("processUI", 0);
                                getApplicationContext().sendBroadcast(ii);

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 0) {
                                myPlaybackServiceStub.pause();

                                ii.putExtra("processUI", 1);
                                getApplicationContext().sendBroadcast(ii);

                            }

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (kV.getAction() == KeyEvent.ACTION_DOWN)
                            break;

                        try {

                            myPlaybackServiceStub.stop();

                            ii.putExtra("processUI", 0);
                            getApplicationContext().sendBroadcast(ii);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;

                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (kV.getAction() == KeyEvent.ACTION_DOWN)
                            break;

                        try {

                            myPlaybackServiceStub.pause();

                            ii.putExtra("processUI", 1);
                            getApplicationContext().sendBroadcast(ii);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;

                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (kV.getAction() == KeyEvent.ACTION_DOWN)
                            break;

                        try {

                            // Play key: local files start unless already playing; streams restart
                            // from saved data when stopped and resume otherwise.
                            if (myPlaybackServiceStub.MPType() == 0
                                    && myPlaybackServiceStub.MPStatus() != 0) {
                                myPlaybackServiceStub.playAudioFile();
                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 2) {

                                String PlayedRadio = GetLastPlayedURL();
                                String StationName = GetLastPlayedRadioStation();
                                String StationUrl = GetLastPlayedRadioPicUrl();
                                mUrlType = GetStreamType();
                                if (PlayedRadio.length() > 0) {

                                    myPlaybackServiceStub
                                            .playURLStream(PlayedRadio,
                                                    StationName, StationUrl,
                                                    mUrlType);

                                    ii.putExtra("processUI", 0);
                                    getApplicationContext().sendBroadcast(ii);
                                }

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 2) {

                                String PlayedRadio = GetLastPlayedURL();
                                String StationName = GetLastPlayedRadioStation();
                                String StationUrl = GetLastPlayedRadioPicUrl();
                                mUrlType = GetStreamType();
                                if (PlayedRadio.length() > 0) {

                                    myPlaybackServiceStub
                                            .playURLStream(PlayedRadio,
                                                    StationName, StationUrl,
                                                    mUrlType);

                                    ii.putExtra("processUI", 0);
                                    getApplicationContext().sendBroadcast(ii);
                                }

                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 1) {
                                myPlaybackServiceStub.resume();

                                ii.putExtra("processUI", 0);
                                getApplicationContext().sendBroadcast(ii);
                            } else if (myPlaybackServiceStub.MPType() == 1
                                    && myPlaybackServiceStub.MPStatus() == 0) {
                                myPlaybackServiceStub.resume();

                                ii.putExtra("processUI", 0);
                                getApplicationContext().sendBroadcast(ii);
                            }

                            // A processUI 0 broadcast is always sent after the branches, so
                            // branches that already broadcast end up sending it twice.
                            ii.putExtra("processUI", 0);
                            getApplicationContext().sendBroadcast(ii);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
                // Widgets refresh after any key event that carried a KeyEvent, including ignored
                // key-down events.
                updateWidgets();
            }
        }

    }

    private void CleanAll() {
        if (playback_handler != null) {
            playback_handler.SetEvent(8, null, null);
        }
    }//end of cleanAll

    /**
     * Does nothing when already stopped; otherwise marks stopped first, then tells the handler.
     */
    private void StopAudioFile() {

        if (mp_status == 2)
            return;

        mp_status = 2;
        if (playback_handler != null) {
            playback_handler.SetEvent(5, null, null);
        }
    }

    /**
     * Starts the list's current item in local-file mode after waiting out any list rebuild. The
     * handler gets current and next tracks in one event, and the notification and widgets are
     * refreshed.
     */
    private void PlayFile() {

        if (doWait)
            audioListControl.doWait();

        mp_status = 0;
        mp_playbackType = 0;
        List<String> listFilePath = new ArrayList<>();
        listFilePath.add(songsManager.getCurrentFilePath());
        // Called between reading the current path and the next path, so the next entry reflects
        // the current Repeat and Shuffle settings.
        songsManager.getNextPos(Repeat, Shuffle);
        listFilePath.add(songsManager.getNextFilePath());
        List<Integer> listSongLength = new ArrayList<>();
        listSongLength.add(songsManager.GetCurrentSongLength());
        listSongLength.add(songsManager.GetNextSongLength());
        if (null != playback_handler)
            playback_handler.SetEvent(3, listFilePath, listSongLength);
        song_title = songsManager.getCurrentSongTitle();
        song_artist = songsManager.getCurrentSongArtist();

        ni.UpdateNotif(song_title, song_artist, 0, GetLastPlayedMedia(), null);
        updateWidgets();
    }

    private void PlayFilePath(String filePath) {
        // A null path is ignored before any waiting or state change.
        if(filePath == null)
            return;

        if (doWait)
            audioListControl.doWait();

        LiquidApplication.logShareImage(getClass().getName() + "PlayFilePath =" + filePath + " SongsManager = " + songsManager);
        if (songsManager == null)
            songsManager = new SongsManager(PlaybackService.this);
        songsManager.PlayFilePath(filePath);
        mp_status = 0;
        mp_playbackType = 0;
        List<String> listFilePath = new ArrayList<>();
        listFilePath.add(songsManager.getCurrentFilePath());
        songsManager.getNextPos(Repeat, Shuffle);
        listFilePath.add(songsManager.getNextFilePath());
        List<Integer> listSongLength = new ArrayList<>();
        listSongLength.add(songsManager.GetCurrentSongLength());
        listSongLength.add(songsManager.GetNextSongLength());
        if (null != playback_handler)
            playback_handler.SetEvent(3, listFilePath, listSongLength);
        song_title = songsManager.getCurrentSongTitle();
        song_artist = songsManager.getCurrentSongArtist();

        // Tells the UI that playback started, using the same processUI 0 extra as the media-button
        // receiver.
        Intent ii = new Intent("com.melnotec.service.ACTION_MEDIA_BUTTON");
        ii.putExtra("processUI", 0);
        getApplicationContext().sendBroadcast(ii);

        try {
            // Saves the played id for the next start; a null or non-numeric id throws, which is
            // logged and ignored.
            MediaRepository
                    .getInstance().setLongOption(srv, "lastplayedID", Long.parseLong(myPlaybackServiceStub.getCurSongId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ni.UpdateNotif(song_title, song_artist, 0, GetLastPlayedMedia(), null);
        updateWidgets();

        LiquidApplication.logEvent("PlayType","type","File Path");
    }

    /**
     * Looks up title and artist for the current id in MediaStore, saves the id as last played and
     * adds the track to the recent list. Without a current id it does nothing, and if no row is
     * found, null title and artist are stored.
     */
    private void UpdateRecentSongsList() {
        String curSongId = songsManager.getCurSongId();
        if (curSongId == null)
            return;

        try {
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, curSongId);
            ContentResolver contentResolver = getContentResolver();
            String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
            String title = null;
            String artist = null;
            // Try-with-resources closes the cursor even when reading fails.
            try (Cursor cursor = contentResolver.query(Uri.parse(uri.toString()), projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    title = cursor.getString(0);
                    artist = cursor.getString(1);
                }
            }
            MediaRepository
                    .getInstance().setLongOption(srv, "lastplayedID", Long.parseLong(curSongId));
            myPlaybackServiceStub.UpdateRecentList(curSongId, title, artist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSessionID(){
        return internalSessionID;
    }

    public void UpdateDuration(){
        // Only waits for a running list rebuild to finish.
        if(doWait){
            audioListControl.doWait();
        }
    }

    public void UpdateNextSong(){

        // These public helpers wait out any list rebuild, then forward to the manager with the
        // current Repeat and Shuffle where needed. They assume onStartCommand has created the
        // manager.
        if(doWait){
            audioListControl.doWait();
        }

        songsManager.UpdateNextSong(Repeat, Shuffle);

    }



    public int getAudioListSize(){

        if(doWait){
            audioListControl.doWait();
        }

        return songsManager.getSize();
    }


    public void SetNextPos(int pos){
        if(doWait){
            audioListControl.doWait();
        }
        songsManager.SetNextPos(pos);
    }

    public int getNextSongLength() {
        if (doWait) {
            audioListControl.doWait();
        }
        return songsManager.GetNextSongLength();
    }

    public String getNextSongPath() {
        if (doWait) {
            audioListControl.doWait();
        }
        return songsManager.getNextFilePath();
    }

    public CloudObject getCloudObject(boolean next){
        if(doWait){
            audioListControl.doWait();
        }

        return songsManager.getSoundCloudUrl(next);

    }

    public int getNextPos() {
        if (doWait) {
            audioListControl.doWait();
        }
        return songsManager.getNextPos(Repeat, Shuffle);
    }

    private void stopService() {
       stopSelf();
    }

    private void setSleepTimer(int seconds) {
        // Stores the new delay and reapplies the current mode. If sleep is active it is
        // rescheduled: for example, with 3600 pending, setting 1800 cancels that schedule and
        // starts a new 1800 one.
        sleepTime = seconds;
        activateSleep(activateSleepMode);
    }

    private void activateSleep(Boolean activateSleepMode) {
        // If a schedule is already active it is cancelled first, so at most one sleep intent is
        // pending. Switching off cancels only when sleep was active.
        if (activateSleepMode) {
            if (PlaybackService.this.activateSleepMode) {
                sl.stopSchedule(PlaybackService.this, sleepPendingIntent);
            }
            sleepPendingIntent = sl.scheduleSleep(PlaybackService.this, sleepTime);
            PlaybackService.this.activateSleepMode = true;
        } else {
            if (PlaybackService.this.activateSleepMode) {
                sl.stopSchedule(PlaybackService.this, sleepPendingIntent);
            }
            PlaybackService.this.activateSleepMode = false;
        }
    }

    public void setStreamData(String content, String title) {
        // Note the argument order: content goes to streamUrl and title to streamTitle.
        streamTitle = title;
        streamUrl = content;
    }

    public void CreateCloudNotification(String title, String content) {
        // Cloud notifications always use type 1 and media id 0, with the picture URL taken from
        // native code.
        ni.UpdateNotif(title, content, 1, 0, NativeWrapper.GetCloudImageUrl());
        updateWidgets();
    }

    public void CreateShoutCastNotification(String title, String content) {
        // The notification update is skipped before onCreate has built the helper, but widgets are
        // refreshed either way.
        if (ni != null) {
            ni.UpdateNotif(title, content, 1, GetLastPlayedMedia(), GetLastPlayedRadioPicUrl());
        }
        updateWidgets();
    }
    
    public void updateStreamData(String urlStream, String StationName, String StationUrl){
        // Saves the same cloud-stream options as the cloud branch of playURLStream and updates the
        // in-memory fields, but sends no handler event and leaves status and type unchanged.
        mStationName = StationName;
        MediaRepository
                .getInstance().setTextOption(srv, "lastplayedRadio", urlStream);
        MediaRepository
                .getInstance().setTextOption(srv, "lastplayedRadioName", mStationName);
        MediaRepository
                .getInstance().setTextOption(srv, "lastplayedRadioUrl", StationUrl);

        MediaRepository
                .getInstance().setLongOption(srv, "lasttype", 1);
        MediaRepository
                .getInstance().setLongOption(srv, "laststreamtype", 1);
        NativeWrapper.setCloudData(StationName,StationUrl,"SoundCloud service");
        mStationPic = StationUrl;
        mUrlStream = urlStream;
        LiquidApplication.logEvent("PlayType","type","Soundcloud stream");

        updateWidgets();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Clears every notification of this app once the user removes the task.
        nm.cancelAll();
    }

    private void requestAudioFocus() {

        AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        if(mAudioManager == null)
            return;
        int audioStream = 0;

        AudioAttributes a =null ;
        AudioFocusRequest r =null ;

        // Before Android P, focus is requested by stream type. From P on, an AudioFocusRequest
        // with media and music attributes is used, with this service as listener.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            audioStream = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        else {
            a = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();

            r = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(a)
                            .setAcceptsDelayedFocusGain(false)
                            .setOnAudioFocusChangeListener(this)
                            .build();

            audioStream = mAudioManager.requestAudioFocus(r);
        }

        // Media-button, remote-control and headset receivers are registered only after focus is
        // granted; without focus, media keys reach no receiver here.
        if (audioStream == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusGranted = true;
            mComponentName = new ComponentName(this, MediaControlReceiver.class);
            mAudioManager.registerMediaButtonEventReceiver(mComponentName);

            mRemoteControlReceiver = new RemoteControlReceiver();
            IntentFilter mediaFilter = new IntentFilter(
                    "com.melnotec.ACTION_MEDIA_BUTTON");

            getApplicationContext().registerReceiver(mRemoteControlReceiver, mediaFilter);

            mHeadPhoneReceiver = new headPlugReceiver();
            IntentFilter headFilter = new IntentFilter();
            headFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            getApplicationContext().registerReceiver(mHeadPhoneReceiver, headFilter);
        }
    }

    private void abandonAudioFocus() {
        AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null ) {
            // Receivers are unregistered only when the abandon succeeds and focus was held;
            // unregister errors are ignored. The fields are cleared in every case.
            if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && mAudioFocusGranted) {

                mAudioFocusGranted = false;

                try {
                    mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
                } catch (Exception e) {
                }

                try {
                    getApplicationContext().unregisterReceiver(mRemoteControlReceiver);
                    getApplicationContext().unregisterReceiver(mHeadPhoneReceiver);
                } catch (Exception e) {
                }

            }
        }

        mRemoteControlReceiver = null;
        mHeadPhoneReceiver = null;

    }

    public class headPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG reports state 0 when the headset is unplugged. That pauses and
            // broadcasts "pause"; plugging in, or a missing extra (-1), is ignored.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    try {
                        myPlaybackServiceStub.pause();
                        Intent ii = new Intent();

                        ii.setAction("com.melnotec.MCService");
                        ii.putExtra("status", "pause");
                        getApplicationContext().sendBroadcast(ii);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Implemented by a subclass to redraw home-screen widgets from the service state.
     */
    public abstract void updateWidgets();

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            // Focus loss values are zero or negative. A loss while playing pauses with
            // transientFocus set and marks should_awake. A later change while paused resumes only
            // if that mark is set, so a user pause is never undone by focus returning.
            if ((focusChange <= 0) && myPlaybackServiceStub.MPStatus() == 0) {
                AP_pause(true);
                should_awake = true;
            } else if (myPlaybackServiceStub.MPStatus() == 1 && should_awake) {
                should_awake = false;
                AP_resume();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendMessage(int flag, Bundle data) {

        // The flag travels in arg1 and the bundle as data. Without a registered Messenger nothing
        // is sent, and send failures are dropped.
        if (messageHandler != null) {
            Message msg = Message.obtain();
            msg.arg1 = flag;
            msg.setData(data);
            try {
                messageHandler.send(msg);
            } catch (Exception e) {
            }
        }
    }

    public static boolean isAllAudiosEnabled() {
        return showAllAudio;
    }

    public static  String isMusicSelection(){
        // Returns a MediaStore selection clause limiting queries to music, or null to apply no
        // filter when all audio is enabled.
        if(isAllAudiosEnabled())
            return null;
         return " is_music != 0";
    }

}
