package recognition;

/**
 * The song a recognition run found. recognitionType is the type the run was started with; path
 * is the file that was recognized, or null when the audio came from playback or the microphone.
 */
public class FingerprintResult {
    public String artistName;
    public String albumName;
    public String trackName;
    public String albumImageUrl;
    public int recognitionType;
    public String path;
}
