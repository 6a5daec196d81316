/*
 * Lets the user browse folders, check one, create new ones, and confirm or cancel through a
 * ChooserCallback. navigateTo lists the subdirectories of a folder into two collections: subDirs,
 * indexed by list position, and directoryItems, where a count of 1 marks the checked folder. It
 * sorts both, refreshes the adapter and puts a FileObserver on that folder. The observer's create,
 * delete and move events list the folder again on the UI thread. The observer is stopped in
 * onPause and onDestroy and restarted in onResume. The host activity must be a MainActivity, and
 * setListener must be called before the cancel or confirm button is tapped.
 */
package com.melnotec.Fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SelectionListAdapter;
import app.adapter.SelectionListAdapter.ItemActionListener;

import com.andexert.library.RippleView2;
import com.melnotec.R;
import com.melnotec.utils.NameCount;
import com.slidinglayer.SlidingLayer;

import app.ui.decor.StickyHeaderDecoration2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.touch.RecyclerGestureListener;

import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;
import app.util.UiUtils;

import animation.ScaleItemAnimator;

public class DirectoryChooserFragment extends Fragment implements ItemActionListener {


    private ChooserCallback listener;
    private Typeface typeface;

    /**
     * Receives the confirmed folder or notice that the chooser was closed.
     */
    interface ChooserCallback{
        public void onDirectoryChosen(File file);
        public void onChooserClosed();
    }
    private RecyclerView recyclerView;
    private SelectionListAdapter adapter;
    private RecyclerGestureListener gestureListener;
    private File currentDir;
    /**
     * Subdirectories of currentDir; onItemClick and onItemChecked index into it by list position.
     */
    private File[] subDirs;
    /**
     * The list the adapter shows; it is created once and changed in place, so the adapter always
     * sees the same object.
     */
    private List<NameCount> directoryItems;
    /**
     * The checked folder; it can lie outside currentDir after the user navigates away, and it is
     * null when nothing is checked.
     */
    private File selectedDir;
    private FragmentActivity activity;
    /**
     * Watches only the current folder and is replaced on each successful navigation.
     */
    private FileObserver observer;

