/*
 * Base RecyclerView adapter for a list of cloud objects held by reference. Subclasses create the
 * holders and read items, while binding passes each holder its object and a flag that is true for
 * the first five positions, or for every position when debugging is enabled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.service.CloudObject;
import com.melnotec.viewholder.CloudObjectViewHolder;

import java.util.List;

import app.util.LiquidApplication;

/**
 * @param <T> the type of the objects in the list
 * @param <V> a {@link CloudObjectViewHolder}
 */
public abstract class CloudBaseAdapter<T extends CloudObject, V extends CloudObjectViewHolder<T>>
        extends RecyclerView.Adapter<V> {

    List<T> items;
    final LayoutInflater inflater;
    protected Context context;

    CloudBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        boolean goPro = LiquidApplication.debugEnabled || position < 5;
        holder.bind(items.get(position), goPro);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is shown before setItems.
        if (items == null)
            return 0;
        else
            return items.size();
    }
}
