/*
 * Binds one artist row from a MediaStore artists cursor. The artist name goes through formatText
 * with the search constraint, and the second line shows the track count followed by a singular or
 * plural word. bind hides the playing indicator and sets the expand button from the cursor
 * position.
 */
package com.melnotec.viewholder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotec.R;
import com.melnotec.UI.IconImageView;

import java.util.Locale;

import app.util.MediaRepository;

public class ArtistViewHolder extends BaseViewHolder {
  private final TextView titleView;
  private final TextView artistView;
  private final ImageView playingImageView;
  private final IconImageView expandButton;

  public ArtistViewHolder(View itemView, Context ctx) {
    super(itemView, ctx);
    Typeface condensedTypeface = MediaRepository.getInstance().getCondensedTypeface();

    titleView = itemView.findViewById(R.id.songTitle);
    artistView = itemView.findViewById(R.id.Artist);
    playingImageView = itemView.findViewById(R.id.playingimg);
    expandButton = itemView.findViewById(R.id.btnexpand);
    titleView.setTypeface(condensedTypeface);
    artistView.setTypeface(condensedTypeface);
    playingImageView.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
  }

  public void bind(Cursor cursor, CharSequence constraint, int position) {
    titleView.setText(formatText(constraint, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST))));
    int num = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
    // Locale.US keeps the number formatting fixed regardless of the device locale. A count of
    // exactly 1 picks R.string.song; any other count, including 0, picks R.string.songs, so 3
    // prints as "3" followed by the plural string.
    artistView.setText(String.format(Locale.US, "%d %s", num, num == 1 ? context.getResources().getString(R.string.song) : context.getResources().getString(R.string.songs)));
    playingImageView.setVisibility(View.GONE);
    updateExpandState(cursor, position, true);
  }

  @Override
  public void setProgress(int value) {

  }

  /**
   * State 1 only when the cursor's current position equals position and inRootMode is true;
   * otherwise state 0.
   */
  public void updateExpandState(Cursor cursor, int position, boolean inRootMode) {
    boolean expanded = cursor.getPosition() == position && inRootMode;
    expandButton.setState(expanded ? 1 : 0);
  }
}
