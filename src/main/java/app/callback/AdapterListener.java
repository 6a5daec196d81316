/*
 * Reports adapter changes by section, position and count, and resets state.
 */
package app.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterListener {
    void onAdapterChanged(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, int section, int position, int count);


    void reset();
}
