/*
 * Holds one track's tempo, key position and danceability, and scores two tracks as the sum of
 * squared weighted differences, adding 12 to the key difference in some cases.
 */
package com.melnotec.service.automixer;

class AutoMixData {
  float mBpm;
  float mCamelot;
  float mDanceability;
  int mMediaID;

  AutoMixData(int mediaID, float bpm, float camelot, float danceability) {
    this.mBpm = bpm;
    this.mCamelot = camelot;
    this.mDanceability = danceability;
    this.mMediaID = mediaID;
  }

  private int mod2(int value) {
    return Math.abs(value) % 2;
  }

  double getDistance(AutoMixData other, float bpmWeight, float camelotWeight, float danceabilityWeight) {
    int keyMixable = 1;
    int forward = (int) ((this.mCamelot - other.mCamelot) * 2);
    int backward = (int) Math.abs(Math.floor(this.mCamelot) - Math.floor(other.mCamelot));
    if (backward < 1) {
      keyMixable = 0;
    }
    // Example: 3.5 against 1.0 gives forward 5 (odd) and backward 2, so delta is 12 + 2.5 = 14.5.
    // Against 3.0, backward is 0, so delta stays 0.5.
    float delta = mod2(forward) * keyMixable * 12 + this.mCamelot - other.mCamelot;
    return Math.pow((this.mBpm - other.mBpm) * bpmWeight, 2.0) + Math.pow(delta * camelotWeight, 2.0) + Math.pow((this.mDanceability - other.mDanceability) * danceabilityWeight, 2.0);
  }
}
