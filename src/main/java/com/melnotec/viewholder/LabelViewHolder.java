/*
 * Shows one cloud track in a list. bind casts the item to CloudTrack, sets its title, loads its
 * artwork with Glide using the theme's shared request options, then calls updateSelection.
 * updateSelection compares the track's id with the playing id and shows the playing icon and the
 * selected title only on a match. Because it is public, it can be called on its own to refresh the
 * row.
 */
package com.melnotec.viewholder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.melnotec.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import model.CloudTrack;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import app.util.MediaRepository;

public class LabelViewHolder extends RecyclerView.ViewHolder {
  private final ImageView iconView;
  protected TextView titleView;
  protected ImageView playingImageView;

  /**
   * Context for Glide requests. It is kept here because this holder extends
   * RecyclerView.ViewHolder directly rather than BaseViewHolder.
   */
  private final Context context;

  public LabelViewHolder(View itemView, Context context) {
    super(itemView);
    this.context = context;
    Typeface condensedTypeface = MediaRepository.getInstance().getCondensedTypeface();
    titleView = itemView.findViewById(R.id.songText);
    playingImageView = itemView.findViewById(R.id.playingimg);
    playingImageView.setImageBitmap(MediaRepository.getInstance().themeManager.playingBitmap);
    iconView = itemView.findViewById(R.id.imgIcon);
    titleView.setTypeface(condensedTypeface);
  }

  /**
   * Gives a 500 ms cross-fade for any source other than Glide's memory cache or decoded-resource
   * disk cache. For those it returns null, so cached artwork appears without animation.
   */
  private static Transition<Drawable> createTransition(com.bumptech.glide.load.DataSource dataSource, boolean b) {
    if (dataSource != com.bumptech.glide.load.DataSource.RESOURCE_DISK_CACHE && dataSource != com.bumptech.glide.load.DataSource.MEMORY_CACHE)
      return new DrawableCrossFadeFactory.Builder(500).build().build(dataSource, b);
    else return null;
  }

  public void bind(Object object, String playingId) {
    // The item must be a CloudTrack; any other object throws ClassCastException.
    CloudTrack file = (CloudTrack) object;
    titleView.setText(file.getTitle());

    Glide.with(context)
            .load(file.getArtwork())
            .apply(MediaRepository.getInstance().themeManager.checkerRequest)
            .transition(DrawableTransitionOptions.with((dataSource, isFirst) -> createTransition(dataSource, isFirst)))
            .into(iconView);
    updateSelection(object, playingId);
  }

  public void updateSelection(Object object, String playingId) {
    CloudTrack file = (CloudTrack) object;
    // playingId must not be null, because equals is called on it. The same comparison drives both
    // the icon and the selected title, so the two always agree.
    playingImageView.setVisibility(playingId.equals(file.getId()) ? View.VISIBLE : View.GONE);
    titleView.setSelected(playingId.equals(file.getId()));
  }


}
