/*
 * Guided tours over the playback screens are set up here. Each tour method checks its guards,
 * creates a sequence for its own id, and arranges for the UI it points at to be turned off. It
 * then builds its steps through createStepFromResources and buildStep and hands them to
 * runSequence. The shared shownFlags array keeps two tours from overlapping, one index per tour,
 * and the shared sequence field holds the most recently created tour for dismiss(). Only the
 * preview tour starts another: its dismissal calls showCoverTour.
 */
package app.util;

import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView2;
import com.melnotec.R;
import com.melnotec.linearlayoutmanager.VerticalLinearLayoutManager;

import app.pager.GestureFragment;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Runs the guided tours over the playback screens. Each tour builds a MaterialShowcaseSequence
 * keyed by its own string resource id. A tour starts only when hasFired() on that sequence is false and
 * anyShown() is false. While its steps are up, a tour turns off parts of the UI: footer controls,
 * showcase mode on a fragment, scrolling, the host lock. The listener's onShowcaseDismissed() turns them back on,
 * and so does the catch around runSequence.
 */
public class ShowcaseHelper {
    /**
     * The activity the steps are built on. Every fragment, the footer controls and the host lock
     * are reached through it, and it also serves findViewById for the preview tour's target.
     */
    private final MainActivity host;
    /**
     * Read once from the application context in the constructor. It only turns title, dismiss,
     * description and sequence-id string resources into text.
     */
    private final Resources resources;
    // one flag per tour, set while that tour is on screen
    private final boolean[] shownFlags = new boolean[]{false,false,false,false,false,false,false,false};
    /**
     * Overwritten by each tour method that passes its null checks, even when that tour has already
     * fired and shows nothing. As a result, dismiss() reaches only the most recently created
     * sequence.
     */
    private MaterialShowcaseSequence sequence;

    /**
     * Package-private. It calls host.getApplicationContext() at once, so a null host throws here
     * rather than later.
     */
    ShowcaseHelper(MainActivity host) {
        this.host = host;
        resources = host.getApplicationContext().getResources();
    }

    /**
     * Resolves the three string ids with getString, then hands every other argument to buildStep
     * as is. A bad id throws Resources.NotFoundException. Every caller builds its steps inside a
     * try, so that failure reaches the tour's catch, which undoes the tour's locks.
     */
    private MaterialShowcaseView createStepFromResources(int delay, View target, int titleRes, int dismissRes, int descriptionRes, int offset, int id, IShowcaseListener listener) {
        return buildStep(delay
                ,
                target,
                resources.getString(titleRes),
                resources.getString(dismissRes),
                resources.getString(descriptionRes),
                offset,
                id,
                listener);
    }

