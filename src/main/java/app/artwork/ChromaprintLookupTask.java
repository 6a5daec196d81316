package app.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.recognition.AsyncTaskBase;
import app.util.MediaRepository;

import com.melnotec.service.Backend.NativeWrapper;

/**
 * Fingerprints an opened sound file through the engine's chromaprint calls (NativeWrapper, the
 * same calls the playback service wraps; the service runs in the app's process) and looks the
 * print up on AcoustID. params[0].offset is the sound file handle, params[0].count its length in
 * seconds; the handle stays open, its opener frees it. The listener gets {ok: true,
 * fastrecognizer: false, jsonObject: the AcoustID answer}, or onFailure(1) when no fingerprint
 * could be made (the caller then falls back to EchoPrint) and onFailure(2) when the lookup failed.
 * The listener is held until the task ends, so a callback object made just for it is kept.
 */
public class ChromaprintLookupTask extends AsyncTask<AsyncTaskBase.TaskParams, Void, Map<String, Object>> {
    /**
     * The AcoustID lookup address; a setting, so it can be pointed at another server.
     */
    public static String lookupUrl = "https://api.acoustid.org/v2/lookup";

    private final WeakReference<Context> context;
    private final AsyncTaskBase.TaskCallback listener;
    private int failure = 0;

    public ChromaprintLookupTask(Context context, AsyncTaskBase.TaskCallback listener) {
        this.context = new WeakReference<>(context);
        this.listener = listener;
    }

    private String fingerprint(long handle) {
        // The PCM is read from the handle in the file's own format.
        NativeWrapper.chromaprint_start(44100, 2, handle);
        while (!isCancelled() && NativeWrapper.chromaPrintProcess(handle, 4096) > 0) {
            // feed the whole file
        }
        NativeWrapper.chromaprint_finish(handle);
        return NativeWrapper.GetChromaFingerprint(handle);
    }

    private JSONObject lookup(String fingerprint, int duration) throws Exception {
        final String body = "client=" + URLEncoder.encode(MediaRepository.tertiaryLabel == null ? "" : MediaRepository.tertiaryLabel, "UTF-8")
                + "&format=json"
                + "&meta=" + URLEncoder.encode("recordings releasegroups releases", "UTF-8")
                + "&duration=" + duration
                + "&fingerprint=" + URLEncoder.encode(fingerprint, "UTF-8");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(lookupUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            final OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            final InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            final ByteArrayOutputStream data = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            if (in != null) in.close();
            return (JSONObject) new JSONParser().parse(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected Map<String, Object> doInBackground(AsyncTaskBase.TaskParams... params) {
        final long handle = params[0].offset;
        String print = null;
        try {
            if (handle != 0) print = fingerprint(handle);
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
        }
        if (print == null || print.length() == 0) {
            failure = 1;
            return null;
        }
        if (isCancelled()) return null;
        final Context context = this.context.get();
        if (context != null && !MediaRepository.getInstance().dataCache.isNetworkAvailable(context)) {
            failure = 2;
            return null;
        }
        try {
            final JSONObject json = lookup(print, params[0].count);
            final Map<String, Object> result = new HashMap<>();
            result.put("ok", true);
            result.put("fastrecognizer", false);
            result.put("jsonObject", json);
            return result;
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
            failure = 2;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        final AsyncTaskBase.TaskCallback l = listener;
        if (l == null) return;
        if (result != null) {
            l.onResult(result);
        } else {
            l.onFailure(failure);
        }
    }
}
