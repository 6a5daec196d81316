// Stand-in for the AcoustID lookup service (POST /v2/lookup): prints every WAV file in data/acoustid with the
// engine stand-in's chromaprint calls, compares the submitted print with each at every offset, and answers the
// recordings of data/acoustid/<name>.json for the prints that match, best first.
package web;

import com.melnotec.service.Backend.NativeWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class AcoustIdHandler implements HttpHandler {
    /** Least share of equal bits over the best overlap for a match. */
    static final double MIN_SCORE = 0.85;
    private final File dir;
    private final Map<String, int[]> prints = new HashMap<>();

    AcoustIdHandler(File data) {
        dir = new File(data, "acoustid");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String fingerprint = form.get("fingerprint");
        if (fingerprint == null || fingerprint.isEmpty()) {
            WebStandIn.send(exchange, 400, "application/json",
                    "{\"status\":\"error\",\"error\":{\"code\":2,\"message\":\"missing required parameter \\\"fingerprint\\\"\"}}");
            return;
        }
        int[] query = decode(fingerprint);
        List<JSONObject> results = new ArrayList<>();
        File[] wavs = dir.listFiles((d, name) -> name.endsWith(".wav"));
        if (wavs != null) {
            for (File wav : wavs) {
                double score = score(query, printOf(wav));
                if (score < MIN_SCORE) continue;
                String name = wav.getName().substring(0, wav.getName().length() - 4);
                JSONObject result = new JSONObject();
                result.put("id", name);
                result.put("score", score);
                File meta = new File(dir, name + ".json");
                if (meta.exists()) {
                    try {
                        result.put("recordings", new JSONParser().parse(Files.readString(meta.toPath())));
                    } catch (Exception e) {
                        throw new IOException(meta + ": " + e.getMessage());
                    }
                }
                results.add(result);
            }
        }
        results.sort((a, b) -> Double.compare((Double) b.get("score"), (Double) a.get("score")));
        JSONObject answer = new JSONObject();
        answer.put("status", "ok");
        JSONArray list = new JSONArray();
        list.addAll(results);
        answer.put("results", list);
        WebStandIn.send(exchange, 200, "application/json", answer.toJSONString());
    }

    private synchronized int[] printOf(File wav) {
        return prints.computeIfAbsent(wav.getPath() + wav.lastModified(), k -> {
            long handle = NativeWrapper.initSoundFileForRecognition(wav.getPath(), 0);
            if (handle == 0) return new int[0];
            try {
                NativeWrapper.chromaprint_start(44100, 2, handle);
                while (NativeWrapper.chromaPrintProcess(handle, 4096) > 0) {
                    // the whole file
                }
                NativeWrapper.chromaprint_finish(handle);
                return decode(NativeWrapper.GetChromaFingerprint(handle));
            } finally {
                NativeWrapper.cleanupSoundFile(handle);
                NativeWrapper.freeHandle(handle);
            }
        });
    }

    /** The print's 32-bit words: URL-safe base64 without padding of the words' little-endian bytes. */
    static int[] decode(String print) {
        byte[] bytes;
        try {
            bytes = Base64.getUrlDecoder().decode(print);
        } catch (IllegalArgumentException e) {
            return new int[0];
        }
        int[] words = new int[bytes.length / 4];
        for (int i = 0; i < words.length; i++) {
            words[i] = (bytes[4 * i] & 0xff) | (bytes[4 * i + 1] & 0xff) << 8 | (bytes[4 * i + 2] & 0xff) << 16
                    | (bytes[4 * i + 3] & 0xff) << 24;
        }
        return words;
    }

    /** The best share of equal bits of a against b over every shift that overlaps at least half of the shorter. */
    static double score(int[] a, int[] b) {
        int least = Math.max(1, Math.min(a.length, b.length) / 2);
        double best = 0;
        for (int shift = -(a.length - least); shift <= b.length - least; shift++) {
            int from = Math.max(0, -shift), to = Math.min(a.length, b.length - shift);
            if (to - from < least) continue;
            long differing = 0;
            for (int i = from; i < to; i++) differing += Integer.bitCount(a[i] ^ b[i + shift]);
            best = Math.max(best, 1.0 - differing / (32.0 * (to - from)));
        }
        return best;
    }
}
