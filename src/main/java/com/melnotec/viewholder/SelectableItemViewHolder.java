package com.melnotec.viewholder;

import android.database.CursorWrapper;
import android.view.View;

public class SelectableItemViewHolder extends TrackViewHolder{
  public SelectableItemViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void updatePlayingState(CursorWrapper cursor, String trackId) {
    // A null trackId leaves the row's playing state unchanged. Otherwise the "_id" column must
    // exist.
    if (trackId != null) {
      boolean x = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
              .equals(trackId);

      playingIcon.setVisibility(x ? View.VISIBLE : View.GONE);
      titleView.setSelected(x);
    }
  }
}
