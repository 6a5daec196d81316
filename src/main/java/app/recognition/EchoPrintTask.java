/*
 * Bridges an AudioRecognizer to the AsyncTaskBase callback: startTask launches recognition with
 * this object as the RecognitionListener, and the recognizer's events become TaskCallback calls. A
 * match arrives through onResult and is packed into a map for the listener; onError and onNoMatch
 * both report failure code 0, so the listener cannot tell them apart. cancelTask stops the
 * recognizer, and startTask must run first for there to be anything to stop.
 */
package app.recognition;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.util.MediaRepository;

import recognition.AudioRecognizer;
import recognition.FingerprintResult;
import recognition.RecognitionListener;

/**
 * Processing task (EchoPrint based) implementation using the AsyncTaskBase interface.
 */
class EchoPrintTask extends AsyncTaskBase implements RecognitionListener {
    private final AudioRecognizer recognizer;
    private final String query;
    private final int maxResults;

    /**
     * Constructor.
     *
     * @param listener Result events listener
     * @param data     Data passed to the recognizer
     * @param time     Number passed to the recognizer
     */
    EchoPrintTask(final TaskCallback listener, final String data, final int time) {
        this.listener = listener;
        recognizer = new AudioRecognizer();
        query = data;
        maxResults = time;
    }

    protected void startTask(TaskParams... params) {
        MediaRepository.log(2, this, "EchoPrintProcessorTask FindTag");
        setStage(0);
        // Results come back asynchronously through this object's listener methods, not as a return
        // value.
        recognizer.startRecognition(this, query, maxResults);
    }

    protected void cancelTask() {
        recognizer.stopRecognition();
    }

    @Override
    public void onError() {
        Log.d(EchoPrintTask.class.getName(), "onError");
        listener.onFailure(0);
    }

    @Override
    public void onFinishRecognition() {
        Log.d(EchoPrintTask.class.getName(), "onFinishRecognition");
    }

    @Override
    public void onNoMatch() {
        Log.w(EchoPrintTask.class.getName(), "onNoMatch");
        listener.onFailure(0);
    }

    @Override
    public void onResult(FingerprintResult result) {
        MediaRepository.log(2, this, "EchoPrintProcessorTask onResult  ");
        Log.d(EchoPrintTask.class.getName(), "onResult");
        try {
            final Map<String, Object> data = new HashMap<>();
            if (listener != null) {
                // The listener reads the match under "fastRecResult"; the two flags are always
                // true here.
                data.put("fastrecognizer", true);
                data.put("ok", true);
                data.put("fastRecResult", result);
                listener.onResult(data);
            }
        } catch (Exception e) {
            MediaRepository.log(4, this, "EchoPrintProcessorTask ", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onTryMatch() {
    }
}