    // id selects which combination of builder flags the step uses
    private MaterialShowcaseView buildStep(int delay, View target, String title, String dismissimageview, String description, int offset, int id, IShowcaseListener listener) {
        // The variants differ only in the setTargetTouchable(), withRectangleShape() and
        // withoutShape() calls. 0 is setTargetTouchable(true). 1 is setTargetTouchable(true) with
        // withRectangleShape(true). 2 is setTargetTouchable(false) with withRectangleShape(false).
        // 3 is setTargetTouchable(false) with withRectangleShape(true). Any other id, such as the 4
        // used by the preview tour, is setTargetTouchable(false) with withoutShape().
        switch (id) {
            // All five cases share the rest of the chain: setDismissOnTargetTouch(false),
            // setDismissOnTouch(false), the mask colour 0xBB000000 (black at alpha 0xBB, 187 of
            // 255), and the caller's listener and padding. A change to any of these must be made
            // in every case.
            case 0:
                return new MaterialShowcaseView.Builder(host)
                        .setTarget(target)
                        .setTitleText(title)
                        .setDismissText(dismissimageview)
                        .setContentText(description)
                        .setDelay(delay)
                        .setTargetTouchable(true)
                        .setDismissOnTargetTouch(false)
                        .setDismissOnTouch(false)

                        .setMaskColour(0xBB000000)

                        .setListener(listener)
                        .setShapePadding(offset)

                        .build();
            case 1:
                return new MaterialShowcaseView.Builder(host)
                        .setTarget(target)
                        .setTitleText(title)
                        .setDismissText(dismissimageview)
                        .setContentText(description)
                        .setDelay(delay)
                        .setTargetTouchable(true)
                        .setDismissOnTargetTouch(false)
                        .setDismissOnTouch(false)
                        .withRectangleShape(true)
                        .setMaskColour(0xBB000000)

                        .setListener(listener)
                        .setShapePadding(offset)

                        .build();
            case 2:
                return new MaterialShowcaseView.Builder(host)
                        .setTarget(target)
                        .setTitleText(title)
                        .setDismissText(dismissimageview)
                        .setContentText(description)
                        .setDelay(delay)
                        .setTargetTouchable(false)
                        .setDismissOnTargetTouch(false)
                        .setDismissOnTouch(false)
                        .withRectangleShape(false)
                        .setMaskColour(0xBB000000)

                        .setListener(listener)
                        .setShapePadding(offset)

                        .build();
            case 3:
                return new MaterialShowcaseView.Builder(host)
                        .setTarget(target)
                        .setTitleText(title)
                        .setDismissText(dismissimageview)
                        .setContentText(description)
                        .setDelay(delay)
                        .setTargetTouchable(false)
                        .setDismissOnTargetTouch(false)
                        .setDismissOnTouch(false)
                        .withRectangleShape(true)
                        .setMaskColour(0xBB000000)
                        .setListener(listener)
                        .setShapePadding(offset)
                        .build();
            // Besides 4, this branch catches negative and unknown ids, so a mistyped id yields the
            // shapeless, non-touchable variant instead of an error.
            default:
                return new MaterialShowcaseView.Builder(host)
                        .setTarget(target)
                        .setTitleText(title)
                        .setDismissText(dismissimageview)
                        .setContentText(description)
                        .setDelay(delay)
                        .setTargetTouchable(false)
                        .setDismissOnTargetTouch(false)
                        .setDismissOnTouch(false)
                        .withoutShape()
                        .setMaskColour(0xBB000000)
                        .setListener(listener)
                        .setShapePadding(offset)
                        .build();
        }

    }

    /**
     * Each flag is set only in a tour listener's onShowcaseDisplayed() and cleared in its onShowcaseDismissed() or in that tour's
     * catch.
     */
    private boolean anyShown(){
        // The tours use these indexes: 0 options, 1 songs, 3 radio, 4 tag, 5 cover tag, 6 cover, 7
        // preview. For example, while a songs step is up flag 1 is true, so showRadioTour's
        // !anyShown() test fails and it returns without touching any UI.
        return shownFlags[0] || shownFlags[1]|| shownFlags[2]|| shownFlags[3]|| shownFlags[4]|| shownFlags[5]|| shownFlags[6]|| shownFlags[7];
    }

    /**
     * Undoes what the radio and songs tours set before their steps are built: the footer controls
     * and the songs fragment's lock. No flag is cleared, because flags are only set once a step is
     * displayed. footerFragment is null-checked but the rest of the chain is not; any exception is
     * printed and swallowed.
     */
    private void releaseSongs(){
        try {
            if(host.footerFragment !=null)host.footerFragment.setControlsClickable(true);
            host.playbackFragment.getSongsFragment().setLocked(false);
        }catch (Exception ignore){
            ignore.printStackTrace();
        }
    }

    /**
     * The info-fragment counterpart of releaseSongs, used by the tag and cover-tag tours when they
     * return early. It leaves the scrollview alone because each of those returns comes before
     * scrolling is disabled.
     */
    private void releaseInfo(){
        try {
            if(host.footerFragment !=null)host.footerFragment.setControlsClickable(true);
            host.playbackFragment.getSwipeyInfoFragment().setLocked(false);
        }catch (Exception ignore){
            ignore.printStackTrace();
        }
    }

