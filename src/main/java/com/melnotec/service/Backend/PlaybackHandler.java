/*
 * Runs one worker thread that carries out player commands one at a time. Callers post an integer
 * event with up to two parameters through SetEvent. The run loop sends each event either to the
 * local-file Playback or to the stream PlaybackUrl and its BufferStream feeder, and each of those
 * runs on its own thread. SetEvent waits on signalEvent, which run notifies after every event,
 * unless signalHandler reports a waiting thread. The @Keep methods are entry points for native
 * code: they report buffering, stream metadata, next-track and cloud-URL changes back to the
 * service, mostly as service messages and broadcasts. A trial limit based on a running size total
 * is kept in MediaRepository options and checked by events 10 and 11.
 */
package com.melnotec.service.Backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

import com.melnotec.R;
import com.melnotec.service.CloudObject;
import com.melnotec.service.PlaybackService;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import recognition.AudioRecognizer;

import app.util.MediaRepository;
import app.util.LiquidApplication;

/**
 * @brief PlaybackHandler is the thread to execute instructions from UI
 */
public class PlaybackHandler extends Thread {

	// event include events such as control player and broadcast
	private final WeakReference<PlaybackService> Service;
	/**
	 * The event code and its two parameters are shared between the caller of SetEvent and this
	 * thread, and the signals mark when each side may touch them.
	 */
	private int event = 0;
    private final Handler proHandler;
	private Object event_parameter = null;
	private Object event_parameter2 = null;
	/**
	 * signalHandler wakes run for a new event, and signalEvent is notified by run after each event
	 * so that a blocked SetEvent can go on.
	 */
	private final WaitNotify signalHandler  = new WaitNotify();
	private final WaitNotify signalEvent   = new WaitNotify();
	/**
	 * Passed to every Playback built in StartSong; this class only destroys it when run ends.
	 */
	private final WaitNotify signalThread = new WaitNotify();
	/**
	 * A running stream is always stopped in two steps, bufStream first and then playUrl, and each
	 * of their threads is joined.
	 */
	private Playback 	play     	 = null;
	private PlaybackUrl playUrl 	 = null;
	private BufferStream bufStream 	 = null;
	private Thread bufThread 		 = null;
	private Thread playURLThread = null;
	private Thread playThread 		 = null;
	private Boolean mEnableVolumeTracking;
    private jniReceiver mReceiver = new jniReceiver();
    private nextHandleReceiver mNextHandleReceiver = new nextHandleReceiver();
    private IntentFilter jniIntentFilter = new IntentFilter("com.melnotec.jniforward");
    private IntentFilter nextHandleIntentFilter = new IntentFilter("com.melnotec.updatenexthandle");
    private AudioRecognizer recognizer;
    /**
     * Buffer size given to each new PlaybackUrl; updateBufferTime changes it for the current
     * stream and for later ones.
     */
    private int fifoSize = 10;
    /**
     * Reused by every URLonBuffer call, which clears it first, instead of building a new bundle
     * for each progress update.
     */
    private Bundle urlOnBuffer = new Bundle();
    /**
     * 15728640 is 15 × 1048576. recordTime is compared against it in checkTrialLimit and in events
     * 10 and 11.
     */
    final private int  maxTrialTime = 15728640; //15 MB
    /**
     * Running sum of the sizes passed to checkTrialLimit. Event 10 reloads it from the stored
     * option and event 11 writes it back.
     */
    private long recordTime =0;
    /**
     * Taken from the WeakReference once in the constructor and used everywhere else; unlike
     * Service, this is a strong reference.
     */
    public PlaybackService sr;
    private Boolean destroyThread = false;
    /**
     * Handed to every Playback and OpenMusicHandle; setNullNextHandle writes play.nextHandle while
     * holding it.
     */
    private final Object openHandleThreadLock = new Object();
    /**
     * Guards the assignment of play in StartSong against the receiver and processJniNextHandle,
     * which read play from other threads to build an OpenMusicHandle.
     */
    private final Object playbackThreadLock = new Object();
    private final Object processNextCloudThreadLock = new Object();
    private final String bufferingString;
    /**
     * Read and written only under processNextCloudThreadLock. setNextCloudUrl clears it, while
     * StartUrlStream, resetProcessNextCloud and updateNextCloudImageAndData set it.
     */
    private boolean processNextCloud = true;
    /**
     * Set to true by updateNextCloudImageAndData.
     */
    boolean restartDuration = true;
    /**
     * Written by setSoundCloudDuration, which native code calls.
     */
    String soundCloudDuration;

