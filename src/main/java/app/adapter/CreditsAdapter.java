/*
 * Displays a fixed credits list built once in the constructor, with one view type and one row per
 * entry. getItems hands this same list to the section base class, and getCredit reads rows back
 * through getItemAt. A click opens the entry's path with a VIEW intent only when its favorite flag
 * is set.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.viewholder.CreditViewHolder;

import app.items.TrackInfo;
import app.model.BSlot;
import app.model.ItemGroup;
import app.util.MediaRepository;

import java.util.ArrayList;
import java.util.List;

public class CreditsAdapter extends SectionAdapter<ItemGroup<BSlot>,BSlot> {

        /**
         * Filled only by loadCredits; getItems returns this same instance, so changes made through
         * it show up here.
         */
        private final List<BSlot> credits = new ArrayList<>();
        private final LayoutInflater inflater;
        private final Context context;

        public CreditsAdapter(Context context) {
                this.context = context;
                inflater = LayoutInflater.from(context);
                // Loading in the constructor means the list is complete before the RecyclerView
                // first asks for getItemCount.
                loadCredits();
        }

        private void loadCredits() {
                // Clearing first lets a repeated call rebuild the list instead of appending
                // duplicates.
                credits.clear();

                credits.add(new BSlot(0, new TrackInfo("fabric", "https://fabric.io/", true, 1)));
                credits.add(new BSlot(0, new TrackInfo("curl", "https://curl.haxx.se/", true, 2)));
                credits.add(new BSlot(0, new TrackInfo("FFmpeg", "https://www.ffmpeg.org/", true, 3)));
                credits.add(new BSlot(0, new TrackInfo("AndroLua", "https://github.com/mkottman/AndroLua", true, 4)));
                credits.add(new BSlot(0, new TrackInfo("chromaprint", "https://acoustid.org/chromaprint", true, 5)));
                credits.add(new BSlot(0, new TrackInfo("shoutcastrecorder", "https://github.com/yoannsculo/SHOUTcast-Recorder", true, 6)));
                credits.add(new BSlot(0, new TrackInfo("aubio", "http://aubio.org/", true, 7)));
                credits.add(new BSlot(0, new TrackInfo("dynamic Audio Normalizer", "https://github.com/lordmulder/DynamicAudioNormalizer", true, 8)));
                credits.add(new BSlot(0, new TrackInfo("jsoup", "https://jsoup.org/", true, 9)));
                credits.add(new BSlot(0, new TrackInfo("Universal Tween Engine", "http://www.aurelienribon.com/blog/projects/universal-tween-engine/", true, 10)));
                credits.add(new BSlot(0, new TrackInfo("MaterialEditLib", "https://github.com/rengwuxian/MaterialEditText", true, 11)));
                credits.add(new BSlot(0, new TrackInfo("discreteSeekBar", "https://github.com/AnderWeb/discreteSeekBar", true, 12)));
                credits.add(new BSlot(0, new TrackInfo("StickyScrollViewItems", "https://github.com/emilsjolander/StickyScrollViewItems", true, 13)));
                credits.add(new BSlot(0, new TrackInfo("SeekArc", "https://github.com/neild001/SeekArc", true, 14)));
                credits.add(new BSlot(0, new TrackInfo("android-circlebutton", "https://github.com/markushi/android-circlebutton", true, 15)));
                credits.add(new BSlot(0, new TrackInfo("android-sliding-layer-lib", "https://github.com/wunderlist/android-sliding-layer-lib", true, 16)));
                credits.add(new BSlot(0, new TrackInfo("SmoothProgressBar", "https://github.com/castorflex/SmoothProgressBar", true, 17)));
                credits.add(new BSlot(0, new TrackInfo("musicbrainz", "https://musicbrainz.org/", true, 18)));
                credits.add(new BSlot(0, new TrackInfo("flaticon", "http://www.flaticon.com/", true, 19)));
                credits.add(new BSlot(0, new TrackInfo("Spanish translation", "Alex Sample", false, 20)));
                credits.add(new BSlot(0, new TrackInfo("Portuguese translation", "Jordan Sample", false, 21)));
                credits.add(new BSlot(0, new TrackInfo("Turkish translation", "Casey Sample & Morgan Sample", false, 21)));

        }

        /**
         * Vibrates on every click, even for entries that open nothing. The value from getAdapterPosition() indexes
         * credits directly, so the order of the list defines the click mapping.
         */
        private void onCreditClicked(final CreditViewHolder holder, final View v) {

                MediaRepository.getInstance().vibrate();
                int pos = holder.getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or is not yet laid out,
                // and would otherwise index the list with -1.
                if (pos == RecyclerView.NO_POSITION)
                    return;

                TrackInfo info = credits.get(pos).getValue();

                try {
                        // Entries without the favorite flag stop after the vibration.
                        if (info.favorite) {
                                // The path is parsed as a URI and handed to whichever activity
                                // handles VIEW for it.
                                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(info.path));
                                context.startActivity(i);
                        }

                } catch (Exception ex) {
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // URI; it is printed and the click ends there.
                        ex.printStackTrace();
                }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // onCreateViewHolder creates only CreditViewHolder, so the check always passes;
                // the slot comes through getCredit rather than from the list directly.
                if (holder instanceof CreditViewHolder) {
                        final BSlot slot = getCredit(position);
                        ((CreditViewHolder) holder).bind(slot);
                }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is ignored because getItemViewType returns 0 for every row.
                final CreditViewHolder holder = new CreditViewHolder(inflater.inflate(R.layout.credits_item, parent, false));
                holder.itemView.setOnClickListener(v -> onCreditClicked(holder, v));

                return holder;
        }

        @Override
        public List<BSlot> getItems() {
                // Returns the live list, not a copy.
                return credits;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public BSlot getCredit(int index) {
                // Goes through the base class's getItemAt instead of indexing credits.
                return super.getItemAt(index);
        }

        @Override
        public int getItemCount() {
                // Counts credits directly, so the count does not depend on the base class's
                // section data.
                return credits.size();
        }

        @Override
        public int getItemViewType(int position) {
                return 0;
        }
}
