package model;

import android.text.Spanned;

/**
 * A station profile, filled by the profile loaders.
 */
public class AlbumItem {
    public String name;
    public Spanned description;
    public String genre;
    public String streamUrl;
    public String coverLinkUrl;
    public String imageUrl;
    public String targetUrl;
}
