/*
 * Shows song-recognition results in a list and drives repeated recognition through
 * MainActivity.playbackService. startRecognitionIfAvailable decides whether to start the
 * recognizer directly or first ask the host activity for record permission. startRecognizer resets
 * the adapter progress and shows the bar before asking the service to recognize. When a result
 * arrives, scheduleRecognition adds it to the adapter, shrinks or resets the wait, and posts a
 * delayed restart on a main-looper Handler, which forms a loop until stopRecognition or onDestroy
 * clears the pending callbacks.
 */
package com.melnotec.Fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RecognitionAdapter;
import app.model.ItemGroup;
import app.pager.GestureFragment;
import app.touch.RecyclerGestureListener;
import app.ui.decor.CornerLabelDecoration;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class OnlineRecognitionFragment extends GestureFragment {

    /**
     * Seconds to wait before the next recognition run. It starts at 120, is halved after misses
     * down to a floor of 30, and is also pushed to the adapter as its maximum progress.
     */
    private int timeoutSeconds = 120;
    private RecyclerGestureListener touchListener;


    RecognitionAdapter adapter;
    private SmoothProgressBar progressBar;


    public OnlineRecognitionFragment() {
    }

    /**
     * A found entry resets the wait to 120; otherwise the wait is halved while it is above 30, so
     * consecutive misses give 120, 60, 30, 30, because 30 is not above 30. The adapter must
     * already exist, since it receives the new maximum without a null check.
     */
    private void adjustTimeout(boolean found) {
        if (found)
            timeoutSeconds = 120;
        else
            if (timeoutSeconds > 30)
                timeoutSeconds = timeoutSeconds >> 1;
        adapter.setMaxProgress(timeoutSeconds);
    }

    /**
     * Created lazily on the main looper by scheduleRecognition, so it stays null until the first
     * result; that is why the cleanup paths check it.
     */
    private Handler handler;

    /**
     * Runs as the delayed restart; any exception, including one from views that are already gone,
     * is printed instead of escaping into the Handler loop.
     */
    private void restartRecognition(Context c) {
        try {
            startRecognitionIfAvailable(c);
            progressBar.setVisibility(View.VISIBLE);
            adapter.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one recognition result and schedules the next run after the adjusted timeout; for
     * example, after a 60-second wait and another miss the delay is 30 * 1000L = 30000 ms.
     * onCreateView must have run first, since progressBar and adapter are dereferenced without
     * checks.
     */
    public void scheduleRecognition(Context c, String report, String release, String artist, String cover) {
        if(!LiquidApplication.debugEnabled) return;
        progressBar.setVisibility(View.GONE);
        adapter.setProgress(2);
        boolean found = adapter.addEntry(report, release, artist, cover);
        adjustTimeout(found);
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        Runnable r = () -> {
            restartRecognition(c);
        };
        // The long literal makes the millisecond product use long arithmetic before it reaches
        // postDelayed.
        handler.postDelayed(r, timeoutSeconds * 1000L);
    }

    public void showIdleState() {
        if (adapter != null)
            adapter.setProgress(1);
    }

    /**
     * When MPStatus() is 0, the recognizer starts only if the network is available. Otherwise, on
     * Android M and later, a running recognizer is stopped, or if none is running the host
     * activity is asked for record permission with code 25; below M the same network check
     * applies. Exceptions are printed and swallowed.
     */
    public void startRecognitionIfAvailable(Context c) {
        try {

            if (MainActivity.playbackService.MPStatus() == 0) {
                if (MediaRepository.getInstance().dataCache.isNetworkAvailable(c))
                    startRecognizer(2);
            } else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (MainActivity.playbackService.isRecognizing())
                        MainActivity.playbackService.setRecognizer(false, 2);
                    else
                        ((MainActivity) host).requestRecordPermission(25);
                } else {
                    if (MediaRepository.getInstance().dataCache.isNetworkAvailable(c))
                        startRecognizer(2);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_online_recognition, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (SmoothProgressBar) view.findViewById(R.id.SmoothProgress);
        progressBar.setVisibility(View.GONE);
        TypedArray themeArray = host.getTheme().obtainStyledAttributes(
                new int[]{R.attr.color41});
        themeArray.recycle();
        CornerLabelDecoration divider = new CornerLabelDecoration(host.getResources().getString(R.string.gopro));
        adapter = new RecognitionAdapter(host);

        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        // Wraps the adapter's own item list in an ItemGroup sized to its current count and
        // installs it as the section keyed "OnlineRecognition".
        ItemGroup songGroup = new ItemGroup<>(adapter.getItems(), adapter.getItems().size());
        adapter.replaceSection(songGroup, "OnlineRecognition", "OnlineRecognition");


        // The host must be a MainActivity, because it is cast here and again in
        // startRecognitionIfAvailable.
        touchListener = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView.addOnItemTouchListener(touchListener);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);
        return view;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!LiquidApplication.debugEnabled)
         stopRecognition();
        // Removing all callbacks drops any restart posted by scheduleRecognition, so it cannot
        // fire against a destroyed fragment.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (touchListener != null)
            touchListener.release();
        // Detaching the touch listener, layout manager and adapter releases the RecyclerView's
        // references to them.
        if (recyclerView != null) {
            if (touchListener != null)
                recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(null);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * An instance method that builds a separate fragment, putting the title and position into its
     * argument Bundle under "title" and "pos".
     */
    public Fragment newInstance(String Title, int pos) {
        Fragment fragment = new OnlineRecognitionFragment();
        Bundle args = new Bundle();
        args.putString("title", Title);
        args.putInt("pos", pos);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter check also confirms that onCreateView has run, since adapter and progressBar are
     * assigned together there. A RemoteException is printed after the UI has already been switched
     * to show progress.
     */
    public void startRecognizer(int recoProvider) {
        if(!LiquidApplication.debugEnabled) return;
        try {
            if (adapter != null) {
                adapter.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
            MainActivity.playbackService.setRecognizer(true, recoProvider);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any scheduled restart first, so a pending Runnable cannot start recognition again
     * after the stop. It then hides the bar and restores the 120-second timeout before telling the
     * service to stop with provider 0.
     */
    void stopRecognition() {
        if(!LiquidApplication.debugEnabled) return;
        try {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            if (adapter != null) {
                progressBar.setVisibility(View.GONE);
                adapter.setProgress(0);

                timeoutSeconds = 120;
                adapter.setMaxProgress(timeoutSeconds);

            }
            MainActivity.playbackService.setRecognizer(false, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
