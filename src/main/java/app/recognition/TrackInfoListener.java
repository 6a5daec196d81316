/*
 * Receives the tags found for a track, or a failure with no detail.
 */
package app.recognition;

import java.util.Map;

public interface TrackInfoListener {

    void onTagsLoaded(Map<String, Object> tags);
    void onFailure();
}
