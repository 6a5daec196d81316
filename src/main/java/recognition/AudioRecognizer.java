package recognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.melnotec.service.Backend.NativeWrapper;

import org.json.simple.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import app.artwork.ChromaprintLookupTask;
import app.parse.ResultTags;
import app.parse.SearchResults;
import app.recognition.AsyncTaskBase;
import app.util.LiquidApplication;

/**
 * Recognizes a song from a few seconds of 16-bit PCM: the song that plays (Playback hands its
 * chunks to process, PlaybackUrl to feedAudio), the microphone when nothing plays, or a file.
 * The captured audio is written to a temporary WAV file, opened by the engine for recognition,
 * and the handle is given to ChromaprintLookupTask, which prints it through the engine's
 * chromaprint calls and looks the print up. The outcome goes to the RecognitionListener.
 */
public class AudioRecognizer {

    /** Seconds of audio captured for one print. */
    private static final int RECOGNITION_SECONDS = 8;
    /** PlaybackUrl's track is fixed at 44.1 kHz stereo. */
    private static final int STREAM_RATE = 44100;
    private static final int MIC_RATE = 44100;

    /** One run of capture: its listener, type, format and the PCM gathered so far. */
    private static class Capture {
        final RecognitionListener listener;
        final int type;
        final int sampleRate;
        final int channels;
        final int target;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

        Capture(RecognitionListener listener, int type, int sampleRate, int channels) {
            this.listener = listener;
            this.type = type;
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.target = sampleRate * channels * 2 * RECOGNITION_SECONDS;
        }
    }

    private Capture current;
    private ChromaprintLookupTask lookupTask;

    /**
     * Recognizes the local song that plays; the PCM comes in the format of the file the engine
     * opened.
     */
    public synchronized void start(RecognitionListener listener, int type) {
        com.melnotec.service.Backend.AudioFormat format = NativeWrapper.getAudioFormat();
        if (format == null || format.getSampleRate() <= 0 || format.getChannels() <= 0) {
            listener.onError();
            listener.onFinishRecognition();
            return;
        }
        current = new Capture(listener, type, format.getSampleRate(), format.getChannels());
    }

    public void process(byte[] buffer, int length) {
        capture(buffer, length);
    }

    /**
     * Recognizes the stream that plays.
     */
    public synchronized void startRecognition(RecognitionListener listener, int type) {
        current = new Capture(listener, type, STREAM_RATE, 2);
    }

    public void feedAudio(byte[] data, int length) {
        capture(data, length);
    }

    /**
     * Recognizes what the microphone hears (nothing plays); the result carries the type asked for.
     */
    public synchronized void startMicrophone(RecognitionListener listener, int type) {
        final Capture capture = new Capture(listener, type, MIC_RATE, 1);
        current = capture;
        new Thread(() -> recordMicrophone(capture)).start();
    }

    /**
     * Recognizes a file; duration is its length in ms.
     */
    public void startRecognition(RecognitionListener listener, String filePath, int duration) {
        synchronized (this) {
            current = null;
        }
        long handle = NativeWrapper.initSoundFileForRecognition(filePath, duration);
        lookup(listener, 0, handle, duration / 1000, filePath, null);
    }

    /**
     * Drops the audio gathered so far and a lookup still running; no outcome is reported.
     */
    public synchronized void stopRecognition() {
        current = null;
        if (lookupTask != null) {
            lookupTask.cancel(true);
            lookupTask = null;
        }
    }

    private void capture(byte[] data, int length) {
        Capture full;
        synchronized (this) {
            full = current;
            if (full == null || length <= 0)
                return;
            full.pcm.write(data, 0, Math.min(length, full.target - full.pcm.size()));
            if (full.pcm.size() < full.target)
                return;
            current = null;
        }
        new Thread(() -> recognize(full)).start();
    }

    private synchronized boolean isCapturing(Capture capture) {
        return current == capture;
    }

