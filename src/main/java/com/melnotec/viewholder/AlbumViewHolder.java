/*
 * Binds one album row of a MediaStore cursor. The album name and artist go through formatText with
 * the search constraint, and the cover art is loaded with Glide into a circular image. To make
 * Glide reload art that has changed, bind looks up a DATE_MODIFIED value in the audio media table
 * and uses it as the cache signature. bind hides the playing indicator and sets the expand button
 * from whether the cursor sits on the given position.
 */
package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestOptions;
import com.melnotec.R;
import com.melnotec.UI.IconImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import app.util.MediaRepository;

public class AlbumViewHolder extends BaseViewHolder {
  private final TextView titleView;
  private final TextView artistView;
  private final ImageView imageView;
  private final ImageView playingImageView;
  private final IconImageView expandButton;
  /**
   * The audio media table that bind queries for a modification date.
   */
  private final Uri externalUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
  /**
   * Only DATE_MODIFIED is fetched, because that date is all bind needs from the query.
   */
  private final String[] settingsProjection = {
          android.provider.MediaStore.Audio.Media.DATE_MODIFIED,
  };

  public AlbumViewHolder(View itemView, Context ctx) {
    super(itemView, ctx);
    // Views are looked up once here and reused on every bind. The typeface and the playing bitmap
    // come from the shared MediaRepository instance and its themeManager.
    Typeface condensedTypeface = MediaRepository.getInstance().getCondensedTypeface();

    titleView = itemView.findViewById(R.id.songTitle);
    artistView = itemView.findViewById(R.id.Artist);
    imageView = itemView.findViewById(R.id.imgIcon);
    playingImageView = itemView.findViewById(R.id.playingimg);
    expandButton = itemView.findViewById(R.id.btnexpand);
    titleView.setTypeface(condensedTypeface);
    artistView.setTypeface(condensedTypeface);
    playingImageView.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
  }

  /**
   * Returns a 300 ms cross-fade only when the image did not come from Glide's memory cache or
   * decoded-resource disk cache. For those two sources it returns null, which the image view
   * target treats as no animation, so cached covers appear at once.
   */
  private static Transition<Drawable> createTransition(com.bumptech.glide.load.DataSource dataSource, boolean b) {
    if (dataSource != com.bumptech.glide.load.DataSource.RESOURCE_DISK_CACHE && dataSource != com.bumptech.glide.load.DataSource.MEMORY_CACHE)
      return new DrawableCrossFadeFactory.Builder(300).build().build(dataSource, b);
    else return null;
  }

  public void bind(Cursor cursor, CharSequence constraint, int position) {

    titleView.setText(formatText(constraint, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM))));
    artistView.setText(formatText(constraint, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST))));
    // Stays 0 if the lookup finds no row or throws, so every such album shares the signature "0".
    int modifiedDate = 0;
    try {
      Cursor cursory = null;
      // Matches audio rows whose album_id equals the row's _id value. Only the first match's date
      // is used.
      String where = "album_id =? ";
      String[] selectionArgs = {cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))};
      cursory = context.getContentResolver().query(externalUri,
              settingsProjection,
              where,
              selectionArgs,
              null);
      if (cursory != null) {
        if (cursory.moveToFirst()) {
          modifiedDate = cursory.getInt(cursory.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        }
        cursory.close();
      }
    } catch (Exception e) {e.printStackTrace();}
    // The signature ties Glide's cache entry to the date, so a changed date forces a fresh load
    // instead of reusing the cached cover. The placeholder shows until the load finishes.
    RequestOptions r = new RequestOptions()
            .placeholder(MediaRepository.getInstance().themeManager.defaultCoverDrawable)
            .priority(Priority.HIGH)
            .signature(new ObjectKey(String.valueOf(modifiedDate)));

    // CircleCrop clips the loaded cover to a circle.
    r = r.transform(new CircleCrop());

    // Album art is addressed by appending the album id to the external albums content URI.
    Uri albumArtUri = android.provider.MediaStore.Audio.Albums.getContentUri("external");
    String y = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        Size size=new Size(512,512);
        context.getContentResolver()
                .loadThumbnail(
                        ContentUris.withAppendedId(albumArtUri, Long.parseLong(y)), size,null);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The cover is loaded from the album URI when an id is present. A null id, or one that
    // Long.parseLong rejects, falls back to the theme's default cover with the same options, so a
    // bad id still shows the default cover.
    try {
      if (y != null)
        Glide.with(context)
                .load(ContentUris.withAppendedId(albumArtUri, Long.parseLong(y))).apply(r).transition(DrawableTransitionOptions.with((dataSource, isFirst) -> createTransition(dataSource, isFirst))).into(imageView);
      else
        Glide.with(context)
                .load(MediaRepository.getInstance().themeManager.defaultCoverDrawable).apply(r).into(imageView);
    } catch (NumberFormatException e) {
      Glide.with(context)
              .load(MediaRepository.getInstance().themeManager.defaultCoverDrawable).apply(r).into(imageView);
    }

    playingImageView.setVisibility(View.GONE);
    // bind always passes inRootMode as true, so only the cursor position decides the expand state.
    updateExpandState(cursor, position, true);
  }

  @Override
  public void setProgress(int value) {

  }

  /**
   * Expanded (state 1) only when the cursor is currently at the given position and inRootMode is
   * true. For example, cursor at 4 with position 4 gives 1, and cursor at 4 with position 5 gives
   * 0.
   */
  public void updateExpandState(Cursor cursor, int position, boolean inRootMode) {
    boolean expanded = cursor.getPosition() == position && inRootMode;
    expandButton.setState(expanded ? 1 : 0);
  }
}
