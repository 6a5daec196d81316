/*
 * Holds one streamable track's details (a type code, stream and artwork URLs, duration, label,
 * title and artist) as fields fixed at construction. The same object can be flattened into a
 * Parcel and rebuilt from it. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, and CREATOR is how Android rebuilds instances.
 */
package com.melnotec.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudObject implements Parcelable {

    private final int cloudType;
    private final String streamURL;
    private final String artWorkUrl;
    private final long duration;
    private final String labelName;
    private final String initialArtist;
    private final String title;

    /**
     * Here title comes before initialArtist, while the fields and parcel order have them the other
     * way round. Both are Strings, so a caller that swaps them gets no compile error.
     */
    public CloudObject(int type, String streamURL, String artWorkUrl, long duration, String labelName, String title, String initialArtist) {


        this.cloudType = type;
        this.streamURL = streamURL;
        this.artWorkUrl = artWorkUrl;
        this.duration = duration;
        this.labelName = labelName;
        this.initialArtist = initialArtist;
        this.title = title;
    }

    public String getCloudUrl() {
        return streamURL;
    }
    public long getDuration() {
        return duration;
    }
    public String getArtWorkUrl() {
        return artWorkUrl;
    }
    public String getLabelName() {
        return labelName;
    }
    public String getTitle() {
        return title;
    }
    /**
     * Unlike the other getters this is package-private, so only code in com.melnotec.service can
     * read the artist.
     */
    String getCloudArtist() {
        return initialArtist;
    }

    @Override
    public String toString() {
        return "CloudObject{" +
                "cloudType=" + cloudType +
                ", streamURL='" + streamURL + '\'' +
                ", artWorkUrl='" + artWorkUrl + '\'' +
                ", duration=" + duration +
                ", labelName='" + labelName + '\'' +
                ", initialArtist='" + initialArtist + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores values by position only, with no names. This write order must match the
        // constructor below field for field, or every later value shifts.
        dest.writeInt(this.cloudType);
        dest.writeString(this.streamURL);
        dest.writeString(this.artWorkUrl);
        dest.writeLong(this.duration);
        dest.writeString(this.labelName);
        dest.writeString(this.initialArtist);
        dest.writeString(this.title);
    }

    protected CloudObject(Parcel in) {
        this.cloudType = in.readInt();
        this.streamURL = in.readString();
        this.artWorkUrl = in.readString();
        this.duration = in.readLong();
        this.labelName = in.readString();
        this.initialArtist = in.readString();
        this.title = in.readString();
    }

    /**
     * Android finds this by reflection, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<CloudObject> CREATOR = new Parcelable.Creator<CloudObject>() {
        @Override
        public CloudObject createFromParcel(Parcel source) {
            return new CloudObject(source);
        }

        @Override
        public CloudObject[] newArray(int size) {
            return new CloudObject[size];
        }
    };
}
