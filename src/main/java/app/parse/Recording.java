/*
 * Holds one search result's recording metadata and its release groups, and acts as a two-level
 * cursor over the release ids in those groups. parseReleases must run before navigation.
 * nextRelease and previousRelease step through ids within the current ReleaseGroup and cross into
 * the neighbouring group when it runs out, returning false at either end so SearchResults can
 * switch recordings.
 */
package app.parse;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Recording {

    private String artistName;

    private String artistId;

    private String title;

    private String id;

    private final List<ReleaseGroup> releases = new ArrayList<>();

    private int releaseCount = 0;

    private int releaseIndex = 0;

    /**
     * Summed over every parseReleases call on this instance; it is not reset when the groups are
     * rebuilt.
     */
    private int totalReleaseCount = 0;

    Recording() {

    }

    void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    int parseReleases(JSONArray releaseGroupsArray) {
        releaseIndex = 0;
        releases.clear();
        for (int i=0; i<releaseGroupsArray.size(); i++) {
            try {
                ReleaseGroup releaseGroup = new ReleaseGroup();
                // A non-object element, a missing releases array or a non-string field throws
                // here, and the catch drops that group without adding it.
                JSONObject releaseGroupObject = (JSONObject)releaseGroupsArray.get(i);
                String releaseTitle = (String) releaseGroupObject.get("title");
                releaseGroup.setTitle(releaseTitle);
                JSONArray releaseArray = (JSONArray) releaseGroupObject.get("releases");
                int ids = releaseGroup.parseReleaseIds(releaseArray);
                String releaseId = (String) releaseGroupObject.get("id");
                releaseGroup.setId(releaseId);
                releases.add(releaseGroup);
                totalReleaseCount += ids;
            }
            catch (Exception ignore) {

            }
        }

        this.releaseCount = releases.size();

        return totalReleaseCount;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setId(String id) {
        this.id = id;
    }

    String getArtistName() {
        return artistName;
    }

    String getArtistId() {
        return artistId;
    }

    String getTitle() {
        return title;
    }

    String getId() {
        return id;
    }

    void selectLastRelease() {
        if (0 == releaseCount)
            releaseIndex = 0;
        else
            releaseIndex = releaseCount - 1;

        if (0 != releaseCount)
            releases.get(releaseIndex).selectLastId();
    }

    String[] getCurrentReleaseInfo() {
        if (0 == releaseCount)
            return null;
        return releases.get(releaseIndex).getCurrentRelease();
    }

    // Returns false once the last release of the last group has been passed
    boolean nextRelease() {
        if (0 == releaseCount)
            return false;
        // Example with groups holding 2 and 1 ids: positions (0,0), (0,1), (1,0), then false with
        // the cursor back at (0,0).
        if (releases.get(releaseIndex).nextId() == true) {
            return true;
        }
        else {
            releaseIndex++;
            if (releaseIndex < releaseCount) {
                return true;
            } else {
                // The last group's own index was already reset to 0 by its failed nextId, so this
                // lands on the very first release.
                releaseIndex = 0;
                return false;
            }
        }
    }

    // Returns false once the first release of the first group has been passed
    boolean previousRelease() {
        if (0 == releaseCount)
            return false;
        if (releases.get(releaseIndex).previousId()) {
            return true;
        } else {
            releaseIndex--;
            if (releaseIndex >= 0) {
                // Entering the earlier group from behind starts at its last id, so a backward walk
                // mirrors the forward one.
                releases.get(releaseIndex).selectLastId();
                return true;
            }
            else {
                // Unlike nextRelease, this stays on the first release instead of wrapping to the
                // end.
                releaseIndex = 0;
                return false;
            }
        }
    }

}
