/*
 * Builds a play order from the tracks in a cursor. Each track's stats come from the songs-stats
 * provider and become an Estimator in _data. The first stored track leads. Each later pick is
 * drawn from the unused tracks whose weighted distance to the current one is within the threshold,
 * or is the single nearest track if too few qualify. A used track is marked inactive so it scores
 * as unreachable.
 */
package com.melnotec.service.automixer;

import android.content.Context;
import android.database.Cursor;

import com.melnotec.contentprovider.SongsStatsContentProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.util.MediaRepository;

public class AutoMixManager {
  private final float bpmScale = 1;
  private final float complexityScale = 1;
  private final float camelotScale = 5;
  /**
   * With weights 1, 5 and 1, a tempo gap of 6 and a key delta of 1 scores 36 + 25 = 61 and
   * qualifies. A key delta of 2 alone scores 100 and still qualifies, since the test is <=.
   */
  private final float possibilitiesThreshold = 100;
  private final float maxMinValue = 1000000000;
  /**
   * Keeps insertion order, so the first track read from the cursor starts the mix.
   */
  private final Map<Integer, Estimator> _data = new LinkedHashMap<>();

  private void addMixElement(int mediaID, float bpm, int keyIndex, float danceability) {
    // Key index 0 or below is skipped, so that track never enters the mix.
    if (keyIndex > 0) {
      float camelotIndex = MediaRepository.sampleOffsets[keyIndex];
      Estimator estimator = new Estimator(mediaID, bpm, camelotIndex, danceability);
      _data.put(mediaID, estimator);
    }
  }

  /**
   * Scans every stored track against the current one, collecting near candidates and the nearest.
   * It marks the chosen track inactive, appends its ID to outList and returns it, or returns null
   * when nothing is left.
   */
  private Estimator getNextFit(Estimator estimator, List<String> outList) {
    Iterator distances = _data.entrySet().iterator();
    List<Integer> mostPossible = new ArrayList<>();
    double min = maxMinValue;
    int next = -1;
    while (distances.hasNext()) {
      Map.Entry sample = (Map.Entry) distances.next();
      double distance = estimator.getDistance((Estimator) sample.getValue(), bpmScale, camelotScale, complexityScale);
      if (distance <= possibilitiesThreshold) mostPossible.add((Integer) sample.getKey());
      // Used tracks score exactly maxMinValue, min's starting value, so the strict test never
      // picks them, and next stays -1 once all are used.
      if (distance < min) {
        min = distance;
        next = (int) sample.getKey();
      }
    }
    // With two or more near candidates one is chosen at random, so repeated runs vary. With zero
    // or one candidate, the nearest is taken.
    if (mostPossible.size() > 1) {
      Random rand = new Random();
      int mediaID = mostPossible.get(rand.nextInt(mostPossible.size()));
      estimator = _data.get(mediaID);
      if (estimator != null) {
        estimator.setInActive();
        _data.put(mediaID, estimator);
      }

      outList.add(String.valueOf(mediaID));

      return estimator;
    } else if (next >= 0) {
      estimator = _data.get(next);
      if (estimator != null) {
        estimator.setInActive();
        _data.put(next, estimator);
      }
      outList.add(String.valueOf(next));
      return estimator;
    } else
      return null;
  }

  /**
   * Clears both collections, reads each row's media ID from column 0, and loads that track's key,
   * tempo and danceability. Rows without a stats match add nothing.
   */
  public void generateMixList(Context context, Cursor whileCursor, List<String> outList) {
    _data.clear();
    outList.clear();
    if (whileCursor != null && whileCursor.moveToFirst()) {
      do {
        int mediaID = whileCursor.getInt(0);
        Cursor cursor = context.getContentResolver().query(
            SongsStatsContentProvider.contentUri,
            new String[]{
                "keynameIndex",
                "songtempo",
                "danceability",
            },
            "mediaID=? AND keynameIndex NOT NULL",
            new String[] {
                String.valueOf(mediaID)
            },
            null);
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            int keyIndex = cursor.getInt(cursor.getColumnIndexOrThrow("keynameIndex"));
            float bpm = cursor.getFloat(cursor.getColumnIndexOrThrow("songtempo"));
            float danceability = cursor.getFloat(cursor.getColumnIndexOrThrow("danceability"));

            addMixElement(mediaID, bpm, keyIndex, danceability);
          }
          cursor.close();
        }
      } while (whileCursor.moveToNext());
    }

    generateMixList(outList);
  }

  private void generateMixList(List<String> outList) {
    if (_data.size() > 0) {
      Estimator currentEstimator = _data.entrySet().iterator().next().getValue();
      currentEstimator.setInActive();
      _data.put(currentEstimator.mMediaID, currentEstimator);
      outList.add(String.valueOf(currentEstimator.mMediaID));
      // _data never shrinks, so its size bounds the loop. After size minus one picks every track
      // is inactive, getNextFit returns null and the break ends it.
      for (int i = 0; i < _data.size(); i++) {
        Estimator estimator = getNextFit(currentEstimator, outList);
        // no active element left
        if (estimator == null) {
          break;
        }
        currentEstimator.getDistance(estimator, bpmScale, camelotScale, complexityScale);
        currentEstimator = estimator;
      }
    }
  }

  public class Estimator extends AutoMixData {
    boolean isActive = true;

    public Estimator(int mediaID, float bpm, float camelot, float danceability) {
      super(mediaID, bpm, camelot, danceability);
    }

    /**
     * Scores itself or a used track as maxMinValue, which keeps both out of the candidate list and
     * the nearest search.
     */
    double getDistance(Estimator other, float p, float q, float r) {
      if (other.mMediaID != this.mMediaID && other.isActive)
        return super.getDistance(other, p, q, r);
      else
        return maxMinValue;
    }

    void setInActive() {
      isActive = false;
    }
  }
}
