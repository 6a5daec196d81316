package com.melnotec.viewholder;

import android.database.CursorWrapper;
import android.view.View;

public class SelectableItemViewHolder extends TrackViewHolder{
  public SelectableItemViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void updatePlayingState(CursorWrapper cursor, String trackId) {
    // A null trackId means nothing is playing, so the row is shown as not playing. Otherwise the
    // "_id" column must exist.
    if (trackId != null) {
      boolean x = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
              .equals(trackId);

      playingIcon.setVisibility(x ? View.VISIBLE : View.GONE);
      titleView.setSelected(x);
    } else {
      playingIcon.setVisibility(View.GONE);
      titleView.setSelected(false);
    }
  }
}
