/*
 * Lists scenes from MainActivity.sceneStore and, under the one selected scene, an extra control
 * row whose buttons play that scene or switch it on and off. selectedIndex and span describe that
 * row, and getItemViewType, getItem and getItemCount use them to map adapter positions to scenes.
 * Clicks on scenes with expanded set show a dialog unless debug is on, and scenes whose getMode is
 * false show a toast. The RangeListener callbacks move rows: onCleared saves the selection,
 * onRangeRemoved and onRangeChanged move rows, and onRangeAdded commits the new order to the scene
 * list, the GL renderers and storage.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.Fragments.AbstractCoverFragment;
import com.melnotec.Fragments.GLFragment;
import com.melnotec.R;
import com.melnotec.viewholder.SceneViewHolder;
import com.melnotec.viewholder.ToggleViewHolder;

import app.callback.AdapterListener;
import app.callback.RangeListener;
import app.items.ViewConfig;
import app.model.SceneSlot;
import app.model.ItemGroup;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SceneAdapter extends SectionAdapter<ItemGroup<SceneSlot>, SceneSlot> implements RangeListener {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Scene list from the store; the position lookups read the base class's flattened rows, which
     * onRangeAdded rebuilds from this list.
     */
    private final List<SceneSlot> scenes;
    /**
     * span is 1 while a control row is shown below selectedIndex and 0 otherwise; previousSelected
     * holds the selection recorded by onCleared.
     */
    private int span, previousSelected;
    /**
     * Set by onRangeRemoved so the next onRangeAdded reports the new selection to sceneListener;
     * onRangeChanged clears it.
     */
    private boolean pendingMove = false;
    public RecyclerView recyclerView;
    protected AdapterListener sceneListener;

    /**
     * Makes the on-screen GL renderer and, when a presentation service exists, its renderer reset
     * and regenerate their scene lists. Any exception, including a ClassCastException when context
     * is not a MainActivity, is swallowed.
     */
    private void refreshFragments() {
        try {
            GLFragment glFragment = ((MainActivity) context).playbackFragment.getGlFragment();
            if (glFragment != null) {
                glFragment.getRenderer().resetSceneManager();
                glFragment.getRenderer().generateSceneList();
            }

            AbstractCoverFragment cover = ((MainActivity) context).playbackFragment.getCoverFragment();
            if (cover != null && cover.hasPresentationService()) {
                cover.getPresentationService().getGLRenderer()
                        .resetSceneManager();
                cover.getPresentationService().getGLRenderer()
                        .generateSceneList();
            }
        } catch (Exception ignored) {}
    }
    public SceneAdapter(Context context, SectionListener sectionListener, AdapterListener adapterListener) {
        super(sectionListener);
        this.sceneListener = adapterListener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.scenes = MainActivity.sceneStore.getScenes();
    }

    /**
     * Returns the new selectedIndex, or -1 when the click collapsed the selection. Clicking the
     * selected scene only removes its control row; clicking another removes the old row first and
     * moves the clicked position up by span if it lay below. E.g. selected 2, click row 5: row 3
     * is removed, position becomes 4, and a control row is inserted at 5.
     */
    private int selectScene(int position) {
        int oldSpan = span;
        int oldIndex = selectedIndex;

        if (oldIndex != -1) {
            notifyItemRangeRemoved(oldIndex + 1, oldSpan);
            selectedIndex = -1;
            span = 0;

            position = oldIndex < position ? position - oldSpan : position;
        }
        if (oldIndex != position) {
            selectedIndex = position;
            span = 1;
            notifyItemRangeInserted(selectedIndex + 1, span);
        }
        return selectedIndex;
    }

    private void onSceneClick(SceneViewHolder holder, RecyclerView.Adapter adapter, View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;

        // Rows below an open control row sit one past their scene index, so one is subtracted.
        ViewConfig config = scenes.get(selectedIndex >= 0 && position > selectedIndex ? position - 1 : position).getValue();
        if (config.expanded && !LiquidApplication.debugEnabled) {
            MediaRepository.getInstance().showGoProDialog(context);
        } else {
            if (config.getMode()) {
                // The result of selectScene is forwarded so listeners learn the new selection, or
                // -1.
                int index = selectScene(position);

                if (null != sceneListener) sceneListener.onAdapterChanged(adapter, index, 1, 1);
            } else Toast.makeText(context, R.string.gles3_required, Toast.LENGTH_LONG).show();
        }
    }

    private void onPlayClick(View v) {
        // Acts only when a scene is selected and that scene is enabled.
        if (selectedIndex >= 0 && scenes.get(selectedIndex).getValue().checked) {
            ViewConfig config = scenes.get(selectedIndex).getValue();
            if (config.expanded && !LiquidApplication.debugEnabled) {
                MediaRepository.getInstance().showGoProDialog(context);
            } else {
                if (config.getMode()) {
                    GLFragment glFragment = ((MainActivity) context).playbackFragment.getGlFragment();
                    // The index sent to the renderers counts only enabled scenes: with scenes 0
                    // and 2 enabled, 1 disabled and scene 3 selected, overall is 2.
                    int overall = 0;
                    for (int i = 0; i < selectedIndex; i++) {
                        if (scenes.get(i).getValue().checked) {
                            overall++;
                        }
                    }
                    if (glFragment != null) glFragment.updateSceneIndex(overall);

                    AbstractCoverFragment coverFragment = ((MainActivity) context).playbackFragment.getCoverFragment();
                    if (null != coverFragment) coverFragment.updateSceneIndex(overall);
                } else Toast.makeText(context, R.string.gles3_required, Toast.LENGTH_LONG).show();
            }
        }
    }
    private void onDataClick(View v) {
        if (selectedIndex >= 0) {
            ViewConfig config = scenes.get(selectedIndex).getValue();
            if (config.expanded && !LiquidApplication.debugEnabled) {
                MediaRepository.getInstance().showGoProDialog(context);
            } else {
                // The data button switches the selected scene on or off.
                if (config.getMode()) toggleEnabled(selectedIndex);
                else Toast.makeText(context, R.string.gles3_required, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void toggleEnabled(int position) {
        if (position < 0) return;

        SceneSlot holder = scenes.get(position);
        holder.getValue().checked = !holder.getValue().checked;

        boolean isChecked = holder.getValue().checked;
        int sceneIndex = holder.getValue().level;

        scenes.set(position, holder);
        // Persisted by the scene's level value, not its list position, storing 1 for on and 0 for
        // off.
        MainActivity.sceneStore.setSceneActive(context, sceneIndex, isChecked ? 1 : 0);
        // Two rows from position: the selected scene and the control row below it, whose switch
        // shows checked.
        notifyItemRangeChanged(position, 2);
        refreshFragments();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getItemViewType(int position) {
        // Only rows in (selectedIndex, selectedIndex + span] are control rows; selected 2 with
        // span 1 makes row 3 the control row.
        if (selectedIndex >= 0 && position > selectedIndex && position <= selectedIndex + span) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerView.ViewHolder holder = viewHolder;

        if (holder instanceof SceneViewHolder) {
            SceneSlot scene = getItem(position);
            ((SceneViewHolder) holder).bind(scene);
        }

        if (holder instanceof ToggleViewHolder) {
                // The control row sits right under its scene, so the scene is at position - 1.
                SceneSlot scene = getItem(position - 1);
                ((ToggleViewHolder) holder).setEnabledState(scene.getValue().checked);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            ToggleViewHolder holder = new ToggleViewHolder(inflater.inflate(R.layout.scenes_data_item, parent, false));
            // right plays the selected scene, left switches it on or off.
            holder.right.setOnClickListener(v -> onPlayClick(v));
            holder.left.setOnClickListener(v -> onDataClick(v));
            return holder;
        } else {
            SceneViewHolder holder = new SceneViewHolder(inflater.inflate(R.layout.scenes_item, parent, false), context);

            holder.itemView.setOnClickListener(view -> onSceneClick(holder, SceneAdapter.this, view));
            return holder;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        // Besides the base class clearing its sections, the scene list itself is emptied.
        scenes.clear();
    }
    @Override
    public List<SceneSlot> getItems() {
        return scenes;
    }
    public SceneSlot getItem(int position) {
        // Control rows have no scene and return null. Rows after them shift back by span: with
        // selectedIndex 2 and span 1, position 4 returns flattened item 3. With nothing selected
        // span is 0 and positions map directly.
        if ((selectedIndex >= 0 && position > selectedIndex && position <= selectedIndex + span)) {
            return null;
        }
        return position > selectedIndex + span ? super.getItemAt(position - span) : super.getItemAt(position);
    }
    @Override
    public int getItemCount() {
        // Adds the control row while a scene is selected.
        return super.getItemCount() + (selectedIndex < 0 ? 0 : 1);
    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onRangeRemoved(int from, int to) {
        // Keeps the selected scene and its control row together: moving down, the control row goes
        // to to and the scene to to-1 just above it; moving up, the scene goes to to and the
        // control row follows at to+1.
        if (from < to) {
            selectedIndex = to - 1;

            notifyItemMoved(from + 1, to);
            notifyItemMoved(from, selectedIndex);
        } else {
            selectedIndex = to;
            notifyItemMoved(from, to);
            notifyItemMoved(from + 1, to + 1);
        }
        // Reports no selection for now; the new one is reported by the next onRangeAdded through
        // pendingMove.
        if (sceneListener != null) sceneListener.onAdapterChanged(this, -1, 0, 0);
        pendingMove = true;
    }

    @Override
    public void onRangeAdded(int from, int to) {
        try {
            // Unlocks the options panel that onCleared locked; failures are only printed.
            if (context != null) ((MainActivity) context).playbackFragment.getOptionsFragment().setLocked(false);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // A row dropped where it started re-reports the selection saved by onCleared and redraws
        // item decorations.
        if (from == to && from != -1) {
            if (previousSelected != -1) sceneListener.onAdapterChanged(this, previousSelected, 1, 1);
            recyclerView.invalidateItemDecorations();
        }

        if (pendingMove) {
            pendingMove = false;
            if (null != sceneListener) sceneListener.onAdapterChanged(this, selectedIndex, 1, 1);
        }

        try {
            // Correct the positions for the detail row shown below the previously selected scene
            from -= from > to ? (from > previousSelected && previousSelected >= 0) ? 1 : 0 : 0;
            from -= to > from ? (from > previousSelected && previousSelected >= 0) ? 1 : 0 : 0;
            // With no selection before the move (previousSelected -1) every correction is zero, so
            // moving from 1 to 3 removes scenes[1] and inserts it at index 3.
            SceneSlot firing = scenes.get(from);
            scenes.remove(from);
            to -= (previousSelected >= 0 && to > previousSelected && to > from ? 1 : 0);
            scenes.add(to - ((previousSelected >= 0 && from >= to && to > previousSelected) ? 1 : 0), firing);
            // Levels of scenes that are enabled and whose getMode is true, in the new order; both
            // renderers and the logged event get this list.
            List<Integer> sceneIndexes = new ArrayList<>();
            for (int i = 0; i < scenes.size(); i++) {
                SceneSlot scene = scenes.get(i);

                if (scene.getValue().checked && scene.getValue().getMode()) {
                    sceneIndexes.add(scene.getValue().level);
                }
            }

            GLFragment glFragment = null;
            if (null != context && null != (glFragment = ((MainActivity) context).playbackFragment.getGlFragment())) glFragment.updateSceneScriptManager(sceneIndexes);
            AbstractCoverFragment cover = ((MainActivity) context).playbackFragment.getCoverFragment();
            if (cover != null) {
                cover.updateSceneScriptManager(sceneIndexes);
            }

            // Republish the reordered list as the "Scenes" section so flattened rows, and getItem,
            // follow the new order, then redraw all rows and save.
            ItemGroup<SceneSlot> sceneGroup = new ItemGroup<>(scenes, scenes.size());
            replaceSection(sceneGroup, "Scenes", "Scenes");

            notifyDataSetChanged();
            MainActivity.sceneStore.saveScenes(context);
            LiquidApplication.logEvent("SceneReordering", "newOrder", Arrays.toString(sceneIndexes.toArray()));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRangeChanged(int from, int to) {
        // A move that lands on the selected scene's row shifts the selected scene and its control
        // row, so selectedIndex is recomputed and re-reported and any pending report from
        // onRangeRemoved is dropped. Other moves go straight to the RecyclerView.
        if (selectedIndex == to) {
            if (from < selectedIndex) {
                selectedIndex = to - 1;

                notifyItemMoved(from, to);
                notifyItemMoved(to + 1, from + 1);
            } else {
                selectedIndex = from - 1;

                notifyItemMoved(to + 1, from);
                notifyItemMoved(selectedIndex, to);
            }
            if (sceneListener != null) {
                sceneListener.onAdapterChanged(this, selectedIndex, 1, 1);
            }
            pendingMove = false;
        } else {
            notifyItemMoved(from, to);
        }
    }
    @Override
    public void onCleared() {
        try {
            // Records the selection for onRangeAdded and locks the options panel until
            // onRangeAdded unlocks it.
            previousSelected = selectedIndex;
            if (context != null) ((MainActivity) context).playbackFragment.getOptionsFragment().setLocked(true);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