    /**
     * Skipped while the sliding layer is opened. Besides direct calls, it runs from the preview
     * tour's onShowcaseDismissed(), so it can follow that tour straight away.
     */
    private void showCoverTour(){
        // Returns without creating a sequence if host, playbackFragment or slidingLayer is null;
        // these are the fields the isOpened() test below needs.
        if(host != null && host.playbackFragment !=null && host.playbackFragment.slidingLayer!=null){
            sequence = new MaterialShowcaseSequence(host, resources.getString(R.string.mainviewShowcaseid));
            // Unlike every other tour, nothing is locked before runSequence here; the footer
            // controls go off only when onShowcaseDisplayed() runs.
            if (!sequence.hasFired() && !host.playbackFragment.slidingLayer.isOpened() && !anyShown()
            ) {

                // One listener serves every step of this tour. onShowcaseDisplayed() sets flag 6 and turns footer
                // controls off, and onShowcaseDismissed() undoes both. Exceptions are printed and not rethrown.
                final IShowcaseListener listener=new IShowcaseListener(){
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView step) {
                        try {
                            shownFlags[6]=true;

                            host.footerFragment.setControlsClickable(false);
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }

                    }
                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView step) {
                        try {
                            shownFlags[6]=false;
                            host.footerFragment.setControlsClickable(true);
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }

                    }
                };
                // Any getView() that returns null makes a findViewById call throw while the step
                // array is being built, before runSequence starts anything. The catch then clears
                // flag 6 and turns the footer controls back on.
                try {

                    // Steps in order: seek arc (id 0), play bar (1), footer progress bar (1),
                    // recognizer (0), options button (3). Only the recognizer gets padding,
                    // density times 15 cast to int: a density of 2.75 gives 41.25, truncated to
                    // 41.
                    runSequence(new MaterialShowcaseView[]{
                                    createStepFromResources(200, host.playbackFragment.getCoverFragment().getView().findViewById(R.id.seekArc), R.string.mainviewShowcasecovertitel, R.string.Showcaseok, R.string.mainviewShowcasecoverdescription,0,0,listener),
                                    createStepFromResources(200, host.playbackFragment.getView().findViewById(R.id.playbar), R.string.mainviewShowcaseheaderbuttontitel, R.string.Showcaseok, R.string.mainviewShowcaseheaderbuttondescription,0,1,listener),
                                    createStepFromResources(200, host.footerFragment.getView().findViewById(R.id.songProgressBar), R.string.mainviewShowcasefooterseektitel, R.string.Showcaseok, R.string.mainviewShowcasefooterseekdescription,0,1,listener),

                                    createStepFromResources(200, host.playbackFragment.getCoverFragment().getView().findViewById(R.id.recognizer), R.string.mainviewShowcaserecognitionttitle, R.string.Showcaseok, R.string.mainviewShowcaserecognizerdescrinptio,(int)(LiquidApplication.density*15.0F),0,listener),
                                    createStepFromResources(200, host.footerFragment.getView().findViewById(R.id.btnoptions), R.string.mainviewShowcasefooterbutton1title,  R.string.Showcaseok, R.string.mainviewShowcasefooterbutton1description,0,3,listener),
                            },
                            sequence
                    );
                }catch (Exception e){
                    e.printStackTrace();
                    // Flag 6 is cleared here too, so a failure after a step has reported itself
                    // displayed cannot leave anyShown() true and block every later tour.
                    shownFlags[6]=false;
                    host.footerFragment.setControlsClickable(true);
                }
            }
        }
    }

    /**
     * Every tour gets the same config. Steps are queued in array order, and start() is called only
     * after all of them are queued.
     */
    private void runSequence(MaterialShowcaseView[] targets, MaterialShowcaseSequence sequence) {
        // Built anew on every call, so no setting carries over from one tour to the next.
        ShowcaseConfig config =new ShowcaseConfig();
        config.setDelay(0L);
        sequence.setConfig(config);
        // Array order is display order; in showSongsTour, for example, the row icon comes first
        // and the header view last.
        for (MaterialShowcaseView target : targets)
        {
            sequence.addSequenceItem(target);
        }

        // Called once, after the loop. Every tour reaches this point only after its hasFired()
        // test returned false.
        sequence.start();

    }

    /**
     * Does nothing when no tour has been created. Exceptions from dismiss() are printed, not thrown.
     */
    void dismiss(){
        try {
            // A no-op before any tour method has run. Because each tour replaces the field, an
            // older sequence can no longer be dismissed through this call.
            if(sequence !=null)sequence.dismiss();
        }catch (Exception ignore){
            ignore.printStackTrace();
        }

    }

    /**
     * There is no sliding-layer test here. footerFragment and getOptionsFragment() are used before
     * any try, so both must be non-null once the checks pass.
     */
    public void showOptionsTour() {
        if(host != null && host.playbackFragment !=null){
            sequence = new MaterialShowcaseSequence(host, resources.getString(R.string.optionsShowcaseid));
            if (!sequence.hasFired() && !anyShown()) {
                // The footer and the options lock are set before the listener exists and set again
                // in onShowcaseDisplayed(). Both the catch and onShowcaseDismissed() release them.
                host.footerFragment.setControlsClickable(false);
                host.playbackFragment.getOptionsFragment().setLocked(true);
                        // Flag 0 is set on display and cleared on dismissal, together with the two
                        // locks. Exceptions are printed and kept inside each callback.
                        final IShowcaseListener listener=new IShowcaseListener(){
                            @Override
                            public void onShowcaseDisplayed(MaterialShowcaseView step) {
                                try {
                                    shownFlags[0]=true;

                                    host.footerFragment.setControlsClickable(false);

                                    host.playbackFragment.getOptionsFragment().setLocked(true);
                                }catch (Exception ignore){
                                    ignore.printStackTrace();
                                }

                            }
                            @Override
                            public void onShowcaseDismissed(MaterialShowcaseView step) {
                                try {
                                    shownFlags[0]=false;
                                    host.footerFragment.setControlsClickable(true);

                                    host.playbackFragment.getOptionsFragment().setLocked(false);

                                }catch (Exception ignore){
                                    ignore.printStackTrace();
                                }

                            }
                        };
                try {
                    // Two steps, both id 1: the view of item 0 of the options adapter with delay
                    // 1000, then the tab strip. Any exception while fetching these targets lands
                    // in the catch, which clears flag 0 and both locks without printing.
                    runSequence(new MaterialShowcaseView[]{
                                    createStepFromResources(1000, host.playbackFragment.getOptionsFragment().adapter.getItem(0).getView(), R.string.optionsShowcasetitle, R.string.Showcaseok, R.string.optionsShowcasedescription,0,1,listener),
                                    createStepFromResources(200, host.playbackFragment.getOptionsFragment().getView().findViewById(R.id.swipeytabs), R.string.songsShowcasetabtitle, R.string.Showcaseok, R.string.optionsShowcaseswipedescription,0,1,listener),
                            },

                            sequence);
                }catch (Exception ignore){
                    shownFlags[0]=false;
                    host.footerFragment.setControlsClickable(true);
                    host.playbackFragment.getOptionsFragment().setLocked(false);

                }
            }}


    }

    /**
     * The guards match showCoverTour, including the closed sliding layer, so the chained cover
     * tour can pass them too unless the layer was opened in between.
     */
    void showPreviewTour() {

        if(host !=null && host.playbackFragment != null && host.playbackFragment.slidingLayer!=null){

            sequence = new MaterialShowcaseSequence(host, resources.getString(R.string.mainpreviewShowcaseid));
            if (!sequence.hasFired() && !host.playbackFragment.slidingLayer.isOpened() && !anyShown()) {
                // The footer controls are turned off up front here, but only if footerFragment is
                // non-null.
                if(host.footerFragment !=null)host.footerFragment.setControlsClickable(false);
                final IShowcaseListener listener=new IShowcaseListener(){
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView step) {
                        try {
                            shownFlags[7]=true;
                            host.footerFragment.setControlsClickable(false);
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }
                    }
                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView step) {
                        try {
                            shownFlags[7]=false;
                            host.footerFragment.setControlsClickable(true);
                            // Flag 7 is cleared above, so anyShown() inside showCoverTour sees no
                            // tour on screen. Calling it before that reset would make the cover
                            // tour skip itself.
                            showCoverTour();
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }
                    }
                };

                try {
                    // One step with id 4, which gives buildStep's shapeless default variant.
                    // host.findViewById searches the activity's whole view hierarchy for the
                    // sliding layer.
                    runSequence(new MaterialShowcaseView[]{
                            createStepFromResources(1000, host.findViewById(R.id.slidingLayer10), R.string.mainviewshowcasehint, R.string.Showcaseok, R.string.mainviewShowcasedescription, 0, 4, listener),
                                    },
                            sequence);
                }catch (Exception e){
                    // Nothing is printed here; the catch only clears flag 7 and restores the
                    // footer.
                    shownFlags[7]=false;
                    if(host.footerFragment !=null)host.footerFragment.setControlsClickable(true);
                }

            }
        }

    }

    public void showRadioTour(){
        if(host != null && host.playbackFragment !=null) {
            sequence = new MaterialShowcaseSequence(host, resources.getString(R.string.radioShowcaseid));
            if (!sequence.hasFired() && !anyShown()) {
                // Declared final without a value, so Java requires every path that reaches the
                // steps to assign it; the other branches return.
                final View view;
                if(host.footerFragment !=null)host.footerFragment.setControlsClickable(false);
                try{
                    // Locking comes before the radios fragment is fetched, so every early return
                    // below goes through releaseSongs to undo it.
                    host.playbackFragment.getSongsFragment().setLocked(true);
                    Fragment fragment= host.playbackFragment.getSongsFragment().getRadiosFragment();
                    if(fragment!=null){
                        view =fragment.getView();
                        if(view == null){releaseSongs();return;}
                    }else {releaseSongs();return;}
                }catch (Exception ignore){
                    ignore.printStackTrace();
                    releaseSongs();
                    return;
                }

                // Flag 3 is set on display and cleared on dismissal, together with the footer and
                // songs lock. Each callback catches its own exceptions.
                final IShowcaseListener listener=new IShowcaseListener(){
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView step) {
                        try {
                            shownFlags[3]=true;
                            host.footerFragment.setControlsClickable(false);

                            host.playbackFragment.getSongsFragment().setLocked(true);

                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }

                    }
                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView step) {
                        try {
                            shownFlags[3]=false;
                            host.footerFragment.setControlsClickable(true);
                            host.playbackFragment.getSongsFragment().setLocked(false);

                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }


                    }
                };
                if(view != null)

                    try {
                        // A single id-1 step on the radios fragment's whole view.
                        runSequence(new MaterialShowcaseView[]{
                                        createStepFromResources(200, view, R.string.radioShowcasetitle, R.string.Showcaseok, R.string.radioShowcaseiddescription,0,1,listener),


                                },
                                sequence
                        );
                    }catch (Exception ignore){
                        // The same cleanup as onShowcaseDismissed(), done here when building or
                        // starting the step throws.
                        shownFlags[3]=false;
                        host.footerFragment.setControlsClickable(true);
                        host.playbackFragment.getSongsFragment().setLocked(false);
                    }

            }}
    }

    public void showSongsTour() {
        if(host != null && host.playbackFragment !=null){
            sequence = new MaterialShowcaseSequence(host, resources.getString(R.string.songsShowcaseid));
            if (!sequence.hasFired() && !anyShown()) {
                // If the recent fragment is null, or it has no recycler view, the method returns
                // before anything is locked, so nothing needs undoing.
                final GestureFragment gestureFragment = host.playbackFragment.getSongsFragment().getRecentFragment();
                if(gestureFragment != null) {
                    final RecyclerView recyclerView =gestureFragment.getRecyclerView();
                    if(recyclerView == null)return;
                    try {

                        // The locks go on before the row count is known. Both the catch below and
                        // the short-list branch undo them.
                        host.footerFragment.setControlsClickable(false);
                        host.playbackFragment.getSongsFragment().setLocked(true);
                    }catch (Exception e){
                        e.printStackTrace();
                        releaseSongs();
                        return;
                    }

                    // The targets index into the visible children: more than 3 children selects
                    // the third (index 2), otherwise the second (index 1). So 2 or 3 children pick
                    // index 1 and 4 or more pick index 2; with 0 or 1 the tour is skipped.
                    if(recyclerView.getChildCount()>1){
                // Besides the footer and showcase mode, onShowcaseDisplayed() also locks the host and stops list
                // scrolling. onShowcaseDismissed() reverses all four.
                final IShowcaseListener listener=new IShowcaseListener(){
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView step) {
                        shownFlags[1]=true;
                        host.setLocked(true);
                        // The layout manager must be a VerticalLinearLayoutManager, since it is
                        // cast without a check and no try wraps this listener.
                        if(recyclerView.getLayoutManager() != null){
                            ((VerticalLinearLayoutManager)recyclerView.getLayoutManager()).setScrollEnabled(false);
                        }
                        if(host.footerFragment !=null)  host.footerFragment.setControlsClickable(false);
                        if(host.playbackFragment !=null) host.playbackFragment.getSongsFragment().setLocked(true);

                    }
                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView step) {
                        host.setLocked(false);
                        if(recyclerView.getLayoutManager() != null){
                            ((VerticalLinearLayoutManager)recyclerView.getLayoutManager()).setScrollEnabled(true);
                        }
                        shownFlags[1]=false;
                        if(host.footerFragment !=null)host.footerFragment.setControlsClickable(true);
                        if(host.playbackFragment !=null) host.playbackFragment.getSongsFragment().setLocked(false);
                    }
                };
                    try {
                        // Four steps: the chosen row's icon (id 0, padding -20, delay 1000), the
                        // same row (1), the tab strip (1) and the header fragment's view (1).
                        runSequence(new MaterialShowcaseView[]{
                                        createStepFromResources(1000, recyclerView.getChildAt(recyclerView.getChildCount()> 3?2:1).findViewById(R.id.imgIcon), R.string.songsShowcasetitle, R.string.Showcaseok, R.string.songsShowcasedescription1,-20,0,listener),
                                        createStepFromResources(200, recyclerView.getChildAt(recyclerView.getChildCount()> 3?2:1), R.string.songsShowcasetitle, R.string.Showcaseok, R.string.songsShowcasedescription2,0,1,listener),
                                        createStepFromResources(200, host.playbackFragment.getSongsFragment().getView().findViewById(R.id.swipeytabs), R.string.songsShowcasetabtitle, R.string.Showcaseok, R.string.songsShowcasedescription5,0,1,listener),

                                        createStepFromResources(200, host.headerFragment.getView(), R.string.songsShowcasesearchtitle, R.string.Showcaseok, R.string.songsShowcasedescription3,0,1,listener),
                                },
                                sequence
                        );
                    }catch (Exception e){
                        // Resets all four changes plus flag 1, mirroring onShowcaseDismissed(),
                        // and prints the error.
                        e.printStackTrace();
                        shownFlags[1]=false;
                        if(host.footerFragment !=null)host.footerFragment.setControlsClickable(true);
                        if(host.playbackFragment !=null) host.playbackFragment.getSongsFragment().setLocked(false);
                        host.setLocked(false);
                        if(recyclerView.getLayoutManager() != null){
                            ((VerticalLinearLayoutManager)recyclerView.getLayoutManager()).setScrollEnabled(true);
                        }
                    }

                    } else{
                        // Fewer than two rows: undoes the footer and songs lock set above, and
                        // puts flag 1, the host lock and scrolling back to their idle values.
                        shownFlags[1]=false;
                        if(host.footerFragment !=null)host.footerFragment.setControlsClickable(true);
                        if(host.playbackFragment !=null) host.playbackFragment.getSongsFragment().setLocked(false);
                        host.setLocked(false);
                        if(recyclerView.getLayoutManager() != null){
                            ((VerticalLinearLayoutManager)recyclerView.getLayoutManager()).setScrollEnabled(true);
                        }
                    }





                }}

        }
    }

    /**
     * Page 0 of the info pager must have a view. Its scrollview, which must be a
     * StickyScrollView2, stays unscrollable until onShowcaseDismissed() or the catch re-enables it.
     */
    public void showTagTour() {
                // The info fragment must exist before a sequence is created.
                if(host != null && host.playbackFragment !=null && host.playbackFragment.getSwipeyInfoFragment() != null){
            sequence = new MaterialShowcaseSequence(host, resources.getString(R.string.tagShowcaseid));
            if (!sequence.hasFired() && !anyShown()) {
                        if(host.footerFragment !=null)host.footerFragment.setControlsClickable(false);
                        try {
                            // If locking throws, releaseInfo restores the footer and retries the
                            // unlock before returning.
                            host.playbackFragment.getSwipeyInfoFragment().setLocked(true);
                        }catch (Exception e){
                            e.printStackTrace();
                            releaseInfo();
                            return;
                        }

                // Page 0's view is the target of the first two steps and holds the scrollview that
                // is disabled next.
                final View view= host.playbackFragment.getSwipeyInfoFragment().adapter.getItem(0).getView();
                // Returning here first turns footer controls back on and showcase mode off, as
                // set just above.
                if(view == null){releaseInfo();return;}
                ((StickyScrollView2)view.findViewById(R.id.scrollview)).setScrollingEnabled(false);
                // The listener captures view, so onShowcaseDismissed() re-enables the same
                // scrollview that was disabled just before it.
                final IShowcaseListener listener=new IShowcaseListener(){
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView step) {
                        try {
                            shownFlags[4]=true;
                            host.footerFragment.setControlsClickable(false);
                            host.playbackFragment.getSwipeyInfoFragment().setLocked(true);
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }
                    }
                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView step) {
                        try {
                            shownFlags[4]=false;
                            host.footerFragment.setControlsClickable(true);
                            host.playbackFragment.getSwipeyInfoFragment().setLocked(false);
                            ((StickyScrollView2)view.findViewById(R.id.scrollview)).setScrollingEnabled(true);
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }

                    }
                };
                try {
                    // Steps: tag button (id 0, delay 1000), the sticky view (1), then the info
                    // fragment's tab strip (1).
                    runSequence(new MaterialShowcaseView[]{
                                    createStepFromResources(1000, view.findViewById(R.id.btnTag), R.string.tagShowcasetitle, R.string.Showcaseok, R.string.tagShowcasedescription1,0,0,listener),
                                    createStepFromResources(200, view.findViewById(R.id.sticky), R.string.tagShowcasesave, R.string.Showcaseok, R.string.tagShowcasedescription2,0,1,listener),
                                    createStepFromResources(200, host.playbackFragment.getSwipeyInfoFragment().getView().findViewById(R.id.swipeytabs), R.string.songsShowcasetabtitle, R.string.Showcaseok, R.string.tagShowcasedescription3,0,1,listener),

                            },
                            sequence
                    );
                }catch (Exception e){
                    // Besides flag 4 and the locks, scrolling is restored here, because it was
                    // turned off before this try.
                    shownFlags[4]=false;
                    host.footerFragment.setControlsClickable(true);
                    host.playbackFragment.getSwipeyInfoFragment().setLocked(false);
                    ((StickyScrollView2)view.findViewById(R.id.scrollview)).setScrollingEnabled(true);
                }
            }}


    }

    /**
     * Follows the same flow as showTagTour on the same page-0 view, with flag 5 and different
     * targets.
     */
    public void showCoverTagTour() {
        if(host != null && host.playbackFragment !=null && host.playbackFragment.getSwipeyInfoFragment() != null){
            sequence = new MaterialShowcaseSequence(host, resources.getString(R.string.covertagShowcaseid));
            if (!sequence.hasFired() && !anyShown()) {
                        if(host.footerFragment !=null)host.footerFragment.setControlsClickable(false);
                        host.playbackFragment.getSwipeyInfoFragment().setLocked(true);

                final View view= host.playbackFragment.getSwipeyInfoFragment().adapter.getItem(0).getView();
                // A null page view releases the footer and the info lock before scrolling has been
                // touched.
                if(view == null){releaseInfo();return;}
                ((StickyScrollView2)view.findViewById(R.id.scrollview)).setScrollingEnabled(false);
                final IShowcaseListener listener=new IShowcaseListener(){
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView step) {
                        try {
                            shownFlags[5]=true;
                            host.footerFragment.setControlsClickable(false);
                            host.playbackFragment.getSwipeyInfoFragment().setLocked(true);
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }
                    }
                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView step) {
                        try {
                            shownFlags[5]=false;
                            host.footerFragment.setControlsClickable(true);
                            host.playbackFragment.getSwipeyInfoFragment().setLocked(false);
                            ((StickyScrollView2)view.findViewById(R.id.scrollview)).setScrollingEnabled(true);
                        }catch (Exception ignore){
                            ignore.printStackTrace();
                        }

                    }
                };
                try {
                    // Two id-0 steps: the cover fragment with padding 10 and delay 1000, then the
                    // next button.
                    runSequence(new MaterialShowcaseView[]{
                                    createStepFromResources(1000, view.findViewById(R.id.fragment_cover), R.string.covertagShowcasetitle, R.string.Showcaseok, R.string.covertagShowcasedescription1,10,0,listener),
                                    createStepFromResources(200, view.findViewById(R.id.btnnext), R.string.covertagShowcasetitle2, R.string.Showcaseok, R.string.covertagShowcasedescription2,0,0,listener),
                            },
                            sequence
                    );
                }catch (Exception e){
                    // Mirrors onShowcaseDismissed() for the failure case, scrolling included.
                    shownFlags[5]=false;
                    host.footerFragment.setControlsClickable(true);
                    host.playbackFragment.getSwipeyInfoFragment().setLocked(false);
                    ((StickyScrollView2)view.findViewById(R.id.scrollview)).setScrollingEnabled(true);
                }
            }}





    }
}
