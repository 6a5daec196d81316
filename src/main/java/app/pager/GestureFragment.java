/*
 * Abstract page fragment that sends touches from an optional ScrollView and touch view into one
 * GestureDetector, backed by a GestureHandler that forwards gestures to a GestureEventListener.
 * onAttach stores the host activity. onCreateView uses that activity's application context to
 * build the handler and the detector, so setupTouchListener only works after the view is created.
 * Once the view exists, onViewCreated reports the fragment to its GestureCallback, passing the
 * parent fragment cast to SwipeTabsFragment. onDestroy removes every listener it installed and
 * drops the callback, so a destroyed page holds no references to its parent or views.
 */
package app.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import gesture.GestureHandler;

public abstract class GestureFragment extends Fragment {
    public CharSequence title;
    protected FragmentActivity host;
    private GestureDetector gestureDetector;
    protected RecyclerView recyclerView;
    private ScrollView scrollView;
    private View touchView;
    private GestureHandler gestureListener;
    protected GestureCallback callback;

    /**
     * Creates a fragment through its public no-argument constructor. An InstantiationException
     * (for example, an abstract class) prints the stack and returns null. An
     * IllegalAccessException from a non-public constructor is thrown to the caller.
     */
    public static <T extends Fragment> T newInstance(final Class<T> clazz) throws IllegalAccessException {
        try {
            return clazz.newInstance();
        }
        catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returning the detector's result tells the ScrollView whether the event was consumed as a
     * gesture. When it is false, the view's own touch handling still runs.
     */
    private boolean onScrollTouch(final View view, final MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }

    private boolean onViewTouch(final View view, final MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public void setGestureCallback(final GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Call only after onCreateView, because gestureListener is null before then and this line
     * would throw a NullPointerException. Views set after this call get no listener until it is
     * called again.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupTouchListener(final GestureHandler.GestureEventListener onGestureEventListener) {
        this.gestureListener.setGestureEventListener(onGestureEventListener);
        if (this.scrollView != null) {
            this.scrollView.setOnTouchListener((v, event) -> this.onScrollTouch(v, event));
        }
        if (this.touchView != null) {
            this.touchView.setOnTouchListener((v, event) -> this.onViewTouch(v, event));
        }
    }

    public void setScrollView(final ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to a context that is not a
        // FragmentActivity.
        this.host = (FragmentActivity)context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.gestureListener = new GestureHandler();
        // Relies on host from onAttach, which runs before onCreateView in the fragment lifecycle.
        // Subclasses that override onCreateView must call super, or the detector and handler stay
        // null.
        this.gestureDetector = new GestureDetector(this.host.getApplicationContext(), this.gestureListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onDestroy() {
        super.onDestroy();
        if (this.gestureListener != null) {
            this.gestureListener.setGestureEventListener(null);
        }
        // setContextClickListener exists only from API 23. Below that, the detector keeps its
        // listeners and the field is not cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.gestureDetector != null) {
            this.gestureDetector.setContextClickListener(null);
            this.gestureDetector.setOnDoubleTapListener(null);
            this.gestureDetector = null;
        }
        if (this.scrollView != null) {
            this.scrollView.setOnTouchListener(null);
        }
        if (this.touchView != null) {
            this.touchView.setOnTouchListener(null);
        }
        // Dropping the callback here stops a destroyed page from reaching back into its parent.
        this.callback = null;
        this.gestureListener = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback is cleared by its receiver after the first report, so a page whose view is
        // created again does not count twice. ClassCastException follows if the parent fragment is
        // not a SwipeTabsFragment.
        if (this.callback != null) {
            this.callback.onChildDetached(this, (SwipeTabsFragment)this.getParentFragment());
        }
    }

    /**
     * Implemented by SwipeTabsFragment to count its pages down.
     */
    public interface GestureCallback {
        void onChildDetached(final GestureFragment child, final SwipeTabsFragment parent);
    }
}
