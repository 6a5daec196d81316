/*
 * Turns a JSON search response into a list of Recording objects and exposes a cursor that walks
 * every release of every recording in order. The constructor only stores the JSON; parseResults
 * must run before getCurrent, next or previous, which return null or do nothing while no recording
 * has been kept. Navigation moves within the current Recording first and switches recording only
 * when that Recording reports an end, wrapping around the list in both directions.
 */
package app.parse;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import app.util.MediaRepository;

public class SearchResults {

    private final List<Recording> recordings = new ArrayList<>();

    private final JSONObject response;

    private int resultCount;

    private int currentIndex = 0;

    public SearchResults(JSONObject json) {
        this.recordings.clear();
        this.resultCount = 0;
        response = json;
    }

    public int parseResults() {
        MediaRepository.log(Log.VERBOSE, this, "recording Process");
        currentIndex = 0;
        JSONArray responseList;
        try {
            // A null response or a non-array results value throws here, and the method returns 0
            // with nothing parsed.
            responseList = (JSONArray) response.get("results");
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, "recording " + e.getMessage());
            return 0;
        }
        if (responseList == null) {
            return 0;
        }

        int totalReleaseCount = 0;
        for (int i = 0; i < responseList.size(); i++) {
            JSONObject result = (JSONObject) responseList.get(i);
            JSONArray recordings = (JSONArray) result.get("recordings");
            if (recordings != null) {

                JSONObject jsonRecording;
                for (int j = 0; j < recordings.size(); j++) {
                    try {
                        jsonRecording = (JSONObject) recordings.get(j);
                        JSONArray artists = (JSONArray) jsonRecording.get("artists");
                        // Only the first artist is used; an empty artists array throws on get(0),
                        // and the catch skips that recording.
                        if (artists != null) {
                            String artistName = (String) ((JSONObject) artists.get(0))
                                    .get("name");
                            String artistId = (String) ((JSONObject) artists.get(0))
                                    .get("id");
                            JSONArray releaseGroups = (JSONArray) jsonRecording.get("releasegroups");
                            String title = (String) jsonRecording.get("title");
                            String id = (String) jsonRecording.get("id");
                            Recording recording = new Recording();
                            recording.setArtistName(artistName);
                            recording.setArtistId(artistId);
                            recording.setTitle(title);
                            recording.setId(id);
                            // A missing releasegroups key passes null, which throws inside
                            // parseReleases before the add, so that recording is skipped.
                            int releaseCount = recording.parseReleases(releaseGroups);
                            totalReleaseCount += releaseCount;
                            this.recordings.add(recording);
                        }
                    } catch (Exception e) {
                        MediaRepository.log(Log.INFO, this, "recording " + e.getMessage());
                    }
                }
            } else {
                MediaRepository.log(Log.DEBUG, this, "recording recordings is empty");
            }
        }

        resultCount = this.recordings.size();

        // The total counts release ids, not recordings; a recording with an empty release group
        // array adds nothing.
        return totalReleaseCount;

    }

    public ResultTags getCurrent() {

        if (0 == resultCount)
            return null;

        Log.d(SearchResults.class.getName(), "mCurrentResult =" + currentIndex + " mMaxResults="
                + resultCount);

        Recording recording =  recordings.get(currentIndex);
        ResultTags result = new ResultTags();

        result.artistName = recording.getArtistName();
        result.artistId = recording.getArtistId();
        result.title = recording.getTitle();
        result.recordingId = recording.getId();

        String[] release = recording.getCurrentReleaseInfo();
        // A recording with no release groups yields null here, leaving the three release fields
        // unset in the result.
        if (null != release) {
            result.releaseGroupTitle = release[1];
            result.releaseId = release[0];
            result.releaseGroupId = release[2];
        }

        return result;
    }

    public void next() {
        if (0 == resultCount)
            return;
        if (recordings.get(currentIndex).nextRelease() == false) {
            currentIndex++;
            // Example with 3 recordings: leaving index 2 wraps to 0.
            currentIndex = currentIndex % resultCount;
        }
    }

    public void previous() {
        if (0 == resultCount)
            return;
        if (recordings.get(currentIndex).previousRelease() ==false) {
            currentIndex--;
            if (currentIndex < 0)
                currentIndex = resultCount - 1;
            // Selecting the last release means stepping back from the first release of recording 0
            // lands on the final release of the last recording.
            recordings.get(currentIndex).selectLastRelease();
            Log.d(SearchResults.class.getName(), "mCurrentResult =" + currentIndex);
        }
    }
}
