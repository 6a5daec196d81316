// Stand-in for MaterialShowcaseView's uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
// (not served by any registry): shows its showcases one after another; a sequence with an id is
// shown once, remembered in SharedPreferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {
    static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity activity;
    private final Queue<MaterialShowcaseView> queue = new LinkedList<>();
    private String sequenceId;
    private ShowcaseConfig config;
    private MaterialShowcaseView current;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this(activity);
        this.sequenceId = sequenceId;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True once this id's sequence has been shown to its end. */
    public boolean hasFired() {
        return sequenceId != null && prefs().getBoolean("fired_" + sequenceId, false);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        if (config != null) item.setDelay(config.getDelay());
        queue.add(item);
        return this;
    }

    public void start() {
        if (hasFired()) return;
        showNextItem();
    }

    /** Takes the showcase on screen away and drops the rest; the sequence is not marked shown. */
    public void dismiss() {
        queue.clear();
        MaterialShowcaseView item = current;
        current = null;
        if (item != null) item.hide();
    }

    private void showNextItem() {
        current = queue.poll();
        if (current != null && !activity.isFinishing()) {
            current.setSequenceCallback(this::onItemDismissed);
            current.show(activity);
        } else {
            current = null;
            if (sequenceId != null) prefs().edit().putBoolean("fired_" + sequenceId, true).apply();
        }
    }

    private void onItemDismissed(MaterialShowcaseView item) {
        if (item == current) showNextItem();
    }
}
