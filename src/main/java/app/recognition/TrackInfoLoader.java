/*
 * Identifies a MediaStore track by fingerprinting. retrieveTag resets filePath and duration and
 * looks them up from the track ID on the UI thread, then starts a FindTagTask when taskSelect is 1
 * or an EchoPrintTask otherwise. Both tasks report back through onResult or onFailure, and error
 * code 1 from a task starts the EchoPrintTask as a fallback. Tag maps and failures are passed on
 * to the TrackInfoListener, if one is set.
 */
package app.recognition;

import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import app.util.MainActivity;
import app.util.MediaRepository;

import java.util.Map;

public class TrackInfoLoader implements AsyncTaskBase.TaskCallback {

    private final MainActivity activity;
    private final TrackInfoLoader self;
    private EchoPrintTask echoTask = null;
    private FindTagTask chromaTask = null;
    private TrackInfoListener listener = null;
    private String filePath;
    private final String trackId;

    public int duration;

    /**
     * The activity must be a MainActivity; any other FragmentActivity fails the cast with
     * ClassCastException.
     */
    public TrackInfoLoader(androidx.fragment.app.FragmentActivity activity, String trackId) {
        this.activity = (MainActivity) activity;
        this.trackId = trackId;
        this.self = this;
    }

    /**
     * Fills filePath and duration from columns 0 and 1 of the projection. A null track ID, null
     * cursor or empty cursor leaves filePath null, and the schedulers then report that as a
     * failure.
     */
    private void loadTrackInfo() {
        try {
            if (trackId == null) return;
            
            Uri baseUri =  Uri.withAppendedPath(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    trackId);
            final Cursor mMusicCursor = activity.getContentResolver().query(
                    Uri.parse(baseUri.toString()),
                    new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
                    null, null, null);
            try {
                if (mMusicCursor != null && mMusicCursor.moveToFirst()) {
                    filePath = mMusicCursor.getString(0);
                    duration = mMusicCursor.getInt(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mMusicCursor != null) {
                    mMusicCursor.close();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void startChromaTask() {
        AsyncTaskBase.TaskParams params = new AsyncTaskBase.TaskParams();
        try {
            params.offset = MainActivity.playbackService.initSoundFile(filePath, duration);
            // The chroma duration is divided by 1000 and truncated to an int, so 30500 gives a
            // count of 30.
            params.count = (int) (MainActivity.playbackService.getChromaDuration(params.offset) / 1000);
            MediaRepository.log(2, "runChromaTask", params.offset + " " + params.offset);
            chromaTask = new FindTagTask(activity, self);
            chromaTask.startTask(params);
        } catch (RemoteException e) {
            MediaRepository.log(4, "runChromaTask",e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    private void startEchoTask() {
        echoTask = new EchoPrintTask(self, filePath, duration);
        echoTask.startTask();
    }

    private void scheduleChromaTask() {
        MediaRepository.log(2, this, "runChromaTask");
        // This check relies on loadTrackInfo having already run. That holds because retrieveTag
        // runs the load and the scheduling in one action on the UI thread.
        if (filePath != null) {
            activity.runOnUiThread(this::startChromaTask);
        } else if (listener != null) {
            listener.onFailure();
        }
    }

    private void scheduleEchoTask() {
        MediaRepository.log(2, this, "runEchoTask");
        if (filePath != null) {
            activity.runOnUiThread(this::startEchoTask);
        } else if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public void onResult(Map<String, Object> tags) {
        if (listener != null) {
            listener.onTagsLoaded(tags);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        // Code 1 falls back to the echo task and reuses the filePath and duration already loaded;
        // any other code is final.
        if (errorCode == 1) {
            scheduleEchoTask();
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    public void retrieveTag(int taskSelect) {
        MediaRepository.log(2, this, "retrieveTag");
        // These are reset before the lookup so a stale path from an earlier track cannot be
        // fingerprinted if the new lookup finds nothing.
        duration = 0;
        filePath = null;
        activity.runOnUiThread(() -> {
            loadTrackInfo();
            if (taskSelect == 1) {
                scheduleChromaTask();
            } else {
                scheduleEchoTask();
            }
        });
    }

    public void setListener(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels whichever tasks have been created; the references stay set afterwards.
     */
    public void cancelTasks() {
        if (chromaTask != null) {
            chromaTask.cancelTask();
        }
        if (echoTask != null) {
            echoTask.cancelTask();
        }
    }
}
