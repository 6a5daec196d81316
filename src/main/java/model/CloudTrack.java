package model;

/**
 * A cloud (SoundCloud) match; the cloud URL is the stream that plays it and its id.
 */
public class CloudTrack {
    private final String title;
    private final String labelName;
    private final String artwork;
    private final String cloudUrl;
    private final long duration;

    public CloudTrack(String title, String labelName, String artwork, String cloudUrl, long duration) {
        this.title = title;
        this.labelName = labelName;
        this.artwork = artwork;
        this.cloudUrl = cloudUrl;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public Long getDuration() {
        return duration;
    }

    public String getId() {
        return cloudUrl;
    }
}
