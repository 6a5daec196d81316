/*
 * Lists fourteen fixed app themes and switches the app theme when a different one is tapped. The
 * constructor builds the list; the last seven entries take their final flag from
 * LiquidApplication.debugEnabled. A click compares the entry's repeat value with the theme
 * manager's current index, and changes the theme through the hosting MainActivity only when they
 * differ. Detaching from the RecyclerView empties the list, and only the constructor fills it
 * again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnotec.viewholder.PresetViewHolder2;

import java.util.ArrayList;
import java.util.List;

import app.items.QueueEntry;
import app.model.ItemGroup;
import app.model.NSlot;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

/**
 * Unlike ReverbListAdapter, the base class is given type arguments here, so getItem needs no cast.
 */
public class ThemeListAdapter extends SectionAdapter<ItemGroup<NSlot>,NSlot> {

    private final Context context;
    /**
     * Filled once in the constructor and emptied on detach; items is the only thing getItemCount
     * reads.
     */
    private final List<NSlot> items = new ArrayList<>();
    private final LayoutInflater inflater;

    public ThemeListAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadThemes();
    }

    private void loadThemes(){
        items.clear();
        // Each entry's repeat field is later used as the theme index, and its pinned field,
        // together with the debug setting, decides newFeature.
        items.add(new NSlot(0, new QueueEntry(context.getString(R.string.materialdeepred), 1, 7, true)));
        items.add(new NSlot(0, new QueueEntry(context.getString(R.string.materialneptune), 2, 3, true)));
        items.add(new NSlot(0, new QueueEntry(context.getString(R.string.materialblue), 3, 0, true)));
        items.add(new NSlot(0, new QueueEntry(context.getString(R.string.materialblack), 4, 1, true)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.materialmint), 5, 2, true)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.greenstar), 6, 8, true)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.neptunestar), 7, 6, true)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.bluestar), 8, 4, LiquidApplication.debugEnabled)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.mintstar), 9, 5, LiquidApplication.debugEnabled)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.blackstar), 10, 9, LiquidApplication.debugEnabled)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.silverarrow), 11, 10, LiquidApplication.debugEnabled)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.dynamicneptune), 12, 12, LiquidApplication.debugEnabled)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.dynamicmint), 13, 13, LiquidApplication.debugEnabled)));
        items.add(new NSlot(0, new QueueEntry( context.getString(R.string.dynamicsilver), 14, 11, LiquidApplication.debugEnabled)));

    }
    
    private void onThemeClicked(final PresetViewHolder2 holder, final View view) {
        // The vibration runs before the position check, so a tap that lands during a layout change
        // still vibrates.
        MediaRepository.getInstance().vibrate();
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The value from holder.getAdapterPosition() is read at click time; NO_POSITION is ignored, and any
        // other value outside items throws IndexOutOfBoundsException.
        final QueueEntry entry = items.get(position).getValue();
        // Only switch when the chosen theme differs from the current one
        if(MediaRepository.getInstance().themeManager.getThemeIndex() != entry.repeat) {
            // The cast needs a MainActivity context; building this adapter with any other Context
            // makes a click that changes the theme throw ClassCastException.
            final MainActivity activity = (MainActivity) context;
            // Set before changeTheme is called, so the flag is already on the activity while the
            // theme change runs.
            activity.keepPlaying = true;
            // Example: an entry built with pinned false still gets newFeature true when debug mode
            // is on.
            final boolean newFeature = entry.pinned || LiquidApplication.debugEnabled;
            MediaRepository.getInstance().themeManager.changeTheme(activity,entry.repeat, newFeature);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {}

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PresetViewHolder2){
           final NSlot slot = getItem(position);
           ((PresetViewHolder2)holder).bind(slot);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final PresetViewHolder2 holder = new PresetViewHolder2(inflater.inflate(R.layout.presets_item,parent,false));
        holder.itemView.setOnClickListener(view -> onThemeClicked(holder,view));
        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, getItemCount returns 0 for the rest of the adapter's life, because only the
        // constructor calls loadThemes.
        items.clear();
    }

    @Override
    public List<NSlot> getItems(){
        return items;
    }

    public NSlot getItem(int position){
        return super.getItemAt(position);
    }

    @Override
    public int getItemViewType(int pos) {
        // Every row uses the single presets_item layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
