package recognition;

/**
 * Outcomes of one recognition run of AudioRecognizer. onTryMatch comes when the print of the
 * captured audio is sent to the lookup; then one of onResult, onNoMatch or onError; and last
 * onFinishRecognition.
 */
public interface RecognitionListener {

    void onTryMatch();

    void onResult(FingerprintResult result);

    void onNoMatch();

    void onError();

    void onFinishRecognition();
}