		private class jniReceiver extends BroadcastReceiver {
	        @Override
            public void onReceive(Context context, Intent intent) {
	         // a forward still queued when the service is destroyed finds no listener
	         if (listener != null) listener.refreshNowPlaying();
	        }
	    }

    /**
     * Handles the updatenexthandle broadcast. When the audio list is not empty, it opens the next
     * track handle for the current player on a new thread and refreshes now playing; any exception
     * is only printed.
     */
    private class nextHandleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An empty list leaves the current handle as it is.
                if(sr.getAudioListSize()<1){
                    return;
                }
				OpenMusicHandle openMusicHandle;
				// Reads play under playbackThreadLock, pairing with the assignment in StartSong.
				synchronized (playbackThreadLock){
					openMusicHandle = new OpenMusicHandle(play, sr, openHandleThreadLock);
				}
                // Writes the service's reported next position back through SetNextPos before the
                // handle thread starts.
                int nextPos = sr.getNextPos();
                sr.SetNextPos(nextPos);
                new Thread(openMusicHandle).start();
                listener.refreshNowPlaying();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

	/**
	 * @brief 	Music Player Playback handler Thread constructor
	 */
    public PlaybackHandler(		PlaybackService service,
            boolean enableVolumeTracking)
	{
		Service = new WeakReference<PlaybackService>(service);
		mEnableVolumeTracking = enableVolumeTracking;
		recognizer            = new AudioRecognizer();
		sr = Service.get();
        // This handler receives messages with arg1 set to 1 or 2 from events 10 and 11 when the
        // trial limit is reached.
        proHandler = new ProAvailabilityDialogHandler(sr);
        // Resolved once here; URLonBuffer puts it in front of each percentage.
        bufferingString = service.getResources().getString(R.string.buffering)+" ";

        // Both receivers are registered right away, so broadcasts can arrive before run starts.
        // run unregisters them when its loop ends.
        if(mReceiver != null && jniIntentFilter != null) {
            sr.registerReceiver(mReceiver, jniIntentFilter);
        }
        if(mNextHandleReceiver != null && nextHandleIntentFilter != null) {
            sr.registerReceiver(mNextHandleReceiver, nextHandleIntentFilter);
        }
	}

	/**
	 * Only players created after this call see the new value, since each Playback and PlaybackUrl
	 * receives it as a constructor argument.
	 */
	public void enableVolumeTracking(boolean enable) {
		mEnableVolumeTracking = enable;
	}

	/**
	 * @brief 	Stop the url stream and let the event loop end
	 */
	public void destroyThread()
	{
		try {
			// The flag is set before event 14 is posted. The loop then runs event 14, which stops
			// any player the same way event 5 does, sees the flag and leaves.
			destroyThread = true;
		} catch (Exception e) {
		}
		// Stops the stream here first, buffer before player, waiting for both threads. Any
		// failure, such as a null thread, is ignored.
		if (playUrl!=null){
			try {
				bufStream.Control(3);
				bufThread.join();
			} catch (Exception e) {
			}
			try {
				playUrl.Control(3);
				playURLThread.join();
			} catch (Exception e) {
			}
		}
		SetEvent(14,null,null);
	}

	/**
	 * @brief 	Set event and parameters
	 */
	public synchronized void SetEvent(int event, Object event_parameter,Object event_parameter2)
	{
		// When signalHandler reports no waiting thread, the caller blocks on signalEvent until run
		// finishes its current event. Because the method is synchronized, only one caller at a
		// time reaches this point.
		if(!signalHandler.isWaiting())
			signalEvent.doWait();		// Waiting until the previous event has been processed
		this.event 				= event;
		this.event_parameter      = event_parameter;
		this.event_parameter2		= event_parameter2;
		// All three fields are written before run is woken.
		signalHandler.doNotify();
	}
	