    /**
     * A null argument or a non-directory is logged and ignored. An unreadable folder, or one with
     * no subdirectories, changes nothing, so currentDir and the list keep their old values.
     */
    private void navigateTo(final File dir){
        if(dir==null)
        {
            Log.e(getClass().getName(),"Could not change folder: dir was null");
            return;
        }
        else if(!dir.isDirectory())
        {
            Log.e(getClass().getName(),"Could not change folder: dir is no directory");
            return;
        }
        else
        {
            final File[] contents=dir.listFiles();
            if (contents!=null)
            {

                // Counted first so that subDirs can be sized exactly.
                int numDirectories=0;
                for(File f:contents)
                {
                    if(f.isDirectory())
                    {
                        numDirectories++;
                    }
                }
                if(numDirectories>0)
                {
                    try {
                        subDirs=new File[numDirectories];
                        directoryItems.clear();
                        // i counts the folders stored and j scans the entries, and the loop stops
                        // once all folders are stored. For entries [a.mp3, A/, b.txt, B/] the
                        // count is 2: j=1 stores A, j=3 stores B, and the loop ends with i=2.
                        for (int i=0,j=0;i<numDirectories;j++) {

                            if (contents[j].isDirectory()) {

                                subDirs[i] = contents[j];
                                // selectedDir may be null here, then nothing is marked. Only an
                                // exact absolute-path match is marked with count 1.
                                boolean selected = selectedDir!=null && subDirs[i].getAbsolutePath().compareTo(selectedDir.getAbsolutePath())==0;
                                NameCount block = new NameCount(
                                                                contents[j].getName(),
                                                                (selected)?1:0);
                                directoryItems.add(block);
                                i++;

                            }
                        }
                        Arrays.sort(subDirs);
                        Collections.sort(directoryItems);
                        // currentDir changes only after the new list has been built.
                        currentDir=dir;
                        adapter.notifyDataSetChanged();
                        // The old observer is stopped before its replacement starts, so only one
                        // folder is watched at a time.
                        if(observer!=null)
                            observer.stopWatching();
                        observer = createObserver(dir.getAbsolutePath());
                        observer.startWatching();
                    } catch (final Exception e) {
                        Log.e(getClass().getName(),"Could not list folder",e);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    /**
     * onEvent runs off the main thread, so the folder is listed again through the activity's UI
     * thread.
     */
    private FileObserver createObserver(final String path) {
        return new FileObserver(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO) {

            @Override
            public void onEvent(int event, String path) {
                activity.runOnUiThread(() -> reload());
            }

            private void reload() {
                reloadDirectory();

            }
        };
    }

    /**
     * Does nothing until a first navigation has succeeded.
     */
    void reloadDirectory() {
        if(currentDir!=null)
            navigateTo(currentDir);
    }

    /**
     * Marks the playback fragment's bottom sliding state as true and opens the activity's sliding
     * layer if it is closed.
     */
    private void openSlidingLayer(){
        if(activity!=null)
        {
            if(((MainActivity) activity).playbackFragment!=null)
                ((MainActivity) activity).playbackFragment.setBottomSlidingState(true);
            SlidingLayer mSlidingLayer = ((MainActivity)activity).slidingLayer;
            if(!mSlidingLayer.isOpened())
                mSlidingLayer.openLayer(true);
        }
    }

    @Override
    public void onItemClick(final int pos) {
        if(subDirs!=null)
        if(pos>=0&&pos<subDirs.length){

            navigateTo(subDirs[pos]);
        }
    }
    /**
     * Builds the new path from currentDir and the name: "/x" plus "New" gives "/x/New". It opens
     * the folder if it already exists or mkdir succeeds, and shows a toast when there is no
     * currentDir yet.
     */
    void createFolder(String name){
        if(currentDir==null){
            Toast.makeText(activity,R.string.nosavedirectory,Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(getClass().getName(),"create folder on path "+
                                    currentDir.getPath()+ File.separator+name);
        File f = new File(currentDir.getPath()+File.separator+name);
        if(f.exists() || f.mkdir())
            navigateTo(f);
        else
            Log.e(getClass().getName(),"Error creating File");


    }
    /**
     * The reverse of openSlidingLayer: it clears the bottom sliding state and closes the layer if
     * it is open.
     */
    void closeSlidingLayer(){
        if(activity!=null)
        {

            PlayBackFragment mPlaybackFragment = ((MainActivity) activity).playbackFragment;
            if(mPlaybackFragment!=null)
                mPlaybackFragment.setBottomSlidingState(false);
            SlidingLayer mSlidingLayer = ((MainActivity)activity).slidingLayer;
            if(mSlidingLayer.isOpened())
                mSlidingLayer.closeLayer(true);
        }
    }
    @Override
    public void onItemChecked(final int pos) {
        for(int i=0;i<directoryItems.size();i++){
            NameCount block = directoryItems.get(i);
            block.setCount((i==pos)?1:0);
            directoryItems.set(i,block);
        }
        selectedDir=subDirs[pos];
        adapter.notifyDataSetChanged();

        Log.d(getClass().getName(),"mSelectedPath = "+ selectedDir.getPath());
    }

    void setListener(ChooserCallback listener){
        this.listener = listener;
    }
    @Override
    public void onAttach(final Context context) {

        // The activity is stored before super.onAttach, so every later callback can use it.
        activity=(FragmentActivity)context;
        super.onAttach(context);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        typeface = MediaRepository.getInstance().getThinTypeface();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){

        Bundle mBundle = getArguments();
        // The start folder is the storage folder unless the arguments hold a "bundledata" bundle
        // with an "initialpath". In that case that path is pre-checked and its parent is opened; a
        // path without a parent gives null, which navigateTo only logs.
        File initialDir = LiquidApplication.getStorageDir();


        if(mBundle!=null){

            Bundle data = mBundle.getBundle("bundledata");
            if(data!=null){
                String path = data.getString("initialpath");
                if(path!=null){
                    selectedDir=new File(path);
                    initialDir = selectedDir.getParentFile();
                }
            }
        }
        final View rootView = inflater.inflate(R.layout.fragment_recyclerdirectorychooser, container, false);

        recyclerView=(RecyclerView)rootView.findViewById(R.id.recyclerview);

        final TypedArray attributes = activity.getTheme().obtainStyledAttributes(new int[]{
                R.attr.color43,
                R.attr.expandclr});
        int colorPrimary = attributes.getColor(0, 0x40CCCCCC);
        int colorAccent = attributes.getColor(1, 0x40CCCCCC);
        attributes.recycle();
        StickyHeaderDecoration2 mDivider = new StickyHeaderDecoration2(colorPrimary,colorAccent);
        // The item animator is sized to the screen height.
        int animheight = UiUtils.getScreenHeight(activity);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new ScaleItemAnimator(animheight));
        recyclerView.addItemDecoration(mDivider);
        gestureListener = new RecyclerGestureListener(activity,(MainActivity)activity);
        recyclerView.addOnItemTouchListener(gestureListener);
        final View btnNavUp;
        final View btnCreateFolder;
        final View btnCancel;
        final View btnConfirm;
        // Below Lollipop the buttons are RippleView2 views, otherwise Buttons; they have the same
        // ids and differ only in the cast used to set the typeface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            btnNavUp=rootView.findViewById(R.id.btnNavUp);
            btnCreateFolder=rootView.findViewById(R.id.btnCreateFolder);
            btnCancel=rootView.findViewById(R.id.btnCancel);
            btnConfirm=rootView.findViewById(R.id.btnConfirm);
            ((RippleView2) btnNavUp).setTypeface(typeface);
            ((RippleView2) btnCreateFolder).setTypeface(typeface);
            ((RippleView2) btnCancel).setTypeface(typeface);
            ((RippleView2) btnConfirm).setTypeface(typeface);
        }else
        {
            btnNavUp=rootView.findViewById(R.id.btnNavUp);
            btnCreateFolder=rootView.findViewById(R.id.btnCreateFolder);
            btnCancel=rootView.findViewById(R.id.btnCancel);
            btnConfirm=rootView.findViewById(R.id.btnConfirm);
            ((Button) btnNavUp).setTypeface(typeface);
            ((Button) btnCreateFolder).setTypeface(typeface);
            ((Button) btnCancel).setTypeface(typeface);
            ((Button) btnConfirm).setTypeface(typeface);
        }



        // Going up stops at the root, where getParentFile returns null.
        btnNavUp.setOnClickListener(v -> {
            if(currentDir!=null){
                File upDir=currentDir.getParentFile();
                if(upDir!=null)
                    navigateTo(upDir);
            }
        });

        btnCreateFolder.setOnClickListener(v -> {
            openSlidingLayer();

        });

        btnCancel.setOnClickListener(v -> {
            closeSlidingLayer();
            // Requires a listener set through setListener.
            listener.onChooserClosed();
        });

        // Passes selectedDir, which is null if nothing has been checked.
        btnConfirm.setOnClickListener(v -> listener.onDirectoryChosen(selectedDir));
        // Created before the adapter, and navigateTo runs last because it fills this list and
        // refreshes the adapter.
        directoryItems = new ArrayList<>();

        adapter = new SelectionListAdapter(R.layout.directory_item,directoryItems);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);
        navigateTo(initialDir);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(observer!=null)
            observer.stopWatching();
        if(gestureListener!=null)
            gestureListener.release();
        if(recyclerView!=null)
            if(gestureListener!=null){
            recyclerView.removeOnItemTouchListener(gestureListener);
            recyclerView.setLayoutManager(null);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Folder events are not watched while the fragment is paused.
        if(observer!=null){

            observer.stopWatching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer restarts on its old folder, and navigateTo below may replace it.
        if(observer!=null)
            observer.startWatching();
        // Re-lists the parent of the selection, if there is a selection.
        if(selectedDir!=null)
            navigateTo(selectedDir.getParentFile());
    }


}
