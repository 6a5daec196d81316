/*
 * Binds a RadioEntry to a row with title, artist and a Glide-loaded icon, while the stream info
 * line is filled separately. bindSong records the entry's stream name as the info view's tag, and
 * updateStreamInfo writes text only if its stream name equals that tag, so info for a stream the
 * row no longer shows is cleared.
 */
package app.ui.holder;

import android.graphics.drawable.Drawable;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.SectionedAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import model.RadioEntry;
import app.util.MediaRepository;
import com.bumptech.glide.load.DataSource;
import com.melnotec.R;

public class SongInfoHolder extends BaseParallaxHolder {

  private final TextView titleView;
  private final TextView artistView;
  private final TextView streamInfoView;
  private final Context context;
  private final ImageView iconView;

  public SongInfoHolder(View itemView, Context context) {
    super(itemView);
    this.context = context;

    Typeface condensed = MediaRepository.getInstance()
        .getCondensedTypeface();

    titleView = itemView.findViewById(R.id.title);
    artistView = itemView.findViewById(R.id.artist);
    streamInfoView = itemView.findViewById(R.id.streaminfo);
    iconView = itemView.findViewById(R.id.imgIcon);

    titleView.setTypeface(condensed);
    artistView.setTypeface(condensed);
    streamInfoView.setTypeface(condensed);
  }

  private static Transition<Drawable> createTransition(DataSource dataSource,
      boolean isFirstResource) {
    // Fades in over 500 ms unless the image came from the resource disk cache or memory cache;
    // returning null there shows it at once.
    if ((dataSource != DataSource.RESOURCE_DISK_CACHE) && (dataSource != DataSource.MEMORY_CACHE)) {
      return new DrawableCrossFadeFactory.Builder(500)
          .build().build(dataSource, isFirstResource);
    }

    return null;
  }

  public void bindSong(Object item) {
    RadioEntry s = (RadioEntry) item;

    titleView.setText(s.getTitle());
    artistView.setText(s.getArtist());
    streamInfoView.setTag(s.getStreamName());
    // An entry with stream info keeps the previous text until updateStreamInfo replaces it.
    if (!s.hasStreamInfo()) {
      streamInfoView.setText("");
    }
    com.bumptech.glide.Glide.with(context)
        .load(s.getImageUrl())
        .apply(MediaRepository.getInstance().themeManager.noImageRequest)
        .transition(DrawableTransitionOptions
            .with(SongInfoHolder::createTransition))
        .into(iconView);
  }


  public void setDataItem(SectionedAdapter<?> dataItem) {
    this.dataItem = dataItem;
  }

  public void updateStreamInfo(final String streamInfo, String streamName) {
    String current = (String) streamInfoView.getTag();
    // A null streamName leaves the text untouched.
    if (streamName != null) {
      if (current.equals(streamName)) {
        streamInfoView.setText(streamInfo);
      } else {
        // The row was rebound to another stream, so old text is removed rather than shown under
        // the wrong title.
        streamInfoView.setText("");
      }
    }
  }


}
