/*
 * Lists a fixed set of seven reverb presets, keeps one row marked as the current choice, and
 * reports the chosen preset's index to a SelectionListener. The constructor reads three theme
 * colours and builds the list. When attached to a RecyclerView, the adapter asks the playback
 * service for its current preset and maps it to a row. A click sets selectedRow, and updateChecked
 * then sets the hidden flag on only that row before a full rebind. clearSelection resets every
 * flag and the row, but it leaves the rebind to the caller.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.viewholder.PresetViewHolder;

import app.callback.SelectionListener;
import app.items.TrackRef;
import app.model.CSlot;
import app.util.MainActivity;
import app.util.MediaRepository;

import java.util.ArrayList;
import java.util.List;

public class ReverbListAdapter extends SectionAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<CSlot> items = new ArrayList<>();
    private final int colorA;
    private final int colorB;
    private final int colorC;
    private SelectionListener reverbListener;
    /**
     * Position in items of the chosen preset; -1 after clearSelection means no row is chosen.
     */
    private int selectedRow;

    public ReverbListAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        final Resources.Theme theme = context.getTheme();
        final int[] colorAttrs = new int[] { R.attr.color42, R.attr.color29, R.attr.color10 };
        final TypedArray ta = theme.obtainStyledAttributes(colorAttrs);
        colorA = ta.getColor(0, Color.BLACK);
        colorB = ta.getColor(1, Color.BLACK);
        colorC = ta.getColor(2, Color.BLACK);
        ta.recycle();
        loadPresets();
    }

    /**
     * Does a linear search for the row whose entry index equals the preset id. If no row matches
     * it returns 0, so an unknown id shows the first row as chosen.
     */
    private int indexOfPreset(int presetIdx){
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).getValue().index == presetIdx)return i;
        }
        return 0;
    }

    private void loadPresets(){
        // Clearing first means a second call replaces the seven entries instead of adding
        // duplicates.
        items.clear();
        items.add(new CSlot(0, new TrackRef(context.getResources().getString(R.string.noreverb), 1, 0)));
        items.add(new CSlot(0, new TrackRef(context.getResources().getString(R.string.largehall), 2, 5)));
        items.add(new CSlot(0, new TrackRef(context.getResources().getString(R.string.largeroom), 3, 3)));
        items.add(new CSlot(0, new TrackRef(context.getResources().getString(R.string.mediumhall),4, 4)));
        items.add(new CSlot(0, new TrackRef(context.getResources().getString(R.string.mediumroom), 5, 2)));
        items.add(new CSlot(0, new TrackRef(context.getResources().getString(R.string.smallroom), 6, 1)));
        items.add(new CSlot(0, new TrackRef(context.getResources().getString(R.string.plate), 7, 6)));
    }

    private void onPresetClicked(final PresetViewHolder holder, final View view) {
        MediaRepository.getInstance().vibrate();
        final int position = holder.getAdapterPosition();
        // getAdapterPosition can be NO_POSITION (-1) while the layout is changing; out-of-range
        // clicks are dropped after the vibration.
        if (position < 0 || position >= items.size()) return;
        final TrackRef ref = items.get(position).getValue();
        selectedRow = position;
        updateChecked();
        notifyDataSetChanged();
        // The listener gets the entry's index field, not the row position; rows and preset ids can
        // differ.
        if(reverbListener != null) reverbListener.onSelected(ref.index);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        try {
            // Only selectedRow is set here. The hidden flags change the next time updateChecked
            // runs.
            selectedRow = indexOfPreset(MainActivity.playbackService.getReverbPreset());
        } catch (RemoteException e) {
            // If the service call fails, selectedRow keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PresetViewHolder) {
            // Items come through the base class lookup rather than directly from items.
            final CSlot slot = getItem(position);
            ((PresetViewHolder) holder).bind(slot);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final PresetViewHolder holder = new PresetViewHolder(inflater.inflate(R.layout.presets_item, parent, false), colorA, colorB, colorC);
        holder.itemView.setOnClickListener(view -> onPresetClicked(holder, view));
        return holder;
    }

    @Override
    public List<CSlot> getItems() {
        return items;
    }

    public CSlot getItem(final int position) {
        // The cast is needed because the base class is used without type arguments.
        return (CSlot) super.getItemAt(position);
    }

    @Override
    public int getItemViewType(int pos) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateChecked(){
        for(int i = 0; i < items.size(); i++){
            // Exactly one entry is flagged when selectedRow is in range; with -1 every flag
            // becomes false.
            items.get(i).getValue().hidden = i == selectedRow;
        }
    }

    public void setReverbListener(SelectionListener listener){
        reverbListener = listener;
    }

    /**
     * Does not rebind, so visible rows change only after the caller notifies the adapter.
     */
    public void clearSelection(){
        for(int i = 0; i < items.size(); i++){
            items.get(i).getValue().hidden = false;
        }
        selectedRow = -1;
    }
}
