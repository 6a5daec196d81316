/*
 * Backs a RecyclerView of NameCount rows, each with a checkbox, using a layout id given by the
 * caller. Each holder wires two click targets: the whole row goes to onItemClick, and the checkbox
 * goes to onItemChecked, which fires only when the click leaves the box checked. The adapter keeps
 * the caller's list itself, so outside changes to it show up after the caller notifies the
 * adapter.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleAnimatedCheckBox;

import com.melnotec.utils.NameCount;
import com.melnotec.viewholder.CheckableViewHolder;

import java.util.List;

public class SelectionListAdapter extends RecyclerView.Adapter<CheckableViewHolder> {

    private ItemActionListener listener;
    private final List<NameCount> items;
    private final int layoutId;

    /**
     * Receives adapter positions read at click time.
     */
    public interface ItemActionListener {
        void onItemClick(int position);
        void onItemChecked(int position);
    }

    public SelectionListAdapter(final int layoutId, final List<NameCount> items){
        this.layoutId = layoutId;
        this.items = items;
    }

    private void onCheckClicked(CheckableViewHolder holder, View view) {
        final int position = holder.getAdapterPosition();
        CircleAnimatedCheckBox checkBox = (CircleAnimatedCheckBox) view;
        // Unchecking a box reports nothing; only a click that ends checked reaches the listener.
        if(checkBox.isChecked()) {
            if (listener != null) listener.onItemChecked(position);
        }
    }

    private void onItemClicked(CheckableViewHolder holder, View view) {
        final int position = holder.getAdapterPosition();
        // With no listener set, row clicks are ignored.
        if(listener != null)listener.onItemClick(position);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckableViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public CheckableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated layout must hold whatever views CheckableViewHolder looks up, including its
        // checkBox.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false);
        final CheckableViewHolder holder = new CheckableViewHolder(view);
        holder.checkBox.setOnClickListener(v->onCheckClicked(holder,v));
        holder.itemView.setOnClickListener(v->onItemClicked(holder,v));
        return holder;
    }

    public void setListener(ItemActionListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
