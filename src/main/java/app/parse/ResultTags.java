package app.parse;

/**
 * The tags of the current search result. The release fields stay null when the recording has no
 * release; genre, duration, year and coverUrl are not part of a search result and stay null.
 */
public class ResultTags {
    public String artistName;
    public String artistId;
    public String title;
    public String recordingId;
    public String releaseGroupTitle;
    public String releaseId;
    public String releaseGroupId;
    public String genre;
    public String duration;
    public String year;
    public String coverUrl;
}
