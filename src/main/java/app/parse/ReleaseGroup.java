/*
 * Stores a release group's title, id and release ids parsed from JSON, with a cursor over those
 * ids that Recording moves forward and back. nextId wraps to the start and previousId clamps
 * there, each returning false at that boundary.
 */
package app.parse;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReleaseGroup {

    private String title;

    private String id;

    private final List<String> releaseIds = new ArrayList<>();

    private int idCount = 0;

    private int currentIndex = 0;

    private void addReleaseId(String id) {
        this.releaseIds.add(id);
    }

    void setId(String id) {
        this.id = id;
    }

    int parseReleaseIds(JSONArray array) {
        currentIndex = 0;
        this.idCount = array.size();
        for (int i=0; i<array.size(); i++) {
            try {
                JSONObject o = (JSONObject) array.get(i);
                String releaseId = (String) o.get("id");
                addReleaseId(releaseId);
            }
            catch (Exception ignore) {

            }
        }

        // Recounts from the list, since skipped entries are not added: three elements with one
        // non-object give 2. An entry lacking an id still adds null.
        this.idCount = this.releaseIds.size();

        return this.idCount;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void selectLastId() {
        // With no ids the index stays 0, which getCurrentRelease never reads because it returns
        // null first.
        if (this.idCount == 0)
            currentIndex = 0;
        else
            currentIndex = this.idCount - 1;
        Log.d(ReleaseGroup.class.getName(), "mCurrentResult =" + currentIndex);
    }

    // Returns {release id, group title, group id}
    String[] getCurrentRelease() {

        if (this.idCount == 0)
            return null;

        Log.d(ReleaseGroup.class.getName(), "mCurrentResult =" + currentIndex + " mMaxResults="+ idCount);

        return new String[] {releaseIds.get(currentIndex), title, id};
    }

    boolean nextId() {
        currentIndex++;
        if (currentIndex < idCount) {
            return true;
        }
        else {
            currentIndex = 0;
            return false;
        }
    }

    boolean previousId() {
        currentIndex--;
        if (currentIndex >= 0) {
            return true;
        }
        else {
            // Clamped at 0 rather than wrapped; Recording then moves to the prior group and calls
            // selectLastId.
            currentIndex = 0;
            return false;
        }
    }

}