    private void recordMicrophone(Capture capture) {
        int minSize = AudioRecord.getMinBufferSize(MIC_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            if (minSize <= 0)
                throw new IOException("AudioRecord buffer size " + minSize);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, MIC_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize * 4);
            if (record.getState() != AudioRecord.STATE_INITIALIZED)
                throw new IOException("AudioRecord not initialized");
            record.startRecording();
            byte[] buffer = new byte[minSize];
            while (isCapturing(capture)) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0)
                    throw new IOException("AudioRecord read " + read);
                capture(buffer, read);
            }
        } catch (Exception e) {
            LiquidApplication.logShareImage(AudioRecognizer.class.getName() + " microphone " + e.getMessage());
            synchronized (this) {
                if (current == capture)
                    current = null;
            }
            capture.listener.onError();
            capture.listener.onFinishRecognition();
        } finally {
            if (record != null) {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    record.stop();
                record.release();
            }
        }
    }

    /**
     * Writes the captured PCM to a WAV file and opens it for recognition.
     */
    private void recognize(Capture capture) {
        byte[] pcm = capture.pcm.toByteArray();
        File wav = null;
        try {
            wav = File.createTempFile("recognition", ".wav");
            writeWav(wav, pcm, capture.sampleRate, capture.channels);
        } catch (IOException e) {
            e.printStackTrace();
            if (wav != null)
                wav.delete();
            capture.listener.onError();
            capture.listener.onFinishRecognition();
            return;
        }
        int durationMs = (int) (pcm.length * 1000L / (capture.sampleRate * capture.channels * 2));
        long handle = NativeWrapper.initSoundFileForRecognition(wav.getAbsolutePath(), durationMs);
        lookup(capture.listener, capture.type, handle, durationMs / 1000, null, wav);
    }

    private void lookup(RecognitionListener listener, int type, long handle, int seconds,
                        String path, File wav) {
        if (handle == 0) {
            if (wav != null)
                wav.delete();
            listener.onError();
            listener.onFinishRecognition();
            return;
        }
        listener.onTryMatch();
        AsyncTaskBase.TaskParams params = new AsyncTaskBase.TaskParams();
        params.offset = handle;
        params.count = seconds;
        ChromaprintLookupTask task = new ChromaprintLookupTask(LiquidApplication.appContext,
                new LookupCallback(listener, type, handle, path, wav));
        synchronized (this) {
            lookupTask = task;
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Takes the lookup's answer ("ok" and the AcoustID "jsonObject") to the listener and frees
     * the handle and the temporary file.
     */
    private static class LookupCallback implements AsyncTaskBase.TaskCallback {
        private final RecognitionListener listener;
        private final int type;
        private final long handle;
        private final String path;
        private final File wav;

        LookupCallback(RecognitionListener listener, int type, long handle, String path, File wav) {
            this.listener = listener;
            this.type = type;
            this.handle = handle;
            this.path = path;
            this.wav = wav;
        }

        private void release() {
            NativeWrapper.cleanupSoundFile(handle);
            NativeWrapper.freeHandle(handle);
            if (wav != null)
                wav.delete();
        }

        @Override
        public void onResult(Map<String, Object> resultMap) {
            release();
            ResultTags tags = null;
            Object ok = resultMap.get("ok");
            Object json = resultMap.get("jsonObject");
            if (Boolean.TRUE.equals(ok) && json instanceof JSONObject) {
                SearchResults results = new SearchResults((JSONObject) json);
                results.parseResults();
                tags = results.getCurrent();
            }
            if (tags == null && type == 2) {
                // the online-recognition list takes a miss as a result named "Not Found"
                tags = new ResultTags();
                tags.title = "Not Found";
            }
            if (tags == null) {
                listener.onNoMatch();
            } else {
                FingerprintResult result = new FingerprintResult();
                result.artistName = tags.artistName;
                result.albumName = tags.releaseGroupTitle;
                result.trackName = tags.title;
                result.albumImageUrl = tags.releaseId == null ? tags.coverUrl
                        : fm.last.musicbrainz.coverart.impl.DefaultCoverArtArchiveClient.baseUrl + "/release/" + tags.releaseId + "/front";
                result.recognitionType = type;
                result.path = path;
                listener.onResult(result);
            }
            listener.onFinishRecognition();
        }

        @Override
        public void onFailure(int code) {
            release();
            listener.onError();
            listener.onFinishRecognition();
        }
    }

    /** A 44-byte RIFF/WAVE header (16-bit PCM) followed by the samples. */
    private static void writeWav(File file, byte[] pcm, int sampleRate, int channels) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + pcm.length)
                .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt(pcm.length);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }
}
