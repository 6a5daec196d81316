/*
 * Carries one sound analysis result (description, BPM, key name, danceability and key index)
 * between components as a Parcelable. A Parcel stores no field names, so writeToParcel and
 * readFromParcel must use the same order and types. CREATOR rebuilds instances through the
 * package-private Parcel constructor.
 */
package com.melnotec.service;

import android.os.Parcel;
import android.os.Parcelable;

public class SoundAnalyserResults implements Parcelable {
    private String description;
    private float resultBPM;
    private String resultKey;
    private float resultDanceability;
    private int resultKeyIndex;

    SoundAnalyserResults(Parcel in){
        readFromParcel(in);
    }

    // This is where you write the values you want to save to the `Parcel`.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(description);
        out.writeFloat(resultBPM);
        out.writeString(resultKey);
        out.writeFloat(resultDanceability);
        out.writeInt(resultKeyIndex);
    }

    // This is where you read the values you saved earlier
    private void readFromParcel(Parcel in) {
        description = in.readString();
        resultBPM = in.readFloat();
        resultKey = in.readString();
        resultDanceability = in.readFloat();
        resultKeyIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Android uses this to unmarshal single instances and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<SoundAnalyserResults> CREATOR = new Parcelable.Creator<SoundAnalyserResults>() {
        @Override
        public SoundAnalyserResults createFromParcel(Parcel in) {
            return new SoundAnalyserResults(in);
        }

        @Override
        public SoundAnalyserResults[] newArray(int size) {
            return new SoundAnalyserResults[size];
        }
    };

    /**
     * Stores the values exactly as given, with no range or null checks.
     */
    public SoundAnalyserResults(String description, float resultBPM, String resultKey, float resultDanceability, int resultKeyIndex){
        this.description = description;
        this.resultBPM = resultBPM;
        this.resultKey = resultKey;
        this.resultDanceability = resultDanceability;
        this.resultKeyIndex = resultKeyIndex;
    }
}
