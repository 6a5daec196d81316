/*
 * Binds an AlbumItem to a row: description and genre text go into condensed-font views, and the
 * cover is loaded with Glide as a bitmap into the parallax image view. After each cover arrives
 * the parallax offset is recomputed; the font is set once per holder.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import model.AlbumItem;
import app.util.MediaRepository;
import com.melnotec.R;
import com.melnotec.UI.parallax.ParallaxImageView;

public class PlayableItemHolder extends BaseParallaxHolder {

  private final TextView infoView;
  private final TextView genreView;
  public ParallaxImageView coverView;
  public Button playButton;
  public Context context;

  public PlayableItemHolder(View itemView, Context context) {
    super(itemView);
    this.context = context;

    infoView = itemView.findViewById(R.id.info);
    genreView = itemView.findViewById(R.id.genre);
    coverView = itemView.findViewById(R.id.imgIcon);
    playButton = itemView.findViewById(R.id.play);

    Typeface condensed = MediaRepository.getInstance()
        .getCondensedTypeface();

    infoView.setTypeface(condensed);
    genreView.setTypeface(condensed);
    playButton.setTypeface(condensed);

  }

  public void bindItem(Object item) {
    // item must be an AlbumItem; any other type throws ClassCastException here.
    AlbumItem s = (AlbumItem) item;

    infoView.setText(s.description);
    genreView.setText(s.genre);
    // Loading into a CustomViewTarget on coverView lets a rebind replace the request still pending
    // for that view.
    com.bumptech.glide.Glide.with(context)
        .asBitmap()
        .load(s.imageUrl)
        .apply(MediaRepository.getInstance().themeManager.coverRequest)
        .into(new CustomViewTarget<View, Bitmap>(coverView) {
          @Override
          public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            coverView.setImageBitmap(bitmap);
            // The image content changed, so the parallax position is recomputed for it.
            PlayableItemHolder.this.getImageView().updateParallax();
          }

          @Override
          public void onLoadFailed(Drawable drawable) {
          }

          @Override
          protected void onResourceCleared(Drawable errorDrawable) {
            // Swaps in the given drawable when Glide clears the bitmap, so the view stops drawing
            // a released bitmap.
            coverView.setImageDrawable(errorDrawable);
          }
        });

  }

  @Override
  public int getImageViewId() {
    return R.id.imgIcon;
  }
}
