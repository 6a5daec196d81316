/*
 * Renders a sectioned list whose rows are tag groups, playable entries, songs and a load-more row,
 * plus an optional options-button row at position 0. The constructor sets hasHeader to false, so
 * by default adapter positions equal item indexes; each position-based method subtracts one when
 * the header is on. Clicks become host events: song rows send event 2 with the stream name and a
 * one-based index, and play buttons send event 9 with a bundle of the entry's fields. The options
 * row toggles the fragment's mode and redraws its text. clearReferences drops the host, listener
 * and fragment.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.Fragments.SongListFragment;
import com.melnotec.R;
import com.melnotec.UI.parallax.ParallaxImageView;
import com.melnotec.viewholder.SpanButtonViewHolder;

import model.AlbumItem;
import model.RadioEntry;
import model.ListItem;

import app.callback.FilterListener;
import app.ui.holder.LoadMoreHolder;
import app.ui.holder.PlayableItemHolder;
import app.ui.holder.SongInfoHolder;
import app.ui.holder.TagCloudHolder;
import app.ui.holder.TagFlowHolder;
import app.ui.holder.TagListHolder;
import app.util.MediaRepository;

public class GenreListAdapter extends SectionedAdapter<SectionData> {

    /**
     * Not final because clearReferences nulls it; the header bind checks for null before using it.
     */
    private SongListFragment fragment;
    /**
     * Query text and span used to draw the options row.
     */
    private final String query;
    private final ForegroundColorSpan highlightSpan;

    public GenreListAdapter(SongListFragment fragment, FilterListener host, SectionedAdapter.SectionChangeListener listener, String query, ForegroundColorSpan highlightSpan) {
        super(host, listener);
        hasHeader = false;
        this.fragment = fragment;
        this.query = query;
        this.highlightSpan = highlightSpan;
    }

    private void onGenreClicked(final SongInfoHolder holder, final View v) {
        // The value from getAdapterPosition() is shifted by the header to index section items.
        int adapterPos = holder.getAdapterPosition();
        int pos = adapterPos - (hasHeader ? 1 : 0);
        ListItem item = getItemAt(pos);
        RadioEntry entry = (RadioEntry) item.getData();

        // Index passed to the host is one-based. Example: no header and getAdapterPosition() of 0 gives item 0 and
        // index 1; with a header, getAdapterPosition() of 3 gives item 2 and index 3.
        int index = adapterPos + 1 - (hasHeader ? 1 : 0);
        host.onEvent(2, entry.getStreamName(), true, null,index);

    }

    /**
     * The bundle carries the radio fields. "position" is one less than the item index. Example: no
     * header and getAdapterPosition() of 4 give item 4 and position 3.
     */
    private void onRadioClicked(final PlayableItemHolder holder, final View v) {
        int adapterPos = holder.getAdapterPosition();
        int pos = adapterPos - (hasHeader ? 1 : 0);
        ListItem item = getItemAt(pos);
        AlbumItem entry = (AlbumItem) item.getData();
        Bundle bundle = new Bundle();
        bundle.putString("radioPath", entry.coverLinkUrl);
        bundle.putString("radioName", entry.name);
        bundle.putString("radioImg", entry.imageUrl);
        bundle.putString("dataURL", entry.targetUrl);
        bundle.putInt("position", adapterPos - 1 - (hasHeader ? 1 : 0));
        // Copied to a local and checked, since clearReferences may have set the field to null.
        FilterListener host = this.host;
        if(host != null) {
            host.onEvent(9, entry.streamUrl, true, bundle,0);
        }

    }

    private void onButtonClicked(final SpanButtonViewHolder holder, final View v) {

        // toggleMode returns the new mode, which is drawn into the button text right away.
        int mode = fragment.toggleMode();

        holder.setSpannedText(query, mode, highlightSpan);
    }

    @Override
    public int getItemViewType(int position) {

        // 10 = options button header
        if (position == 0 && hasHeader) {
            // Type 10 is reserved for the header; onCreateViewHolder builds the options button for
            // it.
            return 10;
        }

        // Example: with a header, position 3 asks the base class for the type of item 2.
        return super.getItemViewType(position - (hasHeader ? 1 : 0));
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row binds from the fragment's current mode; after clearReferences the row is
        // left as it was.
        if (position == 0 && hasHeader) {
            SongListFragment fragment = this.fragment;
            if (fragment != null)
                ((SpanButtonViewHolder) holder).bindSpannedText(query, fragment.getMode(), highlightSpan);
        } else {
            // item.getType() selects the holder cast, so it must match the view type that
            // onCreateViewHolder used for this position; any other item type binds nothing.
            ListItem item = getItemAt(position - (hasHeader ? 1 : 0));

            switch (item.getType()) {
                case 1:
                    ((LoadMoreHolder) holder).bindLoadMore(item.getData());
                    break;
                case 4:
                    // The cover is reset to the theme's default before bindItem, so a recycled
                    // holder does not keep the previous entry's cover.
                    ParallaxImageView imageView = ((PlayableItemHolder) holder).coverView;
                    if(imageView != null) {
                        imageView.setImageDrawable(MediaRepository.getInstance().themeManager.defaultCoverDrawable);
                    }
                    ((PlayableItemHolder) holder).bindItem(item.getData());
                    break;
                case 5:
                    ((TagCloudHolder)holder).bindTags(item.getData());
                    break;
                case 3:
                    ((TagListHolder)holder).bindTags(item.getData());
                    break;
                case 7:
                    ((TagFlowHolder)holder).bindTags(item.getData());
                    break;
                case 0:
                    ((SongInfoHolder) holder).bindSong(item.getData());
                    break;
            }
        }
    }

    @Override
    @SuppressLint({"ResourceType","SwitchIntDef"})
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The default label sits in the middle, but Java still matches the cases after it first;
        // only values with no case of their own, such as 7, fall to default and get a
        // TagFlowHolder.
        switch (viewType){
            case 5:
                // Tag rows read two theme colors, with black used when an attribute is missing;
                // type 5 uses the subgenre pair and the other tag rows use the genre pair.
                TypedArray a = parent.getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.subgenrecolor,R.attr.subgenretextcolor});
                int background = a.getColor(0, Color.BLACK);
                int text = a.getColor(1, Color.BLACK);
                // recycle returns the TypedArray to the theme once both colors are read, so it
                // must not be used afterwards.
                a.recycle();

                TagCloudHolder tagCloudHolder =  new TagCloudHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.tag_item, parent, false),background,text);
                // Each tag holder gets the adapter as its data source and the host for tag clicks.
                tagCloudHolder.setDataItem(this);
                tagCloudHolder.setTagListener(host);

                return tagCloudHolder;
            default:
                TypedArray b = parent.getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.genrecolor,R.attr.genretextcolor});
                int flowBackground = b.getColor(0, Color.BLACK);
                int flowText = b.getColor(1, Color.BLACK);
                b.recycle();

                TagFlowHolder tagFlowHolder =  new TagFlowHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.tag_item, parent, false),flowBackground,flowText);
                tagFlowHolder.setDataItem(this);
                tagFlowHolder.setTagListener(host);

                return tagFlowHolder;
            case 3:

                TypedArray c = parent.getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.genrecolor,R.attr.genretextcolor});
                int listBackground = c.getColor(0, Color.BLACK);
                int listText = c.getColor(1, Color.BLACK);
                c.recycle();

                TagListHolder tagListHolder =  new TagListHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.tag_item, parent, false),listBackground,listText);
                tagListHolder.setDataItem(this);
                tagListHolder.setTagListener(host);

                return tagListHolder;
            case 4:
                final PlayableItemHolder radioHolder = new PlayableItemHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.page_item, parent, false), parent.getContext());

                // Only the play button is clickable on playable rows, not the whole row.
                radioHolder.playButton.setOnClickListener(v -> onRadioClicked(radioHolder, v));
                return radioHolder;
            case 10:

                final SpanButtonViewHolder buttonHolder = new SpanButtonViewHolder(LayoutInflater.from(parent.getContext()).
                                inflate(R.layout.buttonoptionsitem, parent, false));

                buttonHolder.buttonView.setOnClickListener(v -> onButtonClicked(buttonHolder, v));
                return buttonHolder;

            case 1:
                return new LoadMoreHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.radios_footer_item, parent, false));
            case 0:

                final SongInfoHolder songHolder = new SongInfoHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.horizontal_item, parent, false), parent.getContext());

                // Song rows respond to a click anywhere in the row.
                songHolder.itemView.setOnClickListener(v -> onGenreClicked(songHolder, v));
                songHolder.setDataItem(this);
                return songHolder;

        }
    }

    public void clearReferences() {
        host = null;
        listener = null;
        fragment = null;
    }

    @Override
    public int getItemCount() {
        // Adds the header row to the base count. Example: 12 section items with a header give 13
        // rows.
        return super.getItemCount() + (hasHeader ? 1 : 0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // do nothing
    }

}
