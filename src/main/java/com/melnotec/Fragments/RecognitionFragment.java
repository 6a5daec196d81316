/*
 * Lists recognised songs in a RecyclerView backed by RecognitionAdapter2, with a
 * PlaybackController that serves the adapter in two roles. onCreateView reads themed colours,
 * builds the badge decoration, controller and adapter, and wires up the item animator, gesture
 * listener, floating button, refresh layout and swipe-to-remove helper. It then calls
 * controller.refreshAll to load data. The fragment is registered with the controller as a
 * CloudListLoader.LoadListener, and its setLoading, onLoadComplete and onLoadError callbacks
 * toggle the spinner and clear the adapter's busy state. handleRecognition highlights a match,
 * stops the animator and starts a SoundCloud search. onDestroy detaches and releases each helper
 * it finds.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.swipe.SwipeRemoveTagCallback;

import app.cloud.PlaybackController;
import app.cloud.CloudListLoader;

import com.melnotec.R;
import com.melnotec.viewholder.SongViewHolder2;
import com.melnykov.fab.FloatingActionButton;

import app.adapter.RecognitionAdapter2;
import animation.ScaleItemAnimator;
import app.touch.RecyclerGestureListener;
import app.ui.decor.BadgeDecoration;
import app.util.LiquidApplication;
import app.util.LiquidDatabaseHelper;
import app.util.MainActivity;
import app.util.MediaRepository;

public class RecognitionFragment extends GestureFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        CloudListLoader.LoadListener {
    /**
     * Created in onCreateView, so showResult, handleRecognition and the load callbacks need the
     * view to have been created first.
     */
    protected RecognitionAdapter2 adapter;
    private FloatingActionButton fab;
    String filterQuery;
    private ScaleItemAnimator itemAnimator;
    private PlaybackController controller;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerGestureListener scrollListener;
    private ItemTouchHelper.Callback touchHelper;

    /**
     * Null-guarded because loading callbacks may arrive before the view exists or after teardown.
     */
    private void setRefreshing (final boolean refreshing) {
        if (refreshLayout!=null)
            refreshLayout.setRefreshing( refreshing );
    }

    /**
     * Resets the stored recognition data in the database, then has the controller reload all
     * lists.
     */
    private void onFabClicked (final View view) {
        new LiquidDatabaseHelper(host).resetRecognition();

        controller.refreshAll();
    }

    /**
     * Re-expands the row at expandedPosition if its holder is on screen. clearBusy sits outside
     * the try, so it runs even when that lookup fails.
     */
    @Override
    public void onLoadComplete() {
        // The expanded position may have no holder on screen, which returns null, or may fail the
        // lookup; either way the row stays collapsed.
        try {
            final SongViewHolder2 holder =
                    (SongViewHolder2)recyclerView.findViewHolderForAdapterPosition(
                            adapter.expandedPosition );

            if (holder!=null)
                holder.setExpanded( true );
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.clearBusy();
    }

    @Override
    public void setLoading (boolean loading) {
        try {
            // SwipeRefreshLayout is changed on the UI thread; any exception from posting, such as
            // a missing host, is logged.
            host.runOnUiThread( () -> setRefreshing( loading ) );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only moves the playing highlight, unlike handleRecognition, which also stops animation and
     * searches.
     */
    void showResult (String result) {
        adapter.updatePlayingHighlight( result );
    }

    /**
     * Null-safe because the animator exists only after onCreateView.
     */
    public void playAnimation () {
        if (itemAnimator!=null)
            itemAnimator.start();
    }

    /**
     * The match is highlighted before the animator stops and the search starts.
     */
    public void handleRecognition (String result) {
        adapter.setHighlight( result );

        if (itemAnimator!=null)
            itemAnimator.stop();

        controller.searchSoundCloud( result );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState );
        View view = inflater.inflate( R.layout.fragment_recyclerrecognition, container, false );

        recyclerView = view.findViewById( R.id.recyclerview );

        // The order of this array fixes the indices read below: 0 header, 1 expand, 2 swipe, 3
        // colour array, 4 refresh background, 5 second header colour.
        final int[] attributes = new int[] {
                R.attr.color43,
                R.attr.expandclr,
                R.attr.color10,
                R.attr.pg_style_coloring,
                R.attr.swiperefreshbackground,
                R.attr.headercolor2 };
        TypedArray ta = host.getTheme().obtainStyledAttributes( attributes );
        // Indices 0 to 2 share one fallback colour when the theme leaves them undefined.
        int headerClr = ta.getColor( 0, 0x40CCCCCC );
        int expClr = ta.getColor( 1, 0x40CCCCCC );
        int swipeclr = ta.getColor( 2, 0x40CCCCCC );
        // When the theme lacks pg_style_coloring the id is 0, and getIntArray then throws
        // Resources.NotFoundException.
        int arrayId = ta.getResourceId( 3, 0 );
        int refreshbgclr = ta.getColor( 4, -1);
        int[] schemeColors = host.getResources().getIntArray( arrayId );
        int headercolor = ta.getColor( 5, 0 );
        // Recycled only after all six reads, since a TypedArray cannot be read after recycle.
        ta.recycle();

        BadgeDecoration badge = new BadgeDecoration(
                headerClr, expClr,
                getResources().getString( R.string.gopro ), headercolor );
        // The same badge instance goes to the controller and is added as a decoration below.
        controller = new PlaybackController( host, badge );

        // The controller is passed for two collaborator parameters.
        adapter = new RecognitionAdapter2( host, controller, controller);

        // Must follow adapter creation; it also registers this fragment as the load listener.
        controller.init( adapter, this );

        final RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(
                host
        );
        recyclerView.setLayoutManager( linearLayoutManager );
        itemAnimator = new ScaleItemAnimator( (int) host.getResources()
                .getDimension( R.dimen.buttonAnimatorHeight ) );
        itemAnimator.setDuration( 1500 );
        itemAnimator.setScaleFactor( 3 );
        recyclerView.setItemAnimator( itemAnimator );
        recyclerView.addItemDecoration( badge );

        recyclerView.setAdapter( adapter );
        scrollListener =
                new RecyclerGestureListener( host, (MainActivity) host );
        // Kept in a field so onDestroy can remove and release it.
        recyclerView.addOnItemTouchListener( scrollListener );

        fab = (FloatingActionButton) view.findViewById( R.id.fab );
        fab.attachToRecyclerView( recyclerView );

        fab.setImageBitmap( MediaRepository.getInstance().themeManager.trashIcon );

        refreshLayout = view.findViewById( R.id.swiperefresh );

        // Uses entries 1 to 3, so the colour array must hold at least four values; entry 0 is not
        // used here.
        refreshLayout.setColorSchemeColors(
                schemeColors[1],
                schemeColors[2],
                schemeColors[3]
        );
        refreshLayout.setProgressBackgroundColorSchemeColor( refreshbgclr );
        refreshLayout.setOnRefreshListener( this );
        final float density = LiquidApplication.density;
        // Sizes scale with density: at density 2.0 a 400 px pull triggers, and the spinner ends
        // 100 px down.
        refreshLayout.setDistanceToTriggerSync( (int)( density * 200 ) );
        refreshLayout.setProgressViewOffset( false, 0, (int)( density * 50 ) );
        // Pull-to-refresh is disabled, so onRefresh never runs from a gesture and the spinner
        // appears only through setLoading.
        refreshLayout.setEnabled( false );

        MediaRepository.getInstance().themeManager.applyScrollbarDrawables( recyclerView );

        // The initial load starts only after the adapter, animator and listeners are in place.
        controller.refreshAll();

        // Kept in a field so onDestroy can release its bitmaps.
        touchHelper = new SwipeRemoveTagCallback( adapter, host, -1, swipeclr );
        new ItemTouchHelper( touchHelper ).attachToRecyclerView( recyclerView );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the spinner through the same UI-thread post used during loading.
        setLoading( false );

        // Detaches the listener, layout manager, animator and adapter so the list holds no
        // references to them.
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener( scrollListener );
            recyclerView.setLayoutManager( null );
            recyclerView.setItemAnimator( null );
            recyclerView.setAdapter( null );
        }
        if (null!=adapter)
            adapter.clearBusy();

        if (null!=scrollListener)
            scrollListener.release();
        if (null!=fab)
            fab.setOnClickListener( null );
        if (null!=controller)
            controller.release();
        if (null != refreshLayout)
            refreshLayout.setOnRefreshListener( null );
        if (null != touchHelper)
            ((SwipeRemoveTagCallback) touchHelper).releaseBitmaps();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );

        // Set after onCreateView has assigned fab; onDestroy clears it again.
        fab.setOnClickListener( this::onFabClicked );
    }

    /**
     * Required by the interface; refresh is disabled in onCreateView.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Returns 0 until onCreateView has created the controller.
     */
    int getResultCount() {
        if (null!=controller)
            return controller.getSongCount();
        else return 0;
    }

    public View getFab () {
        return fab;
    }

    /**
     * Builds a separate fragment with title and pos arguments; the instance it is called on serves
     * only as a factory.
     */
    public Fragment newInstance (final String title, final int pos) {
        Fragment fragment = new RecognitionFragment();
        Bundle args = new Bundle();
        args.putString( "title", title );
        args.putInt( "pos", pos );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onLoadError() {
        adapter.clearBusy();
    }
}