	/**
	 * @brief 	Process the events set by SetEvent until the thread is destroyed
	 */
	@Override
	public void run()
	{
		// Raises this thread's scheduling priority to the urgent-audio level.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		do
		{
			// Blocks until SetEvent posts an event; the switch then reads the event and its
			// parameters.
			signalHandler.doWait();

			switch (event)
			{
				// Events 1 and 13 start a stream with type 0 and type 1; StartUrlStream stops any
				// current player first.
				case 1:
					try {
						sr.mIsSavingToDisk = false;
						StartUrlStream((String)event_parameter,0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Event 3 expects event_parameter as [url, title] and event_parameter2 as [start
				// sample, stop sample], the same layout as events 2 and 6. A wrong type or a short
				// list is caught and printed.
				case 3:
					try {
						List<Integer> pos = (List<Integer>)event_parameter2;
						List<String> str = (List<String>)event_parameter;
						if(play!=null)
						{
							play.Control(3);
						}
						// A running stream is stopped and dropped, so after this event only the
						// new local player is active.
						if(playUrl!=null)
						{
							sr.mIsSavingToDisk = false;
							try {
								bufStream.Control(3);
								bufThread.join();
							} catch (Exception e) {
							}
							try {
								playUrl.Control(3);
								playURLThread.join();
							} catch (Exception e) {
							}
							playUrl = null;
						}
						StartSong(str.get(0),str.get(1),pos.get(0),pos.get(1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// Event 8 stops playback only when the phone's call state is CALL_STATE_IDLE; at
				// any other call state it does nothing. Without a service it stops playback
				// unconditionally.
				case 8:
                    if (sr != null){
                        TelephonyManager telephonyManager = ((TelephonyManager) sr.getSystemService(Context.TELEPHONY_SERVICE));

                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                            if(play!=null)
                            {
                                play.Control(5);
                            }
                            if(playUrl!=null)
                            {
                                try {
                                    if (sr != null) {
                                        sr.mIsSavingToDisk = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    bufStream.Control(3);
                                    bufThread.join();
                                } catch (Exception e) {
                                }
                                try {
                                    playUrl.Control(5);
                                    playURLThread.join();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    else{
                        if(play!=null)
                        {
                            play.Control(5);
                        }
                        if(playUrl!=null)
                        {
                            try {
                                bufStream.Control(3);
                                bufThread.join();
                            } catch (Exception e) {
                            }
                            try {
                                playUrl.Control(5);
                                playURLThread.join();
                            } catch (Exception e) {
                            }
                        }

                    }
					break;
				// Events 5 and 14 turn recognition off on both players and stop them. Event 14 is
				// also the event that destroyThread posts.
				case 5:
                case 14:
					if(play!=null)
					{
						play.setRecognize(false,1);
						play.Control(2);
					}
					if(playUrl!=null)
					{
						// The second parameter, when given, is passed on as the recognition
						// argument; otherwise 0 is used.
						playUrl.setRecognize(false,(event_parameter2!=null?(int)event_parameter2:0));
						sr.mIsSavingToDisk = false;
						try {
							bufStream.Control(3);
							bufThread.join();
						} catch (Exception e) {
						}
						try {
							playUrl.Control(5);
							playURLThread.join();
						} catch (Exception e) {
						}
					}
					break;
				// Events 7, 15 and 16 forward codes 4, 9 and 8 to whichever players exist.
				case 7:
					if(play!=null)
					{
						play.Control(4);
					}
					if(playUrl!=null)
					{
						playUrl.Control(4);
					}
					break;
				// Event 4 takes a Boolean that selects code 10 when true and code 1 when false. A
				// null or non-Boolean parameter is caught.
				case 4:
					try {
						boolean playIndicator = (boolean)event_parameter;
						if(play!=null)
						{
							play.Control(playIndicator?10:1);
						}
						if(playUrl!=null)
						{
							playUrl.Control(playIndicator?10:1);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Event 6 starts a song without stopping the current local player or stream,
				// unlike events 2 and 3.
				case 6:
					try {
						List<Integer> pos = (List<Integer>)event_parameter2;
						List<String> str = (List<String>)event_parameter;
						StartSong(str.get(0),str.get(1),pos.get(0),pos.get(1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 13:
					try {
						sr.mIsSavingToDisk = false;
						StartUrlStream((String)event_parameter,1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				// Event 10 checks the trial limit before sending code 6 to the stream; the check
				// is skipped when LiquidApplication.debugEnabled is set.
				case 10:
					if(playUrl != null) {
                        if(!LiquidApplication.debugEnabled) {
                            // Both stored options must hold decimal long values.
                            long lastDate = Long.parseLong(MediaRepository.getInstance().
                                    getOptionText(sr, "lastsaveddate"));
							recordTime = Long.parseLong(MediaRepository.getInstance().
                                    getOptionText(sr, "recordtime"));

                            // A new calendar day, month or year since lastsaveddate resets the
                            // running total to 0.
                            boolean inTime = checkCalendarDate(lastDate);
							if (inTime) {
								recordTime = 0;
							}
                            // The dialog with arg1 1 is shown only when there is no new day and
                            // more than maxTrialTime has built up. Otherwise the current time is
                            // stored as lastsaveddate and the stream gets code 6.
                            if (!inTime && recordTime > maxTrialTime) {
                                //trial limit reached, show dialog
                                Message m = new Message();
                                m.arg1 = 1;

                                proHandler.sendMessage(m);
							} else {
                                MediaRepository.getInstance().setTextOption(sr,"lastsaveddate",
                                        String.valueOf(System.currentTimeMillis()));
                                playUrl.Control(6);

							}
						}else{
                            playUrl.Control(6);
                        }
					}
                    break;

				case 15:
					if(play!=null)
					{
						play.Control(9);
					}
					if(playUrl!=null)
					{
						playUrl.Control(9);
					}
					break;
				case 16:
					if(play!=null)
					{
						play.Control(8);
					}
					if(playUrl!=null)
					{
						playUrl.Control(8);
					}
					break;
				// Event 9 expects a String and an Integer, and only the local player receives it.
				case 9:
					String uri = (String) event_parameter;
					int nextIndex = (int) event_parameter2;
					if(play!=null)
					{
						play.UpdateNextHandle(uri,nextIndex);
					}
					break;

				// Event 12 switches recognition. With mp_status 0 it goes to the stream player if
				// one exists, otherwise to the local player. With any other status it starts or
				// stops microphone recognition through recognizer.
				case 12:
				    if (sr.mp_status == 0) {
                        try {
                            if (playUrl != null) {
                                playUrl.setRecognize((boolean) event_parameter,
                                        (event_parameter2 != null ? (int) event_parameter2 : 0));
                            } else {
                                if (play != null) {
                                    play.setRecognize((boolean) event_parameter, 1);
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
					}
                    else{
                        try {
                            if ((boolean) event_parameter)
                                recognizer.startMicrophone(sr, (event_parameter2 != null ? (int) event_parameter2 : 0));
                            else
                                recognizer.stopRecognition();

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
					break;
					
				// Event 2 acts only when a local player exists: it stops that player with code 3
				// and starts the new song. Without a player the event is ignored.
				case 2:
					try {
						if(play!=null)
						{
							List<String> str = (List<String>)event_parameter;
							List<Integer> pos = (List<Integer>)event_parameter2;
							play.Control(3);
							StartSong(str.get(0),str.get(1),pos.get(0),pos.get(1));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Event 11 is posted by checkTrialLimit once the total passes the limit. It stores
				// the total, shows the dialog with arg1 2 while the total is still over, and sends
				// code 7 to the stream.
				case 11:
                    if(!LiquidApplication.debugEnabled) {
                        MediaRepository.getInstance().setTextOption(sr,"recordtime",
                                String.valueOf(recordTime));
                        if (recordTime > maxTrialTime) {
                            //trial ended, show dialog
                            Message m = new Message();
                            m.arg1 = 2;

                            proHandler.sendMessage(m);
                        }
                    }
                    sr.mIsSavingToDisk = false;
                    if (playUrl!=null)
                        playUrl.Control(7);
                    break;
			}

			//Signal that the event has been processed
			signalEvent.doNotify();

		} while(!destroyThread);

		// After the loop, the stream is stopped once more and then the receivers are unregistered.
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that exception is caught here.
		if (playUrl != null) {
			try {
				bufStream.Control(3);
				bufThread.join();
			} catch (Exception e) {
			}
			try {
				playUrl.Control(5);
				playURLThread.join();
			} catch (Exception e) {
			}
		}
		if (play != null)
			play = null;
		
		try {
			if (sr != null)
				sr.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
            if (sr != null)
                sr.unregisterReceiver(mNextHandleReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

		mReceiver = null;
        mNextHandleReceiver = null;
		jniIntentFilter = null;
        nextHandleIntentFilter = null;
        urlOnBuffer = null;
        playURLThread = null;
		playThread = null;
        bufThread =  null;
		play = null;

        // The signals are destroyed only after the stream threads have been joined and the fields
        // released.
        signalThread.destroy();
		signalEvent.destroy();
		signalHandler.destroy();
		Service.clear();
		
		if (recognizer != null)
			recognizer = null;
	}

	/**
	 * @brief 	Set the Url of Music which will be played
	 * @param url    url of music
	 */
	private void StartUrlStream(String url, int type)
	{
	    // Sends message 6 with an empty bundle to the service first; if that fails, the stream
	    // still starts.
	    try{
	        Bundle bundle = new Bundle();
            if(sr != null) {
                sr.sendMessage(6, bundle);
            }
        }
        catch (Exception e){}
		// Sets processNextCloud back to true, the flag that setNextCloudUrl clears.
		synchronized (processNextCloudThreadLock) {
			processNextCloud = true;
		}
		if (play != null)
		{
			// The local player gets code 2, the same code events 5 and 14 use, while an old stream
			// is stopped with code 3 after its buffer.
			play.Control(2);
		}
		if (playUrl!=null){
			try {
				bufStream.Control(3);
				bufThread.join();
			} catch (Exception e) {
			}
			try {
				playUrl.Control(3);
				playURLThread.join();
			} catch (Exception e) {
			}
		}
		// bufStream reads from the new player's native handle. When that handle is 0, neither
		// thread starts and playUrl stays set without running.
		playUrl = new PlaybackUrl(this, url, fifoSize, type,
                mEnableVolumeTracking, sr.getSessionID());
		bufStream = new BufferStream(playUrl.handle, playUrl.GetMinSize(), sr, type);
		if (playUrl.handle != 0) {
			bufThread = new Thread(bufStream);
			bufThread.start();
			playURLThread = new Thread(playUrl);
			playURLThread.start();
			playUrl.Control(0);
		}
	}
	
	private void StartSong(String url, String title, int start_sample,int stop_sample)
	{
		// The new Playback is published under playbackThreadLock before its thread starts. The
		// previous local player is not stopped here; events 2 and 3 do that before calling.
		Playback aPlayer = new Playback(this , url, title, start_sample, stop_sample,signalThread, mEnableVolumeTracking,
				openHandleThreadLock, sr.getSessionID());
		synchronized (playbackThreadLock) {
			play = aPlayer;
		}
		playThread= new Thread(aPlayer);
		playThread.start();
		play.Control(0);
	}
	
	public void updateBufferTime(int size)
	{
	    // Saved first so that a stream started later uses it; the running stream is updated only
	    // when its handle is nonzero.
	    fifoSize = size;
		if (null != playUrl){
			if (playUrl.handle != 0) {
				playUrl.updateBufferTime(size);
			}
		}
	}
	
	/**
	 * @brief 	Seek the position to specific postion, and seek from sektime
	 */
	public void SeekToTime(long seekTime)
	{
		// Seeking applies only to the local player, so a stream is ignored.
		if(play==null)
			return;
		play.SeekToTime(seekTime);
	}
	public long GetCurrentTime()
	{

		// Returns 0 when there is no local player; streams are not consulted, here or in
		// GetLengthTime.
		if( null == play ) 
			return 0;
		else
			return play.GetCurrentTime();
	}
	
	public long GetLengthTime()
	{
		if( null == play )
			return 0;
		else
			return play.GetLengthTime();
	}

	/**
	 * The listener is used by both receivers and by onEvent; of these, only jniReceiver checks it
	 * for null.
	 */
	public void setCustomEventListener(OnNextSongEventListener eventListener) {
    	  listener = eventListener;
    }

	private OnNextSongEventListener listener;

	public interface OnNextSongEventListener {
		public void onEvent();
		public void refreshNowPlaying();
	}
	
	/**
	 * Forwards to the listener set through setCustomEventListener.
	 */
	public void onEvent() {
		listener.onEvent();
	}
	//Called from jni to process the next handle
    @Keep
	public void processJniNextHandle(){
        // Runs on the native caller's thread. The handle opens on a new thread, and the broadcast
        // makes jniReceiver call listener.refreshNowPlaying on the main thread.
        sr.UpdateNextSong();
        OpenMusicHandle openMusicHandle;
		synchronized (playbackThreadLock) {
			openMusicHandle = new OpenMusicHandle(play, sr, openHandleThreadLock);
		}
        LiquidApplication.logEvent("PlayType","type", "local Path");
        new Thread(openMusicHandle).start();
        Intent intent = new Intent();
		intent.setAction("com.melnotec.jniforward");
		sr.getApplicationContext().sendBroadcast(intent);
    }
	//Called from jni to set nexthandle to zero
    @Keep
	public void setNullNextHandle(){
		// Clears the handle under openHandleThreadLock, the lock handed to every Playback and
		// OpenMusicHandle.
		if(play != null) {
			synchronized (openHandleThreadLock) {
				play.nextHandle = 0;
			}
		}
    }
	/**
	 * Rescans the file at path through the media repository; failures are printed and ignored.
	 */
	@Keep
	public void UpdateDuration(String path) {
		try {
			MediaRepository.getInstance().scanMusicFile(path, sr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Reads the stream URL and title from the native layer and stores them on the service. It then
     * broadcasts them as songtitle (the URL) and songartist (the title) and updates the
     * notification.
     */
    @Keep
	public void URLonEvent() {
		try {
			String url = NativeWrapper.GetShoutcastURL();
			final String title = NativeWrapper.GetShoutcastTitle();
			
			sr.setStreamData(url, title);
			Intent intent = new Intent();
			intent.setAction("com.melnotec.playurlradio");
			intent.putExtra("songtitle", url);
			intent.putExtra("songartist", title);
			sr.getApplicationContext().sendBroadcast(intent);
			sr.CreateShoutCastNotification(title, url);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}


    /**
     * Example: size 3000 and totalSize 12000 give 0.25, then 25, so percent becomes
     * bufferingString + "25%". A size above totalSize is capped at 100%. A totalSize of 0 or less
     * reports size -1 and 100%. Mode 0 sends service message 1, and any other mode sends message
     * 10.
     */
    @Keep
	public void URLonBuffer(int size, int totalSize, int mode) {
		try {
			urlOnBuffer.clear();
			if (totalSize > 0) {
				urlOnBuffer.putInt("size", totalSize);

				float percentFloat = size > totalSize ? 1 : ((float) size / (float) totalSize);

				percentFloat *= 100;
				
				int percent = (int) (percentFloat);
				
				urlOnBuffer.putString("percent", bufferingString + percent + "%");
			} else {
				urlOnBuffer.putInt("size", -1);
				urlOnBuffer.putString("percent", bufferingString + "100%");
			}
			sr.sendMessage((mode==0?1:10), urlOnBuffer);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Posts event 5 through SetEvent, so the native caller waits until the loop accepts it. It
	 * then sends service message 9, a media-button broadcast with processUI 1, and a widget
	 * update.
	 */
	@Keep
	public void JniStop(){
		SetEvent(5, null, null);

		try {
			sr.sendMessage(9, null);
			Intent intent = new Intent(("com.melnotec.service.ACTION_MEDIA_BUTTON"));
			intent.putExtra("processUI",1);
			sr.sendBroadcast(intent);
			sr.updateWidgets();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the current day of month, month or year is greater than that of lastDate,
	 * each field compared on its own. Example: last on day 31 of month 2 and now on day 1 of month
	 * 3 gives a day diff of -30 and a month diff of 1, so true. The same day gives all diffs 0, so
	 * false. Month 11 followed by month 0 of the next year gives a year diff of 1, so true.
	 */
	private boolean checkCalendarDate(long lastDate){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(lastDate);
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());

		int diff = currentCalendar.get(Calendar.DAY_OF_MONTH) - mCalendar.get(Calendar.DAY_OF_MONTH);
		boolean equalMonth = false;
		boolean equalYear = false;

        if((currentCalendar.get(Calendar.MONTH) - mCalendar.get(Calendar.MONTH))>0)
			equalMonth = true;

        if((currentCalendar.get(Calendar.YEAR) - mCalendar.get(Calendar.YEAR))>0)
			equalYear = true;

        if(diff>0 || equalMonth || equalYear)
            return true;
        else
            return false;
    }

    /**
     * Adds size to recordTime on the native caller's thread. While the total is over maxTrialTime,
     * every call posts event 11 and blocks in SetEvent until the loop accepts it.
     */
    @Keep
	public void checkTrialLimit(int size) {

		recordTime = recordTime + size;

		if(recordTime > maxTrialTime ){
			SetEvent(11, null, null);
		}
	}

	/**
	 * Lets a caller allow the next setNextCloudUrl round without starting a new stream.
	 */
	public void resetProcessNextCloud() {
        synchronized (processNextCloudThreadLock){
            processNextCloud = true;
        }
	}

    /**
     * Clears processNextCloud, then returns the URL of the service's current cloud object, or null
     * when there is none. currentByteReceived is passed to the stream player only when a cloud
     * object exists.
     */
    @Keep
    public String setNextCloudUrl(long currentByteReceived) {
        sr.getNextPos();
		synchronized (processNextCloudThreadLock){
			processNextCloud = false;
		}
        String url = null;
		CloudObject cloudObject = sr.getCloudObject(false);
		if (cloudObject != null) {
			url = cloudObject.getCloudUrl();
			if (playUrl != null) {
				playUrl.setBytesToNextCloud(currentByteReceived);
			}
		}

        return url;
    }

	@Keep
	public void setSoundCloudDuration(String soundCloudDuration) {
		this.soundCloudDuration = soundCloudDuration;
	}

    /**
     * Sets restartDuration and processNextCloud to true. Then, on a separate thread, it broadcasts
     * the current cloud object's URL, title and artwork as a playradio intent with cloud set to
     * true and forceLoading set to false.
     */
    void updateNextCloudImageAndData(){
        restartDuration = true;
			synchronized (processNextCloudThreadLock){
				processNextCloud = true;
			}
        Runnable runnable = () -> {
            CloudObject currentCloudObject = sr.getCloudObject(false);
            String cloudUrl = currentCloudObject.getCloudUrl();
            String cloudName = currentCloudObject.getTitle();
            String radioImg = currentCloudObject.getArtWorkUrl();
            Intent intent = new Intent();
            intent.setAction("com.melnotec.playradio");
            intent.putExtra("pls", cloudUrl);
            intent.putExtra("name", cloudName);
            intent.putExtra("radioImg", radioImg);
            intent.putExtra("cloud", true);
            intent.putExtra("forceLoading", false);
            sr.sendBroadcast(intent);
        };

        new Thread(runnable).start();
    }

    /**
     * Native entry point that asks the service to refresh its duration; it does nothing when sr is
     * null.
     */
    @Keep
	public void updateDuration() {
		if (sr != null){
			sr.UpdateDuration();
		}
	}

	/**
	 * Reads the flag under the same lock that its writers use.
	 */
	public boolean getProcessNextCloud() {
    	synchronized (processNextCloudThreadLock) {
	          return processNextCloud;
		}
	}
}
