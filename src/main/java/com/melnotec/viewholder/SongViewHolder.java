/*
 * Binds one song row. The title and artist from the cursor go through formatText with the search
 * constraint, and the cover is loaded with Glide from the media item's albumart URI and clipped to
 * a circle. The item's DATE_MODIFIED is looked up in the audio media table and used as Glide's
 * cache signature, so changed art is reloaded. updateSelection shows the progress bar, the playing
 * icon and the selected title only for the row whose mediaID matches the playing track id, and
 * returns this holder in that case, otherwise null.
 */
package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestOptions;
import com.melnotec.R;

import app.callback.LifecycleListener;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import app.util.MediaRepository;

public class SongViewHolder extends BaseViewHolder implements LifecycleListener {
  private final TextView titleView;
  private final TextView artistView;
  private final ImageView imageView;
  private final ImageView playingImageView;
  /**
   * Visible only on the row that updateSelection marks as playing; setProgress writes into it.
   */
  private final ProgressBar progressBar;

  public SongViewHolder(View itemView, Context ctx) {
    super(itemView, ctx);
    Typeface condensedTypeface = MediaRepository.getInstance().getCondensedTypeface();

    titleView = itemView.findViewById(R.id.songTitle);
    artistView = itemView.findViewById(R.id.Artist);
    imageView = itemView.findViewById(R.id.imgIcon);
    playingImageView = itemView.findViewById(R.id.playingimg);
    progressBar = itemView.findViewById(R.id.SongProgressBar);
    titleView.setTypeface(condensedTypeface);
    artistView.setTypeface(condensedTypeface);
    playingImageView.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
    // The drag handle only gets its themed bitmap here; no field keeps a reference to it.
    ImageView dragButton = itemView.findViewById(R.id.dragIcon);
    dragButton.setImageBitmap(MediaRepository.getInstance().themeManager.dragBitmap);
  }

  /**
   * Gives a 300 ms cross-fade, except for memory cache or decoded-resource disk cache hits, which
   * return null and so show at once.
   */
  private static Transition<Drawable> createTransition(com.bumptech.glide.load.DataSource dataSource, boolean b) {
    if (dataSource != com.bumptech.glide.load.DataSource.RESOURCE_DISK_CACHE && dataSource != com.bumptech.glide.load.DataSource.MEMORY_CACHE)
      return new DrawableCrossFadeFactory.Builder(300).build().build(dataSource, b);
    else return null;
  }

  @Override
  public void setProgress(int value) {
    progressBar.setProgress(value);
  }

  /**
   * Everything runs inside one try. On any failure, such as a missing column, binding stops,
   * the error is logged and later views keep their previous values.
   */
  public void bind(Cursor cursor, CharSequence constraint, int position) {

    try {
      // The cursor must have columns named TITLE, ARTIST and mediaID, all of which are read in
      // this method.
      titleView.setText(formatText(constraint, cursor.getString(cursor.getColumnIndexOrThrow("TITLE"))));
      artistView.setText(formatText(constraint, cursor.getString(cursor.getColumnIndexOrThrow("ARTIST"))));

      // The art URI appends the media id and "/albumart" to the external audio media path, so id
      // 42 gives ".../media/42/albumart".
      Uri uri = Uri.parse("content://media/external/audio/media/" + cursor.getLong(cursor.getColumnIndexOrThrow("mediaID")) + "/albumart");

      Cursor dateModifiedCursor = context.getContentResolver().query(
              android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
              new String[]{
                      MediaStore.Audio.Media.DATE_MODIFIED,
              },
              MediaStore.Audio.Media._ID + "=?",
              new String[]{cursor.getString(cursor.getColumnIndexOrThrow("mediaID"))},
              null);
      // Stays 0 when no media row is found, so all such songs share the signature "0".
      long modifiedDate = 0;
      if (dateModifiedCursor != null) {
        if (dateModifiedCursor.moveToFirst()) {
          modifiedDate = dateModifiedCursor.getInt(dateModifiedCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        }
      }
      if (dateModifiedCursor != null) {
        dateModifiedCursor.close();
      }
      // Keying the signature on the date makes Glide treat a changed file as a new cache entry
      // instead of serving the old cover.
      RequestOptions r = new RequestOptions()
              .placeholder(MediaRepository.getInstance().themeManager.defaultCoverDrawable)
              .priority(Priority.HIGH)
              .signature(new ObjectKey(String.valueOf(modifiedDate)));

      r = r.transform(new CircleCrop());

      Glide.with(context).load(uri).apply(r).transition(DrawableTransitionOptions.with((dataSource, isFirst) -> createTransition(dataSource, isFirst))).into(imageView);
      // position carries the song's playback progress, which the adapter passes.
      setProgress(position);
      // Hidden on every bind; updateSelection shows it again for the playing row.
      playingImageView.setVisibility(View.GONE);

    } catch (Exception e) {
      Log.e("SongViewHolder", "bind failed", e);
    }
  }

  /**
   * The row is reset to not playing, and null is returned, when trackId is null, the cursor is
   * closed, the mediaID differs, or anything throws. Only on a match are all three playing views
   * shown and this holder returned. For example, trackId "42" against a row whose mediaID reads
   * "42" returns this.
   */
  public RecyclerView.ViewHolder updateSelection(Cursor cursor, String trackId) {
    RecyclerView.ViewHolder holder = null;
    try {
      if (trackId != null) {
        // isClosed is checked first, so a closed cursor counts as no match instead of being read.
        if (!cursor.isClosed() && cursor.getString(cursor.getColumnIndexOrThrow("mediaID")).equals(trackId)) {
          holder = this;
          progressBar.setVisibility(View.VISIBLE);
          playingImageView.setVisibility(View.VISIBLE);
          titleView.setSelected(true);
        } else {
          titleView.setSelected(false);
          playingImageView.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
        }
      } else {
        titleView.setSelected(false);
        playingImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      titleView.setSelected(false);
      playingImageView.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    }
    return holder;
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {
  }
}
